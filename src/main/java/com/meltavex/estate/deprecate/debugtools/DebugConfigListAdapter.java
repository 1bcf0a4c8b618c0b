/*
 * ListView adapter that draws each DebugInfoItem as its tag and display text. For setting types
 * above 1 it shows a radio button that is checked only on the row whose position equals
 * selectedPosition. The activity changes the selection with setSelectedPosition followed by
 * notifyDataSetChanged. The list is the caller's ArrayList held by reference, so later changes to
 * it show on the next refresh. getItem returns null and getItemId returns 0, so callers work with
 * positions.
 */
package com.meltavex.estate.deprecate.debugtools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.meltavex.estate.android.R;

import java.util.ArrayList;

public class DebugConfigListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<DebugInfoItem> items = null;
    /**
     * -1 means no row is selected; the activity also passes -1 when the custom footer is chosen.
     */
    private int selectedPosition = -1;
    private int settingType = -1;

    public DebugConfigListAdapter(Context context, ArrayList<DebugInfoItem> infoItems, int type){
        layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = infoItems;
        this.settingType = type;
    }

    private ViewHolder createViewHolder(View convertView){
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tagView = (TextView) convertView.findViewById(R.id.debug_info_tag);
        viewHolder.contentView = (TextView) convertView.findViewById(R.id.debug_info_content);
        viewHolder.clearButton = (Button) convertView.findViewById(R.id.debug_clear_cache_btn);
        viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.debug_selected_radio_btn);

        return viewHolder;
    }


    class ViewHolder {
        public TextView tagView;
        public TextView contentView;
        public Button clearButton;
        public RadioButton radioButton;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Each row is inflated once and its ViewHolder is stored in the view's tag, so a recycled
        // row skips the findViewById lookups.
        if (convertView == null){
            // With a null parent, the layout params set on the row layout's root are ignored.
            convertView = layoutInflater.inflate(R.layout.debug_info_list_item_view, null);
            if (convertView != null){
                viewHolder = createViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tagView.setText(items.get(position).getTag());
        viewHolder.contentView.setText(items.get(position).getDisplayText());
        // Because rows are recycled, both branches set the checked state explicitly. With
        // selectedPosition 2, a view that was checked at row 2 and is reused for row 7 gets
        // unchecked.
        if (settingType > 1){
            if (position == selectedPosition){
                viewHolder.radioButton.setChecked(true);
            }else{
                viewHolder.radioButton.setChecked(false);
            }
        }else{
            // For type 1 or below the radio button is hidden on every row.
            viewHolder.radioButton.setVisibility(View.GONE);
        }

        return convertView;
    }
}

/*
 * List adapter for saved filters, where each row shows a filter name and either marks the selected
 * filter or offers a delete icon, depending on the mode given at construction. getView inflates a
 * row once, caches its views in a ViewHolder kept in the view tag, and bindItem restyles the
 * reused row for the current item. Delete clicks go to the DeleteInterface supplied by the caller,
 * which decides what removal means.
 */
package com.meltavex.estate.android.people.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.SavedFilterInfo;

import java.util.List;

public class SaveFilterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Id of the filter to highlight; compared with SavedFilterInfo.id in bindItem.
     */
    private long selectedId;
    /**
     * When true, rows show delete icons and no selection highlight.
     */
    private boolean editMode;
    private DeleteInterface deleteListener;
    private List<SavedFilterInfo> data;

    public SaveFilterAdapter(Context context, List<SavedFilterInfo> data, long selectedId, boolean editMode, DeleteInterface deleteListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.selectedId = selectedId;
        this.editMode = editMode;
        this.deleteListener = deleteListener;
    }

    private void bindItem(final SavedFilterInfo info, ViewHolder holder) {
        if (info == null || holder == null) return;
        if (null != holder.titleText) {
            // A null or empty name becomes an empty span, so the spans below then cover length 0.
            String title = !TextUtils.isEmpty(info.name) ? info.name : "";
            SpannableString spanText = new SpannableString(title);
            // The highlight (accent color, bold, select icon) applies only outside edit mode, to
            // the row whose id equals selectedId. Every other row gets the plain color and a
            // hidden icon, which also clears styling left on a recycled row.
            if (info.id == selectedId && !editMode) {
                spanText.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.common_color_59baf8)),
                        0, spanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanText.setSpan(
                        new StyleSpan(Typeface.BOLD), 0, spanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                spanText.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(R.color.common_color_282828)),
                        0, spanText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.selectIcon.setVisibility(View.GONE);
            }
            holder.titleText.setText(spanText);
        }


        if (editMode) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        if (null != holder.deleteIcon) {
            // The listener is replaced on every bind, so a recycled row deletes the item it now
            // shows, not the one it showed before.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != deleteListener) {
                        deleteListener.onDelete(info);
                    }
                }
            });
        }


    }


    public interface DeleteInterface {
        void onDelete(SavedFilterInfo saveFilterInfo);
    }

    @Override
    public SavedFilterInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return data != null ? data.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the filter id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated once per row view; later calls reuse convertView and the holder cached in
            // its tag.
            convertView = inflater.inflate(R.layout.lead_save_filter_layout, null);
            convertView.setTag(new ViewHolder(convertView));
        }
        SavedFilterInfo saveFilterInfo = getItem(position);
        bindItem(saveFilterInfo, (ViewHolder) convertView.getTag());
        return convertView;
    }

    protected class ViewHolder {

        public TextView titleText;
        public ImageView selectIcon;
        public ImageView deleteIcon;


        public ViewHolder(View view) {
            titleText = (TextView) view.findViewById(R.id.save_filter_tv);
            selectIcon = view.findViewById(R.id.select_iv);
            deleteIcon = view.findViewById(R.id.delete_iv);
        }


    }
}

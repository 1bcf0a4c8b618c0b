/*
 * Binds a list of member records to list rows, each row showing a 30dp rounded avatar, the joined
 * first and last name, a lead count with a singular or plural label, and a divider that is hidden
 * on the last row. The rows come from a list the adapter owns. appendItems extends that list and
 * replaceItems resets it, and both then notify the list view so it redraws. Recycled rows keep
 * their child views in a ViewHolder stored as the view tag, so each view is looked up once.
 */
package com.meltavex.estate.android.chime.memebrNewlead;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class ChimeMemberNewleadAdapter extends BaseAdapter {

    /**
     * The adapter's own list. Callers' lists are copied in with addAll, so later changes to those
     * lists do not show here until the next append or replace.
     */
    private List<MemberNewLeadListInfo> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private LoadOptions loadOptions;
    /**
     * Rebuilt for each bound row and passed straight to setText as a CharSequence.
     */
    private StringBuffer nameBuffer;


    public ChimeMemberNewleadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        // One options object is shared by every row. The default head image is shown while an
        // avatar loads and again if the load fails.
        loadOptions = new LoadOptions();
        loadOptions.setSize(Methods.dpToPx(30), Methods.dpToPx(30));
        loadOptions.stubImage = R.drawable.default_head_image;
        loadOptions.imageOnFail = R.drawable.default_head_image;
    }

    /**
     * Adds rows at the end, which suits further pages.
     */
    public void appendItems(List<MemberNewLeadListInfo> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void replaceItems(List<MemberNewLeadListInfo> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across replaceItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RoundedImageView headImage;
        TextView nameView;
        TextView countView;
        View dividerView;

        // Inflation and view lookup only happen for new rows. A recycled row already carries its
        // holder as its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chime_member_newlead_item, null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) convertView.getTag();

        final MemberNewLeadListInfo data = items.get(position);

        if (data == null) {
            return null;
        }

        headImage = holder.headImage;
        nameView = holder.nameView;
        countView = holder.countView;
        dividerView = holder.dividerView;

        // Visibility is set in both branches because a recycled row keeps whatever visibility its
        // last binding left.
        if (position == getCount() - 1) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        headImage.loadImage(data.headUrl, loadOptions, null);




        nameBuffer = new StringBuffer();

        // Name examples: "Ann" and "Lee" give "Ann Lee"; only "Lee" gives " Lee" with a leading
        // space; neither gives an empty name.
        if (!TextUtils.isEmpty(data.firstName)){
            nameBuffer.append(data.firstName);
        }

        if (!TextUtils.isEmpty(data.lastName)) {
            nameBuffer.append(" ");
            nameBuffer.append(data.lastName);
        }


        nameView.setText(nameBuffer);
        // Counts above 1 take the plural label and 0 or 1 take the singular one, so 3 shows "3 "
        // plus the plural label and 1 shows "1 " plus the singular label.
        if (data.leadCount > 1) {
            countView.setText(data.leadCount + " " + context.getApplicationContext().getResources().getString(R.string.chime_member_leads_new_count));
        } else {
            countView.setText(data.leadCount + " " + context.getApplicationContext().getResources().getString(R.string.chime_member_lead_new_count));
        }
        return convertView;
    }

    /**
     * Holds the four child views of one row layout.
     */
    static class ViewHolder {

        RoundedImageView headImage;
        TextView nameView;
        TextView countView;
        View dividerView;

        public ViewHolder(View convertView) {
            headImage = (RoundedImageView) convertView.findViewById(R.id.chime_member_newlead_item_head_riv);
            nameView = (TextView) convertView.findViewById(R.id.chime_member_newlead_item_name_tv);
            countView = (TextView) convertView.findViewById(R.id.chime_member_newlead_lead_count_tv);
            dividerView = convertView.findViewById(R.id.chime_member_newlead_item_dividing_line);


        }


    }
}

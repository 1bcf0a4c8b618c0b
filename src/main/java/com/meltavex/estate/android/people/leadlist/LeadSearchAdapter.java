/*
 * Binds lead search results to list rows, highlighting the current keyword in name, email and
 * phone, and handles taps on rows. The adapter holds its own copy of the rows, which only setData
 * refreshes; the search screen calls it after each result. A tap in mode 0 opens the lead's detail
 * screen. In mode 1 it returns the lead to the caller by broadcast and closes the activity.
 */
package com.meltavex.estate.android.people.leadlist;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.people.model.SearchLeadListInfo;
import com.meltavex.estate.uikit.common.util.string.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LeadSearchAdapter extends BaseAdapter {

    /**
     * Separate copy of the rows, so changes to the caller's list appear only through setData.
     */
    private List<SearchLeadListInfo> items = new ArrayList<SearchLeadListInfo>();
    private String keyword;
    private Activity activity;
    // 根据源产生不同的结果
    private int mode = 0; // 0:正常查找;1:带回查找的Lead

    public LeadSearchAdapter(List<SearchLeadListInfo> items, Activity activity, int actionType) {
        this.items = new ArrayList<SearchLeadListInfo>(items);
        this.activity = activity;
        this.mode = actionType;
    }

    /**
     * Empty text clears the view, no keyword shows the text as is, and otherwise matches of the
     * keyword are coloured.
     */
    private void bindHighlightedText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setText("");
        } else if (TextUtils.isEmpty(keyword)) {
            textView.setText(text);
        } else {
            textView.setText(StringUtil.highlightKeyword(text, keyword, R.color.common_color_2492fc));
        }
    }

    /**
     * The keyword is updated even when datas is null, but the rows are not and no redraw is
     * requested, so the new keyword shows only on the next redraw.
     */
    public void setData(final String keyword, final List<SearchLeadListInfo> datas) {
        this.keyword = keyword;
        if (datas != null) {
            items.clear();
            items.addAll(datas);
            notifyDataSetChanged();
        }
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

        // Ids are row positions, so an id does not follow a lead once the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated and its ViewHolder cached in the tag only when
        // no old row is handed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.people_lead_list_search_adapter_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final SearchLeadListInfo item = items.get(position);
        // A null entry resets every field so a recycled row shows no leftover data from the lead
        // it showed before, and it gets no tap action.
        if (item == null) {
            bindHighlightedText(viewHolder.nameView, null);
            viewHolder.buyerIcon.setVisibility(View.GONE);
            viewHolder.sellerIcon.setVisibility(View.GONE);
            viewHolder.renterIcon.setVisibility(View.GONE);
            viewHolder.emailView.setText("N/A");
            viewHolder.phoneView.setText("N/A");
            viewHolder.groupView.setText(null);
            viewHolder.itemView.setOnClickListener(null);
            return convertView;
        }

        bindHighlightedText(viewHolder.nameView, item.userName);
        /**
         * 判断是buyer还是seller
         */
        if (item.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
            // Every branch sets all three icons, because a recycled row would otherwise keep icons
            // from its previous lead.
            viewHolder.buyerIcon.setVisibility(View.VISIBLE);
            viewHolder.sellerIcon.setVisibility(View.VISIBLE);
            viewHolder.renterIcon.setVisibility(View.GONE);
        } else if (item.leadListingType == LeadTypeEnum.BUYER.getId()) {
            viewHolder.buyerIcon.setVisibility(View.VISIBLE);
            viewHolder.sellerIcon.setVisibility(View.GONE);
            viewHolder.renterIcon.setVisibility(View.GONE);
        } else if (item.leadListingType == LeadTypeEnum.SELLER.getId()) {
            viewHolder.buyerIcon.setVisibility(View.GONE);
            viewHolder.sellerIcon.setVisibility(View.VISIBLE);
            viewHolder.renterIcon.setVisibility(View.GONE);
        } else if (item.leadListingType == LeadTypeEnum.RENTER.getId()) {
            viewHolder.buyerIcon.setVisibility(View.GONE);
            viewHolder.sellerIcon.setVisibility(View.GONE);
            viewHolder.renterIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buyerIcon.setVisibility(View.GONE);
            viewHolder.sellerIcon.setVisibility(View.GONE);
            viewHolder.renterIcon.setVisibility(View.GONE);
        }

        // Email and phone show "N/A" when empty and go through highlighting otherwise, so the
        // keyword is coloured there too.
        if (TextUtils.isEmpty(item.email)) {
            viewHolder.emailView.setText("N/A");
        } else {
            bindHighlightedText(viewHolder.emailView, item.email);
        }

        if (TextUtils.isEmpty(item.phone)) {
            viewHolder.phoneView.setText("N/A");
        } else {
            // Dashes are removed from the stored item itself, so binding the same row again
            // formats the same digits.
            item.phone = item.phone.replace("-", "");
            String formatStr = "";
            // Only 10-digit numbers are regrouped 3-3-4 by adding a dash after indexes 2 and 5;
            // for example "5551234567" becomes "555-123-4567". Other lengths are shown with their
            // dashes removed.
            if (item.phone.length() == 10) {
                for (int i = 0; i < item.phone.length(); i++) {
                    if ((i == 2 && item.phone.length() > 3) || (i == 5 && item.phone.length() > 6)) {
                        formatStr += item.phone.charAt(i) + "-";
                    } else {
                        formatStr += item.phone.charAt(i);
                    }

                }
            } else {
                formatStr = item.phone;
            }
            bindHighlightedText(viewHolder.phoneView, formatStr);
        }


        viewHolder.groupView.setText(item.stage);

        viewHolder.itemView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checked at tap time, since the rows may have been replaced after this
                        // row was bound.
                        if (position < items.size()) {
                            // Any mode other than 0 or 1 makes the tap do nothing.
                            if (mode == 0) {
                                LeadTabFragment.launchWithDetails(activity,
                                        item.leadId, item.userName,
                                        item.leadListingType,
                                        item.lastTouch);
                            } else if (mode == 1) {
                                // Mode 1 hands the lead back by broadcast, with action
                                // "choose_a_lead_in_search_list" and extra "choose_lead", then
                                // closes. The receivers read a LeadListInfo, so the row's id and
                                // name go back in one.
                                Intent intent = new Intent();
                                LeadListInfo lead = new LeadListInfo();
                                lead.leadId = items.get(position).leadId;
                                lead.userName = items.get(position).userName;
                                intent.putExtra("choose_lead", (Serializable) lead);
                                intent.setAction("choose_a_lead_in_search_list");
                                activity.sendBroadcast(intent);
                                activity.finish();
                            }
                        }
                    }
                }
        );
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row so rebinding skips repeated view lookups.
     */
    static class ViewHolder {

        private View itemView;
        private TextView nameView;
        private ImageView buyerIcon;
        private ImageView sellerIcon;
        private ImageView renterIcon;
        private TextView groupView;
        private TextView emailView;
        private TextView phoneView;

        public ViewHolder(View view) {
            itemView = view;
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            buyerIcon = (ImageView) itemView.findViewById(R.id.buyer_iv);
            sellerIcon = (ImageView) itemView.findViewById(R.id.seller_iv);
            renterIcon = (ImageView) itemView.findViewById(R.id.renter_iv);
            groupView = (TextView) itemView.findViewById(R.id.group_tv);
            emailView = (TextView) itemView.findViewById(R.id.email_tv);
            phoneView = (TextView) itemView.findViewById(R.id.tel_tv);
        }
    }

}

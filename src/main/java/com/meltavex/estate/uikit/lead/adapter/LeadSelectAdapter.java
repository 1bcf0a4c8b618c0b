/*
 * Backs a lead-selection list that starts empty and is filled through replaceData. getView draws
 * each lead into a recycled row showing the name, the stage, the type icons and an assigned-agent
 * line whose label is grey and whose name keeps the default colour.
 */
package com.meltavex.estate.uikit.lead.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LeadSelectAdapter extends BaseAdapter {

    private List<LeadListInfo> leads = new ArrayList<>();
    private BaseActivity activity;
    /**
     * Taken from the activity once in the constructor and reused for every new row.
     */
    private LayoutInflater inflater;
    public LeadSelectAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = this.activity.getLayoutInflater();
    }

    /**
     * Drops the existing rows and appends the given ones, so the list must be non-null because
     * addAll throws on null; the view refreshes afterward.
     */
    public void replaceData(List<LeadListInfo> leads) {
        if(this.leads.size() > 0) this.leads.clear();
        this.leads.addAll(leads);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return leads == null ? 0 : leads.size();
    }

    @Override
    public Object getItem(int i) {
        return leads.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is the position, so it follows the row's place rather than the lead.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder holder;
        // Only a new row is inflated and gets its child views looked up; a recycled row reuses the
        // holder stored in its tag.
        if(view == null){
            view = inflater.inflate(R.layout.chat_select_lead_item_layout,null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else{
            holder = (ViewHolder) view.getTag();
        }
        LeadListInfo data = leads.get(i);
        holder.nameText.setText(data.userName);

        // BUYER_AND_SELLER shows both the buyer and seller icons, RENTER shows only the renter
        // icon, and any other type shows none.
        boolean isBuyerVisible = LeadTypeEnum.BUYER.getId() == data.leadListingType
                || LeadTypeEnum.BUYER_AND_SELLER.getId() == data.leadListingType;
        boolean isSellerVisible = LeadTypeEnum.SELLER.getId() == data.leadListingType
                || LeadTypeEnum.BUYER_AND_SELLER.getId() == data.leadListingType;
        holder.buyerIcon.setVisibility(isBuyerVisible ? View.VISIBLE : View.GONE);
        holder.sellerIcon.setVisibility(isSellerVisible ? View.VISIBLE : View.GONE);
        holder.renterIcon.setVisibility(LeadTypeEnum.RENTER.getId() == data.leadListingType ? View.VISIBLE : View.GONE);

        holder.groupText.setText(data.stage);

        String assigendText = activity.getResources().getString(R.string.chat_assign_to, data.assigned);
        SpannableString builder = new SpannableString(assigendText);
        // The grey span runs from the start to the last occurrence of the name. For example, for a
        // formatted "To: Bo", lastIndexOf gives 4, so characters 0 to 3 turn grey and "Bo" stays
        // the default colour. An empty or null name turns the whole string grey.
        int spanLength = TextUtils.isEmpty(data.assigned) ? builder.length() : assigendText.lastIndexOf(data.assigned);
        ForegroundColorSpan textColorSpan = new ForegroundColorSpan(activity.getResources().getColor(R.color.common_color_a0a0a0));
        builder.setSpan(textColorSpan, 0, spanLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.agentText.setText(builder);

        return view;
    }

    /**
     * Caches the row's child views at inflation so rebinding skips the lookups.
     */
    public static class ViewHolder {
        private TextView nameText;
        private TextView groupText;
        private TextView agentText;
        private ImageView buyerIcon;
        private ImageView sellerIcon;
        private ImageView renterIcon;

        public ViewHolder(View view) {
            this.nameText = view.findViewById(R.id.name_tv);
            this.groupText = view.findViewById(R.id.group_tv);
            this.agentText = view.findViewById(R.id.agent_tv);
            this.buyerIcon = view.findViewById(R.id.buyer_iv);
            this.sellerIcon = view.findViewById(R.id.seller_iv);
            this.renterIcon = view.findViewById(R.id.renter_iv);
        }
    }


}

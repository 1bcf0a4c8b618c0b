/*
 * Recycler adapter for picking a lead to chat with: setData copies in a list and a search keyword,
 * and onBindViewHolder draws each row (name marked with the keyword, avatar, buyer/seller/renter
 * icons, stage text). A tap on a row opens a one-to-one chat and closes the host. The Context
 * given to the constructor is used for inflating, for starting the chat and, cast to Activity, for
 * finishing, so it has to be an Activity.
 */
package com.meltavex.estate.android.people.ui;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;

import java.util.ArrayList;
import java.util.List;

public class LeadListSelectAdapter extends RecyclerView.Adapter<LeadListSelectAdapter.ViewHolder> {


    /**
     * Adapter-owned copy of the rows; setData refills it, so clearing the caller's list does not
     * change what is shown until setData runs again.
     */
    private List<LeadListInfo> leadList = new ArrayList<>();
    private LoadOptions loadOptions;
    private ArrayList<LeadListInfo> searchResults = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Last keyword given to setData; an empty or null value means names are shown plain.
     */
    private String keyword = "";

    /**
     * Failed and pending avatar loads both show the default head image.
     */
    public LeadListSelectAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        loadOptions = new LoadOptions();
        loadOptions.imageOnFail = R.drawable.default_head_image;
        loadOptions.stubImage = R.drawable.default_head_image;
    }


    @Override
    public int getItemCount() {
        return leadList != null ? leadList.size() : 0;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LeadListInfo item = leadList.get(position);
        if (holder != null) {
            if (item != null) {
                String userName = item.userName;
                if (!TextUtils.isEmpty(userName)) {
                    // With a keyword the name goes through StringUtil.highlightKeyword together
                    // with the keyword and a colour resource; without one the plain name is set.
                    if (TextUtils.isEmpty(keyword)) {
                        holder.nameText.setText(userName);
                    } else {
                        SpannableString spannableString = StringUtil.highlightKeyword(userName, keyword, R.color.common_color_2492Fc);
                        holder.nameText.setText(spannableString);

                    }
                } else {
                    // Rows are recycled, so an empty name must still overwrite the text left by a
                    // previous item.
                    holder.nameText.setText("");
                }
                if (!TextUtils.isEmpty(item.chatHeadUrl)) {
                    holder.headImage.loadImage(item.chatHeadUrl, loadOptions, null);
                } else {
                    // With no URL the default drawable is loaded through the DRAWABLE scheme, so a
                    // recycled row does not keep an old avatar.
                    holder.headImage.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_head_image)));
                }

                // The divider is hidden only under the last row: with 5 leads, position 4 has none
                // and positions 0 to 3 show it.
                if (position == getItemCount() - 1) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }

                // Each branch sets all three icons, because a recycled holder may still carry
                // visibility from another lead type; an unknown type hides all three.
                if (item.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {//既是买又是卖
                    holder.buyerIcon.setVisibility(View.VISIBLE);
                    holder.sellerIcon.setVisibility(View.VISIBLE);
                    holder.renterIcon.setVisibility(View.GONE);
                } else if (item.leadListingType == LeadTypeEnum.BUYER.getId()) {// 只买
                    holder.buyerIcon.setVisibility(View.VISIBLE);
                    holder.sellerIcon.setVisibility(View.GONE);
                    holder.renterIcon.setVisibility(View.GONE);
                } else if (item.leadListingType == LeadTypeEnum.SELLER.getId()) {//只卖
                    holder.buyerIcon.setVisibility(View.GONE);
                    holder.sellerIcon.setVisibility(View.VISIBLE);
                    holder.renterIcon.setVisibility(View.GONE);
                } else if (item.leadListingType == LeadTypeEnum.RENTER.getId()) {// 只租
                    holder.buyerIcon.setVisibility(View.GONE);
                    holder.sellerIcon.setVisibility(View.GONE);
                    holder.renterIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.buyerIcon.setVisibility(View.GONE);
                    holder.sellerIcon.setVisibility(View.GONE);
                    holder.renterIcon.setVisibility(View.GONE);
                }
                // Stage text is made visible and set for every non-null item, even when item.stage
                // is null.
                holder.pipelineText.setVisibility(View.VISIBLE);
                holder.pipelineText.setText(item.stage);
            }

            // A new listener is set on each bind so the tap uses the item of this position.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chat starts as AGENT_TO_LEAD with the lead's account and name, then the
                    // host activity is finished so the selection screen is left.
                    SessionHelper.startP2PChat(context, item.account, item.userName, ChatSessionEnum.AGENT_TO_LEAD.ordinal());
                    ((Activity) context).finish();
                }
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType plays no part.
        return new ViewHolder(inflater.inflate(R.layout.layout_sectioned_expandable_item, parent, false));
    }

    public void setData(List<LeadListInfo> leads, String keyword) {
        leadList.clear();
        if (leads != null) {
            leadList.addAll(leads);
        }
        this.keyword = keyword;
        // Full redraw; old and new positions are not compared.
        notifyDataSetChanged();
    }

    /**
     * Looks up the row's views once, when the holder is created, so binding does not search the
     * view tree each time.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public CheckBox checkBox;
        public TextView nameText;
        public RoundedImageView headImage;
        public View bottomLine;
        private ImageView buyerIcon, sellerIcon, renterIcon;
        private TextView pipelineText, titleText;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            headImage = (RoundedImageView) itemView.findViewById(R.id.img_head);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            buyerIcon = (ImageView) itemView.findViewById(R.id.lead_type_buyer);
            sellerIcon = (ImageView) itemView.findViewById(R.id.lead_type_seller);
            renterIcon = (ImageView) itemView.findViewById(R.id.lead_type_renter);
            pipelineText = (TextView) itemView.findViewById(R.id.tv_lead_pipeline);
            titleText = (TextView) itemView.findViewById(R.id.lead_title);
        }
    }
}

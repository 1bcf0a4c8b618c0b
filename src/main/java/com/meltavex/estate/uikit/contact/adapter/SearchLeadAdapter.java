/*
 * Shows lead search results in a RecyclerView. refreshLeads copies the caller's leads into
 * leadList, stores the keyword and redraws every row. onBindViewHolder then fills each row from
 * leadList with an avatar, a name with the keyword highlighted, lead-type icons and the stage
 * text. Only the first row shows the section title and top line, and only the last row hides its
 * bottom divider, so the rows read as one titled block. Tapping a row opens a one-to-one chat with
 * that lead's account, using the AGENT_TO_LEAD session ordinal.
 */
package com.meltavex.estate.uikit.contact.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SearchLeadAdapter extends RecyclerView.Adapter<SearchLeadAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared by every row's avatar load; the default head image is shown while an image loads and
     * again if its URL fails.
     */
    private LoadOptions imageOptions;
    private List<LeadListInfo> leadList = new ArrayList<>();
    /**
     * Starts empty so rows bound before the first refresh get no highlight; each refreshLeads call
     * replaces it.
     */
    private String keyword = "";

    public SearchLeadAdapter(Context context) {
        this.context = context;
        this.imageOptions = new LoadOptions();
        this.imageOptions.stubImage = R.drawable.default_head_image;
        this.imageOptions.imageOnFail = R.drawable.default_head_image;

    }

    @Override
    public int getItemCount() {
        return leadList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A missing head URL falls back to the bundled default drawable, wrapped in the drawable
        // scheme so the same loadImage call can take it; a URL that exists but fails to load uses
        // imageOnFail instead.
        if (!TextUtils.isEmpty(leadList.get(position).chatHeadUrl)) {
            holder.avatarImage.loadImage(leadList.get(position).chatHeadUrl, imageOptions, null);
        } else {
            holder.avatarImage.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_head_image)));
        }

        // A null or empty name is set as is because there is nothing to highlight; any other name
        // gets keyword spans in the given colour.
        if (TextUtils.isEmpty(leadList.get(position).userName)) {
            holder.nameText.setText(leadList.get(position).userName);

        } else {
            SpannableString string = StringUtil.highlightKeyword(leadList.get(position).userName, keyword, R.color.common_color_2492Fc);
            holder.nameText.setText(string);
        }

        // Every branch sets all three icons because holders are reused, and a row must not keep
        // icons from the lead bound before it. For example, a buyer-and-seller lead shows the
        // buyer and seller icons and hides renter, and an unmatched type hides all three.
        if (leadList.get(position).leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
            holder.buyerIcon.setVisibility(View.VISIBLE);
            holder.sellerIcon.setVisibility(View.VISIBLE);
            holder.renterIcon.setVisibility(View.GONE);
        } else if (leadList.get(position).leadListingType == LeadTypeEnum.BUYER.getId()) {
            holder.buyerIcon.setVisibility(View.VISIBLE);
            holder.sellerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.GONE);
        } else if (leadList.get(position).leadListingType == LeadTypeEnum.SELLER.getId()) {
            holder.buyerIcon.setVisibility(View.GONE);
            holder.sellerIcon.setVisibility(View.VISIBLE);
            holder.renterIcon.setVisibility(View.GONE);
        } else if (leadList.get(position).leadListingType == LeadTypeEnum.RENTER.getId()) {
            holder.buyerIcon.setVisibility(View.GONE);
            holder.sellerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.VISIBLE);
        } else {
            holder.buyerIcon.setVisibility(View.GONE);
            holder.sellerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.GONE);
        }

        holder.pipelineText.setText(leadList.get(position).stage);

        // Only position 0 carries the search title; the other rows hide it explicitly, again
        // because of holder reuse.
        if (position == 0) {
            holder.searchTitle.setVisibility(View.VISIBLE);
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.searchTitle.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.GONE);
        }

        // With 3 leads, position 2 is last and hides its divider, while positions 0 and 1 keep
        // theirs.
        if (position == leadList.size()-1) {
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }

        // A new listener replaces the old one on every bind; it reads leadList when tapped, at the
        // position captured here.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionHelper.startP2PChat(context, leadList.get(position).account, leadList.get(position).userName, ChatSessionEnum.AGENT_TO_LEAD.ordinal());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_lead_item, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatarImage;
        private TextView nameText;
        private LinearLayout itemLayout;
        private TextView searchTitle;
        private View topLine;
        private ImageView buyerIcon;
        private ImageView sellerIcon;
        private ImageView renterIcon;
        private TextView pipelineText;
        private View bottomDivider;

        public ViewHolder(View view) {
            super(view);
            avatarImage = (RoundedImageView) view.findViewById(R.id.iv_lead_head_img);
            nameText = (TextView) view.findViewById(R.id.tv_lead_name);
            searchTitle = (TextView) view.findViewById(R.id.tv_chat_lead_search_title);
            topLine = view.findViewById(R.id.lead_item_top_line);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_lead_item);
            buyerIcon = (ImageView) view.findViewById(R.id.iv_buyer);
            sellerIcon = (ImageView) view.findViewById(R.id.iv_seller);
            renterIcon = (ImageView) view.findViewById(R.id.iv_renter);
            pipelineText = (TextView) view.findViewById(R.id.tv_pipeline);
            bottomDivider = view.findViewById(R.id.bottom_divider_line);
        }
    }

    /**
     * A null list clears the adapter to zero rows. Otherwise the caller's entries are copied into
     * leadList, so later changes to the caller's list only show after the next refresh.
     * notifyDataSetChanged redraws every row so the new keyword highlight applies everywhere.
     */
    public void refreshLeads(List<LeadListInfo> list, String keyword) {
        if (list == null) {
            leadList.clear();
        } else {
            leadList.clear();
            leadList.addAll(list);
        }
        this.keyword = keyword;
        notifyDataSetChanged();
    }
}

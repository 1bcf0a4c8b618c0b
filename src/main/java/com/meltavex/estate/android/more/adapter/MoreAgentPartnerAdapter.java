/*
 * RecyclerView adapter listing agent partners with avatar, name and lead count. Tapping a row
 * opens AgentPartnerDetailFragment for that partner. setPartners replaces the list and refreshes
 * every row.
 */
package com.meltavex.estate.android.more.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.fragment.AgentPartnerDetailFragment;
import com.meltavex.estate.android.more.model.AgentPartnerInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MoreAgentPartnerAdapter extends RecyclerView.Adapter<MoreAgentPartnerAdapter.ViewHolder> {

    /**
     * A private copy filled only by setPartners.
     */
    private ArrayList<AgentPartnerInfo> partners = new ArrayList<>();
    private Context context;

    public MoreAgentPartnerAdapter(Context context) {
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return partners.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AgentPartnerInfo partnerInfo = partners.get(position);
        // The divider is hidden only on the first row, and set both ways because holders are
        // recycled.
        if (position == 0) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        // Head images are requested at 40dp square, with the default head drawable as placeholder
        // and failure image.
        int widthAndHeight = Methods.dpToPx(40);
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setSize(widthAndHeight,widthAndHeight);
        loadOptions.imageOnFail = R.drawable.ic_more_user_default_head_img;
        loadOptions.stubImage = R.drawable.ic_more_user_default_head_img;
        holder.headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.headImage.loadImage(partnerInfo.headUrl,loadOptions,null);

        // Text is cleared for an empty name so a recycled row does not show the previous partner's
        // name.
        if (!TextUtils.isEmpty(partnerInfo.agentName)) {
            holder.nameText.setText(partnerInfo.agentName);
        } else {
            holder.nameText.setText("");
        }

        int leadCount = partnerInfo.leadCount;
        // Counts above 1 use Leads, for example 2 gives 2 Leads. Counts of 0 and 1 give 0 Lead and
        // 1 Lead. Any negative count shows - -.
        if (leadCount > 1) {
            holder.leadCountText.setText(partnerInfo.leadCount+" Leads");
        } else if (leadCount >= 0) {
            holder.leadCountText.setText(partnerInfo.leadCount+" Lead");
        } else {
            holder.leadCountText.setText("- -");
        }

        // The listener is replaced on every bind to capture this position's partner.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AgentPartnerDetailFragment.start(context,partnerInfo);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View today = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_agent_partner_item_layout,parent,false);
        return new ViewHolder(today);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView headImage;
        public TextView nameText;
        public TextView leadCountText;
        public View dividerLine;

        public ViewHolder(View itemView) {
            super(itemView);
            headImage = itemView.findViewById(R.id.iv_agent_partner_head);
            nameText = itemView.findViewById(R.id.tv_agent_partner_name);
            leadCountText = itemView.findViewById(R.id.tv_agent_partner_lead_num);
            dividerLine = itemView.findViewById(R.id.top_divide_line);
        }
    }

    /**
     * A null argument leaves the list empty, and all rows are redrawn either way.
     */
    public void setPartners(List<AgentPartnerInfo> agentPartners) {
        partners.clear();
        if (null != agentPartners) {
            partners.addAll(agentPartners);
        }
        this.notifyDataSetChanged();
    }
}

/*
 * Shows a picker list of users as a RecyclerView, with a section title over the first row and over
 * the row at index agentCount, where the lender section starts. setData copies the list and counts
 * its non-lender users into agentCount, which onBindViewHolder and shouldShowTitle then use to
 * place titles and hide dividers. The titles only line up when the list gives agents before
 * lenders, because setData keeps the given order. Tapping a row hands the chosen user's name and
 * id back to the hosting activity as its result and finishes it.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.people.lead.detail.AtAgentBean;
import com.meltavex.estate.android.people.lead.detail.model.AtUserInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class AtAgentOrLenderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created on the first setData call and reused after that. While it is null, getItemCount
     * reports 0, so no bind happens before data arrives.
     */
    private List<AtUserInfo> users;
    private BaseActivityV2 activity;
    private LayoutInflater inflater;
    /**
     * Number of non-null entries that are not lenders. With agents first, it is also the index of
     * the first lender row.
     */
    private int agentCount;

    /**
     * The activity supplies the inflater, the title strings and the target of setResult and
     * finish.
     */
    public AtAgentOrLenderAdapter(BaseActivityV2 activity) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        return users == null ? 0 : users.size();
    }

    /**
     * Replaces the contents with a copy of the given list, and a null argument leaves the list
     * empty. Null entries are kept as rows but are not counted, so [agent, null, lender] gives
     * agentCount 1.
     */
    public void setData(List<AtUserInfo> users) {
        agentCount = 0;
        if (this.users == null) {
            this.users = new ArrayList<>();
        }
        if (this.users.size() > 0) {
            this.users.clear();
        }
        if (users != null) {
            this.users.addAll(users);
        }
        for (int i = 0; i < this.users.size(); i++) {
            AtUserInfo user = this.users.get(i);
            if (user != null && !user.isLender()) {
                agentCount++;
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same lender_item_layout holder.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.lender_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AtUserInfo user = users.get(position);
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            if (user != null) {
                // The title shows at position 0 and at the first lender row. Its text is then
                // picked from this row's own lender flag.
                viewHolder.titleLayout.setVisibility(shouldShowTitle(position) ? View.VISIBLE : View.GONE);

                if (viewHolder.titleLayout.getVisibility() == View.VISIBLE) {
                    String agent = activity.getResources().getString(R.string.at_title_agent);
                    String lender = activity.getResources().getString(R.string.at_title_lender);

                    viewHolder.titleText.setText(user.isLender() ? lender : agent);
                }


                // The avatar is decoded at 35dp square. The default head image shows while it
                // loads and when loading fails.
                int headSize = Methods.dpToPx(35);
                LoadOptions loadOptions = new LoadOptions();
                loadOptions.setSize(headSize, headSize);
                loadOptions.imageOnFail = R.drawable.ic_more_team_default_head_img;
                loadOptions.stubImage = R.drawable.ic_more_team_default_head_img;
                viewHolder.headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                viewHolder.headImage.loadImage(user.getHeadUrl(), loadOptions, null);

                viewHolder.nameText.setText(user.getFullName());
                // The lead count and invite views in the row layout are not used by this picker.
                viewHolder.leadNumLayout.setVisibility(View.GONE);
                viewHolder.inviteText.setVisibility(View.GONE);

                // The divider is dropped under the last agent and under the last row, so no line
                // sits above the lender title or at the end. With agentCount 2 and five users,
                // rows 1 and 4 have no divider. With agentCount 0 the first test compares against
                // -1 and never matches.
                if ((position >= 0 && position == agentCount - 1) || position == users.size() - 1) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }


            }
        }
        // Bound even when the user is null. onMemberClick then returns without acting.
        bindClickListener(holder, position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void bindClickListener(RecyclerView.ViewHolder holder, int position) {
        AtUserInfo user = users.get(position);
        // The listener captures the user object at bind time, not the position.
        View.OnClickListener listener = v -> onMemberClick(user, v);
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).memberLayout.setOnClickListener(listener);
        }
    }

    /**
     * Returns the picked user's name and id to the calling activity under "atAgent", with result
     * RESULT_OK, then closes it. A null user does nothing.
     */
    private void onMemberClick(AtUserInfo user, View v) {

        if (user == null) {
            return;
        }

        // The listener is only attached to memberLayout, whose id is member_rl, so this test
        // passes for taps on that row.
        if (v.getId() == R.id.member_rl) {
            Intent intent = new Intent();
            AtAgentBean atAgentBean = new AtAgentBean();
            atAgentBean.agentName = user.getFullName();
            atAgentBean.agentId = String.valueOf(user.getId());
            intent.putExtra("atAgent", atAgentBean);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }


    /**
     * Returns true at position 0, and at position agentCount when the list has two or more
     * entries. With agentCount 2 and four users, titles show at 0 and 2. When every user is an
     * agent, agentCount equals the size, so no second title shows.
     */
    private boolean shouldShowTitle(int position) {
        if (position == 0) {
            return true;
        } else if (users != null && users.size() > 1) {
            return (position != agentCount || position >= users.size()) ? false : true;
        }
        return false;
    }

    /**
     * Looks up the row's child views once, so binding does no findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout titleLayout;
        TextView titleText;
        RelativeLayout memberLayout;
        RoundedImageView headImage;
        TextView nameText;
        LinearLayout leadNumLayout;
        TextView newLeadText;
        TextView leadNumText;
        TextView inviteText;
        View divider;

        public ViewHolder(View convertView) {
            super(convertView);
            titleLayout = (LinearLayout) convertView.findViewById(R.id.title_ll);
            titleText = (TextView) convertView.findViewById(R.id.title_tv);
            memberLayout = (RelativeLayout) convertView.findViewById(R.id.member_rl);
            headImage = (RoundedImageView) convertView.findViewById(R.id.head_iv);
            nameText = (TextView) convertView.findViewById(R.id.name_tv);
            leadNumLayout = (LinearLayout) convertView.findViewById(R.id.lead_num_ll);
            newLeadText = (TextView) convertView.findViewById(R.id.new_lead_tv);
            leadNumText = (TextView) convertView.findViewById(R.id.lead_num_tv);
            inviteText = (TextView) convertView.findViewById(R.id.invite_tv);
            divider = convertView.findViewById(R.id.item_divider);
        }
    }
}

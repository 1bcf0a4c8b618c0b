/*
 * Lists team members in a RecyclerView; setData fills the member list and the active and inactive
 * counts the rows rely on. The adapter assumes members with status 0 (active) come first, so the
 * row at index activeCount is taken as the first inactive one and, like index 0, may show a
 * section heading. Tapping a row opens a member's detail screen, or the user's own profile, and
 * the invite button sends an invite. Long-pressing a member with nonzero status opens a shared
 * confirmation dialog whose OK deletes the member on the server, then removes its row and lowers
 * inactiveCount.
 */
package com.meltavex.estate.android.team.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.me.ProfileMainFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.team.detail.TeamDetailFragment;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TeamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    BaseActivity activity;
    List<TeamMemberInfo> members;
    /**
     * Count of active members as given to setData, also used as the index of the first inactive
     * row; deletion leaves it as is, since only nonzero-status members can be deleted.
     */
    int activeCount;
    private int inactiveCount;
    /**
     * One dialog is reused for every delete confirmation; each long press replaces its body and OK
     * listener.
     */
    private CommonCenterDialog dialog;
    private LayoutInflater inflater;

    public TeamAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = activity.getLayoutInflater();
        dialog = new CommonCenterDialog(activity);
        dialog.setTitleVisible(false);
        dialog.setOkText(activity.getResources().getString(R.string.dialog_delete_btn));
    }

    /**
     * Runs at the end of every bind so listeners always match the member now at this position.
     */
    private void bindClickListeners(RecyclerView.ViewHolder viewHolder, int position) {
        TeamMemberInfo member = members.get(position);

        View.OnClickListener clickListener = v -> onItemClick(member, v);

        if (viewHolder instanceof ViewHolder){
            ViewHolder holder = (ViewHolder) viewHolder;
            holder.memberLayout.setOnClickListener(clickListener);
            holder.inviteButton.setOnClickListener(clickListener);
            if (member != null && member.status != 0) {
                // 添加长按事件，触发删除功能
                holder.memberLayout.setOnLongClickListener(v -> onItemLongClick(member, viewHolder, position, v));
            } else {
                // Cleared for status 0 so a recycled row does not keep a delete handler from an
                // earlier member.
                holder.memberLayout.setOnLongClickListener(null);
            }
        }
    }

    private void deleteMember(RecyclerView.ViewHolder viewHolder, int position) {
        // The position is read once here; from then on the member object is used, since the list
        // can change before the server answers.
        TeamMemberInfo member = members.get(position);
        if (member != null) {
            INetResponseWrapper callback = new INetResponseWrapper() {
                @Override
                public void onSuccess(INetRequest req, JsonObject json) {
                    // List edits and notify calls are posted to the UI thread, where RecyclerView
                    // needs them.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Removes the member at its current index in the list.
                            int index = members.indexOf(member);
                            // If the member is gone, for example after setData replaced the list,
                            // nothing is removed or counted.
                            if (index < 0) {
                                return;
                            }
                            members.remove(index);
                            notifyItemRemoved(index);
                            inactiveCount--;

                            // The row now at the first inactive spot is rebound so its title is
                            // worked out again.
                            if (activeCount < getItemCount()) {
                                // Example: with 3 active and 2 inactive members, deleting index 3
                                // moves the other inactive member into index 3, and rebinding it
                                // shows the inactive heading with inactiveCount now 1, so the
                                // singular text.
                                notifyItemChanged(activeCount);
                            }
                        }
                    });
                }
            };
            // Only onSuccess is overridden here, so the list changes only after a successful
            // response.
            ServiceProvider.deleteTeamMember(callback, member.teamMemberId);
        }
    }

    /**
     * One listener serves both the row and the invite button; the clicked view's id picks the
     * action.
     */
    private void onItemClick(TeamMemberInfo teamMember, View view) {
        if (teamMember == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.member_rl:
                GaProvider.logFirebaseEvent("More_list", "More_team_agent_select");
                // Another member opens the detail screen tagged with its source; the signed-in
                // user opens their own profile instead.
                if (teamMember.memberUserId != ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
                    TeamDetailFragment.startWithSource(activity, teamMember, "from_team_list");
                } else {
                    ProfileMainFragment.start(activity);
                }
                break;
            case R.id.invite_btn:
                // Only a toast follows a successful invite; the row itself is not rebound.
                ServiceProvider.inviteTeamMember(teamMember, new INetResponseWrapper() {

                    @Override
                    public void onSuccess(INetRequest req, JsonObject json) {
                        Methods.showToast(activity.getResources().getString(R.string.team_invite_success), false);
                    }
                });
                break;
        }
    }

    /**
     * Returns true so the long press is consumed and no click follows it.
     */
    private boolean onItemLongClick(TeamMemberInfo member, RecyclerView.ViewHolder viewHolder, int position, View view) {
        if (dialog != null) {
            dialog.setBody(activity.getResources().getString(R.string.team_delete_member, member.userName));
            // The index is looked up when OK is pressed, not taken from the bound position, so it
            // reflects any removals made in between.
            dialog.setOnOkClickListener(() -> onDeleteConfirmed(viewHolder, members.indexOf(member)));
            dialog.show();
        }
        return true;
    }


    private void onDeleteConfirmed(RecyclerView.ViewHolder viewHolder, int position) {
        deleteMember(viewHolder, position);
    }

    /**
     * Index 0 always gets a heading. Otherwise only index activeCount does, and only when the list
     * has more than one member and that member's teamMemberId is positive. Example: activeCount 2
     * with five members gives headings at indexes 0 and 2, none at 1, 3 or 4.
     */
    private boolean shouldShowTitle(int position) {
        boolean shouldShow = true;
        if (position == 0) {
            shouldShow = true;
        } else if (members != null && members.size() > 1) {
            if (position == activeCount && position < members.size()) {//first inactive member
                shouldShow = members.get(position).teamMemberId > 0;
            } else {
                shouldShow = false;
            }
        } else {
            shouldShow = false;
        }
        return shouldShow;
    }

    @Override
    public int getItemCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public int getActiveCount() {
        return activeCount;
    }

    public int getInactiveCount() {
        return inactiveCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TeamMemberInfo member = members.get(position);
        if (viewHolder instanceof ViewHolder){
            ViewHolder holder = (ViewHolder) viewHolder;
            if (member != null) {
                // Visibility is set first and read back, so heading text is worked out only for
                // rows that show a heading.
                holder.titleLayout.setVisibility(shouldShowTitle(position) ? View.VISIBLE : View.GONE);
                if (holder.titleLayout.getVisibility() == View.VISIBLE) {
                    // A count of 2 or more picks the plural string; 1 and also 0 pick the
                    // singular.
                    String activeTitle = activity.getResources().getString(activeCount > 1 ? R.string.team_active_members : R.string.team_active_member);
                    String inactiveTitle = activity.getResources().getString(inactiveCount > 1 ? R.string.team_inactive_members : R.string.team_inactive_member);

                    // The heading follows this row's own status, so index 0 shows the inactive
                    // heading when the list has no active members.
                    holder.titleText.setText(member.status != 0 ? inactiveTitle : activeTitle);
                }

                // The avatar is requested at 40dp square, with the default head image shown while
                // loading and on failure.
                int iconSize = Methods.dpToPx(40);
                LoadOptions mOptions = new LoadOptions();
                mOptions.setSize(iconSize, iconSize);
                mOptions.imageOnFail = R.drawable.ic_more_team_default_head_img;
                mOptions.stubImage = R.drawable.ic_more_team_default_head_img;
                holder.headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.headImage.loadImage(member.headUrl, mOptions, null);//人员头像

                holder.nameText.setText(member.userName);

                if (member.status == 0) {
                    holder.inviteButton.setVisibility(View.GONE);
                    // Lead counts show for an active member only if it is the signed-in user or
                    // the user holds ACCESS_ALL_TEAM_LEADS.
                    if (member.memberUserId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() || ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)){
                        holder.leadNumLayout.setVisibility(View.VISIBLE);
                        // Counts above 1 use the plural string; 0 and 1 use the singular.
                        if (member.newLeadCount > 1) {
                            holder.newLeadText.setText(activity.getResources().getString(R.string.team_new_leads, member.newLeadCount));//人员新增数
                        } else {
                            holder.newLeadText.setText(activity.getResources().getString(R.string.team_new_lead, member.newLeadCount));//人员新增数
                        }
                        if (member.totalLeadCount > 1) {
                            holder.leadNumText.setText(activity.getResources().getString(R.string.team_total_leads, member.totalLeadCount));//人员总数
                        } else {
                            holder.leadNumText.setText(activity.getResources().getString(R.string.team_total_lead, member.totalLeadCount));//人员总数
                        }
                    } else {
                        holder.leadNumLayout.setVisibility(View.GONE);
                    }

                } else {
                    // Inactive members get the invite button and never lead counts.
                    holder.leadNumLayout.setVisibility(View.GONE);
                    holder.inviteButton.setVisibility(View.VISIBLE);
                }
            }
        }
        bindClickListeners(viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses one layout; headings are toggled per row instead of getting their own
        // view type.
        return new ViewHolder(inflater.inflate(R.layout.team_item_layout_0, viewGroup, false));
    }

    /**
     * Copies the given members into an adapter-owned list, so later adds or removals on the
     * caller's list do not reach the adapter; null yields an empty list. The counts are stored as
     * given and not checked against the list.
     */
    public void setData(List<TeamMemberInfo> teamMembers, int activeCount, int inactiveCount) {
        if (this.members == null) {
            this.members = new ArrayList<>();
        }
        this.members.clear();
        if (teamMembers != null) {
            this.members.addAll(teamMembers);
        }
        this.activeCount = activeCount;
        this.inactiveCount = inactiveCount;
        // A full refresh, since rows and the counts behind the headings may all change.
        this.notifyDataSetChanged();
    }

    /**
     * Looks up the row views once per inflated row; an id missing from team_item_layout_0 leaves
     * its field null.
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
        TextView inviteButton;

        public ViewHolder(View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.title_ll);
            titleText = itemView.findViewById(R.id.title_tv);
            memberLayout = itemView.findViewById(R.id.member_rl);
            headImage = itemView.findViewById(R.id.head_iv);
            nameText = itemView.findViewById(R.id.name_tv);
            leadNumLayout = itemView.findViewById(R.id.lead_num_ll);
            newLeadText = itemView.findViewById(R.id.new_lead_tv);
            leadNumText = itemView.findViewById(R.id.lead_num_tv);
            inviteButton = itemView.findViewById(R.id.invite_btn);
        }
    }
}

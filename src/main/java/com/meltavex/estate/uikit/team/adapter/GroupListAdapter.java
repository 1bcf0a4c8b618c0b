/*
 * Shows a list of chat groups, each row with its name, a member count and a combined avatar, and
 * opens that group's chat on tap. Binding a row starts up to three async lookups: the name, the
 * group record and sometimes the member list. The holder's boundTeamId is the shared state that
 * lets each late callback tell whether its row still shows the same group. If the group has no
 * icon URLs, or its lookup fails, the avatar is built from member avatars instead, or a default
 * image is shown.
 */
package com.meltavex.estate.uikit.team.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiImageRequestModel;
import com.meltavex.estate.android.widget.img.recycling.view.MultiAttachRoundedImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.cache.SimpleCallback;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.recent.util.GroupChatUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.ViewHolder> {

    /**
     * Owned by the adapter and never reassigned; setTeams only clears and refills it, so
     * getItemCount never sees null.
     */
    private List<Team> teams = new ArrayList<>();

    public Context context;

    /**
     * combineOptions applies to the merged nine-grid image (stub and failure drawable),
     * memberOptions to each single image inside it.
     */
    private LoadOptions combineOptions;
    private LoadOptions memberOptions;

    /**
     * When true, one is taken off the shown member count and the flag is passed on to the
     * member-avatar builder.
     */
    private boolean excludeSelf;

    public GroupListAdapter(Context context) {
        this.context = context;
        memberOptions = new LoadOptions();
        memberOptions.imageOnFail = R.drawable.head_view_single_fail_res;
        combineOptions = new LoadOptions();
        combineOptions.imageOnFail = R.drawable.ic_chat_contact_avatar_default;
        combineOptions.stubImage = R.drawable.ic_chat_contact_avatar_default;
    }

    public GroupListAdapter(Context context, boolean excludeSelf) {
        this(context);
        this.excludeSelf = excludeSelf;
    }

    /**
     * Reads the group id from the holder, not from position, then fetches members through
     * TeamDataCache and merges their avatars into a nine-grid image.
     */
    private void loadMemberIcon(final ViewHolder holder, final int position) {
        final String teamId = holder.boundTeamId;
        TeamDataCache.getInstance().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> members) {
                // The holder may have been recycled for another group before the fetch returned;
                // drawing now would put this group's avatar on the wrong row.
                if (!TextUtils.equals(teamId, holder.boundTeamId)) {
                    return;
                }
                // A failed fetch, null, an empty member list or an empty request list all end on
                // the default avatar.
                if (success && members != null && !members.isEmpty()) {
                    List<MultiImageRequestModel> requestList = GroupChatUtil.buildMemberImageRequests(members, memberOptions, excludeSelf);
                    if(requestList != null && requestList.size() > 0) {
                        holder.headView.loadImages(requestList, combineOptions, null, BitmapCombineFactory.CombineStrategy.NineRectangleGridStrategy);
                    } else {
                        showImageResource(holder.headView, R.drawable.ic_chat_contact_avatar_default);
                    }
                } else {
                    showImageResource(holder.headView, R.drawable.ic_chat_contact_avatar_default);
                }
            }
        });
    }

    /**
     * Posts to the application handler so it can be called from any callback thread; the image is
     * set only when the queued runnable runs. A null view or a resource id of zero or below does
     * nothing.
     */
    private void showImageResource(final RecyclingImageView imageView, final int resId) {
        if(imageView == null) {
            return;
        }
        if(resId <= 0) {
            return;
        }

        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(resId);
            }
        });
    }

    @Override
    public GroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item, parent, false);
        return new GroupListAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    @Override
    public void onBindViewHolder(final GroupListAdapter.ViewHolder holder, final int position) {
        // The id is stored on the holder before any async call starts, and every callback below
        // compares against it.
        final String teamId = teams.get(position).getId();
        holder.boundTeamId = teamId;
        TeamDataCache.getInstance().fetchTeamName(teamId, new SimpleCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                if (!TextUtils.equals(teamId, holder.boundTeamId)) {
                    return;
                }
                holder.nameView.setText(result);
            }
        });

        // Example: 5 members with excludeSelf gives "4". A count of 0 with excludeSelf gives -1,
        // so the label is hidden.
        int count = teams.get(position).getMemberCount();
        if(excludeSelf) {
            count -= 1;
        }
        if(count >= 0) {
            holder.countView.setText(context.getString(R.string.group_member, count));
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        // Resets the avatar first so that a recycled row does not keep the previous group's image
        // while queryTeam is pending.
        showImageResource(holder.headView, R.drawable.ic_chat_contact_avatar_default);
        //设置群头像
        TeamService teamService = NIMClient.getService(TeamService.class);
        teamService.queryTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                if (!TextUtils.equals(teamId, holder.boundTeamId)) {
                    return;
                }
                String icon = team.getIcon();
                if(!TextUtils.isEmpty(icon)) {
                    // The icon holds comma-separated URLs. For example, "a,b,c" gives three
                    // requests merged in a nine-grid.
                    String[] urls = icon.split(",");
                    List<MultiImageRequestModel> requestList = GroupChatUtil.buildUrlImageRequests(urls, memberOptions);
                    if(requestList != null && requestList.size() > 0) {
                        holder.headView.loadImages(requestList, combineOptions, null, BitmapCombineFactory.CombineStrategy.NineRectangleGridStrategy);
                    } else {
                        showImageResource(holder.headView, R.drawable.ic_chat_contact_avatar_default);
                    }
                } else {//群里没有设置过头像，取群成员头像显示
                    // An empty icon means none was set, so member avatars are used. The failure
                    // callbacks below take the same path.
                    loadMemberIcon(holder, position);
                }
            }

            @Override
            public void onFailed(int i) {
                if (!TextUtils.equals(teamId, holder.boundTeamId)) {
                    return;
                }
                loadMemberIcon(holder, position);
            }

            @Override
            public void onException(Throwable throwable) {
                if (!TextUtils.equals(teamId, holder.boundTeamId)) {
                    return;
                }
                loadMemberIcon(holder, position);
            }
        });

        // The first row has no divider above it; all other rows show one.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity)context).finish();//关闭当前页面
                // Uses the position captured when the row was bound. The chat type comes from the
                // group's extension field.
                Team team = teams.get(position);//当前群聊对象
                SessionHelper.startTeamChat(context, team.getId(), TeamCreateHelper.getChatType(team.getExtension()));

            }
        });
    }

    /**
     * A null or empty list clears the rows. Otherwise the items are copied into the adapter's own
     * list, so later changes to the caller's list do not show until setTeams is called again.
     */
    public void setTeams(List<Team> teams) {
        if (teams != null && teams.size() > 0) {
            this.teams.clear();
            this.teams.addAll(teams);
        }
        else {
            this.teams.clear();
        }

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{

        public TextView nameView;
        public MultiAttachRoundedImageView headView;
        public TextView countView;
        public View dividerView;
        /**
         * Written on bind and read from async callbacks; volatile makes the latest bound id
         * visible to whichever thread runs the callback.
         */
        volatile String boundTeamId;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            headView = (MultiAttachRoundedImageView) itemView.findViewById(R.id.iv_group_head);
            countView = (TextView) itemView.findViewById(R.id.tv_group_number);
            dividerView = itemView.findViewById(R.id.group_list_divider);
        }
    }
}

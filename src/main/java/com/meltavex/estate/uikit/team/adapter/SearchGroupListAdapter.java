/*
 * Shows chat groups that matched a search, with the group name highlighted where it contains the
 * current keyword, and opens the group chat on tap. The first row also shows a section title and a
 * top line. Avatars come from the group's icon URLs, or from member avatars when there are none or
 * the lookup fails. Each holder's boundTeamId is compared in the async callbacks so that a
 * recycled row is not drawn with another group's data.
 */
package com.meltavex.estate.uikit.team.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.recent.util.GroupChatUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchGroupListAdapter extends RecyclerView.Adapter<SearchGroupListAdapter.ViewHolder> {

    private List<Team> teams = new ArrayList<>();

    public Context context;

    private LoadOptions combineOptions;
    private LoadOptions memberOptions;

    /**
     * Section heading text for the first row; it is applied only when non-empty.
     */
    private String defaultTitle;

    /**
     * Starts as "" (no highlight). setTeamsWithKeyword overwrites it only with a non-null value.
     */
    private String keyword = "";

    public SearchGroupListAdapter(Context context, String defaultTitle) {
        this.context = context;
        this.defaultTitle = defaultTitle;
        memberOptions = new LoadOptions();
        memberOptions.imageOnFail = R.drawable.head_view_single_fail_res;
        combineOptions = new LoadOptions();
        combineOptions.imageOnFail = R.drawable.ic_chat_contact_avatar_default;
        combineOptions.stubImage = R.drawable.ic_chat_contact_avatar_default;
    }

    /**
     * Unlike the plain group list, this checks the current list before fetching. That check is the
     * only guard for the onFailed and onException paths below.
     */
    private void loadMemberIcon(final SearchGroupListAdapter.ViewHolder holder, final int position) {
        // Skips when the list has shrunk or changed since binding. For example, if the list drops
        // from 5 rows to 2, a late call for position 3 returns here. So does a call whose row at
        // that position now holds another group.
        if (position >= teams.size() || !teams.get(position).getId().equals(holder.boundTeamId)) {
            return;
        }
        final String teamId = holder.boundTeamId;
        TeamDataCache.getInstance().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> members) {
                // A second check, because the member fetch is itself async and the holder may be
                // rebound while it runs.
                if (!teamId.equals(holder.boundTeamId)) {
                    return;
                }
                if (success && members != null && !members.isEmpty()) {
                    // Always passes false, so the current user's avatar is never left out here.
                    List<MultiImageRequestModel> requestList = GroupChatUtil.buildMemberImageRequests(members, memberOptions, false);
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
     * Sets the drawable on the next pass of the application handler; a null view or a resource id
     * of zero or below is ignored.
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
    public SearchGroupListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_group_list_item, parent, false);
        return new SearchGroupListAdapter.ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return teams.size();
    }

    @Override
    public void onBindViewHolder(final SearchGroupListAdapter.ViewHolder holder, final int position) {
        final String teamId = teams.get(position).getId();
        // Must be set before the callbacks below start, because each one compares against it.
        holder.boundTeamId = teamId;
        TeamDataCache.getInstance().fetchTeamName(teamId, new SimpleCallback<String>() {
            @Override
            public void onResult(boolean success, String result) {
                if (!teamId.equals(holder.boundTeamId)) {
                    return;
                }
                // An empty or null name is shown as blank text instead of being passed on to the
                // highlighter.
                if(TextUtils.isEmpty(result)) {//群名为空时显示空文本
                    holder.nameView.setText("");
                }else {
                    // With no keyword the plain name is shown; otherwise the matching part of the
                    // name is coloured through StringUtil.highlightKeyword.
                    if (TextUtils.isEmpty(keyword))
                        holder.nameView.setText(result);
                    else {
                        SpannableString sp = StringUtil.highlightKeyword(result, keyword, R.color.common_color_2c9af7);
                        holder.nameView.setText(sp);
                    }
                }
            }
        });

        // Puts the default avatar in place first so a recycled row does not show the previous
        // group's image while the query runs.
        showImageResource(holder.headView, R.drawable.ic_chat_contact_avatar_default);
        //设置群头像
        TeamService teamService = NIMClient.getService(TeamService.class);
        teamService.queryTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                if (!teamId.equals(holder.boundTeamId)) {
                    return;
                }
                String icon = team.getIcon();
                if(!TextUtils.isEmpty(icon)) {
                    // Example: an icon of "a,b" becomes two URL requests merged in a nine-grid. If
                    // no requests are built, the default avatar is used.
                    String[] urls = icon.split(",");
                    List<MultiImageRequestModel> requestList = GroupChatUtil.buildUrlImageRequests(urls, memberOptions);
                    if(requestList != null && requestList.size() > 0) {
                        holder.headView.loadImages(requestList, combineOptions, null, BitmapCombineFactory.CombineStrategy.NineRectangleGridStrategy);
                    } else {
                        showImageResource(holder.headView, R.drawable.ic_chat_contact_avatar_default);
                    }
                } else {//群里没有设置过头像，取群成员头像显示
                    // An empty icon field falls back to member avatars; both failure callbacks
                    // below do the same.
                    loadMemberIcon(holder, position);
                }
            }

            @Override
            public void onFailed(int i) {
                loadMemberIcon(holder, position);
            }

            @Override
            public void onException(Throwable throwable) {
                loadMemberIcon(holder, position);
            }
        });

        // With an empty defaultTitle, the title view keeps whatever text the layout or an earlier
        // bind left in it.
        if (!TextUtils.isEmpty(defaultTitle)) {
            holder.titleView.setText(defaultTitle);
        }

        // Only the first row shows the title and top line, so they act as a single header for the
        // whole result list.
        if (position == 0) {
            holder.titleView.setVisibility(View.VISIBLE);
            holder.topLineView.setVisibility(View.VISIBLE);
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.topLineView.setVisibility(View.GONE);
        }

        // The listener is on the inner item layout. Unlike GroupListAdapter, it does not finish
        // the current screen.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Team team = teams.get(position);//当前群聊对象
                SessionHelper.startTeamChat(context, team.getId(), TeamCreateHelper.getChatType(team.getExtension()));
            }
        });
    }

    /**
     * Passing a null keyword keeps the previous one, while "" clears the highlight. The list is
     * replaced in the same way as in GroupListAdapter, and the whole list is redrawn.
     */
    public void setTeamsWithKeyword(List<Team> teams, String keyword) {
        if(keyword != null){
            this.keyword = keyword;
        }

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

        private TextView nameView;
        private MultiAttachRoundedImageView headView;
        private View dividerView;
        private TextView titleView;
        private View topLineView;
        private LinearLayout itemLayout;
        /**
         * Plain field, unlike the volatile one in GroupListAdapter; it is compared by equals in
         * each callback.
         */
        private String boundTeamId;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_group_name);
            headView = (MultiAttachRoundedImageView) itemView.findViewById(R.id.iv_group_head);
            dividerView = itemView.findViewById(R.id.group_list_divider);
            titleView = (TextView) itemView.findViewById(R.id.tv_chat_group_search_title);
            topLineView = itemView.findViewById(R.id.group_item_top_line);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_group_item);
        }
    }
}

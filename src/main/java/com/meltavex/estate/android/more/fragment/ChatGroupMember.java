/*
 * Lists the members of one chat team, fetched through TeamDataCache and sorted by display name.
 * start puts the group id and a mass-text flag into the arguments, and onEnterCreated reads them
 * back. onCreateView picks the title from the flag, shows the loading view and starts the fetch.
 * When the flag is set, the owner is dropped before display. Each successful fetch builds a new
 * adapter.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.uikit.cache.SimpleCallback;
import com.meltavex.estate.uikit.cache.TeamDataCache;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatGroupMember extends BaseFragment {

    private View rootView;
    private XRecyclerView recyclerView;
    private GroupMemberAdapter adapter;
    private String groupId;
    private boolean isLeadMassText;      // 是否为客户群发的群成员列表

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a non-null container, this two-argument inflate attaches the layout to the
        // container and returns the container itself, so rootView and its lookups then span the
        // container.
        rootView = inflater.inflate(R.layout.chat_group_member, container);
        if(isLeadMassText){
            setTitle(this.getHostResources().getString(R.string.chat_lead_group_member_title));
        }else {
            setTitle(this.getHostResources().getString(R.string.chat_group_member_title));
        }
        showLoading((ViewGroup) rootView);
        initRecyclerView();
        loadMembers();
        return rootView;
    }

    private void loadMembers() {
        // Skips showing the loading view when it is already visible.
        if(!isLoadingVisible()){
            showLoadingView();
        }
        TeamDataCache.getInstance().fetchTeamMemberList(groupId, new SimpleCallback<List<TeamMember>>(){
            @Override
            public void onResult(boolean success, List<TeamMember> members) {
                if(isLoadingVisible()){
                    hideLoadingView();
                }
                // On failure, a null list or an empty list, only the loading view is hidden, and
                // the list stays as it was.
                if (success && members!=null && !members.isEmpty()) {
                    // 客户群发时移除群主
                    if (isLeadMassText) {
                        // The loop breaks right after removing, because continuing the for-each
                        // over a list modified this way would make its iterator throw. Only the
                        // first owner found is removed.
                        for( TeamMember teamMember : members) {
                            if(TeamMemberType.Owner == teamMember.getType()) {
                                members.remove(teamMember);
                                break;
                            }
                        }
                    }

                    showMembers(members);
                }
            }
        });
    }

    public static void start(Context context, String listKey, boolean isLeadMassText) {
        Bundle bundle = new Bundle();
        bundle.putString("group_id", listKey);
        bundle.putBoolean("is_lead_mass_text", isLeadMassText);
        TerminalIAcitvity.launchPage(context,
                ChatGroupMember.class, bundle);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // isLeadMassText is read only when "group_id" is present. Otherwise it stays false and
        // groupId stays null.
        if(arguments == null){
            return;
        }
        if(!arguments.containsKey("group_id")){
            return;
        }
        groupId = arguments.getString("group_id");
        isLeadMassText = arguments.getBoolean("is_lead_mass_text");
    }

    private void initRecyclerView() {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rVi_group_member);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getHostActivity());
        // Vertical orientation, read through an instance, though the constant is static.
        int order = ((LinearLayoutManager) linearLayoutManager).VERTICAL;
        linearLayoutManager.setOrientation(order);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setPullRefreshEnabled(false);  // 不要下拉刷新
        recyclerView.setLoadingMoreEnabled(false);  // 不需要上拉加载
    }

    private void showMembers(List<TeamMember> members) {
        // Names starting with a char from 'A' to 'z' in char order go first and all others after.
        // Within each group, names compare case-insensitively. Empty names go after all others and
        // count as equal to each other. The range also includes the few symbols between 'Z' and 'a'.
        Collections.sort(members, new Comparator<TeamMember>() {
            @Override
            public int compare(TeamMember o1, TeamMember o2) {
                // Display names are looked up in TeamDataCache on every comparison.
                String n1 = TeamDataCache.getInstance().getTeamMemberDisplayName(groupId, o1.getAccount());
                String n2 = TeamDataCache.getInstance().getTeamMemberDisplayName(groupId, o2.getAccount());
                if (TextUtils.isEmpty(n1) || TextUtils.isEmpty(n2)) {
                    return TextUtils.isEmpty(n1) ? (TextUtils.isEmpty(n2) ? 0 : 1) : -1;
                }
                // For "bob" against "Alice", both start inside the range, so the lowercase
                // comparison puts "alice" first. For "#1" against "zed", the first test fails, so
                // the comparator returns 1 and "zed" sorts first.
                if (n1.charAt(0) >= 'A' && n1.charAt(0) <= 'z'
                        || n2.charAt(0) < 'A' || n2.charAt(0) > 'z') {
                    if (n2.charAt(0) >= 'A' && n2.charAt(0) <= 'z'
                            || n1.charAt(0) < 'A' || n1.charAt(0) > 'z') {
                        return n1.toLowerCase().compareTo(n2.toLowerCase());
                    } else {
                        return -1;
                    }
                } else {
                    return 1;
                }
            }
        });
        // A new adapter is built and attached after sorting on each successful load.
        adapter = new GroupMemberAdapter(this.getHostActivity());
        adapter.setMembers(members, groupId);
        recyclerView.setAdapter(adapter);
    }
}

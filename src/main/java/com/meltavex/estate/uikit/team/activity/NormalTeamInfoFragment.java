/*
 * Shows and edits the details of one chat team (name, member count, member avatar grid, quit
 * button) and keeps them in sync with the team SDK and the local team cache. onViewCreated reads
 * the team id, loads the team, builds the adapter and views, then loads members; memberAccounts
 * and memberItems hold the state shared by loading, merging, observers and the adapter. Add,
 * remove and rename actions open other pages and come back through onActivityResult with request
 * codes 12, 13 and 103. For "lead" teams, membership changes also update a chat group through the
 * dialer API or rewrite the comma-separated leadIds list in the team's JSON extension. Observers
 * registered in onViewCreated must be unregistered in onEnterDestroyed.
 */
package com.meltavex.estate.uikit.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.more.fragment.ChatGroupMember;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.NineRectangleGridStrategy;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.im.team.TeamUpdateHelper;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.cache.SimpleCallback;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.contact.fragment.ChooseGroupTextLeadFragment;
import com.meltavex.estate.uikit.contact.fragment.SelectContactFragment;
import com.meltavex.estate.uikit.session.module.ChatUserInfo;
import com.meltavex.estate.uikit.team.adapter.TeamMemberAdapter;
import com.meltavex.estate.uikit.team.ui.TeamInfoGridView;
import com.meltavex.estate.uikit.team.viewholder.TeamMemberHolder;
import com.meltavex.estate.uikit.uinfo.UserInfoHelper;
import com.meltavex.estate.uikit.uinfo.UserInfoObservable;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 群资料页面
 */
public class NormalTeamInfoFragment extends BaseFragment implements View.OnClickListener,
        TAdapterDelegate,
        TeamMemberAdapter.RemoveMemberCallback,
        TeamMemberAdapter.AddMemberCallback,
        TeamMemberHolder.TeamMemberHolderEventListener {

    // view
    private TeamInfoGridView membersGridView; // 群成员头像GridView
    private RelativeLayout memberCell;
    private TextView nameText;
    private TextView memberCountText;

    private TextView quitButton; // 退出按钮
    private View rootView;

    /**
     * Set by updateTeamInfo from TeamCreateHelper.isAgentToLeads; it switches analytics event
     * names, pickers, titles, member counting and whether the owner appears in the grid.
     */
    private boolean isLeadGroup;

    // adapter
    private TeamMemberAdapter adapter;
    /**
     * Accounts shown in the grid, kept owner-first by mergeMembers; in a lead team the owner is
     * left out, so its size is the member count minus one.
     */
    private List<String> memberAccounts;
    /**
     * Backing list handed to the adapter in initAdapter; refreshMemberItems clears and refills
     * this same instance, so the adapter sees changes without a new list.
     */
    private List<TeamMemberAdapter.TeamMemberItem> memberItems;

    /**
     * Latest team model; it stays null until loadTeam or the fetch callback supplies one, and
     * loadTeamMembers does nothing while it is null.
     */
    private Team team;
    /**
     * Becomes true only in loadTeamMembers when the current account is the owner, and is never
     * reset; it decides whether the DELETE tile is added.
     */
    private boolean isOwner = false;

    // 群基本信息
    private String teamId;
    /**
     * Reset to "" in loadTeam so the equals calls in addNormalMemberItems and the sort comparator
     * work before the owner is known.
     */
    private String ownerAccount;

    /**
     * Created lazily on first registration and kept, so the later unregister call passes the same
     * instance.
     */
    private UserInfoObservable.UserInfoObserver userInfoObserver;

    private int memberLimit = 200;
    /**
     * Application context, used only to look up strings for the quit dialog and the member count
     * label.
     */
    private Context context = EstateApplication.getContext();

    /**
     * Order matters: readArguments sets teamId before loadTeam uses it, loadTeam (through
     * updateTeamInfo) sets isLeadGroup before initViews picks titles, and initAdapter must run
     * before initViews attaches the adapter and before loadTeamMembers fills memberAccounts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("Details");
        readArguments();
        // When the team is not cached, this only starts a fetch; its callback calls
        // loadTeamMembers again once the team exists.
        loadTeam();
        initAdapter();
        initViews();
        setListeners();
        // With the team already cached, this starts the member fetch; otherwise team is still null
        // here, so only the loading view is shown and the list is cleared.
        loadTeamMembers();
        registerTeamObservers(true);
    }

    /**
     * Logs the add event, then opens the lead picker (request 13) or the contact selector (request
     * 12) seeded with the current members; the result arrives in onActivityResult.
     */
    @Override
    public void onAddMemberClick() {
        if (isLeadGroup) {
            GaProvider.logFirebaseEvent("Chat_mass_detail",
                    "Details_detail_add");
        } else {
            GaProvider.logFirebaseEvent("Chat_group_detail",
                    "Details_detail_add");
        }
        // 添加群成员
        ArrayList<String> memberAccList = new ArrayList<>();
        // A fresh copy is passed, so the picker cannot change memberAccounts.
        memberAccList.addAll(memberAccounts);
        if (isLeadGroup) {
            ChooseGroupTextLeadFragment.launchForResult(getHostActivity(),
                    false, memberAccList, 13);
        } else {
            SelectContactFragment.openSelectorForResult(getHostActivity(), memberAccList, 12, "Invite Member");
        }
    }


    /**
     * Opens the delete page with request code 103; the chosen accounts come back through
     * onActivityResult.
     */
    @Override
    public void onRemoveClick() {
        if (isLeadGroup) {
            GaProvider.logFirebaseEvent("Chat_mass_detail",
                    "Details_detail_sub");
        } else {
            GaProvider.logFirebaseEvent("Chat_group_detail",
                    "Details_detail_sub");
        }
        DeleteGroupMemberFragment.start(getHostActivity(), teamId, isLeadGroup, 103);
    }

    /**
     * Dispatches picker results by request code; a result other than RESULT_OK, or a missing or
     * empty list, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 12) {
            ArrayList<String> selected = intent.getStringArrayListExtra("selected_contact_account");
            if (selected == null || selected.isEmpty()) {
                return;
            }
            inviteMembers(selected, null);
        } else if (requestCode == 13) {
            ArrayList<String> selected = intent.getStringArrayListExtra("selected_contact_account");
            ArrayList<String> selectedLeadIds = intent.getStringArrayListExtra("selected_lead_ids");
            if (selected == null || selected.isEmpty()) {
                return;
            }
            // The lead picker returns accounts and lead ids as parallel lists; if either is empty
            // or their sizes differ (for example 3 accounts and 2 ids), nothing is invited.
            if (selectedLeadIds == null || selectedLeadIds.isEmpty()
                    || selected.size() != selectedLeadIds.size()) {
                return;
            }
            inviteMembers(selected, selectedLeadIds);
        } else if (requestCode == 103) {
            ArrayList<String> selected = intent.getStringArrayListExtra("delete_member");
            if (selected == null || selected.isEmpty()) {
                return;
            }
            // In a lead team memberAccounts excludes the owner, so selecting every listed member
            // means nobody but the owner would stay; the owner quits the team instead. For
            // example, with 4 listed members and 4 selected, quitTeam2 runs.
            if (isLeadGroup && selected.size() == memberAccounts.size()) {
                quitTeam2();
            } else {
                removeMembers2(selected);
            }
        }
    }

    /**
     * Removes the accounts from the SDK team first; only on success, and only for lead teams, does
     * it sync the lead side, then shows the success toast.
     */
    private void removeMembers2(final List<String> selected) {
        showLoadingView();
        NIMClient.getService(TeamService.class).removeMembers(teamId, selected)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        hideLoadingView();
                        if (isLeadGroup) {
                            // A positive chat group id means the group is also mirrored on the
                            // server, so the lead ids of the removed accounts are sent to
                            // removeGroupMember; API errors only show a toast and do not undo the
                            // SDK removal.
                            long chatGroupId = TeamCreateHelper.getChatGroupId(team);
                            if (chatGroupId > 0) {
                                ModuleProvider.getInstance().getDialerApi()
                                        .removeGroupMember(chatGroupId, buildIdList(selected, true))
                                        .compose(new SafeAPIResultTransformer<>())
                                        .ignoreElement().subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> {
                                        }, new APIErrorConsumer() {
                                            @Override
                                            protected void handleError(APIException e) {
                                                Methods.showToast(e.getMsg(), false);
                                            }
                                        });
                            }
                            // 非服务端群时，从群扩展字段的 leadIds 中移除被删成员的 lead id
                            String extension = team.getExtension();
                            // When the extension has no positive chatGroupId, the lead ids live in
                            // its leadIds string and are edited here instead.
                            if (!TextUtils.isEmpty(extension)) {
                                JsonObject jsonObject = (JsonObject) JsonParser.parse(extension);
                                if (jsonObject != null) {
                                    String leadIds = jsonObject.getString("leadIds");
                                    long chat_group_id = jsonObject.getNum("chatGroupId");
                                    // Skipped when leadIds is empty, since there is nothing to
                                    // remove.
                                    if (chat_group_id <= 0 && !TextUtils.isEmpty(leadIds)) {
                                        StringBuffer buffer = new StringBuffer(leadIds);
                                        for (String account : selected) {
                                            ChatUserInfo chatUserInfo = new ChatUserInfo();
                                            NimUserInfo nimUserInfo = NimUserInfoCache.getInstance().getUserInfo(account);
                                            if (nimUserInfo != null) {
                                                chatUserInfo.userInfo = nimUserInfo;
                                                chatUserInfo.parseExtension(nimUserInfo.getExtension());
                                                // Each account's lead id is read from the lastTime
                                                // value parsed from its user info extension;
                                                // accounts with no cached info or a zero lastTime
                                                // are only logged and left in the list.
                                                long lastTime = chatUserInfo.lastTime;
                                                if (lastTime != 0) {
                                                    String leadId = String.valueOf(lastTime);
                                                    LogUtil.log("TeamInfoActivity", account + " get lead id: " + leadId);
                                                    // Matches only whole comma-separated ids, so
                                                    // removing "2" from "12,2" drops the trailing "2"
                                                    // and not part of "12".
                                                    int index = indexOfWholeId(buffer, leadId);
                                                    if (index != -1) {
                                                        // Only the digits are cut out and the commas stay,
                                                        // so "11,22,33" minus "22" becomes "11,,33" and is
                                                        // cleaned up below.
                                                        buffer.replace(index, index + leadId.length(), "");
                                                    }
                                                } else {
                                                    LogUtil.log("TeamInfoActivity", "fail to get lead id: " + account);
                                                }
                                            } else {
                                                LogUtil.log("TeamInfoActivity", "fail to get lead info: " + account);
                                            }
                                        }
                                        // Collapses runs of commas: "11,,33" becomes "11,33".
                                        // Removing the first id gives ",22,33", and the leading
                                        // comma is trimmed below to "22,33".
                                        String newLeadIds = buffer.toString().replaceAll(",{2,}", ",");
                                        // Trimming is applied only when the string is longer than
                                        // one character.
                                        if (newLeadIds.length() > 1 && newLeadIds.endsWith(",")) {
                                            newLeadIds = newLeadIds.substring(0,
                                                    newLeadIds.length() - 1);
                                        }
                                        if (newLeadIds.length() > 1 && newLeadIds.startsWith(",")) {
                                            newLeadIds = newLeadIds.substring(1);
                                        }
                                        // The new extension is set on the local team model as well
                                        // as sent to the server, so later edits in this fragment
                                        // start from the updated string.
                                        jsonObject.put("leadIds", newLeadIds);
                                        team.setExtension(jsonObject.toJsonString());
                                        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
                                        fields.put(TeamFieldEnum.Extension, jsonObject.toJsonString());
                                        NIMClient.getService(TeamService.class).updateTeamFields(
                                                teamId, fields);
                                    }
                                }
                            }
                        }
                        Methods.showToast(R.string.remove_member_success, false);
                    }

                    @Override
                    public void onFailed(int code) {
                        hideLoadingView();
                        Methods.showToast(R.string.remove_member_failed, false);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        hideLoadingView();
                        Methods.showToast(R.string.remove_member_failed, false);
                    }

                });
    }

    /**
     * Builds the argument bundle under "EXTRA_ID", the key readArguments reads, and opens this
     * fragment in a host activity.
     */
    public static void start(Context context, String tid) {
        Bundle extras = new Bundle();
        extras.putString("EXTRA_ID", tid);
        TerminalIAcitvity.launchPage(context, NormalTeamInfoFragment.class, extras);
    }

    /**
     * Handles the quit button and the name cell; a rename opens a lead-team editor (request 16) or
     * the generic rename page (request 101) with the current name.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.quit_team) {
            showQuitDialog();
        } else if (id == R.id.settings_item_name) {
            if (isLeadGroup) {
                GaProvider.logFirebaseEvent("Chat_mass_detail",
                        "Details_groupname");
                CreateGroupTextFragment.launchForEdit(getHostActivity(),
                        teamId, team.getName(), 16);
            } else {
                GaProvider.logFirebaseEvent("Chat_group_detail",
                        "Details_groupname");
                ChatGroupRenameFragment.startRename(getHostActivity(),
                        teamId, TeamFieldEnum.Name, team.getName(), 101);
            }
        }
    }

    /**
     * Asks for confirmation with text matching the team kind; only the OK button triggers
     * quitTeam2.
     */
    private void showQuitDialog() {
        CommonCenterDialog mLoginDialog = new CommonCenterDialog(getHostActivity());
        if (isLeadGroup) {
            mLoginDialog.setTitle(context.getString(R.string.lead_mass_text_quit_dialog_title));
            mLoginDialog.setBody(context.getString(R.string.lead_mass_text_quit_dialog_body));
            mLoginDialog.setOkText(context.getString(R.string.leave_group_dialog_ok));
        } else {
            mLoginDialog.setTitle(context.getString(R.string.team_quit_dialog_title));
            mLoginDialog.setBody(context.getString(R.string.team_quit_dialog_body));
            mLoginDialog.setOkText(context.getString(R.string.leave_group_dialog_ok));
        }
        mLoginDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                quitTeam2();
            }
        });
        mLoginDialog.show();
    }

    /**
     * rootView is kept because initViews and updateTeamInfo look up views through it; the loading
     * overlay is attached immediately, before any data is loaded.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_team_info_activity, container);
        showLoading((ViewGroup) rootView);
        return rootView;
    }

    /**
     * Undoes the registration done at the end of onViewCreated, so the cache no longer calls this
     * fragment.
     */
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        registerTeamObservers(false);
    }

    /**
     * 按键响应
     */
    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back first leaves the adapter's delete mode when exitDeleteMode reports it did so; only
        // otherwise does the base class handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (adapter.exitDeleteMode()) {
                return true;
            }
        }

        return super.onKeyEvent(keyCode, event);
    }

    /**
     * 初始化
     */
    private void initViews() {
        // Binds the member cell and grid, wires clicks on the name cell and quit button to
        // onClick, and sets titles for the team kind; it relies on isLeadGroup being set by
        // loadTeam.
        memberCell = (RelativeLayout) rootView.findViewById(R.id.group_member_cell);
        membersGridView = (TeamInfoGridView) rootView.findViewById(R.id.team_members_grid_view);
        membersGridView.setSelector(R.color.transparent);
        // The adapter must already exist, so initAdapter runs before this method.
        membersGridView.setAdapter(adapter);

        View nameCell = rootView.findViewById(R.id.settings_item_name);
        nameCell.setOnClickListener(this);
        TextView nameTitle = (TextView) nameCell.findViewById(R.id.item_title);

        quitButton = (TextView) rootView.findViewById(R.id.quit_team);
        quitButton.setOnClickListener(this);
        if (isLeadGroup) {
            nameTitle.setText(R.string.lead_group_name);
            quitButton.setText(R.string.delete_lead_group);
        } else {
            nameTitle.setText(R.string.group_name);
        }
    }

    /**
     * Adds listeners that open the full member list, refresh the grid when scrolling stops, and
     * leave delete mode on touch.
     */
    private void setListeners() {
        memberCell.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // open the team member list
                ChatGroupMember.start(getHostActivity(), teamId, isLeadGroup);
                if (isLeadGroup) {
                    GaProvider.logFirebaseEvent("Chat_mass_detail",
                            "Details_detail_members");
                } else {
                    GaProvider.logFirebaseEvent("Chat_group_detail",
                            "Details_detail_members");
                }
            }
        });

        // Redraws all tiles once scrolling stops, so avatars and names that changed meanwhile are
        // shown.
        membersGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止滑动
                if (scrollState == SCROLL_STATE_IDLE) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // A finger lift while in delete mode switches back to normal mode and consumes the event,
        // so that tap does not reach a tile.
        membersGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 触摸群成员头像列表控件，退出成员删除模式
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (adapter.getMode() == TeamMemberAdapter.Mode.DELETE) {
                        adapter.setMode(TeamMemberAdapter.Mode.NORMAL);
                        adapter.notifyDataSetChanged();
                        return true;
                    }
                }
                return false;
            }
        });

    }

    // 群资料变化观察者
    TeamDataCache.TeamDataChangedObserver teamDataObserver = new TeamDataCache.TeamDataChangedObserver() {
        // Only replaces the stored team model; the labels are refreshed through onTeamsUpdated,
        // not here.
        @Override
        public void onTeamChanged(Team team) {
            if (team.getId().equals(teamId)) {
                NormalTeamInfoFragment.this.team = team;
            }
        }

        // Refreshes the name and count from the first team in the batch that matches teamId.
        @Override
        public void onTeamsUpdated(List<Team> teams) {
            for (Team t : teams) {
                if (t.getId().equals(teamId)) {
                    updateTeamInfo(t);
                    break;
                }
            }
        }
    };

    /**
     * Applies cache member changes for this team only: removals drop the account, updates merge
     * accounts without clearing the list.
     */
    TeamDataCache.TeamMemberDataChangedObserver teamMemberDataObserver = new TeamDataCache.TeamMemberDataChangedObserver() {
        @Override
        public void onTeamMemberRemoved(TeamMember member) {
            if (member.getTid().equals(teamId)) {
                removeMemberAccount(member.getAccount());
            }
        }

        // Members of other teams are filtered out; a batch with none of this team's members
        // changes nothing.
        @Override
        public void onTeamMembersUpdated(List<TeamMember> member) {
            List<String> accounts = new ArrayList<>();
            for (TeamMember m : member) {
                if (m.getTid().equals(teamId)) {
                    accounts.add(m.getAccount());
                }
            }
            if (!accounts.isEmpty()) {
                mergeMembers(accounts, false);
            }
        }
    };

    /**
     * Pairs team, member and user info observers so one call registers or unregisters all three.
     */
    private void registerTeamObservers(boolean register) {
        if (register) {
            TeamDataCache.getInstance().registerTeamDataChangedObserver(teamDataObserver);
            TeamDataCache.getInstance().registerTeamMemberDataChangedObserver(teamMemberDataObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamDataObserver);
            TeamDataCache.getInstance().unregisterTeamMemberDataChangedObserver(teamMemberDataObserver);
        }
        registerUserInfoObserver(register);
    }

    private void registerUserInfoObserver(boolean register) {
        if (register) {
            // Reuses the existing observer so registering twice does not create a second instance.
            if (userInfoObserver == null) {
                userInfoObserver = new UserInfoObservable.UserInfoObserver() {
                    @Override
                    public void onUserInfoChanged(List<String> accounts) {
                        // 更新成员列表对应的昵称和头像
                        adapter.notifyDataSetChanged();
                    }
                };
            }
            UserInfoHelper.registerObserver(userInfoObserver);
        } else {
            UserInfoHelper.unregisterObserver(userInfoObserver);
        }
    }

    /**
     * 初始化成员列表适配器
     */
    private void initAdapter() {
        // Creates both lists before the adapter so the adapter holds the same memberItems instance
        // that refreshMemberItems later fills.
        memberAccounts = new ArrayList<String>();
        memberItems = new ArrayList<>();

        // The fragment serves as delegate, remove callback and add callback; the holder click
        // listener is set separately below.
        adapter = new TeamMemberAdapter(getHostActivity(), memberItems, this, this, this);
        adapter.setEventListener(this); // 设置点击头像listener
    }

    /**
     * 加载群信息，群成员
     */

    private void loadTeam() {
        // Cleared before loading, so a stale owner from an earlier load is not used.
        ownerAccount = "";
        // A cached team is applied at once; otherwise it is fetched and, on success, both the team
        // info and the member list are loaded, or a "not exist" toast is shown.
        Team t = TeamDataCache.getInstance().getTeamById(teamId);
        if (t != null) {
            updateTeamInfo(t);
        } else {
            TeamDataCache.getInstance().fetchTeamById(teamId, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team t) {
                    if (success && t != null) {
                        updateTeamInfo(t);
                        loadTeamMembers();
                    } else {
                        Methods.showToast(R.string.normal_team_not_exist, false);
                    }
                }
            });
        }
    }

    private void loadTeamMembers() { // 查询群成员
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        // Cleared up front; the callback's mergeMembers with isRefresh true then rebuilds it from
        // the fetched members.
        memberAccounts.clear();
        if (team != null) {
            // The loading view shown above is hidden when the result arrives, whether or not it
            // succeeded.
            TeamDataCache.getInstance().fetchTeamMemberList(teamId, new SimpleCallback<List<TeamMember>>() {
                @Override
                public void onResult(boolean success, List<TeamMember> result) {
                    if (isLoadingVisible()) {
                        hideLoadingView();
                    }
                    if (success && result != null && !result.isEmpty()) {
                        membersGridView.setVisibility(View.VISIBLE);
                        List<String> members = new ArrayList<String>();
                        for (TeamMember m : result) {
                            // 获取群主
                            if (m.getType() == TeamMemberType.Owner) {
                                // isOwner is known only here, after updateTeamInfo may already
                                // have run with false; a later updateTeamInfo call picks up the
                                // new value.
                                ownerAccount = m.getAccount();
                                if (ownerAccount.equals(NimUIKit.getAccount())) {
                                    isOwner = true;
                                }
                                // A lead team hides its owner from the grid, while a normal team
                                // lists the owner like any other member.
                                if (!isLeadGroup) {
                                    members.add(m.getAccount());
                                }
                            } else {
                                members.add(m.getAccount());
                            }
                        }
                        // isRefresh true replaces the account list instead of adding to it.
                        mergeMembers(members, true);
                    } else {
                        // Also shown for an empty member list; the grid and list are left as they
                        // were.
                        Methods.showToast(R.string.fail_get_member_list, false);
                    }
                }
            });
        }
    }

    /**
     * Takes the team id from the "EXTRA_ID" argument that start puts in the bundle; without
     * arguments teamId stays null.
     */
    private void readArguments() {
        Bundle arguments = this.arguments;
        if (arguments != null) {
            teamId = (String) arguments.getString("EXTRA_ID");
        }
    }

    /**
     * Stores the team, derives isLeadGroup, and fills the name and count labels; a null team is
     * ignored.
     */
    private void updateTeamInfo(final Team t) {
        if (t == null)
            return;

        this.team = t;
        // Recomputed on every update, so later calls follow any change in the team's kind.
        isLeadGroup = TeamCreateHelper.isAgentToLeads(t);

        String teamName = team.getName();
        int memberCount = team.getMemberCount();


        nameText = (TextView) rootView.findViewById(R.id.settings_item_name).findViewById(
                R.id.item_detail);

        memberCountText = (TextView) rootView.findViewById(R.id.tv_member_numbers);

        // 设置群名称
        if (!TextUtils.isEmpty(teamName)) {
            nameText.setText(teamName);
        } else {
            nameText.setText(getHostResources().getString(R.string.new_group_name_hint));
        }
        // 只有群主能修改群资料
        nameText.setEnabled(isOwner);

        // A lead team's count leaves out the owner to match the grid: memberCount 5 shows 4, and
        // memberCount 0 leaves the label untouched.
        if (isLeadGroup) {
            if (team.getMemberCount() - 1 >= 0) {
                memberCountText.setText(context.getString(R.string.group_member, team.getMemberCount() - 1));
            }
        } else {
            memberCountText.setText(context
                    .getString(R.string.group_member, team.getMemberCount()));
        }
    }

    /**
     * Adds accounts to memberAccounts without duplicates, moves the owner to the front and
     * rebuilds the tiles; an empty or null list changes nothing, even when isRefresh is true.
     */
    private void mergeMembers(List<String> members, boolean isRefresh) {
        if (members != null && !members.isEmpty()) {
            // A refresh clears first, so the list then equals the given accounts.
            if (isRefresh) {
                memberAccounts.clear();
            }
            // An empty list takes all accounts at once; otherwise each is added only if absent,
            // which keeps existing order and skips duplicates.
            if (memberAccounts.isEmpty()) {
                memberAccounts.addAll(members);
            } else {
                for (String account : members) {
                    if (!memberAccounts.contains(account)) {
                        memberAccounts.add(account);
                    }
                }
            }

            // 更新成员列表
            Collections.sort(memberAccounts, new Comparator<String>() {
                // Collections.sort is stable, so the owner moves first and the rest keep their
                // order: [a, owner, b] becomes [owner, a, b]; with ownerAccount "" nothing moves.
                @Override
                public int compare(final String o1, final String o2) {
                    // 群主排在最前，其余保持原顺序
                    if (ownerAccount == null) {
                        return 0;
                    } else if (ownerAccount.equals(o1)) {
                        return -1;
                    } else if (ownerAccount.equals(o2)) {
                        return 1;
                    }
                    return 0;
                }
            });
            // The sorted accounts are turned into grid tiles in refreshMemberItems.
            refreshMemberItems();
        }
    }

    /**
     * 占位成员 add操作
     */
    private void addNormalMemberItem() {
        // The ADD tile has no team, account or identity, and is always the first tile.
        memberItems.add(new TeamMemberAdapter.TeamMemberItem(TeamMemberAdapter.TeamMemberItemTag.ADD, null, null, null));
    }

    /**
     * 添加普通成员
     */
    private void addNormalMemberItems() {
        // Creates one tile per account in memberAccounts order and builds a comma-joined list of
        // up to getImageCount avatar URLs for the team icon.
        StringBuffer avatarIdentifier = new StringBuffer();
        int count = 0;
        String avatar;
        for (String account : memberAccounts) {
            // Only the owner's tile gets the "owner" identity; all others get null.
            String identity = ownerAccount.equals(account) ? "owner" : null;
            UserInfo user;
            // An empty account, or a lead team's owner, gets no avatar and is not counted toward
            // the icon.
            if (TextUtils.isEmpty(account) || (isLeadGroup && ownerAccount.equals(account))) {
                avatar = "";
            } else if ((user = NimUserInfoCache.getInstance().getUserInfo(account)) != null) {
                avatar = user.getAvatar();
                if (!TextUtils.isEmpty(avatar)) {
                    // Only the first getImageCount non-empty avatars are collected; with a limit
                    // of 9 and 12 members with avatars, 9 URLs are used.
                    if (count < BitmapCombineFactory.getImageCount(
                            NineRectangleGridStrategy.getInstance())) {
                        avatarIdentifier.append(avatar).append(",");
                        count++;
                    }
                }
            } else {
                avatar = "";
            }
            memberItems.add(new TeamMemberAdapter.TeamMemberItem(TeamMemberAdapter.TeamMemberItemTag.NORMAL, teamId, account, identity, avatar, NimUserInfoCache.getInstance().getUserDisplayName(account)));
        }

        // In delete mode the adapter is not notified here; the tiles show once the mode changes
        // back and the grid is refreshed.
        if (adapter.getMode() != TeamMemberAdapter.Mode.DELETE) {
            adapter.notifyDataSetChanged();
        }

        // Drops the trailing comma ("u1,u2," becomes "u1,u2") and pushes the icon; when no avatar
        // was found the icon is left unchanged.
        if (avatarIdentifier.length() > 0) {
            String icon = avatarIdentifier.deleteCharAt(avatarIdentifier.length() - 1).toString();
            TeamUpdateHelper.updateTeamIcon(teamId, icon);
        }
    }

    /**
     * 移除群成员 delete操作
     */
    private void removeDeleteMemberItem() {
        // Adds the DELETE tile only for the owner, and then only if more than one account is
        // listed or the team is a lead team, whose list never holds the owner.
        if (isOwner && (memberAccounts.size() > 1 || isLeadGroup)) {
            memberItems.add(new TeamMemberAdapter.TeamMemberItem(TeamMemberAdapter.TeamMemberItemTag.DELETE, null, null, null));
        }
    }

    /**
     * 刷新群成员头像
     */
    private void refreshMemberItems() {
        // Rebuilds the tiles in a fixed order: ADD, then DELETE when allowed, then one tile per
        // member.
        memberItems.clear();
        addNormalMemberItem();
        removeDeleteMemberItem();
        addNormalMemberItems();
    }

    /**
     * ************************************* 群操作 **************************************
     */

    private void quitTeam2() {
        // On success also deletes the recent-contact entry and the chat history for the team, then
        // closes the host activity; a failure only shows a toast.
        showLoadingView();
        NIMClient.getService(TeamService.class).quitTeam(teamId)
                .setCallback(new RequestCallback<Void>() {

                    @Override
                    public void onSuccess(Void param) {
                        hideLoadingView();
                        Methods.showToast(R.string.quit_normal_team_success, false);
                        // 删除会话，删除聊天记录
                        NIMClient.getService(MsgService.class).deleteRecentContact2(teamId, SessionTypeEnum.Team);
                        // Runs after the recent contact is deleted, so both the conversation entry
                        // and its messages are removed.
                        NIMClient.getService(MsgService.class).clearChattingHistory(teamId, SessionTypeEnum.Team);
                        // Finishing the host closes this page.
                        getHostActivity().finish();
                    }

                    @Override
                    public void onFailed(int code) {
                        hideLoadingView();
                        Methods.showToast(R.string.quit_normal_team_failed, false);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        hideLoadingView();
                        Methods.showToast(R.string.quit_normal_team_failed, false);
                    }
                });
    }

    /**
     * Only an account that is present triggers a tile rebuild; unknown accounts are ignored.
     */
    private void removeMemberAccount(String account) {
        if (memberAccounts.contains(account)) {
            memberAccounts.remove(account);
            refreshMemberItems();
        }
    }

    /**
     * ************************************* 群邀请 **************************************
     */
    private void inviteMembers(final ArrayList<String> members, final ArrayList<String> leadIds) {
        // Adds the picked accounts to the SDK team; for lead teams, success also records the
        // matching lead ids on the server group or in the extension.
        showLoadingView();
        // Changes the caller's list in place, so only accounts not already listed are sent to
        // addMembers.
        members.removeAll(memberAccounts); // remove already in members.
        NIMClient.getService(TeamService.class).addMembers(teamId, members)
                .setCallback(new RequestCallback<List<String>>() {
                    @Override
                    public void onSuccess(List<String> param) {
                        hideLoadingView();
                        // Normal teams pass null lead ids, so only lead teams reach this sync.
                        if (isLeadGroup && leadIds != null) {
                            long chatGroupId = TeamCreateHelper.getChatGroupId(team);
                            if (chatGroupId > 0) {
                                ModuleProvider.getInstance().getDialerApi()
                                        .addGroupMember(chatGroupId, buildIdList(leadIds, false))
                                        .compose(new SafeAPIResultTransformer<>())
                                        .ignoreElement()
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(() -> {
                                        }, new APIErrorConsumer() {
                                            @Override
                                            protected void handleError(APIException e) {
                                                Methods.showToast(e.getMsg(), false);
                                            }
                                        });
                            }
                            // 非服务端群时，把新成员的 lead id 追加到群扩展字段的 leadIds 中
                            String extension = team.getExtension();
                            if (!TextUtils.isEmpty(extension)) {
                                JsonObject jsonObject = (JsonObject) JsonParser.parse(extension);
                                if (jsonObject != null) {
                                    long chat_group_id = jsonObject.getNum("chatGroupId");
                                    // A positive chatGroupId means the server group was already
                                    // updated above, so the extension's leadIds is left alone.
                                    if (chat_group_id <= 0) {
                                        String existingLeadIds = jsonObject.getString("leadIds");
                                        // With no existing ids the new ones are joined and the
                                        // last comma dropped: [22, 33] becomes "22,33".
                                        if (TextUtils.isEmpty(existingLeadIds)) {
                                            StringBuffer buffer = new StringBuffer();
                                            for (String leadId : leadIds) {
                                                buffer.append(leadId).append(",");
                                            }
                                            existingLeadIds = (!TextUtils.isEmpty(buffer)
                                                    ? buffer.deleteCharAt(buffer.length() - 1) : buffer).toString();
                                            jsonObject.put("leadIds", existingLeadIds);
                                        } else {
                                            // Existing ids get each new one appended after a
                                            // comma: "11" plus [22, 33] becomes "11,22,33".
                                            StringBuffer buffer = new StringBuffer(existingLeadIds);
                                            for (String leadId : leadIds) {
                                                buffer.append(",").append(leadId);
                                            }
                                            if (!TextUtils.isEmpty(buffer)) {
                                                existingLeadIds = buffer.toString();
                                                jsonObject.put("leadIds", existingLeadIds);
                                            }
                                        }
                                        team.setExtension(jsonObject.toJsonString());
                                        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
                                        fields.put(TeamFieldEnum.Extension, jsonObject.toJsonString());
                                        NIMClient.getService(TeamService.class).updateTeamFields(
                                                teamId, fields);
                                    }
                                }
                            }
                        }
                        Methods.showToast(R.string.invite_member_success, false);
                    }


                    @Override
                    public void onFailed(int code) {
                        hideLoadingView();
                        // Codes 809 and 810 each get their own message resource; any other code
                        // shows the generic failure.
                        if (code == 809) {
                            Methods.showToast(R.string.invite_member_already_in_group, false);
                        } else if (code == 810) {
                            Methods.showToast(
                                    R.string.invite_member_failed_waiting, false);
                        } else {
                            Methods.showToast(R.string.invite_member_failed, false);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        hideLoadingView();
                        Methods.showToast(R.string.invite_member_failed, false);
                    }
                });
    }

    /**
     * Joins ids with commas; with readlLeadIds true each account is swapped for the lead id parsed
     * from its cached user info, and accounts without cached info are skipped. For example ["a",
     * "b"] with false gives "a,b"; an empty or null list gives "".
     */
    private String buildIdList(List<String> selected, boolean readlLeadIds) {
        StringBuffer buffer = new StringBuffer();
        if (selected != null && selected.size() > 0) {
            String leadId;
            NimUserInfo nimUserInfo;
            ChatUserInfo chatUserInfo;
            for (String account : selected) {
                if (readlLeadIds) {
                    nimUserInfo = NimUserInfoCache.getInstance().getUserInfo(account);
                    if (nimUserInfo != null) {
                        chatUserInfo = new ChatUserInfo();
                        chatUserInfo.userInfo = nimUserInfo;
                        chatUserInfo.parseExtension(nimUserInfo.getExtension());
                        // The lead id is the lastTime from the user's extension, written as a
                        // decimal string.
                        leadId = String.valueOf(chatUserInfo.lastTime);
                        buffer.append(leadId).append(",");
                    }
                } else {
                    buffer.append(account).append(",");
                }
            }
        }
        // Drops the trailing comma that each loop step adds.
        if (buffer.length() > 0) {
            return buffer.deleteCharAt(buffer.length() - 1).toString();
        }
        return "";
    }

    /**
     * Returns where id appears as a whole comma-separated entry, or -1. Searching "12,2" for "2"
     * first finds index 1, preceded by '1', so it is skipped; the next hit at 3 follows a comma
     * and ends the buffer, so 3 is returned.
     */
    private static int indexOfWholeId(StringBuffer buffer, String id) {
        int index = buffer.indexOf(id);
        while (index != -1) {
            int end = index + id.length();
            // A hit counts only if it starts the buffer or follows a comma, and ends the buffer or
            // is followed by a comma.
            if ((index == 0 || buffer.charAt(index - 1) == ',')
                    && (end == buffer.length() || buffer.charAt(end) == ',')) {
                return index;
            }
            // Searching again from one past the last hit finds any later occurrence, including
            // overlapping ones.
            index = buffer.indexOf(id, index + 1);
        }
        return -1;
    }

    /**
     * No grid position is enabled as a list item; taps go through the holder listener set in
     * initAdapter.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    /**
     * Every tile, whether ADD, DELETE or member, uses the same holder class, matching the single
     * view type below.
     */
    @Override
    public Class<? extends TViewHolder> getViewHolderClass(int position) {
        return TeamMemberHolder.class;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Tapping a member's avatar does nothing on this page.
     */
    @Override
    public void onMemberAvatarClick(String account) {
    }

    /** The remove button on one member's avatar. */
    @Override
    public void onMemberRemoved(String account) {
        // Removes one member through the same path as a batch removal, including the lead sync and
        // toasts.
        removeMembers2(java.util.Collections.singletonList(account));
    }
}

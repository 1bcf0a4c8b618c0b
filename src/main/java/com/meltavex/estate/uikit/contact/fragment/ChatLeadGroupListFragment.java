/*
 * Shows the user's chat groups as a name-sorted vertical list and keeps the title bar in step with
 * the instant-messaging login state. Groups come from GroupChatUtil, are sorted in showGroups and
 * copied into teams, which the search bar hands to SearchChatGroupFragment. A
 * NimLoginStatusReceiver registered in onCreateView calls handleStatus on retry-login broadcasts.
 * Failure and success both reload the list, and a failure's error code is kept in errorCode until
 * showEmptyState has shown its text once. The add button exists only when the page was started
 * with canAddChat true.
 */
package com.meltavex.estate.uikit.contact.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.team.model.Team;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.NimLoadingTitleView;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.im.receiver.NimLoginStatusReceiver;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.recent.util.GroupChatUtil;
import com.meltavex.estate.uikit.team.adapter.GroupListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @description 群列表
 */

public class ChatLeadGroupListFragment extends BaseFragment implements NimLoginStatusReceiver.ILoginStatusHandler {

    private final static String TAG = ChatLeadGroupListFragment.class.getSimpleName();
    private static final String ARG_CAN_ADD_CHAT = "can_add_chat";
    private View rootView;
    private RelativeLayout searchLayout;
    private XRecyclerView recyclerView;
    private RvEmptyView emptyView;
    private GroupListAdapter adapter;
    private NimLoadingTitleView titleView;
    /**
     * Copy of the last non-empty group list, sorted by name. Tapping the search bar passes it on.
     */
    private ArrayList<Team> teams = new ArrayList<>();
    private NimLoginStatusReceiver loginStatusReceiver;
    /**
     * When true, createTitleView builds the add button; otherwise addButton stays null, which is
     * why each use of addButton is null-checked.
     */
    private boolean canAddChat;
    private ImageView addButton;

    /**
     * 最近一次登录失败的错误码，显示空页面后清零
     */
    private int errorCode = 0;

    private void readArguments() {
        Bundle arguments;
        // With no arguments bundle, canAddChat keeps its default false.
        if (null!=(arguments = this.arguments)) {
            canAddChat = arguments.getBoolean(ARG_CAN_ADD_CHAT);
        }
    }

    /**
     * Runs when the view is created and again after each login failure or success broadcast, so
     * the list and empty state follow the login state.
     */
    private void loadGroups() {
        List<Team> sortedTeamList = GroupChatUtil.getSortedTeamList(true);
        showGroups(sortedTeamList);
    }

    private void initViews() {
        searchLayout = (RelativeLayout) rootView.findViewById(R.id.rl_search_chat_team_member);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.rvi_group_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-to-refresh and load-more are both off, so the list changes only through loadGroups.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // The empty view is built over rootView and recyclerView. showGroups hides it and
        // showEmptyState fills it.
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
        adapter = new GroupListAdapter(getHostActivity(), true);
        recyclerView.setAdapter(adapter);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current teams list, so the search sees whatever the last non-empty
                // load stored there.
                SearchChatGroupFragment.startFromActivity(
                        getHostActivity(),
                        teams,
                        "",
                        "Lead Mass Text",
                        "Group Search");
            }
        });
    }

    /**
     * 注册登录状态监听
     */
    private void registerLoginReceiver() {
        // Broadcasts arrive through handleStatus. onEnterDestroyed unregisters this receiver from
        // the same host activity.
        loginStatusReceiver = new NimLoginStatusReceiver(this);
        loginStatusReceiver.register(getHostActivity());
    }

    private void showGroups(List<Team> list) {
        // A null or empty list goes to showEmptyState and leaves teams and the adapter unchanged.
        if (list != null && list.size() > 0) {
            emptyView.hide();
            // The list is sorted in place, so the adapter receives the sorted list itself while
            // teams holds a separate copy.
            Collections.sort(list, GroupChatUtil.teamNameComparator);
            teams.clear();
            teams.addAll(list);
            adapter.setTeams(list);
        } else {
            showEmptyState();
        }
    }

    /**
     * 打开群列表页面
     */
    public static void start(Context context, boolean canAddChat) {
        Bundle arguments = new Bundle();
        // The flag travels in the arguments bundle and is read back by readArguments in
        // onCreateView.
        arguments.putBoolean(ARG_CAN_ADD_CHAT, canAddChat);
        TerminalIAcitvity.launchPage(context, ChatLeadGroupListFragment.class, arguments);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Acts only when not logged in. With a network a login is retried, and its outcome comes
        // back later through handleStatus. Without a network the title shows the disconnected text
        // and the add button is hidden.
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            if (Methods.isNetworkAvailable(getHostActivity(),false)) {
                LogUtil.c(TAG, "yunxin ChatLeadGroupListFragment onResume try login");
                IMManager.INSTANCE.talkLogin(false);
            } else {
                titleView.setTitle(R.string.chat_title_disconnect);
                if (addButton != null) {
                    addButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadGroups();
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup rootView) {
        titleView = new NimLoadingTitleView(getHostActivity());
        titleView.setTitle(R.string.lead_group_text);
        titleView.setTitleViewDrawable(null, null, null, null);
        return titleView;
    }

    @Override
    public View createTitleView(Context context, ViewGroup rootView) {
        // Without canAddChat no title view is returned and addButton stays null.
        if (canAddChat) {
            addButton = TitleBarUtils.createPlainImageView(context);
            addButton.setImageResource(R.drawable.chat_add_btn_seletor);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ChooseGroupTextLeadFragment.launch(getHostActivity(), false);
                }
            });
            return addButton;
        } else {
            return null;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are read before the views are built and the receiver is registered.
        readArguments();
        rootView = inflater.inflate(R.layout.chat_group_list_layout, container);
        initViews();
        registerLoginReceiver();
        return rootView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        getHostActivity().unregisterReceiver(loginStatusReceiver);
    }

    @Override
    public void handleStatus(Intent intent) {
        // Intents with no action are ignored.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        if (intent.getAction().equals("retry_login_fail")) {
            // A missing err_code gives 0, which showEmptyState treats as no stored error.
            errorCode = intent.getIntExtra("err_code", 0);
            LogUtil.c(TAG, "handleLoginStatus, errCode:" + errorCode);
            titleView.setTitle(R.string.chat_title_disconnect);
            titleView.setProgressBarVisible(false);
            if (addButton != null) {
                addButton.setVisibility(View.GONE);
            }
            // Reloading here lets an empty list show the text for errorCode.
            loadGroups();
        } else if (intent.getAction().equals("retry_login_connecting")) {
            titleView.setTitle(R.string.chat_title_connecting);
            titleView.setProgressBarVisible(true);
            if (addButton != null) {
                // While connecting, the add button stays visible but disabled. Success makes it
                // visible and enabled again, and failure hides it.
                addButton.setEnabled(false);
            }
        } else if (intent.getAction().equals("retry_login_success")) {
            titleView.setTitle(R.string.lead_group_text);
            titleView.setProgressBarVisible(false);
            if (addButton != null) {
                addButton.setVisibility(View.VISIBLE);
                addButton.setEnabled(true);
            }
            loadGroups();
        }
    }

    private void showEmptyState() {
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            // Example: after a failure broadcast with a nonzero err_code and no groups, the first
            // empty state shows that code's text and clears errorCode, so the next empty reload
            // shows the default empty text.
            if (errorCode != 0) {
                emptyView.showEmpty(R.drawable.ic_blank_no_content, IMManager.INSTANCE.getTextResIdByErrCode(errorCode));
                errorCode = 0;
            } else {
                emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.chat_lead_mass_text_empty_text);
            }
        } else {
            // When logged in, any stored errorCode is left in place.
            emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.chat_lead_mass_text_empty_text);
        }
    }

    @Override
    public String getPageName(){
        return "Chat_addnewmass_select_masstext";
    }
}

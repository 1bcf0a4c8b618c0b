/*
 * Shows a chat contact list inside a left drawer and switches it between three views: team members
 * with entries for lead and agent groups, the lead mass-text groups, and the agent groups. On each
 * window focus change the drawer opens and loadContacts runs twice, first starting a network fetch
 * of members and then reading the cached copy, so cached rows can appear before fetched ones; both
 * paths end in showMembers, which rebuilds the shared items list. The flags isContactsMode,
 * isLeadGroupMode and shouldResetOnLoad hold the current view and decide the title, the search and
 * add actions, the back action, and whether a finished member load replaces what is on screen.
 * Login broadcasts update the title and enable or hide the search and add buttons. Opening a chat,
 * a search or a picker finishes the activity first, and so does closing the drawer.
 */
package com.meltavex.estate.uikit.recent.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.NewChatPopWin;
import com.meltavex.estate.android.view.NimLoadingTitleView;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.im.receiver.NimLoginStatusReceiver;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.contact.core.item.ChatDrawerContactItem;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.uikit.contact.core.modelParser.TeamParser;
import com.meltavex.estate.uikit.contact.fragment.ChooseGroupTextLeadFragment;
import com.meltavex.estate.uikit.contact.fragment.SearchChatGroupFragment;
import com.meltavex.estate.uikit.contact.fragment.SelectContactFragment;
import com.meltavex.estate.uikit.recent.adapter.ContactAdapter;
import com.meltavex.estate.uikit.recent.fragment.SearchContactsFragment;
import com.meltavex.estate.uikit.recent.util.DrawerItemClk;
import com.meltavex.estate.uikit.recent.util.GroupChatUtil;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own drawer row click handler, add-menu option handler, title bar view factory and
 * login status handler, so every callback works on the fields below.
 */
public class ChatContactDrawerActivity extends BaseActivity implements DrawerItemClk,
        NewChatPopWin.IOnOptionClk, ITitleBar, NimLoginStatusReceiver.ILoginStatusHandler {
    private DrawerLayout drawerLayout;
    private XRecyclerView contactList;
    private RvEmptyView emptyView;
    private ContactAdapter adapter;
    /**
     * Contacts-mode rows built by showMembers; they are kept apart from the adapter so the back
     * action can restore them after a group list has replaced the adapter content.
     */
    private List<ChatDrawerContactItem> items = new ArrayList<>();
    private View leadRightView;
    private NewChatPopWin popWin;
    /**
     * Set when the drawer opens and never cleared here; closeDrawer does nothing before that.
     */
    private boolean drawerOpened;
    private CustomDrawerListener drawerListener;
    private TitleBar titleBar;
    private NimLoadingTitleView titleView;
    private NimLoginStatusReceiver loginStatusReceiver;
    /**
     * Error code from the last retry_login_fail broadcast; showEmptyView uses it once for its
     * message and then sets it back to 0.
     */
    private int loginErrCode;
    private ImageView menuIcon;

    /**
     * True only in contacts mode; while false, a member load that finishes during a group list
     * updates items without putting them on screen.
     */
    private boolean shouldResetOnLoad = true;
    /**
     * Together with isLeadGroupMode this gives the three modes of getCurrentMode: contacts when
     * this is true, otherwise leads or groups depending on isLeadGroupMode.
     */
    private boolean isContactsMode = true;
    private boolean isLeadGroupMode;
    private final int MODE_CONTACTS = 0;
    private final int MODE_LEADS = 1;
    private final int MODE_GROUPS = 2;
    /**
     * Recomputed on every loadContacts call; they decide whether the lead and group entry rows are
     * added and whether an empty member list still counts as content.
     */
    boolean hasLeadGroup = false;
    boolean hasAgentGroup = false;

    /**
     * Opens the screen with the same animation pair that exitActivity uses when it finishes.
     */
    public static void launch(final BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, ChatContactDrawerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.filter_enter_anim, R.anim.filter_exit_anim);
    }

    /**
     * Dispatches on the row type set when rows are built: 0 is a team member, 1 the lead mass-text
     * entry, 2 the group entry and 4 a single team; type 3 header rows match no case and do
     * nothing. Member and team rows finish this activity and open the chat on the app activity
     * from VarComponent, while entry rows swap the list in place.
     */
    @Override
    public void onItemClick(ChatDrawerContactItem contactItem) {
        switch (contactItem.type) {
            case 0:
                // Flagged members stay listed but only show a toast instead of opening a chat.
                if (contactItem.isExcluded) {
                    Methods.showToast(R.string.tip_can_not_contact_without_virtual_number, false);
                    return;
                }
                exitActivity();
                SessionHelper.startP2PChat(VarComponent.getAppActivity(), contactItem.id, contactItem.name, contactItem.chatType);
                GaProvider.trackEventWithLabel("Chat_Contact", "Team Member", "Click A Member");
                break;
            case 2:
                GaProvider.trackEventWithLabel("Chat_Contact", "Group", "Click Group");
                GaProvider.logFirebaseEvent("Chat_more", "Chat_more_group");
                loadTeamGroups();
                GaProvider.trackScreen(this, "Chats_Contact_Groups");
                break;
            case 1:
                GaProvider.trackEventWithLabel("Chat_Contact", "Lead Mass Text", "Click Lead Mass Chat");
                GaProvider.logFirebaseEvent("Chat_more", "Chat_more_leadmasstext");
                loadLeadGroups();
                GaProvider.trackScreen(this, "Chat_Contacts_Lead Mass Text");
                break;
            case 4:
                // The chat type only changes which analytics events are logged; both kinds open
                // the same team chat.
                if (contactItem.chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
                    GaProvider.logFirebaseEvent("Chat_more", "Chat_more_leadmasstext_select");
                    GaProvider.trackScreenWithUserInfo(this, "Chat_Contacts_Lead Mass Text_Text");
                } else {
                    GaProvider.logFirebaseEvent("Chat_more", "Chat_more_group_select");
                }
                exitActivity();
                SessionHelper.startTeamChat(VarComponent.getAppActivity(), contactItem.id, contactItem.chatType);
                break;
        }
    }

    /**
     * The back button is the title bar's left view and runs the same handling as the system back
     * key.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        menuIcon = TitleBarUtils.createBackButton(context);
        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBackAction();
            }
        });
        return menuIcon;
    }

    /**
     * The right slot holds the loading title view; updateTitle sets its text for the current mode
     * and login state before it is returned.
     */
    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        updateTitle();
        return titleView;
    }

    /**
     * Wires the search and add icons inside leadRightView; each click reads the mode at click
     * time, so one set of listeners serves all three modes.
     */
    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        ImageView searchIcon = leadRightView.findViewById(R.id.search_iv);
        ImageView plusIcon = leadRightView.findViewById(R.id.add_iv);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is finished before the search screen starts, in every mode.
                exitActivity();
                int mode = getCurrentMode();
                switch (mode) {
                    case MODE_CONTACTS:
                        SearchContactsFragment.launch(ChatContactDrawerActivity.this);
                        break;
                    case MODE_LEADS:
                        // Lead mode searches the sorted teams from getSortedTeamList(true) and
                        // group mode those from getSortedTeamList(false), the same lists
                        // loadLeadGroups and loadTeamGroups show.
                        ArrayList<Team> teams = GroupChatUtil.getSortedTeamList(true);
                        SearchChatGroupFragment.startFromActivity(ChatContactDrawerActivity.this, teams, "", "Lead Mass Text", "Group Search");
                        break;
                    case MODE_GROUPS:
                        teams = GroupChatUtil.getSortedTeamList(false);
                        SearchChatGroupFragment.startFromActivity(ChatContactDrawerActivity.this, teams, "", "Team Group Chat", "Group Search");
                        break;
                }
            }
        });
        plusIcon.setImageResource(R.drawable.chat_add_btn_seletor);
        plusIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GaProvider.logFirebaseEvent("Chat_more", "Chat_more_group_add");
                int mode = getCurrentMode();
                switch (mode) {
                    case MODE_CONTACTS:
                        // In contacts mode the add icon opens a popup whose options return through
                        // onNewChatClick and onGroupChatClick; the other modes leave the screen
                        // and open the matching creator directly.
                        showAddMenu();
                        break;
                    case MODE_LEADS:

                        exitActivity();

                        ChooseGroupTextLeadFragment.launch(ChatContactDrawerActivity.this, false);
                        break;
                    case MODE_GROUPS:

                        exitActivity();

                        SelectContactFragment.openSelector(ChatContactDrawerActivity.this, null,
                                getResources().getString(R.string.select));
                        break;
                }
            }
        });
        return leadRightView;
    }

    @Override
    public void detachTitleBar(ViewGroup parent) {

    }

    @Override
    public void attachTitleBar(ViewGroup parent) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recent_contacts_drawer_layout);
        titleBar = findViewById(R.id.title_bar);
        // titleView and leadRightView are created before setTitleBarListener so both exist when
        // the title bar asks this activity for its views.
        titleView = new NimLoadingTitleView(this);
        leadRightView = LayoutInflater.from(this).inflate(R.layout.lead_right_view, null);
        titleBar.setTitleBarListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setScrimColor(getResources().getColor(R.color.thirty_percent_alpha_black));
        drawerListener = new CustomDrawerListener();
        drawerLayout.addDrawerListener(drawerListener);
        contactList = findViewById(R.id.contact_lv);
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        contactList.setLayoutManager(llm);
        emptyView = new RvEmptyView((ViewGroup) drawerLayout.getParent(), contactList);
        adapter = new ContactAdapter(this);
        contactList.setAdapter(adapter);
        // Pull to refresh is off; reloads come from focus changes and login broadcasts instead.
        contactList.setPullRefreshEnabled(false);
        registerLoginReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(loginStatusReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each focus change opens the drawer and reloads: loadContacts(false) starts the
        // asynchronous network fetch, then loadContacts(true) parses the cached response at once,
        // so cached members show first and the fetch result replaces them when it arrives.
        this.drawerLayout.openDrawer(3);
        loadContacts(false);
        loadContacts(true);
    }

    /**
     * Sets hasLeadGroup and hasAgentGroup before loading members, because showMembers reads both
     * flags; the loop stops as soon as both are true, and a team that counts as agent-to-leads is
     * never checked for the agents group type.
     */
    public void loadContacts(boolean onlyCache) {
        hasLeadGroup = false;
        hasAgentGroup = false;
        // A blocking query on the calling thread; a null or empty result leaves both flags false.
        List<Team> teams = NIMClient.getService(TeamService.class).queryTeamListByTypeBlock(TeamTypeEnum.Normal);
        if (teams != null && teams.size() > 0) {
            for (Team t : teams) {
                if (TeamCreateHelper.isAgentToLeads(t)) {
                    hasLeadGroup = true;
                } else if (TeamCreateHelper.getChatType(t.getExtension()) == ChatSessionEnum.AGENTS_GROUP.ordinal()) {
                    hasAgentGroup = true;
                }
                if (hasLeadGroup && hasAgentGroup) {
                    break;
                }
            }
        }

        loadMembers(onlyCache);
    }

    @Override
    public void handleStatus(Intent intent) {
        if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
            if (intent.getAction().equals("retry_login_fail")) {//在线登录失败
                loginErrCode = intent.getIntExtra("err_code", 0);
                titleView.setTitle(R.string.chat_title_disconnect);
                titleView.setProgressBarVisible(false);
                titleView.setTitleViewDrawable(null, null, null, null);
                leadRightView.setVisibility(View.GONE);
                //已经登录失败了，如果item为空，提示登录失败
                if (adapter.getItemCount() == 0) {
                    loadContacts(true);
                }
            } else if (intent.getAction().equals("retry_login_connecting")) {
                titleView.setTitle(R.string.chat_title_connecting);
                titleView.setTitleViewDrawable(null, null, null, null);
                titleView.setProgressBarVisible(true);
                leadRightView.setEnabled(false);
                leadRightView.findViewById(R.id.search_iv).setEnabled(false);
                leadRightView.findViewById(R.id.add_iv).setEnabled(false);

            } else if (intent.getAction().equals("retry_login_success")) {
                updateTitle();
                titleView.setProgressBarVisible(false);
                leadRightView.setVisibility(View.VISIBLE);
                leadRightView.setEnabled(true);
                leadRightView.findViewById(R.id.search_iv).setEnabled(true);
                leadRightView.findViewById(R.id.add_iv).setEnabled(true);
                // Reloads from cache only; no network fetch is started here.
                loadContacts(true);
            }
        }
    }

    @Override
    public String getGaPageName() {
        return "Chat_Contacts";
    }

    private void registerLoginReceiver() {
        loginStatusReceiver = new NimLoginStatusReceiver(this);
        loginStatusReceiver.register(this);
    }

    /**
     * Replaces the adapter content with a header row and one type 4 row per team from
     * getSortedTeamList(false); an empty list shows the empty view instead. Clearing
     * shouldResetOnLoad keeps later member loads from overwriting this list.
     */
    private void loadTeamGroups() {
        List<Team> teams = GroupChatUtil.getSortedTeamList(false);
        if (teams != null && teams.size() > 0) {
            List<ChatDrawerContactItem> items = new ArrayList<>();
            items.add(new ChatDrawerContactItem(getResources().getString(R.string.title_group_list),
                    "", "", 3, -1));
            for (Team t : teams) {
                ChatDrawerContactItem i = new ChatDrawerContactItem(t.getName(), t.getId(), t.getIcon(), 4,
                        ChatSessionEnum.AGENTS_GROUP.ordinal());
                items.add(i);
            }
            adapter.setItems(items);
            emptyView.hide();
        } else {
            adapter.setItems(null);
            showEmptyView();
        }
        isContactsMode = false;
        isLeadGroupMode = false;
        shouldResetOnLoad = false;
        updateTitle();
    }

    /**
     * Same steps as loadTeamGroups for getSortedTeamList(true), tagging rows with the
     * agent-to-leads chat type so onItemClick logs the lead events; isLeadGroupMode makes
     * getCurrentMode report leads.
     */
    private void loadLeadGroups() {
        ArrayList<Team> teams = GroupChatUtil.getSortedTeamList(true);
        if (teams != null && teams.size() > 0) {
            List<ChatDrawerContactItem> items = new ArrayList<>();
            items.add(new ChatDrawerContactItem(getResources().getString(R.string.lead_group_text),
                    "", "", 3, -1));
            for (Team t : teams) {
                ChatDrawerContactItem i = new ChatDrawerContactItem(t.getName(), t.getId(), t.getIcon(), 4,
                        ChatSessionEnum.AGENT_TO_LEADS.ordinal());
                items.add(i);
            }
            adapter.setItems(items);
            emptyView.hide();
        } else {
            adapter.setItems(null);
            showEmptyView();
        }
        isContactsMode = false;
        isLeadGroupMode = true;
        shouldResetOnLoad = false;
        updateTitle();
    }

    /**
     * While logged in, the title follows the mode, checked as contacts, then leads, otherwise
     * groups. Otherwise it shows the disconnected title and hides leadRightView, which only a
     * retry_login_success broadcast makes visible again.
     */
    private void updateTitle() {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            titleView.setTitleViewDrawable(null, null, null, null);
            if (isContactsMode) {
                titleView.setTitle(R.string.contacts);
            } else if (isLeadGroupMode) {
                titleView.setTitle(R.string.lead_group_text);
            } else {
                titleView.setTitle(R.string.title_group_list);
            }
        } else {
            titleView.setTitle(R.string.chat_title_disconnect);
            titleView.setProgressBarVisible(false);
            titleView.setTitleViewDrawable(null, null, null, null);
            leadRightView.setVisibility(View.GONE);
        }
    }

    /**
     * Popup option from showAddMenu: leaves and opens the contact selector, the same action as the
     * add icon in group mode.
     */
    @Override
    public void onNewChatClick() {
        exitActivity();
        SelectContactFragment.openSelector(this, null, getResources().getString(R.string.select));
    }

    /**
     * Popup option: opens the group creator with true, where the add icon in lead mode passes
     * false.
     */
    @Override
    public void onGroupChatClick() {
        exitActivity();

        ChooseGroupTextLeadFragment.launch(this, true);
    }

    /**
     * Puts the contacts-mode rows back and restores the contacts flags, so the next member load
     * goes straight to the screen again.
     */
    private void resetContacts() {
        adapter.setItems(items);
        isContactsMode = true;
        isLeadGroupMode = false;
        shouldResetOnLoad = true;
        scrollToTop();
    }

    /**
     * Without an error code both branches show the generic empty text; the login error text
     * appears only once because the code is cleared after use. For example, after a failure
     * broadcast with a nonzero code, the first empty view shows that error's text and any later
     * one the generic text.
     */
    private void showEmptyView() {
        if (NIMClient.getStatus() != StatusCode.LOGINED) {//没有成功登录
            if (loginErrCode != 0) {//登录失败的情况
                emptyView.showEmpty(R.drawable.ic_blank_no_content, IMManager.INSTANCE.getTextResIdByErrCode(loginErrCode));
                loginErrCode = 0;
            } else {
                emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.chat_contacts_empty_text);
            }
        } else {
            emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.chat_contacts_empty_text);
        }
    }

    /**
     * The popup is created on first use and reused; a tap while it is showing does nothing. It is
     * placed 1 dp from the left edge and 3 pixels above the top of leadRightView on screen.
     */
    private void showAddMenu() {
        if (popWin == null) {
            popWin = new NewChatPopWin(this);
            popWin.setOptionClickListener(this);
        }
        if (!popWin.isShowing()) {
            int[] location = new int[2];
            leadRightView.getLocationOnScreen(location);
            popWin.showAt(Methods.dpToPx(1), location[1] - 3);
        }
    }

    /**
     * Skipped for an empty adapter, where position 0 does not exist.
     */
    private void scrollToTop() {
        if (adapter.getItemCount() > 0) {
            contactList.scrollToPosition(0);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * In contacts mode back closes the drawer, which finishes the activity through
     * CustomDrawerListener; in a group list it returns to the contacts rows and logs this page
     * view again.
     */
    private void handleBackAction() {
        if (isContactsMode) {
            closeDrawer();
        } else {
            GaProvider.trackScreen(ChatContactDrawerActivity.this, getGaPageName());
            resetContacts();
            updateTitle();
        }
    }

    private void closeDrawer() {
        if (drawerOpened) {
            drawerLayout.closeDrawer(Gravity.START);
        }
    }

    /**
     * Exit paths, including a closed drawer, go through here so the activity ends with the same
     * animations as launch.
     */
    private void exitActivity() {
        finish();
        overridePendingTransition(R.anim.filter_enter_anim, R.anim.filter_exit_anim);
    }

    /**
     * Closing the drawer by any means finishes the activity, so the drawer and the screen end
     * together.
     */
    private class CustomDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View v) {
            drawerOpened = true;
        }

        @Override
        public void onDrawerClosed(View v) {
            exitActivity();
        }

        @Override
        public void onDrawerStateChanged(int state) {
        }

        @Override
        public void onDrawerSlide(View v, float state) {
        }
    }

    /**
     * Maps the two booleans to one mode; isLeadGroupMode is read only when isContactsMode is
     * false.
     */
    private int getCurrentMode() {
        if (isContactsMode) {
            return MODE_CONTACTS;
        } else if (isLeadGroupMode) {
            return MODE_LEADS;
        } else {
            return MODE_GROUPS;
        }
    }

    /**
     * Requests the team member list from the server. On success the response is shown and then
     * saved under the current user's id, where loadCachedMembers reads it back; on error the empty
     * view appears only if no rows are listed, so cached rows stay visible.
     */
    private void fetchActiveMembers() {
        ServiceProvider.listTeamMembers(new INetResponseWrapper() {
            @Override
            public void onError(final INetRequest req, final JsonValue responseError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter.getItemCount() == 0) {
                            showEmptyView();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final INetRequest req, final JsonObject response) {
                // showMembers does its view work inside runOnUiThread, so parsing here touches no
                // views directly.
                parseMembers(response, false);
                JsonCache.saveJsonById("ActiveTeamMemberList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), response);
            }

        }, 0L);
    }

    private void loadMembers(boolean fromCache) {
        if (fromCache) {
            loadCachedMembers();
        } else {
            fetchActiveMembers();
        }
    }

    /**
     * An empty cache, or a parsed value that Methods.noError rejects, leaves the screen unchanged.
     */
    private void loadCachedMembers() {
        String val = JsonCache.getCachedStringById("ActiveTeamMemberList", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        if (!TextUtils.isEmpty(val)) {
            JsonValue v = JsonParser.parse(val);
            if (Methods.noError(v)) {
                parseMembers((JsonObject) v, true);
            }
        }
    }

    /**
     * Turns data.members into ContactItem objects, skipping non-object entries, entries for which
     * TeamParser returns null, and the current user's own entry. A missing data object or member
     * array gives an empty list, which showMembers still handles.
     */
    private void parseMembers(JsonObject response, boolean fromCache) {
        List<ContactItem> contacts = new ArrayList<>();
        if (response != null) {
            JsonObject data = response.getJsonObject("data");
            if (data != null) {
                JsonArray jsonArray = data.getJsonArray("members");
                //不为空则赋值，否则保持默认值
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonValue c = jsonArray.get(i);
                        if (c != null && (c instanceof JsonObject)) {
                            ContactItem item = TeamParser.parse((JsonObject) c);
                            //排除自己
                            if (item != null &&
                                    item.memberId != ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
                                contacts.add(item);
                            }
                        }
                    }
                }
            }
        }
        showMembers(contacts);
    }


    /**
     * Rebuilds items in this order: lead entry, group entry, team members header, members with a
     * virtual number, then members without one. For example, members A (has a number), B (none)
     * and C (has a number) with both group kinds present give lead, group, header, A, C, B. The
     * inserts at index 0 run in reverse of that order, so their sequence matters.
     */
    private void showMembers(final List<ContactItem> contacts) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // With no members and no groups the method returns before clearing items, so the
                // earlier rows stay in that list.
                if (contacts == null || contacts.size() == 0) {
                    if (!(hasLeadGroup || hasAgentGroup)) {
                        showEmptyView();
                        return;
                    }
                }
                emptyView.hide();
                items.clear();
                //对于single member team，不显示team members
                if (!SettingManager.getInstance().isSingleUserTeam()) {
                    List<ChatDrawerContactItem> contactItems = new ArrayList<>();
                    ChatDrawerContactItem contactItem;
                    for (ContactItem c : contacts) {
                        contactItem = new ChatDrawerContactItem(c.getFullName(), c.accid, c.chatHeadUrl,
                                0, ChatSessionEnum.AGENT_TO_AGENT.ordinal());
                        //如果没有virtualNumber不能进行收发
                        contactItem.isExcluded = TextUtils.isEmpty(c.virtualNumber);
                        // Members without a number are appended at the end; the others are
                        // collected and inserted ahead of them.
                        if (contactItem.isExcluded) {
                            items.add(contactItem);
                        } else {
                            contactItems.add(contactItem);
                        }
                    }

                    items.addAll(0, contactItems);
                    ChatDrawerContactItem headerItem = new ChatDrawerContactItem(ChatContactDrawerActivity.this
                            .getResources().getString(R.string.team_members),
                            "", "", 3, -1);
                    items.add(0, headerItem);

                }

                if (hasAgentGroup) {
                    ChatDrawerContactItem groupItem = new ChatDrawerContactItem(ChatContactDrawerActivity.this
                            .getResources().getString(R.string.title_group_list),
                            "", "", 2, -1);
                    items.add(0, groupItem);
                }

                if (hasLeadGroup) {
                    ChatDrawerContactItem headerItem = new ChatDrawerContactItem(ChatContactDrawerActivity.this
                            .getResources().getString(R.string.lead_group_text),
                            "", "", 1, -1);
                    items.add(0, headerItem);
                }

                // The rows reach the adapter only in contacts mode; during a group list they wait
                // until the back action calls resetContacts.
                if (shouldResetOnLoad) {
                    resetContacts();
                }
            }
        });
    }
}

/*
 * Runs a team chat page on top of MessageFragment, keeping its title, member-count subtitle and
 * input-panel actions in line with the team behind the session account. onEnterStarted loads the
 * team from the SDK or, failing that, from TeamDataCache, and every route that yields a team ends
 * in refreshTeam, which stores it in the field and the shared container, fetches name and count
 * for the title bar and rebuilds the operation buttons. Team, member and friend observers are
 * registered in onEnterCreated, removed in onEnterDestroyed, and also funnel into refreshTeam.
 * Sending is allowed only once a team with isMyTeam true has been loaded.
 */
package com.meltavex.estate.uikit.session.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.text.model.TextTemplateInfo;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.FriendDataCache;
import com.meltavex.estate.uikit.cache.SimpleCallback;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.session.module.input.OperationMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 团队会话界面
 * <p/>
 */

public class TeamMessageFragment extends MessageFragment {
    /**
     * Null until loadTeam or an observer sets it; checkSendMessage, the observers and
     * updateSubtitle all treat null as not loaded yet.
     */
    private Team team;
    private TextView subtitleView;
    /**
     * Reused across refreshes: refreshTeam clears and refills it before handing it to the input
     * panel.
     */
    private List<OperationMode> operationModes = new ArrayList<>();

    @Override
    public String getPageName() {
        // -1 means no override, so the name is derived from chatType.
        if (filterIndex != -1) {
            return super.getPageName();
        }
        // chatType holds a ChatSessionEnum ordinal. Unknown values are logged and reported as
        // the mass-text page.
        if (chatType == ChatSessionEnum.AGENTS_GROUP.ordinal()) {
            return "Chats_Contact_Groups_Chat Page";
        } else if (chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
            return "Chats_Contact_Lead Mass Text_Chat Page";
        } else if (chatType == ChatSessionEnum.AGENT_TO_AGENT.ordinal()) {
            return "Chats_Contact_Team Members_Chat page";
        }
        LogUtil.warn(TAG, "unknown chat type: "+chatType);
        return "Chats_Contact_Lead Mass Text_Chat Page";
    }

    @Override
    public boolean checkSendMessage(IMMessage msg) {
        // Before the team loads, or when isMyTeam is false, the message is refused with a toast
        // instead of being sent.
        if (team != null && team.isMyTeam()) {
            return true;
        }
        Methods.showToast(R.string.team_send_message_not_allow, false);
        return false;
    }

    /**
     * Refreshes only when the changed team has the same id as the one already shown; events before
     * a team is loaded are dropped.
     */
    TeamDataCache.TeamDataChangedObserver teamObserver = new TeamDataCache.TeamDataChangedObserver() {

        @Override
        public void onTeamChanged(Team team) {
            if (team == null) {
                return;
            }

            if (TeamMessageFragment.this.team == null) {
                return;
            }

            // Both ids must be non-null before comparing, so a team without an id never triggers a
            // refresh.
            if (team.getId() != null && TeamMessageFragment.this.team.getId() != null) {
                if (team.getId().equals(TeamMessageFragment.this.team.getId())) {
                    refreshTeam(team);
                }
            }
        }

        @Override
        public void onTeamsUpdated(List<Team> teams) {
            if (TeamMessageFragment.this.team == null) {
                return;
            }

            // Stops at the first team whose id matches, so at most one refresh runs per batch.
            for (Team t : teams) {
                if (t.getId().equals(TeamMessageFragment.this.team.getId())) {
                    refreshTeam(t);
                    break;
                }
            }
        }
    };

    /**
     * Any member update redraws the title and subtitle with a fresh count; removals are left alone
     * here.
     */
    TeamDataCache.TeamMemberDataChangedObserver teamMemberObserver = new TeamDataCache.TeamMemberDataChangedObserver() {
        @Override
        public void onTeamMembersUpdated(List<TeamMember> members) {
            updateSubtitle();
        }

        @Override
        public void onTeamMemberRemoved(TeamMember member) {
        }
    };

    /**
     * Every friend or blacklist change redraws the title and subtitle the same way.
     */
    FriendDataCache.FriendDataChangedObserver friendObserver = new FriendDataCache.FriendDataChangedObserver() {
        @Override
        public void onFriendsUpdated(List<String> accounts) {
            updateSubtitle();
        }

        @Override
        public void onFriendsDeleted(List<String> accounts) {
            updateSubtitle();
        }

        @Override
        public void onBlackListAdded(List<String> account) {
            updateSubtitle();
        }

        @Override
        public void onBlackListRemoved(List<String> account) {
            updateSubtitle();
        }
    };

    /**
     * Passing true adds all three observers and false removes them; the calls must pair up, as
     * onEnterCreated and onEnterDestroyed do, or the observers stay registered after the page
     * ends.
     */
    private void registerObservers(boolean register) {
        if (register) {
            TeamDataCache.getInstance().registerTeamDataChangedObserver(teamObserver);
            TeamDataCache.getInstance().registerTeamMemberDataChangedObserver(teamMemberObserver);
        } else {
            TeamDataCache.getInstance().unregisterTeamDataChangedObserver(teamObserver);
            TeamDataCache.getInstance().unregisterTeamMemberDataChangedObserver(teamMemberObserver);
        }
        FriendDataCache.getInstance().registerFriendDataChangedObserver(friendObserver, register);
    }

    @Override
    public void onEnterCreated(Bundle args) {
        super.onEnterCreated(args);
        registerObservers(true);
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        registerObservers(false);
    }
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();

        // The team is loaded again on every start, so a page coming back to the foreground picks
        // up changes made meanwhile.
        loadTeam();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the low eight bits pick the request type, so codes carrying extra high bits still
        // match: 266 & 0xFF is 10, the text-template result.
        int requestType = requestCode & 0xFF;
        if (requestType == 10
                && resultCode == Activity.RESULT_OK && data != null) {
            TextTemplateInfo textTemplateInfo = (TextTemplateInfo) data.getSerializableExtra("text_select");
            if (textTemplateInfo != null) {
                // A chosen template replaces whatever has been typed.
                inputPanel.getEditText().setText(textTemplateInfo.smsContent);
            }
        } else if (requestType == 11
                && resultCode == Activity.RESULT_OK && data != null) {
            String tag = data.getStringExtra("selected_tag");
            if (!TextUtils.isEmpty(tag)) {
                // A chosen tag goes through insertText rather than setText as templates do.
                inputPanel.insertText(tag);
            }
        } else {
            // Other codes, and types 10 or 11 that were cancelled or came without data, go to
            // MessageFragment.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        ImageView rightView = TitleBarUtils.createImageButton(context, R.drawable.chat_detail_selector);

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the team up in the cache at click time by account rather than using the
                // field, and opens team info only for a team with isMyTeam true.
                Team team = TeamDataCache.getInstance().getTeamById(account);
                if (team != null && team.isMyTeam()) {
                    NimUIKit.startTeamInfo(context, account);
                } else {
                    Methods.showToast(R.string.team_invalid_tip, false);
                }

            }
        });

        return withOptionButtons(context, rightView);
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        View rightView = LayoutInflater.from(context).inflate(R.layout.title_bar_middle_view_with_two_text,
            null);
        // titleView is set here and read by refreshTeam, which checks it for null before fetching
        // the name.
        titleView = rightView.findViewById(R.id.middle_view_first_tv);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView = rightView.findViewById(R.id.middle_view_second_tv);
        return rightView;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    /**
     * Uses the team from the SDK's team service when present, caching it and showing it at once;
     * otherwise fetches it through TeamDataCache, and a failed or empty fetch shows a toast and
     * finishes the host activity.
     */
    private void loadTeam() {
        // get team by id
        Team t = NIMClient.getService(TeamService.class).queryTeamBlock(account);
        if (t != null) {
            TeamDataCache.getInstance().addOrUpdateTeam(t);
            refreshTeam(t);
        } else {
            TeamDataCache.getInstance().fetchTeamById(account, new SimpleCallback<Team>() {
                @Override
                public void onResult(boolean success, Team result) {
                    if (success && result != null) {
                        refreshTeam(result);
                    } else {
                        exitOnLoadFailure();
                    }
                }
            });
        }
    }

    /** Shows the team's current name and member count again. */
    private void updateSubtitle() {
        // Does nothing until a team is loaded; otherwise reruns the full refresh, including
        // rebuilding the input actions.
        if (team != null) {
            refreshTeam(team);
        }
    }

    private void exitOnLoadFailure() {
        Methods.showToast(getHostResources().getString(R.string.team_fail_get_info), false);
        getHostActivity().finish();
    }

    /**
     * Without a team, the raw account is shown as the title.
     */
    private void refreshTeam(Team team) {
        if (team == null) {
            titleView.setText(account);
            return;
        }

        this.team = team;
        setTeam(team);
        // The container gets the same team so other parts of the chat page share it.
        container.team = this.team;
        // update title
        if (titleView != null) {
            // The title and subtitle fill in only when this async callback succeeds; on failure
            // they keep their previous text.
            TeamDataCache.getInstance().fetchTeamInfo(this.team.getId(), new SimpleCallback<Map<String, Object>>() {
                @Override
                public void onResult(boolean success, Map<String, Object> map) {
                    if (success) {
                        titleView.setText((String) map.get("name"));
                        if (map.get("count")!=null){
                            int count = (Integer) map.get("count");
                            // For agent-to-leads teams the subtitle shows one fewer than the
                            // count, so 5 becomes 4.
                            if (TeamCreateHelper.isAgentToLeads(TeamMessageFragment.this.team)) {
                                count -= 1;
                            }
                            // A count that ends up negative, such as 0 in an agent-to-leads team
                            // giving -1, leaves the subtitle unchanged.
                            if (count>=0) {
                                subtitleView.setText(getHostResources().getString(R.string.string_num_format,
                                        "", count));
                            }
                        }
                    }
                }
            });
        }
        //update_module
        operationModes.clear();
        Resources resources = container.activity.getResources();
        Drawable voiceDrawable = resources.getDrawable(
                R.drawable.nim_message_input_voice_normal, null);
        Drawable cameraDrawable = resources.getDrawable(
                R.drawable.chat_publisher_camera_selector, null);
        Drawable galleryDrawable = resources.getDrawable(
                R.drawable.chat_publisher_photo_selector, null);
        Drawable smsDrawable = resources.getDrawable(
                R.drawable.chat_publisher_sms_selector, null);
        Drawable taskDrawable = resources.getDrawable(
                R.drawable.chat_publisher_task_selector, null);
        Drawable apptDrawable = resources.getDrawable(
                R.drawable.chat_publisher_appt_selector, null);
        Drawable abtDrawable = resources.getDrawable(R.drawable.chat_publisher_tag_selector, null);
        resources.getDrawable(R.drawable.chat_publisher_location_selector, null);
        resources.getDrawable(R.drawable.chat_publisher_doc_selector, null);

        // The list was cleared above, so each refresh builds the actions from scratch.
        // Agent-to-leads teams get only the SMS and tag actions (5 and 8); other teams get voice,
        // camera and gallery (0 to 2), plus task and appointment (6 and 7) when the user holds
        // ACCESS_ALL_TEAM_LEADS.
        if (TeamCreateHelper.isAgentToLeads(this.team)) {
            // message for leads
            operationModes.add(new OperationMode(smsDrawable, 5));
            operationModes.add(new OperationMode(abtDrawable, 8));
        } else {
            // message for teams
            operationModes.add(new OperationMode(voiceDrawable, 0));
            operationModes.add(new OperationMode(cameraDrawable, 1));
            operationModes.add(new OperationMode(galleryDrawable, 2));
            // team leads
            if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
                operationModes.add(new OperationMode(taskDrawable, 6));
                operationModes.add(new OperationMode(apptDrawable, 7));
            }
        }
        if (operationModes.size() > 0) {
            inputPanel.getOperationAdapter().setList(operationModes);
        } else {
            inputPanel.setOperationBarVisibility(View.GONE);
        }
    }
}

/*
 * Creates NIM teams for two chat kinds and reads metadata stored in a team's JSON extension.
 * createTeamWithLeads first asks the dialer API to create a server group, then creates the NIM
 * team with that group id in the extension. createTeamWithMembers creates the NIM team directly.
 * Both record the chat kind as a ChatSessionEnum ordinal under "chatType". On success they open
 * the team chat and notify the caller's callback; on failure they show a toast and pass the error
 * on. The advanced-team path uses AdvancedTeamCreateCallback to save a local tip message before
 * opening the chat.
 */
package com.meltavex.estate.im.team;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.entity.GroupCreateInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.NineRectangleGridStrategy;
import com.meltavex.estate.im.config.preference.Preferences;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.common.ui.dialog.DialogMaker;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.contact.core.item.GroupTextLeadItem;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.team.adapter.TeamMemberAdapter;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamCreateHelper {
    static final String TAG = "TeamCreateHelper";

    public static void createTeamWithLeads(
            final Context context,
            String teamName, ArrayList<GroupTextLeadItem> result, final boolean openSession, final RequestCallback<Void> callback) {
        StringBuffer sb = new StringBuffer();
        List<String> ids = new ArrayList<>();
        StringBuffer account = new StringBuffer();
        String accounts = "";

        // Without a logged-in account the method returns before any request is made and without
        // calling the callback.
        if (TextUtils.isEmpty(Preferences.getUserAccount())) return;

        int avatarCount = 0;
        if (result != null) {
            for (GroupTextLeadItem item : result) {
                // Only items with a head URL count toward the icon, capped at the number of images
                // the nine-grid strategy combines. Every item still adds its id and leadId.
                if (!TextUtils.isEmpty(item.headUrl) &&
                        avatarCount < BitmapCombineFactory.getImageCount(NineRectangleGridStrategy.getInstance())) {
                    sb.append(item.headUrl);
                    sb.append(",");
                    ++avatarCount;
                }
                ids.add(item.id);
                account.append(item.leadId);
                account.append(",");
            }
        }
        HashMap<TeamFieldEnum, Serializable> teamFields = new HashMap<>();
        teamFields.put(TeamFieldEnum.Name, teamName);
        if (sb.length() > 0) {
            // Drops the trailing comma, so "u1,u2," becomes "u1,u2".
            teamFields.put(TeamFieldEnum.ICON, sb.subSequence(0, sb.length() - 1).toString());
        }
        JsonObject extension = new JsonObject();
        // Stored as an ordinal, so reordering the ChatSessionEnum constants would change how
        // existing teams are read by getChatType.
        extension.put("chatType", ChatSessionEnum.AGENT_TO_LEADS.ordinal());
        if (account.length() > 0) {
            // With no items, accounts stays "" and is still passed to createGroup.
            accounts = account.deleteCharAt(account.length() - 1).toString();
        }
       // The server group is created on an IO thread and its result handled on the main thread.
       // The NIM team is created only after that succeeds, so its extension can carry chatGroupId.
       ModuleProvider.getInstance().getDialerApi()
               .createGroup(accounts).compose(new APIResultTransformer<GroupCreateInfo>())
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe((GroupCreateInfo info) -> {
                       extension.put("chatGroupId", info.getGroupId());
                       teamFields.put(TeamFieldEnum.Extension, extension.toJsonString());
                       // The extension and member limit are added to the shared teamFields map
                       // only at this point, once the group id is known.
                       teamFields.put(TeamFieldEnum.MaxMemberCount, 201);

                       final RequestCallback<CreateTeamResult> localCallback = new RequestCallback<CreateTeamResult>() {
                           @Override
                           public void onSuccess(CreateTeamResult result) {
                               openTeamSession(context, result.getTeam(), openSession, callback);
                           }

                           @Override
                           public void onFailed(int code) {
                               onCreateTeamFailed(context, code, callback);
                           }

                           @Override
                           public void onException(Throwable exception) {
                               if (callback != null) {
                                   // The exception object is not forwarded; the caller receives
                                   // null.
                                   callback.onException(null);
                               }
                           }
                       };

                       NIMClient.getService(TeamService.class)
                               .createTeam(teamFields, TeamTypeEnum.Normal, "", ids)
                               .setCallback(localCallback);
               }, new APIErrorConsumer() {
                   @Override
                   protected void handleError(APIException exception) {
                       // API errors show the server message as a toast and are reported through
                       // onException with null, never through onFailed.
                       Methods.showToast(exception.getMsg(), false);
                       if (callback != null) {
                           callback.onException(null);
                       }
                   }
               });
    }

    public static void createTeamWithMembers(final Context context,
                                             List<TeamMemberAdapter.TeamMemberItem> result, String teamName, final boolean openSession, final RequestCallback<Void> callback) {

        // 如果群名称为空，使用群成员名字
        if (TextUtils.isEmpty(teamName)) {
            // An empty name is replaced by the members' joined names; see buildTeamName.
            teamName = buildTeamName(result);
        }
        StringBuffer sb = null;
        List<String> ids = null;
        // 拼接ids
        if (result != null) {
            sb = new StringBuffer();
            ids = new ArrayList<>();
            int avatarCount = 0;
            for (TeamMemberAdapter.TeamMemberItem item : result) {
                // Here the icon string is built from accountId values, while the member list
                // passed to createTeam uses each item's subtitle.
                if (!TextUtils.isEmpty(item.accountId) &&
                        avatarCount < BitmapCombineFactory.getImageCount(NineRectangleGridStrategy.getInstance())) {
                    sb.append(item.accountId);
                    sb.append(",");
                    ++avatarCount;
                }
                ids.add(item.subtitle);
            }
        }
        HashMap<TeamFieldEnum, Serializable> teamFields = new HashMap<>();
        teamFields.put(TeamFieldEnum.Name, teamName);
        // sb and ids stay null when result is null, hence the null check; the icon is then left
        // unset.
        if (sb != null && sb.length() > 0) {
            teamFields.put(TeamFieldEnum.ICON, sb.subSequence(0, sb.length() - 1).toString());
        }
        JsonObject extension = new JsonObject();
        extension.put("chatType", ChatSessionEnum.AGENTS_GROUP.ordinal());
        // Unlike the leads path, no chatGroupId is stored, so getChatGroupId returns 0 for these
        // teams.
        teamFields.put(TeamFieldEnum.Extension, extension.toJsonString());

        final RequestCallback<CreateTeamResult> localCallback = new RequestCallback<CreateTeamResult>() {
            @Override
            public void onSuccess(CreateTeamResult result) {
                openTeamSession(context, result.getTeam(), openSession, callback);
            }

            @Override
            public void onFailed(int code) {
                onCreateTeamFailed(context, code, callback);
            }

            @Override
            public void onException(Throwable exception) {
                if (callback != null) {
                    callback.onException(null);
                }
            }
        };

        NIMClient.getService(TeamService.class)
                .createTeam(teamFields, TeamTypeEnum.Normal, "", ids)
                .setCallback(localCallback);
    }

    /**
     * Returns 0 when the team is null, its extension is empty, or parsing yields null; otherwise
     * returns the "chatGroupId" number from the extension.
     */
    public static long getChatGroupId(Team team) {
        if (team != null) {
            String extension = team.getExtension();
            if (!TextUtils.isEmpty(extension)) {
                JsonObject jsonObject = (JsonObject) JsonParser.parse(extension);
                if (jsonObject != null) {
                    return jsonObject.getNum("chatGroupId");
                }
            }
        }
        return 0;
    }

    /**
     * Uses the same parsing as getChatGroupId, returning the "leadIds" string or null. No method
     * in this class writes that key.
     */
    public static String getLeadIds(Team team) {
        if (team != null) {
            String extension = team.getExtension();
            if (!TextUtils.isEmpty(extension)) {
                JsonObject jsonObject = (JsonObject) JsonParser.parse(extension);
                if (jsonObject != null) {
                    return jsonObject.getString("leadIds");
                }
            }
        }
        return null;
    }

    /**
     * Every unreadable case falls back to the AGENTS_GROUP ordinal: an empty extension, a null
     * parse result, or a JSON object without "chatType". A stored number is narrowed to int.
     */
    public static int getChatType(String extension) {
        if (!TextUtils.isEmpty(extension)) {
            JsonObject jsonObject = (JsonObject) JsonParser.parse(extension);
            if (jsonObject != null) {
                if (jsonObject.containsKey("chatType")) {
                    return (int) jsonObject.getNum("chatType");
                } else {
                    return ChatSessionEnum.AGENTS_GROUP.ordinal();
                }
            }
        }
        return ChatSessionEnum.AGENTS_GROUP.ordinal();
    }

    /**
     * Joins each item's extraInfo with ", " and caps the result at 30 characters; null or empty
     * input yields "".
     */
    private static String buildTeamName(List<TeamMemberAdapter.TeamMemberItem> result) {
        if (result == null || result.isEmpty()) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (TeamMemberAdapter.TeamMemberItem item : result) {
            sb.append(item.extraInfo)
                    .append(", ");
        }

        // Removes the trailing ", ". If the joined length is then 35, characters 0 to 26 are kept
        // and "..." is appended, giving exactly 30.
        if (sb.length() >= 2) {
            sb = sb.delete(sb.length() - 2, sb.length());
            if (sb.length() > 30) {
                sb = sb.delete(27, sb.length()).append("...");
            }
        }

        return sb.toString();
    }

    /**
     * True only for a non-null team whose extension's chatType equals the AGENT_TO_LEADS ordinal.
     */
    public static boolean isAgentToLeads(Team team) {
        return team != null &&
                getChatType(team.getExtension()) == ChatSessionEnum.AGENT_TO_LEADS.ordinal();
    }

    private static void onCreateTeamFailed(Context context, int code, RequestCallback<Void> callback) {
        // Code 801 shows the over_team_member_capacity text formatted with 200, 404 shows the
        // team_member_exist text, and any other code shows the generic create_team_failed text.
        // The code is then logged and passed to the callback's onFailed.
        if (code == 801) {
            Methods.showToast(context.getString(R.string.over_team_member_capacity, 200), false);
        } else if (code == 404) {
            Methods.showToast(context.getString(R.string.team_member_exist), false);
        } else {
            Methods.showToast(R.string.create_team_failed, false);
        }
        LogUtil.d(TAG, "yunxin : create group error . code = " + code);
        if (callback != null) {
            callback.onFailed(code);
        }
    }

    private static void openTeamSession(Context context, Team team, boolean openSession, RequestCallback<Void> callback) {
        // Both branches open the same team chat. openSession only adds finishing the current
        // screen first, which requires context to be an Activity.
        if (openSession) {
            ((Activity) context).finish();
            SessionHelper.startTeamChatWithTag(context, team.getId(),
                    getChatType(team.getExtension()), "from_recentcontact_fragment");
        } else {
            SessionHelper.startTeamChatWithTag(context, team.getId(),
                    getChatType(team.getExtension()), "from_recentcontact_fragment");
        }

        // The caller is notified only after the chat has been started, with a null result.
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    /**
     * *************************** 创建高级群 ***********************************
     */

    static void onCreateAdvancedTeamSuccess(final Context context, final Team team) {
        // A null team is logged and the method returns without dismissing the progress dialog.
        if (team == null) {
            Log.e(TAG, "onCreateSuccess exception: team is null");
            return;
        }
        Log.i(TAG, "create and update team success");
        DialogMaker.dismissProgressDialog();

        Map<String, Object> content = new HashMap<>(1);
        content.put("content", context.getResources().getString(R.string.create_advanced_team_success));

        // The tip message is saved only to local storage. It carries its text in the remote
        // extension under "content", has unread counting turned off, and has its status set to
        // success.
        IMMessage tip = MessageBuilder.createTipMessage(team.getId(), SessionTypeEnum.Team);
        tip.setRemoteExtension(content);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;    // 不计算未读数
        tip.setConfig(config);
        tip.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class)
                .saveMessageToLocal(tip, true);

        // Opening the chat is posted 50 ms later on the main looper, so it runs after this method
        // and the local save have returned.
        new Handler(context.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                SessionHelper.startTeamChatWithTag(context, team.getId(), getChatType(team.getExtension()), "from_recentcontact_fragment");
            }
        }, 50);
    }

    /**
     * context is a package-visible field with no constructor, so it must be assigned before
     * onSuccess or onFailed can fire, since both read it.
     */
    static final class AdvancedTeamCreateCallback implements RequestCallback<CreateTeamResult> {
        Context context;

        @Override
        public void onSuccess(CreateTeamResult result) {
            // Logs the new team id, then hands off to onCreateAdvancedTeamSuccess, which dismisses
            // the dialog.
            Log.i(TeamCreateHelper.TAG, "create team success, team id =" + result.getTeam().getId() + ", now begin to update property...");
            TeamCreateHelper.onCreateAdvancedTeamSuccess(context, result.getTeam());
        }

        @Override
        public void onFailed(int code) {
            DialogMaker.dismissProgressDialog();
            // Code 801 maps to the member-capacity text with 200, 806 to over_team_capacity, and
            // anything else to create_team_failed with ", code=" and the number appended.
            Methods.showToast(code == 801 ?
                            context.getString(R.string.over_team_member_capacity, 200) :
                            (code == 806 ? context.getString(R.string.over_team_capacity) :
                                    context.getString(R.string.create_team_failed) + ", code=" + code),
                    false);
            LogUtil.d(TeamCreateHelper.TAG, "create team error: " + code);
        }

        @Override
        public void onException(Throwable exception) {
            // An exception only closes the progress dialog; no toast is shown.
            DialogMaker.dismissProgressDialog();
        }
    }
}

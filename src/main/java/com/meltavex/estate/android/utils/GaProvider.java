/*
 * Sends analytics from the app to Firebase Analytics and to a Google Analytics Tracker. Each
 * logging method except trackScreen reads the current user from the user repository. When
 * UserInfo.isValidUser accepts that user, the method attaches them to the event. The Firebase
 * methods set the user id and user properties on the shared FirebaseAnalytics instance, which
 * Firebase keeps for later events too. sendTrackerEvent instead adds custom dimensions 1 to 7 to
 * its single hit. The trackEvent and logFirebaseEvent variants only fill in default arguments and
 * forward.
 */
package com.meltavex.estate.android.utils;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.entity.UserInfo;
import com.meltavex.estate.android.people.model.TeamRoleInfo;
import com.meltavex.estate.android.people.model.TeamStateEnum;
import com.meltavex.estate.android.people.model.TeamTypeEnum;
import com.meltavex.estate.utils.DateFormat;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public final class GaProvider {

    /**
     * Builds a Firebase event from the JSON string a web page sends through JsBridge. event_name
     * and event_action are required, and event_tag is optional. On malformed JSON or a missing
     * required key, parsing stops and the stack trace is printed. The event is still logged with
     * only the keys put before the failure. It is logged under the parsed event_name, or under
     * "event_name" when none was parsed.
     */
    public static void logH5Event(String json) {
        // Taken from the application singleton on every call, so each event goes through the
        // app-wide FirebaseAnalytics instance.
        FirebaseAnalytics mFirebaseAnalytics = EstateApplication.getInstance().getFirebaseAnalytics();
        Bundle event = new Bundle();

        try {
            JSONObject jsonObject = new JSONObject(json);
            event.putString("event_name", jsonObject.getString("event_name"));
            // getString throws when a key is absent, so keys are put in order until the first
            // failure. Example: {"event_name":"open"} puts event_name, then throws on
            // event_action, and the event is logged as "open" carrying only event_name.
            event.putString("event_action", jsonObject.getString("event_action"));
            // has() guards the optional key, because getString on an absent key would throw and
            // end parsing.
            if (jsonObject.has("event_tag")) {
                event.putString("event_tag", jsonObject.getString("event_tag"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The user is read after parsing; for an invalid user the event is still logged, just
        // without a user id or properties.
        UserInfo agentInfo = ModuleProvider.getInstance().getUserRepo().getCurrentUser();
        if (UserInfo.isValidUser(agentInfo)) {

            long userId = agentInfo.getUserId();
            String userTag = agentInfo.getUserTag();
            String packageName = agentInfo.getPackageName();
            String teamTypeInfo = TeamTypeEnum.getTeamTypeStrById(agentInfo.getTeamType());
            String roleTypeInfo = TeamRoleInfo.getTeamRoleStrById(agentInfo.getTeamRole());
            String teamStateInfo = TeamStateEnum.getTeamStateStrById(agentInfo.getTeamState());
            // Firebase takes the id as a String, so the long is turned into text by concatenation;
            // for example 42 becomes "42".
            mFirebaseAnalytics.setUserId(userId + "");
            mFirebaseAnalytics.setUserProperty("package", packageName);
            mFirebaseAnalytics.setUserProperty("role", roleTypeInfo);
            mFirebaseAnalytics.setUserProperty("agent_id", agentInfo.getAccount());
            mFirebaseAnalytics.setUserProperty("team_id", agentInfo.getTeamId() + "");

        }

        mFirebaseAnalytics.logEvent(event.getString("event_name", "event_name"), event);
    }

    /**
     * Sends a Tracker event with no label and a value of 0.
     */
    public static void trackEvent(String category, String action) {
        sendTrackerEvent(category, action, null, 0);
    }

    /**
     * Same as trackEvent but with a label; the value stays 0.
     */
    public static void trackEventWithLabel(String category, String action, String label) {
        sendTrackerEvent(category, action, label, 0);
    }

    /**
     * Builds one Google Analytics event hit from the arguments, adds the user's custom dimensions
     * when the current user is valid, and sends it through the application's Tracker.
     */
    public static void sendTrackerEvent(String category, String action, String label, long value) {
        // The cast needs EstateApplication.getContext() to return the EstateApplication instance;
        // any other Context would throw ClassCastException.
        Tracker mTracker = ((EstateApplication) EstateApplication.getContext()).getTracker();

        // The app name is set on the shared Tracker before every hit, so it applies to this hit
        // and to later ones sent from the same Tracker.
        mTracker.setAppName("chime-android");

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        builder.setCategory(category).setAction(action).setLabel(label).setValue(value);

        UserInfo agentInfo = ModuleProvider.getInstance().getUserRepo().getCurrentUser();
        if (UserInfo.isValidUser(agentInfo)) {
            long userId = agentInfo.getUserId();
            String userTag = agentInfo.getUserTag();
            String packageName = agentInfo.getPackageName();
            String teamTypeInfo = TeamTypeEnum.getTeamTypeStrById(agentInfo.getTeamType());
            String roleTypeInfo = TeamRoleInfo.getTeamRoleStrById(agentInfo.getTeamRole());
            String teamStateInfo = TeamStateEnum.getTeamStateStrById(agentInfo.getTeamState());

            // Dimension indexes are positional: 1 user tag, 2 user id, 3 team type, 4 team role, 5
            // team state, 6 package name, 7 team id. Reports key on the index, so moving a value
            // to another index changes what that index means.
            builder.setCustomDimension(1, userTag).setCustomDimension(2, userId + "")
                    .setCustomDimension(3, teamTypeInfo).setCustomDimension(4, roleTypeInfo)
                    .setCustomDimension(5, teamStateInfo).setCustomDimension(6, packageName).setCustomDimension(7, agentInfo.getTeamId() + "");
        }
        // Sent whether or not the user was valid; without a valid user the hit carries only
        // category, action, label and value.
        mTracker.send(builder.build());
    }

    /**
     * Logs a Firebase event with no tag.
     */
    public static void logFirebaseEvent(String name, String action) {
        logFirebaseEventWithTag(name, action, null);
    }

    /**
     * Logs a Firebase event named by name. It carries name, the current time, the action and the
     * tag as parameters. The user id and properties are refreshed first when the current user is
     * valid.
     */
    public static void logFirebaseEventWithTag(String name, String action, String eventTag) {

        FirebaseAnalytics mFirebaseAnalytics = EstateApplication.getInstance().getFirebaseAnalytics();
        Bundle event = new Bundle();
        event.putString("event_name", name);

        // The timestamp is taken when the method runs and formatted as an RFC 822 date string.
        event.putString("event_time", DateFormat.formatRfc822Date(new Date()));
        event.putString("event_action", action);
        // eventTag may be null, as logFirebaseEvent passes it; the key is still put, with a null
        // value.
        event.putString("event_tag", eventTag);

        UserInfo agentInfo = ModuleProvider.getInstance().getUserRepo().getCurrentUser();
        if (UserInfo.isValidUser(agentInfo)) {

            long userId = agentInfo.getUserId();
            String userTag = agentInfo.getUserTag();
            String packageName = agentInfo.getPackageName();
            String teamTypeInfo = TeamTypeEnum.getTeamTypeStrById(agentInfo.getTeamType());
            String roleTypeInfo = TeamRoleInfo.getTeamRoleStrById(agentInfo.getTeamRole());
            String teamStateInfo = TeamStateEnum.getTeamStateStrById(agentInfo.getTeamState());
            mFirebaseAnalytics.setUserId(userId + "");
            mFirebaseAnalytics.setUserProperty("package", packageName);
            mFirebaseAnalytics.setUserProperty("role", roleTypeInfo);
            mFirebaseAnalytics.setUserProperty("agent_id", agentInfo.getAccount());
            mFirebaseAnalytics.setUserProperty("team_id", agentInfo.getTeamId() + "");
            // special_team is set here and in trackScreenWithUserInfo, but not by logH5Event; the
            // boolean becomes "true" or "false".
            mFirebaseAnalytics.setUserProperty("special_team", agentInfo.isSpecialTeam() + "");

        }


        // Unlike logH5Event, the event name comes straight from the argument, with no default.
        mFirebaseAnalytics.logEvent(name, event);
    }

    /**
     * Records the screen without touching user properties; null or empty screen names are ignored.
     */
    public static void trackScreen(Activity activity, String screen) {
        if (TextUtils.isEmpty(screen)) {
            return;
        }
        // A null screen class override lets Firebase use the activity's class name as the screen
        // class.
        EstateApplication.getInstance().getFirebaseAnalytics().setCurrentScreen(activity, screen, null);
    }

    /**
     * Like trackScreen, but first refreshes the user id and properties so the screen view is
     * recorded with the current user's values.
     */
    public static void trackScreenWithUserInfo(Activity activity, String screen) {
        if (TextUtils.isEmpty(screen)) {
            return;
        }
        FirebaseAnalytics mFirebaseAnalytics = EstateApplication.getInstance().getFirebaseAnalytics();
        UserInfo agentInfo = ModuleProvider.getInstance().getUserRepo().getCurrentUser();
        if (UserInfo.isValidUser(agentInfo)) {

            long userId = agentInfo.getUserId();
            String userTag = agentInfo.getUserTag();
            String packageName = agentInfo.getPackageName();
            String teamTypeInfo = TeamTypeEnum.getTeamTypeStrById(agentInfo.getTeamType());
            String roleTypeInfo = TeamRoleInfo.getTeamRoleStrById(agentInfo.getTeamRole());
            String teamStateInfo = TeamStateEnum.getTeamStateStrById(agentInfo.getTeamState());
            mFirebaseAnalytics.setUserId(userId + "");
            mFirebaseAnalytics.setUserProperty("package", packageName);
            mFirebaseAnalytics.setUserProperty("role", roleTypeInfo);
            mFirebaseAnalytics.setUserProperty("agent_id", agentInfo.getAccount());
            mFirebaseAnalytics.setUserProperty("team_id", agentInfo.getTeamId() + "");
            mFirebaseAnalytics.setUserProperty("special_team", agentInfo.isSpecialTeam() + "");

        }
        // Called after the properties are set, so the screen view reflects them; it is reached
        // even when the user is not valid.
        mFirebaseAnalytics.setCurrentScreen(activity, screen, null);
    }

}

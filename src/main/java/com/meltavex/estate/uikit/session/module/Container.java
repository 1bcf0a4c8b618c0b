/*
 * Bundles the activity, the session identity and the module proxy that session modules share. It
 * also carries mutable per-session state that modules read and write: phone number, last time,
 * user type, team and the enabled and lead flags.
 */
package com.meltavex.estate.uikit.session.module;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.meltavex.estate.im.main.model.ExtensionUserType;

/**
 * module 容器，组合了共享数据和接口。
 */
public class Container {

    // context
    public final AppCompatActivity activity;

    // session
    public final String sessionId;
    public final SessionTypeEnum sessionType;

    // module proxy
    public final ModuleProxy proxy;

    public String phoneNumber;

    /**
     * Starts at -1 so that "not yet set" differs from a real timestamp of 0.
     */
    public long lastTime = -1;
    public int userType = ExtensionUserType.OTHER.value;

    public Team team;

    public boolean enabled = true;

    /** Whether the lead in a one-to-one chat is the agent's own (false blocks sending). */
    public boolean isMyLead = true;

    /**
     * The activity, session and proxy are fixed here for the container's lifetime.
     */
    public Container(AppCompatActivity activity, String sessionId, SessionTypeEnum sessionType, ModuleProxy proxy) {
        this.activity = activity;
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.proxy = proxy;
    }
}

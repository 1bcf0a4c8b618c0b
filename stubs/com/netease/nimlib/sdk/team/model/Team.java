// Stand-in for the NIM instant-messaging SDK (not served): a team kept by TeamService.
package com.netease.nimlib.sdk.team.model;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Team implements Serializable {
    private final String id;
    private final TeamTypeEnum type;
    private final String creator;
    private final long createTime;
    private final Set<String> members = new LinkedHashSet<>();
    private String name;
    private String icon;
    private String extension;
    private int maxMemberCount = 200;

    public Team(String id, TeamTypeEnum type, String creator) {
        this.id = id;
        this.type = type;
        this.creator = creator;
        this.createTime = System.currentTimeMillis();
    }

    public String getId() {
        return id;
    }

    public TeamTypeEnum getType() {
        return type;
    }

    public String getCreator() {
        return creator;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public int getMemberCount() {
        return members.size();
    }

    /** True while the signed-in account is a member. */
    public boolean isMyTeam() {
        return members.contains(NIMClient.getAccount());
    }

    public List<String> getMemberAccounts() {
        return new ArrayList<>(members);
    }

    public Set<String> members() {
        return members;
    }
}

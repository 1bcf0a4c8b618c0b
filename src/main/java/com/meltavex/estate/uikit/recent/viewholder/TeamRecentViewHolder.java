package com.meltavex.estate.uikit.recent.viewholder;

import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/** A group chat in a recent list: the team's name and the default avatar. */
public class TeamRecentViewHolder extends CommonRecentViewHolder {
    @Override
    protected String getName(RecentContact recent) {
        return TeamDataCache.getInstance().getTeamDisplayName(recent.getContactId());
    }

    @Override
    protected void loadAvatar(RecentContact recent) {
        avatar.loadDefaultAvatar();
    }
}

/*
 * Lists and orders the user's normal teams, and builds the per-avatar image requests used to
 * compose one combined group image. getSortedTeamList reads teams from the IM SDK's TeamService,
 * keeps those whose agent-to-leads status matches the flag, and sorts them with
 * teamNameComparator. The two request builders cap their output at the image count of the
 * nine-rectangle grid strategy and give each request a slot index through MultiLoadOptions.
 * showDefaultAvatar sets a resource image by posting to the application handler.
 */
package com.meltavex.estate.uikit.recent.util;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiImageRequestModel;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiLoadOptions;
import com.meltavex.estate.android.widget.img.recycling.multiimage.NineRectangleGridStrategy;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.im.config.preference.Preferences;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupChatUtil {
    // 群名称排序,英文优于中文
    static public Comparator<Team> teamNameComparator = new Comparator<Team>() {
        // Orders named teams before unnamed ones, and names starting with an ASCII letter before
        // the rest, e.g. "zeta" sorts ahead of "北京"; otherwise names compare case-insensitively.
        @Override
        public int compare(Team o1, Team o2) {
            String u1Name = o1.getName();
            String u2Name = o2.getName();

            //两个名字都为空,按创建时间倒排
            if (TextUtils.isEmpty(u1Name) && TextUtils.isEmpty(u2Name)) {
                // Both names empty: the newer creation time comes first. Equal times return 0.
                return Long.compare(o2.getCreateTime(), o1.getCreateTime());
            }

            //o1Name为空,排在后面
            if (TextUtils.isEmpty(u1Name) && !TextUtils.isEmpty(u2Name)) {
                // A positive result places o1 after o2, so a team without a name sinks below every
                // named team.
                return 1;
            }

            //o2Name为空,排在前面
            if (!TextUtils.isEmpty(u1Name) && TextUtils.isEmpty(u2Name)) {
                return -1;
            }

            // 都不为空,英文优于中文
            boolean isO1NameEn = u1Name.substring(0, 1).matches("[a-zA-Z]");
            boolean isO2NameEn = u2Name.substring(0, 1).matches("[a-zA-Z]");
            if (!isO1NameEn && isO2NameEn) {
                return 1;
            } else if (isO1NameEn && !isO2NameEn) {
                return -1;

            } else {
                // 全是英文,或全是中文
                return u1Name.toLowerCase().compareTo(u2Name.toLowerCase());
            }
        }
    };

    /**
     * Returns null when the SDK reports no normal teams at all, but an empty list when teams exist
     * and none match the flag. Passing true keeps agent-to-leads teams and false keeps the others.
     */
    public static ArrayList<Team> getSortedTeamList(boolean isAgentToLeads) {
        List<Team> teamList = NIMClient.getService(TeamService.class).
                queryTeamListByTypeBlock(TeamTypeEnum.Normal);
        if (teamList != null && teamList.size() > 0) {
            ArrayList<Team> sortList = new ArrayList<>();
            for (Team t : teamList) {
                if (TeamCreateHelper.isAgentToLeads(t) == isAgentToLeads) {
                    sortList.add(t);
                }
            }
            Collections.sort(sortList, teamNameComparator);
            return sortList;
        }
        return null;
    }

    public static List<MultiImageRequestModel> buildMemberImageRequests(List<TeamMember> members,
                                                                     LoadOptions options,
                                                                     boolean filterSelf) {
        if (members == null || members.size() == 0) return null;
        List<MultiImageRequestModel> models = new ArrayList<MultiImageRequestModel>();
        // len is the smaller of the member count and the grid's image capacity, e.g. 12 members
        // against a capacity of 4 gives 4.
        int len = members.size() < BitmapCombineFactory.getImageCount(
                NineRectangleGridStrategy.getInstance()) ?
                members.size() : BitmapCombineFactory.getImageCount(
                NineRectangleGridStrategy.getInstance());
        // j counts requests actually added and is used as the slot index, so skipped members leave
        // no gaps: slots run 0, 1, 2… in the order avatars are found.
        int j = 0;
        for (int i = 0; i < members.size() && j < len; i++) {
            if (members.get(i) != null &&
                    !TextUtils.isEmpty(members.get(i).getAccount())) {
                // With filterSelf set, the current user's account from Preferences is skipped and
                // takes no slot.
                if (filterSelf &&
                        TextUtils.equals(members.get(i).getAccount(), Preferences.getUserAccount())){
                    continue;
                }
                UserInfo userInfo = NimUserInfoCache.getInstance()
                        .getUserInfo(members.get(i).getAccount());
                // Members with no cached user info or no avatar are skipped. Scanning continues
                // past them until len slots fill or members run out, so fewer than len requests
                // can come back.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getAvatar())) {
                    models.add(new MultiImageRequestModel(userInfo.getAvatar(),
                            new MultiLoadOptions(options, j)));
                    j++;
                }
            }
        }
        return models;
    }

    public static List<MultiImageRequestModel> buildUrlImageRequests(String[] imageUrl,
                                                                     LoadOptions options) {
        // Null or empty input returns null. Otherwise each URL, up to the grid capacity, becomes
        // one request whose slot index equals its array position.
        if (imageUrl == null || imageUrl.length == 0) return null;
        int size = BitmapCombineFactory.getImageCount(
                NineRectangleGridStrategy.getInstance());
        List<MultiImageRequestModel> models = new ArrayList<MultiImageRequestModel>();
        int j = 0;
        for (int i = 0; i < imageUrl.length && j < size; j++, i++) {
            models.add(new MultiImageRequestModel(imageUrl[i],
                    new MultiLoadOptions(options, j)));
        }
        return models;
    }

    public static void showDefaultAvatar(final RecyclingImageView imageView, final int res) {
        // A null view or a non-positive resource id is ignored silently.
        if (imageView == null) {
            return;
        }
        if (res <= 0) {
            return;
        }
        // The image is set inside a Runnable posted to the application handler, so it is applied
        // after this method returns, not during the call.
        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(res);
            }
        });
    }
}

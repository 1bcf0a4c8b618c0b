/*
 * Binds a team's members into a RecyclerView list that shows each member's team nickname and
 * avatar, with a letter header starting each run of same-key nicknames. setMembers copies the
 * caller's list and team id, then redraws. onBindViewHolder looks up the nickname in TeamDataCache
 * and the avatar in NimUserInfoCache for each position. It compares each nickname with the
 * previous row's to choose between a header and a divider.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.cache.TeamDataCache;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends RecyclerView.Adapter<GroupMemberAdapter.ViewHolder> {

    public List<TeamMember> members = new ArrayList<>();
    public String teamId;
    public Context context;
    private LoadOptions loadOptions;

    /**
     * Maps a nickname to its section key: a first char between 'A' and 'z' in char order is
     * upper-cased, so "bob" gives "B", and anything else, such as a digit or a CJK char, gives
     * "#". The caller must pass a non-empty string, because charAt(0) throws on an empty one.
     */
    private String firstLetterKey(final String content) {
        if ('A' <= content.charAt(0) && content.charAt(0) <= 'z') {
            return content.substring(0, 1).toUpperCase();
        } else {
            return "#";
        }
    }

    public GroupMemberAdapter(Context context) {
        this.context = context;
        // Both the placeholder and the failure image are the default head, so a member without an
        // avatar, or whose load fails, still shows one.
        loadOptions = new LoadOptions();
        loadOptions.imageOnFail = R.drawable.default_head_image;
        loadOptions.stubImage = R.drawable.default_head_image;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_member_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // A header shows at position 0 and wherever the key differs from the previous row's key;
        // otherwise a divider shows. With nicknames Amy, Alan and Bob, the rows get header A, a
        // divider, then header B. Only adjacent rows are compared, so each letter appears once
        // only when the list is already ordered by key.
        String teamNick = TeamDataCache.getInstance().getTeamNick(teamId, members.get(position).getAccount());
        if (!TextUtils.isEmpty(teamNick)) {
            if (position == 0) {
                holder.keyText.setVisibility(View.VISIBLE);
                holder.keyText.setText(firstLetterKey(teamNick));
                holder.dividerView.setVisibility(View.GONE);
            } else {
                if (position > 0) {
                    String beforeTean = TeamDataCache.getInstance().getTeamNick(teamId, members
                            .get(position - 1).getAccount());
                    // An empty previous nickname counts like a match and gives just a divider.
                    // isEmpty is tested first, so firstLetterKey never receives an empty string.
                    if (TextUtils.isEmpty(beforeTean) || firstLetterKey(teamNick).equals(firstLetterKey(beforeTean))) {
                        holder.keyText.setVisibility(View.GONE);
                        holder.dividerView.setVisibility(View.VISIBLE);
                    } else {
                        holder.keyText.setVisibility(View.VISIBLE);
                        holder.keyText.setText(firstLetterKey(teamNick));
                        holder.dividerView.setVisibility(View.GONE);
                    }

                }
            }
        } else {
            // Rows with no team nickname get neither a header nor name text; only the top row
            // drops the divider.
            holder.keyText.setVisibility(View.GONE);
            holder.dividerView.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        }
        holder.nameText.setText(teamNick);
        NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(members.get(position).getAccount());
        // A member missing from the cache passes a null URL, which leaves the default head image
        // from loadOptions.
        holder.avatarImage.loadImage(userInfo == null ? null : userInfo.getAvatar(), loadOptions, null);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, keyText;
        public RoundedImageView avatarImage;
        public View dividerView;
        public ViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_group_member_name);
            avatarImage = itemView.findViewById(R.id.iv_group_member_head);
            keyText = itemView.findViewById(R.id.tv_group_member_key);
            dividerView = itemView.findViewById(R.id.group_member_divider);
        }
    }

    /**
     * A null list keeps the current members in place, while teamId still changes and the list
     * redraws. A non-null list replaces the contents of the adapter's own list, so later changes
     * to the caller's list are not seen.
     */
    public void setMembers(List<TeamMember> members, String teamId) {
        if (members != null) {
            this.members.clear();
            this.members.addAll(members);
        }
        this.teamId = teamId;
        notifyDataSetChanged();
    }
}

/*
 * Shows the members offered for removal as rows with a highlighted name, an avatar, a checkbox and
 * a divider. Tapping a row flips its checkbox, writes the new state into that row's
 * DeleteMemberInfo and reports it through DeleteCheckChangeListener. setData replaces the rows,
 * the team id and the search keyword. uncheckAccount lets the owner clear one selection from
 * outside. teamId has to be set before rows bind, because each name is looked up in TeamDataCache
 * by team and account.
 */
package com.meltavex.estate.uikit.team.activity;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.common.util.string.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DeleteGroupMemberAdapter extends RecyclerView.Adapter<DeleteGroupMemberAdapter.ViewHolder>{

    public Context context;
    public String teamId;
    /**
     * An empty keyword shows names as plain text. A non-empty keyword makes onBindViewHolder
     * highlight its matches in each name.
     */
    private String keyword = "";
    private LoadOptions loadOptions;
    private DeleteCheckChangeListener checkChangeListener;
    /**
     * setData copies the caller's DeleteMemberInfo objects into this list as the same references,
     * so a checked flag written here is also seen in the caller's lists.
     */
    public List<DeleteMemberInfo> members = new ArrayList<>();

    public DeleteGroupMemberAdapter(Context context){
        this.context = context;
        loadOptions = new LoadOptions();
        loadOptions.imageOnFail = R.drawable.default_head_image;
        loadOptions.stubImage = R.drawable.default_head_image;
    }
    @Override
    public int getItemCount(){
        return members.size();
    }

    /**
     * Scans in list order, clears only the first row whose account matches, then redraws
     * everything. An account that matches no row changes nothing, but the list still redraws.
     */
    public void uncheckAccount(String account){
        for (int i = 0; i < members.size(); i++){
            if (members.get(i).member.getAccount().equals(account)){
                members.get(i).checked = false;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position){
        // The name is the team-specific display name for this account. An empty result leaves the
        // row's text blank instead of keeping text from the recycled row.
        String s = TeamDataCache.getInstance().getTeamMemberDisplayName(teamId, members.get(position).member.getAccount());
        if (TextUtils.isEmpty(s)) {
            holder.nameView.setText("");
        } else {
            if (TextUtils.isEmpty(keyword)) {
                holder.nameView.setText(s);
            } else {
                SpannableString spannableString = StringUtil.highlightKeyword(s, keyword, R.color.common_color_2c9af7);
                holder.nameView.setText(spannableString);
            }
        }

        // A missing avatar is loaded too: it replaces the recycled row's earlier request and
        // shows the default head.
        holder.headView.loadImage(
                NimUserInfoCache.getInstance().getUserInfo(members.get(position).member.getAccount())
                        .getAvatar(), loadOptions, null);
        // The box is reset from the model on every bind, because a recycled holder still shows the
        // previous row's state.
        holder.checkBox.setChecked(members.get(position).checked);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is flipped first and the model then copies the box's new state, so the
                // listener receives the updated info.checked.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (checkChangeListener == null){
                    return;
                }
                members.get(position).checked = holder.checkBox.isChecked();
                checkChangeListener.onCheckChanged(members.get(position).checked, members.get(position), position);
            }
        });
        // Only the last row hides its divider. With three members, position 2 gets GONE and
        // positions 0 and 1 get VISIBLE.
        if (position == members.size() - 1){
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int itemType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_delete_member_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * A null list keeps the current rows, but teamId and keyword are still replaced and the list
     * redraws.
     */
    public void setData(List<DeleteMemberInfo> members, String teamId, String keyword){
        if (members != null) {
            this.members.clear();
            this.members.addAll(members);
        }
        this.teamId = teamId;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void setCheckChangeListener(DeleteCheckChangeListener listener){
        this.checkChangeListener = listener;
    }

    public interface DeleteCheckChangeListener{
        void onCheckChanged(boolean checked, DeleteMemberInfo info, int position);
    }

    /**
     * Caches the four child views of group_delete_member_item so binding skips repeated lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public RoundedImageView headView;
        public CheckBox checkBox;
        public View divider;

        public ViewHolder(View itemView){
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_group_delete_member_name);
            headView = itemView.findViewById(R.id.iv_group_delete_member_head);
            checkBox = itemView.findViewById(R.id.chk_group_delete_member);
            divider = itemView.findViewById(R.id.group_delete_member_divider);
        }
    }
}

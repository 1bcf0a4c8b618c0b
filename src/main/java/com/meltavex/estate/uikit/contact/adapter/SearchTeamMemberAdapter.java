/*
 * Shows team members matching a search in a RecyclerView. refreshMembers replaces the member list
 * and keyword and redraws every row. onBindViewHolder fills each row with an avatar and the
 * member's full name, with the keyword highlighted. Only the first row shows the search title and
 * top line. Tapping a row opens a one-to-one chat with the member's accid, using the
 * AGENT_TO_AGENT session ordinal.
 */
package com.meltavex.estate.uikit.contact.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;

import java.util.ArrayList;
import java.util.List;

public class SearchTeamMemberAdapter extends RecyclerView.Adapter<SearchTeamMemberAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared avatar options; the default head image covers both the loading state and a failed
     * URL.
     */
    private LoadOptions imageOptions;
    private List<ContactItem> members = new ArrayList<>();
    /**
     * Empty until refreshMembers supplies the current search text.
     */
    private String keyword = "";

    public SearchTeamMemberAdapter(Context context) {
        this.context = context;
        this.imageOptions = new LoadOptions();
        this.imageOptions.stubImage = R.drawable.default_head_image;
        this.imageOptions.imageOnFail = R.drawable.default_head_image;

    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // With no head URL, the bundled default drawable is loaded through the drawable scheme, so
        // the row never keeps the previous member's avatar.
        if (!TextUtils.isEmpty(members.get(position).chatHeadUrl)) {
            holder.avatarImage.loadImage(members.get(position).chatHeadUrl, imageOptions, null);
        } else {
            holder.avatarImage.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_head_image)));
        }

        // A null or empty full name is set unchanged; any other name is highlighted against the
        // current keyword.
        if (TextUtils.isEmpty(members.get(position).getFullName())) {
            holder.nameText.setText(members.get(position).getFullName());

        } else {
            SpannableString string = StringUtil.highlightKeyword(members.get(position).getFullName(), keyword, R.color.common_color_2c9af7);
            holder.nameText.setText(string);
        }

        // Only the first row shows the title and top line; later rows hide them explicitly because
        // holders are reused.
        if (position == 0) {
            holder.searchTitle.setVisibility(View.VISIBLE);
            holder.topLine.setVisibility(View.VISIBLE);
        } else {
            holder.searchTitle.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.GONE);
        }

        // Set again on every bind, replacing the listener from the holder's previous row; the
        // member is looked up at click time by the captured position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionHelper.startP2PChat(context, members.get(position).accid, members.get(position).getFullName(), ChatSessionEnum.AGENT_TO_AGENT.ordinal());
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_team_member_item, parent, false);
        return new ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView avatarImage;
        private TextView nameText;
        private LinearLayout itemLayout;
        private TextView searchTitle;
        private View topLine;

        public ViewHolder(View view) {
            super(view);
            avatarImage = (RoundedImageView) view.findViewById(R.id.iv_team_member_head_img);
            nameText = (TextView) view.findViewById(R.id.tv_team_member_name);
            searchTitle = (TextView) view.findViewById(R.id.tv_chat_member_search_title);
            topLine = view.findViewById(R.id.member_item_top_line);
            itemLayout = (LinearLayout) view.findViewById(R.id.ll_team_member_item);
        }
    }

    /**
     * A null list leaves zero rows. Otherwise the entries are copied in, so the adapter only
     * reflects caller changes after the next call. The full redraw re-highlights every visible
     * name with the new keyword.
     */
    public void refreshMembers(List<ContactItem> list, String keyword) {
        if (list == null) {
            members.clear();
        } else {
            members.clear();
            members.addAll(list);
        }
        this.keyword = keyword;
        notifyDataSetChanged();
    }
}

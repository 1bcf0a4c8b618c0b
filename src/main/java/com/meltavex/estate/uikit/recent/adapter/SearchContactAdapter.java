/*
 * Shows a mixed contact search result list in a RecyclerView, with one-to-one rows for leads and
 * team members and group rows for team chats. setData replaces the rows, the search keyword and
 * the team list, then refreshes everything. getItemViewType and onCreateViewHolder pick one of two
 * row layouts by result type, and onBindViewHolder fills the row and sets click listeners that
 * open a chat or a full search screen. Section headers, dividers and the "more" link come only
 * from comparing each row's type with its neighbours, so rows of one type are expected to sit next
 * to each other. Group avatars load asynchronously, and boundTeamId keeps late results off
 * recycled rows.
 */
package com.meltavex.estate.uikit.recent.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiImageRequestModel;
import com.meltavex.estate.android.widget.img.recycling.view.MultiAttachRoundedImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.cache.SimpleCallback;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.contact.fragment.SearchChatGroupFragment;
import com.meltavex.estate.uikit.contact.fragment.SearchLeadFragment;
import com.meltavex.estate.uikit.contact.fragment.SearchTeamMemberFragment;
import com.meltavex.estate.uikit.recent.Entity.SearchContactInfo;
import com.meltavex.estate.uikit.recent.util.ContactSearchResultEnum;
import com.meltavex.estate.uikit.recent.util.GroupChatUtil;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows backing the list, owned by this adapter. setData copies entries in with addAll, so the
     * caller's list object is not kept.
     */
    private List<SearchContactInfo> contactInfos = new ArrayList<SearchContactInfo>();

    //私信类型为LeadAndAgent
    private final int viewTypeLeadAndAgent = 1;

    //群聊类型
    private final int viewTypeGroup = 2;

    //搜索关键字
    private String keyword = "";
    /**
     * Used as the start context when a click opens a chat or a search screen.
     */
    private Context context;
    /**
     * Shared by every avatar load, so lead, member and group images all use the same default head
     * image as placeholder and failure image.
     */
    private LoadOptions loadOptions;

    // team
    private ArrayList<Team> teams = new ArrayList<>();

    /**
     * The options are built once here. Every later loadImage and loadImages call reuses them
     * rather than building its own.
     */
    public SearchContactAdapter(Context context) {
        this.context = context;
        loadOptions = new LoadOptions();
        loadOptions.stubImage = R.drawable.default_head_image;
        loadOptions.imageOnFail = R.drawable.default_head_image;
    }

    /**
     * Viewholder for 搜索私聊Lead或者私聊Agent
     */
    public class leadAndAgentViewHolder extends RecyclerView.ViewHolder {

        //lead或者agent的姓名
        private TextView tv_lead_name;
        //lead或者agent的头像
        private RoundedImageView iv_lead_head_img;
        //匹配字段（手机号等）
        private TextView tv_search_desc;
        //更多
        private TextView tv_search_more;
        //匹配字段所在布局
        private LinearLayout ll_search_lead_member;
        //buyer标志
        private ImageView iv_buyer;
        //seller标志
        private ImageView iv_seller;
        //renter标志
        private ImageView iv_renter;
        //所属管理的pipeline名称
        private TextView tv_pipeline;
        //底部分割线
        private View bottom_line;
        //底部分割线（长）
        private View bottom_long_line;
        //在第一行时的上分割线
        private View top_line;

        /**
         * Looks up every child view once per holder, so binds only set text and visibility. The
         * divider ids are the same ones the group layout uses.
         */
        public leadAndAgentViewHolder(View itemView) {
            super(itemView);
            tv_lead_name = itemView.findViewById(R.id.tv_lead_name);
            iv_lead_head_img = itemView.findViewById(R.id.iv_lead_head_img);
            tv_search_desc = itemView.findViewById(R.id.tv_search_desc);
            tv_search_more = itemView.findViewById(R.id.tv_search_more);
            ll_search_lead_member = itemView.findViewById(R.id.ll_search_lead_member);
            iv_buyer = itemView.findViewById(R.id.iv_buyer);
            iv_seller = itemView.findViewById(R.id.iv_seller);
            iv_renter = itemView.findViewById(R.id.iv_renter);
            tv_pipeline = itemView.findViewById(R.id.tv_pipeline);
            bottom_line = itemView.findViewById(R.id.bottom_divider_line);
            bottom_long_line = itemView.findViewById(R.id.bottom_divider_line_long);
            top_line = itemView.findViewById(R.id.lead_item_top_line);
        }
    }


    /**
     * Viewholder for 搜索Lead或者Agent群组
     */
    public class groupViewHolder extends RecyclerView.ViewHolder {

        //群聊名称
        private TextView tv_group_name;
        //群头像
        private MultiAttachRoundedImageView iv_group_head;
        //匹配字段（群聊名等）
        private TextView tv_search_desc;
        //更多
        private TextView tv_search_more;
        //匹配字段所在布局
        private LinearLayout ll_search_group;
        //底部分割线
        private View bottom_line;
        //底部分割线（长）
        private View bottom_long_line;
        //在第一行时的上分割线
        private View top_line;
        //当前绑定的群组id
        private String boundTeamId;

        /**
         * boundTeamId starts as null, so isStillBound rejects any callback until
         * bindGroupViewHolder has stored a team id on this holder.
         */
        public groupViewHolder(View itemView) {
            super(itemView);
            tv_group_name = itemView.findViewById(R.id.tv_group_name);
            iv_group_head = (MultiAttachRoundedImageView) itemView.findViewById(R.id.iv_group_head);
            tv_search_desc = itemView.findViewById(R.id.tv_search_desc);
            tv_search_more = itemView.findViewById(R.id.tv_search_more);
            ll_search_group = itemView.findViewById(R.id.ll_search_group);
            bottom_line = itemView.findViewById(R.id.bottom_divider_line);
            bottom_long_line = itemView.findViewById(R.id.bottom_divider_line_long);
            top_line = itemView.findViewById(R.id.lead_item_top_line);
        }
    }

    /**
     * Fallback avatar for a group: fetches the team's member list from TeamDataCache and combines
     * member avatars into a nine-cell grid. The team id is read from contactInfos at call time;
     * callers only call this after isStillBound passed, so it matches the bound team at that
     * moment.
     */
    private void loadMemberAvatars(final groupViewHolder viewHolder, int position) {
        TeamDataCache.getInstance().fetchTeamMemberList(
                contactInfos.get(position).id,
                new SimpleCallback<List<TeamMember>>() {
                    @Override
                    public void onResult(boolean success, List<TeamMember> result) {
                        // A failed fetch, a null list and an empty member list all lead to the
                        // same default group avatar.
                        if (success && result != null && !result.isEmpty()) {
                            List<MultiImageRequestModel> requestModels = GroupChatUtil.buildMemberImageRequests(result, loadOptions, false);

                            // The builder can return null or no requests, for example when no
                            // member yields an image request. The default avatar covers that case
                            // too.
                            if (requestModels != null && requestModels.size() > 0) {
                                viewHolder.iv_group_head.loadImages(requestModels, loadOptions, null, BitmapCombineFactory.CombineStrategy.NineRectangleGridStrategy);
                            } else {
                                setImageResourceOnMain(viewHolder.iv_group_head, R.drawable.ic_chat_contact_avatar_default);
                            }
                        } else {
                            setImageResourceOnMain(viewHolder.iv_group_head, R.drawable.ic_chat_contact_avatar_default);
                        }
                    }
                });
    }

    /**
     * Binds a group row in three steps. It writes the highlighted name, shows a default avatar and
     * starts an async team query for the real one. It then works out the section decoration from
     * the types of the neighbouring rows.
     */
    private void bindGroupViewHolder(final int position, RecyclerView.ViewHolder holder) {
        final groupViewHolder viewHolder = (groupViewHolder) holder;
        // An empty or null name clears the text. Otherwise the keyword is highlighted in the group
        // colour, which differs from the one used for lead and member rows.
        if (TextUtils.isEmpty(contactInfos.get(position).name)) {
            viewHolder.tv_group_name.setText("");
        } else {
            SpannableString spannableString = StringUtil.highlightKeyword(contactInfos.get(position).name, keyword, R.color.common_color_2492Fc);
            viewHolder.tv_group_name.setText(spannableString);
        }
        // Resets the avatar before the async query, so a recycled holder does not keep showing the
        // previous team's picture while this one loads.
        setImageResourceOnMain(viewHolder.iv_group_head, R.drawable.ic_chat_contact_avatar_default);
        final String teamId = contactInfos.get(position).id;
        // Marks which team this holder now shows. Callbacks from earlier binds of the same holder
        // compare against this and drop their result.
        viewHolder.boundTeamId = teamId;
        // queryTeam answers later through the callback, so by then the holder may have been
        // rebound to another row or the list replaced by setData.
        NIMClient.getService(TeamService.class).queryTeam(teamId).setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team team) {
                // A stale answer is ignored. It would otherwise paint another team's icon onto
                // this recycled row.
                if (!isStillBound(viewHolder, position, teamId)) {
                    return;
                }
                // The team icon is treated as a comma-separated list. For example "u1,u2,u3" is
                // split into three strings and combined into one nine-cell image. An empty or null
                // icon falls back to member avatars.
                String icons = team.getIcon();
                if (!TextUtils.isEmpty(icons)) {
                    List<MultiImageRequestModel> requestModels = GroupChatUtil.buildUrlImageRequests(icons.split(","), loadOptions);
                    if (requestModels != null && requestModels.size() > 0) {
                        viewHolder.iv_group_head.loadImages(requestModels, loadOptions, null, BitmapCombineFactory.CombineStrategy.NineRectangleGridStrategy);
                    } else {
                        setImageResourceOnMain(viewHolder.iv_group_head, R.drawable.ic_chat_contact_avatar_default);
                    }
                } else {
                    loadMemberAvatars(viewHolder, position);
                }
            }

            @Override
            public void onFailed(int code) {
                // Failures and exceptions from the query fall back to member avatars the same way
                // as an empty icon, but only if the holder still shows this team.
                if (isStillBound(viewHolder, position, teamId)) {
                    loadMemberAvatars(viewHolder, position);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (isStillBound(viewHolder, position, teamId)) {
                    loadMemberAvatars(viewHolder, position);
                }
            }
        });

        // Row 0 always shows its section header and the top line. The "more" link and long line
        // stay hidden here whatever hasMore says.
        if (position == 0) {
            //第一个
            viewHolder.tv_search_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_search_desc.setText(ContactSearchResultEnum.getNameByValue(contactInfos.get(position).type));
            viewHolder.tv_search_more.setVisibility(View.GONE);
            viewHolder.bottom_line.setVisibility(View.VISIBLE);
            viewHolder.bottom_long_line.setVisibility(View.GONE);
            viewHolder.top_line.setVisibility(View.VISIBLE);
            // The size > 1 check keeps position + 1 in range. For example a single row hides the
            // bottom line, types [2, 2] keep it visible, and types [2, 3] hide it because the
            // section ends here.
            if (contactInfos.size() == 1 || (contactInfos.size() > 1 && contactInfos.get(position).type != contactInfos.get(position + 1).type)) {
                viewHolder.bottom_line.setVisibility(View.GONE);
            } else {
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
            }
        } else if (position > 0 && position < contactInfos.size() - 1) {
            //中间的
            viewHolder.top_line.setVisibility(View.GONE);
            // A header appears on the first row of each new type. For example types [1, 2, 2] give
            // a header at rows 0 and 1 but not at row 2.
            if (contactInfos.get(position).type != contactInfos.get(position - 1).type) {
                viewHolder.tv_search_desc.setVisibility(View.VISIBLE);
                viewHolder.tv_search_desc.setText(ContactSearchResultEnum.getNameByValue(contactInfos.get(position).type));
            } else {
                viewHolder.tv_search_desc.setVisibility(View.GONE);
            }
            // When the next row has another type, this row closes its section. The short divider
            // is hidden, and if hasMore is set the "more" link and long divider are shown instead.
            if (contactInfos.get(position).type != contactInfos.get(position + 1).type) {
                viewHolder.bottom_line.setVisibility(View.GONE);
                if (contactInfos.get(position).hasMore) {
                    viewHolder.tv_search_more.setVisibility(View.VISIBLE);
                    viewHolder.bottom_long_line.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_search_more.setVisibility(View.GONE);
                    viewHolder.bottom_long_line.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tv_search_more.setVisibility(View.GONE);
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
                viewHolder.bottom_long_line.setVisibility(View.GONE);
            }
        } else if (position == contactInfos.size() - 1) {
            //最后一个
            viewHolder.top_line.setVisibility(View.GONE);
            // The last row never shows the short divider. Its bottom is the long divider when
            // hasMore is set, or nothing at all.
            viewHolder.bottom_line.setVisibility(View.GONE);
            // position - 1 is in range here because position 0 was handled by the first branch.
            if (contactInfos.get(position).type != contactInfos.get(position - 1).type) {
                viewHolder.tv_search_desc.setVisibility(View.VISIBLE);
                viewHolder.tv_search_desc.setText(ContactSearchResultEnum.getNameByValue(contactInfos.get(position).type));
            } else {
                viewHolder.tv_search_desc.setVisibility(View.GONE);
            }
            if (contactInfos.get(position).hasMore) {
                viewHolder.tv_search_more.setVisibility(View.VISIBLE);
                viewHolder.bottom_long_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_search_more.setVisibility(View.GONE);
                viewHolder.bottom_long_line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only if the holder is still bound to this team and the row at the original position
     * still holds it. The size check avoids an out-of-range get after setData shrinks the list.
     * For example a holder rebound from team "A" to "B" makes A's callback return false.
     */
    private boolean isStillBound(groupViewHolder viewHolder, int position, String teamId) {
        return TextUtils.equals(viewHolder.boundTeamId, teamId)
                && position < contactInfos.size()
                && TextUtils.equals(contactInfos.get(position).id, teamId);
    }

    /**
     * Image changes are posted as a Runnable to the application handler rather than applied
     * directly. Both the bind code and the SDK and cache callbacks can therefore call this the
     * same way.
     */
    private void setImageResourceOnMain(final RecyclingImageView imageView, final int resId) {
        // A null view or a non-positive resource id does nothing, so no empty Runnable is posted.
        if (imageView == null) {
            return;
        }
        if (resId <= 0) {
            return;
        }
        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageResource(resId);
            }
        });
    }

    /**
     * Binds a lead or team member row in three steps. It sets the highlighted name and avatar,
     * shows lead badges and the pipeline only for lead results, then applies the same
     * neighbour-based section rules as group rows.
     */
    private void bindLeadAndAgentViewHolder(final int position, RecyclerView.ViewHolder holder) {
        leadAndAgentViewHolder viewHolder = (leadAndAgentViewHolder) holder;
        if (TextUtils.isEmpty(contactInfos.get(position).name)) {
            viewHolder.tv_lead_name.setText("");
        } else {
            SpannableString spannableString = StringUtil.highlightKeyword(contactInfos.get(position).name, keyword, R.color.common_color_2c9af7);
            viewHolder.tv_lead_name.setText(spannableString);
        }
        // Without an avatar URL, the default head image is wrapped as a drawable-scheme string.
        // The local resource then goes through the same loadImage pipeline as remote URLs.
        if (!TextUtils.isEmpty(contactInfos.get(position).avatarUrl)) {
            viewHolder.iv_lead_head_img.loadImage(contactInfos.get(position).avatarUrl, loadOptions, null);
        } else {
            viewHolder.iv_lead_head_img.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.default_head_image)));
        }

        // lead member
        if (contactInfos.get(position).type == ContactSearchResultEnum.SEARCH_LEAD.value) {
            // Only the lead type decides the badges: buyer-and-seller shows two badges, each
            // single type shows one, and any other value hides all three.
            if (contactInfos.get(position).leadType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
                viewHolder.iv_buyer.setVisibility(View.VISIBLE);
                viewHolder.iv_seller.setVisibility(View.VISIBLE);
                viewHolder.iv_renter.setVisibility(View.GONE);
            } else if (contactInfos.get(position).leadType == LeadTypeEnum.BUYER.getId()) {
                viewHolder.iv_buyer.setVisibility(View.VISIBLE);
                viewHolder.iv_seller.setVisibility(View.GONE);
                viewHolder.iv_renter.setVisibility(View.GONE);
            } else if (contactInfos.get(position).leadType == LeadTypeEnum.SELLER.getId()) {
                viewHolder.iv_buyer.setVisibility(View.GONE);
                viewHolder.iv_seller.setVisibility(View.VISIBLE);
                viewHolder.iv_renter.setVisibility(View.GONE);
            } else if (contactInfos.get(position).leadType == LeadTypeEnum.RENTER.getId()) {
                viewHolder.iv_buyer.setVisibility(View.GONE);
                viewHolder.iv_seller.setVisibility(View.GONE);
                viewHolder.iv_renter.setVisibility(View.VISIBLE);
            } else {
                viewHolder.iv_buyer.setVisibility(View.GONE);
                viewHolder.iv_seller.setVisibility(View.GONE);
                viewHolder.iv_renter.setVisibility(View.GONE);
            }
            // The pipeline text is shown only on lead rows and is set from the row's pipeline
            // field, whatever it holds.
            viewHolder.tv_pipeline.setVisibility(View.VISIBLE);
            viewHolder.tv_pipeline.setText(contactInfos.get(position).pipeline);
        } else {
            // 团队成员
            viewHolder.iv_buyer.setVisibility(View.GONE);
            // Team member rows show no buyer, seller or renter badge and no pipeline.
            viewHolder.iv_seller.setVisibility(View.GONE);
            viewHolder.iv_renter.setVisibility(View.GONE);
            viewHolder.tv_pipeline.setVisibility(View.GONE);
        }

        //匹配字段
        if (position == 0) {
            //第一个
            viewHolder.tv_search_desc.setVisibility(View.VISIBLE);
            // The header text is looked up in ContactSearchResultEnum by the row's type value.
            viewHolder.tv_search_desc.setText(ContactSearchResultEnum.getNameByValue(contactInfos.get(position).type));
            viewHolder.tv_search_more.setVisibility(View.GONE);
            viewHolder.bottom_long_line.setVisibility(View.GONE);
            viewHolder.top_line.setVisibility(View.VISIBLE);

            if (contactInfos.size() == 1 || (contactInfos.size() > 1 && contactInfos.get(position).type != contactInfos.get(position + 1).type)) {
                //当搜索结果只有一行时或者第一行的类型和后续行类型不一致时隐藏底下分割线
                viewHolder.bottom_line.setVisibility(View.GONE);
            } else {
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
            }
        } else if (position > 0 && position < contactInfos.size() - 1) {
            //中间的
            viewHolder.top_line.setVisibility(View.GONE);
            // Same header rule as group rows: shown only when the type differs from the previous
            // row.
            if (contactInfos.get(position).type != contactInfos.get(position - 1).type) {
                viewHolder.tv_search_desc.setVisibility(View.VISIBLE);
                viewHolder.tv_search_desc.setText(ContactSearchResultEnum.getNameByValue(contactInfos.get(position).type));
            } else {
                viewHolder.tv_search_desc.setVisibility(View.GONE);
            }
            // A row is the end of its section when the next row has another type. Only then can
            // the "more" link appear.
            if (contactInfos.get(position).type != contactInfos.get(position + 1).type) {
                viewHolder.bottom_line.setVisibility(View.GONE);
                //该类型有更多结果时显示更多
                if (contactInfos.get(position).hasMore) {
                    viewHolder.tv_search_more.setVisibility(View.VISIBLE);
                    viewHolder.bottom_long_line.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tv_search_more.setVisibility(View.GONE);
                    viewHolder.bottom_long_line.setVisibility(View.GONE);
                }

            } else {
                viewHolder.tv_search_more.setVisibility(View.GONE);
                viewHolder.bottom_line.setVisibility(View.VISIBLE);
                viewHolder.bottom_long_line.setVisibility(View.GONE);
            }
        } else if (position == contactInfos.size() - 1) {
            //最后一个
            viewHolder.top_line.setVisibility(View.GONE);
            viewHolder.bottom_line.setVisibility(View.GONE);
            // On the last row a header shows only when it starts a one-row section, such as types
            // [1, 2] at position 1.
            if (contactInfos.get(position).type != contactInfos.get(position - 1).type) {
                viewHolder.tv_search_desc.setVisibility(View.VISIBLE);
                viewHolder.tv_search_desc.setText(ContactSearchResultEnum.getNameByValue(contactInfos.get(position).type));
            } else {
                viewHolder.tv_search_desc.setVisibility(View.GONE);
            }
            //该类型有更多结果时显示更多
            if (contactInfos.get(position).hasMore) {
                viewHolder.tv_search_more.setVisibility(View.VISIBLE);
                viewHolder.bottom_long_line.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tv_search_more.setVisibility(View.GONE);
                viewHolder.bottom_long_line.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One list item per search result. There are no separate header items; headers are views
     * inside the rows.
     */
    @Override
    public int getItemCount() {
        return contactInfos.size();
    }

    /**
     * Lead and team member results use the one-to-one layout. Every other type value, group types
     * included, uses the group layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (contactInfos.get(position).type == ContactSearchResultEnum.SEARCH_LEAD.value
                || contactInfos.get(position).type == ContactSearchResultEnum.SEARCH_MEMBER.value) {
            return viewTypeLeadAndAgent;
        } else {
            return viewTypeGroup;
        }
    }

    /**
     * Listeners are created again on every bind and capture the bound position. Clicks read
     * contactInfos at that position when tapped, so a tap between setData and the next rebind uses
     * the new list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof leadAndAgentViewHolder) {
            bindLeadAndAgentViewHolder(position, holder);
            leadAndAgentViewHolder viewHolder = (leadAndAgentViewHolder) holder;
            //私聊的点击处理
            viewHolder.ll_search_lead_member.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入聊天界面
                    SearchContactInfo info = contactInfos.get(position);
                    // The chat kind starts as the UNKNOWN ordinal and stays there for types other
                    // than lead or member. The chosen ordinal is passed on as a plain int.
                    int index = ChatSessionEnum.UNKNOWN.ordinal();
                    if (info.type == ContactSearchResultEnum.SEARCH_LEAD.value) {
                        // Lead
                        index = ChatSessionEnum.AGENT_TO_LEAD.ordinal();
                    } else if (info.type == ContactSearchResultEnum.SEARCH_MEMBER.value) {
                        // team member
                        index = ChatSessionEnum.AGENT_TO_AGENT.ordinal();
                    }
                    // Opens a one-to-one chat using the result's id as the account and its name as
                    // the title.
                    SessionHelper.startP2PChat(
                            context,
                            info.id,
                            info.name, index);
                }
            });

            //点击更多的跳转
            viewHolder.tv_search_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "More" opens the full search screen for this result's type with the current
                    // keyword. Other types do nothing on this row layout.
                    if (contactInfos.get(position).type == ContactSearchResultEnum.SEARCH_LEAD.value) {
                        SearchLeadFragment.start(context, keyword);
                    } else if (contactInfos.get(position).type == ContactSearchResultEnum.SEARCH_MEMBER.value) {
                        SearchTeamMemberFragment.start(context, keyword);
                    }
                }
            });
        } else if (holder instanceof groupViewHolder) {
            // Group rows follow the same pattern: bind first, then attach the chat and "more"
            // listeners.
            bindGroupViewHolder(position, holder);
            groupViewHolder viewHolder = (groupViewHolder) holder;
            //群聊的点击处理
            viewHolder.ll_search_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 进入聊天界面
                    SearchContactInfo info = contactInfos.get(position);
                    int index = ChatSessionEnum.UNKNOWN.ordinal();
                    // Lead group results open as agent-to-leads chats and member groups as
                    // agents-group chats. Anything else keeps UNKNOWN.
                    if (info.type == ContactSearchResultEnum.SEARCH_LEAD_GROUP.value) {
                        index = ChatSessionEnum.AGENT_TO_LEADS.ordinal();
                    } else if (info.type == ContactSearchResultEnum.SEARCH_MEMBER_GROUP.value) {
                        index = ChatSessionEnum.AGENTS_GROUP.ordinal();
                    }
                    // Opens the team chat by the team id stored in the result.
                    SessionHelper.startTeamChat(
                            context,
                            info.id, index);
                }
            });
            //点击更多的跳转
            viewHolder.tv_search_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two group "more" screens split the same teams list in opposite ways.
                    // Team group chats get the teams for which isAgentToLeads is false.
                    if (contactInfos.get(position).type == ContactSearchResultEnum.SEARCH_MEMBER_GROUP.value) {
                        ArrayList<Team> filterTeams = new ArrayList<>();
                        for (Team team : teams) {
                            if (!TeamCreateHelper.isAgentToLeads(team)) {
                                filterTeams.add(team);
                            }
                        }
                        // 聊天群组
                        SearchChatGroupFragment.start(context, filterTeams, keyword, "Team Group Chat", "Contact Search");
                    } else if (contactInfos.get(position).type == ContactSearchResultEnum.SEARCH_LEAD_GROUP.value) {
                        // lead mass text
                        ArrayList<Team> filterTeams = new ArrayList<>();
                        // Lead Mass Text gets the complement: only teams for which isAgentToLeads
                        // is true. Together the two lists cover every team passed to setData.
                        for (Team team : teams) {
                            if (!TeamCreateHelper.isAgentToLeads(team)) {
                                continue;
                            }
                            filterTeams.add(team);
                        }
                        // Both group screens get the current keyword and a source label, so the
                        // full search starts from what the user typed.
                        SearchChatGroupFragment.start(context, filterTeams, keyword, "Lead Mass Text", "Contact Search");
                    }
                }
            });
        }
    }

    /**
     * Creates a holder for the view type from getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The literal 1 equals viewTypeLeadAndAgent. Any other view type inflates the group
        // layout, which matches getItemViewType returning 2 for every non-lead, non-member result.
        if (viewType == 1) {
            //搜索私聊Lead或者私聊Agent的holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_search_lead_member_item, parent, false);
            return new leadAndAgentViewHolder(view);
        } else {
            //Lead或者Agent群聊的holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_search_group_item, parent, false);
            return new groupViewHolder(view);
        }
    }

    /**
     * 设置数据
     */
    public void setData(List<SearchContactInfo> data, String keyword, ArrayList<Team> teams) {
        // Clearing and refilling replaces the whole result set. A null list leaves the adapter
        // empty, and getItemCount then returns 0.
        contactInfos.clear();
        if (data != null) {
            contactInfos.addAll(data);
        }
        // The keyword is stored as passed. It is used for highlighting names and as the query for
        // every "more" screen opened later.
        this.keyword = keyword;
        // Teams are replaced the same way, and a null list leaves none. Only the group "more"
        // click reads them.
        this.teams.clear();
        if (teams != null) {
            this.teams.addAll(teams);
        }
        // A full refresh rebinds every visible row. Each group row then gets a new boundTeamId, so
        // answers from earlier queries are dropped.
        notifyDataSetChanged();
    }

}

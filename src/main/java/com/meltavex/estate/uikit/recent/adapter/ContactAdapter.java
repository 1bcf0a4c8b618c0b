/*
 * Binds a flat list of drawer contact items to RecyclerView rows, picking a layout in
 * onCreateViewHolder and a bind routine in onBindViewHolder from each item's integer type. Type 0
 * rows show one avatar and a name. Types 1 and 2 show a category icon and label, and type 3 shows
 * a section title. Type 4 shows a combined grid avatar, built from comma-separated URLs or, when
 * there are none, from the team member list fetched asynchronously. Each holder records the item
 * last bound to it, so a late fetch result for a recycled row is dropped.
 */
package com.meltavex.estate.uikit.recent.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.nimlib.sdk.team.model.TeamMember;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.multiimage.BitmapCombineFactory;
import com.meltavex.estate.android.widget.img.recycling.multiimage.MultiImageRequestModel;
import com.meltavex.estate.android.widget.img.recycling.view.MultiAttachRoundedImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.cache.SimpleCallback;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.contact.core.item.ChatDrawerContactItem;
import com.meltavex.estate.uikit.recent.util.DrawerItemClk;
import com.meltavex.estate.uikit.recent.util.GroupChatUtil;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义之后的联系人adapter
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ViewHolder> {

    /**
     * Owned by the adapter: setItems copies entries into it rather than keeping the caller's list,
     * so later changes to that list are not seen until setItems is called again.
     */
    private List<ChatDrawerContactItem> items = new ArrayList<>();

    /**
     * 头像加载选项
     */
    private LoadOptions avatarLoadOptions;
    /**
     * 合成群头像加载项
     */
    private LoadOptions groupAvatarOptions;


    /**
     * Set once in the constructor; when null, onBindViewHolder attaches no click listener at all.
     */
    private DrawerItemClk itemClickListener;

    public ContactAdapter(DrawerItemClk clk) {
        itemClickListener = clk;

        // Both option sets show the default contact drawable while loading and on failure;
        // avatarLoadOptions is passed for each single image, groupAvatarOptions for the combined
        // grid bitmap.
        avatarLoadOptions = new LoadOptions();
        avatarLoadOptions.stubImage = R.drawable.ic_chat_contact_avatar_default;
        avatarLoadOptions.imageOnFail = R.drawable.ic_chat_contact_avatar_default;

        groupAvatarOptions = new LoadOptions();
        groupAvatarOptions.imageOnFail = R.drawable.ic_chat_contact_avatar_default;
        groupAvatarOptions.stubImage = R.drawable.ic_chat_contact_avatar_default;
    }

    /**
     * Looks up the views of every row layout; findViewById returns null for ids the inflated
     * layout lacks, so each bind routine touches only the fields its row type uses.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView headImage;
        TextView nameView;
        View bottomLine;

        TextView groupTitle;

        /**
         * 分组icon
         */
        ImageView icon;
        /**
         * 分组名字
         */
        TextView groupCategory;

        /**
         * 群头像
         */
        MultiAttachRoundedImageView groupHeadImage;

        /**
         * Set in onBindViewHolder before binding; loadGroupAvatar compares it by reference to tell
         * whether the holder still shows the item a fetch was started for.
         */
        ChatDrawerContactItem boundItem;


        public ViewHolder(View itemView) {
            super(itemView);
            headImage = (RoundedImageView) itemView.findViewById(R.id.img_head);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            groupTitle = (TextView) itemView.findViewById(R.id.group_title);
            icon = (ImageView) itemView.findViewById(butterknife.R.id.icon);
            groupCategory = (TextView) itemView.findViewById(R.id.group_category_tv);

            //合成群头像也在这里
            groupHeadImage = (MultiAttachRoundedImageView) itemView.findViewById(R.id.iv_group_head);
        }
    }

    /**
     * 加载合成群头像
     */
    private void loadGroupAvatar(final ViewHolder holder, final ChatDrawerContactItem item) {
        // The result is applied to the holder captured here when the member list arrives, not at
        // bind time, and only while the holder still shows this item.
        TeamDataCache.getInstance().fetchTeamMemberList(item.id, new SimpleCallback<List<TeamMember>>() {
            @Override
            public void onResult(boolean success, List<TeamMember> result) {
                // If the row was recycled and rebound to another item while the member fetch was
                // pending, the result is ignored so another group's avatar is not drawn here.
                if (holder.boundItem != item) {
                    return;
                }
                if (success && result != null && !result.isEmpty()) {
                    // The flag is true only when chatType equals the AGENT_TO_LEADS ordinal; how
                    // it changes the requests is decided by the helper.
                    List<MultiImageRequestModel> imageRequestModels = GroupChatUtil.buildMemberImageRequests(
                            result, avatarLoadOptions, item.chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal());
                    // A null or empty request list falls back to the default avatar, the same as a
                    // failed or empty fetch below.
                    if (imageRequestModels != null && imageRequestModels.size() > 0) {
                        holder.groupHeadImage.loadImages(
                                imageRequestModels, groupAvatarOptions,
                                null, BitmapCombineFactory.CombineStrategy.NineRectangleGridStrategy);
                    } else {
                        GroupChatUtil.showDefaultAvatar(holder.groupHeadImage, R.drawable.ic_chat_contact_avatar_default);
                    }
                } else {
                    GroupChatUtil.showDefaultAvatar(holder.groupHeadImage, R.drawable.ic_chat_contact_avatar_default);
                }
            }
        });
    }


    private void bindPersonItem(final ViewHolder holder, final ChatDrawerContactItem item) {

        // The single and grid avatar views are toggled on every bind because a recycled holder may
        // last have shown a type 4 item.
        holder.groupHeadImage.setVisibility(View.GONE);
        holder.headImage.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(item.headUrl)) {
            holder.headImage.loadImage(item.headUrl, avatarLoadOptions, null);
        } else {
            // With no URL the default drawable is loaded through the drawable scheme, so the image
            // left by a recycled row is replaced.
            holder.headImage.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.ic_chat_contact_avatar_default)));
        }
        if (!TextUtils.isEmpty(item.name)) {
            holder.nameView.setText(item.name);
            // Excluded contacts get a disabled name view.
            holder.nameView.setEnabled(!item.isExcluded);
        } else {
            // An empty name resets both text and enabled state, so neither carries over from a
            // recycled row.
            holder.nameView.setText("");
            holder.nameView.setEnabled(true);
        }
    }

    private void bindGroupAvatarItem(final ViewHolder holder, final ChatDrawerContactItem item) {

        holder.groupHeadImage.setVisibility(View.VISIBLE);
        holder.headImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(item.headUrl)) {
            // Example: "a,b,c" gives three URLs and three requests combined in the nine-cell grid;
            // String.split drops trailing empty strings, so "a,b," gives two.
            String[] customHeadUrls = item.headUrl.split(",");
            List<MultiImageRequestModel> imageRequestModels = GroupChatUtil.buildUrlImageRequests(customHeadUrls, avatarLoadOptions);
            if (imageRequestModels != null && imageRequestModels.size() > 0) {
                holder.groupHeadImage.loadImages(imageRequestModels, groupAvatarOptions, null, BitmapCombineFactory.CombineStrategy.NineRectangleGridStrategy);
            } else {
                GroupChatUtil.showDefaultAvatar(holder.groupHeadImage, R.drawable.ic_chat_contact_avatar_default);
            }
        } else {
            // Without URLs the members are fetched by item.id and the grid is drawn later in the
            // callback, possibly after this method returns.
            loadGroupAvatar(holder, item);
        }


        if (!TextUtils.isEmpty(item.name)) {
            holder.nameView.setText(item.name);
            holder.nameView.setEnabled(!item.isExcluded);
        }
    }

    private void bindCategoryTitle(final ViewHolder holder, final ChatDrawerContactItem item) {
        holder.groupTitle.setText(item.name);
    }

    private void bindLeadGroupItem(final ViewHolder holder, final ChatDrawerContactItem item) {
        holder.icon.setImageResource(R.drawable.contact_lead_group_normal);
        holder.groupCategory.setText(item.name);
    }


    private void bindGroupItem(final ViewHolder holder, final ChatDrawerContactItem item) {
        holder.icon.setImageResource(R.drawable.contact_group_normal);
        holder.groupCategory.setText(item.name);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type doubles as the view type, so onCreateViewHolder receives the same integer
        // the switch in onBindViewHolder uses.
        return items.get(position).type;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        final ChatDrawerContactItem item = items.get(position);
        // Must be set before any bind routine runs, so a group fetch started below can compare
        // against it.
        holder.boundItem = item;

        if (itemClickListener != null) {
            // A new listener is set on each bind, capturing this binding's item so a click on a
            // recycled row reports the item it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(item);
                }
            });
        }

        // Any type outside 0 to 4 is inflated with the contact layout but left unbound.
        switch (item.type) {
            case 0:
                bindPersonItem(holder, item);
                break;
            case 1:
                bindLeadGroupItem(holder, item);
                break;
            case 2:
                bindGroupItem(holder, item);
                break;
            case 3:
                bindCategoryTitle(holder, item);
                break;
            case 4:
                bindGroupAvatarItem(holder, item);
                break;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // 1: lead group, 2: group, 3: category title, others: contact
        if (viewType == 2 || viewType == 1) {
            // Types 1 and 2 share the group row layout; only the icon set at bind time differs.
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_contact_group_item, parent, false));
        } else if (viewType == 3) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_contact_group_cell_item, parent, false));
        }

        // Types 0 and 4 and any unlisted type use the contact layout.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.nim_contact_item, parent, false));
    }

    /**
     * A null argument just empties the list; notifyDataSetChanged then rebinds every visible row.
     */
    public void setItems(List<ChatDrawerContactItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }


}

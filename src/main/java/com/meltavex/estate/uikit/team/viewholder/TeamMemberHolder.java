/*
 * Binds one cell of the team member grid. initViews looks up the cell's views and builds avatar
 * load options, and it has to run before bindData uses them. bindData first resets the avatar and
 * the owner, admin and delete icons, then branches on the adapter's mode. In NORMAL mode a cell is
 * an add button, a subtract button or a member avatar, and the two buttons report clicks to the
 * adapter's add and remove callbacks. In DELETE mode only member cells are shown, each with a
 * delete tag that reports the member's account through onMemberRemoved, and all other cells are
 * hidden.
 */
package com.meltavex.estate.uikit.team.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.team.adapter.TeamMemberAdapter;
import com.meltavex.estate.uikit.team.adapter.TeamMemberAdapter.Mode;
import com.meltavex.estate.uikit.team.adapter.TeamMemberAdapter.TeamMemberItem;
import com.meltavex.estate.uikit.team.adapter.TeamMemberAdapter.TeamMemberItemTag;

/**
 * 群成员holder
 */
public class TeamMemberHolder extends TViewHolder {

    protected TeamMemberHolderEventListener listener;
    private RoundedImageView headerImage;
    private ImageView ownerImage;
    private ImageView adminImage;
    private ImageView deleteTagImage;
    private TextView nameText;

    /**
     * This is the item from the latest bindData call, and it is replaced on every bind because a
     * holder's views are reused.
     */
    private TeamMemberItem item;

    /**
     * The options are built once in initViews, and the default contact avatar shows while an image
     * loads and when loading fails.
     */
    private LoadOptions loadOptions;

    /**
     * 是否是当前登录用户
     *
     * @param account 帐号
     * @return 登录用户为true, 否则为false
     */
    private boolean isCurrentUser(String account) {
        // equals is called on account, so a null logged-in account simply compares unequal, while
        // a null account argument throws.
        return account.equals(NimUIKit.getAccount());
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.nim_team_member_item;
    }

    /**
     * The name text is set from TeamDataCache using item.title and item.subtitle. The delete tag
     * appears only when isShow is true and subtitle is not the logged-in account.
     */
    private void updateDeleteTag(final TeamMemberItem item, boolean isShow) {
        nameText.setText(TeamDataCache.getInstance().getTeamMemberDisplayName(item.title, item.subtitle));
        // The captured subtitle is the value the delete click later reports to the adapter's
        // remove callback.
        final String accountId = item.subtitle;

        if (!isShow || isCurrentUser(accountId)) {//当前用户不显示删除按钮
            deleteTagImage.setVisibility(View.GONE);
        } else {
            deleteTagImage.setVisibility(View.VISIBLE);
            deleteTagImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().getRemoveCallback().onMemberRemoved(accountId);
                }
            });
        }
    }

    @Override
    protected void initViews() {
        headerImage = (RoundedImageView) view.findViewById(R.id.imageViewHeader);
        nameText = (TextView) view.findViewById(R.id.textViewName);
        ownerImage = (ImageView) view.findViewById(R.id.imageViewOwner);
        adminImage = (ImageView) view.findViewById(R.id.imageViewAdmin);
        deleteTagImage = (ImageView) view.findViewById(R.id.imageViewDeleteTag);
        loadOptions = new LoadOptions();
        loadOptions.imageOnFail = R.drawable.ic_chat_contact_avatar_default;
        loadOptions.stubImage = R.drawable.ic_chat_contact_avatar_default;
    }

    @Override
    protected void bindData(Object item) {
        this.item = (TeamMemberItem) item;
        // Everything is cleared first because a reused view may still show the previous item's
        // avatar or icons.
        headerImage.setImageDrawable(null);
        ownerImage.setVisibility(View.GONE);
        adminImage.setVisibility(View.GONE);
        deleteTagImage.setVisibility(View.GONE);

        if (getAdapter().getMode() == Mode.NORMAL) {
            // Visibility is restored because an earlier bind in DELETE mode may have set this same
            // view to GONE.
            view.setVisibility(View.VISIBLE);
            if (this.item.tag == TeamMemberItemTag.ADD) {
                headerImage.setImageResource(R.drawable.nim_team_member_add_vector_selector);
                nameText.setText("Add");
                headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAdapter().getAddCallback().onAddMemberClick();
                    }
                });
            } else if (this.item.tag == TeamMemberItemTag.DELETE) {
                headerImage.setImageResource(R.drawable.nim_team_member_delete_vector_selector);
                nameText.setText("Subtract");
                headerImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getAdapter().getRemoveCallback().onRemoveClick();

                    }
                });
            } else if (this.item.tag == TeamMemberItemTag.NORMAL) {
                // In NORMAL mode the name comes from extraInfo. In DELETE mode updateDeleteTag
                // overwrites it with the cached team display name.
                nameText.setText(this.item.extraInfo);
                headerImage.loadImage(this.item.accountId, loadOptions, null);
                // This clears any add or subtract click handler left from an item this view showed
                // earlier.
                headerImage.setOnClickListener(null);
            }

        } else if (getAdapter().getMode() == Mode.DELETE) {
            //删除状态只显示正常状态的群成员
            if (this.item.tag == TeamMemberItemTag.NORMAL) {
                view.setVisibility(View.VISIBLE);
                headerImage.loadImage(this.item.accountId, loadOptions, null);
                // A member cell in DELETE mode gets a delete tag unless it is the logged-in user's
                // own cell.
                updateDeleteTag(this.item, true);
            } else {
                // The row stays hidden until this view is bound to a shown item again.
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Narrows the base holder's adapter, and the cast fails if the holder is attached to any other
     * adapter type.
     */
    protected TeamMemberAdapter getAdapter() {
        return (TeamMemberAdapter) super.getAdapter();
    }

    public void setEventListener(TeamMemberHolderEventListener listener) {
        this.listener = listener;
    }

    /**
     * onMemberAvatarClick is a default no-op, so implementers override only what they need.
     */
    public interface TeamMemberHolderEventListener {
        default void onMemberAvatarClick(String account) {
        }
    }
}

/*
 * Adapts a list of group-member items to a list view on top of TAdapter, which builds the views
 * through the given delegate. It shows at most 18 entries. It keeps a normal or delete mode and
 * hands a shared event listener to each TeamMemberHolder on every getView. The add and remove
 * callbacks are only stored here and exposed through getters.
 */
package com.meltavex.estate.uikit.team.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.estate.uikit.common.adapter.TAdapter;
import com.meltavex.estate.uikit.common.adapter.TAdapterDelegate;
import com.meltavex.estate.uikit.team.viewholder.TeamMemberHolder;

import java.util.List;

public class TeamMemberAdapter extends TAdapter {

    /**
     * 群成员列表 Item 项
     */
    public static class TeamMemberItem {
        /**
         * This shorter form leaves accountId and extraInfo null.
         */
        public TeamMemberItem(TeamMemberItemTag tag, String title, String subtitle, String headImage) {
            this.tag = tag;
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = headImage;
        }

        /**
         * The tele argument is stored as extraInfo.
         */
        public TeamMemberItem(TeamMemberItemTag tag, String title, String subtitle, String headImage, String account, String tele) {
            this.tag = tag;
            this.title = title;
            this.subtitle = subtitle;
            this.imageUrl = headImage;
            this.accountId = account;
            this.extraInfo = tele;
        }

        public TeamMemberItemTag tag;
        public String title;
        public String subtitle;
        public String imageUrl;
        public String accountId;
        public String extraInfo;
    }

    /**
     * Item 类型
     */
    public enum TeamMemberItemTag {
        NORMAL,
        ADD,
        DELETE
    }

    /**
     * Item操作回调
     */
    public interface RemoveMemberCallback {
        void onMemberRemoved(String account);

        void onRemoveClick();
    }

    /**
     * Item添加回调
     */
    public interface AddMemberCallback {
        void onAddMemberClick();
    }

    /**
     * 适配器显示模式
     */
    public enum Mode {
        NORMAL,
        DELETE,
    }

    private Context context;
    private RemoveMemberCallback removeCallback;
    private AddMemberCallback addCallback;
    private TeamMemberHolder.TeamMemberHolderEventListener eventListener;
    /**
     * The same list reference passed to super; getCount counts it directly, so changes the caller
     * makes to it show up after notifyDataSetChanged.
     */
    private List<?> items;
    private Mode mode = Mode.NORMAL;

    public TeamMemberAdapter(Context context, List<?> items, TAdapterDelegate delegate,
                             RemoveMemberCallback removeCallback, AddMemberCallback addMemberCallback) {
        super(context, items, delegate);
        this.context = context;
        this.removeCallback = removeCallback;
        this.addCallback = addMemberCallback;
        this.items = items;
    }

    public AddMemberCallback getAddCallback() {
        return addCallback;
    }

    public Mode getMode() {
        return mode;
    }

    // 决定列表长度
    // 最多展示18个item
    @Override
    public int getCount() {
        // Caps the visible rows: 25 items gives 18, while 10 items gives 10.
        if (items.size() > 18) {
            return 18;
        } else {
            return items.size();
        }
    }

    // 设置好事件监听
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // TeamMemberHolder is bound here after super has built or reused the view. The view's tag
        // must be a TeamMemberHolder, or the cast below throws.
        View view = super.getView(position, convertView, parent);

        // The listener is set again on every call, so recycled views also get the current one. A
        // null listener leaves holders unchanged.
        if (this.eventListener != null) {
            TeamMemberHolder holder = (TeamMemberHolder) view.getTag();
            holder.setEventListener(this.eventListener);
        }

        return view;
    }


    public RemoveMemberCallback getRemoveCallback() {
        return removeCallback;
    }

    public void setEventListener(TeamMemberHolder.TeamMemberHolderEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Does not refresh the list on its own; the caller must call notifyDataSetChanged.
     */
    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /**
     * Returns true only when it left delete mode, after switching to NORMAL and redrawing. In
     * NORMAL mode it returns false and changes nothing.
     */
    public boolean exitDeleteMode() {
        if (getMode() == Mode.DELETE) {
            setMode(Mode.NORMAL);
            notifyDataSetChanged();

            return true;
        }

        return false;
    }
}

package com.meltavex.estate.android.widget.std;

import com.meltavex.estate.android.widget.swipetodelete.GroupBase;
import com.meltavex.estate.android.widget.swipetodelete.explist.ItemBaseExpListHandler;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;

import java.util.ArrayList;

/**
 * The decorated expandable swipe list under the names line-style screens use: custom group/item
 * decorators, mark/cancel for delete, and a switch that turns the swipe menu off.
 */
public class LineItemExpListAdapter extends ItemExpListAdapter {
    private boolean swipeEnabled = true;
    private boolean autoExpand = false;

    public LineItemExpListAdapter(int groupLayoutRes, int itemLayoutRes, ArrayList<MenuItemDesc> menuDescs,
            ItemBaseExpListHandler listHandler) {
        super(groupLayoutRes, itemLayoutRes, menuDescs, listHandler);
    }

    public void setCustomGroup(ICustomGroup customGroup) {
        setCustomGroupListener(customGroup);
    }

    public void setCustomItem(ICustomItem customItem) {
        setCustomItemListener(customItem);
    }

    /** With auto expand on, every group handed to setGroups starts expanded. */
    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    @Override
    public void setGroups(ArrayList<GroupBase> groups, boolean toClear) {
        if (autoExpand) {
            for (GroupBase group : groups) {
                group.setExpanded(true);
            }
        }
        super.setGroups(groups, toClear);
    }

    /** With swipe off, a swipe never marks a row for delete; a tap still opens the row's menu. */
    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public void markForDelete(int groupPosition, int childPosition) {
        if (swipeEnabled) {
            super.markForDelete(groupPosition, childPosition);
        }
    }

    public void markToDelete(int groupPosition, int childPosition) {
        super.markForDelete(groupPosition, childPosition);
    }

    public void cancelMarkToDelete(int groupPosition, int childPosition) {
        undoMarkForDelete(groupPosition, childPosition);
    }

    /** Drops one row at once, without the delete animation. */
    public void removeChild(int groupPosition, int childPosition) {
        children.get(groupPosition).remove(childPosition);
        notifyDataSetChanged();
    }
}

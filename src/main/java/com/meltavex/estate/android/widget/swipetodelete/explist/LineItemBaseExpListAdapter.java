package com.meltavex.estate.android.widget.swipetodelete.explist;

import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;

import java.util.ArrayList;

/**
 * The expandable swipe list under the mark/cancel names the handler uses for line-style lists.
 */
public abstract class LineItemBaseExpListAdapter extends ItemBaseExpListAdapter {

    public LineItemBaseExpListAdapter(int resId, int groupLayId, ArrayList<MenuItemDesc> menuDesc,
            ItemBaseExpListHandler handler) {
        super(resId, groupLayId, menuDesc, handler);
    }

    public boolean hasMarkedItems() {
        return hasMarkedForDelete();
    }

    public void markToDelete(int groupPosition, int childPosition) {
        markForDelete(groupPosition, childPosition);
    }

    public void cancelMarkToDelete(int groupPosition, int childPosition) {
        undoMarkForDelete(groupPosition, childPosition);
    }

    public void removeMarkedItems() {
        deleteMarkedItems();
    }
}

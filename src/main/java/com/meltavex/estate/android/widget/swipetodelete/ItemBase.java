package com.meltavex.estate.android.widget.swipetodelete;

import com.meltavex.estate.android.view.recyclerView.RvEvent;

/**
 * Row state shared by the swipe-to-delete lists: whether the row is marked for delete or shows its
 * menu, and whether the next bind should animate that change.
 */
public class ItemBase implements RvEvent {
    /** Which kind of row this is, for lists that mix row kinds. */
    public int itemBaseType;
    private boolean markedToDelete;
    private boolean markedToShowMenu;
    private boolean needDeleteAnim;
    private boolean needMenuAnim;

    public boolean isMarkedToDelete() {
        return markedToDelete;
    }

    public void setMarkedToDelete(boolean markedToDelete) {
        this.markedToDelete = markedToDelete;
    }

    public boolean isMarkedToShowMenu() {
        return markedToShowMenu;
    }

    public void setMarkedToShowMenu(boolean markedToShowMenu) {
        this.markedToShowMenu = markedToShowMenu;
    }

    public boolean isNeedDeleteAnim() {
        return needDeleteAnim;
    }

    public void setNeedDeleteAnim(boolean needDeleteAnim) {
        this.needDeleteAnim = needDeleteAnim;
    }

    public boolean isNeedMenuAnim() {
        return needMenuAnim;
    }

    public void setNeedMenuAnim(boolean needMenuAnim) {
        this.needMenuAnim = needMenuAnim;
    }
}

package com.meltavex.estate.android.widget.swipetodelete.menu;

/**
 * One button of a row's swipe menu: its action name (also its tag) and icon.
 */
public class MenuItemDesc {
    private String title;
    private int icon;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getAction() {
        return title;
    }

    public int getIconResId() {
        return icon;
    }
}

package com.meltavex.estate.uikit.common.ui.popupmenu;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

/** A drop-down of PopupMenuItems under a view. */
public class NIMPopupMenu {
    private final Context context;
    private final List<PopupMenuItem> items;
    private final MenuItemClickListener listener;
    private PopupMenu menu;

    public interface MenuItemClickListener {
        void onItemClick(PopupMenuItem item);
    }

    public NIMPopupMenu(Context context, List<PopupMenuItem> items, MenuItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void show(View anchor) {
        if (menu == null) {
            menu = new PopupMenu(context, anchor);
            for (int i = 0; i < items.size(); i++) {
                menu.getMenu().add(0, i, i, items.get(i).getTitle());
            }
            menu.setOnMenuItemClickListener(mi -> {
                listener.onItemClick(items.get(mi.getItemId()));
                return true;
            });
        }
        menu.show();
    }
}

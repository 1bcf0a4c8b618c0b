/*
 * Builds a menu item as an ImageView tagged with its action string and padded by 12dp on every
 * side. setDesc must be called before buildView, which throws IllegalArgumentException when the
 * action is null or empty or the icon resource id is not positive.
 */
package com.meltavex.estate.android.widget.swipetodelete.menu;

import android.content.Context;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.swipetodelete.utils.DimenUtils;

public final class MenuItemBuilder {

    private MenuItemDesc desc;

    public ImageView buildView(Context context) {
        String action = desc.getAction();
        if (action == null || action.equals("")) {
            throw new IllegalArgumentException("No menu action specified!");
        }

        int iconResId = desc.getIconResId();
        if (iconResId <= 0) {
            throw new IllegalArgumentException("No menu icon specified!");
        }

        ImageView item = new ImageView(context);
        item.setTag(action);
        item.setImageResource(iconResId);
        item.setContentDescription(context.getString(R.string.icon));

        // 12dp is converted to pixels for the screen density, so the padding keeps the same
        // physical size on every device.
        int dimenPx = DimenUtils.dpToPx(context.getResources(), 12);
        item.setPadding(dimenPx, dimenPx, dimenPx, dimenPx);

        return item;
    }

    public MenuItemBuilder setDesc(MenuItemDesc desc) {
        this.desc = desc;
        return this;
    }

}

/*
 * Describes each share option in ShareEstateDialog: viewId becomes the menu view's id and is the
 * key ShareEstateDialog switches on, textResId gives its label and iconResId its icon. getMenus
 * returns the options in display order, filled left to right and row by row.
 */
package com.meltavex.estate.android.thirdshare;

import android.os.Build;

import com.meltavex.estate.android.R;

import java.util.ArrayList;
import java.util.List;

public enum MenuItemEnum {
    CHIMEEMAIL(R.id.third_share_menu_chime_email_id, R.string.third_share_menu_chime_email,
            R.drawable.webview_third_chime_email),
    TEXT(R.id.third_share_menu_text_id, R.string.third_share_menu_text, R.drawable.webview_third_text),
    EMAIL(R.id.third_share_menu_email_id, R.string.third_share_menu_email, R.drawable.webview_third_email),
    FACEBOOK(R.id.third_share_menu_facebook_id, R.string.third_share_menu_facebook,
            R.drawable.webview_third_facebook),
    TWITTER(R.id.third_share_menu_twitter_id, R.string.third_share_menu_twitter, R.drawable.webview_third_twitter),
    COPYURL(R.id.third_share_menu_copy_url_id, R.string.third_share_menu_copy_url, R.drawable.webview_third_copy),
    BROWSER(R.id.third_share_menu_open_in_browser_id, R.string.third_share_menu_open_in_browser,
            R.drawable.webview_third_browser);

    public int viewId;
    public int textResId;
    public int iconResId;

    MenuItemEnum(int viewId, int textResId, int iconResId) {
        this.viewId = viewId;
        this.textResId = textResId;
        this.iconResId = iconResId;
    }

    public static List<MenuItemEnum> getMenus() {
        // A capacity of 8 covers all seven options.
        List<MenuItemEnum> items = new ArrayList<>(8);
        items.add(CHIMEEMAIL);
        items.add(TEXT);
        items.add(EMAIL);
        // Facebook is offered only on API levels above 14; below that the list holds the other six
        // options.
        if (Build.VERSION.SDK_INT > 14) {
            items.add(FACEBOOK);
        }
        items.add(TWITTER);
        items.add(COPYURL);
        items.add(BROWSER);
        return items;
    }
}

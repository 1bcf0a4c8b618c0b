/*
 * Toolbar settings whose defaults show the back button with the dark back icon and set both
 * resource IDs to zero.
 */
package com.meltavex.estate.uikit.model;

import com.meltavex.estate.android.R;

public class ToolBarOptions {
    public String title;
    public int titleResId = 0;

    public int menuResId = 0;

    public int backIcon = R.drawable.nim_actionbar_dark_back_icon;

    public boolean showBack = true;
}

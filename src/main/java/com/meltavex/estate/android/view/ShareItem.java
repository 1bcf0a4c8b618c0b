/*
 * Holds one share target's icon resource and label for ShareDialog's grid.
 */
package com.meltavex.estate.android.view;

public class ShareItem{
    public int iconRes=0;
    public String title;

}

package com.meltavex.estate.android.chat.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/** A row of text choices popped up over a view (copy, delete...). */
public class PopupList {
    public PopupWindow popupWindow;

    public interface OnPopupListClickListener {
        /** contextPosition: the list row it was opened on (-1 when none); index: the choice. */
        void onPopupListClick(View contextView, int contextPosition, int index);
    }

    /** Opens over anchor, which is a row of listView. */
    public void showPopupListWindow(Activity activity, android.widget.AbsListView listView, View anchor,
                                    List<String> items, OnPopupListClickListener listener) {
        int position = listView == null ? -1 : listView.getPositionForView(anchor);
        open(activity, anchor, position, items, listener);
    }

    public void show(Activity activity, View contextView, View anchor, List<String> items, OnPopupListClickListener listener) {
        open(activity, anchor, -1, items, (v, p, i) -> listener.onPopupListClick(contextView, p, i));
    }

    private void open(Activity activity, final View anchor, final int position, List<String> items,
                      final OnPopupListClickListener listener) {
        LinearLayout row = new LinearLayout(activity);
        row.setBackgroundColor(Color.parseColor("#202437"));
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(items.get(i));
            item.setTextColor(Color.WHITE);
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(v -> {
                popupWindow.dismiss();
                listener.onPopupListClick(anchor, position, index);
            });
            row.addView(item);
        }
        popupWindow = new PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, 0, -anchor.getHeight(), Gravity.CENTER_HORIZONTAL);
    }
}

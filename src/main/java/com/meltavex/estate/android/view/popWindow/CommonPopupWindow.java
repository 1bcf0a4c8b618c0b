package com.meltavex.estate.android.view.popWindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

/**
 * A drop-down menu of text items; a tap on an item dismisses the menu and tells the item listener.
 * Style 1 draws the menu with a shadow, any other style flat.
 */
public class CommonPopupWindow extends PopupWindow {

    private CommonPopupWindow(ListView content, int width) {
        super(content, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setOutsideTouchable(true);
    }

    public static class Builder {
        private final Context context;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private String[] items = new String[0];
        private AdapterView.OnItemClickListener listener;
        private int style;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items == null ? new String[0] : items;
            return this;
        }

        public Builder setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public CommonPopupWindow build() {
            ListView list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            final CommonPopupWindow window = new CommonPopupWindow(list, width);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            if (style == 1) {
                window.setElevation(8 * context.getResources().getDisplayMetrics().density);
            }
            list.setOnItemClickListener((parent, view, position, id) -> {
                window.dismiss();
                if (listener != null) {
                    listener.onItemClick(parent, view, position, id);
                }
            });
            return window;
        }
    }
}

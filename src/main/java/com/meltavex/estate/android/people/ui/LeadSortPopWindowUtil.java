/*
 * A helper that wraps a PopupWindow holding a single-choice sort list whose width fits its widest
 * row. The constructor builds the popup from the layout and connects the list's row taps and the
 * popup's dismiss events to listeners the caller sets. The caller sets an adapter, whose first row
 * starts checked, and can give a fixed width and a vertical offset. showAsDropDown then shows it
 * centred under a view. Showing and dismissing both run on the activity's UI thread.
 */
package com.meltavex.estate.android.people.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

public class LeadSortPopWindowUtil {
    private BaseActivity activity;
    private ListViewAdaptWidth listView;
    private PopupWindow popupWindow;
    private OnSortItemClickListener itemClickListener;
    private OnSortPopWindowDismissListener dismissListener;
    private View anchorView;
    private int verticalOffset;

    public LeadSortPopWindowUtil(BaseActivity activity) {
        this.activity = activity;

        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(activity).inflate(R.layout.people_sort_pop_window, null);

        // The last argument makes the popup focusable.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 点击空白处时，隐藏掉pop窗口
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss();
            }
        });

        listView = (ListViewAdaptWidth) view.findViewById(R.id.lead_list_sort_lv);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(parent, view, position, id);
            }
        });

    }

    public ListView getListView() {
        return listView;
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setAdapter(ListAdapter adapter) {
        setAdapterAt(adapter, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null && activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            });
    }

    public void setWidth(int width) {
        // The value is taken in dp and converted to pixels. It then overrides the list's
        // fit-to-content width.
        listView.setWidth(Methods.dpToPx(activity, width));
    }

    public void setAdapterAt(ListAdapter adapter, int index) {
        listView.setAdapter(adapter);

        // For example, index 0 on an empty adapter checks nothing.
        if (index < adapter.getCount())
            listView.setItemChecked(index, true);
    }

    public void setDismissListener(
            OnSortPopWindowDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setItemClickListener(OnSortItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setVerticalOffset(int verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    /**
     * 展示在view下，居中。
     */
    public void showAsDropDown(View view) {
        this.anchorView = view;
        if (popupWindow != null && activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anchorView != null) {
                        // Both views are measured unconstrained first, because the popup content
                        // is not laid out before it is shown and has no measured width yet.
                        anchorView.measure(0, 0);
                        popupWindow.getContentView().measure(0, 0);
                        // The x offset centres the popup under the anchor. An anchor 100px wide
                        // and content 160px wide give 50 - 80 = -30. verticalOffset is in dp and
                        // is negated, so it moves the popup up.
                        popupWindow.showAsDropDown(anchorView, anchorView.getMeasuredWidth() / 2 - popupWindow.getContentView().getMeasuredWidth() / 2, -Methods.dpToPx(verticalOffset));
                    }
                }
            });
    }

    public interface OnSortPopWindowDismissListener {
        void onDismiss();
    }

    public interface OnSortItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int positon, long id);
    }
}

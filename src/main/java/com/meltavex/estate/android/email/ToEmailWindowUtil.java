/*
 * Shows a list of email choices, grouped and fully expanded, in a full-width popup that hangs
 * below an anchor view, and reports child taps and closings through two callback interfaces. The
 * constructor inflates the content and builds the popup once; setAdapter fills the list; show and
 * updatePosition record the anchor and place the popup under it. The anchor is shared state: the
 * child-click handler hands the most recent anchor, not the tapped row, to the item listener, so
 * show must run first for a tap to carry a view. show and dismiss post their window work to the
 * activity's UI thread.
 */
package com.meltavex.estate.android.email;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;

public class ToEmailWindowUtil {

    private PopupWindow popupWindow;
    private View contentView;
    /**
     * Checked for null on each child tap, so taps are quietly dropped until a listener is set.
     */
    private OnEmailItemClickListener itemClickListener;
    private ExpandableListView listView;
    /**
     * Last view passed to show or updatePosition; the item listener receives this as its view
     * argument.
     */
    private View anchorView;
    private BaseActivity activity;
    private OnFromEmailPopWindowDismissListener dismissListener;
    /**
     * 弹开收件人选择框后 点击其他区域popwindow取消遮挡的区域
     */
    private View bottomCover;

    public interface OnEmailItemClickListener {

        public void onEmailItemClick(AdapterView<?> parent, View view, int groupPosition, int childPosition, long id);
    }

    public interface OnFromEmailPopWindowDismissListener{
        public void onDismiss();
    }

    public void setAdapter(BaseExpandableListAdapter adapter) {
        listView.setAdapter(adapter);
        // Every group is expanded once here, and because group clicks are swallowed below, the
        // user cannot collapse them afterwards.
        for (int index = 0; index < adapter.getGroupCount(); index++) {
            listView.expandGroup(index);
        }
    }

    public void setDismissListener(OnFromEmailPopWindowDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public ToEmailWindowUtil(BaseActivity activity) {
        this.activity = activity;
        initViews();
    }

    private void initViews() {
        this.contentView = LayoutInflater.from(activity).inflate(R.layout.edit_email_to_email, null);
        listView = (ExpandableListView) contentView.findViewById(R.id.lv_from_email);
        bottomCover = contentView.findViewById(R.id.from_email_bottom_cover);
        listView.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);

        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the group click, so the list never toggles a group by
                // itself.
                return true;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                if (itemClickListener != null) {
                    itemClickListener.onEmailItemClick(parent, anchorView, groupPosition, childPosition, id);
                }
                return false;
            }
        });
        bottomCover.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dismiss();
            }
        });
        // Width fills the screen and height follows the list's content; focusable lets the popup
        // take input while it is open.
        popupWindow = new PopupWindow(activity);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Fires whenever the window closes, whatever closed it, so the outer listener hears about
        // cover taps and dismiss calls alike.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void show(final View view) {
        this.anchorView = view;
        if (popupWindow != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (anchorView != null) {
                        // On API level N (24) the popup is placed in absolute screen coordinates:
                        // an anchor whose top is at y=300 with height 48 gives y=348, just under
                        // it. Every other level uses the plain drop-down placement.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                            int location[] = new int[2];
                            anchorView.getLocationOnScreen(location);
                            popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, location[1] + anchorView.getHeight());
                        } else {
                            popupWindow.showAsDropDown(anchorView, 0, 0);
                        }
                    }
                }
            });
        }
    }

    public void dismiss() {
        if (popupWindow != null && activity != null) {
            // Runs on the UI thread; the popup's dismiss listener then calls onDismiss.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    popupWindow.dismiss();
                }
            });
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    /**
     * 更新位置
     */
    public void updatePosition(View view) {
        this.anchorView = view;
        // Moves an already shown popup by the same rule as show, keeping its current width and
        // height; unlike show, this runs on the calling thread.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
            int location[] = new int[2];
            anchorView.getLocationOnScreen(location);
            popupWindow.update(0, location[1] + anchorView.getHeight(), popupWindow.getWidth(), popupWindow.getHeight());
        } else {
            popupWindow.update(view, popupWindow.getWidth(), popupWindow.getHeight());
        }
    }

    public interface IPopWindowShowListener {
    }
}

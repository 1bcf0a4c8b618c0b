/*
 * Drop-down popup under an anchor view that lists sender emails. The window is built once in the
 * constructor, and callers supply the adapter and two optional listeners. List taps are forwarded
 * to the item listener, and a tap on the bottom cover dismisses the popup. All dismissals,
 * including outside touches, reach the dismiss listener. showAt and dismiss post their work
 * through runOnUiThread, so they can be called from other threads.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;

public class FromEmailWindowUtil {
    private View contentView;
    private ListView listView;
    private BaseActivity activity;
    private PopupWindow popupWindow;
    private View anchorView;
    private View bottomCover;
    private OnEmailItemClickListener itemClickListener;
    private OnFromEmailPopWindowDismissListener dismissListener;

    public FromEmailWindowUtil(BaseActivity activity) {
        this.activity = activity;
        initView();
    }

    private void initView() {
        contentView = LayoutInflater.from(this.activity).inflate(R.layout.edit_email_from_email, null);
        listView = contentView.findViewById(R.id.lv_from_email);
        bottomCover = contentView.findViewById(R.id.from_email_bottom_cover);
        // 1 is ListView.CHOICE_MODE_SINGLE, which allows one checked row.
        listView.setChoiceMode(1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are dropped when no item listener has been set.
                if (null != itemClickListener) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        bottomCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow = new PopupWindow(this.activity);
        popupWindow.setContentView(contentView);
        // A focusable popup takes key and touch input away from the activity. PopupWindow uses the
        // background drawable to handle touches outside its bounds.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // This fires for every dismissal: the cover tap, dismiss() and outside touches.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void dismiss() {
        if (this.popupWindow != null) {
            Activity activity = this.activity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popupWindow.dismiss();
                    }
                });
            }
        }
    }

    public boolean isShowing() {
        if (this.popupWindow != null) {
            return this.popupWindow.isShowing();
        }
        return false;
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        listView.setAdapter(baseAdapter);
    }

    public void setOnDismissListener(OnFromEmailPopWindowDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnItemClickListener(OnEmailItemClickListener onEmailItemClickListener) {
        this.itemClickListener = onEmailItemClickListener;
    }

    public void showAt(final View view) {
        this.anchorView = view;
        if (popupWindow != null) {
            Activity activity = this.activity;
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (anchorView != null) {
                            // API 24 alone is placed by absolute screen position: with the
                            // anchor's top at y 300 and a height of 120, the popup appears at x 0,
                            // y 420. Other API levels use showAsDropDown.
                            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                                int[] location = new int[2];
                                anchorView.getLocationOnScreen(location);
                                popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, location[1] + anchorView.getHeight());
                                return;
                            }
                            popupWindow.showAsDropDown(anchorView, 0, 0);
                        }
                    }
                });
            }
        }
    }

    public interface IPopWindowShowListener {
    }

    public interface OnEmailItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public interface OnFromEmailPopWindowDismissListener {
        void onDismiss();
    }
}

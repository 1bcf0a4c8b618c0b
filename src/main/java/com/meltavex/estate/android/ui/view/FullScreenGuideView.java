package com.meltavex.estate.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A guide laid over the whole screen: the content view sits at the given gravity inside padding
 * of left/top/right/bottom, on a dimmed background unless another one is given.
 */
public class FullScreenGuideView extends Dialog {

    public interface ViewDismissListener {
        void onDismiss();
    }

    private final FrameLayout frame;

    public FullScreenGuideView(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        frame = new FrameLayout(context);
        setContentView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setViewDismissListener(final ViewDismissListener listener) {
        setOnDismissListener(listener == null ? null : new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
    }

    public void showAtLocation(View content, int gravity, int left, int top, int right, int bottom,
                               Drawable background) {
        frame.removeAllViews();
        frame.setPadding(left, top, right, bottom);
        frame.setBackground(background != null ? background : new ColorDrawable(Color.argb(153, 0, 0, 0)));
        frame.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}

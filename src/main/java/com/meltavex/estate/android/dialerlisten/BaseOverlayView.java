package com.meltavex.estate.android.dialerlisten;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;

/**
 * Floating view added straight to the WindowManager; subclasses supply the layout resource, the
 * window parameters and the initial data.
 */
public abstract class BaseOverlayView extends FrameLayout {
    protected View overlayView;
    protected LeadPhoneInfo phoneInfo;

    /**
     * Order matters: overlayView must be inflated before setInitData and bindListeners read it.
     * These overridable calls run inside the super constructor, before subclass field
     * initializers.
     */
    public BaseOverlayView(LeadPhoneInfo phoneInfo) {
        super(EstateApplication.getContext());
        this.phoneInfo = phoneInfo;
        inflateLayout();
        setInitData(phoneInfo);
        bindListeners();
    }

    /** 将view放到window中，再将布局文件添加到view中；已添加到window时不再重复添加
     **/
    private void addToWindow() {
        // Adding an already attached view to the WindowManager throws, so an attached overlay is
        // left as it is.
        if (ViewCompat.isAttachedToWindow(this)) {
            return;
        }

        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        setBorderLayoutParams(layoutParam);

        WindowManager windowManager =
                (WindowManager) EstateApplication.getContext().getSystemService(Context.WINDOW_SERVICE);

        WindowManager.LayoutParams param = getWindowLayoutParams();

        // The view is put into the window first, then the inflated layout is added as its child. A
        // failure is only printed, and the overlay stays hidden.
        try {
            windowManager.addView(this, param);
            addView(overlayView, layoutParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void inflateLayout() {
        LayoutInflater layoutInflater =
                (LayoutInflater) EstateApplication.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        overlayView = layoutInflater.inflate(getLayoutResouceId(), null);
        setBackgroundResource(R.color.transparent);
    }

    protected abstract int getLayoutResouceId();

    /** 供子类提供window的布局参数
     * **/
    protected abstract WindowManager.LayoutParams getWindowLayoutParams();

    /** 供子类实现具体的初始化数据
     * **/
    protected abstract void setInitData(LeadPhoneInfo state);

    protected void setBorderLayoutParams(FrameLayout.LayoutParams layoutParam) {
    }

    protected void bindListeners() {
        if (overlayView != null) {
            View closeView = overlayView.findViewById(R.id.overlay_view_close);
            closeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissOnClose();
                }
            });

            overlayView.setFocusable(false);
        }

        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // A press on the overlay, or a touch reported outside it, closes it. Returning
                // false leaves the event to other handlers.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_OUTSIDE) {
                    dismissOnClose();
                }
                return false;
            }
        });
    }

    private void dismissOnClose() {
        // The overlay tracked by WindowViewUtil is closed through it so its shared state is reset;
        // any other instance just detaches itself.
        if (WindowViewUtil.overlayView == this) {
            WindowViewUtil.dismissOverlay();
        } else {
            removeFromWindow();
        }
    }

    /**
     * Returns an empty name for null info.
     */
    protected String getDisplayName(LeadPhoneInfo info) {
        if (info == null) {
            return "";
        }

        return info.getLabelDescription();
    }

    public void removeFromWindow() {
        if (ViewCompat.isAttachedToWindow(this)) {
            WindowManager windowManager =
                    (WindowManager) EstateApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.removeView(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The shared reference is cleared, whether or not this view was attached, when it points
        // to this view.
        if (WindowViewUtil.overlayView == this) {
            WindowViewUtil.overlayView = null;
        }
    }

    public void show() {
        addToWindow();
    }

}

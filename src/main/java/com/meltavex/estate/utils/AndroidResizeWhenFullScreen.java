/*
 * Resizes a content view to the window's visible display height. A global layout listener
 * registered in the constructor calls adjustHeight on each layout pass. adjustHeight acts only
 * when the visible height has changed, and it writes the new height into the view's FrameLayout
 * parameters.
 */
package com.meltavex.estate.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 解决全屏显示时底部虚拟按键问题.
 */
public class AndroidResizeWhenFullScreen {
    private View contentView;
    /**
     * This is the visible height last handled. It starts at 0, so the first layout pass always
     * adjusts.
     */
    private int visibleHeight;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * contentView is the child of the activity's android.R.id.content frame.
     */
    public AndroidResizeWhenFullScreen(View contentView) {
        this.contentView = contentView;
        // The cast requires the view's parent to give it FrameLayout parameters, and adjustHeight
        // edits this same object in place.
        layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            /***
             * 集成OnGlobalLayoutListener监听器.
             * 实现onGlobalLayout方法.
             */
            @Override
            public void onGlobalLayout() {
                // Runs on every global layout pass.
                adjustHeight();
            }
        });
    }

    private int getVisibleHeight() {
        Rect visibleRect = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleRect);
        // The visible height is the span of the window's visible frame, meaning the part not
        // covered by system UI or the keyboard.
        return visibleRect.bottom - visibleRect.top;
    }

    final void adjustHeight() {
        // 获取当前窗口的可见高度
        int tmpVisibleHeight = getVisibleHeight();
        // Skipping unchanged heights also stops the requestLayout below from triggering yet
        // another resize on every layout pass.
        if (tmpVisibleHeight != visibleHeight) {
            int rootContentViewHeight = contentView.getRootView().getHeight();
            int heightDiff = rootContentViewHeight - tmpVisibleHeight;
            // 如果根节点高度与可见高度之差大于根节点高度的四分之一,
            // 则说明窗口可见高度有影响.否则这个值只是软键的高度
            if (heightDiff > (rootContentViewHeight / 4)) {
                // For example, with a root of 2000 and a visible height of 1200, heightDiff is
                // 800, which is more than 500, so the height becomes 1200. With a visible height
                // of 1900, heightDiff is 100, so the height stays 2000.
                layoutParams.height = rootContentViewHeight - heightDiff;
            } else {
                layoutParams.height = rootContentViewHeight;
            }
            // 改变原始显示区域高度
            contentView.requestLayout();
            visibleHeight = tmpVisibleHeight;
        }
    }
}

package com.meltavex.estate.android.transaction.document.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A signature stamp dropped on the document: it can be dragged within its parent, and a tap on it
 * (lifting the finger without dragging) reports its position in the parent to the listener.
 * getStatus is 0 while the stamp is not touched, 1 while pressed and 2 while dragged.
 */
public class SingleTouchView extends ImageView {

    public interface OnAssignListener {
        void onAssign(float x, float y);
    }

    private OnAssignListener assignListener;
    private int status = 0;
    private float lastX, lastY, downX, downY;

    public SingleTouchView(Context context) {
        super(context);
    }

    /** Adds a stamp showing bitmap to parent, its top left corner at (x, y). */
    public static SingleTouchView create(ViewGroup parent, Bitmap bitmap, int x, int y) {
        SingleTouchView view = new SingleTouchView(parent.getContext());
        view.setImageBitmap(bitmap);
        view.setX(x);
        view.setY(y);
        parent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setOnClickUpListener(OnAssignListener listener) {
        this.assignListener = listener;
    }

    public int getStatus() {
        return status;
    }

    /** Removes the stamp from its parent. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                status = 1;
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (status == 1 && Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > slop) {
                    status = 2;
                }
                if (status == 2) {
                    setX(getX() + event.getRawX() - lastX);
                    setY(getY() + event.getRawY() - lastY);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                boolean tapped = status == 1;
                status = 0;
                if (tapped && assignListener != null) {
                    assignListener.onAssign(getX(), getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                status = 0;
                return true;
        }
        return super.onTouchEvent(event);
    }
}

package com.meltavex.estate.android.people.lead.timeline.detail.logcall;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars. A tap or drag sets the rating to whole stars (1 to 5) and tells the
 * listener; setStarStep shows a rating without telling it.
 */
public class MyRatingBar extends View {
    private static final int STAR_COUNT = 5;

    public interface OnRatingChangeListener {
        void onRatingChanged(float rating);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnRatingChangeListener listener;
    private float rating;

    public MyRatingBar(Context context) {
        super(context);
    }

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setStarStep(float rating) {
        this.rating = Math.max(0f, Math.min(STAR_COUNT, rating));
        invalidate();
    }

    public float getRating() {
        return rating;
    }

    /** Rates as if the user touched the bar at x. */
    public void rateAt(float x) {
        int width = getWidth() > 0 ? getWidth() : STAR_COUNT;
        float stars = (float) Math.ceil(x / width * STAR_COUNT);
        stars = Math.max(1f, Math.min(STAR_COUNT, stars));
        if (stars != rating) {
            rating = stars;
            invalidate();
            if (listener != null) {
                listener.onRatingChanged(rating);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            rateAt(event.getX());
            if (action == MotionEvent.ACTION_UP) {
                performClick();
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) STAR_COUNT;
        float radius = Math.min(cell, getHeight()) / 2f * 0.8f;
        for (int i = 0; i < STAR_COUNT; i++) {
            paint.setColor(i < rating ? 0xFFFFB400 : 0xFFEBECF1);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}

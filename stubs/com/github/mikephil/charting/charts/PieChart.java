// Stand-in for MPAndroidChart (not served): draws the data set as a ring of slices and fills the
// legend with one colour and label per slice.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class PieChart extends View {
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private PieData data;
    private boolean holeTransparent;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private float transparentCircleRadius = 55f;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private boolean drawSliceText = true;
    private CharSequence centerText = "";
    private String description = "";
    private OnChartValueSelectedListener selectedListener;
    private Highlight[] highlighted;
    private float animationPhase = 1f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(PieData data) {
        this.data = data;
        PieDataSet set = data == null ? null : data.getDataSet();
        int count = set == null ? 0 : set.getYVals().size();
        int[] colors = new int[count];
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            colors[i] = set.getColor(i);
            List<String> xVals = data.getXVals();
            labels[i] = i < xVals.size() ? xVals.get(i) : "";
        }
        legend.setComputedColorsAndLabels(colors, labels);
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setHoleColorTransparent(boolean transparent) {
        holeTransparent = transparent;
    }

    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public boolean isUsePercentValuesEnabled() {
        return usePercentValues;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
    }

    /** Slices do not react to touch when disabled; the chart is then display only. */
    public void setTouchEnabled(boolean enabled) {
        setClickable(enabled);
        setEnabled(enabled);
    }

    public void setDrawSliceText(boolean enabled) {
        drawSliceText = enabled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || set.getYValueSum() <= 0f) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        oval.set(left, top, left + size, top + size);
        // The ring is drawn on a layer of its own: a transparent hole clears the layer only, so what
        // lies behind the chart shows through it.
        int layer = canvas.saveLayer(oval, null);
        float angle = rotationAngle;
        float sum = set.getYValueSum();
        List<Entry> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f * animationPhase;
            paint.setColor(set.getColor(i));
            boolean selected = highlighted != null && highlighted[0].getXIndex() == i;
            if (selected) {
                paint.setAlpha(200);
            }
            canvas.drawArc(oval, angle, Math.max(0f, sweep - set.getSliceSpace()), true, paint);
            paint.setAlpha(255);
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(holeTransparent ? Color.TRANSPARENT : Color.WHITE);
            paint.setXfermode(holeTransparent ? new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.CLEAR) : null);
            canvas.drawCircle(oval.centerX(), oval.centerY(), size / 2f * holeRadius / 100f, paint);
            paint.setXfermode(null);
        }
        canvas.restoreToCount(layer);
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    /** Marks these entries as selected (null clears), without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /** Grows the slices in over the given times (ms). */
    public void animateXY(int durationMillisX, int durationMillisY) {
        android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(durationMillisX, durationMillisY));
        animator.addUpdateListener(animation -> {
            animationPhase = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /** Index of the slice under (x, y), or -1 outside the ring. */
    private int sliceAt(float x, float y) {
        PieDataSet set = data == null ? null : data.getDataSet();
        if (set == null || set.getYValueSum() <= 0f) {
            return -1;
        }
        float dx = x - oval.centerX();
        float dy = y - oval.centerY();
        float radius = oval.width() / 2f;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        float relative = ((angle - rotationAngle) % 360f + 360f) % 360f;
        float sum = set.getYValueSum();
        float start = 0f;
        List<Entry> entries = set.getYVals();
        for (int i = 0; i < entries.size(); i++) {
            start += Math.abs(entries.get(i).getVal()) / sum * 360f;
            if (relative < start) {
                return i;
            }
        }
        return entries.size() - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int index = sliceAt(event.getX(), event.getY());
        if (index < 0 || (highlighted != null && highlighted[0].getXIndex() == index)) {
            highlightValues(null);
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
        } else {
            Highlight highlight = new Highlight(index, 0);
            highlightValues(new Highlight[]{highlight});
            if (selectedListener != null) {
                selectedListener.onValueSelected(data.getDataSet().getYVals().get(index), 0, highlight);
            }
        }
        return true;
    }
}

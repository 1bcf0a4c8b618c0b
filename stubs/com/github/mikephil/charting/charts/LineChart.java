// Stand-in for MPAndroidChart (not served): draws each line data set as a polyline over at most
// the visible x range, scrolls sideways by dragging, and reports taps as value selections.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

public class LineChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectedListener;
    private String description = "";
    private String noDataTextDescription = "";
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean drawGridBackground = true;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private float visibleXRangeMaximum = Float.NaN;
    private float firstVisibleX;
    private Highlight highlight;
    private long animationStart;
    private long animationMillis;
    private Easing.EasingOption easing = Easing.EasingOption.Linear;
    private float downX;
    private float lastX;
    private boolean dragged;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        firstVisibleX = 0;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public XAxis getXAxis() { return xAxis; }
    public Legend getLegend() { return legend; }

    public void setOnChartGestureListener(OnChartGestureListener l) { gestureListener = l; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { selectedListener = l; }
    public void setDescription(String description) { this.description = description; }
    public void setNoDataTextDescription(String text) { this.noDataTextDescription = text; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleXEnabled(boolean enabled) { scaleXEnabled = enabled; }
    public void setScaleYEnabled(boolean enabled) { scaleYEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setVisibleXRangeMaximum(float range) {
        visibleXRangeMaximum = range;
        clampScroll();
        invalidate();
    }

    /** Scrolls so that xIndex is the last visible index when the data are wider than the view. */
    public void moveViewToX(float xIndex) {
        firstVisibleX = xIndex - visibleRange();
        clampScroll();
        invalidate();
    }

    public int getLowestVisibleXIndex() {
        return Math.max(0, (int) Math.ceil(firstVisibleX));
    }

    public int getHighestVisibleXIndex() {
        return Math.min(xCount() - 1, (int) Math.floor(firstVisibleX + visibleRange()));
    }

    public void highlightValues(Highlight[] highs) {
        highlight = highs == null || highs.length == 0 ? null : highs[0];
        invalidate();
    }

    public void animateX(int durationMillis, Easing.EasingOption option) {
        animationMillis = durationMillis;
        easing = option;
        animationStart = SystemClock.uptimeMillis();
        invalidate();
    }

    private int xCount() {
        return data == null ? 0 : data.getXValCount();
    }

    /** How many index steps the view spans. */
    private float visibleRange() {
        float all = Math.max(1, xCount() - 1);
        return Float.isNaN(visibleXRangeMaximum) ? all : Math.min(all, visibleXRangeMaximum);
    }

    private void clampScroll() {
        float max = Math.max(0, xCount() - 1 - visibleRange());
        firstVisibleX = Math.max(0, Math.min(max, firstVisibleX));
    }

    private float contentWidth() {
        return getWidth() - offsetLeft - offsetRight;
    }

    private float xPixel(float index) {
        return offsetLeft + (index - firstVisibleX) / visibleRange() * contentWidth();
    }

    private float yPixel(float value, float yMax) {
        float h = getHeight() - offsetTop - offsetBottom;
        return offsetTop + h - (yMax <= 0 ? 0 : value / yMax * h);
    }

    private float yMax() {
        float max = data.getYMax(YAxis.AxisDependency.LEFT);
        if (!Float.isNaN(axisLeft.getAxisMaxValue())) {
            max = Math.max(max, axisLeft.getAxisMaxValue());
        }
        return max * 1.1f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || xCount() == 0) {
            paint.setColor(0xFF999999);
            paint.setTextSize(30f);
            canvas.drawText(noDataTextDescription, offsetLeft, getHeight() / 2f, paint);
            return;
        }
        float progress = 1f;
        if (animationMillis > 0) {
            float t = Math.min(1f, (SystemClock.uptimeMillis() - animationStart) / (float) animationMillis);
            progress = easing.apply(t);
            if (t < 1f) {
                postInvalidateOnAnimation();
            }
        }
        float yMax = yMax();
        float lastIndex = firstVisibleX + visibleRange() * progress;
        for (ILineDataSet set : data.getDataSets()) {
            drawSet(canvas, set, yMax, lastIndex);
        }
    }

    private void drawSet(Canvas canvas, ILineDataSet set, float yMax, float lastIndex) {
        List<Entry> entries = set.getEntries();
        Path line = new Path();
        boolean started = false;
        float firstX = 0, lastXPx = 0;
        for (Entry e : entries) {
            if (e.getXIndex() > lastIndex + 1) {
                break;
            }
            float x = xPixel(e.getXIndex());
            float y = yPixel(e.getVal(), yMax);
            if (!started) {
                line.moveTo(x, y);
                firstX = x;
                started = true;
            } else {
                line.lineTo(x, y);
            }
            lastXPx = x;
        }
        if (!started) {
            return;
        }
        if (set.isDrawFilledEnabled() && set.getFillDrawable() != null) {
            Drawable fill = set.getFillDrawable();
            fill.setBounds((int) firstX, (int) offsetTop, (int) lastXPx, (int) (getHeight() - offsetBottom));
            canvas.save();
            Path area = new Path(line);
            area.lineTo(lastXPx, getHeight() - offsetBottom);
            area.lineTo(firstX, getHeight() - offsetBottom);
            area.close();
            canvas.clipPath(area);
            fill.draw(canvas);
            canvas.restore();
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(null);
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        for (Entry e : entries) {
            if (e.getXIndex() > lastIndex + 1) {
                break;
            }
            float x = xPixel(e.getXIndex());
            float y = yPixel(e.getVal(), yMax);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, set.getCircleRadius(), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(x, y, set.getCircleHoleRadius(), paint);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getColor());
                paint.setTextSize(set.getValueTextSize());
                canvas.drawText(String.valueOf(e.getVal()), x, y - set.getCircleRadius() * 2, paint);
            }
        }
        if (highlight != null && highlight.getXIndex() < entries.size()) {
            float x = xPixel(highlight.getXIndex());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getHighLightColor());
            paint.setStrokeWidth(set.getHighlightLineWidth());
            float[] dash = set.getHighlightDash();
            paint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            canvas.drawLine(x, offsetTop, x, getHeight() - offsetBottom, paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                float y = yPixel(entries.get(highlight.getXIndex()).getVal(), yMax);
                canvas.drawLine(offsetLeft, y, getWidth() - offsetRight, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                dragged = false;
                if (gestureListener != null) {
                    gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                if (dragEnabled && (dragged || Math.abs(event.getX() - downX) > 10)) {
                    dragged = true;
                    firstVisibleX -= dx / contentWidth() * visibleRange();
                    clampScroll();
                    if (gestureListener != null) {
                        gestureListener.onChartTranslate(event, dx, 0);
                    }
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                ChartTouchListener.ChartGesture gesture = dragged
                        ? ChartTouchListener.ChartGesture.DRAG : ChartTouchListener.ChartGesture.SINGLE_TAP;
                if (!dragged) {
                    selectAt(event.getX());
                    if (gestureListener != null) {
                        gestureListener.onChartSingleTapped(event);
                    }
                }
                if (gestureListener != null) {
                    gestureListener.onChartGestureEnd(event, gesture);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Highlights the entry nearest to pixel x of the first data set and reports it. */
    private void selectAt(float x) {
        if (data.getDataSets().isEmpty() || data.getDataSets().get(0).getEntries().isEmpty()) {
            return;
        }
        List<Entry> entries = data.getDataSets().get(0).getEntries();
        int index = Math.round(firstVisibleX + (x - offsetLeft) / contentWidth() * visibleRange());
        index = Math.max(0, Math.min(entries.size() - 1, index));
        highlight = new Highlight(index, 0);
        invalidate();
        if (selectedListener != null) {
            selectedListener.onValueSelected(entries.get(index), 0, highlight);
        }
    }
}

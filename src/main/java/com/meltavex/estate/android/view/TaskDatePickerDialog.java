/*
 * Shows a date picker dialog whose layout holds a month-calendar picker, a year picker and an
 * optional inflated view, with the header area sized and shaped in code. The dialog's methods
 * forward to the inner layout, which owns both pickers. Date changes from the month picker update
 * the header strings, are copied to the year picker and are then passed to the listener registered
 * on the dialog. The inner layout is created only in onCreate, so every forwarding method needs
 * that to have run first. The nested Builder keeps the range and selection as plain ints, writes
 * them to a parcel, and listens to the dialog it builds so it always holds the last chosen date.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.rey.material.app.Dialog;
import com.rey.material.util.ThemeUtil;
import com.rey.material.widget.DatePicker;
import com.rey.material.widget.YearPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TaskDatePickerDialog extends Dialog {
    /**
     * Created in onCreate and null before that, so the setters and getters below throw if they are
     * called earlier.
     */
    private DatePickerLayout pickerLayout;

    /**
     * Set through setOnDateChangedListener and may be null. It is told of a change after the inner
     * layout has updated its header text.
     */
    private OnDateChangedListener dateChangedListener;
    /**
     * Kept so onSizeChanged can round the header outline; zero gives a plain rectangle.
     */
    private float cornerRadius;


    /**
     * Month values are Calendar.MONTH values (zero-based), because the inner layout passes them
     * straight into Calendar.set.
     */
    public interface OnDateChangedListener {
        void onDateChanged(int oldDay, int oldMonth, int oldYear, int day, int month, int year);
    }

    @Override
    public Dialog cornerRadius(float cornerRadius) {
        // Stored before being handed to the dialog so the header path can match the dialog's
        // corners. The path is rebuilt only in onSizeChanged, so a later change shows after the
        // next size change.
        this.cornerRadius = cornerRadius;
        return super.cornerRadius(cornerRadius);
    }

    public TaskDatePickerDialog(Context context, int themeId) {
        super(context, themeId);
    }

    @Override
    protected void onCreate() {
        // The layout's constructor creates the pickers and wires their listeners, so all
        // forwarding methods work once this line has run.
        pickerLayout = new DatePickerLayout(getContext());

        contentView(pickerLayout);
    }

    /**
     * Always fills the parent, whatever size is requested.
     *
     * @param width  ignored.
     * @param height ignored.
     * @return this
     */
    @Override
    public Dialog layoutParams(int width, int height) {
        return super.layoutParams(-1, -1);
    }

    @Override
    public Dialog applyStyle(int styleId) {
        // The base dialog style is applied even for 0; only the picker-specific styling is
        // skipped.
        super.applyStyle(styleId);

        if (styleId == 0)
            return this;

        // Reads header sizes and colours from the same style resource and styles both pickers;
        // needs onCreate to have created the layout.
        pickerLayout.applyStyle(styleId);

        // Goes through the override above, which always passes -1 (MATCH_PARENT) to the base
        // class.
        layoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return this;
    }

    public TaskDatePickerDialog setDate(int day, int month, int year) {
        pickerLayout.setDate(day, month, year);
        return this;
    }

    public TaskDatePickerDialog setDateRange(int minDay, int minMonth, int minYear, int maxDay, int maxMonth, int maxYear) {
        pickerLayout.setDateRange(minDay, minMonth, minYear, maxDay, maxMonth, maxYear);
        return this;
    }

    /**
     * Each bound is split into day, month and year, so only the calendar date counts and the time
     * of day is dropped.
     */
    public TaskDatePickerDialog setDateRangeMillis(long minTimeMillis, long maxTimeMillis) {
        pickerLayout.setDateRangeMillis(minTimeMillis, maxTimeMillis);
        return this;
    }

    public Calendar getCalendar() {
        return pickerLayout.getCalendar();
    }

    public int getDay() {
        return pickerLayout.getDay();
    }

    public int getMonth() {
        return pickerLayout.getMonth();
    }

    public int getYear() {
        return pickerLayout.getYear();
    }

    /**
     * Only the month and year of millis, in the default time zone, are used; the day part is
     * ignored.
     */
    public TaskDatePickerDialog setMonthMillis(long millis) {
        pickerLayout.setMonthMillis(millis);
        return this;
    }

    public TaskDatePickerDialog setOnDateChangedListener(OnDateChangedListener listener) {
        dateChangedListener = listener;
        return this;
    }

    /**
     * The inflated view becomes the layout's first child and is the one getCustomView returns from
     * then on.
     */
    public View addCustomView(int layoutId) {
        return pickerLayout.addCustomView(layoutId);
    }

    public View getCustomView() {
        return pickerLayout.customView;
    }

    /**
     * Measures and places the pickers and the custom view, keeps the header geometry and text, and
     * relays picker events to the dialog. It implements both picker callbacks so it can keep the
     * month and year pickers in step.
     */
    private class DatePickerLayout extends LinearLayout implements DatePicker.OnDateChangedListener, YearPicker.OnYearChangedListener {
        private int topPadding;
        private int titleTextSize;
        private int subtitleTextSize;
        private int headerHeight;
        private int headerTextColor;
        private int selectedTextColor;
        /**
         * Opaque black until applyStyle reads the text-header colour attribute.
         */
        private int backgroundColor = 0xff000000;
        private int padding;

        /**
         * True while the month picker is the visible one. setYearMode changes it and swaps the two
         * pickers with fades.
         */
        private boolean isDateShown = true;

        private YearPicker yearPicker;
        private DatePicker datePicker;
        private View customView;

        private boolean dayFirst = true;

        private Paint textPaint;
        private float dateButtonWidth;
        private float yearButtonWidth;
        private float headerBottom;
        private float centerX;

        private String monthText;
        private String dayOfWeekText;
        private String dayText;
        private String yearText;


        public DatePickerLayout(Context context) {
            super(context);

            init(context);
        }

        /**
         * The view is made visible when the animation starts, so it shows while its alpha rises
         * from 0 to 1 over the platform's medium animation time.
         */
        private void fadeIn(final View v) {
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    v.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(anim);
        }

        /**
         * The view is set GONE only in onAnimationEnd, so it stays visible through the fade and
         * only then stops taking layout space.
         */
        private void fadeOut(final View v) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(getContext().getResources().getInteger(android.R.integer.config_mediumAnimTime));
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    v.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            v.startAnimation(anim);
        }

        private void init(Context context) {
            // Centre alignment means any x coordinate given when drawing text with this paint is
            // the text's horizontal centre.
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);

            cornerRect = new RectF();
            cornerPath = new Path();

            // 8 dp converted to pixels for this display; used as the padding on both pickers.
            padding = ThemeUtil.dpToPx(context, 8);

            yearPicker = new YearPicker(context);
            datePicker = new DatePicker(context);

            yearPicker.setPadding(padding, padding, padding, padding);
            yearPicker.setOnYearChangedListener(this);
            datePicker.setContentPadding(padding, padding, padding, padding);
            datePicker.setOnDateChangedListener(this);

            // Only the date picker is added here; addCustomView inserts a custom view ahead of it.
            addView(datePicker);

            // Visibility follows isDateShown's starting value of true, so the month picker starts
            // visible and the year picker gone.
            yearPicker.setVisibility(isDateShown ? View.GONE : View.VISIBLE);
            datePicker.setVisibility(isDateShown ? View.VISIBLE : View.GONE);

            dayFirst = isMonthFirst();

            // A LinearLayout skips its own drawing by default; clearing this flag lets draw run
            // for this view.
            setWillNotDraw(false);

            // Default header text sizes. applyStyle replaces them when the style sets the matching
            // attributes.
            titleTextSize = context.getResources().getDimensionPixelOffset(R.dimen.abc_text_size_display_2_material);
            subtitleTextSize = context.getResources().getDimensionPixelOffset(R.dimen.abc_text_size_headline_material);
        }

        private boolean isMonthFirst() {
            // Compares the first positions of the month and day letters in the locale's full date
            // pattern. For a pattern like "EEEE, MMMM d, y", M is at 6 and d at 11, so the result
            // is true. indexOf returns -1 for a missing letter, which then counts as coming first.
            String pattern = ((SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.FULL)).toLocalizedPattern();

            return pattern.indexOf("M") < pattern.indexOf("d");
        }

        @Override
        public void onDateChanged(int oldDay, int oldMonth, int oldYear, int day, int month, int year) {
            // Skipped while the year picker is visible, so the year picker is pushed a new value
            // only when it is not the one on screen.
            if (isDateShown)
                yearPicker.setYear(year);

            // Any negative part means there is no selection, and the header strings are then
            // cleared instead of formatted.
            if (day >= 0 && month >= 0 && year >= 0) {
                Calendar calendar = datePicker.getCalendar();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, day);

                // The names come from the calendar after the new date is set, in the default
                // locale. For example, month 0 gives the short name of the first month.
                dayOfWeekText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault());
                monthText = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault());
                // Padded to a fixed width: day 5 becomes " 5" and year 987 becomes " 987".
                dayText = String.format("%2d", day);
                yearText = String.format("%4d", year);

                // The visible month moves only when the month or year changed; a new day within
                // the same month leaves the view where it is.
                if (oldMonth != month || oldYear != year)
                    datePicker.goTo(month, year);
            } else {
                dayOfWeekText = null;
                monthText = null;
                dayText = null;
                yearText = null;
            }

            // Marks the header text as changed; only the header area, from the top down to
            // contentTop + headerHeight, is invalidated.
            needsRefresh = true;

            invalidate(0, 0, contentWidth, contentTop + headerHeight);

            // The dialog's listener hears about the change only after the header state has been
            // updated.
            if (dateChangedListener != null)
                dateChangedListener.onDateChanged(oldDay, oldMonth, oldYear, day, month, year);
        }

        @Override
        public void onYearChanged(int oldYear, int newYear) {
            // In year mode a new year keeps the month picker's day and month and replaces only its
            // year. While the month picker is shown, the change is ignored here.
            if (!isDateShown) {
                datePicker.setDate(datePicker.getDay(), datePicker.getMonth(), newYear);
            }
        }


        @Override
        public void draw(Canvas canvas) {
            super.draw(canvas);
        }


        /**
         * The header outline is built in onSizeChanged; cornerRect is the scratch oval used for
         * its arcs.
         */
        private RectF cornerRect;
        private Path cornerPath;
        /**
         * Width of the header area and its vertical offset, both set in onSizeChanged and used for
         * layout, hit tests and invalidation.
         */
        private int contentWidth;
        private int contentTop;
        private boolean needsRefresh = true;

        public void applyStyle(int resId) {
            yearPicker.applyStyle(resId);
            datePicker.applyStyle(resId);
            // Both colours start as the date picker's selection colour and are replaced only when
            // the style sets the matching attribute.
            headerTextColor = selectedTextColor = datePicker.getSelectionColor();

            TypedArray a = getContext().obtainStyledAttributes(resId, com.rey.material.R.styleable.DatePickerDialog);
            // Visits only the attributes the style actually sets, so any attribute it leaves out
            // keeps its previous or default value.
            for (int i = 0, n = a.getIndexCount(); i < n; i++) {
                int attr = a.getIndex(i);

                if (attr == com.rey.material.R.styleable.DatePickerDialog_dp_headerPrimaryHeight)
                    topPadding = a.getDimensionPixelSize(attr, 0);
                else if (attr == com.rey.material.R.styleable.DatePickerDialog_dp_headerSecondaryHeight)
                    headerHeight = a.getDimensionPixelSize(attr, 0);
                else if (attr == com.rey.material.R.styleable.DatePickerDialog_dp_headerPrimaryColor)
                    headerTextColor = a.getColor(attr, 0);
                else if (attr == com.rey.material.R.styleable.DatePickerDialog_dp_headerSecondaryColor)
                    selectedTextColor = a.getColor(attr, 0);
                else if (attr == com.rey.material.R.styleable.DatePickerDialog_dp_headerPrimaryTextSize)
                    titleTextSize = a.getDimensionPixelSize(attr, 0);
                else if (attr == com.rey.material.R.styleable.DatePickerDialog_dp_headerSecondaryTextSize)
                    subtitleTextSize = a.getDimensionPixelSize(attr, 0);
                else if (attr == com.rey.material.R.styleable.DatePickerDialog_dp_textHeaderColor)
                    backgroundColor = a.getColor(attr, 0);
            }
            // The TypedArray must be recycled once it has been read; it is not used after this
            // line.
            a.recycle();

            // The header text uses the date picker's typeface, read after the picker has been
            // styled.
            textPaint.setTypeface(datePicker.getTypeface());
        }

        public Calendar getCalendar() {
            return datePicker.getCalendar();
        }

        public int getDay() {
            return datePicker.getDay();
        }

        public int getMonth() {
            return datePicker.getMonth();
        }

        public int getYear() {
            return datePicker.getYear();
        }

        public void setMonthMillis(long millis) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(millis);
            datePicker.goTo(c.get(Calendar.MONTH), c.get(Calendar.YEAR));
        }

        public void setDate(int day, int month, int year) {
            datePicker.setDate(day, month, year);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int w = right - left;
            int h = bottom - top;
            int dX = 0;
            int dY = 0;

            // When the configuration reports portrait, the header sits above the month picker;
            // otherwise the header is a strip to its left.
            boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;

            if (landscape) {
                // Pushes the picker down by the bottom edge of the header.
                dY = 0 + contentTop + headerHeight;
            } else {
                // Pushes the picker right by the width of the header strip.
                dX = 0 + contentWidth;
            }

            // The custom view runs from dX to the right edge with a fixed 180 dp height at the
            // top.
            if (customView != null)
                customView.layout(dX, 0, w, ThemeUtil.dpToPx(getContext(), 180));

            // Centres the picker in the space below dY. With h 1000, dY 300 and a measured height
            // of 600, the top is (1000 + 300 - 600) / 2 = 350; the bottom is always h.
            int padding = (h + dY - datePicker.getMeasuredHeight()) / 2;
            datePicker.layout(dX, padding, w, h);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = View.MeasureSpec.getSize(widthMeasureSpec);
            int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int h = View.MeasureSpec.getSize(heightMeasureSpec);
            int hMode = View.MeasureSpec.getMode(heightMeasureSpec);

            boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;

            if (landscape) {
                // Under an AT_MOST height, the children are measured at full width with no height
                // limit. The year picker gets the width spec for both sides, which makes it
                // square.
                if (hMode == View.MeasureSpec.AT_MOST) {
                    int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);
                    int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    customView.measure(wSpec, hSpec);
                    datePicker.measure(wSpec, hSpec);
                    yearPicker.measure(wSpec, wSpec);
                } else {
                    // The date picker's height from the previous measure pass serves as a floor,
                    // because the picker is remeasured only on the lines below. With h 1200,
                    // header 200, topPadding 100 and an old height of 600, this gives max(900,
                    // 600) = 900.
                    int contentHeight = Math.max(h - headerHeight - topPadding, datePicker.getMeasuredHeight());

                    int wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY);

                    customView.measure(wSpec, View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
                    datePicker.measure(wSpec, View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
                    yearPicker.measure(wSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    // The year picker is first measured freely, then fixed at the smaller of its
                    // own height and contentHeight. A height of 1500 against 900 gives exactly
                    // 900.
                    if (yearPicker.getMeasuredHeight() != contentHeight) {
                        yearPicker.measure(wSpec, View.MeasureSpec.makeMeasureSpec(Math.min(yearPicker.getMeasuredHeight(), contentHeight), View.MeasureSpec.EXACTLY));
                    }
                }

                // The layout always reports the full size it was given, whatever its children
                // measured.
                setMeasuredDimension(w, h);
            } else {
                if (hMode == View.MeasureSpec.AT_MOST) {
                    // Side-by-side arrangement: each child gets half the width, and the rest is
                    // left for the header strip.
                    int wSpec = View.MeasureSpec.makeMeasureSpec(w / 2, View.MeasureSpec.EXACTLY);
                    int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                    customView.measure(wSpec, hSpec);
                    datePicker.measure(wSpec, hSpec);
                    yearPicker.measure(wSpec, wSpec);
                } else {
                    // No header or top padding is subtracted here, because the header sits beside
                    // the picker; the date picker's previous height is again the floor.
                    int contentHeight = Math.max(h, datePicker.getMeasuredHeight());

                    int wSpec = View.MeasureSpec.makeMeasureSpec(w / 2, View.MeasureSpec.EXACTLY);

                    customView.measure(wSpec, View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
                    datePicker.measure(wSpec, View.MeasureSpec.makeMeasureSpec(contentHeight, View.MeasureSpec.EXACTLY));
                    yearPicker.measure(wSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

                    if (yearPicker.getMeasuredHeight() != contentHeight) {
                        yearPicker.measure(wSpec, View.MeasureSpec.makeMeasureSpec(Math.min(yearPicker.getMeasuredHeight(), contentHeight), View.MeasureSpec.EXACTLY));
                    }
                }

                setMeasuredDimension(w, h);
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true : false;

            if (landscape) {
                contentWidth = w;
                // The header is stacked above the picker, so both fit under contentTop. For
                // example, h 1000, header 200 and picker 600 give contentTop 200.
                contentTop = h - headerHeight - datePicker.getMeasuredHeight();

                cornerPath.reset();
                // A zero radius gives a plain rectangle as wide as the header area and as tall as
                // headerHeight.
                if (cornerRadius == 0) {
                    cornerPath.addRect(0, 0, contentWidth, headerHeight, Path.Direction.CW);
                } else {
                    // Traces the outline clockwise from the bottom-left: up the left edge, a
                    // quarter arc for the top-left corner (from 180 to 270 degrees), across the
                    // top, a quarter arc for the top-right corner, then down the right edge before
                    // closing along the bottom.
                    cornerPath.moveTo(0, headerHeight);
                    cornerPath.lineTo(0, cornerRadius);
                    cornerRect.set(0, 0, cornerRadius * 2, cornerRadius * 2);
                    cornerPath.arcTo(cornerRect, 180, 90, false);
                    cornerPath.lineTo(contentWidth - cornerRadius, 0);
                    cornerRect.set(contentWidth - cornerRadius * 2, 0, contentWidth, cornerRadius * 2);
                    cornerPath.arcTo(cornerRect, 270, 90, false);
                    cornerPath.lineTo(contentWidth, headerHeight);
                    cornerPath.close();
                }
            } else {
                // The header is a strip left of the picker, and its width is whatever the picker's
                // measured width leaves over.
                contentWidth = w - datePicker.getMeasuredWidth();
                contentTop = h - headerHeight;

                cornerPath.reset();
                if (cornerRadius == 0) {
                    cornerPath.addRect(0, 0, contentWidth, headerHeight, Path.Direction.CW);
                } else {
                    // Only the top-left corner is rounded here. The right edge meets the picker,
                    // so it runs straight from the top to the header's bottom.
                    cornerPath.moveTo(0, headerHeight);
                    cornerPath.lineTo(0, cornerRadius);
                    cornerRect.set(0, 0, cornerRadius * 2, cornerRadius * 2);
                    cornerPath.arcTo(cornerRect, 180, 90, false);
                    cornerPath.lineTo(contentWidth, 0);
                    cornerPath.lineTo(contentWidth, headerHeight);
                    cornerPath.close();
                }
            }

        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The children and the base view get the event first; the header hit tests apply only
            // when nothing has consumed it.
            boolean result = super.onTouchEvent(event);
            if (result)
                return result;
            else {
                switch (event.getAction()) {
                    // Returning true for a down is what makes the following up arrive here;
                    // returning false drops the rest of the gesture.
                    case MotionEvent.ACTION_DOWN:
                        // The upper area lies between headerHeight and headerBottom, centred on
                        // centerX. It claims the gesture only while isDateShown is false.
                        if (isPointInRect(centerX - yearButtonWidth / 2, headerHeight, centerX + yearButtonWidth / 2, headerBottom, event.getX(), event.getY())) {
                            return !isDateShown;
                        } else if (isPointInRect(centerX - dateButtonWidth / 2, headerBottom, centerX + dateButtonWidth / 2, headerHeight + contentTop, event.getX(), event.getY())) {
                            return isDateShown;
                        }
                        break;

                    // A release inside either area switches the mode through setYearMode, which
                    // itself ignores a mode equal to the current one.
                    case MotionEvent.ACTION_UP:
                        if (isPointInRect(centerX - yearButtonWidth / 2, headerHeight, centerX + yearButtonWidth / 2, headerBottom, event.getX(), event.getY())) {
                            setYearMode(true);
                            return true;
                        } else if (isPointInRect(centerX - dateButtonWidth / 2, headerBottom, centerX + dateButtonWidth / 2, headerHeight + contentTop, event.getX(), event.getY())) {
                            setYearMode(false);
                            return true;
                        }
                        break;
                }

                return false;
            }
        }

        /**
         * All four edges are inclusive. No point can match if x1 is greater than x2 or y1 is
         * greater than y2.
         */
        private boolean isPointInRect(float x1, float y1, float x2, float y2, float x, float y) {
            return x >= x1 && x <= x2 && y >= y1 && y <= y2;
        }

        /**
         * The year picker takes only the years; the day and month limits apply to the month picker
         * alone.
         */
        public void setDateRange(int minDay, int minMonth, int minYear, int maxDay, int maxMonth, int maxYear) {
            datePicker.setDateRange(minDay, minMonth, minYear, maxDay, maxMonth, maxYear);
            yearPicker.setYearRange(minYear, maxYear);
        }

        public void setDateRangeMillis(long minTimeMillis, long maxTimeMillis) {
            // One calendar is set twice. Each bound's fields are read before the next
            // setTimeInMillis; reading them afterwards would give the maximum values for both
            // bounds.
            Calendar c = datePicker.getCalendar();

            c.setTimeInMillis(minTimeMillis);
            int minDay = c.get(Calendar.DAY_OF_MONTH);
            int minMonth = c.get(Calendar.MONTH);
            int minYear = c.get(Calendar.YEAR);

            c.setTimeInMillis(maxTimeMillis);
            int maxDay = c.get(Calendar.DAY_OF_MONTH);
            int maxMonth = c.get(Calendar.MONTH);
            int maxYear = c.get(Calendar.YEAR);

            setDateRange(minDay, minMonth, minYear, maxDay, maxMonth, maxYear);
        }

        /**
         * Does nothing when the mode is unchanged, so repeated taps don't restart the fades.
         * Passing true shows the month picker, moved to its selected month and year; passing false
         * shows the year picker, scrolled to its year.
         */
        public void setYearMode(boolean mode) {
            if (isDateShown != mode) {
                isDateShown = mode;
                if (isDateShown) {
                    datePicker.goTo(datePicker.getMonth(), datePicker.getYear());
                    fadeOut(yearPicker);
                    fadeIn(datePicker);
                } else {
                    yearPicker.goTo(yearPicker.getYear());
                    fadeOut(datePicker);
                    fadeIn(yearPicker);
                }

                // Only the header region is invalidated; the pickers change through their own fade
                // animations.
                invalidate(0, 0, contentWidth, contentTop + headerHeight);
            }
        }

        public View addCustomView(int resId) {
            // Inflating without a parent ignores the layout attributes on the resource's root
            // view. Index 0 places the view before the date picker among the children.
            customView = LayoutInflater.from(getContext()).inflate(resId, null);
            addView(customView, 0);

            return customView;
        }

    }

    /**
     * Holds the range and selection for the dialog it builds. As that dialog's listener, it copies
     * every date change back, so the next build starts on the last chosen date.
     */
    public static class Builder extends Dialog.Builder implements OnDateChangedListener {
        /**
         * Lets the platform recreate a Builder from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<Builder> CREATOR = new Parcelable.Creator<Builder>() {
            @Override
            public Builder createFromParcel(Parcel source) {
                return new Builder(source);
            }

            @Override
            public Builder[] newArray(int size) {
                return new Builder[size];
            }
        };

        protected int minDay;
        protected int minMonth;
        protected int minYear;

        protected int maxDay;
        protected int maxMonth;
        protected int maxYear;

        protected int selectedDay;
        protected int selectedMonth;
        protected int selectedYear;


        public Builder() {
            this(R.style.Material_App_Dialog_DatePicker_Light);
        }

        public Builder(int styleId) {
            super(styleId);
            // The default selection is today. The range runs from the same day and month 12 years
            // back to 12 years ahead.
            Calendar c = Calendar.getInstance();

            selectedDay = c.get(Calendar.DAY_OF_MONTH);
            selectedMonth = c.get(Calendar.MONTH);
            selectedYear = c.get(Calendar.YEAR);

            minDay = selectedDay;
            minMonth = selectedMonth;
            minYear = selectedYear - 12;

            maxDay = minDay;
            maxMonth = minMonth;
            maxYear = selectedYear + 12;
        }

        protected Builder(Parcel in) {
            super(in);
        }

        @Override
        public void onDateChanged(int oldDay, int oldMonth, int oldYear, int day, int month, int year) {
            setDate(day, month, year);
        }

        @Override
        protected Dialog onBuild(Context context, int dialogTheme) {
            TaskDatePickerDialog dialog = new TaskDatePickerDialog(context, dialogTheme);
            // The range is set before the date, so the pickers already have their limits when the
            // date arrives.
            dialog.setDateRange(minDay, minMonth, minYear, maxDay, maxMonth, maxYear);
            dialog.setDate(selectedDay, selectedMonth, selectedYear);
            // The dialog holds a single listener, so a later setOnDateChangedListener call on the
            // dialog replaces the builder and it stops tracking changes.
            dialog.setOnDateChangedListener(this);

            return dialog;
        }

        @Override
        protected void onReadFromParcel(Parcel in) {
            // Reads in exactly the order onWriteToParcel writes: minimum, maximum, then selected,
            // each as day, month, year. A change to either order must be matched in the other.
            minDay = in.readInt();
            minMonth = in.readInt();
            minYear = in.readInt();

            maxDay = in.readInt();
            maxMonth = in.readInt();
            maxYear = in.readInt();

            selectedDay = in.readInt();
            selectedMonth = in.readInt();
            selectedYear = in.readInt();
        }

        @Override
        protected void onWriteToParcel(Parcel dest, int flags) {
            dest.writeInt(minDay);
            dest.writeInt(minMonth);
            dest.writeInt(minYear);

            dest.writeInt(maxDay);
            dest.writeInt(maxMonth);
            dest.writeInt(maxYear);

            dest.writeInt(selectedDay);
            dest.writeInt(selectedMonth);
            dest.writeInt(selectedYear);
        }

        /**
         * Stores the selection only; it reaches a dialog at the next build.
         */
        public Builder setDate(int day, int month, int year) {
            selectedDay = day;
            selectedMonth = month;
            selectedYear = year;

            return this;
        }
    }
}

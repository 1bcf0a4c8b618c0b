/*
 * Shows an appointments card with a header cell, a count, and a ViewPager holding one page per
 * appointment, or an empty-state text when there are none. setAppointmentsView posts to the
 * application handler, and setContent then switches to the activity's UI thread before it fills
 * the views. setViewPager builds a new adapter and, when there are two or more appointments, shows
 * the dot tabs and adds a page listener. That listener keeps the dots in step with the pages and
 * opens the full appointments list after a second settle on the last page. Clicks on the header,
 * on the empty text and on any page all end in clickListener, which launches the list and logs
 * analytics.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/*
 * Description:Appointment展示
 */

public class AppointmentsView extends LinearLayout implements CircleDotTabLayout.OnTabClickedListener {

    /**
     * Header cell that owns clickListener; page clicks and the last-page wrap call performClick on
     * it rather than launching the list themselves.
     */
    private View appointmentCell;
    private TextView titleText;
    private TextView countText;

    private ViewPager appointmentsViewPager;
    private TextView emptyText;                     //没有数据时候的文本提示
    private CircleDotTabLayout tabLayout;           //小灰点以及指示器
    private View vpContainer;
    /**
     * Loaded once in the constructor and given bounds in onFinishInflate, then shared by the
     * location ImageSpan on every page.
     */
    private Drawable locationIcon;
    /**
     * Opens the tasks-and-appointments screen on its appointments type and logs one tracker event
     * and one Firebase event.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            TasksAndApptsFragment.launch(getContext(), TasksAndApptsFragment.TYPE_APPOINTMENTS);
            GaProvider.trackEvent("Chime_Appointment", "Click Appointments Number");
            GaProvider.logFirebaseEvent("Chime_appt", "Appt_number");
        }
    };

    public AppointmentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        locationIcon = context.getResources().getDrawable(R.drawable.icon_location_vector);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Marks only the dot at currentIndex as selected and clears the rest; an index past the dot
     * count leaves every dot unselected.
     */
    private void updateTabSelection(int currentIndex) {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View v = tabLayout.getChildAt(i);
            v.setSelected(i == currentIndex);
        }
    }

    @Override
    public void onTabClicked(int position) {
        // Ignores -1, any position at or past the adapter's count, and clicks that arrive before
        // an adapter is set.
        if (position != -1 && appointmentsViewPager.getAdapter() != null
                && position < appointmentsViewPager.getAdapter().getCount()) {
            appointmentsViewPager.setCurrentItem(position);
        }
    }

    @Override
    protected void onFinishInflate() {
        // ImageSpan draws the drawable inside its bounds, so without these intrinsic-size bounds
        // the location icon would have no size to draw in.
        locationIcon.setBounds(0, 0, locationIcon.getIntrinsicWidth(),
                locationIcon.getIntrinsicHeight());

        appointmentCell = findViewById(R.id.chime_appointment_cell);
        titleText = (TextView) findViewById(R.id.appointment_title);
        countText = (TextView) findViewById(R.id.appointment_count);
        vpContainer = findViewById(R.id.vp_container);
        appointmentsViewPager = (ViewPager) findViewById(R.id.appointments_vp);
        tabLayout = (CircleDotTabLayout) findViewById(R.id.appointment_tabs);
        // Dot clicks come back to onTabClicked, which moves the pager.
        tabLayout.setTabClkListener(this);
        emptyText = (TextView) findViewById(R.id.empty_appointment_tv);

        appointmentCell.setOnClickListener(clickListener);
        emptyText.setOnClickListener(clickListener);

        super.onFinishInflate();
    }

    /**
     * 显示APPT，没有合法数据（列表为空等等）的时候，显示暂无数据的提示
     *
     * @param count     appt总数
     * @param apptItems 需要显示的appt
     */
    public void setAppointmentsView(final int count, final List<AppointmentItem> apptItems) {
        // The post defers the update to a later message on the application handler; setContent
        // then moves the work to the activity's UI thread.
        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                setContent(getResources().getString(R.string.appointment_title), count, apptItems);
            }
        });
    }

    public void setContent(final String titleString,
                           final int count,
                           final List<AppointmentItem> appts) {

        // runOnUiThread runs the block at once when already on the UI thread and posts it
        // otherwise, so the view updates always happen on that thread.
        VarComponent.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With a null or empty list, only the empty text, the pager container and the
                // count change; the title and this view's own visibility keep their previous
                // state.
                if (appts != null && appts.size() > 0) {
                    setVisibility(VISIBLE);
                    titleText.setText(titleString);
                    // The count comes from the caller, not from appts.size(): count 3 shows "3",
                    // and 0 or any negative value shows a blank count.
                    if (count > 0) {
                        countText.setText("" + count);
                    } else {
                        countText.setText("");
                    }
                    emptyText.setVisibility(GONE);
                    vpContainer.setVisibility(VISIBLE);
                    setViewPager(appts);
                } else {
                    emptyText.setVisibility(VISIBLE);
                    vpContainer.setVisibility(GONE);
                    countText.setText("");
                }
            }
        });
    }

    public void setViewPager(final List<AppointmentItem> appts) {
        // Every call builds a fresh adapter, which inflates and binds every page again.
        AppointmentsAdapter adapter = new AppointmentsAdapter(appts);
        appointmentsViewPager.setAdapter(adapter);
        // Removes the listener from the previous call so its flags stop firing; the listener added
        // below starts with wrapArmed, onLastPage and wrapped all false.
        appointmentsViewPager.clearOnPageChangeListeners();

        // A single appointment hides the dots and adds no listener, so the last-page wrap never
        // happens.
        if (appts.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setTabs(appts.size(), 0);
            appointmentsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                /*
                 *位于末页且滑动停止时，第一次只做标记，第二次才跳转；
                 *跳转过一次后不再触发。初始状态下都为false.
                 */
                boolean wrapArmed;
                // True while the selected page is the last dot's index.
                boolean onLastPage;
                // Latches after the first launch so the list opens at most once per listener.
                boolean wrapped;

                @Override
                public void onPageScrolled(int position, float positionOffset, int pixelsOffset) {
                }

                @Override
                public void onPageSelected(int position) {
                    updateTabSelection(position);
                    // Compares against the number of dots, not the adapter's count.
                    if (position == tabLayout.getChildCount() - 1) {
                        onLastPage = true;
                    } else {
                        onLastPage = false;
                        // Leaving the last page disarms the wrap, so the two-settle sequence
                        // starts over.
                        wrapArmed = false;
                    }
                    GaProvider.logFirebaseEvent("Chime_appt", "Appt_slide");

                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 0 is ViewPager's idle state. For example, a swipe onto the last page
                    // ends idle and arms the wrap. Another swipe past the end ends idle again on
                    // the same page, and that second settle clicks the header and sets wrapped.
                    if (!wrapped && onLastPage && state == 0 && appointmentsViewPager.getCurrentItem() == tabLayout.getChildCount() - 1) {
                        if (!wrapArmed) {
                            wrapArmed = true;
                        } else {
                            appointmentCell.performClick();
                            wrapped = true;
                        }
                    }
                }
            });
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Inflates and binds every page up front; instantiateItem and destroyItem only attach and
     * detach these cached views.
     */
    private class AppointmentsAdapter extends PagerAdapter {
        private List<AppointmentItem> items;
        private List<View> itemViews;
        private LayoutInflater inflater;

        public AppointmentsAdapter(List<AppointmentItem> items) {
            inflater = LayoutInflater.from(getContext());
            if (items != null) {
                this.items = items;
                // A null list leaves itemViews null, so getCount reports 0 and no page is built.
                itemViews = new ArrayList<>(items.size());

                for (int position = 0; position < items.size(); position++) {
                    View parentView = inflater.inflate(R.layout.chime_task_item, null);

                    bindItem(parentView, position);

                    itemViews.add(parentView);
                }
            }
        }

        private void bindItem(final View parentView, final int index) {
            final AppointmentItem item = items.get(index);
            ImageView imgIcon = (ImageView) parentView.findViewById(R.id.type_img);
            parentView.findViewById(R.id.task_content_line);
            parentView.findViewById(R.id.task_info_line);
            TextView tvTaskTime = (TextView) parentView.findViewById(R.id.task_time_tv);
            TextView tvTaskLocation = (TextView) parentView.findViewById(R.id.task_location_tv);
            TextView tvTaskLeadName = (TextView) parentView.findViewById(R.id.task_object_name_tv);
            TextView tvTaskContent = (TextView) parentView.findViewById(R.id.task_content);
            // An appointment today shows only its time; any other day shows the month-and-day
            // form.
            if (Methods.isToday(item.startTime)) {
                tvTaskTime.setText(Methods.formatTime(item.startTime));
            } else {
                tvTaskTime.setText(DateFormat.formatMonthDayOptional(item.startTime, true, false));
            }
            tvTaskTime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_task_time_mark, 0, 0, 0);
            tvTaskTime.setCompoundDrawablePadding(DensityUtil.dp2px(2.0F));
            ImageSpan imageSpan = new ImageSpan(locationIcon,
                    ImageSpan.ALIGN_BASELINE);
            // The span covers index 0, so the icon replaces the first space and the second space
            // leaves a gap. "12 Oak Rd" shows as the icon, a space, then the address, and a null
            // or empty address shows the icon, a space and "--".
            SpannableString spannableString = new SpannableString(TextUtils.isEmpty(item.address) ? "  --" : "  " + item.address);
            spannableString.setSpan(imageSpan, 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            tvTaskLocation.setText(spannableString);

            imgIcon.setImageResource(R.drawable.selector_ic_appt);

            // A null or empty description falls back to the placeholder string.
            if (!TextUtils.isEmpty(item.desc)) {
                tvTaskContent.setText(item.desc);
            } else {
                tvTaskContent.setText(getResources().getString(R.string.empty_appointment_desc));
            }
            tvTaskLeadName.setText(parentView.getContext().getResources().getString(R.string.with_lead_name, item.leadName));

            // A tap on a page behaves like a tap on the header, then logs its own page event.
            parentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    appointmentCell.performClick();
                    GaProvider.logFirebaseEvent("Chime_appt", "Appt_appt");
                }
            });

            parentView.findViewById(R.id.menuLayout).setVisibility(GONE);
            parentView.findViewById(R.id.follow_ups_diviver_line).setVisibility(GONE);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in itemViews so a later instantiateItem can add it
            // back.
            container.removeView(itemViews.get(position));
        }

        @Override
        public int getCount() {
            return itemViews != null ? itemViews.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Returns the view itself as the page key, which matches the identity check in
            // isViewFromObject.
            container.addView(itemViews.get(position));
            return itemViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }


    }

}

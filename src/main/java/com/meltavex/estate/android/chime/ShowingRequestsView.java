/*
 * Shows pending showing requests as a swipeable card strip inside a vertical LinearLayout that
 * stays hidden until content arrives. Callers pass a list of appointment items to
 * setShowingRequestsView or setContent. Both hop to the main thread, set the title and count, and
 * rebuild the ViewPager with a fresh adapter whose pages are all inflated up front. A row of dot
 * tabs mirrors the current page, and tapping a dot moves the pager. Taps on the header cell, the
 * empty-state text or any page body all reach one listener, as does a second settle on the last
 * page. That listener opens the full showing request screen and logs analytics.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.appointment.AppointmentItem;
import com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class ShowingRequestsView extends LinearLayout
        implements CircleDotTabLayout.OnTabClickedListener
{
    private View appointmentCell;
    private TextView titleView;
    private TextView countView;
    private View vpContainer;
    private ViewPager appointmentsPager;
    private CircleDotTabLayout tabLayout;
    private TextView emptyTextView;

    /**
     * Set on the header cell and the empty text. Page-body taps and the last-page gesture reach it
     * through appointmentCell.performClick, so each of these paths opens the request screen and
     * logs the same two analytics events.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            ShowingRequestsFragment.start(getContext());
            GaProvider.trackEvent("Chime_Showing Request","Click Showing Request Number");
            GaProvider.logFirebaseEvent("Chime_showingrequest","Showingrequest_number");
        }
    };


    public ShowingRequestsView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Marks only the tab child at index as selected and clears the rest; an index outside the
     * child range leaves every tab unselected.
     */
    private void selectTab(final int index)
    {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == index);
        }
    }

    @Override
    public void onTabClicked(final int index)
    {
        // -1 means no tab was hit; the upper bound is the adapter's page count.
        if (index != -1 && appointmentsPager.getAdapter() != null
                && index < appointmentsPager.getAdapter().getCount()) {
            appointmentsPager.setCurrentItem(index);
        }
    }

    /**
     * Looks up the child views once the XML is inflated, so every other method here depends on
     * inflation having finished. The view hides itself here and only becomes visible when
     * setContent receives items.
     */
    @Override
    protected void onFinishInflate()
    {
        appointmentCell = findViewById(R.id.chime_appointment_cell);
        titleView = (TextView) findViewById(R.id.appointment_title);
        countView = (TextView) findViewById(R.id.appointment_count);
        vpContainer = findViewById(R.id.vp_container);
        appointmentsPager = (ViewPager) findViewById(R.id.appointments_vp);
        tabLayout = (CircleDotTabLayout) findViewById(R.id.appointment_tabs);
        tabLayout.setTabClkListener(this);
        emptyTextView = (TextView) findViewById(R.id.empty_appointment_tv);
        appointmentCell.setOnClickListener(clickListener);
        emptyTextView.setOnClickListener(clickListener);
        setVisibility(View.GONE);
        super.onFinishInflate();
    }

    /**
     * Posts to the app activity's UI thread because callers may run on other threads. With no
     * items, isEmptyView chooses between two outcomes: showing the empty text in place of the
     * pager, which leaves the view's own visibility as it was, or hiding the whole view. Otherwise
     * the view is shown and the pager rebuilt.
     */
    public void setContent(final String title, final int totalCount, final List<AppointmentItem> items, final boolean isEmptyView) {
        VarComponent.getAppActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (items == null || items.size() <= 0) {
                    if (isEmptyView) {
                        emptyTextView.setVisibility(VISIBLE);
                        vpContainer.setVisibility(GONE);
                    } else {
                        ShowingRequestsView.this.setVisibility(View.GONE);
                    }
                    return;
                }
                setVisibility(VISIBLE);
                titleView.setText(title);
                // A count of 3 shows "3"; a count of zero or less blanks the label rather than
                // showing "0".
                if(totalCount > 0){
                    countView.setText(totalCount + "");
                }else {
                    countView.setText("");
                }
                emptyTextView.setVisibility(GONE);
                vpContainer.setVisibility(VISIBLE);
                setViewPager(items);
            }
        });
    }

    /**
     * Posts through the application handler, and setContent then posts again to the UI thread, so
     * the update lands two messages later. A null list hides the view. A non-null list is passed
     * on with isEmptyView false, so an empty list also ends up hiding the view instead of showing
     * the empty text.
     */
    public void setShowingRequestsView(final int yourTasksSize, final List<AppointmentItem> requestItems) {
        final List<AppointmentItem> items = requestItems;
        EstateApplication.getApplicationHandler().post(new Runnable() {
            @Override
            public void run() {
                if (items != null) {
                    setVisibility(View.VISIBLE);
                    setContent(getResources().getString(R.string.pending_request_group_title), yourTasksSize, items, false);
                }else {
                    ShowingRequestsView.this.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Each call installs a new adapter and drops earlier page listeners, so repeated calls don't
     * stack listeners or carry over old last-page flags.
     */
    public void setViewPager(final List<AppointmentItem> items) {
        AppointmentsAdapter adapter = new AppointmentsAdapter(items);
        appointmentsPager.setAdapter(adapter);
        appointmentsPager.clearOnPageChangeListeners();
        // A single page gets no dots and no last-page gesture, because its listener is never
        // added.
        if (items.size() > 1) {
            tabLayout.setVisibility(VISIBLE);
            tabLayout.setTabs(items.size(), 0);
            appointmentsPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Flags that live as long as this listener; they start fresh only when the next
                // setViewPager call replaces it.
                boolean onLastPage;
                boolean armed;
                boolean hasNavigated;
                @Override
                public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(final int position) {
                    selectTab(position);
                    // The last page is judged by tab count: 3 items give 3 tabs, so position 2 is
                    // last. Moving to any other page disarms the gesture, so the settle count
                    // starts over.
                    onLastPage = (position == tabLayout.getChildCount() - 1);
                    if (!onLastPage) {
                        armed = false;
                    }
                    GaProvider.logFirebaseEvent("Chime_showingrequest","Showingrequest_slide");
                }

                // Settling on the last page a second time opens the full list once.
                @Override
                public void onPageScrollStateChanged(final int state) {
                    // Trace with 3 pages: reaching page 2 and coming to rest arms the gesture.
                    // Dragging against the end and resting there again calls performClick.
                    // hasNavigated then blocks any further opens from this listener.
                    if (!hasNavigated && onLastPage
                            && state == ViewPager.SCROLL_STATE_IDLE
                            && appointmentsPager.getCurrentItem() == tabLayout.getChildCount() - 1) {
                        if (!armed) {
                            armed = true;
                        } else {
                            appointmentCell.performClick();
                            hasNavigated = true;
                        }
                    }
                }
            });
        } else {
            tabLayout.setVisibility(GONE);
        }
    }

    /**
     * Builds every page view in its constructor and keeps them all for its lifetime.
     * instantiateItem only attaches an existing view and destroyItem only detaches it, so a page
     * the pager drops comes back unchanged. A null list leaves views null, and getCount then
     * returns 0.
     */
    private class AppointmentsAdapter extends PagerAdapter
    {
        private LayoutInflater inflater;
        private List<View> views;
        private List<AppointmentItem> items;

        public AppointmentsAdapter(final List<AppointmentItem> itemsForView)
        {
            inflater = LayoutInflater.from(getContext());
            if (itemsForView != null) {
                items = itemsForView;
                views = new ArrayList<>(items.size());
                for (int i = 0; i < items.size(); i++) {
                    // Inflated without a parent; the page gets its layout params when
                    // instantiateItem adds it to the pager.
                    View view = inflater.inflate(R.layout.chime_showing_request_item, null);
                    bindItem(view, i);
                    views.add(view);
                }
            }
        }

        /**
         * Fills one page from items[pos] and wires its two tap targets. The accept button opens
         * the appointment editor for that item and its lead. The rest of the page behaves like a
         * tap on the header cell.
         */
        private void bindItem(final View view, final int pos)
        {
            final AppointmentItem appointment = items.get(pos);

            TextView createTimeView = (TextView) view.findViewById(R.id.showing_request_create_time_tv);
            TextView locationView = (TextView) view.findViewById(R.id.showing_request_location_tv);
            TextView descView = (TextView) view.findViewById(R.id.showing_request_desc_tv);
            TextView acceptView = (TextView) view.findViewById(R.id.showing_request_accept);
            TextView fromTv = (TextView) view.findViewById(R.id.showing_request_from_tv);
            TextView toTv = (TextView) view.findViewById(R.id.showing_request_to_tv);

            acceptView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditAppointmentFragment.start(getContext(),appointment, appointment.leadId, 3);
                    GaProvider.trackEventWithLabel("Chime_Showing Request","Accept Button","Click Accept Button");
                    GaProvider.logFirebaseEvent("Chime_showingrequest","Showingrequest_accept");
                }
            });
            // Requests created today show only a time of day; older ones show a month-and-day
            // date.
            if (Methods.isToday(appointment.createTime)) {
                createTimeView.setText(Methods.formatTime(appointment.createTime));
            } else {
                createTimeView.setText(DateFormat.formatMonthDayOptional(appointment.createTime, true, false));
            }

            // Two leading spaces pad the address; a null or empty address shows "  n/a".
            locationView.setText(TextUtils.isEmpty(appointment.address) ? "  n/a" : "  " + appointment.address);

            // TextUtils.isEmpty treats null and "" alike, so either one shows the placeholder
            // string.
            if (TextUtils.isEmpty(appointment.desc)) {
                descView.setText(getResources().getString(R.string.empty_showing_request_desc));
            } else {
                descView.setText(appointment.desc);
            }

            fromTv.setText(appointment.leadName);
            toTv.setText(appointment.mAssignName);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v)
                {
                    appointmentCell.performClick();
                }
            });
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            if (views != null ) {
                return views.size();
            }

            return 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view doubles as the page key, which is why isViewFromObject compares by
            // identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}

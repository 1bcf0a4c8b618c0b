/*
 * Binds a list of WeekItem rows into list_item_week views, using one child LinearLayout of
 * week_days_container for each day. A day is shown with its day number. It is greyed out and not
 * clickable if it lies before today; otherwise a click posts a DayClickedEvent on the BusProvider
 * bus. Selected days get white text, and a badge shows the day's undoneCount. setWeekItems
 * replaces the whole list and rebinds it, setDimmed rebinds every row when its value changes, and
 * setSettling only stores a flag.
 */
package com.meltavex.estate.android.widget.calendarview.calendar.weekslist;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.DateHelper;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.widget.calendarview.models.DayItem;
import com.meltavex.estate.android.widget.calendarview.models.WeekItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WeeksAdapter extends RecyclerView.Adapter<WeeksAdapter.WeekViewHolder> {

    /**
     * Reference day for the past and future split in bind; the same instance is passed to every
     * holder on binding.
     */
    private Calendar today;

    private Context context;

    private int normalTextColor;

    private int highlightColor;

    private int disabledTextColor;

    private boolean settling;

    private boolean dimmed;

    /**
     * The adapter's own list: setWeekItems copies into it, but getWeekItems hands out this same
     * instance, so changes made through it show only after a notify call.
     */
    private List<WeekItem> weekItems = new ArrayList<>();

    public WeeksAdapter(Context context, Calendar today, int normalTextColor, int highlightColor, int disabledTextColor) {
        this.today = today;
        this.context = context;
        this.normalTextColor = normalTextColor;
        this.highlightColor = highlightColor;
        this.disabledTextColor = disabledTextColor;
    }

    @Override
    public int getItemCount() {
        return weekItems.size();
    }

    public List<WeekItem> getWeekItems() {
        return weekItems;
    }

    @Override
    public void onBindViewHolder(WeekViewHolder holder, int position) {
        // Every row gets the adapter-wide today, so all rows judge past days against the same
        // instant.
        holder.bind(weekItems.get(position), today);
    }

    @Override
    public WeekViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View weekView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_week, parent, false);

        return new WeekViewHolder(weekView);
    }

    public void setSettling(boolean settling) {
        this.settling = settling;
    }

    public void setDimmed(boolean dimmed) {
        // An unchanged value returns early, which avoids a full rebind on every repeated drag
        // event from WeekListView.
        if (dimmed == this.dimmed) return;

        this.dimmed = dimmed;

        // Rebinds every row, from position 0 through the last item.
        notifyItemRangeChanged(0, weekItems.size());
    }

    public class WeekViewHolder extends RecyclerView.ViewHolder {

        /**
         * Day cells in the container's child order; bind indexes into this list by day position,
         * so the layout needs at least as many children as a week has days.
         */
        private List<LinearLayout> dayViews;

        public WeekViewHolder(View itemView) {
            super(itemView);
            bindDayViews((LinearLayout) itemView.findViewById(R.id.week_days_container));
        }

        private void bindDayViews(LinearLayout weekDaysLayout) {
            dayViews = new ArrayList<>();
            for (int i = 0; i < weekDaysLayout.getChildCount(); i++) {
                dayViews.add((LinearLayout) weekDaysLayout.getChildAt(i));
            }
        }

        public void bind(final WeekItem weekItem, Calendar today) {
            List<DayItem> days = weekItem.getDays();
            for (int i = 0; i < days.size(); i++) {
                final DayItem dayItem = days.get(i);

                LinearLayout dayViewP = dayViews.get(i);
                // A null date or a date at epoch time 0 marks a filler slot; its cell is made
                // INVISIBLE so the row keeps its spacing.
                if (dayItem.getDate() != null && dayItem.getDate().getTime() != 0) {
                    dayViewP.setVisibility(View.VISIBLE);
                    TextView dayView = (TextView) dayViewP.findViewById(R.id.view_day_day_label);
                    TextView undoneNumView = (TextView) dayViewP.findViewById(R.id.view_day_undone_num);
                    // Typeface, colour, alpha, click listener and badge are set on every path
                    // because holders are recycled and would otherwise keep another day's state.
                    dayView.setTypeface(null, Typeface.NORMAL);

                    dayView.setText(Integer.toString(dayItem.getDayOfMonth()));

                    // after() compares full instants, so a day whose Date is earlier than now but
                    // on today's date would count as past; the same-day check keeps today enabled
                    // and clickable.
                    if (today.getTime().after(dayItem.getDate()) && !DateHelper.isSameDayAsDate(today, dayItem.getDate())) {
                        dayView.setTextColor(disabledTextColor);
                        dayView.setAlpha(0.3f);
                        dayViewP.setOnClickListener(null);
                    } else {
                        dayView.setTextColor(normalTextColor);
                        dayView.setAlpha(1);
                        dayViewP.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The listener captures this dayItem, so each rebind installs a
                                // new listener for the day now shown.
                                BusProvider.getInstance().post(new Events.DayClickedEvent(dayItem));
                            }
                        });
                    }
                    // Selection overrides both the normal and the disabled colour with white, but
                    // a past day keeps its 0.3 alpha.
                    if (dayItem.isSelected()) {
                        dayView.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.white));
                    }
                    dayView.setSelected(dayItem.isSelected());
                    int undoneCount = dayItem.undoneCount;
                    if (undoneCount == 0) {
                        // INVISIBLE rather than GONE keeps the badge's space reserved.
                        undoneNumView.setVisibility(View.INVISIBLE);
                    } else {
                        // Counts above 99 show the over_num_text string: 100 shows that string,
                        // while 99 shows "99".
                        if (undoneCount > 99) {
                            undoneNumView.setText(context.getString(R.string.over_num_text));
                        } else {
                            undoneNumView.setText(String.valueOf(undoneCount));
                        }
                        undoneNumView.setVisibility(View.VISIBLE);
                    }
                } else {
                    dayViewP.setVisibility(View.INVISIBLE);
                }
            }
        }


    }

    /**
     * Copies the given elements, so later changes to the caller's list do not reach the adapter,
     * then rebinds everything.
     */
    public void setWeekItems(List<WeekItem> weekItems) {
        this.weekItems.clear();
        this.weekItems.addAll(weekItems);
        notifyDataSetChanged();
    }

}

/*
 * Feeds a horizontal list with fixed-width day cells of two kinds: an overdue summary cell for
 * entries whose dayOfMonth is 0, and a weekday-and-date cell for every other entry. getView picks
 * the layout by type, reuses holders stored in view tags, and colours each cell by its selected
 * state and undone count. It also remembers the last selected item it binds. Each cell's click
 * goes to the CalendarDayClick listener with the item and its position.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.view.AbsHListView;
import com.meltavex.estate.android.widget.calendarview.models.DayItem;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

/*
 * Description:对DayItem数据处理的Adapter
 */
public class CalendarDayAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<DayItem> dayItems = new ArrayList<>();
    /**
     * Type 0 marks the overdue cell and type 1 a normal day; getViewTypeCount must stay at 2 to
     * match these values.
     */
    private final int TYPE_OVERDUE = 0, TYPE_NORMAL = 1;
    /**
     * Read once when the adapter is built, with integer division: for example, 1080 px / 7 gives
     * 154, and the remainder is dropped.
     */
    private final int itemWidth = Variables.screenWidthForPortrait / 7;
    private CalendarDayClick clickListener;
    /**
     * Set by getView when it binds a selected item, or by setSelectedDay; getView never clears it.
     */
    private DayItem selectedDay;
    public CalendarDayAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller's edits change the data without a
     * notifyDataSetChanged.
     */
    public List<DayItem> getDayItems(){
        return dayItems;
    }

    @Override
    public int getCount() {
        return dayItems.size();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // Positions of -1 or past the end fall through to the overdue type, as does any item whose
        // dayOfMonth is 0.
        if (position != -1 && position < dayItems.size()) {
            DayItem item = dayItems.get(position);
            if(item.getDayOfMonth()!= 0){
                return TYPE_NORMAL;
            }
        }
        return TYPE_OVERDUE;
    }

    @Override
    public DayItem getItem(int position) {
        // Returns null outside the range, and getView then skips all binding for that position.
        if (position != -1 && position < dayItems.size()) {
            return dayItems.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public DayItem getSelectedDay() {
        return selectedDay;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DayItem item = getItem(position);
        if (item != null) {

            int type = getItemViewType(position);
            NormalDayViewHolder holder = null;
            OverdueViewHolder overdueViewHolder = null;
            // With two view types, a recycled convertView comes from the same type, so the tag
            // cast below matches the holder class.
            if(convertView == null) {
                if(type == TYPE_OVERDUE){
                    overdueViewHolder = new OverdueViewHolder();
                    convertView = inflater.inflate(R.layout.scroll_calendar_item_overdue, null);
                    overdueViewHolder.container = (RelativeLayout)convertView.findViewById(R.id.scroll_calendar_over_due_rl);
                    overdueViewHolder.label = (TextView)convertView.findViewById(R.id.over_due_tv);
                    overdueViewHolder.numberText = (TextView)convertView.findViewById(R.id.number_over_due_tv);
                    overdueViewHolder.divider = convertView.findViewById(R.id.vertical_divider);
                    convertView.setTag(overdueViewHolder);
                }else if(type == TYPE_NORMAL){
                    holder = new NormalDayViewHolder();
                    convertView = inflater.inflate(R.layout.scroll_calendar_item_normal_day, null);
                    holder.monthLabel = (TextView)convertView.findViewById(R.id.view_day_month_label);
                    holder.dayLabel = (TextView)convertView.findViewById(R.id.view_day_day_label);
                    holder.undoneNum = (TextView)convertView.findViewById(R.id.view_day_undone_num);
                    convertView.setTag(holder);
                }
                // Each cell is one seventh of the portrait screen width and fills the list's
                // height.
                convertView.setLayoutParams(new AbsHListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                if(type == TYPE_OVERDUE){
                    overdueViewHolder = (OverdueViewHolder)convertView.getTag();
                }else if(type == TYPE_NORMAL){
                    holder = (NormalDayViewHolder)convertView.getTag();
                }
            }

            if(type == TYPE_OVERDUE) {
                int countNum = item.undoneCount;
                // Counts above 99 show the over_num_text string, so 100 shows that string while 99
                // shows "99".
                if(countNum > 99){
                    overdueViewHolder.numberText.setText(context.getString(R.string.over_num_text));
                }else{
                    overdueViewHolder.numberText.setText(String.valueOf(countNum));
                }
                // A selected overdue cell gets a grey background, a hidden divider and light text.
                // An unselected one gets a white background and a visible divider, and its number
                // turns red only when the count is nonzero.
                if(item.isSelected()){
                    overdueViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.common_color_c6c8d1));
                    overdueViewHolder.divider.setVisibility(View.GONE);
                    overdueViewHolder.label.setTextColor(context.getResources().getColor(R.color.common_color_E2E3E7));
                    overdueViewHolder.numberText.setTextColor(context.getResources().getColor(R.color.common_color_E2E3E7));
                }else{
                    overdueViewHolder.label.setTextColor(context.getResources().getColor(R.color.common_color_a0a3af));
                    if (item.undoneCount != 0) {
                        overdueViewHolder.numberText.setTextColor(context.getResources().getColor(R.color.common_color_f0454c));
                    } else {
                        overdueViewHolder.numberText.setTextColor(context.getResources().getColor(R.color.common_color_E2E3E7));
                    }
                    overdueViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
                    overdueViewHolder.divider.setVisibility(View.VISIBLE);
                }
            } else if(type == TYPE_NORMAL){
                // getRank is used as a 1-based index into weekNames, so it must lie between 1 and
                // the array's length; a rank of 0 would throw.
                holder.monthLabel.setText(DateFormat.weekNames[item.getRank() - 1]);
                holder.dayLabel.setText(String.valueOf(item.getDayOfMonth()));
                holder.dayLabel.setSelected(item.isSelected());
                // INVISIBLE keeps the badge's space in the layout, so selecting a day or reaching
                // zero does not shift the labels.
                if (item.isSelected()) {
                    holder.undoneNum.setVisibility(View.INVISIBLE);
                } else {
                    if (item.undoneCount != 0) {
                        holder.undoneNum.setVisibility(View.VISIBLE);
                        int countNum = item.undoneCount;
                        if(countNum > 99){
                            holder.undoneNum.setText(context.getString(R.string.over_num_text));
                        }else{
                            holder.undoneNum.setText(String.valueOf(countNum));
                        }
                    } else {
                        holder.undoneNum.setVisibility(View.INVISIBLE);
                    }
                }
            }
            // Binding order decides the result, so selectedDay tracks the most recently bound
            // selected item.
            if (item.isSelected()) {
                selectedDay = item;
            }
        }
        // The listener is set again on every bind so that a recycled view reports the current item
        // and position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onDayClick(item, position);
                }
            }
        });

        return convertView;
    }
    public void setDayItems(List<DayItem> dayItems) {
        // Copies the caller's list into the adapter's own list, so later changes to that list have
        // no effect; null just empties it.
        this.dayItems.clear();
        if(dayItems != null) {
            this.dayItems.addAll(dayItems);
        }
        notifyDataSetChanged();
    }

    public void setClickListener(CalendarDayClick clickListener) {
        this.clickListener = clickListener;
    }
    public void setSelectedDay(DayItem selectedDay) {
        this.selectedDay = selectedDay;
    }

    private static class OverdueViewHolder {
        TextView label;
        TextView numberText;
        View divider;
        RelativeLayout container;
    }
    private static class NormalDayViewHolder {
        TextView monthLabel;
        TextView dayLabel;
        TextView undoneNum;
    }

    /**
     * Receives the clicked DayItem and its adapter position.
     */
    public interface CalendarDayClick{
        void onDayClick(DayItem dayItem , int position);
    }
}

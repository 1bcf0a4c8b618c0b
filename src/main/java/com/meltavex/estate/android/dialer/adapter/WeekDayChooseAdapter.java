/*
 * Shows one row per weekday with a checkbox and a working-hour range, in either a read-only or an
 * editable mode. setData fills the list, and setMode and setSaveButton must be called before rows
 * bind, since every bind derives colors, icon and enabled state from the mode. In editable mode
 * the adapter keeps the external save button enabled only while some day is selected, toggles
 * selection on checkbox clicks and opens WorkingTimeChooseFragment on row clicks. getSelectedHours
 * then hands the selected days' working hours to the caller.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.WeekDayChooseItem;
import com.meltavex.estate.android.dialer.model.WeekDayEnum;
import com.meltavex.estate.android.dialer.model.WorkingHourBean;
import com.meltavex.estate.android.dialer.view.WorkingTimeChooseFragment;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

/**
 * Week day chooser - list adapter
 */
public class WeekDayChooseAdapter extends RecyclerView.Adapter {

    public Context context;

    private List<WeekDayChooseItem> weekDays;

    private Drawable checkedIcon;
    private Drawable uncheckedIcon;
    private Drawable disabledIcon;

    int grayTextColor;
    int darkTextColor;
    int grayTransparentColor;
    int darkTransparentColor;

    /**
     * Per-bind colors, overwritten from mode at the start of each onBindViewHolder.
     */
    int chooseTimeColor;
    int dayNameColor;

    /**
     * 1 makes rows editable. Any other value, including the default 0, renders them read-only.
     */
    private int mode = 0;
    String startOfDayText;
    String endOfDayText;
    public RecyclerView recyclerView;

    private TextView saveButton;
    /**
     * Mirrors mode == 1 and is recomputed on every bind. It drives the row, checkbox and
     * save-button state.
     */
    boolean enabled = false;

    public WeekDayChooseAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
        this.weekDays = new ArrayList<>();
        this.saveButton = saveButton;
        this.recyclerView = recyclerView;
        if (weekDays == null) {
            weekDays = new ArrayList<>();
        }
        loadResources();
    }

    private void loadResources() {
        darkTextColor = ContextCompat.getColor(context, R.color.common_color_515666);
        darkTransparentColor = ContextCompat.getColor(context, R.color.common_color_515666_trans_30);
        grayTextColor = ContextCompat.getColor(context, R.color.common_color_a0a3af);
        grayTransparentColor = ContextCompat.getColor(context, R.color.common_color_a0a3af_transparent_40);
        checkedIcon = ContextCompat.getDrawable(context, R.drawable.chat_select_agent_checked);
        uncheckedIcon = ContextCompat.getDrawable(context, R.drawable.chat_select_agent_unchecked);
        disabledIcon = ContextCompat.getDrawable(context, R.drawable.chat_select_agent_disable);

        startOfDayText = EstateApplication.getContext().getResources().getString(R.string.work_hour_00_time);
        endOfDayText = EstateApplication.getContext().getResources().getString(R.string.work_hour_24_time);
    }

    @Override
    public int getItemCount() {
        if (weekDays != null && weekDays.size() > 0) {
            return weekDays.size();
        }
        return 0;
    }

    /**
     * Walks the rows in list order and collects each selected day's working hour. It returns an
     * empty list when nothing is selected.
     */
    public List<WorkingHourBean.WorkingHourInWeekdayFormatBean> getSelectedHours() {
        List<WorkingHourBean.WorkingHourInWeekdayFormatBean> selectedHours = new ArrayList<>();
        for (int i = 0; i < weekDays.size(); i++) {
            if (weekDays.get(i).isSelected()) {
                selectedHours.add(weekDays.get(i).getWorkingHour());
            }
        }
        return selectedHours;
    }

    /**
     * Replaces the rows with a copy of the given items, and null or empty leaves no rows. Row i is
     * labelled by WeekDayEnum.getDayByNum(i), so items must come in that day order.
     */
    public void setData(List<WeekDayChooseItem> selectedHours) {
        if (weekDays.size() > 0) {
            weekDays.clear();
        }
        if (selectedHours != null && selectedHours.size() > 0) {
            weekDays.addAll(selectedHours);
        }
        notifyDataSetChanged();
    }

    public void setSaveButton(TextView saveButton) {
        this.saveButton = saveButton;
    }

    /**
     * No refresh happens here, so the new mode shows only once rows are rebound.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Replaces one row and redraws all of them. A null item is ignored, and an index outside the
     * list throws from List.set.
     */
    public void setItem(int index, WeekDayChooseItem item) {
        if (item != null) {
            weekDays.set(index, item);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (mode == 1) {
            dayNameColor = darkTextColor;
            chooseTimeColor = grayTextColor;
            enabled = true;
        } else {
            dayNameColor = darkTransparentColor;
            chooseTimeColor = grayTransparentColor;
            enabled = false;
        }

        final int index = position;
        final ViewHolder viewHolder = (ViewHolder) holder;
        final WeekDayChooseItem item = weekDays.get(position);
        // The day label comes from the row position, not from the item.
        viewHolder.dayName.setText(WeekDayEnum.getDayByNum(index).name);

        viewHolder.dayName.setTextColor(dayNameColor);

        // The row reads as all day only when the start and end strings exactly equal the
        // configured 00 and 24 time texts. Otherwise each end is formatted separately and the two
        // are joined with a comma and a space.
        if (item.getWorkingHour().getStartTime().equals(startOfDayText) &&
                item.getWorkingHour().getEndTime().equals(endOfDayText)) {
            viewHolder.chooseTime.setText(context.getResources().getString(R.string.work_hour_all_day));
        } else {
            viewHolder.chooseTime.setText(Methods.formatWorkingHour(item.getWorkingHour().getStartTime())
                    + ", " + Methods.formatWorkingHour(item.getWorkingHour().getEndTime()));
        }

        viewHolder.chooseTime.setTextColor(chooseTimeColor);

        if (item.isSelected()) {
            viewHolder.checkDay.setChecked(true);
            if (enabled) {
                // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set
                // first. The three icons are single instances shared by every row.
                checkedIcon.setBounds(0, 0, checkedIcon.getMinimumWidth(), checkedIcon.getMinimumHeight());//设置边界
                viewHolder.checkDay.setCompoundDrawables(null, null, checkedIcon, null);
            } else {
                disabledIcon.setBounds(0, 0, disabledIcon.getMinimumWidth(), disabledIcon.getMinimumHeight());//设置边界
                viewHolder.checkDay.setCompoundDrawables(null, null, disabledIcon, null);
            }
        } else {
            viewHolder.checkDay.setChecked(false);
            uncheckedIcon.setBounds(0, 0, uncheckedIcon.getMinimumWidth(), uncheckedIcon.getMinimumHeight());//设置边界
            viewHolder.checkDay.setCompoundDrawables(null, null, uncheckedIcon, null);
        }

        // Read-only rows are disabled, which also blocks any click listener a recycled holder
        // still carries from an earlier editable bind.
        viewHolder.itemView.setEnabled(enabled);
        viewHolder.checkDay.setEnabled(enabled);

        if (enabled) {
            // Save is enabled only when at least one day is selected: with 0 selected it is
            // disabled, and with 1 or more it is enabled. All rows are rescanned on each bind, and
            // saveButton must already be set by then.
            if (getSelectedHours().size() < 1) {
                saveButton.setEnabled(false);
            } else {
                saveButton.setEnabled(true);
            }
            viewHolder.checkDay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.checkDay.setChecked(!viewHolder.checkDay.isChecked());
                    item.setChecked(!viewHolder.checkDay.isChecked());
                    // Rebinding every row recomputes the icons and the save button after a toggle.
                    notifyDataSetChanged();
                }
            });
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WorkingTimeChooseFragment.start(context, item.getWorkingHour());
                }
            });
        } else {
            // In read-only mode the save button stays enabled whatever is selected.
            saveButton.setEnabled(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).
                inflate(R.layout.dialer_week_day_item, parent, false));
    }

    /**
     * Static holder. ButterKnife.bind fills its annotated fields through the matching ViewBinding
     * class.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.check_day)
        CheckBox checkDay;
        @BindView(R.id.day_name)
        TextView dayName;
        @BindView(R.id.choose_time)
        TextView chooseTime;
        @BindView(R.id.week_day_item_rl)
        LinearLayout weekDayItemRl;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

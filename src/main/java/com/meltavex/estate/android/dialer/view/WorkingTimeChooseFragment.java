/*
 * Lets the user edit one weekday's working hours, either as all day or as a start and end on whole
 * hours, and posts the result on the event bus when Save is pressed. start() puts the bean into
 * the arguments, and onEnterCreated copies its weekday and times into workingHour. onCreateView
 * binds the views and then calls setupTimeViews, which reads that copy to pick the all-day state
 * or the two hour labels. Three kinds of state are kept in step: the "HH:00" strings in
 * workingHour, the int hours that Save compares, and the remembered texts that come back when
 * all-day is switched off.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.WeekDayEnum;
import com.meltavex.estate.android.dialer.model.WorkingHourBean;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.android.view.TimePickerUtil;
import com.meltavex.estate.utils.DateFormat;
import com.rey.material.app.TimePickerDialog;

import java.util.Calendar;

public class WorkingTimeChooseFragment extends BaseFragment {
	/**
	 * The working copy that the pickers and the switch edit and that Save posts; timeInfoBean is
	 * only read from, field by field.
	 */
	private WorkingHourBean.WorkingHourInWeekdayFormatBean workingHour  = new WorkingHourBean.WorkingHourInWeekdayFormatBean();
	private Calendar pickCalendar;
	private Calendar endPickCalendar;
	/**
	 * The start/end pair that marks a day as all day; setupTimeViews detects it by string equality
	 * on both times.
	 */
	private String allDayStart = EstateApplication.getContext().getString(R.string.work_hour_00_time);
	private String allDayEnd = EstateApplication.getContext().getString(R.string.work_hour_24_time);
	private String noonText = EstateApplication.getContext().getString(R.string.work_hour_12_pm);
	private String startTimeText;
	private String endTimeText;
	/**
	 * These become the remembered texts when a day opens as all day, so switching all-day off
	 * shows these defaults instead of the all-day pair.
	 */
	private String defaultStartTime = EstateApplication.getContext().getResources().getString(R.string.work_hour_default_start);
	private String defaultEndTime = EstateApplication.getContext().getResources().getString(R.string.work_hour_default_end);
	private String setTimeHint = EstateApplication.getContext().getResources().getString(R.string.work_hour_set_time);
	/**
	 * Whole hours compared by Save; 0 and 24 mirror the all-day pair so an all-day day always
	 * passes the check.
	 */
	private int startHour = 0;
	private int endHour = 24;
	private WorkingHourBean.WorkingHourInWeekdayFormatBean timeInfoBean;
	@BindView(R.id.is_all_day)
	SlipButton isAllDay;
	@BindView(R.id.time_all_day_ll)
	LinearLayout timeAllDayLl;
	@BindView(R.id.time_start_tv)
	TextView timeStartTv;
	@BindView(R.id.time_start_ll)
	LinearLayout timeStartLl;
	@BindView(R.id.time_end_tv)
	TextView timeEndTv;
	@BindView(R.id.time_end_ll)
	LinearLayout timeEndLl;
	@BindView(R.id.line1)
	View line1;
	@BindView(R.id.line2)
	View line2;
	@OnClick
	public void onViewClicked(View view){

		// Tapping a start or end view first sets the all-day switch off and then opens the picker
		// preset to the current hour; ids with no case here, such as the all-day row or switch, do
		// nothing.
		switch (view.getId()){
			case R.id.time_start_ll:
			case R.id.time_start_tv:
				isAllDay.setStatus(false);
				pickCalendar = Calendar.getInstance();
				showTimePicker(startHour,0);
				break;
			case R.id.time_end_ll:
				isAllDay.setStatus(false);
				endPickCalendar = Calendar.getInstance();
				showTimePicker(endHour,1);
				break;
			case R.id.time_end_tv:
				isAllDay.setStatus(false);
				pickCalendar = Calendar.getInstance();
				showTimePicker(endHour,1);
				break;
		}
	}

	// isStartPicker: 0 picks the start time, any other value the end time
	private void showTimePicker(int initHour, final int isStartPicker) {
		// Returns without opening a dialog when ClickUtil reports a fast click.
		if (ClickUtil.isFastClick()) {
			return;
		}
		// Only the hour is read back on confirm, so every stored time ends in ":00" whatever
		// minute the dialog shows.
		TimePickerDialog timePicker = TimePickerUtil.createDialogAt(getHostActivity(), initHour, DateFormat.getMinuteOfHour(0L));
		timePicker.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: picking 9 as start sets startHour to 9 and stores "09:00" in both the
				// bean and startTimeText, and the label shows it through
				// Methods.formatWorkingHour.
				int hour = timePicker.getHour();

				if (isStartPicker == 0){
					startHour = hour;
					startTimeText = formatHour(hour);
					workingHour.setStartTime(formatHour(hour));
					timeStartTv.setText(Methods.formatWorkingHour(startTimeText));
				}else {
					endHour = hour;
					endTimeText = formatHour(hour);
					workingHour.setEndTime(formatHour(hour));
					timeEndTv.setText(Methods.formatWorkingHour(endTimeText));
				}
				timePicker.dismiss();
			}
		});
		timePicker.show();
	}
	/**
	 * Pads one-digit hours to two places: 7 gives "07:00", 13 gives "13:00", 24 gives "24:00".
	 */
	public static String formatHour(int hour){
		if (hour<10){
			return "0"+hour+":00";
		}
		else {
			return hour+":00";
		}
	}

	/**
	 * Stores the bean under "timeinfo", the key onEnterCreated reads; a BaseActivity hosts the
	 * fragment itself, and any other context goes through BaseActivity.startFragment.
	 */
	public static void start(Context context, WorkingHourBean.WorkingHourInWeekdayFormatBean dto) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("timeinfo", dto);
		if (context instanceof BaseActivity) {
			BaseActivity activity = (BaseActivity) context;
			activity.startFragmentInternal(WorkingTimeChooseFragment.class, bundle, null);
		} else {
			BaseActivity.startFragment(context, WorkingTimeChooseFragment.class, bundle);
		}
	}

	/**
	 * Returns the number before the first colon: "09:00" gives 9, "24:00" gives 24; text that is
	 * not numeric there makes Integer.parseInt throw NumberFormatException.
	 */
	public static int parseHour(String time){
		String[] strs = time.split(":");
		return Integer.parseInt(strs[0]);
	}
	@Override
	public View createLeftTitleView(Context context, ViewGroup container) {
		// Back leaves without posting anything, so edits made here are dropped.
		ImageView backImageView = TitleBarUtils.createEmptyImageView(context);
		backImageView.setImageResource(R.drawable.chat_back_vector_selector);
		backImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getHostActivity() instanceof BaseActivity) {
					getHostActivity().goBack();
				} else {
					getHostActivity().finish();
				}
			}
		});
		return backImageView;
	}

	@Override
	public View createTitleView(Context context, ViewGroup container) {
		TextView textView = TitleBarUtils.createLeftTextButton(context, "Save");
		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Start later than end is refused with a toast (start 18, end 9); equal hours such
				// as 9 and 9 pass, and then the event, the back navigation and the log happen in
				// that order.
				if(startHour>endHour){
					Methods.showToast(getHostActivity().getResources().getString(R.string.appointment_end_little_than_start),false);
				}else {
					BusProvider.getInstance().post(new Events.DialerSetHoursEvent(workingHour));
					getHostActivity().goBack();
					GaProvider.logFirebaseEvent("Call","Call_more_workinghours_customer_save");
				}
			}
		});

		return textView;
	}

	public void setupTimeViews() {
		// The title comes from the weekday value copied in onEnterCreated.
		setTitle(WeekDayEnum.getDayByValue(workingHour.getWeekday()).name);
		// Only an exact match on both strings counts as all day; then the rows and dividers are
		// hidden and the hours keep their 0 and 24 defaults.
		if (workingHour.getStartTime().equals(allDayStart)&&workingHour.getEndTime().equals(allDayEnd)){
			isAllDay.setStatus(true);
			timeStartLl.setVisibility(View.GONE);
			timeEndLl.setVisibility(View.GONE);
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);
			startTimeText = defaultStartTime;
			endTimeText = defaultEndTime;
		}else {
			// For any other pair, the ints are parsed from the stored strings so Save compares
			// what was loaded.
			startTimeText = workingHour.getStartTime();
			endTimeText = workingHour.getEndTime();
			startHour = parseHour(startTimeText);
			endHour = parseHour(endTimeText);
			timeStartTv.setText(Methods.formatWorkingHour(startTimeText));
			timeEndTv.setText(Methods.formatWorkingHour(endTimeText));
		}
		isAllDay.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View v, boolean CheckState) {
				// Turning all-day on overwrites the bean and the hour ints. startTimeText and
				// endTimeText are kept so turning it off brings them back.
				if (CheckState){
					workingHour.setStartTime(allDayStart);
					workingHour.setEndTime(allDayEnd);
					startHour = 0;
					endHour = 24;
					timeStartLl.setVisibility(View.GONE);
					timeEndLl.setVisibility(View.GONE);
					line1.setVisibility(View.GONE);
					line2.setVisibility(View.GONE);
					GaProvider.logFirebaseEvent("Call","Call_more_workinghours_customer_allday");
				}else {
					timeStartLl.setVisibility(View.VISIBLE);
					timeEndLl.setVisibility(View.VISIBLE);
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.VISIBLE);
					workingHour.setStartTime(startTimeText);
					workingHour.setEndTime(endTimeText);
					startHour = parseHour(startTimeText);
					endHour = parseHour(endTimeText);
					timeStartTv.setText(Methods.formatWorkingHour(startTimeText));
					timeEndTv.setText(Methods.formatWorkingHour(endTimeText));
				}
			}
		});
	}

	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		// With no arguments, workingHour keeps the fresh bean it was created with.
		if (arguments != null) {
			timeInfoBean = (WorkingHourBean.WorkingHourInWeekdayFormatBean) arguments.getParcelable("timeinfo");
			workingHour.setEndTime(timeInfoBean.getEndTime());
			workingHour.setStartTime(timeInfoBean.getStartTime());
			workingHour.setWeekday(timeInfoBean.getWeekday());
		}
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		// Because a root is passed, inflate attaches the layout to viewGroup and returns
		// viewGroup, so binding searches from there.
		View v = inflater.inflate(R.layout.dialer_time_choose, viewGroup);
		// Binding must come first: setupTimeViews writes to the bound views.
		ButterKnife.bind(this,v);
		setupTimeViews();
		return v;
	}
}

/*
 * Lets the user pick a from day and a to day for a custom time range and returns them to the
 * launching activity as millisecond times under "from" and "to", with "custom" set to true. The
 * allowed span runs from the user's creation time to the moment the view was created. The starting
 * days come from the "from_time" and "to_time" arguments when both are positive, and otherwise
 * cover the whole span. A from pick is stored as the start of its day, a to pick as the last
 * millisecond of its day, and each picker is bounded by the other's current value.
 */
package com.meltavex.estate.android.chime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.view.DatePickerUtil;
import com.meltavex.estate.utils.DateFormat;
import com.rey.material.app.DatePickerDialog;
import com.rey.material.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * 自定义日期的选择
 *
 */
public class CustomDateFragment extends BaseFragment {

	private TextView doneButton;
	private LinearLayout fromLayout;
	private LinearLayout toLayout;

	private TextView fromDateText;
	private TextView toDateText;
	/**
	 * Each flag is set when its picker's positive action runs; the done button is enabled only
	 * after both have been confirmed.
	 */
	boolean fromSelected = false;
	boolean toSelected = false;

	private DatePickerDialog fromPicker;
	private DatePickerDialog toPicker;

	/**
	 * maxTime is the moment the view was created and minTime the user's creation time from
	 * SettingManager; both pickers start limited to this span.
	 */
	private long maxTime;
	private long minTime;
	/**
	 * Zero when the argument is absent; used only when both are positive.
	 */
	private long initialFromTime;
	private long initialToTime;

	private void initViews(View container_) {
		fromLayout = (LinearLayout) container_.findViewById(R.id.from_ly);
		toLayout = (LinearLayout) container_.findViewById(R.id.to_ly);

		fromDateText = (TextView) container_.findViewById(R.id.from_date);
		toDateText = (TextView) container_.findViewById(R.id.to_date);

		if (initialFromTime > 0 && initialToTime > 0) {
			fromTime = initialFromTime;
			toTime = initialToTime;
		} else {
			fromTime = minTime;
			toTime = maxTime;
		}

		fromDateText.setText(DateFormat.formatWithPattern("yyyy-MM-dd", fromTime));
		toDateText.setText(DateFormat.formatWithPattern("yyyy-MM-dd", toTime));

		fromLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// toTime is passed to dateRange only when it is positive and before maxTime. Otherwise
				// the values given in onCreateView stay.
				if (toTime > 0 && toTime < maxTime) {
					fromPicker.dateRange(minTime, toTime);
				}
				fromPicker.show();
			}
		});

		toLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Same rule on the other side: the lower bound moves up to fromTime only when it
				// is positive and before maxTime.
				if (fromTime > 0 && fromTime < maxTime) {
					toPicker.dateRange(fromTime, maxTime);
				}
				toPicker.show();
			}
		});
	}

	@Override
	public String getPageTitle() {
		return getHostResources().getString(R.string.custom);
	}

	private long fromTime;
	private long toTime;
	
	@Override
	public View createTitleView(Context mContext, ViewGroup ancestor) {
		if (doneButton == null) {
			doneButton = TitleBarUtils.createLeftTextButton(mContext, getHostResources().getString(R.string.done));
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// fromTime and toTime are sent as they stand, so a picker that was never
					// confirmed contributes its starting value.
					Intent i = new Intent();
					i.putExtra("custom",true);
					i.putExtra("from",fromTime);
					i.putExtra("to",toTime);
					getHostActivity().setResult(Activity.RESULT_OK, i);
					getHostActivity().finish();
					GaProvider.trackEventWithLabel("Chime_Reporting", "Time Range Filters","Click Custom_Done");
				}
			});
		}
		return doneButton;
	}

	@Override
	public void onEnterCreated(Bundle params) {
		super.onEnterCreated(params);
		initialFromTime = arguments.containsKey("from_time")?arguments.getLong("from_time",0):0;
		initialToTime = arguments.containsKey("to_time")?arguments.getLong("to_time",0):0;
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle params) {
		View container_ = inflater.inflate(R.layout.custom_date_fragment_layout, container);
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Set here, before initViews, which reads minTime and maxTime for the default range.
		maxTime = calendar.getTimeInMillis();
		minTime = SettingManager.getInstance().getUserCreateTime();

		if (initialFromTime > 0 && initialToTime > 0) {
			calendar.setTimeInMillis(initialFromTime);
			fromPicker = DatePickerUtil.createDatePickerDialog(getHostActivity(),calendar);

			calendar.setTimeInMillis(initialToTime);
			toPicker = DatePickerUtil.createDatePickerDialog(getHostActivity(),calendar);

		} else {
			calendar.setTimeInMillis(minTime);
			fromPicker = DatePickerUtil.createDatePickerDialog(getHostActivity(),calendar);

			calendar.setTimeInMillis(maxTime);
			toPicker = DatePickerUtil.createDatePickerDialog(getHostActivity(),calendar);
		}
		// Both pickers start with the whole span; the click handlers in initViews narrow it before
		// each show.
		fromPicker.dateRange(minTime, maxTime);
		toPicker.dateRange(minTime, maxTime);
		fromPicker.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mCalender = fromPicker.getCalendar();
				// Clearing the time of day makes fromTime midnight at the start of the picked day
				// in the calendar's time zone.
				mCalender.set(Calendar.MILLISECOND, 0);
				mCalender.set(Calendar.SECOND, 0);
				mCalender.set(Calendar.MINUTE, 0);
				mCalender.set(Calendar.HOUR_OF_DAY, 0);
				mCalender.set(Calendar.DATE, fromPicker.getDay());
				mCalender.set(Calendar.MONTH, fromPicker.getMonth());
				mCalender.set(Calendar.YEAR, fromPicker.getYear());

				fromTime = mCalender.getTimeInMillis();
				fromDateText.setText(DateFormat.formatWithPattern("yyyy-MM-dd", fromTime));
				fromPicker.dismiss();
				fromSelected = true;
				if(toSelected){
					doneButton.setEnabled(true);
				}
			}
		});

		toPicker.positiveActionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar mCalender = toPicker.getCalendar();
				mCalender.set(Calendar.MILLISECOND, 0);
				mCalender.set(Calendar.SECOND, 0);
				mCalender.set(Calendar.MINUTE, 0);
				mCalender.set(Calendar.HOUR_OF_DAY, 0);
				// Midnight of the following day minus 1 ms gives the last millisecond of the
				// picked day, so that day is inside the range. All fields are set before
				// getTimeInMillis, so on a lenient calendar the 31st plus one in a 31-day month
				// rolls to the 1st of the next month.
				mCalender.set(Calendar.DATE, toPicker.getDay() + 1);
				mCalender.set(Calendar.MONTH, toPicker.getMonth());
				mCalender.set(Calendar.YEAR, toPicker.getYear());

				toTime = mCalender.getTimeInMillis() - 1;
				toDateText.setText(DateFormat.formatWithPattern("yyyy-MM-dd", toTime));
				toPicker.dismiss();
				toSelected = true;
				if(fromSelected){
					doneButton.setEnabled(true);
				}
			}
		});
		// Runs last because its click handlers use fromPicker and toPicker and its defaults use
		// minTime and maxTime.
		initViews(container_);
		return container_;
	}
}

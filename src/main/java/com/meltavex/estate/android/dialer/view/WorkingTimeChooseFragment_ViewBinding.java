/*
 * Binds the fragment's views by id and sends their clicks to onViewClicked. The constructor looks
 * up each required view in source and casts it into the matching target field. On six of those
 * views it sets a debouncing listener that forwards to onViewClicked, and it keeps those six so
 * unbind can clear their listeners. line1 and line2 are only assigned.
 */
package com.meltavex.estate.android.dialer.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.SlipButton;

public class WorkingTimeChooseFragment_ViewBinding implements Unbinder {
	/**
	 * Held so the listeners can reach the fragment; unbind sets it to null.
	 */
	private WorkingTimeChooseFragment target;

	/**
	 * Each kept view is one that got a listener; unbind uses them to remove those listeners.
	 */
	private View isAllDayView;

	private View timeAllDayLlView;

	private View timeEndLlView;

	private View timeStartLlView;

	private View timeStartTvView;

	private View timeEndTvView;

	@UiThread
	public WorkingTimeChooseFragment_ViewBinding(final WorkingTimeChooseFragment target, View source) {
		this.target = target;

		View view;
		/** 找到Id为R.id.is_all_day的控件, 并强制转换为SlipButton, 赋值给 target 中的 isAllDay 字段上. */
		view = Utils.findRequiredView(source, R.id.is_all_day, "field 'isAllDay' and method 'onViewClicked'");
		// castView checks the type and reports a mismatch under the same id and field name.
		target.isAllDay = Utils.castView(view, R.id.is_all_day, "field 'isAllDay'", SlipButton.class);
		this.isAllDayView = view;
		// The debouncing listener ignores rapid repeat clicks shared across all debounced
		// listeners, then calls doClick.
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				// The clicked view is passed through, so onViewClicked can switch on its id.
				target.onViewClicked(p0);
			}
		});

		/** 找到Id为R.id.time_all_day_ll的控件, 并强制转换为LinearLayout, 赋值给 target 中的 timeAllDayLl 字段上. */
		view = Utils.findRequiredView(source, R.id.time_all_day_ll, "field 'timeAllDayLl' and method 'onViewClicked'");
		target.timeAllDayLl = Utils.castView(view, R.id.time_all_day_ll, "field 'timeAllDayLl'", LinearLayout.class);
		this.timeAllDayLlView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});

		/** 找到Id为R.id.time_start_tv的控件, 并强制转换为TextView, 赋值给 target 中的 timeStartTv 字段上. */
		view = Utils.findRequiredView(source, R.id.time_start_tv, "field 'timeStartTv' and method 'onViewClicked'");
		target.timeStartTv = Utils.castView(view, R.id.time_start_tv, "field 'timeStartTv'", TextView.class);
		this.timeStartTvView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});

		/** 找到Id为R.id.time_start_ll的控件, 并强制转换为LinearLayout, 赋值给 target 中的 timeStartLl 字段上. */
		view = Utils.findRequiredView(source, R.id.time_start_ll, "field 'timeStartLl' and method 'onViewClicked'");
		target.timeStartLl = Utils.castView(view, R.id.time_start_ll, "field 'timeStartLl'", LinearLayout.class);
		this.timeStartLlView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});

		/** 找到Id为R.id.time_end_tv的控件, 并强制转换为TextView, 赋值给 target 中的 timeEndTv 字段上. */
		view = Utils.findRequiredView(source, R.id.time_end_tv, "field 'timeEndTv' and method 'onViewClicked'");
		target.timeEndTv = Utils.castView(view, R.id.time_end_tv, "field 'timeEndTv'", TextView.class);
		this.timeEndTvView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});

		/** 找到Id为R.id.time_end_ll的控件, 并强制转换为LinearLayout, 赋值给 target 中的 timeEndLl 字段上. */
		view = Utils.findRequiredView(source, R.id.time_end_ll, "field 'timeEndLl' and method 'onViewClicked'");
		target.timeEndLl = Utils.castView(view, R.id.time_end_ll, "field 'timeEndLl'", LinearLayout.class);
		this.timeEndLlView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {

			@Override
			public void doClick(View p0) {
				target.onViewClicked(p0);
			}
		});

		/** 找到Id为R.id.line1的控件, 并强制转换为 View, 赋值给 target 中的 line1 字段上. */
		target.line1 = Utils.findRequiredView(source, R.id.line1, "field 'line1'");

		/** 找到Id为R.id.line2的控件, 并强制转换为 View, 赋值给 target 中的 line2 字段上. */
		target.line2 = Utils.findRequiredView(source, R.id.line2, "field 'line2'");


	}

	/** UnBinder接口要求的方法 */
	@Override
	public void unbind() {
		// Clearing the target and then the six listeners stops the views from calling into the
		// fragment after unbinding.
		this.target = null;

		this.isAllDayView.setOnClickListener(null);

		this.timeAllDayLlView.setOnClickListener(null);

		this.timeStartTvView.setOnClickListener(null);

		this.timeStartLlView.setOnClickListener(null);

		this.timeEndTvView.setOnClickListener(null);

		this.timeEndLlView.setOnClickListener(null);


	}
}

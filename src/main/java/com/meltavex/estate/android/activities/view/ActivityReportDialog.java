/*
 * Shows a full-screen dialog that reports how often a lead searched, viewed, saved, opened email
 * and requested to sell, with each count highlighted inside a formatted string resource. The
 * constructor inflates the layout and binds the views once, and onCreate installs that view. The
 * Builder creates the dialog lazily, and setCounts clamps negative counts to zero and hands the
 * numbers to setFootprintText, which fills the header line and then each count row through
 * setCountText. build must be called before setCounts, because setCounts does nothing while no
 * dialog exists.
 */
package com.meltavex.estate.android.activities.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;

/**
 * Full-screen report of a lead's activity counts. It is only shown while its context is an
 * Activity that is not finishing, and dismissed while that Activity is not destroyed.
 */
public class ActivityReportDialog extends Dialog {

	/**
	 * Kept so that show and dismiss can check the Activity's state, and so the text methods can
	 * resolve strings and colors.
	 */
	private Context context;
	private View contentView;

	private ImageView closeIcon;
	private TextView leadText;
	private TextView searchCountText;
	private TextView viewCountText;
	private TextView saveCountText;
	private TextView openEmailText;
	private TextView sellText;

	public ActivityReportDialog(Context context) {
		this(context, R.style.EstateDialog);
	}

	public ActivityReportDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		// Inflated with a null parent, so the root's own layout parameters are not applied;
		// onCreate supplies WRAP_CONTENT params instead.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.activity_report_dialog_layout, null);
		bindViews();
	}

	/**
	 * Only counts above one take the plural unit, so 0 and 1 both take the singular: for example 0
	 * gives one and 2 gives more.
	 */
	private String pickTimeUnit(int count, String one, String more) {

		StringBuffer unit = new StringBuffer();
		if (count > 1) {
			unit.append(more);
		} else {
			unit.append(one);
		}
		return unit.toString();
	}

	private void bindViews() {

		closeIcon = (ImageView) contentView.findViewById(R.id.close_iv);
		leadText = (TextView) contentView.findViewById(R.id.report_lead_tv);
		searchCountText = (TextView) contentView
				.findViewById(R.id.search_count_tv);
		viewCountText = (TextView) contentView.findViewById(R.id.view_count_tv);
		saveCountText = (TextView) contentView.findViewById(R.id.save_count_tv);
		openEmailText = (TextView) contentView.findViewById(R.id.open_email_tv);
		sellText = (TextView) contentView.findViewById(R.id.sell_tv);

		// The close icon calls the overridden dismiss, so it goes through the same Activity check.
		closeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

	/**
	 * Formats the resource with the count and unit, colors the whole line and sets it to 14 dp,
	 * then recolors only the count's digits. startIndex must be the offset where the count lands
	 * in the formatted text; for count 12 the darker color covers the two characters starting at
	 * startIndex. Nothing changes when the view or the context is null.
	 */
	private void setCountText(int resourceId, int startIndex, int count,
			String unit, TextView textView) {
		if (null == textView || null == context) {
			return;
		}
		String content = context.getString(resourceId, count, unit);
		SpannableString spanStr = new SpannableString(content);
		spanStr.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.common_color_505050)), 0, spanStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, spanStr.length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		spanStr.setSpan(
				new ForegroundColorSpan(context.getResources().getColor(
						R.color.common_color_282828)), startIndex, startIndex
						+ String.valueOf(count).length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		textView.setText(spanStr);
	}

	private void setFootprintText(int footprintCount, int searchCount,
			int viewCount, int saveCount, int openEmailCount, int sellCount) {
		if (null == context) {
			return;
		}
		// Both branches style the header the same way and differ only in the string resource: a
		// count above one uses the plural form, while 0 and 1 use the singular. The count's digits
		// are located at their first occurrence with indexOf and set to black at 20 dp over a 15
		// dp base; for 7 the span covers one character.
		if (footprintCount > 1) {
			String leadTextStr = context.getString(
					R.string.active_report_dialog_footprint_more, footprintCount);
			SpannableString leadTextSpanStr = new SpannableString(leadTextStr);

			leadTextSpanStr.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.common_color_282828)), 0,
							leadTextSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadTextSpanStr.setSpan(new AbsoluteSizeSpan(15, true), 0,
					leadTextSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadTextSpanStr.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.black)),
							leadTextStr.indexOf(String
									.valueOf(footprintCount)),
									leadTextStr.indexOf(String
											.valueOf(footprintCount))
											+ String.valueOf(footprintCount).length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadTextSpanStr.setSpan(
					new AbsoluteSizeSpan(20, true),
					leadTextStr.indexOf(String.valueOf(footprintCount)),
					leadTextStr.indexOf(String.valueOf(footprintCount))
					+ String.valueOf(footprintCount).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadText.setText(leadTextSpanStr);

		} else {
			String leadTextStr = context
					.getString(R.string.active_report_dialog_footprint_1, footprintCount);
			SpannableString leadTextSpanStr = new SpannableString(leadTextStr);

			leadTextSpanStr.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.common_color_282828)), 0,
							leadTextSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadTextSpanStr.setSpan(new AbsoluteSizeSpan(15, true), 0,
					leadTextSpanStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadTextSpanStr.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.black)),
							leadTextStr.indexOf(String
									.valueOf(footprintCount)),
									leadTextStr.indexOf(String
											.valueOf(footprintCount))
											+ String.valueOf(footprintCount).length(),
											Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadTextSpanStr.setSpan(
					new AbsoluteSizeSpan(20, true),
					leadTextStr.indexOf(String.valueOf(footprintCount)),
					leadTextStr.indexOf(String.valueOf(footprintCount))
					+ String.valueOf(footprintCount).length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			leadText.setText(leadTextSpanStr);
		}
		// Both unit strings are read once and shared by all five rows.
		String one = context.getResources().getString(
				R.string.active_report_dialog_time_one);
		String more = context.getResources().getString(
				R.string.active_report_dialog_time_more);
		// The start offsets passed here are fixed for each resource, so changing the wording of
		// those strings requires updating the matching offset.
		setCountText(R.string.active_report_dialog_searched, 18, searchCount,
				pickTimeUnit(searchCount, one, more), searchCountText);

		setCountText(R.string.active_report_dialog_viewed, 16, viewCount,
				pickTimeUnit(viewCount, one, more), viewCountText);

		setCountText(R.string.active_report_dialog_saved, 15, saveCount,
				pickTimeUnit(saveCount, one, more), saveCountText);

		setCountText(R.string.active_report_dialog_open_email, 13,
				openEmailCount, pickTimeUnit(openEmailCount, one, more),
				openEmailText);

		setCountText(R.string.active_report_dialog_sell, 24, sellCount,
				pickTimeUnit(sellCount, one, more), sellText);
	}

	@Override
	public void dismiss() {
		// Skipped when the context isn't an Activity or is destroyed, so no window call is made
		// for a destroyed Activity.
		if (!(context instanceof Activity) || ((Activity) context).isDestroyed()) {
			return;
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(contentView, new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void show() {
		// Skipped when the context is not an Activity or the Activity is finishing, so no window
		// is added for an Activity that is going away.
		if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
			return;
		}
		super.show();

		// This runs after super.show. When a window exists, it is centered and stretched to the
		// display's full width and height, which overrides the WRAP_CONTENT given in onCreate.
		Window dialogWindow = getWindow();
		
		if(null == dialogWindow){
			return;
		}
		dialogWindow.setGravity(Gravity.CENTER);

		Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		lp.width = d.getWidth();
		lp.height = d.getHeight();
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Holds one dialog per builder: build creates it on the first call and returns the same
	 * instance afterward. The count fields keep the last values passed to setCounts.
	 */
	public static class Builder {
		private ActivityReportDialog dialog;
		private Context context;

		private int searchCount;
		private int viewCount;
		private int saveCount;
		private int openEmailCount;
		private int sellCount;
		private int footprintCount;

		public Builder(Context context) {
			this.context = context;
		}

		public ActivityReportDialog build() {
			if (dialog == null) {
				dialog = new ActivityReportDialog(context);
			}
			return dialog;
		}

		public void setCounts(int searchCount, int viewCount, int saveCount,
				int openEmailCount, int sellCount, int footprintCount) {
			if (dialog == null) {
				return;
			}
			// Negative counts are shown as 0, while footprintCount is passed through unclamped.
			this.searchCount = searchCount > 0 ? searchCount : 0;
			this.viewCount = viewCount > 0 ? viewCount : 0;
			this.openEmailCount = openEmailCount > 0 ? openEmailCount : 0;
			this.saveCount = saveCount > 0 ? saveCount : 0;
			this.sellCount = sellCount > 0 ? sellCount : 0;
			this.footprintCount = footprintCount;
			dialog.setFootprintText(this.searchCount, this.viewCount,
					this.saveCount, this.openEmailCount, this.sellCount, this.footprintCount);
		}

	}
}

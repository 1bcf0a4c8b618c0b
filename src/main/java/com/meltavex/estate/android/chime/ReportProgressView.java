/*
 * A horizontal progress bar that paints two labels over its track: a value on the right and a
 * label on the left. The left label is cut with an ellipsis so that it stays clear of the value.
 * Either setText overload stores both strings, swaps in the report drawable, sets the progress and
 * can animate it up from 0. onDraw then measures and draws the stored strings with the two paints
 * that initAttributes set up at construction. The paint colours and sizes are fixed once the view
 * is built, while text changes show on the next draw.
 */
package com.meltavex.estate.android.chime;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.meltavex.estate.android.R;

/**
 * 交易报表显示视图
 */
public class ReportProgressView extends ProgressBar {

	/**
	 * Left text is ellipsized into a local copy during onDraw, so this field keeps the full
	 * string.
	 */
	private String leftText = "";// 左边文字--默认空
	private String rightText = "";// 右边文字--默认空
	private TextPaint leftPaint = new TextPaint();// 左边文字画笔
	private TextPaint rightPaint = new TextPaint();// 右边文字画笔

	private Rect rightBounds = new Rect();
	private Rect leftBounds = new Rect();

	private int leftPadding;// 左边文字的内边距
	private int rightPadding;// 右边文字的内边距
	private int textSize;// 左边文字的大小
	private int valueTextSize;// 右边文字的大小
	private int textColor; // 左边文字的颜色
	private int valueColor;// 右边文字的颜色

	public ReportProgressView(Context context) {
		super(context);
		// With null attrs nothing is read, so textColor and textSize keep their field default of
		// 0, and the paints get colour 0 and text size 0.
		initAttributes(context, null);
	}

	public ReportProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, -1);

	}

	public ReportProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);

	}

	// 初始化属性值
	private void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// The literal indexes 0 to 5 are positions in the TransactionProgressView styleable
			// array, so reordering that styleable's attributes changes which value each line
			// reads.
			TypedArray tArray = context.obtainStyledAttributes(attrs, R.styleable.TransactionProgressView);
			textColor = tArray.getColor(0, getResources().getColor(R.color.white));
			textSize = tArray.getDimensionPixelSize(2, getResources().getDimensionPixelSize(R.dimen.text_size_11sp));
			leftPadding = tArray.getDimensionPixelSize(1, 0);
			valueColor = tArray.getColor(3, getResources().getColor(R.color.white));
			valueTextSize = tArray.getDimensionPixelSize(5, getResources().getDimensionPixelSize(R.dimen.text_size_11sp));
			rightPadding = tArray.getDimensionPixelOffset(4, 0);
			// A TypedArray must be recycled once read and must not be used afterwards, so every
			// read happens above this line.
			tArray.recycle();
		}
		leftPaint.setAntiAlias(true);
		leftPaint.setColor(textColor);
		leftPaint.setTextSize(textSize);
		
		rightPaint.setAntiAlias(true);
		rightPaint.setColor(valueColor);
		rightPaint.setTextSize(valueTextSize);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// 先画右边文字,显示大小和位置
		rightPaint.getTextBounds(rightText, 0, rightText.length(), rightBounds);
		// The right text ends rightPadding pixels from the right edge. For example, width 400,
		// padding 10 and text width 60 give x = 330.
		int rightX = getWidth() - rightPadding - rightBounds.width();
		// getTextBounds measures from the baseline, so bounds.top is negative. Subtracting centerY
		// centres the glyphs vertically: height 40 with bounds top -12 and bottom 0 gives centerY
		// -6, so the baseline sits at y = 26.
		int rightY = getHeight() / 2 - rightBounds.centerY();
		canvas.drawText(rightText, rightX, rightY, rightPaint);

		// 右边文字如果左右平分,左边的文字不折短,可能会与右边重合,左边要根据左边剩下的自动换成带省略号
		int leftTextMaxWidth = getWidth() - rightBounds.width() - leftPadding * 2;
		// Draws a shortened copy; leftText keeps the full string for later wider layouts.
		String shownLeftText = TextUtils.ellipsize(this.leftText, leftPaint, leftTextMaxWidth, TextUtils.TruncateAt.END).toString();

		// The left text is measured after ellipsizing, so the vertical centring uses the text that
		// is actually drawn.
		leftPaint.getTextBounds(shownLeftText, 0, shownLeftText.length(), leftBounds);
		int leftX = leftPadding;
		int leftY = getHeight() / 2 - leftBounds.centerY();
		canvas.drawText(shownLeftText, leftX, leftY, leftPaint);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	@Override
	public void setProgressDrawable(Drawable d) {
		super.setProgressDrawable(d);
	}


	/**
	 * 面谈率，成交率显示，右边文字由百分比数值生成
	 * 
	 * @param leftStr
	 *            左边文字
	 * @param number
	 *            百分比数值
	 * @param isAnim
	 *            是否需要动画效果
	 */
	public void setText(String leftStr, double number, boolean isAnim) {
		this.leftText = leftStr;
		// The label is built from number with two decimals in the default locale: 45.678 becomes
		// "45.68%".
		this.rightText = String.format("%.2f", number)+ "%";

		setProgressDrawable(this.getResources().getDrawable(R.drawable.lead_report_progress_bar_bg));
		// The cast truncates, so 45.68 gives progress 45. The label above still shows the full
		// fraction.
		setProgress((int) number);
		if (isAnim) {
			// The animator drives setProgress through the "progress" property from 0 to the target
			// over 300 ms. Because setProgress already set the final value, the bar drops back to
			// 0 and climbs again.
			ObjectAnimator anim = ObjectAnimator.ofInt(this, "progress", new int[] { 0, (int) number });
			anim.setDuration(300);
			anim.start();
		}
	}
	
	/**
	 * 面谈率，成交率显示，需要自己填写右边文字
	 * 
	 * @param leftStr
	 *            左边文字
	 * @param rightStr
	 *            右边文字
	 * @param number
	 *            百分比数值
	 * @param isAnim
	 *            是否需要动画效果
	 */
	public void setText(String leftStr, String rightStr, int number, boolean isAnim) {
		this.leftText = leftStr;
		// The right label is used as given and is not derived from number, so the label and the
		// bar can differ.
		this.rightText = rightStr;

		setProgressDrawable(this.getResources().getDrawable(R.drawable.lead_report_progress_bar_bg));

		setProgress(number);
		if (isAnim) {
			ObjectAnimator anim = ObjectAnimator.ofInt(this, "progress", new int[] { 0, number });
			anim.setDuration(300);
			anim.start();
		}
	}

}

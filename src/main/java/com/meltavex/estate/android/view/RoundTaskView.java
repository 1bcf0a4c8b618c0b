/*
 * Draws a circular progress widget: an inner ring split into a completed arc and a remaining arc,
 * a thinner outer arc sized by a second count, and a number over a name at the center. The setters
 * only store values, and refresh() invalidates so that onDraw recomputes the sweep angles from
 * those counts. The constructor reads colors, widths, the ring gap and text sizes from styled
 * attributes and loads two typefaces from assets.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

public class RoundTaskView extends View {
	// 绘制图形的笔刷
	private Paint paint;
	// 次级颜色
	private int secondaryColor;
	// 次级弧线宽度
	private float secondaryStrokeWidth;
	// 弧线宽度
	private float strokeWidth;
	// 轨道颜色
	private int trackColor;
	// 填充颜色
	private int remainingColor;
	// 圆环中央大数字的颜色
	private int centerNumColor;
	// 圆环中央大数字字体大小
	private float centerNumTextSize;
	// 圆环中央名字的颜色
	private int centerNameColor;
	// 圆环中央名字字体大小
	private float centerNameTextSize;
	/******************************画弧参数********************************************/
	// 圆环中央名字
	private String centerName = "";
	// 圆环中央数字
	private String centerNumText = "";
	// 进度条角度（依靠使用者传入）
	private int total;
	private int completed;
	/**
	 * Count that sizes the outer arc, as a fraction of total like completed.
	 */
	private int callbackCount;
	/**
	 * Sweeps in degrees, recomputed in onDraw; they keep their last values while total is 0.
	 */
	private float progressSweep;
	private float secondarySweep;
	private float ringGap;
	private AssetManager assets;
	private Typeface lightTypeface;
	private Typeface regularTypeface;

	public RoundTaskView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The center comes from the width alone and is used for both axes.
		int radiusCenter = getWidth() / 2;
		paint.setAntiAlias(true);
		// Reset to STROKE on every draw because the text section below leaves the shared paint in
		// FILL with stroke width 0.
		paint.setStyle(Paint.Style.STROKE);
		/**
		 * 这里进行一下度数的计算，计算完成度数占总进度的比例从而算出相应的角度
		 */
		if (0 != total) {
			// Example: total 10, completed 4 gives 4*360/10 = 144 degrees; float math keeps
			// fractions, and counts above total give sweeps over 360.
			progressSweep = completed * 360.0F / total;
			secondarySweep = callbackCount * 360.0F / total;
		}

		/**
		 * 画主线环
		 */
		paint.setStrokeWidth(strokeWidth); // 设置画笔宽度
		// Radius of the inner ring's stroke center: width 200 with outer stroke 5, gap 5 and
		// stroke 5 gives (int)(100-5-5-2.5) = 87, so its outer edge at 89.5 sits 5 px inside the
		// outer arc's inner edge at 94.5.
		int mainCircleOuterRadius = (int) (radiusCenter - secondaryStrokeWidth - ringGap - strokeWidth / 2);
		RectF mainOval = new RectF(radiusCenter - mainCircleOuterRadius,
				radiusCenter - mainCircleOuterRadius , radiusCenter
						+ mainCircleOuterRadius, radiusCenter
						+ mainCircleOuterRadius); // 用于定义的圆弧的形状和大小的界限

		paint.setColor(trackColor); // 设置圆环已完成部分的颜色
		// Arcs start at -90, the top, and run clockwise; the remaining arc starts where the
		// completed one ends and covers the rest of the circle.
		canvas.drawArc(mainOval, -90, progressSweep, false, paint); // 根据进度画圆弧
		paint.setColor(remainingColor); // 设置圆环未进行部分的颜色
		canvas.drawArc(mainOval, -90 + progressSweep, 360 - progressSweep, false, paint); // 根据进度画圆弧
		/**
		 * 画次要环
		 */
		paint.setStrokeWidth(secondaryStrokeWidth); // 设置画笔宽度
		// Half the stroke is subtracted so the arc's outer edge stays inside the view: (int)(100 -
		// 2.5) = 97.
		int outerRadius = (int) (radiusCenter - secondaryStrokeWidth / 2);
		RectF oval = new RectF(radiusCenter - outerRadius,
				radiusCenter - outerRadius , radiusCenter
						+ outerRadius, radiusCenter
						+ outerRadius); // 用于定义的圆弧的形状和大小的界限
		paint.setColor(secondaryColor); // 设置次要环的颜色
		canvas.drawArc(oval, -90, secondarySweep, false, paint); // 根据进度画圆弧

		/**
		 * 画圆圈中心数字
		 */
		paint.setTypeface(lightTypeface);
		paint.setStrokeWidth(0);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(centerNumColor);
		paint.setTextSize(centerNumTextSize);

		if (!TextUtils.isEmpty(centerNumText)) {
			float tf = paint.measureText(centerNumText);// 得到总体长度
			// Text is centered by measured width; this baseline works out to center + numSize/2 -
			// nameSize/2 - 4dp, placing the number above the name.
			canvas.drawText(centerNumText, radiusCenter - tf / 2, radiusCenter - centerNameTextSize + centerNumTextSize / 2 +
					centerNameTextSize / 2 - Methods.dpToPx(4), paint); // 画出中心数字
		}

		paint.setColor(centerNameColor);
		paint.setTextSize(centerNameTextSize);
		paint.setTypeface(regularTypeface);
		if (!TextUtils.isEmpty(centerName)) {
			float tf = paint.measureText(centerName);// 得到总体长度
			// With the default sizes 36 and 14, this baseline lies 25 px below center and the
			// number's lies 11 px minus 4dp below it.
			canvas.drawText(centerName, radiusCenter - tf / 2, radiusCenter  + centerNumTextSize / 2 +
					centerNameTextSize / 2, paint); // 画出中心名字
		}
	}

	public void refresh() {
		// The setters never redraw on their own, so call this after changing counts or text.
		invalidate();
	}

	/**
	 * 控制更新的角度
	 */

	public void setCallback(int callback) {
		this.callbackCount = callback;
	}

	/**
	 * 圆圈中心名字
	 */
	public void setCenterNametext(String centerName) {
		this.centerName = centerName;
	}

	/**
	 * 圆圈中心数字
	 */
	public void setCenterNumText(String centerNumText) {
		this.centerNumText = centerNumText;
	}


	/**
	 * 控制更新的角度
	 */

	public void setCompleted(int completed) {
		this.completed = completed;
	}


	/**
	 * 控制整体任务的角度
	 */
	public void setTotal(int total) {
		this.total = total;
	}

	public RoundTaskView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundTaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		paint = new Paint();
		// Indices are positions in the RoundTaskView styleable array; missing attributes fall back
		// to the given defaults, read as pixels.
		TypedArray typedArray =
				context.obtainStyledAttributes(attrs, R.styleable.RoundTaskView);

		secondaryColor = typedArray.getColor(8, Color.GREEN);
		secondaryStrokeWidth = typedArray.getDimension(9,
				5);
		strokeWidth = typedArray.getDimension(6, 5);
		trackColor = typedArray.getColor(4, Color.BLUE);
		remainingColor = typedArray.getColor(5, Color.GRAY);
		ringGap = typedArray.getDimension(7, 5);
		centerNumColor = typedArray.getColor(2, Color.GREEN);
		centerNumTextSize = typedArray.getDimension(3, 36);
		centerNameColor = typedArray.getColor(0, Color.GREEN);
		centerNameTextSize =
				typedArray.getDimension(1, 14);
		typedArray.recycle();
		assets = getContext().getAssets();
		// The light face draws the center number and the regular face draws the name.
		lightTypeface = Typeface.createFromAsset(assets,"fonts/SF_Light.otf");
		regularTypeface = Typeface.createFromAsset(assets,"fonts/SF_Regular.otf");
	}
}

/*
 * Shows a vertical picker: a ScrollView whose one LinearLayout holds a fixed-height TextView per
 * item, plus a blank entry at each end so the first and last items can reach the middle row. On
 * finger lift, startScrollCheck polls scrollY every scrollDelay ms until it stops moving, snaps to
 * the nearest row and reports the middle row to the listener. selectedIndex indexes this padded
 * list, so 1 is the first real item. The background is always a drawable drawing two lines around
 * the middle row.
 */
package com.meltavex.estate.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

	/**
	 * Draws the lines in view coordinates, so they stay put while the rows scroll; alpha and color
	 * filter requests are ignored.
	 */
	class DividerDrawable extends Drawable {

		@Override
		public void draw(Canvas canvas) {

			canvas.drawLine(dividerPadding, getDividerYs()[0], viewWidth
					- dividerPadding, getDividerYs()[0], dividerPaint);
			canvas.drawLine(dividerPadding, getDividerYs()[1], viewWidth
					- dividerPadding, getDividerYs()[1], dividerPaint);
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		@Override
		public void setAlpha(int alpha) {

		}

		@Override
		public void setColorFilter(ColorFilter cf) {

		}

	}

	/**
	 * 回调接口
	 */
	public interface OnWheelViewListener {
		void onItemSelected(int id, String text);
	}

	public static final String TAG = WheelView.class.getSimpleName();
	/**
	 * Rows above and below the middle row; populateItems and getDividerYs read it, so set it
	 * before setItems.
	 */
	int offset = 1;

	/**
	 * 列表的数据，首位和末尾要去掉
	 */
	List<String> items;

	private OnWheelViewListener listener;

	private Context context;

	/**
	 * item可见数量，高度相加即WheelView的高度
	 */
	int visibleCount;

	private final int defaultItemHeight = Methods.dpToPx(50);

	private LinearLayout container;

	/**
	 * 选中的item key
	 */
	int selectedIndex = 1;

	int scrollDelay = 50;

	Runnable scrollCheckRunnable;

	/**
	 * 初始时的y坐标
	 */
	int initialY;

	/*
	 * item高度
	 */
	int itemHeight = 0;

	int viewWidth;

	private final int dividerPadding = Methods.dpToPx(30);

	/**
	 * Top and bottom y of the middle row, computed on first use and then kept even if offset or
	 * itemHeight change later.
	 */
	int[] dividerYs;

	Paint dividerPaint;

	private int scrollDirection = -1;

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private TextView createItemView(String item) {
		TextView itemView = new TextView(context);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				defaultItemHeight);
		itemView.setLayoutParams(params);
		itemView.setSingleLine(true);
		itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		itemView.setTextColor(Color.parseColor("#55dccc"));
		itemView.setText(item);
		itemView.setGravity(Gravity.CENTER);
		// The first row created fixes itemHeight and sizes both the container and the wheel to
		// visibleCount rows; the cast needs the wheel to already have LinearLayout layout params.
		if (itemHeight == 0) {
			itemHeight = defaultItemHeight;
			Log.d(TAG, "itemHeight: " + itemHeight);
			container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					itemHeight * visibleCount));
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
			setLayoutParams(new LinearLayout.LayoutParams(lp.width,
					itemHeight * visibleCount));
		}
		return itemView;
	}

	private void init(Context context) {
		this.context = context;

		setVerticalScrollBarEnabled(false);

		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);

		// Scrolling has stopped when two reads scrollDelay ms apart match; otherwise it records
		// the new position and reposts itself. Needs setItems first so itemHeight is nonzero.
		scrollCheckRunnable = new Runnable() {

			@Override
			public void run() {
				final int scrollY = getScrollY();
				if (initialY - scrollY == 0) {
					final int remainder = initialY % itemHeight;
					final int divided = initialY / itemHeight;
					Log.d(TAG, "initialY: " + initialY);
					Log.d(TAG, "remainder: " + remainder + ", divided: " + divided);
					// 已经在item中间
					if (remainder == 0) {
						selectedIndex = divided + offset;
						notifyItemSelected();
						// item已经滚过一半
					} else {
						// Snaps to the nearer row: with itemHeight 150 and initialY 230, remainder
						// 80 exceeds 75, so it scrolls to 300 and selects 1 + 1 + 1 = 3; at 200
						// the remainder 50 rounds down to 150, selecting 2.
						if (remainder > itemHeight / 2) {
							post(new Runnable() {

								@Override
								public void run() {
									smoothScrollTo(0, initialY - remainder
											+ itemHeight);
									selectedIndex = divided + offset + 1;
									notifyItemSelected();
								}
							});
							// 还没滚过一半
						} else {
							post(new Runnable() {

								@Override
								public void run() {
									smoothScrollTo(0, initialY - remainder);
									selectedIndex = divided + offset;
									notifyItemSelected();
								}
							});
						}
					}
				} else {
					initialY = getScrollY();
					postDelayed(scrollCheckRunnable, scrollDelay);
				}
			}
		};
	}

	private void populateItems() {
		visibleCount = offset * 2 + 1;

		container.removeAllViews();
		for (String item : items) {
			container.addView(createItemView(item));
		}

		refreshItems(0);
	}

	private int[] getDividerYs() {
		if (dividerYs == null) {
			dividerYs = new int[2];
			// With offset 1 and itemHeight 150, the lines sit at y 150 and 300.
			dividerYs[0] = itemHeight * offset;
			dividerYs[1] = itemHeight * (offset + 1);
		}
		return dividerYs;
	}

	private List<String> getItems() {
		return items;
	}

	private void notifyItemSelected() {
		if (listener != null) {
			// Passes the position in the caller's list (padded index minus the leading blank) plus
			// the row text.
			listener
					.onItemSelected(selectedIndex - 1, items.get(selectedIndex));
		}
	}

	/**
	 * Splits a scroll offset into whole rows and an in-row remainder by itemHeight, then walks the
	 * rows, returning at the first null child.
	 */
	private void refreshItems(int scrollY) {
		final int scrollItemCount = scrollY / itemHeight;
		final int compareIndex = scrollY % itemHeight;
		final int selectOffsetIndex = scrollY / itemHeight;
		final int compareItemHeight = compareIndex != 0 ? (itemHeight / 2)
				: itemHeight;

		for (int i = 0, length = container.getChildCount(); i < length; i++) {
			TextView itemView = (TextView) container.getChildAt(i);
			if (itemView == null) {
				return;
			}
		}
	}

	@Override
	public void fling(int velocityY) {
		// A third of the velocity, so a swipe travels fewer rows before snapping.
		super.fling(velocityY / 3);
	}

	public int getOffset() {
		return offset;
	}

	public OnWheelViewListener getOnWheelViewListener() {
		return listener;
	}

	public int getSeletedIndex() {
		return selectedIndex - offset;
	}

	public String getSeletedItem() {
		return items.get(selectedIndex);
	}

	public void startScrollCheck() {
		initialY = getScrollY();
		postDelayed(scrollCheckRunnable, scrollDelay);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		refreshItems(t);

		// An unchanged t counts as upward.
		if (t > oldt) {
			Log.d(TAG, "scroll down");
			scrollDirection = 1;
		} else {
			Log.d(TAG, "scroll up");
			scrollDirection = 0;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		Log.d(TAG, "w: " + w + ", h: " + h + ", oldw: " + oldw + ", oldh: " + oldh);
		viewWidth = w;

		// The argument is ignored: the override below installs the divider drawable now that the
		// width is known.
		setBackgroundDrawable(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		// Polling starts on finger lift, so drags and flings both end in a snap.
		case MotionEvent.ACTION_UP:
			startScrollCheck();
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setBackgroundDrawable(Drawable background) {
		// Before the first size change the display width is used; this cast requires an Activity
		// context.
		if (viewWidth == 0) {
			viewWidth = ((Activity) context).getWindowManager()
					.getDefaultDisplay().getWidth();
			Log.d(TAG, "viewWidth: " + viewWidth);
		}

		if (dividerPaint == null) {
			dividerPaint = new Paint();
			dividerPaint.setColor(Color.parseColor("#ececec"));
			dividerPaint.setStrokeWidth(Methods.dpToPx(1));
		}

		background = new DividerDrawable();
		super.setBackgroundDrawable(background);
	}

	public void setItems(List<String> list) {
		// Copies into its own list, so the caller's list is left as is; list must be non-null.
		if (null == items) {
			items = new ArrayList<String>();
		}
		items.clear();
		items.addAll(list);

		// 前面和后面补全
		items.add(0, "");
		items.add("");

		populateItems();
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
		listener = onWheelViewListener;
	}

	public void setSeletion(final int position) {
		// Sets the index at once without notifying the listener; the scroll is posted rather than
		// run immediately.
		selectedIndex = offset + position;

		post(new Runnable() {

			@Override
			public void run() {
				// Scrolling position rows down centers padded index position + offset, the value
				// just stored in selectedIndex.
				smoothScrollTo(0, position * itemHeight);
			}
		});
	}
}

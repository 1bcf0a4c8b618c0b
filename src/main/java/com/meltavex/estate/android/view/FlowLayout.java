/*
 * Lays child views out left to right in rows, starting a new row when the next child plus its
 * horizontal margins would cross the right padding. onMeasure and onLayout each run that wrapping
 * pass: the first sizes the group from the widest row and the summed row heights, and the second
 * places each finished row through layoutRow. onLayout also records in drawFinished whether the
 * rows went past drawFinishLine, and each onDraw hands that value to the listener.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局，支持控制：
 * 					1、最大行数
 * 					2、最大高度
 * 					3、水平是否居中
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A ViewGroup skips onDraw by default; without this the listener would never be called.
		setWillNotDraw(false);
	}

	private boolean horizontalCenter;
	private DrawFinishListener drawFinishListener;
	/**
	 * drawFinished becomes true once a layout yields more rows than this.
	 */
	private int drawFinishLine;
	private boolean drawFinished;
	/**
	 * Only read by onLayout's drawFinished check; it does not stop any child from being laid out.
	 */
	private int maxLine;
	/**
	 * Caps the height only when the height spec is not EXACTLY; 0 or less disables it.
	 */
	private int maxHeight;
	private void layoutRow(final int top, int right, int start, int end) {
		for (int i = start; i<end; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			final int left = right + lp.leftMargin;
			child.layout(left, top + lp.topMargin, left + child.getMeasuredWidth(), top + lp.topMargin + child.getMeasuredHeight());
			right = left + child.getMeasuredWidth() + lp.rightMargin;
		}
	}
	
	/**
	 * Every factory returns MarginLayoutParams because measuring and layout cast each child's
	 * params to that type.
	 */
	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(super.generateDefaultLayoutParams());
	}
	
	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(this.getContext(), attrs);
	}
	
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(drawFinishListener != null){
			drawFinishListener.onDrawFinish(drawFinished);
		}
		
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int pLeft = getPaddingLeft();
		int pTop = getPaddingTop();
		int pRight = getPaddingRight();
		int line = 0;
		int width = 0;
		int start = 0;
		int height = 0;
		int childCount = getChildCount();
		boolean finished = false;
		for (int i=0; i<childCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin; 
			if (l + pLeft + width + childWidth <= r - pRight) {
				width += childWidth;
				height = Math.max(height, childHeight);
			} else {
				
				// Places the finished row, and centring starts it at half the spare width: r-l
				// 300, padding 10 each side and row width 200 give x = 10 + 40 = 50. A first child
				// too wide for any row also comes here with an empty range, still advancing line.
				layoutRow(
						pTop,
						horizontalCenter ? (pLeft + (int)((r-l-width-pLeft-pRight)*1.0/2)) : pLeft, 
						start,
						i
				);
				pTop += height;

				height = childHeight;
				start = i;
				line ++;
				width = childWidth;
			}
			
			// Here line is the zero-based row of child i, so the flag is set once a child reaches
			// row index maxLine while 0 < drawFinishLine <= maxLine.
			if(maxLine > 0 && line == maxLine && drawFinishLine > 0 && drawFinishLine <= maxLine){
				if(line > drawFinishLine){
					finished = true;
				}else if(line == drawFinishLine && i < childCount){
					finished = true;
				}
			}
			// The last row never overflows, so it is placed and counted here, leaving line equal
			// to the row count.
			if (i == childCount - 1) {
				layoutRow(
						pTop,
						horizontalCenter ? (pLeft + (int)((r-l-width-pLeft-pRight)*1.0/2)) : pLeft, 
						start,
						childCount
				);
				line ++;
			}
		}
		drawFinished = finished || line > drawFinishLine;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		int pLeft = getPaddingLeft();
		int pRight = getPaddingRight();
		int pTop = getPaddingTop();
		int pBottom = getPaddingBottom();
		int childCount = getChildCount();
		
		int width_raw_line = 0;
		int width_raw_max = 0;
		int height_line = 0;
		int height_measured = 0;
		int tempHeight = 0;
		View child;
		for (int i=0; i<childCount; i++) {
			child = getChildAt(i);
			tempHeight = height_line;
			// heightUsed is the current row's height before this child, shrinking the height the
			// child may claim; widthUsed is 0.
			measureChildWithMargins(
					child, 
					widthMeasureSpec, 0,
					heightMeasureSpec, tempHeight
			);

			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			
			int curWidthLine = width_raw_line + childWidth;
			// Example: 100 px inside the padding and children 40, 40, 40 wide and 20, 30, 25 tall:
			// the third wraps and adds the first row's 30, the last step adds 25, giving 80 by 55
			// plus padding.
			if (curWidthLine > width - pLeft - pRight) {
				width_raw_max = Math.max(width_raw_line, width_raw_max);
				width_raw_line = childWidth;
				
				height_measured += tempHeight;
				height_line = childHeight;
			} else {
				width_raw_line = curWidthLine;
				height_line = Math.max(height_line, childHeight);
			}
			
			if (i == childCount - 1) {
				width_raw_max = Math.max(width_raw_max, width_raw_line);
				height_measured += height_line;
			}
		}
		
		width = widthMode == MeasureSpec.EXACTLY ? width : (width_raw_max + pLeft + pRight);
		height = heightMode == MeasureSpec.EXACTLY ? height : (height_measured + pTop + pBottom);
		if(heightMode != MeasureSpec.EXACTLY && this.maxHeight > 0 && height > this.maxHeight){
			height = this.maxHeight;
		}
		setMeasuredDimension(width, height);
	} 
	
	/**
	 * 设置绘制完的监听
	 * @param listener 监听器，为null时保留原监听器
	 * @param drawFinishLine 完成线行值（第几行）
	 */
	public void setDrawFinish(DrawFinishListener listener, int drawFinishLine){
		if(listener != null){
			this.drawFinishListener = listener;
		}
		this.drawFinishLine = drawFinishLine;
	}
	
	/**
	 * 是否水平居中
	 * @param horizontalCenter 为true时每行水平居中，否则靠左
	 */
	public void setmHorizontalCenter(boolean horizontalCenter){
		this.horizontalCenter = horizontalCenter;
	}
	
	
	public void setMaxLine(int maxLine){
		this.maxLine = maxLine;
	}
	
	public void setMaxHeight(int maxHeight){
		this.maxHeight = maxHeight;
	}
	
	/**
	 * 绘制完成监听器
	 */
	public interface DrawFinishListener{
		void onDrawFinish(boolean drawfinished);
	}
}

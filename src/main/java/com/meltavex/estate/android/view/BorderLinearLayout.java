/*
 * Linear layout that draws a BorderFunction border configured from its XML attributes. The border
 * is drawn in dispatchDraw after super has drawn the children, so the lines lie on top of child
 * content. onLayout and onMeasure only pass through to LinearLayout.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BorderLinearLayout extends LinearLayout{
    private BorderFunction borderFunction;
    
	public BorderLinearLayout(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		borderFunction = new BorderFunction(context, attr);
	}

	public BorderLinearLayout(Context context, AttributeSet attr) {
		super(context, attr);
		borderFunction = new BorderFunction(context, attr);
	}

	@Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);        
    }
    
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
    protected void dispatchDraw(Canvas canvas){
        super.dispatchDraw(canvas);
        if(borderFunction != null){
            borderFunction.draw(this, canvas);
        }
    }
}

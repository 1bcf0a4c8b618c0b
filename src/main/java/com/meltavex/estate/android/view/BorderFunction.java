/*
 * Holds border settings read from the borderLayout styleable attributes and draws border lines
 * onto a view's canvas. The constructor reads, by attribute index, a color (default white), a
 * sides code (default 0) and left and right insets (default 0). draw then chooses which lines to
 * draw from the sides code, using the view's current size.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.meltavex.estate.android.R;

public class BorderFunction {
    private Paint paint = new Paint();
    private int sides;
    private float leftInset;
    private float rightInset;
    private int color;
    private boolean colorSet = false;
    private boolean sideSet = false;
    private float startX;
    private float startY;
    private float endX;
    private float endY;
    
    public BorderFunction(Context context, AttributeSet attr){
        TypedArray a = context.obtainStyledAttributes(attr, R.styleable.borderLayout);
        
        if( !colorSet){
            color = a.getColor(0, Color.WHITE);
        }
        paint.setColor(color);
        
        paint.setStyle(Paint.Style.FILL);
        
        if( !sideSet){
            sides = a.getInt(1, 0);
        }
        
        leftInset = a.getDimension(2, 0);
        
        rightInset = a.getDimension(3, 0);
        
        a.recycle();
    }
    
    public void draw(View view , Canvas canvas){
        startX = 0 + leftInset;
        startY = 0.5f;
        endX = view.getWidth() - 1 - rightInset;
        endY = view.getHeight() - 1;
        // Sides code 1 draws the top line, 2 the bottom line, and 4 all four edges; any other
        // value, including the default 0, draws nothing. Example: with width 300, left inset 16
        // and right inset 0, horizontal lines run from x 16 to 299.
        switch(sides){
        case 1:
            canvas.drawLine(startX, startY, endX, startY, paint);
            break;
        case 2:
            canvas.drawLine(startX, endY, endX, endY, paint);
            break;
        case 4:
            canvas.drawLine(startX, startY, endX, startY, paint);
            canvas.drawLine(startX, endY, endX, endY, paint);
            canvas.drawLine(startX, startY, startX, endY, paint);
            canvas.drawLine(endX, startY, endX, endY, paint);
            break;
        default:
            break;
        }
    }
}

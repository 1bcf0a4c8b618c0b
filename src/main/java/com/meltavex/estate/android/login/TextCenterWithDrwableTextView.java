/*
 * Text view that draws its compound drawables and its text itself. Each drawable is placed against
 * its own edge and centered along the other axis, and the text layout is centered within the plain
 * padding regardless of the drawables. super.onDraw is never called, so the parent's own drawing
 * is replaced completely.
 */
package com.meltavex.estate.android.login;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextCenterWithDrwableTextView extends AppCompatTextView {
    public TextCenterWithDrwableTextView(Context context) {
        super(context);
    }

    public TextCenterWithDrwableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextCenterWithDrwableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int leftpadding = this.getCompoundPaddingLeft();
        int rightpadding = this.getCompoundPaddingRight();
        int toppadding = this.getCompoundPaddingTop();
        int bottompadding = this.getCompoundPaddingBottom();
        Drawable[] drawables = this.getCompoundDrawables();
        // getRight minus getLeft gives the view width; despite their names, these two variables
        // hold the right and left edges in the parent.
        int screenWidth = this.getRight();
        int leftViewPadding = this.getLeft();
        int bottom = this.getBottom();
        int top = this.getTop();

        if(drawables != null){
            // vspace and hspace are the room inside the compound padding. E.g. height 100 with
            // compound top and bottom padding 10 each gives vspace 80, so a 20px-tall left
            // drawable is drawn 10+(80-20)/2=40 from the top.
            int vspace = (bottom - top) - bottompadding - toppadding;
            int hspace = (screenWidth-leftViewPadding) - rightpadding - leftpadding;

            if(drawables[0] != null){
                canvas.save();
                canvas.translate(this.getPaddingLeft(),toppadding+(vspace-drawables[0].getIntrinsicHeight())/2);
                drawables[0].draw(canvas);
                canvas.restore();
            }

            // The right drawable is placed against the plain right padding: x = width -
            // paddingRight - intrinsic width.
            if(drawables[2] != null){
                int rightViewWidth = this.getPaddingRight();
                canvas.save();
                canvas.translate(
                        screenWidth-leftViewPadding-rightViewWidth-drawables[2].getIntrinsicWidth(),
                        toppadding+(vspace-drawables[2].getIntrinsicHeight())/2
                        );
                drawables[2].draw(canvas);
                canvas.restore();
            }

            if(drawables[1] != null){
                canvas.save();
                int padding =this.getPaddingTop();
                canvas.translate(leftpadding +
                                (hspace-drawables[1].getIntrinsicWidth())/2,
                        padding
                );
                drawables[1].draw(canvas);
                canvas.restore();
            }

            // The bottom drawable ends at the plain bottom padding: y = height - paddingBottom -
            // intrinsic height.
            if(drawables[3] != null){
                int padding = this.getPaddingBottom();
                canvas.save();
                canvas.translate(
                        leftpadding+(hspace-drawables[3].getIntrinsicWidth())/2,
                        (bottom-top-padding-drawables[3].getIntrinsicHeight())
                );
                drawables[3].draw(canvas);
                canvas.restore();
            }
        }

        // Text color and drawable state are copied onto the layout's paint by hand, because the
        // parent's drawing is skipped.
        final int color = this.getCurrentTextColor();
        final Layout layout = this.getLayout();
        final TextPaint paint = layout.getPaint();
        paint.setColor(color);
        paint.drawableState = getDrawableState();

        canvas.save();
        // Centers the layout horizontally within the plain padding. E.g. width 200, padding 10 on
        // each side and layout width 80 give textleft 50, so the text is drawn at x 60. The
        // vertical position uses the same rule with the top and bottom padding.
        int textleft =(screenWidth-leftViewPadding-(getPaddingLeft()+getPaddingRight())-layout.getWidth())/2;
        canvas.translate(textleft+getPaddingLeft(),
                (bottom-top - (getPaddingTop()+getPaddingBottom())- layout.getHeight())/2+getPaddingTop());
        layout.draw(canvas);

        canvas.restore();
    }
}

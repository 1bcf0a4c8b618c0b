package com.meltavex.estate.android.transaction.document.signature;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;

/**
 * Draws every placed signature over the loaded image. Reports one tap position to the listener
 * until the click state is reset.
 */
public class SignatureImageView extends AutoAttachRecyclingImageView implements android.view.View.OnTouchListener  {
    ArrayList<SignDataHolder> signatures = new ArrayList<SignDataHolder>();
    private Paint paint;
    private float downX, downY;
    private OnClickSignListener clickListener;
    private boolean clickHandled = false;
    public SignatureImageView(Context context) {
        super(context);
        // Only this constructor calls initPaint. Inflated views keep a null paint, which
        // drawBitmap accepts.
        initPaint();
    }

    public SignatureImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public SignatureImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
     }

    private void initPaint() {
        paint = new Paint();
        // onTouch returns false, so events still reach onTouchEvent.
        setOnTouchListener(this);
    }

    public void resetClickState() {
        clickHandled = false;
    }
    /**
     * draw signature
     * @param c the canvas
     * @param holder the data holder
     */
    private void drawSignature(Canvas c, SignDataHolder holder) {
        if (null == holder || null == holder.bitmap)
            return;
        float curSignY = holder.top;
        Log.d("sig", "drawSignature left is "+holder.left + " curSignY is "+curSignY);
            c.drawBitmap(holder.bitmap, holder.left, curSignY, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
          if(null != signatures){
            for(SignDataHolder holder : signatures){
                drawSignature(canvas, holder);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {


        Log.d("sig", "action is "+event.getAction());

        // View coordinates are recorded on down. The up event reports these, not the point
        // where the finger lifted.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if(event.getAction() == MotionEvent.ACTION_UP) {
            // let the listener to know
            if (!clickHandled && null != clickListener) {
                Log.d("sig", "mCurX is " + downX + " mCurY is " + downY);
                clickListener.onClickSign(downX, downY);
                clickHandled = true;
                return true;
            }
            else {
                return super.onTouchEvent(event);
            }
        }
        // Returning true for down and move keeps this view receiving the rest of the gesture.
        return true;
      }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
       return false;
    }

    /**
     * Set a click listener for signature. When a user click the image view, let the listener know and
     * the listener can do inflate a single touch view in the scroll view and let the user to assign the signature
     * @param listener
     */
    public void setOnClickSignListerner(OnClickSignListener listener) {
        this.clickListener = listener;
    }

    /**
     * cache the signature, and draw it when the view is drawn
     * @param sig the signature data holder
     * @see #onDraw(Canvas)
     */
    public void setSignature(SignDataHolder sig) {
        // Signatures accumulate. Nothing here removes them.
        signatures.add(sig);
        clickHandled = false;
    }

}

/*
 * Draws a two-state slide switch from bitmaps: a background for off or on and a thumb drawn at a
 * horizontal offset. onTouch, installed by initBitmaps, flips the switch on a tap or follows a
 * drag past touchSlop, setting checked from the half of the background under the finger and
 * reporting the result to OnChangedListener on release. When no drag is in progress, onDraw snaps
 * the thumb to leftRect or rightRect. The off background's width sets the touch area, the thumb's
 * travel and the drag threshold.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

/**
 * @ClassName: SlipButton
 * @Description: 自定义全开/全关控件
 */
public final class SlipButton extends View implements View.OnTouchListener {
	private boolean    checked;
	private boolean    dragging;
	private OnChangedListener     changeListener;
	private Rect     leftRect;
	private Rect     rightRect;
	private BitmapDrawable     onBackgroundDrawable;
	private BitmapDrawable     backgroundDrawable;
 	private Bitmap      onBackground;
 	
 	private Bitmap      offThumb;  //滑动块关闭状态图片，默认为正常状态图片
 	private Bitmap      offThumbNormal; //滑动块关闭状态正常图片
	private Bitmap      offThumbPressed; //滑动块关闭状态点下时候的图片
	private Bitmap      onThumb; //滑动块开启状态，默认为正常状态图片
	private Bitmap      onThumbNormal; //滑动块开启状态正常图片
	private Bitmap      onThumbPressed; //滑动块开启状态点下时候的图片
	
	private BitmapDrawable     thumbDrawable;
	
	
	private Bitmap      offBackground;
	private float      currentX;
	private float		downX;

 	private boolean hasMoved;
 	private int touchSlop;
 	private int screenWidth;
 	private Context context;

 	/**
 	 * Resource ids decoded by initBitmaps; setBitmap replaces them and decodes again.
 	 */
 	private int offBackgroundRes=R.drawable.slip_button_off;
	private int onBackgroundRes=R.drawable.slip_button_on;
	private int offThumbRes=R.drawable.slip_button_white_circle;
	private int offThumbPressedRes=R.drawable.slip_button_white_circle;
	private int onThumbRes=R.drawable.slip_button_white_circle;
	private int onThumbPressedRes=R.drawable.slip_button_white_circle;
	
	private Resources resources;
	
	
	public SlipButton(Context context) {// 用在new语句中
		super(context);
		this.context = context;
		resources= EstateApplication.getContext().getResources();
		initBitmaps();
	}
	
	public SlipButton(Context context, AttributeSet attrs) { // 使用在布局中
		super(context, attrs);
		this.context = context;
		resources= EstateApplication.getContext().getResources();
		initBitmaps();
	}


	private void initBitmaps()
	{
		offBackground = BitmapFactory.decodeResource(resources, offBackgroundRes);
		onBackground  = BitmapFactory.decodeResource(resources, onBackgroundRes);
		offThumbNormal=BitmapFactory.decodeResource(resources, offThumbRes);
		offThumbPressed=BitmapFactory.decodeResource(resources, offThumbPressedRes);
		onThumbNormal=BitmapFactory.decodeResource(resources, onThumbRes);
		onThumbPressed=BitmapFactory.decodeResource(resources, onThumbPressedRes);
		offThumb=offThumbNormal;
		onThumb=onThumbNormal;
		// Thumb end positions: leftRect at the left edge and rightRect flush with the right edge,
		// both measured against the off background's width.
		leftRect=new Rect(0,0,offThumb.getWidth(),offThumb.getHeight());
		rightRect=new Rect(offBackground.getWidth()-onThumb.getWidth(),0,offBackground.getWidth(),onThumb.getHeight());
		setOnTouchListener(this);
		// The drag threshold is 1/20 of the background width, e.g. 5 px for a 100 px background.
		touchSlop=offBackground.getWidth()/20;
		screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}
	
	public boolean isChecked() {
		return checked;
	}
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Matrix matrix = new Matrix();
		Paint paint = new Paint();
		float x = 0.0f;
		// While dragging, the thumb is centred under the finger; otherwise it sits at the end that
		// matches checked.
		if (dragging) 
		{
			if (currentX >= offBackground.getWidth()){
				x = offBackground.getWidth() - offThumb.getWidth()/2;
			}else{
				x = currentX - offThumb.getWidth()/2;
			}
		}
		else 
		{
			if (checked){
				x = rightRect.left;
				currentX=x;
			}
			else{
				x = leftRect.left;
				currentX=x;
			}
		}
		// Clamping keeps the thumb inside the background: with background 100 and thumb 40, a
		// finger at 70 gives 70 - 20 = 50, within 0 to 60, while a finger at 90 gives 70, clamped
		// to 60.
		if (x < 0.0f){
			x = 0.0f;
		}else if (x > offBackground.getWidth()-onThumb.getWidth()){
			x = offBackground.getWidth()-onThumb.getWidth();
		}
		
		// The background follows checked, which already changes during a drag past touchSlop.
		if(checked){
			canvas.drawBitmap(onBackground, matrix, paint);
		}else{
			canvas.drawBitmap(offBackground, matrix, paint);
		}
		
		if (dragging) {
			if (checked){
				canvas.drawBitmap(onThumb, x, 0, paint);
			}
			else{
				canvas.drawBitmap(offThumb, x, 0, paint);
			}
		} else {
			if (checked){
				canvas.drawBitmap(onThumb, x, 0, paint);
			}
			else{
				canvas.drawBitmap(offThumb, x, 0, paint);
			}
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A press outside the off background's bounds returns false here and leaves the event
			// to the view's own handling.
			if (event.getX() > offBackground.getWidth() ||event.getY()>offBackground.getHeight()){
				return false;
			}
			else{
				downX=event.getX();
				currentX=downX;
				hasMoved=false;
			}
			// Pressed thumb bitmaps stay in use until UP or CANCEL restores the normal ones.
			onThumb=onThumbPressed;
			offThumb=offThumbPressed;
			break;
		case MotionEvent.ACTION_MOVE:  
			currentX=event.getX();
			if(Math.abs(currentX - downX) > touchSlop){
				hasMoved=true;
				dragging=true;
			}
			// After the drag passes touchSlop, checked follows the finger's half: with a 100 px
			// background, x 52 turns it on and x 49 turns it off.
			if(hasMoved&&event.getX() >= offBackground.getWidth()/2){
				checked=true;
			}else if (hasMoved&&event.getX() < offBackground.getWidth()/2){
				checked=false;
			}
			break;
		case MotionEvent.ACTION_UP:  
			dragging = false;
			// A press that never passed touchSlop counts as a tap and flips checked; the listener
			// is called on every release, even when checked ends unchanged.
			if(!hasMoved){
				checked=!checked;
			}else if(event.getX() >= offBackground.getWidth()/2){
				checked=true;
			}else{
				checked=false;
			}
			if (changeListener != null){
				changeListener.onChanged(v, checked);
			}
			onThumb=onThumbNormal;
			offThumb=offThumbNormal;
			break;
		// CANCEL ends dragging and keeps the state; a drag that already moved it is reported to
		// the listener.
		case MotionEvent.ACTION_CANCEL:
			onThumb=onThumbNormal;
			offThumb=offThumbNormal;
			dragging = false;
			if (hasMoved && changeListener != null){
				changeListener.onChanged(v, checked);
			}
			break;
		default:
			break;
		}
		invalidate();
		// Every event that reaches here is consumed and triggers a redraw, including actions not
		// handled above.
		return true;
	}

	public void setBackgroundBitmap(Drawable bg) {

		// bg must be a BitmapDrawable; only the off background changes, and leftRect, rightRect
		// and touchSlop keep the sizes computed in initBitmaps.
		if (bg == null)
			return; 
		backgroundDrawable = (BitmapDrawable) bg;
		offBackground = backgroundDrawable.getBitmap();
	}
	
	public void setBitmap(int off_bg_res,int on_bg_res,int off_thumb_res,int off_thumb_pressed_res,int on_thumb_res,int on_thumb_pressed_res){
		offBackgroundRes=off_bg_res;
		onBackgroundRes=on_bg_res;
		offThumbRes= off_thumb_res ;
		offThumbPressedRes= off_thumb_pressed_res ;
		onThumbRes=  on_thumb_res ;
		onThumbPressedRes=on_thumb_pressed_res;
		initBitmaps();
	}
	
	public void setOnChangedListener(OnChangedListener listener) {
		this.changeListener = listener;
	}

	public void setOnbackgroundBitmap(Drawable bg) {

		if (bg == null)
			return;
		onBackgroundDrawable = (BitmapDrawable) bg;
		onBackground = onBackgroundDrawable.getBitmap();

	}

	public void setSlipBtnBitmap(Drawable btn) {
		if (btn == null)
			return;
		// One bitmap serves all four thumb states, so pressing shows no visual change.
		thumbDrawable = (BitmapDrawable) btn;
		offThumbNormal = thumbDrawable.getBitmap();
		offThumbPressed = thumbDrawable.getBitmap();
		onThumbNormal = thumbDrawable.getBitmap();
		onThumbPressed = thumbDrawable.getBitmap();
		offThumb=offThumbNormal;
		onThumb=onThumbNormal;
	}

	/**
	 * Sets checked without calling the listener; the currentX written here is replaced by the rect
	 * position on the next onDraw while no drag is in progress.
	 */
	public void setStatus(boolean  status){
		this.checked=status;	
		if(status){
			currentX = offBackground.getWidth();
		}else{
			currentX=0.0f;
		}
		invalidate();
	}
	
	public interface OnChangedListener {
		void onChanged(View v, boolean checked);
	}

}

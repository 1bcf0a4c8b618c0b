/*
 * Image view that lets the user pan and pinch-zoom a bitmap behind a fixed crop frame centred in
 * the view, then cuts out the area under the frame. All positioning lives in imageMatrix.
 * fitToView rebuilds it when a bitmap is set or the view size changes, and touch handling adds
 * translations and clamped scales to it. On finger lift, constrainTranslation pulls the image back
 * so it covers the frame, or stays within the view when no frame mode is set. getCroppedBitmap
 * maps the frame to bitmap pixels through the matrix's scale and translation, and saveCroppedImage
 * scales that region to a requested width and writes it. A short, nearly stationary tap is
 * reported to the optional listener.
 */
package com.meltavex.estate.android.ui.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.ImageUtil;

public class ScaleImageView extends AppCompatImageView {

	public interface OnClickListener {
		void onClick(View v);
	}

	public ScaleImageView(Context context) {
		super(context);
		initView();
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	@Override
	protected void onDraw(Canvas canvas) {

		BitmapDrawable drawable = (BitmapDrawable) super.getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = drawable.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		super.onDraw(canvas);

		// Zero sizes mean fitToView ran before layout or before a bitmap existed. It is retried
		// and another frame is requested, and the border is skipped this time.
		if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0
                || imageHeight <= 0) {
			fitToView();//延迟的设置图片，等拿到尺寸再设置，防止有时产生不到尺寸
			invalidate();
			return;
		}
		/*
		 * draw crop bounds
		 */
		if (mode == MODE_RECT) {
			// Only rectangle mode draws a border here; circle mode draws nothing over the image in
			// this view.
			canvas.save();
			paint.setColor(Color.WHITE);// 边框颜色
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(viewWidth / 2f - cropWidth / 2f, viewHeight / 2f
					- cropHeight / 2f, viewWidth / 2f + cropWidth / 2f,
					viewHeight / 2f + cropHeight / 2f, paint);//绘制裁剪区域边框线。
			canvas.restore();
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The view refits whenever its size differs from the one fitToView recorded, which
		// discards any pan or zoom the user has made.
		if (getWidth() != viewWidth || viewHeight != getHeight())
			fitToView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Records the time and the start point so ACTION_UP can tell a tap from a drag.
			lastClickTime = System.currentTimeMillis();
			lastPoint.set(event.getX(), event.getY());
			startPoint.set(event.getX(), event.getY());
			touchMode = TOUCH_DRAG;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			oldDistance = spacing(event);
			// A pinch that starts with the fingers closer than 10 px is ignored, and the gesture
			// stays in drag mode.
			if (oldDistance > 10f) {
				midPoint(midPoint, event);
				touchMode = TOUCH_ZOOM;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			if (touchMode == TOUCH_DRAG) {
				float currentX = event.getX();
				float currentY = event.getY();
				// Moves by the change since the previous event, not since touch-down, because each
				// move is applied to the matrix immediately.
				translateBy(currentX - lastPoint.x, currentY - lastPoint.y);
				lastPoint.set(currentX, currentY);
			} else if (touchMode == TOUCH_ZOOM) {
				float scale = spacing(event);
				if (Math.abs(scale - oldDistance) > 5f) {// ignore tiny changes
															// in finger distance
															// so zooming stays
															// smooth
					scale = scale / oldDistance;
					zoomAt(scale, midPoint.x, midPoint.y);
					oldDistance = spacing(event);// Current two finger
													// distance oldDistance
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the gesture, so the remaining finger does not drag until
			// a new ACTION_DOWN.
			touchMode = TOUCH_NONE;
			constrainTranslation();
			break;
		case MotionEvent.ACTION_UP:
			long currentTime = System.currentTimeMillis();
			PointF current = new PointF(event.getX(), event.getY());
			// A tap is an up event within 300 ms of the down and less than 10 dp from where it
			// started.
			if (lastClickTime != 0
					&& (currentTime - lastClickTime) < 300L) {
				float distance = distance(startPoint, current);
				boolean clickDistance = (distance < Methods.dpToPx(10));
				if (clickDistance) {
					notifyClick();
				}
			}
			touchMode = TOUCH_NONE;
			constrainTranslation();
			break;
		default:
			break;
		}
		// The matrix is applied after every event; returning true keeps the rest of the gesture
		// coming to this view.
		setImageMatrix(imageMatrix);
		postInvalidate();
		return true;
	}

	private OnClickListener clickListener;
	Paint paint = new Paint();

	private void notifyClick() {
		if (clickListener != null) {
			clickListener.onClick(this);
		}
	}

	Path clipPath = new Path();
	Path circlePath = new Path();
	Path rectPath = new Path();

	public void setListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	private void initView() {
		setScaleType(ScaleType.MATRIX);
		setLongClickable(true);
	}

	/* mode can be MODE_RECT, MODE_CIRCLE, default is 0 (no crop area) */
	final static int MODE_RECT = 1;
	final static int MODE_CIRCLE = 2;
	private int mode = 0;

	/**
	 * This only records the frame. The image is not refitted, and minScale keeps the old frame's
	 * value, until the next fitToView from setImageBitmap or a size change.
	 */
	public void setCircle(float size) {
		mode = MODE_CIRCLE;
		cropWidth = size;
		cropHeight = size;
		invalidate();
	}

	public void setRect(float width, float height) {
		mode = MODE_RECT;
		cropWidth = width;
		cropHeight = height;
		invalidate();
	}

	public void setMin(float width, float height) {
		cropWidth = width;
		cropHeight = height;
	}

	public boolean saveCroppedImage(String path, int desWidth) {
		// The method refuses while a finger is down, since the matrix may still change, and when
		// no frame has been set.
		if (mode == 0 || touchMode != TOUCH_NONE) {
			return false;
		}
		Bitmap cropped = getCroppedBitmap();

		if (null == cropped) {
			return false;
		}

		// Keeps the aspect ratio. An 810x608 crop saved at 640 wide becomes 640*608/810 = 480
		// high, using integer division.
		int desHeight = desWidth * cropped.getHeight() / cropped.getWidth();
		Bitmap before = cropped;
		cropped = Bitmap.createScaledBitmap(cropped, desWidth, desHeight, false);
		// Recycles the intermediate crop once it has been scaled, but never the displayed bitmap,
		// which createBitmap returns itself when the region covers all of it.
		if (cropped != before && before != getImageBitmap())
			before.recycle();
		return ImageUtil.saveBitmap(cropped, path, true);
	}

	private Bitmap getCroppedBitmap() {
		Bitmap image = getImageBitmap();
		if (image == null) {
			return null;
		}

		float[] m = new float[9];
		imageMatrix.getValues(m);
		// MSCALE_X serves as the only scale because this class changes the matrix only by equal
		// x/y scales and by translations.
		float scale = m[Matrix.MSCALE_X];
		float transX = m[Matrix.MTRANS_X];
		float transY = m[Matrix.MTRANS_Y];

		// Converts the frame from view pixels to bitmap pixels: at scale 0.5, a 1079-wide frame
		// spans 2158 bitmap pixels.
		int cropWidth = (int) (this.cropWidth / scale);
		int cropHeight = (int) (this.cropHeight / scale);

		// The frame's top-left corner in view coordinates, minus the image's offset and divided by
		// the scale, gives the bitmap pixel under that corner.
		int startX = (int) (((viewWidth - this.cropWidth) / 2f - transX) / scale);
		int startY = (int) (((viewHeight - this.cropHeight) / 2f - transY) / scale);

		// Negative starts are clamped to zero. A region that runs past the bitmap's far edge makes
		// createBitmap throw, which is caught below, so the method returns null.
		if (startX < 0) {
			startX = 0;
		}
		if (startY < 0) {
			startY = 0;
		}

		try {
			image = Bitmap.createBitmap(image, startX, startY, cropWidth,
					cropHeight);
			return image;
		} catch (RuntimeException e1) {
			e1.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}

	private Bitmap getImageBitmap() {
		BitmapDrawable drawable = (BitmapDrawable) getDrawable();
		if (drawable != null) {
			return drawable.getBitmap();
		}
		return null;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitToView();
	}

	public void setImageBitmap(Bitmap bm, boolean fit) {
		super.setImageBitmap(bm);
		if (fit) {
			fitToView();
		}
	}

	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_DRAG = 1;
	private static final int TOUCH_ZOOM = 2;

	private int touchMode = TOUCH_NONE;
	private Matrix imageMatrix = new Matrix(); // image transformation matrix
	private float currentScale = 1.0f;// current scale, compute change after
										// operation ends
	private float maxScale = 3.0f; // max scale
	private float minScale = 0.04f; // min scale
	private float cropWidth = 100f, cropHeight = 100f; // the size can be cropped
														// out
	private float viewWidth, viewHeight, imageWidth, imageHeight;
	/**
	 * Holds a copy of imageMatrix taken before each change; zoomAt restores it to redo a zoom that
	 * went out of range.
	 */
	private Matrix savedMatrix = new Matrix();
	private PointF startPoint = new PointF();
	private PointF lastPoint = new PointF();
	private PointF midPoint = new PointF();
	/**
	 * Finger spacing at the last zoom step that was applied; it is the denominator of each zoom
	 * ratio.
	 */
	private float oldDistance = 1f;

	private long lastClickTime = 0L;

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Zoom w.r.t. given pivot.
	 * 
	 * @param scale
	 *            scale factor of zooming operation.
	 * @param x
	 *            x-coordinate of pivot.
	 * @param y
	 *            y-coordinate of pivot.
	 */
	private synchronized void zoomAt(float scale, float x, float y) {
		savedMatrix.set(imageMatrix);
		imageMatrix.postScale(scale, scale, x, y);

		float[] m = new float[9];
		imageMatrix.getValues(m);
		float newScale = m[Matrix.MSCALE_X];
		// On overshoot, the previous matrix is restored and scaled by limit/currentScale to land
		// exactly on the limit. At currentScale 2.5 with max 3, a factor of 1.5 becomes 1.2. This
		// needs currentScale to match savedMatrix, which the final line keeps true.
		if (newScale > maxScale) {
			float rate = maxScale / currentScale;
			imageMatrix.set(savedMatrix);
			imageMatrix.postScale(rate, rate, x, y);
		} else if (newScale < minScale) {
			float rate = minScale / currentScale;
			imageMatrix.set(savedMatrix);
			imageMatrix.postScale(rate, rate, x, y);
		}

		imageMatrix.getValues(m);
		currentScale = m[Matrix.MSCALE_X];
	}

	/**
	 * Translate image
	 * 
	 * @param x
	 *            x-coordinate of translation
	 * @param y
	 *            y-coordinate of translation
	 */
	private synchronized void translateBy(float x, float y) {
		savedMatrix.set(imageMatrix);
		imageMatrix.postTranslate(x, y);
	}

	private float distance(PointF a, PointF b) {
		return (float) Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y)
				* (a.y - b.y));
	}

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * sliding the image to constrain it into the permitted area. This method
	 * will not change the current scale, try to move image to permitted
	 * position
	 */
	private void constrainTranslation() {
		float[] mm = new float[9];
		imageMatrix.getValues(mm);
		float iX = mm[Matrix.MTRANS_X];
		float iY = mm[Matrix.MTRANS_Y];
		float iWidth = mm[Matrix.MSCALE_X] * imageWidth;
		float iHeight = mm[Matrix.MSCALE_Y] * imageHeight;
		float offsetX = 0, offsetY = 0;

		if (mode == 0) {
			// scaled image size > view size
			if (iWidth > viewWidth) {
				if (iX > 0)
					offsetX = -iX;
				else if (iX + iWidth < viewWidth)
					offsetX = viewWidth - (iX + iWidth);
			} else {
				if (iX < 0)
					offsetX = -iX;
				else if (iX + iWidth > viewWidth)
					offsetX = viewWidth - (iX + iWidth);
			}

			if (iHeight > viewHeight) {
				if (iY > 0)
					offsetY = -iY;
				else if (iY + iHeight < viewHeight)
					offsetY = viewHeight - (iY + iHeight);
			} else {
				if (iY < 0)
					offsetY = -iY;
				else if (iY + iHeight > viewHeight)
					offsetY = viewHeight - (iY + iHeight);
			}
		} else {
			// keep the crop area fully covered by the image
			float left = (viewWidth - cropWidth) / 2, right = (viewWidth + cropWidth) / 2, top = (viewHeight - cropHeight) / 2, bottom = (viewHeight + cropHeight) / 2;
			// With a frame, the image is shifted so its edges lie outside the frame's edges. On an
			// axis where the image is smaller than the frame, the left or top check wins.
			if (iX > left)
				offsetX = left - iX;
			else if (iX + iWidth < right) {
				offsetX = right - (iX + iWidth);
			}
			if (iY > top)
				offsetY = top - iY;
			else if (iY + iHeight < bottom) {
				offsetY = bottom - (iY + iHeight);
			}
		}

		savedMatrix.set(imageMatrix);
		imageMatrix.postTranslate(offsetX, offsetY);
	}

	/**
	 * Fit the image to the view
	 */
	public void fitToView() {
		viewWidth = getWidth();
		viewHeight = getHeight();
		if (viewWidth < 0 || viewHeight < 0) {
			return;
		}
		Bitmap img = getImageBitmap();
		if (img == null) {
			return;
		}
		// Starts from a fresh identity matrix, dropping all pan and zoom, and resets currentScale
		// to match it.
		imageMatrix = new Matrix();
		currentScale = 1.0f;
		imageWidth = img.getWidth();
		imageHeight = img.getHeight();
		float cropWidth = this.cropWidth;
		float cropHeight = this.cropHeight;
		// minScale is the zoom at which the image just covers the frame on both axes. A 2000x1500
		// bitmap with a 1079x809 frame gives max(0.5395, 0.5393). maxScale becomes at least three
		// times that and is never lowered here.
		minScale = Math.max(cropWidth / (imageWidth), cropHeight
				/ (imageHeight));
		maxScale = Math.max(maxScale, Math.max(cropWidth / (imageWidth),
				cropHeight / (imageHeight)) * 3);

		// Centres the image at its natural size first, so the zooms below pivot on the view centre
		// and keep the image centred.
		translateBy((viewWidth - imageWidth) / 2, (viewHeight - imageHeight) / 2);
		// An image larger than the view on both axes is scaled to cover the view: 4000x2000 in
		// 1000x1000 gives 1000/2000 = 0.5, still clamped by zoomAt. Otherwise, when a frame is
		// set, the image is scaled to minScale so it just covers the frame.
		if (imageWidth > viewWidth && imageHeight > viewHeight) {
			float scale = imageWidth * viewHeight > viewWidth * imageHeight ? viewHeight
					/ imageHeight
					: viewWidth / imageWidth;
			zoomAt(scale, viewWidth / 2f, viewHeight / 2f);
		} else {
			// for circle or rect
			if (mode == MODE_RECT || mode == MODE_CIRCLE) {
				zoomAt(minScale, viewWidth / 2f, viewHeight / 2f);
			}
		}

		setImageMatrix(imageMatrix);
		invalidate();
	}
}

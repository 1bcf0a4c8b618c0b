/*
 * An ImageSpan that centers its drawable vertically in the line's font box instead of sitting it
 * on the baseline. It keeps the drawable in a weak cache so draws don't refetch it.
 */
package com.meltavex.estate.android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class VerticalImageSpan
		extends ImageSpan {
	private WeakReference<Drawable> cachedDrawable;

	/**
	 * Returns the weakly held drawable, or calls getDrawable() again and re-caches it once the
	 * reference has been cleared.
	 */
	private Drawable getCachedDrawable() {
		Drawable drawable;
		WeakReference<Drawable> cached = this.cachedDrawable;
		if (cached != null) {
			drawable = cached.get();
		} else {
			drawable = null;
		}
		if (drawable == null) {
			drawable = getDrawable();
			this.cachedDrawable = new WeakReference<Drawable>(drawable);
		}
		return drawable;
	}

	protected VerticalImageSpan() {
		super((Bitmap)null);
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, final int y, int bottom, Paint paint) {
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		if (fm != null) {
			Drawable drawable = getCachedDrawable();
			canvas.save();
			// Centers the drawable between the ascent and descent lines. For example, y 100,
			// ascent -40, descent 10 and drawable bottom 30 give 60 + (50 - 30) / 2 = 70, so the
			// drawable spans 70 to 100 inside the 60 to 110 box.
			int transY = y + fm.ascent + (fm.descent - fm.ascent - drawable.getBounds().bottom) / 2;
			canvas.translate(x, transY);
			drawable.draw(canvas);
			canvas.restore();
		} else {
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		}
	}

}

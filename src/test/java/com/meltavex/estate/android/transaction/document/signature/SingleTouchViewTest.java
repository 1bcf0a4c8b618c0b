package com.meltavex.estate.android.transaction.document.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingleTouchViewTest {

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void tapReportsThePlaceDragMovesAndDismissRemoves() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SingleTouchView stamp = SingleTouchView.create(parent, Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), 10, 20);
        final float[] assigned = {-1, -1};
        stamp.setOnClickUpListener((x, y) -> {
            assigned[0] = x;
            assigned[1] = y;
        });

        stamp.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(1, stamp.getStatus());
        stamp.onTouchEvent(event(MotionEvent.ACTION_MOVE, 200, 150));
        assertEquals(2, stamp.getStatus());
        stamp.onTouchEvent(event(MotionEvent.ACTION_UP, 200, 150));
        // A drag moves the stamp by the finger's travel and assigns nothing.
        assertEquals(110f, stamp.getX(), 0.01f);
        assertEquals(70f, stamp.getY(), 0.01f);
        assertEquals(-1f, assigned[0], 0.01f);

        stamp.onTouchEvent(event(MotionEvent.ACTION_DOWN, 120, 80));
        stamp.onTouchEvent(event(MotionEvent.ACTION_UP, 120, 80));
        assertEquals(0, stamp.getStatus());
        assertEquals(110f, assigned[0], 0.01f);
        assertEquals(70f, assigned[1], 0.01f);

        stamp.dismiss();
        assertNull(stamp.getParent());
    }
}

package com.meltavex.estate.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchEditTextTest {

    @Test
    public void clearButtonShowsAndATapOnItEmptiesTheField() {
        SearchEditText editText = new SearchEditText(RuntimeEnvironment.getApplication());
        editText.setText("lease");
        editText.showClearButton();
        assertNotNull(editText.getCompoundDrawables()[2]);
        editText.layout(0, 0, 400, 60);

        long now = SystemClock.uptimeMillis();
        editText.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 399, 30, 0));
        assertEquals("", editText.getText().toString());

        editText.hideClearButton();
        assertNull(editText.getCompoundDrawables()[2]);
    }
}

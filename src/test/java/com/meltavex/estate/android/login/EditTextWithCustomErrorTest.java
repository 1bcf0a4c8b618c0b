package com.meltavex.estate.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;


/** The free-trial email field shows a server error in a popup under it; clearing it restores the field. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EditTextWithCustomErrorTest {
    @Test
    public void errorShowsInPopupAndClearingRestoresTextColour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditTextWithCustomError field = new EditTextWithCustomError(activity);
        activity.setContentView(field);
        int original = field.getCurrentTextColor();

        field.setError("This email is already registered.");
        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("This email is already registered.", ((TextView) popup.getContentView()).getText().toString());

        field.setError(null);
        assertFalse(popup.isShowing());
        assertEquals(original, field.getCurrentTextColor());
    }
}

package com.meltavex.estate.android.activities.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.meltavex.estate.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Today's report dialog: counts in the caller's order, singular unit up to one, plural above. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActivityReportDialogTest {
    @Test
    public void showsEachCountWithItsUnit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityReportDialog.Builder builder = new ActivityReportDialog.Builder(activity);
        ActivityReportDialog dialog = builder.build();
        // As ActivitiesHomeFragment passes them: leads, searched, viewed, saved, opened email, submitted.
        builder.setCounts(2, 5, 1, 0, 3, 12);
        dialog.show();

        assertEquals("2 leads were active today", text(dialog, R.id.report_lead_tv));
        assertEquals("Searched listings 5 times", text(dialog, R.id.search_count_tv));
        assertEquals("Viewed listings 1 time", text(dialog, R.id.view_count_tv));
        assertEquals("Saved listings 0 time", text(dialog, R.id.save_count_tv));
        assertEquals("Opened email 3 times", text(dialog, R.id.open_email_tv));
        assertEquals("Requested to sell homes 12 times", text(dialog, R.id.sell_tv));
    }

    private static String text(ActivityReportDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}

package com.meltavex.estate.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Play-services check keeps what FCM receipts later report. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GoogleApiAvailabilityHelperTest {

    @Test
    public void withoutPlayServicesTheErrorCodeIsKeptAndNoVersion() {
        GoogleApiAvailabilityHelper.playServicesVersion = 0;
        GoogleApiAvailabilityHelper.lastResultCode = ConnectionResult.SUCCESS;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        GoogleApiAvailabilityHelper.checkPlayServices(activity);

        assertEquals(GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity),
                GoogleApiAvailabilityHelper.lastResultCode);
        assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailabilityHelper.lastResultCode);
        assertEquals(0, GoogleApiAvailabilityHelper.playServicesVersion);
    }
}

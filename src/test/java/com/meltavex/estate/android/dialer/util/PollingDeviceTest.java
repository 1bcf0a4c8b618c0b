package com.meltavex.estate.android.dialer.util;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The in-call page polls the call record every 3 s through PollingDevice until it stops it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PollingDeviceTest {
    private int runs;

    @Test
    public void pollsAtOnceThenEveryIntervalUntilStopped() {
        PollingDevice device = new PollingDevice(new Handler(Looper.getMainLooper()));
        Runnable poll = () -> runs++;

        device.startPollingWithFlag(poll, 3000, true);
        assertEquals(1, runs);
        ShadowLooper.idleMainLooper(2999, TimeUnit.MILLISECONDS);
        assertEquals(1, runs);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(2, runs);
        ShadowLooper.idleMainLooper(6000, TimeUnit.MILLISECONDS);
        assertEquals(4, runs);

        device.stopPolling(poll);
        ShadowLooper.idleMainLooper(9000, TimeUnit.MILLISECONDS);
        assertEquals(4, runs);
    }

    @Test
    public void startPollingWaitsOneIntervalBeforeTheFirstRun() {
        PollingDevice device = new PollingDevice(new Handler(Looper.getMainLooper()));
        Runnable tick = () -> runs++;

        device.startPolling(tick, 1000);
        assertEquals(0, runs);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(1, runs);
        device.stopPolling(tick);
    }
}

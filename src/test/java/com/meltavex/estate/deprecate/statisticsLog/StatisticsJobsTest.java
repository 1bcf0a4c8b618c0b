package com.meltavex.estate.deprecate.statisticsLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.deprecate.publisher.PublisherOpLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import server.BackendServer;
import server.ServiceEndpoints;

/** Usage statistics and operation logs reach the server. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A recall-push record is uploaded at once; once the server has stored it the upload loop ends. */
    @Test
    public void recallRecordIsUploaded() throws Exception {
        long time = System.currentTimeMillis();
        StatisticsManager.recordItem(new StatisticsItem.Builder(time, StatisticsLog.RECALL_PUSH.key).build());

        String expected = "\"time\":" + time + ",\"identifier\":\"recallpush\"";
        assertTrue(TestApp.waitFor(() -> ServiceEndpoints.STATISTICS.stream().anyMatch(r -> r.contains(expected)), 10));
        // The loop waits 2 s between passes; after the stored answer it has nothing left to send.
        assertTrue(TestApp.waitFor(() -> !StatisticsManager.isUploading, 10));
        Thread.sleep(2500);
        assertEquals(1, ServiceEndpoints.STATISTICS.stream().filter(r -> r.contains(expected)).count());
        assertFalse(StatisticsManager.isUploading);
    }

    /** Publisher clicks are kept as operation logs and posted, signed, once more than 50 are waiting. */
    @Test
    public void publisherClicksArePostedAsOpLogs() throws Exception {
        int before = ServiceEndpoints.OP_LOGS.size();
        for (int i = 0; i < 51; i++) {
            PublisherOpLog.logClick("F" + i);
            Thread.sleep(2); // each entry is keyed by its millisecond
        }
        assertTrue(TestApp.waitFor(() -> ServiceEndpoints.OP_LOGS.size() >= before + 51, 15));
        assertTrue(ServiceEndpoints.OP_LOGS.contains("Ca|F0||"));
        assertTrue(ServiceEndpoints.OP_LOGS.contains("Ca|F50||"));
    }

    /** Operation logs made within one millisecond are each kept and posted. */
    @Test
    public void opLogsOfOneMillisecondAreAllPosted() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 51; i++) {
            OpLogItem item = new OpLogItem("Ca");
            item.lparam = "Same" + i;
            item.timeStamp = now;
            OpLogQueue.getInstance().addLog(item);
        }
        assertTrue(TestApp.waitFor(() -> ServiceEndpoints.OP_LOGS.contains("Ca|Same50||"), 15));
        for (int i = 0; i < 51; i++) {
            assertTrue(ServiceEndpoints.OP_LOGS.contains("Ca|Same" + i + "||"));
        }
    }
}

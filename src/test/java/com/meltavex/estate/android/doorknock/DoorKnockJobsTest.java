package com.meltavex.estate.android.doorknock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.DialerEndpoints;
import com.meltavex.estate.android.R;
import android.widget.PopupWindow;

@RunWith(RobolectricTestRunner.class)
public class DoorKnockJobsTest {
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

    /** Runs the main thread until the answer from the backend has landed (or 10 s have passed). */
    static List<String> textsOnceShown(View view, String wanted) throws InterruptedException {
        List<String> shown = TestApp.texts(view);
        for (int i = 0; i < 100 && !String.join("|", shown).contains(wanted); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 4000);
            shown = TestApp.texts(view);
        }
        return shown;
    }

    /** Opens the door-knock tab as the desktop's link does, and builds the page it starts. */
    private Activity openTab(boolean map) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DoorKnockTabFragment.open(app, map);
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        TestApp.idle();
        return activity;
    }

    /** The list lists the records round the device's fix, nearest first. */
    @Test
    public void doorKnockListShowsNearbyRecords() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        DialerEndpoints.addDoorKnock(backend, account, "40", "Pine St", "San Francisco", "Not Home", 37.79, -122.40);
        // By Pine St (the app's default location, downtown, is nearer Market St).
        deviceAt(37.7895, -122.4005);
        Activity page = openTab(false);
        List<String> shown = textsOnceShown(page.getWindow().getDecorView(), "12 Market St");
        int pine = indexContaining(shown, "40 Pine St");
        assertTrue(shown.toString(), pine >= 0 && pine < indexContaining(shown, "12 Market St"));
        // Records with no name, state or zip yet: nothing reads "null".
        assertEquals(shown.toString(), -1, indexContaining(shown, "null"));
    }

    static int indexContaining(List<String> shown, String text) {
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The device has a location fix here (and the permission to read it). */
    static void deviceAt(double lat, double lng) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        shadowOf(locations).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, fix);
    }

    @Test
    public void statusFilterShowsCountsOfEachStatus() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        DialerEndpoints.addDoorKnock(backend, account, "40", "Pine St", "San Francisco", "Not Home", 37.79, -122.40);
        DialerEndpoints.addDoorKnock(backend, account, "7", "Oak St", "San Francisco", "Nurturing", 37.77, -122.43);
        Activity page = openTab(false);
        TestApp.press(page.findViewById(R.id.filter_iv));
        TestApp.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        List<String> shown = textsOnceShown(popup.getContentView(), "Nurturing(");
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.endsWith("(3)")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Not Home") && t.endsWith("(2)")));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("Nurturing") && t.endsWith("(1)")));
    }

    /** Opens the door-knock tab's list and the record whose row shows this address. */
    private Activity openRecord(String address) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.meltavex.estate.android.transaction.TransactionJobsTest.resetTapGuard();
        Activity page = openTab(false);
        // The desktop under the tab is the app's activity (the record page's map check shows its dialogs there).
        com.meltavex.estate.android.service.VarComponent.setAppActivity((com.meltavex.estate.android.ui.base.BaseActivity) page);
        TestApp.await("the record's row",
                () -> TestApp.texts(page.getWindow().getDecorView()).stream().anyMatch(t -> t.contains(address)));
        View row = page.getWindow().getDecorView();
        row = findContaining(row, address);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        Activity detail = com.meltavex.estate.android.transaction.TransactionJobsTest.started(app);
        assertTrue(((com.meltavex.estate.android.ui.base.BaseActivity) detail).getCurrentFragment() instanceof DoorKnockDetailFragment);
        TestApp.await("the record's status",
                () -> com.meltavex.estate.android.transaction.TransactionJobsTest.shows(detail, "Not Home"));
        return detail;
    }

    /**
     * The paid reverse lookup: its pay prompt shows first (the stand-in answers not yet searched);
     * once agreed, the people listed at the address are counted and open in the result page.
     */
    @Test
    public void reverseLookupAsksToPayThenListsThePeopleAtTheAddress() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        long id = DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        Map<String, Object> resident = new java.util.LinkedHashMap<>();
        resident.put("firstName", "Ann");
        resident.put("lastName", "Cole");
        resident.put("gender", "F");
        resident.put("ageRange", "40-49");
        resident.put("phone", "4155550133");
        DialerEndpoints.residents(account, "12 Market St, San Francisco").add(resident);
        Application app = RuntimeEnvironment.getApplication();
        Activity detail = openRecord("12 Market St");
        View lookup = detail.findViewById(R.id.reverse_look_up_layout);
        assertTrue(TestApp.waitFor(lookup::isEnabled));
        TestApp.press(lookup);
        String payTip = app.getString(R.string.reverse_lookup_pay_tip);
        java.util.function.Supplier<android.app.Dialog> payPrompt = () -> {
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && com.meltavex.estate.android.transaction.TransactionJobsTest.texts(dialog.getWindow().getDecorView()).contains(payTip)) {
                    return dialog;
                }
            }
            return null;
        };
        assertTrue(TestApp.waitFor(() -> payPrompt.get() != null));
        android.app.Dialog pay = payPrompt.get();
        assertEquals(0, DialerEndpoints.doorKnock(account, id).get("searchState"));
        TestApp.tap(pay.getWindow().getDecorView(), app.getString(R.string.confirm_btn_yes));
        String oneMatch = String.format(app.getString(R.string.reverse_lookup_single_matched), 1);
        assertTrue(TestApp.waitFor(() -> com.meltavex.estate.android.transaction.TransactionJobsTest.shows(detail, oneMatch)));
        TestApp.press(lookup);
        TestApp.idle();
        Activity results = com.meltavex.estate.android.transaction.TransactionJobsTest.started(app);
        assertTrue(((com.meltavex.estate.android.ui.base.BaseActivity) results).getCurrentFragment() instanceof AddressReverseLookupResultFragment);
        assertTrue(TestApp.waitFor(() -> String.join("|", com.meltavex.estate.android.transaction.TransactionJobsTest.texts(results.getWindow().getDecorView())).contains("Ann")));
    }

    /** A row of the nearby list opens the record; changed notes and name are saved to it. */
    @Test
    public void recordRowOpensItsDetailWhichSavesChanges() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        long id = DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        Activity detail = openRecord("12 Market St");
        android.widget.EditText first = detail.findViewById(R.id.add_first_name_text);
        android.widget.EditText notes = detail.findViewById(R.id.door_knock_note_et);
        first.setText("Ada");
        notes.setText("Call back in spring");
        TestApp.tap(detail, "Save");
        Map<String, Object> record = DialerEndpoints.doorKnock(account, id);
        TestApp.await("the record saved",
                () -> "Call back in spring".equals(record.get("notes")));
        assertEquals("Ada", record.get("firstName"));
        assertEquals("12 Market St, San Francisco", record.get("address"));
        assertEquals("Not Home", record.get("visitType"));
        TestApp.await("the page closing", detail::isFinishing);
    }

    /** Opens a record searched before (one match) whose lookup results now fail to load; asks counts the failed loads. */
    private DoorKnockDetailFragment openSearchedRecordWhoseLookupFails(java.util.concurrent.atomic.AtomicInteger asks) throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        long id = DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        DialerEndpoints.doorKnock(account, id).put("searchState", 2);
        DialerEndpoints.doorKnock(account, id).put("matchCount", 1);
        backend.route("api/lead/door-knock/searchResults", request -> {
            asks.incrementAndGet();
            throw new BackendServer.ApiError(500, "The lookup is down.");
        });
        Activity detail = openRecord("12 Market St");
        // The page's quiet fetch of the results has failed.
        assertTrue(TestApp.waitFor(() -> asks.get() == 1));
        return (DoorKnockDetailFragment) ((com.meltavex.estate.android.ui.base.BaseActivity) detail).getCurrentFragment();
    }

    /** A tap on the lookup row whose results fail to load takes the loading view down again. */
    @Test
    public void lookupRowTapWhoseResultsFailHidesTheLoadingView() throws Exception {
        java.util.concurrent.atomic.AtomicInteger asks = new java.util.concurrent.atomic.AtomicInteger();
        DoorKnockDetailFragment page = openSearchedRecordWhoseLookupFails(asks);
        TestApp.press(page.getHostActivity().findViewById(R.id.reverse_look_up_layout));
        assertTrue(TestApp.waitFor(() -> asks.get() == 2));
        assertTrue("the loading view stays up", TestApp.waitFor(() -> !page.isLoadingVisible(), 5));
    }

    /** Converting a record whose lookup results fail to load takes the loading view down again. */
    @Test
    public void convertWhoseLookupFailsHidesTheLoadingView() throws Exception {
        java.util.concurrent.atomic.AtomicInteger asks = new java.util.concurrent.atomic.AtomicInteger();
        DoorKnockDetailFragment page = openSearchedRecordWhoseLookupFails(asks);
        TestApp.press(page.getHostActivity().findViewById(R.id.door_knock_convert_btn));
        assertTrue(TestApp.waitFor(() -> asks.get() == 2));
        assertTrue("the loading view stays up", TestApp.waitFor(() -> !page.isLoadingVisible(), 5));
    }

    /** The record page's map is paused and resumed with the page, and destroyed only when the page goes. */
    @Test
    public void recordMapFollowsThePageLifecycle() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        Activity detail = openRecord("12 Market St");
        List<String> calls = new java.util.ArrayList<>();
        // Robolectric has no Play services, so the page's map is stood in by one that notes what it is told.
        org.robolectric.util.ReflectionHelpers.setField(((com.meltavex.estate.android.ui.base.BaseActivity) detail).getCurrentFragment(), "mapView",
                new com.meltavex.estate.android.people.lead.appointment.AppointementMapView(detail) {
                    @Override public void onResume() { calls.add("resume"); }
                    @Override public void onPause() { calls.add("pause"); }
                    @Override public void onDestroy() { calls.add("destroy"); }
                });
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The user switches to another app and back, then the page is closed.
        instrumentation.callActivityOnPause(detail);
        instrumentation.callActivityOnResume(detail);
        instrumentation.callActivityOnPause(detail);
        instrumentation.callActivityOnDestroy(detail);
        assertEquals(java.util.Arrays.asList("pause", "resume", "pause", "destroy"), calls);
    }

    /** Stands in for the map tab's map (Robolectric has no Play services) and notes what it is told. */
    @org.robolectric.annotation.Implements(com.google.android.gms.maps.MapView.class)
    public static class RecordingMapView extends org.robolectric.shadows.ShadowViewGroup {
        static final List<String> calls = new java.util.ArrayList<>();
        @org.robolectric.annotation.Implementation protected void onStart() { calls.add("start"); }
        @org.robolectric.annotation.Implementation protected void onResume() { calls.add("resume"); }
        @org.robolectric.annotation.Implementation protected void onPause() { calls.add("pause"); }
        @org.robolectric.annotation.Implementation protected void onStop() { calls.add("stop"); }
        @org.robolectric.annotation.Implementation protected void onDestroy() { calls.add("destroy"); }
    }

    /** The list tab still waits for a fix when the page is closed: it stops asking the device for its location. */
    @Test
    public void closingThePageWhileTheListWaitsForAFixStopsTheLocationUpdates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        DoorKnockTabFragment.open(app, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<? extends Activity> page = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        TestApp.idle();
        assertFalse("the list asks for a fix", shadowOf(locations).getLocationUpdateListeners().isEmpty());
        page.pause().stop().destroy();
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    /** The map tab's map is started, resumed, paused and stopped with the page, and destroyed only when the page goes. */
    @Test
    @org.robolectric.annotation.Config(shadows = RecordingMapView.class)
    public void mapTabMapFollowsThePageLifecycle() throws Exception {
        Activity page = openTab(true);
        assertTrue(((com.meltavex.estate.android.ui.base.fragment.BaseTabFragment) ((com.meltavex.estate.android.ui.base.BaseActivity) page)
                .getCurrentFragment()).getCurrentFragment() instanceof LeadMapFragment);
        RecordingMapView.calls.clear();
        android.app.Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // The user switches to another app and back, then the page is closed.
        instrumentation.callActivityOnPause(page);
        instrumentation.callActivityOnStop(page);
        instrumentation.callActivityOnStart(page);
        instrumentation.callActivityOnResume(page);
        instrumentation.callActivityOnPause(page);
        instrumentation.callActivityOnStop(page);
        instrumentation.callActivityOnDestroy(page);
        assertEquals(java.util.Arrays.asList("pause", "stop", "start", "resume", "pause", "stop", "destroy"), RecordingMapView.calls);
    }

    /** The record's delete, once confirmed, removes it from the server and closes the page. */
    @Test
    public void deletingARecordRemovesIt() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        long id = DialerEndpoints.addDoorKnock(backend, account, "12", "Market St", "San Francisco", "Not Home", 37.78, -122.42);
        Application app = RuntimeEnvironment.getApplication();
        Activity detail = openRecord("12 Market St");
        TestApp.press(detail.findViewById(R.id.door_knock_delete_btn));
        TestApp.idle();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestApp.tap(confirm.getWindow().getDecorView(), app.getString(R.string.dialog_delete_btn));
        assertTrue(TestApp.waitFor(() -> DialerEndpoints.doorKnock(account, id) == null && detail.isFinishing()));
    }

    /** The tab's add: the device's fix becomes the address, and Add stores the new record there. */
    @Test
    @SuppressWarnings("unchecked")
    public void addButtonRecordsAKnockAtTheDevicesAddress() throws Exception {
        BackendServer.Account account = backend.accounts.get(TestApp.ACCOUNT);
        server.ServiceEndpoints.addPlace(37.7793, -122.4193, "street_number", "1", "route", "Grove St",
                "locality", "San Francisco", "administrative_area_level_1", "CA", "postal_code", "94102", "country", "US");
        Application app = RuntimeEnvironment.getApplication();
        deviceAt(37.7795, -122.4195);
        com.meltavex.estate.android.transaction.TransactionJobsTest.resetTapGuard();
        Activity page = openTab(false);
        // The desktop under the tab is the app's activity (the record page's map check shows its dialogs there).
        com.meltavex.estate.android.service.VarComponent.setAppActivity((com.meltavex.estate.android.ui.base.BaseActivity) page);
        TestApp.press(page.findViewById(R.id.add_iv));
        Activity add = com.meltavex.estate.android.transaction.TransactionJobsTest.started(app);
        assertTrue(((com.meltavex.estate.android.ui.base.BaseActivity) add).getCurrentFragment() instanceof DoorKnockDetailFragment);
        TextView address = add.findViewById(R.id.address_tv);
        TestApp.await("the fix's address",
                () -> address.getText().toString().contains("Grove St"));
        assertEquals("1 Grove St, San Francisco, CA 94102, US", address.getText().toString());
        ((android.widget.EditText) add.findViewById(R.id.add_first_name_text)).setText("Ada");
        TestApp.tap(add, "Add");
        Map<Long, Map<String, Object>> records = (Map<Long, Map<String, Object>>) account.data.computeIfAbsent("doorknock.records", k -> new java.util.LinkedHashMap<>());
        TestApp.await("the record stored",
                () -> records.values().stream().anyMatch(r -> "Ada".equals(r.get("firstName"))));
        Map<String, Object> record = records.values().stream().filter(r -> "Ada".equals(r.get("firstName"))).findFirst().get();
        assertEquals("1", record.get("houseNumber"));
        assertEquals("Grove St", record.get("streetName"));
        assertEquals("Not Visited", record.get("visitType"));
        assertEquals(37.7795, ((Number) record.get("lat")).doubleValue(), 1e-6);
        TestApp.await("the page closing", add::isFinishing);
    }

    static View findContaining(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findContaining(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

package com.meltavex.estate.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.desktop.NpsFirstDialog;
import com.meltavex.estate.android.desktop.NpsSecondDialog;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.more.fragment.AddOpenHouseFragment;
import com.meltavex.estate.android.more.fragment.ChoiceOHLocationActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer;
import server.ServiceEndpoints;

/** Helpers the screens share: the update check and survey on the desktop, and the current location as an address. */
@RunWith(RobolectricTestRunner.class)
public class UtilsJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        backend.stop();
        com.meltavex.estate.deprecate.contentprovider.ProvidersJobsTest.forgetDesktopService();
    }

    private NewDesktopActivity openDesktop() {
        return Robolectric.buildActivity(NewDesktopActivity.class, new Intent(app, NewDesktopActivity.class)).setup().get();
    }

    /** A forced release: the desktop's update dialog can't be dismissed; Update opens the store, signs out and closes. */
    @Test
    public void forcedUpdateOpensStoreAndSignsOut() throws Exception {
        Map<String, Object> release = new LinkedHashMap<>();
        release.put("version", "9.9.9");
        release.put("type", UpdateUtil.FORCE_UPDATE);
        release.put("content", "Required security fix.");
        release.put("marketUrl", UpdateUtil.MARKET_CHIME);
        release.put("webUrl", UpdateUtil.WEB_CHIME);
        backend.accounts.get(TestApp.ACCOUNT).data.put("release", release);
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(app.getPackageManager()).installPackage(playStore);
        TestApp.signIn();
        NewDesktopActivity desktop = openDesktop();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonCenterDialog && ShadowDialog.getLatestDialog().isShowing());

        Dialog update = ShadowDialog.getLatestDialog();
        assertEquals("New Version 9.9.9", ((TextView) update.findViewById(R.id.title)).getText().toString());
        assertFalse(shadowOf(update).isCancelable());
        TestApp.press(update.findViewById(R.id.ok));
        TestApp.waitFor(() -> backend.sessions.isEmpty());

        boolean store = false;
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            store |= Intent.ACTION_VIEW.equals(started.getAction()) && UpdateUtil.MARKET_CHIME.equals(started.getDataString());
        }
        assertTrue(store);
        assertTrue(backend.sessions.isEmpty());
        assertTrue(desktop.isFinishing());
    }

    /** A low score asks why; the reason and comment reach the server. */
    @Test
    public void npsLowScoreStoresReason() throws Exception {
        backend.accounts.get(TestApp.ACCOUNT).data.put("npsDue", true);
        TestApp.signIn();
        openDesktop();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NpsFirstDialog);
        TestApp.press(ShadowDialog.getLatestDialog().findViewById(R.id.ll_not_likely_at_all));
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof NpsSecondDialog);

        Dialog why = ShadowDialog.getLatestDialog();
        TestApp.press(why.findViewById(R.id.tv_bugs));
        ((EditText) why.findViewById(R.id.et_nps_explain)).setText("Calls drop when I switch apps.");
        TestApp.press(why.findViewById(R.id.btn_nps_submit));
        Map<String, Object> account = backend.accounts.get(TestApp.ACCOUNT).data;
        TestApp.waitFor(() -> account.containsKey("npsComment") && !why.isShowing());

        assertEquals(1, account.get("npsScore"));
        @SuppressWarnings("unchecked")
        Map<String, Object> comment = (Map<String, Object>) account.get("npsComment");
        assertEquals("Calls drop when I switch apps.", comment.get("comment"));
        assertEquals("Bugs", comment.get("type"));
        assertEquals("Product", comment.get("category"));
        assertFalse(why.isShowing());
    }

    /** The open-house location page's "current location" turns the device's fix into the street address. */
    @Test
    public void currentLocationBecomesAddress() throws Exception {
        ServiceEndpoints.addPlace(39.7817, -89.6501, "street_number", "12", "route", "Oak Street",
                "locality", "Springfield", "administrative_area_level_1", "IL", "postal_code", "62701", "country", "US");
        TestApp.signIn();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.7820);
        fix.setLongitude(-89.6505);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // Started from the add-open-house page's host, as that page does.
        TerminalIAcitvity.launchPage(app, AddOpenHouseFragment.class, new android.os.Bundle());
        TerminalIAcitvity host = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ChoiceOHLocationActivity.start(host, 4626, "", 0);
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        ChoiceOHLocationActivity page = Robolectric.buildActivity(ChoiceOHLocationActivity.class, open).setup().get();
        TestApp.press(page.findViewById(R.id.tv_current_location));
        EditText search = (EditText) page.findViewById(R.id.edt_search_location);
        TestApp.waitFor(() -> search.getText().toString().startsWith("12 Oak Street"));

        assertEquals("12 Oak Street, Springfield, IL 62701", search.getText().toString());
    }

    /** A web page's event through the JsBridge is logged under the name the page gave it. */
    @Test
    public void webPageEventKeepsItsName() {
        TestApp.signIn();
        new JsBridge().logEvent("{\"event_name\":\"survey_done\",\"event_action\":\"submit\"}");
        java.util.List<android.util.Pair<String, android.os.Bundle>> events =
                com.meltavex.estate.android.EstateApplication.getInstance().getFirebaseAnalytics().getLoggedEvents();
        assertEquals("survey_done", events.get(events.size() - 1).first);
        assertEquals("submit", events.get(events.size() - 1).second.getString("event_action"));
    }

    /** Each lead keeps its own cached detail: lead 1 neither reads nor, when saved, deletes lead 10's. */
    @Test
    public void cachedLeadDetailStaysWithItsLead() {
        TestApp.signIn();
        JsonCache.saveJsonById("LeadDetailInfo", "10", JsonParser.parse("{\"data\":{\"leadId\":10}}"));
        assertNull("nothing is cached for lead 1", JsonCache.getCachedJsonById("LeadDetailInfo", "1"));
        JsonCache.saveJsonById("LeadDetailInfo", "1", JsonParser.parse("{\"data\":{\"leadId\":1}}"));
        JsonObject lead10 = (JsonObject) JsonCache.getCachedJsonById("LeadDetailInfo", "10");
        assertEquals(10, lead10.getJsonObject("data").getNum("leadId"));
    }
}

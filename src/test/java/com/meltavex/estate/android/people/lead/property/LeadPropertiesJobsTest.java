package com.meltavex.estate.android.people.lead.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

@RunWith(RobolectricTestRunner.class)
public class LeadPropertiesJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        TestApp.signIn();
        LeadDetailJobsTest.putLead(backend);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Stores property 501 (12 Elm Street, labelled Dream home) for the lead in the stand-in. */
    Map<String, Object> putProperty() {
        Map<String, Object> property = new LinkedHashMap<>();
        property.put("id", 501L);
        property.put("leadId", LeadDetailJobsTest.LEAD_ID);
        property.put("leadUserId", 7001L);
        property.put("streetAddress", "12 Elm Street");
        property.put("city", "Austin");
        property.put("label", "Dream home");
        List<Map<String, Object>> properties = new ArrayList<>();
        properties.add(property);
        LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).put("properties", properties);
        return property;
    }

    /** Opens the lead's page on its Properties tab and waits until the tab lists a row showing the text. */
    static TerminalIAcitvity propertiesTabShows(String text) {
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(3).select();
        TestApp.idle();
        TestApp.waitFor(() -> {
            TestApp.frame(host);
            View list = host.findViewById(R.id.rv_properties);
            return list != null && LeadDetailJobsTest.findByText(list, text) != null;
        });
        assertNotNull(LeadDetailJobsTest.findByText(host.findViewById(R.id.rv_properties), text));
        return host;
    }

    @Test
    public void propertiesTabListsTheLeadsProperties() {
        putProperty();
        propertiesTabShows("Dream home");
    }

    /** A property's menu deletes it: the server no longer holds it and the tab no longer lists it. */
    @Test
    public void deletesPropertyFromItsMenu() {
        putProperty();
        TerminalIAcitvity host = propertiesTabShows("Dream home");
        TestApp.tap(host.findViewById(R.id.rv_properties), "Dream home");
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete Property");
        TestApp.tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), host.getString(R.string.delete_action));
        List<?> properties = (List<?>) LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).get("properties");
        assertTrue(TestApp.waitFor(properties::isEmpty));
        assertTrue(TestApp.waitFor(() -> {
            TestApp.frame(host);
            return LeadDetailJobsTest.findByText(host.findViewById(R.id.rv_properties), "Dream home") == null;
        }));
    }

    @Test
    public void editsPropertyFromItsPage() {
        Map<String, Object> stored = putProperty();
        PropertyInfos.PropertyInfo property = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(stored), PropertyInfos.PropertyInfo.class);
        android.app.Application app = RuntimeEnvironment.getApplication();
        AddOrUpdatePropertyFragment.openEditPropertyFragment(app, LeadDetailJobsTest.LEAD_ID, property);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        ((EditText) page.findViewById(R.id.et_bed_room)).setText("3");
        TestApp.idle();
        TestApp.press(LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(() -> "3".equals(stored.get("bedRooms")));
        assertEquals("3", stored.get("bedRooms"));
        assertEquals("12 Elm Street", stored.get("streetAddress"));
    }

    @Test
    public void addsPropertyPickedInPlaceSearch() {
        com.google.android.libraries.places.api.model.Place place = new com.google.android.libraries.places.api.model.Place(
                "p1", "Lakeview Cottage", "88 Lake Road, Austin, TX 78701", new com.google.android.gms.maps.model.LatLng(30.27, -97.74));
        com.google.android.libraries.places.widget.AutocompleteActivity.PLACES.add(place);
        server.ServiceEndpoints.addPlace(30.27, -97.74, "street_number", "88", "route", "Lake Road", "locality", "Austin",
                "administrative_area_level_1", "TX", "postal_code", "78701", "country", "US");
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
            // The lead's page, with no property yet: its Add sheet's Property row opens the add page.
            TerminalIAcitvity leadPage = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
            TestApp.press(leadPage.findViewById(R.id.imageBtn_more_action));
            TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_lead_tab_bottom_property));
            TestApp.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            TestApp.frame(page);
            TestApp.press(page.findViewById(R.id.layout_address));
            TestApp.idle();
            org.robolectric.shadows.ShadowActivity.IntentForResult search = shadowOf(page).getNextStartedActivityForResult();
            com.google.android.libraries.places.widget.AutocompleteActivity picker = Robolectric.buildActivity(
                    com.google.android.libraries.places.widget.AutocompleteActivity.class, search.intent).setup().get();
            ((EditText) LeadDetailJobsTest.findByClass(picker.getWindow().getDecorView(), EditText.class, v -> true)).setText("lakeview");
            android.widget.ListView matches = (android.widget.ListView) LeadDetailJobsTest.findByClass(
                    picker.getWindow().getDecorView(), android.widget.ListView.class, v -> true);
            matches.performItemClick(matches.getAdapter().getView(0, null, matches), 0, 0);
            shadowOf(page).receiveResult(search.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            TestApp.waitFor(() -> LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), "Save") != null
                    && ((android.widget.TextView) page.findViewById(R.id.tv_address)).getText().toString().contains("Lake Road"));
            TestApp.press(LeadDetailJobsTest.findByText(page.getWindow().getDecorView(), "Save"));
            Map<String, Object> lead = LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID);
            TestApp.waitFor(() -> lead.get("properties") != null);
            Map<?, ?> stored = (Map<?, ?>) ((List<?>) lead.get("properties")).get(0);
            assertEquals("88 Lake Road", stored.get("streetAddress"));
            assertEquals("Austin", stored.get("city"));
            // Once the add page closes, the lead's page, still open and reopened, lists the new property.
            assertTrue(TestApp.waitFor(page::isFinishing));
            assertTrue(TestApp.waitFor(() -> {
                TestApp.frame(leadPage);
                return LeadDetailJobsTest.findByText(leadPage.findViewById(R.id.rv_properties), "88 Lake Road") != null;
            }));
            propertiesTabShows("88 Lake Road");
        } finally {
            com.google.android.libraries.places.widget.AutocompleteActivity.PLACES.remove(place);
            server.ServiceEndpoints.PLACES.remove(server.ServiceEndpoints.PLACES.size() - 1);
        }
    }

    /** The property page's type picker, as a person opens it: the types it offers. */
    List<String> typesOffered(PropertyInfos.PropertyInfo property) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        AddOrUpdatePropertyFragment.openEditPropertyFragment(app, LeadDetailJobsTest.LEAD_ID, property);
        TerminalIAcitvity page = Robolectric.buildActivity(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frames(page);
        android.app.Dialog before = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TestApp.press(page.findViewById(R.id.layout_property_type));
        TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != before);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<String> types = TestApp.texts(picker.getWindow().getDecorView());
        picker.dismiss();
        page.finish();
        return types;
    }

    /** Opening the property page fetches the property types afresh: one the server added since shows in the picker. */
    @Test
    @SuppressWarnings("unchecked")
    public void typePickerOffersTheTypesTheServerHasNow() {
        PropertyInfos.PropertyInfo property = new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(putProperty()), PropertyInfos.PropertyInfo.class);
        assertTrue(typesOffered(property).contains("Land"));
        ((List<String>) backend.accounts.get(TestApp.ACCOUNT).data.get("propertyTypes")).add("Multi-Family");
        assertTrue(typesOffered(property).contains("Multi-Family"));
    }
}

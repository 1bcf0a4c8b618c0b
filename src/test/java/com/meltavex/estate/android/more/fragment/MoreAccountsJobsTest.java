package com.meltavex.estate.android.more.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.effect.CropImageActivity;
import com.meltavex.estate.android.utils.Methods;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.MoreEndpoints;

/** The drawer's accounts and Phone page jobs: profile photo by camera, mail and calendar links, welcome texts, contacts. */
@RunWith(RobolectricTestRunner.class)
public class MoreAccountsJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** A PNG image, written by the JDK (as a camera would hand it over). */
    static byte[] png(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** Opens Profile and picks Camera for its photo; the page returned has started the camera. */
    private Activity openProfileCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store, which the app tells of the new photo.
        Robolectric.setupContentProvider(com.meltavex.estate.android.widget.gallery.GalleryJobsTest.MediaStoreProvider.class, "media");
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.ll_user_info_nick_name);
        Activity page = TestApp.nextPage();
        EditText firstName = page.findViewById(R.id.ed_more_personal_info_first_name);
        TestApp.waitFor(() -> firstName.getText().length() > 0);
        // The photo entry points ignore taps within a second of the last one (a static clock).
        ReflectionHelpers.setStaticField(Methods.class, "lastClickTime", 0L);

        TestApp.press(page.findViewById(R.id.rl_more_personal_info_photo));
        ListView sources = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertEquals("Camera", sources.getAdapter().getItem(1));
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        TestApp.idle();
        return page;
    }

    /** Profile -> photo -> Camera: the photo taken goes to the crop screen; the cropped photo is uploaded and saved as the user's head. */
    @Test
    public void profilePhotoFromTheCameraIsUploaded() throws Exception {
        Activity page = openProfileCamera();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera app writes the photo where it was asked to.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(output.getPath()).toPath(), png(300, 200));
        ReflectionHelpers.setStaticField(Methods.class, "lastClickTime", 0L);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        TestApp.idle();

        Intent cropRequest = shadowOf(page).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        assertEquals(output.getPath(), ((Uri) cropRequest.getParcelableExtra("extra_image_uri")).getPath());
        ActivityController<CropImageActivity> controller = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup();
        TestApp.idle();
        controller.windowFocusChanged(true);
        TestApp.idle();
        CropImageActivity crop = controller.get();
        TestApp.press(crop.findViewById(R.id.crop_commit));
        TestApp.idle();
        shadowOf(page).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        File storage = new File(app.getFilesDir(), "s3");
        TestApp.waitFor(() -> storage.exists() && storage.listFiles().length > 0);
        TestApp.settle();

        ((EditText) page.findViewById(R.id.ed_more_personal_info_phone)).setText("5551234567");
        TestApp.press(TestApp.findText(page.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(page::isFinishing);
        String head = (String) backend.accounts.get(TestApp.ACCOUNT).data.get("headUrl");
        assertTrue(head, head != null && head.startsWith("https://cdn.example/image/fs/" + FileUploadBusiness.USER_HEAD.getBusiness() + "/"));
    }

    /** Profile -> photo -> Camera, the app's process killed while the camera is in front: the photo taken still goes to the crop screen. */
    @Test
    public void cameraPhotoSurvivesTheAppBeingKilled() throws Exception {
        Activity page = openProfileCamera();
        Intent camera = shadowOf(page).getNextStartedActivity();
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        java.nio.file.Files.write(new File(output.getPath()).toPath(), png(300, 200));
        // The killed process comes back without what it held in memory.
        ReflectionHelpers.setStaticField(com.meltavex.estate.utils.CameraCaptureUtil.class, "photoName", null);
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        TestApp.idle();

        Intent cropRequest = shadowOf(page).getNextStartedActivity();
        assertNotNull(cropRequest);
        assertEquals(output.getPath(), ((Uri) cropRequest.getParcelableExtra("extra_image_uri")).getPath());
    }

    /** Drawer -> E-mail -> Exchange: the sign-in form links the account at the backend; the mail page then shows the address. */
    @Test
    public void exchangeAccountLinkedFromTheMailPage() throws Exception {
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_email_tv);
        Activity mail = TestApp.nextPage();
        assertEquals(View.VISIBLE, mail.findViewById(R.id.iv_exchange_right_arrow).getVisibility());
        TestApp.press(mail.findViewById(R.id.rl_exchange));
        Activity signIn = TestApp.nextPage();
        ((EditText) signIn.findViewById(R.id.edt_exchange_email)).setText("alex@corp.test");
        ((EditText) signIn.findViewById(R.id.edt_exchange_password)).setText("secret");
        ((EditText) signIn.findViewById(R.id.edt_exchange_server)).setText("https://mail.corp.test/EWS/Exchange.asmx");
        TestApp.idle();
        TestApp.press(TestApp.<View>field(((BaseActivity) signIn).getCurrentFragment(), "loginButton"));
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        TestApp.waitFor(signIn::isFinishing);
        Map<?, ?> binding = (Map<?, ?>) me.data.get("emailBinding");
        assertEquals("alex@corp.test", binding.get("email"));
        assertEquals("https://mail.corp.test/EWS/Exchange.asmx", binding.get("url"));

        // The user opens the mail page again, from the drawer that closed behind it.
        TestApp.frames(desktop);
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_email_tv);
        Activity again = TestApp.nextPage();
        TextView address = again.findViewById(R.id.tv_exchange);
        TestApp.waitFor(() -> address.getVisibility() == View.VISIBLE);
        assertEquals("alex@corp.test", address.getText().toString());
    }

    /** Settings' Exchange switch, on for a linked account: switching it off unlinks the account at the backend. */
    @Test
    public void exchangeAccountUnlinkedInSettings() throws Exception {
        Map<String, Object> binding = new java.util.LinkedHashMap<>();
        binding.put("type", "exchange");
        binding.put("email", "alex@corp.test");
        binding.put("url", "https://mail.corp.test/EWS/Exchange.asmx");
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("emailBinding", binding);
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        Activity settings = TestApp.nextPage();
        com.meltavex.estate.android.view.SlipButton exchange = settings.findViewById(R.id.slip_exchange);
        assertTrue(exchange.isChecked());
        TestApp.tap(exchange);
        TestApp.waitFor(() -> !SettingManager.getInstance().isExchangeAuthorized());
        TestApp.idle();
        assertEquals(null, me.data.get("emailBinding"));
        assertTrue(!exchange.isChecked());
        assertTrue(android.text.TextUtils.isEmpty(SettingManager.getInstance().getExchangeAccount()));
    }

    /** Settings' Outlook Calendar switch: the browser opens on the sign-in link the backend made for this user. */
    @Test
    public void outlookCalendarLinkOpensItsSignInPage() throws Exception {
        // A browser on the phone.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.android.browser";
        browser.activityInfo.name = "com.android.browser.BrowserActivity";
        android.content.ComponentName component = new android.content.ComponentName(browser.activityInfo.packageName, browser.activityInfo.name);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        Activity settings = TestApp.nextPage();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the page started on entering
        }
        TestApp.tap(settings.findViewById(R.id.slip_button_more_tab_setting_outlook_calendar_switch));
        Intent[] opened = new Intent[1];
        TestApp.waitFor(() -> opened[0] != null || (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no page opened", opened[0]);
        assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
        long userId = backend.accounts.get(TestApp.ACCOUNT).userId;
        assertEquals(backend.baseUrl() + "oauth/outlook/consent?scope=calendar&user=" + userId, opened[0].getDataString());
    }

    /** Settings' Outlook Calendar switch shows a linked calendar on; switching it off unlinks it at the backend. */
    @Test
    public void outlookCalendarUnlinked() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("outlookCalendar", true);
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.more_setting_settings);
        Activity settings = TestApp.nextPage();
        com.meltavex.estate.android.view.SlipButton outlook = settings.findViewById(R.id.slip_button_more_tab_setting_outlook_calendar_switch);
        TestApp.waitFor(outlook::isChecked);
        assertTrue(outlook.isChecked());
        TestApp.tap(outlook);
        TestApp.waitFor(() -> !SettingManager.getInstance().isOutlookCalendarAuthorized());
        TestApp.idle();
        assertEquals(null, me.data.get("outlookCalendar"));
        assertTrue(!outlook.isChecked());
    }

    private Activity openWelcomeTexts() throws Exception {
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "+13125550100");
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_virtual_number_tv);
        Activity phone = TestApp.nextPage();
        // The caller's stored text is on: the row tells welcome texts are enabled.
        assertEquals("Enabled", ((TextView) phone.findViewById(R.id.tv_auto_welcome_text_status)).getText().toString());
        TestApp.press(phone.findViewById(R.id.auto_welcome_message_ly));
        return TestApp.nextPage();
    }

    /** Phone -> welcome texts: a listed text opens in its edit page; its changed message is saved at the backend. */
    @Test
    public void welcomeTextEdited() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("agreedVirtualNumberTerms", true);
        Map<String, Object> text = new java.util.concurrent.ConcurrentHashMap<>();
        text.put("id", 7001L);
        text.put("smsName", "Spring hello");
        text.put("smsContent", "Thanks for reaching out!");
        text.put("startTime", 32400000L);
        text.put("endTime", 64800000L);
        text.put("status", 1);
        MoreEndpoints.welcomeTexts(me).add(text);
        Activity list = openWelcomeTexts();
        MorePagesJobsTest.shownOnce(list, "Spring hello");
        View row = TestApp.findText(list.getWindow().getDecorView(), "Spring hello");
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        Activity edit = TestApp.nextPage();
        EditText message = edit.findViewById(R.id.message_edit_text);
        assertEquals("Thanks for reaching out!", message.getText().toString());
        message.setText("Back at nine tomorrow.");
        TestApp.idle();
        TestApp.press(TestApp.findText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);
        List<Map<String, Object>> stored = MoreEndpoints.welcomeTexts(me);
        assertEquals(1, stored.size());
        assertEquals("Spring hello", stored.get(0).get("smsName"));
        assertEquals("Back at nine tomorrow.", stored.get(0).get("smsContent"));
        assertTrue(edit.isFinishing());
    }

    /** A welcome text saved yesterday for 9 AM to 6 PM: its edit page takes an earlier start, 8 AM, and saves it at the backend. */
    @Test
    public void welcomeTextSavedEarlierGetsAnEarlierStart() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        me.data.put("agreedVirtualNumberTerms", true);
        java.util.Calendar yesterday = java.util.Calendar.getInstance();
        yesterday.add(java.util.Calendar.DAY_OF_MONTH, -1);
        yesterday.set(java.util.Calendar.MINUTE, 0);
        yesterday.set(java.util.Calendar.HOUR_OF_DAY, 9);
        Map<String, Object> text = new java.util.concurrent.ConcurrentHashMap<>();
        text.put("id", 7001L);
        text.put("smsName", "Spring hello");
        text.put("smsContent", "Thanks for reaching out!");
        text.put("startTime", yesterday.getTimeInMillis());
        yesterday.set(java.util.Calendar.HOUR_OF_DAY, 18);
        text.put("endTime", yesterday.getTimeInMillis());
        text.put("status", 1);
        MoreEndpoints.welcomeTexts(me).add(text);
        Activity list = openWelcomeTexts();
        View row = TestApp.findText(list.getWindow().getDecorView(), "Spring hello");
        while (!(row.getParent() instanceof android.widget.AdapterView || row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        TestApp.press(row);
        Activity edit = TestApp.nextPage();
        TestApp.press(edit.findViewById(R.id.start_ly));
        com.rey.material.app.TimePickerDialog picker = (com.rey.material.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.hour(8).minute(0);
        TestApp.press(picker.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE));
        TestApp.press(TestApp.findText(edit.getWindow().getDecorView(), "Save"));
        TestApp.waitFor(edit::isFinishing);
        java.util.Calendar start = java.util.Calendar.getInstance();
        start.setTimeInMillis(((Number) MoreEndpoints.welcomeTexts(me).get(0).get("startTime")).longValue());
        assertEquals(8, start.get(java.util.Calendar.HOUR_OF_DAY));
        assertTrue(edit.isFinishing());
    }

    /** Phone page's contact update, off Wi-Fi: after the user agrees, the leads' numbers are fetched into the phone's caller lookup. */
    @Test
    public void phonePageUpdatesContactsAfterAskingOffWifi() throws Exception {
        Map<String, Object> lead = new java.util.LinkedHashMap<>();
        lead.put("leadId", 9501L);
        lead.put("firstName", "Ida");
        lead.put("lastName", "Lee");
        lead.put("phone", "4155550155");
        server.LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lead);
        NewDesktopActivity desktop = TestApp.openDesktop();
        TestApp.pressDrawerRow(desktop, R.id.rl_more_setting_virtual_number_tv);
        Activity phone = TestApp.nextPage();
        TestApp.press(TestApp.showsWord(phone.findViewById(R.id.contact_identification_cell_refresh)));
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(TestApp.texts(ask.getWindow().getDecorView()).contains(app.getString(R.string.update_contacts_no_wifi_description)));
        assertEquals(null, lookUp("4155550155"));
        TestApp.press(ask.findViewById(R.id.ok));
        TestApp.waitFor(() -> lookUp("4155550155") != null);
        assertEquals(9501L, lookUp("4155550155").leadId);
    }

    /** The lead the app's caller lookup finds for a number (null when none). */
    com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo lookUp(String number) {
        java.util.concurrent.atomic.AtomicReference<com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo> found =
                new java.util.concurrent.atomic.AtomicReference<>();
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        try {
            ((com.meltavex.estate.deprecate.dao.LeadPhoneDAO) com.meltavex.estate.deprecate.dao.DAOFactory.getInstance()
                    .getDAO(com.meltavex.estate.deprecate.dao.DAOFactory.DAOTYPE.LEADPHONE))
                    .queryLeadPhoneByNumber(app, number, info -> {
                        found.set(info);
                        done.countDown();
                    });
            done.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return found.get();
    }
}

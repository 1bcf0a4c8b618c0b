package com.meltavex.estate.android.people.lead.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.people.lead.detail.LeadDetailJobsTest;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LeadDocumentsJobsTest {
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

    /** Adds a document to the lead as the app's upload does, then opens the lead on its Documents tab. */
    private static TerminalIAcitvity openDocumentsTab(String url, String name, long size) {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addDeviceLeadDocument(LeadDetailJobsTest.LEAD_ID, url, name, size, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        });
        TestApp.waitFor(saved::get);
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        TestApp.idle();
        return host;
    }

    @Test
    public void documentsTabListsTheLeadsDocuments() {
        TerminalIAcitvity host = openDocumentsTab("https://files.test/contract.pdf", "contract.pdf", 2048);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.findViewById(R.id.lead_documents_rv), "contract.pdf") != null);
        assertNotNull(LeadDetailJobsTest.findByText(host.findViewById(R.id.lead_documents_rv), "contract.pdf"));
    }

    @Test
    public void previewsWordDocumentFromDocumentsTab() {
        AtomicBoolean saved = new AtomicBoolean();
        ServiceProvider.addDeviceLeadDocument(LeadDetailJobsTest.LEAD_ID, "https://files.test/offer.docx", "offer.docx", 4096, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                saved.set(true);
            }
        });
        TestApp.waitFor(saved::get);
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TabLayout tabs = host.findViewById(R.id.lead_tab_item_tab_layout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        TestApp.idle();
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.findViewById(R.id.lead_documents_rv), "offer.docx") != null);
        android.view.View row = LeadDetailJobsTest.findByText(host.findViewById(R.id.lead_documents_rv), "offer.docx");
        while (row.getParent() != host.findViewById(R.id.lead_documents_rv)) {
            row = (android.view.View) row.getParent();
        }
        TestApp.press(row);
        TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        android.webkit.WebView web = page.findViewById(R.id.webView);
        TestApp.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadDataWithBaseURL() != null
                || org.robolectric.Shadows.shadowOf(web).getLastLoadData() != null);
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
        String shown = org.robolectric.Shadows.shadowOf(web).getLastLoadData().data;
        org.junit.Assert.assertTrue(shown, shown.contains("view.officeapps.live.com/op/view.aspx?src=https://files.test/offer.docx"));
    }

    /** The Office viewer's page is shown while one of its pictures answers 404: the document stays, with no can't-preview notice. */
    @Test
    public void wordPreviewStaysWhenAViewerPictureFails() {
        TerminalIAcitvity page = openPreview("https://files.test/offer.docx", "offer.docx");
        android.webkit.WebView web = page.findViewById(R.id.webView);
        TestApp.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadData() != null);
        android.webkit.WebResourceRequest picture = new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse("https://view.officeapps.live.com/op/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
        // As the WebView reports it.
        org.robolectric.Shadows.shadowOf(web).getWebViewClient().onReceivedHttpError(web, picture,
                new android.webkit.WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        TestApp.idle();
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
        org.junit.Assert.assertNull(TestApp.findText(page.getWindow().getDecorView(), page.getString(R.string.tip_lead_doc_can_not_preview)));
    }

    /** Opens the preview of a document added to the lead, from its row on the Documents tab. */
    public static TerminalIAcitvity openPreview(String url, String name) {
        TerminalIAcitvity host = openDocumentsTab(url, name, 21);
        android.view.View list = host.findViewById(R.id.lead_documents_rv);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, name) != null);
        android.view.View row = LeadDetailJobsTest.findByText(list, name);
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        TestApp.press(row);
        TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        return page;
    }

    @Test
    public void previewsTextDocumentOnceDownloaded() {
        TerminalIAcitvity page = openPreview(backend.putFile("notes.txt", "Roof replaced in 2019".getBytes()), "notes.txt");
        android.webkit.WebView web = page.findViewById(R.id.webView);
        TestApp.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null);
        String shown = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
        org.junit.Assert.assertTrue(shown, shown.startsWith("file:///") && shown.endsWith("notes.txt"));
        assertEquals(android.view.View.VISIBLE, web.getVisibility());
        org.junit.Assert.assertNull(LeadDetailJobsTest.findByText(page.getWindow().getDecorView(),
                page.getString(R.string.tip_lead_doc_can_not_preview)));
    }

    /** A preview left and opened again while its file still downloads shows the file once it is down. */
    @Test
    public void previewReopenedWhileItsFileDownloadsShowsIt() throws Exception {
        // The downloads' one thread is busy (a slow download) until the preview is open again.
        java.util.concurrent.CountDownLatch busy = new java.util.concurrent.CountDownLatch(1);
        ((java.util.concurrent.ExecutorService) TestApp.field(com.meltavex.estate.android.chat.DownloadBackgroundManager.getInstance(), "executor"))
                .execute(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        try {
            TerminalIAcitvity first = openPreview(backend.putFile("notes.txt", "Roof replaced in 2019".getBytes()), "notes.txt");
            first.finish();
            TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class, first.getIntent()).setup().get();
            TestApp.frame(page);
            busy.countDown();
            android.webkit.WebView web = page.findViewById(R.id.webView);
            TestApp.waitFor(() -> org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl() != null);
            String shown = org.robolectric.Shadows.shadowOf(web).getLastLoadedUrl();
            org.junit.Assert.assertTrue(shown, shown != null && shown.endsWith("notes.txt"));
        } finally {
            busy.countDown();
        }
    }

    @Test
    public void textDocumentThatFailsToDownloadShowsItCannotBePreviewed() {
        // A file the stand-in doesn't hold (its download answers 404).
        TerminalIAcitvity page = openPreview(backend.baseUrl() + "files/gone.txt", "gone.txt");
        String notice = page.getString(R.string.tip_lead_doc_can_not_preview);
        TestApp.waitFor(() -> TestApp.findText(page.getWindow().getDecorView(), notice) != null);
        assertNotNull(TestApp.findText(page.getWindow().getDecorView(), notice));
    }

    @Test
    public void fileSharedFromAnotherAppIsUploadedToTheLeadChosen() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File file = new java.io.File(app.getCacheDir(), "inspection.pdf");
        java.nio.file.Files.write(file.toPath(), "%PDF-1.4".getBytes());
        // As another app's share sheet sends it.
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setClassName(app, ThirdPartyShareActivity.class.getName())
                .setType("application/pdf")
                .putExtra(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
        ThirdPartyShareActivity entry = org.robolectric.Robolectric.buildActivity(ThirdPartyShareActivity.class, share).setup().get();
        TestApp.idle();
        assertEquals(true, entry.isFinishing());
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class, started).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        android.widget.EditText name = page.findViewById(R.id.lead_upload_doc_name_et);
        assertEquals("inspection.pdf", name.getText().toString());
        // The name field, under its label and inset from the edge, above Upload.
        TestApp.drawAtPhoneSize(page.getWindow().getDecorView());
        org.junit.Assert.assertTrue(name.getLeft() > 0 && name.getBottom() <= page.findViewById(R.id.lead_upload_doc_btn).getTop()
                && TestApp.findText(page.getWindow().getDecorView(), page.getString(R.string.lead_upload_document_name)) != null);
        // Upload asks which lead: the lead picker, whose row's answer comes back to the page.
        TestApp.press(page.findViewById(R.id.lead_upload_doc_btn));
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        TerminalIAcitvity picker = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class, pick).setup().get();
        TestApp.frames(picker);
        TestApp.waitFor(() -> TestApp.findText(picker.getWindow().getDecorView(), "Dana Buyer") != null);
        TestApp.tap(picker, "Dana Buyer");
        org.robolectric.Shadows.shadowOf(page).receiveResult(pick, org.robolectric.Shadows.shadowOf(picker).getResultCode(),
                org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        TestApp.waitFor(page::isFinishing);
        java.util.List<?> docs = (java.util.List<?>) server.LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).get("documents");
        assertEquals("inspection.pdf", ((java.util.Map<?, ?>) docs.get(0)).get("name"));
        // The lead page opens on its share landing, with no desktop running (a cold start).
        TerminalIAcitvity lead = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
        TestApp.frames(lead);
        android.app.Dialog shared = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        org.junit.Assert.assertTrue(shared instanceof ShareSuccessDialog);
        TestApp.tap(shared.getWindow().getDecorView(), "Stay here");
        org.junit.Assert.assertFalse(shared.isShowing() || lead.isFinishing());
    }

    /** The lead picker's search: the lead found and picked there is the one the shared file is uploaded to. */
    @Test
    public void fileSharedFromAnotherAppIsUploadedToTheLeadPickedInTheSearch() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        java.io.File file = new java.io.File(app.getCacheDir(), "survey.pdf");
        java.nio.file.Files.write(file.toPath(), "%PDF-1.4".getBytes());
        android.os.Bundle share = new android.os.Bundle();
        share.putParcelable(android.content.Intent.EXTRA_STREAM, android.net.Uri.fromFile(file));
        LeadUploadDocumentFragment.startForThirdPartyShare(app, share, true);
        TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(app).getNextStartedActivity()).setup().get();
        TestApp.frame(page);
        TestApp.press(page.findViewById(R.id.lead_upload_doc_btn));
        android.content.Intent pick = org.robolectric.Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
        TerminalIAcitvity picker = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class, pick).setup().get();
        TestApp.frames(picker);
        TestApp.waitFor(() -> TestApp.findText(picker.getWindow().getDecorView(), "Dana Buyer") != null);
        // The search area on the first row (an empty view in this layout, so clicked as such) slides
        // up and opens the lead search, whose pick comes back to the picker.
        org.robolectric.Shadows.shadowOf(app).clearNextStartedActivities();
        picker.findViewById(R.id.search_ly).performClick();
        // Drawing here keeps one drawing time, so the 250 ms slide is run to its end as the display does.
        android.view.animation.Animation slide = ((android.view.View) TestApp.field(picker.getCurrentFragment(), "anchorView")).getAnimation();
        long now = android.os.SystemClock.uptimeMillis();
        slide.getTransformation(now, new android.view.animation.Transformation());
        slide.getTransformation(now + 1000, new android.view.animation.Transformation());
        TestApp.idle();
        android.app.Activity search = org.robolectric.Robolectric.buildActivity(com.meltavex.estate.android.people.leadlist.LeadSearchActivity.class,
                org.robolectric.Shadows.shadowOf(picker).getNextStartedActivity()).setup().get();
        ((android.widget.EditText) search.findViewById(R.id.search_edit_text)).setText("Dana");
        TestApp.waitFor(() -> TestApp.findText(search.findViewById(R.id.search_result_lv), "Dana Buyer") != null);
        TestApp.tap(search, "Dana Buyer");
        org.junit.Assert.assertTrue(picker.isFinishing());
        org.robolectric.Shadows.shadowOf(page).receiveResult(pick, org.robolectric.Shadows.shadowOf(picker).getResultCode(),
                org.robolectric.Shadows.shadowOf(picker).getResultIntent());
        TestApp.waitFor(page::isFinishing);
        java.util.List<?> docs = (java.util.List<?>) server.LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).get("documents");
        assertEquals("survey.pdf", ((java.util.Map<?, ?>) docs.get(0)).get("name"));
    }

    @Test
    public void documentBarDeletesTheDocumentAndClosesThePreview() {
        TerminalIAcitvity host = openDocumentsTab("https://files.test/old.docx", "old.docx", 10);
        android.view.View list = host.findViewById(R.id.lead_documents_rv);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "old.docx") != null);
        android.view.View row = LeadDetailJobsTest.findByText(list, "old.docx");
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        TestApp.press(row);
        TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestApp.idle();
        TestApp.frame(page);
        TestApp.press(page.findViewById(R.id.lead_detail_doc_bottom_more));
        TestApp.idle();
        android.widget.ListView more = ((com.meltavex.estate.android.view.EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dialogList;
        more.performItemClick(more.getChildAt(0), 0, 0);
        TestApp.idle();
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));
        java.util.List<?> docs = (java.util.List<?>) server.LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).get("documents");
        TestApp.waitFor(page::isFinishing);
        assertEquals(0, docs.size());
        org.junit.Assert.assertTrue(page.isFinishing());
        org.junit.Assert.assertFalse(host.isFinishing());
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(list, "old.docx") == null);
        assertEquals(null, LeadDetailJobsTest.findByText(list, "old.docx"));
    }
    /** The document bar's rename: the server keeps the typed name with the document's extension. */
    @Test
    public void documentBarRenamesTheDocument() {
        TerminalIAcitvity page = openPreview("https://files.test/old.docx", "old.docx");
        TestApp.press(page.findViewById(R.id.lead_detail_doc_bottom_more));
        TestApp.idle();
        android.widget.ListView more = ((com.meltavex.estate.android.view.EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dialogList;
        more.performItemClick(more.getChildAt(1), 1, 1);
        TerminalIAcitvity rename = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        TestApp.frame(rename);
        ((android.widget.EditText) rename.findViewById(R.id.lead_detail_doc_rename)).setText("offer");
        TestApp.tap(rename, "Save");
        TestApp.waitFor(rename::isFinishing);
        java.util.List<?> docs = (java.util.List<?>) server.LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).get("documents");
        assertEquals("offer.docx", ((java.util.Map<?, ?>) docs.get(0)).get("name"));
    }
    /** Opens the lead, its add sheet and the document sources, and picks the source at this row. */
    private static TerminalIAcitvity pickDocumentSource(int row) {
        // The photo entry points ignore taps within a second of the last one (a static clock).
        org.robolectric.util.ReflectionHelpers.setStaticField(com.meltavex.estate.android.utils.Methods.class, "lastClickTime", 0L);
        TerminalIAcitvity host = LeadDetailJobsTest.openLead(LeadDetailJobsTest.LEAD_ID);
        TestApp.press(host.findViewById(R.id.imageBtn_more_action));
        TestApp.idle();
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ll_lead_tab_bottom_doc));
        android.widget.ListView sources = ((com.meltavex.estate.android.view.EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dialogList;
        sources.performItemClick(sources.getChildAt(row), row, row);
        TestApp.idle();
        return host;
    }

    private static void writePhoto(java.io.File photo) throws java.io.IOException {
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Uploads from the upload page the host started, under the name it shows; the lead's documents after. */
    @SuppressWarnings("unchecked")
    private java.util.List<java.util.Map<String, Object>> uploadFromThePage(TerminalIAcitvity host, String name) {
        TerminalIAcitvity page = org.robolectric.Robolectric.buildActivity(TerminalIAcitvity.class,
                org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        TestApp.frame(page);
        assertEquals(name, ((android.widget.EditText) page.findViewById(R.id.lead_upload_doc_name_et)).getText().toString());
        TestApp.press(page.findViewById(R.id.lead_upload_doc_btn));
        TestApp.waitFor(page::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(page).getResultCode());
        return (java.util.List<java.util.Map<String, Object>>) server.LeadDetailEndpoints
                .leads(backend.accounts.get(TestApp.ACCOUNT)).get(LeadDetailJobsTest.LEAD_ID).get("documents");
    }

    @Test
    public void photoPickedFromTheAlbumIsUploadedAsALeadDocument() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        java.io.File photo = new java.io.File(app.getFilesDir(), "porch.jpg");
        writePhoto(photo);
        TerminalIAcitvity host = pickDocumentSource(1);
        android.content.Intent gallery = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(com.meltavex.estate.android.widget.gallery.GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // The picker's answer: the photo picked.
        java.util.ArrayList<com.meltavex.estate.android.photo.model.PhotoInfoModel> picked = new java.util.ArrayList<>();
        picked.add(new com.meltavex.estate.android.photo.model.PhotoInfoModel(7, photo.getPath()));
        org.robolectric.Shadows.shadowOf(host).receiveResult(gallery, android.app.Activity.RESULT_OK,
                new android.content.Intent().putParcelableArrayListExtra("photo_info_list", picked));
        TestApp.idle();
        java.util.List<java.util.Map<String, Object>> docs = uploadFromThePage(host, "porch.jpg");
        assertEquals(1, docs.size());
        assertEquals("porch.jpg", docs.get(0).get("name"));
        String url = (String) docs.get(0).get("url");
        org.junit.Assert.assertTrue(url, url.startsWith("https://cdn.leadfiles.example/doc/fs/crm-lead/"));
        // The uploaded copy stands under the document's key in the storage stand-in.
        try (java.util.stream.Stream<java.nio.file.Path> stored = java.nio.file.Files.walk(new java.io.File(app.getFilesDir(), "s3").toPath())) {
            String key = "file-storage/" + url.substring("https://cdn.leadfiles.example/".length());
            org.junit.Assert.assertTrue(stored.anyMatch(f -> f.toString().endsWith(key)));
        }
    }

    @Test
    public void photoTakenWithTheCameraIsUploadedAsALeadDocument() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The device's media store.
        org.robolectric.Robolectric.setupContentProvider(com.meltavex.estate.android.widget.gallery.GalleryJobsTest.MediaStoreProvider.class, "media");
        TerminalIAcitvity host = pickDocumentSource(0);
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera app writes the photo where it is asked to.
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        writePhoto(new java.io.File(output.getPath()));
        org.robolectric.Shadows.shadowOf(host).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        TestApp.idle();
        String name = output.getLastPathSegment();
        java.util.List<java.util.Map<String, Object>> docs = uploadFromThePage(host, name);
        assertEquals(1, docs.size());
        assertEquals(name, docs.get(0).get("name"));
    }

    @Test
    public void fileChosenInDropboxIsAddedAsALeadDocument() {
        com.dropbox.chooser.android.DbxActivity.setNextPick("https://dl.dropbox.test/disclosure.pdf", "disclosure.pdf", 2048);
        TerminalIAcitvity host = pickDocumentSource(2);
        // The chooser answers, and its answer comes back to the page that asked, as the system does.
        android.content.Intent chooserIntent = org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
        android.app.Activity chooser = org.robolectric.Robolectric.buildActivity(com.dropbox.chooser.android.DbxActivity.class, chooserIntent).setup().get();
        org.robolectric.Shadows.shadowOf(host).receiveResult(chooserIntent, org.robolectric.Shadows.shadowOf(chooser).getResultCode(),
                org.robolectric.Shadows.shadowOf(chooser).getResultIntent());
        TestApp.idle();
        java.util.List<java.util.Map<String, Object>> docs = uploadFromThePage(host, "disclosure.pdf");
        assertEquals(1, docs.size());
        assertEquals("https://dl.dropbox.test/disclosure.pdf", docs.get(0).get("url"));
        assertEquals(2, docs.get(0).get("source"));
    }

    @Test
    public void documentsTabShowsTheUpgradeWithoutTheTeamsDocumentResource() {
        server.StartEndpoints.resourceAuths(backend.accounts.get(TestApp.ACCOUNT)).put("DOCUMENT", false);
        // Signed out and in again, as the team's resources are read at sign-in.
        com.meltavex.estate.android.di.ModuleProvider.getInstance().getLoginRepo().logout().blockingAwait();
        TestApp.signIn();
        TerminalIAcitvity host = openDocumentsTab("https://files.test/contract.pdf", "contract.pdf", 2048);
        String upgrade = host.getString(R.string.upgrade_document_body);
        TestApp.waitFor(() -> LeadDetailJobsTest.findByText(host.getWindow().getDecorView(), upgrade) != null);
        assertNotNull(LeadDetailJobsTest.findByText(host.getWindow().getDecorView(), upgrade));
        TestApp.settle();
        org.junit.Assert.assertNull(LeadDetailJobsTest.findByText(host.getWindow().getDecorView(), "contract.pdf"));
    }

    @Test
    public void fileSharedWhileSignedOutGoesToTheSignInWithTheShare() throws Exception {
        com.meltavex.estate.android.di.ModuleProvider.getInstance().getLoginRepo().logout().blockingAwait();
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        android.net.Uri file = android.net.Uri.fromFile(new java.io.File(app.getCacheDir(), "inspection.pdf"));
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setClassName(app, ThirdPartyShareActivity.class.getName())
                .setType("application/pdf")
                .putExtra(android.content.Intent.EXTRA_STREAM, file);
        ThirdPartyShareActivity entry = org.robolectric.Robolectric.buildActivity(ThirdPartyShareActivity.class, share).setup().get();
        assertEquals(true, entry.isFinishing());
        android.content.Intent started = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(com.meltavex.estate.android.login.LoginActivity.class.getName(), started.getComponent().getClassName());
        // The sign-in passes the share on to the upload page once signed in.
        assertEquals(android.content.Intent.ACTION_SEND, started.getAction());
        assertEquals(file, started.getParcelableExtra(android.content.Intent.EXTRA_STREAM));
    }
}

package com.meltavex.estate.deprecate.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.transaction.document.UploadDocFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.deprecate.publisher.camera.CameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.TransactionEndpoints;

/** The photo/document publisher: photos taken or picked for a transaction are uploaded as its documents. */
@RunWith(RobolectricTestRunner.class)
public class PublisherJobsTest {
    BackendServer backend;
    Application app;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        app = RuntimeEnvironment.getApplication();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        // The user leaves the screens this test opened (the app keeps its activities in statics).
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        backend.stop();
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private File photo(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> docs(Map<String, Object> trans) {
        return (List<Map<String, Object>>) trans.get("docs");
    }

    /** A photo handed to the publisher as the transaction's upload page does (mode 7) becomes a new document named as typed. */
    @Test
    public void publisherUploadsPhotoAsTransactionDocument() throws Exception {
        Map<String, Object> trans = TransactionEndpoints.putTransaction(backend.accounts.get(TestApp.ACCOUNT), "12 Oak Street", 450000, 0);
        long transactionId = ((Number) ((Map<String, Object>) trans.get("fields")).get("transactionId")).longValue();
        File shot = photo("inspection.jpg");
        ArrayList<PhotoInfoModel> photos = new ArrayList<>();
        photos.add(new PhotoInfoModel(0, shot.getAbsolutePath()));
        DocumentModel doc = new DocumentModel();
        doc.transactionId = transactionId;

        // The transaction's upload page hands its photos over from its page host.
        Bundle args = new Bundle();
        args.putLong("transactionId", transactionId);
        TerminalIAcitvity.launchPage(app, UploadDocFragment.class, args);
        TerminalIAcitvity host = open(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity());
        InputPublisherActivity.launchPhotoPublisher(host, 7, photos, doc);
        InputPublisherActivity publisher = open(InputPublisherActivity.class, shadowOf(host).getNextStartedActivity());
        TestApp.idle();
        ((EditText) publisher.findViewById(R.id.input_editor)).setText("Inspection report");
        TestApp.press(publisher.findViewById(R.id.input_publish_done));

        TestApp.waitFor(() -> !docs(trans).isEmpty() && publisher.isFinishing());
        assertEquals(1, docs(trans).size());
        Map<String, Object> stored = docs(trans).get(0);
        assertEquals("Inspection report.jpg", stored.get("docName"));
        assertEquals("jpg", stored.get("docType"));
        assertTrue(((Number) stored.get("size")).intValue() > 0);
        assertTrue(publisher.isFinishing());
    }

    /** The publisher's photo preview: a photo deleted there leaves the pager and, on Done, the publisher's grid. */
    @Test
    public void previewDeletesAPhoto() throws Exception {
        ArrayList<PhotoInfoModel> photos = new ArrayList<>();
        photos.add(new PhotoInfoModel(0, photo("porch.jpg").getAbsolutePath()));
        photos.add(new PhotoInfoModel(1, photo("yard.jpg").getAbsolutePath()));
        Bundle args = new Bundle();
        args.putLong("transactionId", 1);
        TerminalIAcitvity.launchPage(app, UploadDocFragment.class, args);
        TerminalIAcitvity host = open(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity());
        InputPublisherActivity.launchPhotoPublisher(host, 7, photos, new DocumentModel());
        InputPublisherActivity publisher = open(InputPublisherActivity.class, shadowOf(host).getNextStartedActivity());
        TestApp.idle();
        android.widget.GridView grid = publisher.findViewById(R.id.publish_photos_show_girdview);
        TestApp.shownOnScreen(grid.getChildAt(0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent preview = shadowOf(publisher).getNextStartedActivity();
        InputPublisherImageViewActivity viewer = open(InputPublisherImageViewActivity.class, preview);
        TestApp.press(viewer.findViewById(R.id.photo_delete_icon));
        TestApp.press(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ok));

        androidx.viewpager.widget.ViewPager pager = viewer.findViewById(R.id.gallery_renren_photo_view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(((PhotoInfoModel) pager.getChildAt(0).getTag()).path.endsWith("yard.jpg"));
        TestApp.press(viewer.findViewById(R.id.dark_titlebar_right_image_btn));
        shadowOf(publisher).receiveResult(preview, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        TestApp.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals(1, grid.getAdapter().getCount());
    }

    /** Text typed before the user leaves the publisher is its draft: the publisher opened again shows it. */
    @Test
    public void draftIsShownWhenThePublisherReopens() throws Exception {
        ArrayList<PhotoInfoModel> photos = new ArrayList<>();
        photos.add(new PhotoInfoModel(0, photo("porch.jpg").getAbsolutePath()));
        Bundle args = new Bundle();
        args.putLong("transactionId", 1);
        TerminalIAcitvity.launchPage(app, UploadDocFragment.class, args);
        TerminalIAcitvity host = open(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity());
        InputPublisherActivity.launchPhotoPublisher(host, 7, photos, new DocumentModel());
        open(InputPublisherActivity.class, shadowOf(host).getNextStartedActivity());
        TestApp.idle();
        ActivityController<?> first = opened.remove(opened.size() - 1);
        ((EditText) first.get().findViewById(R.id.input_editor)).setText("Porch needs paint");
        first.pause().stop().saveInstanceState(new Bundle()).destroy();

        InputPublisherActivity.launchPhotoPublisher(host, 7, photos, new DocumentModel());
        InputPublisherActivity again = open(InputPublisherActivity.class, shadowOf(host).getNextStartedActivity());
        TestApp.idle();
        assertEquals("Porch needs paint", ((EditText) again.findViewById(R.id.input_editor)).getText().toString());
    }

    /** Delete tapped twice on the last photo, both confirmed: the preview closes with no photos instead of crashing. */
    @Test
    public void previewDeletingTheLastPhotoTwiceClosesIt() throws Exception {
        ArrayList<PhotoInfoModel> photos = new ArrayList<>();
        photos.add(new PhotoInfoModel(0, photo("porch.jpg").getAbsolutePath()));
        Bundle args = new Bundle();
        args.putLong("transactionId", 1);
        TerminalIAcitvity.launchPage(app, UploadDocFragment.class, args);
        TerminalIAcitvity host = open(TerminalIAcitvity.class, shadowOf(app).getNextStartedActivity());
        InputPublisherActivity.launchPhotoPublisher(host, 7, photos, new DocumentModel());
        InputPublisherActivity publisher = open(InputPublisherActivity.class, shadowOf(host).getNextStartedActivity());
        TestApp.idle();
        android.widget.GridView grid = publisher.findViewById(R.id.publish_photos_show_girdview);
        TestApp.shownOnScreen(grid.getChildAt(0));
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent preview = shadowOf(publisher).getNextStartedActivity();
        InputPublisherImageViewActivity viewer = open(InputPublisherImageViewActivity.class, preview);
        TestApp.press(viewer.findViewById(R.id.photo_delete_icon));
        TestApp.press(viewer.findViewById(R.id.photo_delete_icon));
        List<android.app.Dialog> asked = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        TestApp.press(asked.get(asked.size() - 1).findViewById(R.id.ok));
        TestApp.press(asked.get(asked.size() - 2).findViewById(R.id.ok));

        assertTrue(viewer.isFinishing());
        assertEquals(33, shadowOf(viewer).getResultCode());
        assertTrue(shadowOf(viewer).getResultIntent().getParcelableArrayListExtra("photo_info_list").isEmpty());
    }

    /** The device camera: Robolectric's gives an empty shot; this one gives the JPEG a real camera hands over. */
    @Implements(Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        static byte[] jpeg;
        @RealObject Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback picture) {
            picture.onPictureTaken(jpeg, camera);
        }
    }

    /** A shot from the gallery's camera is saved (cropped square) and handed back to the gallery as its photo. */
    @Test
    @Config(shadows = CameraWithPicture.class)
    public void cameraShotIsSavedAndReturnedToTheGallery() throws Exception {
        CameraWithPicture.jpeg = java.nio.file.Files.readAllBytes(photo("shot.jpg").toPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Bundle extras = new Bundle();
        extras.putInt("request_code", 10013);
        extras.putBoolean("show_thumb", false);
        extras.putBoolean("show_video", false);
        CameraActivity camera = open(CameraActivity.class, new Intent(app, CameraActivity.class).putExtras(extras));
        SurfaceView preview = camera.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        TestApp.idle();
        TestApp.press(camera.findViewById(R.id.take_picture_button));
        TestApp.waitFor(camera::isFinishing);
        assertTrue(camera.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(camera).getResultCode());
        ArrayList<?> shots = (ArrayList<?>) shadowOf(camera).getResultIntent().getSerializableExtra("photo_info_list");
        assertEquals(1, shots.size());
        File saved = new File(((PhotoInfoModel) shots.get(0)).path);
        assertTrue(saved.getPath(), saved.length() > 0);
        // Saved as the square the camera screen shows: the 64x48 shot's short side.
        android.graphics.Bitmap square = android.graphics.BitmapFactory.decodeFile(saved.getPath());
        assertEquals(48, square.getWidth());
        assertEquals(48, square.getHeight());
    }

    /** A shot taken after the camera screen was recreated (a rotation) still goes back with the gallery's extras. */
    @Test
    @Config(shadows = CameraWithPicture.class)
    public void cameraShotAfterRotationKeepsTheGalleryExtras() throws Exception {
        CameraWithPicture.jpeg = java.nio.file.Files.readAllBytes(photo("turned.jpg").toPath());
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Bundle extras = new Bundle();
        extras.putInt("request_code", 10013);
        extras.putBoolean("show_thumb", false);
        open(CameraActivity.class, new Intent(app, CameraActivity.class).putExtras(extras));
        ActivityController<?> controller = opened.get(opened.size() - 1);
        controller.recreate();
        CameraActivity camera = (CameraActivity) controller.get();
        SurfaceView preview = camera.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        TestApp.idle();
        TestApp.press(camera.findViewById(R.id.take_picture_button));
        TestApp.waitFor(camera::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals(10013, shadowOf(camera).getResultIntent().getIntExtra("request_code", -1));
    }

    /** The gallery's camera (its intent as the gallery builds it) previews the back camera; a shot that yields no image keeps the user on the camera. */
    @Test
    public void cameraPreviewsAndRecoversFromEmptyShot() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Bundle extras = new Bundle();
        extras.putInt("request_code", 10013);
        extras.putBoolean("show_thumb", false);
        extras.putBoolean("show_video", false);
        CameraActivity camera = open(CameraActivity.class, new Intent(app, CameraActivity.class).putExtras(extras));
        SurfaceView preview = camera.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        TestApp.idle();
        assertNull(ShadowToast.getLatestToast()); // no "can't open the camera"
        View shutter = camera.findViewById(R.id.take_picture_button);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.take_picture_layout).getVisibility());
        assertTrue(shutter.isEnabled());

        TestApp.press(shutter);
        TestApp.waitFor(() -> ShadowToast.getLatestToast() != null && shutter.isEnabled());
        assertEquals(app.getString(R.string.chat_camera_save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(shutter.isEnabled());
        assertFalse(camera.isFinishing());
    }

    /** On a device whose back camera is not camera 0, the camera screen still previews the back camera. */
    @Test
    public void cameraPreviewsTheBackCameraWhereverItSits() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(1, back);
        Bundle extras = new Bundle();
        extras.putInt("request_code", 10013);
        CameraActivity camera = open(CameraActivity.class, new Intent(app, CameraActivity.class).putExtras(extras));
        SurfaceView preview = camera.findViewById(R.id.camera_preview);
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        TestApp.idle();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }
}

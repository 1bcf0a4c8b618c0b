package com.meltavex.estate.uikit.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.android.chat.MessageTagActivity;
import com.meltavex.estate.android.chat.location.GoogleMapShowActivity;
import com.meltavex.estate.android.chat.location.LocationTransferModel;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.session.module.input.OperationAdapter;
import com.meltavex.estate.uikit.session.module.input.OperationMode;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.android.view.EstateDialog;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer;
import server.LeadDetailEndpoints;

/** The chat input bar's actions that leave the chat: MMS image, tag, location, task, appointment; team info's invite. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsJobsTest {
    BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        // The account texts from a personal and a company number.
        backend.accounts.get(TestApp.ACCOUNT).data.put("virtualNumber", "3125550100");
        backend.accounts.get(TestApp.ACCOUNT).data.put("companyNumber", "3125550199");
        // It sees all the team's leads, so a lead chat's bar offers tasks and appointments.
        backend.accounts.get(TestApp.ACCOUNT).data.put("permissions", new java.util.ArrayList<>(java.util.Arrays.asList("ACCESS_ALL_TEAM_LEADS")));
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        // Runs the frame an open chat still has queued, which would otherwise run in the next test's start.
        TestApp.idle();
        backend.stop();
    }

    /** Opens the chat with one of the account's leads (with these phone numbers), as the lead's text button does. */
    private Activity openLeadChat(long leadId, String... phones) throws Exception {
        storeLead(leadId, phones);
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startP2PChat(app, "lead" + leadId, "Nina Ross", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
        Activity chat = ChatJobsTest.startedActivity(shadowOf(app).getNextStartedActivity());
        TestApp.frame(chat);
        return chat;
    }

    /** One of the account's leads, Nina Ross, with these phone numbers. */
    @SuppressWarnings("unchecked")
    private void storeLead(long leadId, String... phones) {
        Map<String, Object> lead = new HashMap<>();
        lead.put("leadId", leadId);
        lead.put("firstName", "Nina");
        lead.put("lastName", "Ross");
        Map<String, Object> stored = LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lead);
        for (String phone : phones) {
            ((List<Map<String, Object>>) stored.get("phoneList")).add(Map.of("phone", phone));
        }
    }

    /** Taps the input bar's action with the given code once the bar offers it: a lead chat's bar gets its lead
     * actions (SMS, task, appointment) only when the lead's chat profile has come from the backend. */
    private static void tapAction(Activity chat, int action) {
        RecyclerView operations = chat.findViewById(R.id.operation_bar_recycler);
        OperationAdapter bar = (OperationAdapter) operations.getAdapter();
        assertTrue("no action " + action + " in the bar", TestApp.waitFor(() -> indexOf(bar.getData(), action) >= 0, 10));
        TestApp.drawAtPhoneSize(chat.getWindow().getDecorView());
        View item = operations.findViewHolderForAdapterPosition(indexOf(bar.getData(), action)).itemView;
        // The button shows its word whole: a placeholder wider than high, not squeezed by its box.
        android.widget.ImageView icon = item.findViewById(R.id.publisher_iv);
        assertTrue(icon.getDrawable().getIntrinsicWidth() > icon.getDrawable().getIntrinsicHeight() && icon.getWidth() >= icon.getDrawable().getIntrinsicWidth());
        TestApp.press(item);
    }

    private static int indexOf(List<OperationMode> modes, int action) {
        for (int i = 0; i < modes.size(); i++) {
            if (modes.get(i).getAction() == action) {
                return i;
            }
        }
        return -1;
    }

    /** An image picked for an MMS is uploaded to file storage under the lead documents' key, the
     * preview asks the storage's CDN for it, and Send texts it with its caption to the lead's number, which keeps it in
     * its timeline; the text with its image then shows in the chat. */
    @Test
    @SuppressWarnings("unchecked")
    public void mmsImageIsUploadedAndSentToTheLead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        storeLead(9101L, "3125550142");
        ChatJobsTest.arrives("lead9101", SessionTypeEnum.P2P, "lead9101", "Any photos of the porch?");
        Activity chat = ChatJobsTest.openFromChatsTab(backend, "Any photos of the porch?");
        tapAction(chat, 9);
        File png = new File(app.getCacheDir(), "porch.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(chat, png);
        RoundedImageView preview = chat.findViewById(R.id.mms_zoom_iv);
        assertTrue("no upload finished", TestApp.waitFor(() -> preview.getUri() != null, 10));

        String url = preview.getUri();
        String prefix = "https://cdn.example/doc/fs/crm-lead/";
        assertTrue(url, url.startsWith(prefix + org.threeten.bp.LocalDate.now().format(
                org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyyMMdd")) + "/"));
        File stored = TransferUtility.storedFile(app, "example-upload-bucket",
                "file-storage/doc/fs/crm-lead/" + url.substring(prefix.length()));
        assertTrue("nothing stored", stored.isFile());
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(stored.toPath()));

        // The preview shows once the CDN serves the upload; that host answers nothing here, so it is shown as the image's arrival shows it.
        chat.findViewById(R.id.mms_zoom_layout).setVisibility(View.VISIBLE);
        ((android.widget.EditText) chat.findViewById(R.id.editTextMessage)).setText("Front porch");
        TestApp.press(chat.findViewById(R.id.send_btn));
        List<Map<String, Object>> timeline = (List<Map<String, Object>>) LeadDetailEndpoints.leads(backend.accounts.get(TestApp.ACCOUNT)).get(9101L).get("timeline");
        TestApp.await("the MMS kept for the lead", () -> !timeline.isEmpty());
        Map<String, Object> sent = (Map<String, Object>) ((Map<String, Object>) timeline.get(0).get("content")).get("activityContent");
        assertEquals("Front porch", sent.get("message"));
        assertEquals(url, sent.get("images"));
        assertTrue(ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "Front porch").contains("Front porch"));
        Map<String, Object> mms = lastMessageWith("lead9101").getRemoteExtension();
        assertEquals(url, mms.get("images"));
        assertEquals("3125550142", mms.get("toNum"));
    }

    /** The first view under root showing exactly the text. */
    private static View withText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = withText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** In a lead mass-text group the tag action opens the template tags; the picked tag goes into the input. */
    @Test
    public void tagActionInsertsThePickedTag() throws Exception {
        String teamId = ChatJobsTest.createTeam("Spring buyers", ChatSessionEnum.AGENT_TO_LEADS, "lead9301");
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startTeamChat(app, teamId, ChatSessionEnum.AGENT_TO_LEADS.ordinal());
        Activity chat = ChatJobsTest.startedActivity(shadowOf(app).getNextStartedActivity());
        TestApp.frame(chat);
        // The title's count reads right for a group of one lead (it read "1 members").
        assertEquals("Members (1)", ((android.widget.TextView) chat.findViewById(R.id.middle_view_second_tv)).getText().toString());
        android.widget.EditText input = chat.findViewById(R.id.editTextMessage);
        input.setText("Hi ");
        input.setSelection(3);
        tapAction(chat, 8);
        ShadowActivity.IntentForResult tags = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("no tag screen", tags);
        assertEquals(MessageTagActivity.class.getName(), tags.intent.getComponent().getClassName());

        Activity picker = ChatJobsTest.startedActivity(tags.intent);
        View root = picker.getWindow().getDecorView();
        assertTrue("no tags shown", TestApp.waitFor(() -> withText(root, "{first_name}") != null, 10));
        View done = withText(root, app.getString(R.string.done));
        assertFalse(done.isEnabled());
        TestApp.press(withText(root, "{first_name}"));
        assertTrue(done.isEnabled());
        TestApp.press(done);
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(tags.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        assertEquals("Hi {first_name}", input.getText().toString().trim());
    }

    /** A location in the chat shows its address; a tap opens the map screen on that point. */
    @Test
    public void locationBubbleOpensTheMapOnItsPoint() throws Exception {
        Activity chat = openLeadChat(9102L);
        com.netease.nimlib.sdk.msg.model.IMMessage incoming = com.netease.nimlib.sdk.msg.MessageBuilder.createLocationMessage(
                "lead9102", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, 41.88, -87.63, "233 S Wacker Dr");
        incoming.setFromAccount("lead9102");
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).saveMessageToLocal(incoming, true);
        ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "233 S Wacker Dr");
        View address = chat.findViewById(R.id.message_item_location_address);
        assertNotNull("no location bubble", address);
        assertEquals("233 S Wacker Dr", ((android.widget.TextView) address).getText().toString());
        View bubble = address;
        while (bubble.getId() != R.id.message_item_content) {
            bubble = (View) bubble.getParent();
        }
        TestApp.press(bubble);
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no map opened", map);
        assertEquals(GoogleMapShowActivity.class.getName(), map.getComponent().getClassName());
        LocationTransferModel point = map.getParcelableExtra("show_location_varible");
        assertEquals(41.88, point.latitude, 1e-9);
        assertEquals(-87.63, point.longitude, 1e-9);
        assertEquals("233 S Wacker Dr", point.address);
        // The map page opens (here without Play services, as on a phone lacking them) and its back control closes it.
        Activity shown = ChatJobsTest.startedActivity(map);
        TestApp.press(ChatJobsTest.viewShowing(shown.getWindow().getDecorView(), R.drawable.common_btn_back));
        assertTrue(shown.isFinishing());
    }

    /** Returns a picked file to the action's picker request, as the gallery does. */
    private static void pick(Activity chat, File file) {
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("no image picker", picker);
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** In a team chat the gallery action sends the picked image to the team as an image message. */
    @Test
    public void galleryActionSendsThePickedImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String teamId = ChatJobsTest.createTeam("Listing crew", ChatSessionEnum.AGENTS_GROUP, "agent81");
        Activity chat = openTeamChat(teamId);
        tapAction(chat, 2);
        File png = new File(app.getCacheDir(), "kitchen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pick(chat, png);
        TestApp.idle();
        com.netease.nimlib.sdk.msg.attachment.ImageAttachment image = lastImageSentTo(teamId);
        assertEquals(30, image.getWidth());
        assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(new File(image.getPath()).toPath()));
    }

    private static Activity openTeamChat(String teamId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startTeamChat(app, teamId, ChatSessionEnum.AGENTS_GROUP.ordinal());
        Activity chat = ChatJobsTest.startedActivity(shadowOf(app).getNextStartedActivity());
        TestApp.frame(chat);
        return chat;
    }

    /** The image of the team's last message. */
    private static com.netease.nimlib.sdk.msg.attachment.ImageAttachment lastImageSentTo(String teamId) {
        com.netease.nimlib.sdk.msg.MsgService store = com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class);
        com.netease.nimlib.sdk.msg.model.RecentContact recent = store.queryRecentContact(teamId, com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.Team);
        assertNotNull("nothing was sent", recent);
        com.netease.nimlib.sdk.msg.model.IMMessage sent = store.queryMessageListByUuidBlock(
                java.util.Collections.singletonList(recent.getRecentMessageId())).get(0);
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.image, sent.getMsgType());
        return (com.netease.nimlib.sdk.msg.attachment.ImageAttachment) sent.getAttachment();
    }

    /** Stands in for the microphone: Robolectric's MediaRecorder writes no file; this one writes some bytes. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void start() {
            super.start();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[800]);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** In a team chat a voice held on the record button for 2 s is sent to the team as a 2 s audio message. */
    @Test
    @Config(shadows = Microphone.class)
    public void heldRecordButtonSendsTheVoice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String teamId = ChatJobsTest.createTeam("Voice crew", ChatSessionEnum.AGENTS_GROUP, "agent83");
        Activity chat = openTeamChat(teamId);
        tapAction(chat, 0);
        View button = chat.findViewById(R.id.recorder_inner_img);
        TestApp.shownOnScreen(button);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        int atRest = colour(button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Held, the button takes its pressed colour (it looked the same held as at rest).
        assertNotEquals(atRest, colour(button));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, at[0], at[1], 0));
        TestApp.idle();
        MsgService store = NIMClient.getService(MsgService.class);
        RecentContact recent = store.queryRecentContact(teamId, SessionTypeEnum.Team);
        assertNotNull("nothing was sent", recent);
        IMMessage sent = store.queryMessageListByUuidBlock(Collections.singletonList(recent.getRecentMessageId())).get(0);
        assertEquals(MsgTypeEnum.audio, sent.getMsgType());
        AudioAttachment voice = (AudioAttachment) sent.getAttachment();
        assertEquals(2000, voice.getDuration(), 50);
        assertEquals(800, new File(voice.getPath()).length());
    }

    private static int colour(View view) {
        return ((android.graphics.drawable.GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    /** The camera action sends the photo the camera returns as a JPEG image. */
    @Test
    public void cameraActionSendsTheTakenPhoto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String teamId = ChatJobsTest.createTeam("Photo crew", ChatSessionEnum.AGENTS_GROUP, "agent82");
        Activity chat = openTeamChat(teamId);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapAction(chat, 1);
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(chat).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        TestApp.idle();
        com.netease.nimlib.sdk.msg.attachment.ImageAttachment image = lastImageSentTo(teamId);
        assertTrue(image.getPath(), image.getPath().endsWith(".jpg"));
        assertEquals(40, image.getWidth());
    }

    /** An MMS image over 5 MB is refused before any upload. */
    @Test
    public void mmsImageOverFiveMegabytesIsRefused() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity chat = openLeadChat(9103L);
        tapAction(chat, 9);
        File big = new File(app.getCacheDir(), "big.jpg");
        try (FileOutputStream out = new FileOutputStream(big)) {
            out.write(new byte[5 * 1024 * 1024 + 1]);
        }
        pick(chat, big);
        TestApp.settle();
        assertEquals("File size too large, It's size more than 5 MB.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, ((RoundedImageView) chat.findViewById(R.id.mms_zoom_iv)).getUri());
        assertFalse(new File(app.getFilesDir(), "s3").exists());
    }

    /** A lead chat offers the personal and the company number to send from; the one picked is kept with
     * the chat, and the next visit starts with it. */
    @Test
    public void senderNumberPickedIsKeptForTheChat() throws Exception {
        BackendServer.Account me = backend.accounts.get(TestApp.ACCOUNT);
        Map<String, Object> lead = new HashMap<>();
        lead.put("leadId", 9104L);
        lead.put("firstName", "Nina");
        lead.put("lastName", "Ross");
        LeadDetailEndpoints.putLead(me, lead);
        com.netease.nimlib.sdk.msg.model.IMMessage incoming = com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(
                "lead9104", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "Is it still for sale?");
        incoming.setFromAccount("lead9104");
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).saveMessageToLocal(incoming, true);
        Application app = RuntimeEnvironment.getApplication();
        SessionHelper.startP2PChat(app, "lead9104", "Nina Ross", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
        Intent intent = shadowOf(app).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        Activity chat = controller.get();
        TestApp.frame(chat);
        android.widget.TextView sender = chat.findViewById(R.id.tv_outbound_call_num_default);
        String personal = com.meltavex.estate.android.utils.PhoneUtils.formatPhoneNumber("3125550100");
        String company = com.meltavex.estate.android.utils.PhoneUtils.formatPhoneNumber("3125550199");
        assertTrue("no sender number", TestApp.waitFor(() -> personal.equals(sender.getText().toString()), 10));

        RecyclerView numbers = chat.findViewById(R.id.recycler_num);
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> list = (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) numbers.getAdapter();
        assertEquals(2, list.getItemCount());
        TestApp.press(chat.findViewById(R.id.sender_id_container));
        TestApp.drawAtPhoneSize(chat.getWindow().getDecorView());
        TestApp.press(numbers.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(company, sender.getText().toString());
        controller.pause().stop();
        Map<String, Object> kept = com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class)
                .queryRecentContact("lead9104", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P).getExtension();
        assertEquals("3125550199", kept.get("contactSenderId"));
        assertEquals(com.meltavex.estate.android.more.model.DefaultPhoneEnum.COMPANY_NUMBER.getId(), kept.get("contactSenderIdType"));

        Activity again = openLeadChat(9104L);
        android.widget.TextView senderAgain = again.findViewById(R.id.tv_outbound_call_num_default);
        assertTrue(senderAgain.getText().toString(), TestApp.waitFor(() -> company.equals(senderAgain.getText().toString()), 10));
    }

    /** Fills the editor page the action opened (the title text in the given field, then a tap on each row
     * picking the first choice of its list, as the agent does), saves it and hands its result to the chat. */
    private static void saveAndReturn(Activity chat, int field, String text, int... rows) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull("no editor opened", started);
        Activity editor = ChatJobsTest.startedActivity(started.intent);
        TestApp.frame(editor);
        ((android.widget.EditText) editor.findViewById(field)).setText(text);
        for (int row : rows) {
            TestApp.press(editor.findViewById(row));
            assertTrue("no choices", TestApp.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof EstateDialog
                    && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing(), 10));
            android.widget.ListView choices = ((EstateDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).dialogList;
            choices.performItemClick(null, 0, 0);
            TestApp.idle();
        }
        View add = TestApp.findText(editor.getWindow().getDecorView(), editor.getString(R.string.add));
        assertTrue("can't save", TestApp.waitFor(add::isEnabled, 10));
        TestApp.press(add);
        assertTrue("the editor did not finish", TestApp.waitFor(editor::isFinishing, 10));
        shadowOf(chat).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        TestApp.idle();
    }

    /** The last message of the lead's chat. */
    private static com.netease.nimlib.sdk.msg.model.IMMessage lastMessageWith(String account) {
        com.netease.nimlib.sdk.msg.MsgService store = com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class);
        com.netease.nimlib.sdk.msg.model.RecentContact recent = store.queryRecentContact(account, com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P);
        assertNotNull("nothing was sent", recent);
        return store.queryMessageListByUuidBlock(java.util.Collections.singletonList(recent.getRecentMessageId())).get(0);
    }

    /** Team info's Add tile opens the member picker; the team member picked there is added to the team and gets a tile. */
    @Test
    public void teamInfoInvitesThePickedMember() throws Exception {
        backend.addAccount(1002, 501, "bea@meltavex.test", BackendServer.md5("x"), "Bea", "Broker")
                .data.put("virtualNumber", "3125550111");
        String teamId = ChatJobsTest.createTeam("Listing crew", ChatSessionEnum.AGENTS_GROUP, "agent83");
        ChatJobsTest.arrives(teamId, SessionTypeEnum.Team, "agent83", "Who can show Elm St?");
        Activity chat = ChatJobsTest.openFromChatsTab(backend, "Listing crew");
        TestApp.press(ChatJobsTest.viewShowing(chat.getWindow().getDecorView(), R.drawable.chat_detail_selector));
        Activity info = ChatJobsTest.startedActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TestApp.frames(info);
        View add = (View) TestApp.findText(info.findViewById(R.id.team_members_grid_view), "Add").getParent();
        TestApp.press(add.findViewById(R.id.imageViewHeader));
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertNotNull("no member picker", pick);
        Activity picker = ChatJobsTest.startedActivity(pick.intent);
        TestApp.frames(picker);
        ChatJobsTest.textsOnceShown(picker.getWindow().getDecorView(), "Bea Broker");
        TestApp.press(ChatJobsTest.rowIn(picker.getWindow().getDecorView(), "Bea Broker"));
        View done = TestApp.findText(picker.getWindow().getDecorView(), picker.getString(R.string.done_num, 1));
        assertNotNull("nothing picked", done);
        TestApp.press(done);
        assertTrue(picker.isFinishing());
        shadowOf(info).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        TestApp.idle();
        java.util.Collection<String> members = com.netease.nimlib.sdk.NIMClient.getService(
                com.netease.nimlib.sdk.team.TeamService.class).queryTeamBlock(teamId).getMemberAccounts();
        assertTrue(members.toString(), members.contains("agent1002"));
        TestApp.frames(info);
        List<String> tiles = TestApp.texts(info.findViewById(R.id.team_members_grid_view));
        assertEquals("a tile for each member, Add and Subtract: " + tiles, members.size() + 2, tiles.size());
    }

    /** A lead chat's detail button opens the lead's page. */
    @Test
    public void detailButtonOpensTheLeadsPage() throws Exception {
        Activity chat = openLeadChat(9108L);
        TestApp.frames(chat);
        TestApp.press(ChatJobsTest.viewShowing(chat.getWindow().getDecorView(), R.drawable.chat_detail_selector));
        TestApp.idle();
        Activity lead = TestApp.nextPage();
        assertTrue(ChatJobsTest.textsOnceShown(lead.getWindow().getDecorView(), "Nina Ross").contains("Nina Ross"));
    }

    /** A tap on the lead's picture beside their message opens the lead's page, once. */
    @Test
    public void leadsPictureOpensTheirPageOnce() throws Exception {
        Activity chat = openLeadChat(9109L);
        com.netease.nimlib.sdk.msg.model.IMMessage incoming = com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(
                "lead9109", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "Is it still for sale?");
        incoming.setFromAccount("lead9109");
        com.netease.nimlib.sdk.NIMClient.getService(com.netease.nimlib.sdk.msg.MsgService.class).saveMessageToLocal(incoming, true);
        ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "Is it still for sale?");
        TestApp.frames(chat);
        TestApp.press(chat.findViewById(R.id.message_item_portrait_left));
        TestApp.idle();
        Activity lead = TestApp.nextPage();
        assertTrue(ChatJobsTest.textsOnceShown(lead.getWindow().getDecorView(), "Nina Ross").contains("Nina Ross"));
        assertEquals("the lead's page was opened twice", null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A lead the AI assistant follows up: its chat offers to mute the assistant, which pauses it; the offer goes. */
    @Test
    @SuppressWarnings("unchecked")
    public void muteAiPausesTheLeadsAssistant() throws Exception {
        Map<String, Object> lead = new HashMap<>(Map.of("leadId", 9107L, "firstName", "Nina", "lastName", "Ross"));
        lead.put("aiQualifyStatus", "running");
        Map<String, Object> stored = LeadDetailEndpoints.putLead(backend.accounts.get(TestApp.ACCOUNT), lead);
        SessionHelper.startP2PChat(RuntimeEnvironment.getApplication(), "lead9107", "Nina Ross", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
        Activity chat = ChatJobsTest.startedActivity(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        View mute = chat.findViewById(R.id.btn_mute);
        assertTrue("no mute offered", TestApp.waitFor(mute::isShown, 10));
        TestApp.press(mute);
        TestApp.waitFor(() -> !mute.isShown(), 10);
        assertEquals("paused", ((Map<String, Object>) stored.get("lead")).get("aiQualifyStatus"));
        assertTrue(!mute.isShown());
    }

    /** In a lead chat the task action opens the task editor for the lead; the saved task is stored for the lead and
     * sent into the chat as a task bubble. */
    @Test
    public void taskActionSendsTheSavedTask() throws Exception {
        Activity chat = openLeadChat(9105L);
        tapAction(chat, 6);
        saveAndReturn(chat, R.id.task_ev, "Call about the offer", R.id.choose_type_ll, R.id.choose_assign_ll);
        Map<String, Object> task = null;
        for (Map<String, Object> t : server.ChimeEndpoints.tasksOf(backend.accounts.get(TestApp.ACCOUNT)).values()) {
            task = "Call about the offer".equals(t.get("description")) ? t : task;
        }
        assertNotNull("no task stored", task);
        assertEquals(9105L, ((Number) task.get("leadId")).longValue());
        com.netease.nimlib.sdk.msg.model.IMMessage sent = lastMessageWith("lead9105");
        assertTrue(String.valueOf(sent.getAttachment()), sent.getAttachment() instanceof com.meltavex.estate.im.session.extension.TaskChatAttachment);
        assertTrue(ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "Call about the offer").contains("Call about the offer"));
    }

    /** In a lead chat the appointment action opens the appointment editor for the lead; the saved appointment is sent
     * into the chat as an appointment bubble. */
    @Test
    public void appointmentActionSendsTheSavedAppointment() throws Exception {
        Activity chat = openLeadChat(9106L);
        tapAction(chat, 7);
        saveAndReturn(chat, R.id.title_ev, "Showing at Elm St", R.id.agent_tv);
        com.netease.nimlib.sdk.msg.model.IMMessage sent = lastMessageWith("lead9106");
        assertTrue(String.valueOf(sent.getAttachment()), sent.getAttachment() instanceof com.meltavex.estate.im.session.extension.AppointmentChatAttachment);
        assertTrue(ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "Showing at Elm St").contains("Showing at Elm St"));
    }
}

package com.meltavex.estate.uikit.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.VideoView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.TestApp;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.im.session.activity.MessageHistoryActivity;
import com.meltavex.estate.im.session.search.SearchMessageActivity;
import com.meltavex.estate.uikit.session.activity.WatchMessagePictureActivity;
import com.meltavex.estate.uikit.session.activity.WatchVideoActivity;
import com.meltavex.estate.uikit.session.audio.MessageAudioControl;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import server.BackendServer;

/** What a chat shows of its messages: the bubbles of each kind, the picture pager, the menu's history and search. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessagesJobsTest {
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
        // Runs the frame an open chat still has queued, which would otherwise run in the next test's start.
        TestApp.idle();
        backend.stop();
    }

    private Activity openChat(String lead) throws Exception {
        SessionHelper.startP2PChat(app, lead, "Ann Lee", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
        Activity chat = ChatJobsTest.startedActivity(shadowOf(app).getNextStartedActivity());
        TestApp.frame(chat);
        return chat;
    }

    /** Delivers a message from the lead as the messaging service does. */
    private static IMMessage receive(String lead, IMMessage incoming) {
        incoming.setFromAccount(lead);
        incoming.setAttachStatus(AttachStatusEnum.transferred);
        NIMClient.getService(MsgService.class).saveMessageToLocal(incoming, true);
        return incoming;
    }

    private static IMMessage receiveText(String lead, String text) {
        return receive(lead, MessageBuilder.createTextMessage(lead, SessionTypeEnum.P2P, text));
    }

    private File file(String name, int bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        return f;
    }

    private File png(String name, int width, int height) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The bubble (the tappable content) of the n-th message holding the view with that id. */
    private static View bubble(Activity chat, int id, int n) {
        View root = chat.getWindow().getDecorView();
        TestApp.drawAtPhoneSize(root);
        List<View> found = new java.util.ArrayList<>();
        collect(root, id, found);
        assertTrue("no bubble " + n + " of " + found.size(), found.size() > n);
        View v = found.get(n);
        while (v.getId() != R.id.message_item_content) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    /** Presses the chat menu's row with that title and builds the screen it starts. */
    private Activity fromChatMenu(Activity chat, int title) throws Exception {
        TestApp.press(ChatJobsTest.viewShowing(chat.getWindow().getDecorView(), R.drawable.nim_ic_messge_history));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        TestApp.press(ChatJobsTest.rowIn(menu.getMenuListView(), app.getString(title)));
        return ChatJobsTest.startedActivity(shadowOf(app).getNextStartedActivity());
    }

    /** The page's title bar shows its name, and its back control closes it. */
    private static void titledWithBack(Activity page, int title) {
        View root = page.getWindow().getDecorView();
        assertTrue(TestApp.texts(root).toString(), TestApp.texts(root).contains(page.getString(title)));
        TestApp.press(ChatJobsTest.viewShowing(root, R.drawable.common_btn_back));
        assertTrue(page.isFinishing());
    }

    /** The chat menu's history lists the chat's messages, oldest first, and no other chat's, under its title bar. */
    @Test
    public void chatMenuHistoryListsTheChat() throws Exception {
        receiveText("lead9401", "Is the house still open?");
        receiveText("lead9401", "I can come at 3");
        receiveText("lead9402", "Other chat");
        Activity history = fromChatMenu(ChatJobsTest.openFromChatsTab(backend, "I can come at 3"), R.string.message_history_query);
        assertTrue(history instanceof MessageHistoryActivity);
        ListView list = findList(history.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).endsWith(": Is the house still open?"));
        assertTrue(String.valueOf(list.getAdapter().getItem(1)).endsWith(": I can come at 3"));
        titledWithBack(history, R.string.message_history_query);
    }

    /** The chat menu's search lists the chat's messages holding the typed words, under its title bar. */
    @Test
    public void chatMenuSearchFindsMessages() throws Exception {
        receiveText("lead9403", "The roof was redone in 2019");
        receiveText("lead9403", "What about the ROOF tiles?");
        receiveText("lead9403", "Parking is on the street");
        Activity search = fromChatMenu(ChatJobsTest.openFromChatsTab(backend, "Parking is on the street"), R.string.message_search);
        assertTrue(search instanceof SearchMessageActivity);
        ListView list = findList(search.getWindow().getDecorView());
        assertEquals(0, list.getAdapter().getCount());
        EditText words = findEdit(search.getWindow().getDecorView());
        words.setText("roof");
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(1)).endsWith("ROOF tiles?"));
        titledWithBack(search, R.string.message_search);
    }

    private static ListView findList(View v) {
        List<View> found = new java.util.ArrayList<>();
        collectClass(v, ListView.class, found);
        return (ListView) found.get(0);
    }

    private static EditText findEdit(View v) {
        List<View> found = new java.util.ArrayList<>();
        collectClass(v, EditText.class, found);
        return (EditText) found.get(0);
    }

    private static void collectClass(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collectClass(((android.view.ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /** A tapped picture opens the pager over all of the chat's pictures, on the tapped one. */
    @Test
    public void pictureOpensThePagerOnIt() throws Exception {
        Activity chat = openChat("lead9404");
        receive("lead9404", MessageBuilder.createImageMessage("lead9404", SessionTypeEnum.P2P, png("a.png", 30, 20), "a.png"));
        IMMessage second = receive("lead9404", MessageBuilder.createImageMessage("lead9404", SessionTypeEnum.P2P, png("b.png", 20, 30), "b.png"));
        receiveText("lead9404", "Both sides of the yard");
        ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "Both sides of the yard");
        TestApp.press(bubble(chat, R.id.message_item_thumb_thumbnail, 1));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WatchMessagePictureActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(second.getUuid(), ((IMMessage) started.getSerializableExtra("INTENT_EXTRA_IMAGE")).getUuid());
        WatchMessagePictureActivity pager = (WatchMessagePictureActivity) ChatJobsTest.startedActivity(started);
        pager.onEnterAnimationComplete();
        TestApp.idle();
        androidx.viewpager.widget.ViewPager pages = pager.findViewById(R.id.view_pager_image);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    /** A video message opens the player on its file. */
    @Test
    public void videoOpensThePlayer() throws Exception {
        Activity chat = openChat("lead9406");
        File clip = file("tour.mp4", 3000);
        IMMessage video = new IMMessage("lead9406", SessionTypeEnum.P2P, MsgTypeEnum.video);
        VideoAttachment attachment = new VideoAttachment();
        attachment.setPath(clip.getAbsolutePath());
        attachment.setDuration(12000);
        video.setAttachment(attachment);
        receive("lead9406", video);
        receiveText("lead9406", "The tour");
        ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "The tour");
        TestApp.press(bubble(chat, R.id.message_item_thumb_thumbnail, 0));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WatchVideoActivity.class.getName(), started.getComponent().getClassName());
        Activity player = ChatJobsTest.startedActivity(started);
        List<View> found = new java.util.ArrayList<>();
        collectClass(player.getWindow().getDecorView(), VideoView.class, found);
        assertEquals(clip.getAbsolutePath(), shadowOf((VideoView) found.get(0)).getVideoPath());
    }

    /** A landscape video's thumbnail, loaded from its address, shows landscape at the picture's ratio. */
    @Test
    public void videoThumbnailKeepsItsShape() throws Exception {
        Activity chat = openChat("lead9408");
        IMMessage video = new IMMessage("lead9408", SessionTypeEnum.P2P, MsgTypeEnum.video);
        VideoAttachment attachment = new VideoAttachment();
        attachment.setUrl(android.net.Uri.fromFile(png("cover.png", 800, 600)).toString());
        video.setAttachment(attachment);
        receive("lead9408", video);
        receiveText("lead9408", "The front");
        ChatJobsTest.textsOnceShown(chat.getWindow().getDecorView(), "The front");
        View thumb = bubble(chat, R.id.message_item_thumb_thumbnail, 0).findViewById(R.id.message_item_thumb_thumbnail);
        TestApp.waitFor(() -> thumb.getLayoutParams().width != thumb.getLayoutParams().height);
        assertEquals(thumb.getLayoutParams().width * 3, thumb.getLayoutParams().height * 4, 4);
    }

    /** A tapped voice message plays its file, its bubble counting the seconds; a second tap stops it. */
    @Test
    public void voiceMessagePlays() throws Exception {
        Activity chat = openChat("lead9407");
        File clip = file("note.aac", 2000);
        // Robolectric's MediaPlayer plays only a source it has been told of (else setDataSource throws).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        IMMessage voice = receive("lead9407", MessageBuilder.createAudioMessage("lead9407", SessionTypeEnum.P2P, clip, 60000));
        TestApp.idle();
        List<View> found = new java.util.ArrayList<>();
        collect(chat.getWindow().getDecorView(), R.id.message_item_audio_container, found);
        View bubble = (View) found.get(0).getParent().getParent();
        assertEquals(Arrays.asList("60\""), TestApp.texts(bubble));
        TestApp.press(bubble);
        MessageAudioControl control = MessageAudioControl.getInstance(app);
        assertTrue(control.isPlayingAudio() && control.getPlayingAudio().isTheSame(voice));
        // Playing, the bubble counts the seconds played instead of the length.
        String played = TestApp.texts(bubble).get(0);
        assertTrue(played, played.matches("\\d+\"") && Integer.parseInt(played.replace("\"", "")) < 60);
        TestApp.press(bubble);
        assertFalse(control.isPlayingAudio());
        assertEquals(Arrays.asList("60\""), TestApp.texts(bubble));
    }
}

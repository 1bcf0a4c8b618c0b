package com.meltavex.estate.uikit.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.meltavex.estate.android.R;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/** Plays a video message's file full screen. */
public class WatchVideoActivity extends Activity {
    private static final String EXTRA_MESSAGE = "message";

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, WatchVideoActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IMMessage message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
        String path = message != null && message.getAttachment() instanceof VideoAttachment
                ? ((VideoAttachment) message.getAttachment()).getPath() : null;
        if (path == null) {
            Toast.makeText(this, R.string.video_play_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        VideoView video = new VideoView(this);
        video.setMediaController(new MediaController(this));
        setContentView(video);
        video.setVideoPath(path);
        video.start();
    }
}

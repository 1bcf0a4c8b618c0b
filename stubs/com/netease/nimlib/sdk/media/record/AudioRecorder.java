// Stand-in for the NIM instant-messaging SDK (not served): voice recording into a file, with the platform's MediaRecorder.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;

public class AudioRecorder {
    private final Context context;
    private final RecordType recordType;
    private final int maxDurationSeconds;
    private final IAudioRecordCallback callback;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public AudioRecorder(Context context, RecordType recordType, int maxDurationSeconds, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDurationSeconds = maxDurationSeconds;
        this.callback = callback;
    }

    public void startRecord() {
        if (isRecording()) {
            return;
        }
        callback.onRecordReady();
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        file = new File(dir, System.currentTimeMillis() + recordType.getFileSuffix());
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            if (recordType == RecordType.AAC) {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            recorder.setMaxDuration(maxDurationSeconds * 1000);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    callback.onRecordReachedMaxTime(maxDurationSeconds);
                }
            });
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
            callback.onRecordStart(file, recordType);
        } catch (Exception e) {
            release();
            callback.onRecordFail();
        }
    }

    /** Stops; a cancelled recording is deleted, a finished one is handed to the callback. */
    public void completeRecord(boolean cancel) {
        if (!isRecording()) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            stopped = false;
        }
        release();
        if (cancel) {
            file.delete();
            callback.onRecordCancel();
        } else if (!stopped || !file.exists()) {
            callback.onRecordFail();
        } else {
            callback.onRecordSuccess(file, duration, recordType);
        }
    }

    /** After the max time was reached: keep the recording or drop it. */
    public void handleEndRecord(boolean isSave, int duration) {
        completeRecord(!isSave);
    }

    public boolean isRecording() {
        return recorder != null;
    }

    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}

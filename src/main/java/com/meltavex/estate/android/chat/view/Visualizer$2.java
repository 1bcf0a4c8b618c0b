package com.meltavex.estate.android.chat.view;

import android.os.Message;

import java.util.TimerTask;

class Visualizer$2 extends TimerTask {
    Visualizer visualizer;

    Visualizer$2() {
    }

    @Override
    public void run() {
        Message msg = Message.obtain();
        msg.what = 16;
        if (visualizer.handler != null) {
            visualizer.handler.sendMessage(msg);
        }
    }
}

package com.meltavex.estate.uikit.session.module.input;

import android.os.SystemClock;
import android.widget.Chronometer;

import com.meltavex.estate.android.R;

class TickListener implements Chronometer.OnChronometerTickListener {

    InputPanel panel;

    @Override
    public void onChronometerTick(Chronometer cArg) {
        long time = SystemClock.elapsedRealtime() - cArg.getBase();
        if (panel.isRecording()) {
            //容错 可能释放了之后 计时器才结束
            if (time>1000){
                if (!panel.holding) {
                    panel.recorderTip.setText(R.string.chat_release_to_send_tip);
                } else {
                    panel.recorderTip.setText(R.string.chat_release_to_cancel_tip);
                }
            }
        }
    }
}

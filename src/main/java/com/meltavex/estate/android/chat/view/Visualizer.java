/*
 * Draws a horizontal, mirror-symmetric bar wave whose heights follow a shared static volume level.
 * A Timer posts a message every 100 ms to a main-thread Handler, which calls updateLevels.
 * updateLevels shifts a five-slot level history, turns it into per-bar target heights with
 * computeTargets, and applies them as layout params with applyTargets. The instance initializer
 * must run before init(), because init() uses the arrays, Timer and Handler it creates.
 */
package com.meltavex.estate.android.chat.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class Visualizer extends LinearLayout {

	/**
	 * computeTargets writes fixed indices 0 to 15 and mirrors around index 15, so the code depends
	 * on exactly 31 bars.
	 */
	private int barCount = 31;
	
	private LinearLayout.LayoutParams waveLayoutParams;
	private int barWidth = Methods.dpToPx(3);
	private int initialBarWidth = Methods.dpToPx(2);
	private int minBarHeight = Methods.dpToPx(5);
	private int maxBarHeight = Methods.dpToPx(40);

	private int barMargin = Methods.dpToPx(2);
	private int[] barHeights;
	private int[] barTargets;

	private ArrayList<View> bars;
	private Context context;
	Timer timer;
	private int waveColor;
	private int[] levels;
	/**
	 * Static, so one setVolume call drives every Visualizer at once. The initial -1 gives a
	 * negative level, which is clamped to minBarHeight.
	 */
	private static int volume = -1;

	public Visualizer(Context context) {
		super(context);
		this.context = context;
		init();
	}


	public Visualizer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}


	public Visualizer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}



	{
		// Runs after the field initializers above, so barCount is already 31 when the arrays are
		// sized.
		barHeights = new int[barCount];
		barTargets = new int[barCount];
		bars = new ArrayList<View>();
		timer = new Timer();
		waveColor = R.color.record_blue_wave;
		levels = new int[5];
		// The Timer fires on its own thread, so view changes are sent to the main looper. Message
		// 17 draws one final frame at volume 0 and cancels the Timer, which cannot be scheduled
		// again afterwards.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 16:
					updateLevels();
					break;
				case 17:
					volume = 0;
					updateLevels();
					timer.cancel();
					break;
				default:
					break;
				}
			}
		};
	}

	private void createBars() {
		// Bars start at initialBarWidth; applyBarHeights then resets them to barWidth.
		waveLayoutParams = new LinearLayout.LayoutParams(initialBarWidth, minBarHeight);
		waveLayoutParams.setMargins(barMargin, 0, barMargin, 0);
		for (int i = 0; i < barCount; i++) {
			View v = new View(context);
			v.setLayoutParams(waveLayoutParams);
			v.setBackgroundColor(getResources().getColor(getWaveColor()));
			bars.add(v);
			addView(v);
		}
	}

	private void init() {
		for (int i = 0; i < levels.length; i++) {
			levels[i] = minBarHeight;
		}
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		createBars();
		applyBarHeights();
		updateLevels();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 16;
				if (handler != null) {
					handler.sendMessage(msg);
				}
			}
		}, 0, 100);
	}

	/**
	 * Heights below minBarHeight are raised to it, so unset zero entries show as minimum-height
	 * bars.
	 */
	private void applyBarHeights() {
		for (int i = 0; i < barHeights.length; i++) {
			waveLayoutParams = new LinearLayout.LayoutParams(barWidth,
					barHeights[i] >= minBarHeight ? barHeights[i] : minBarHeight);
			waveLayoutParams.setMargins(barMargin, 0, barMargin, 0);
			bars.get(i).setLayoutParams(waveLayoutParams);
		}
	}

	private void computeTargets() {
		// Center bar 15 holds the newest level and indices toward 0 hold older, decayed levels
		// with fixed minimum-height gaps at 0, 7 and 11.
		barTargets[0] = minBarHeight;
		barTargets[1] = levels[0];
		barTargets[2] = (levels[0] / 2) < minBarHeight ? minBarHeight : levels[0] / 2;
		barTargets[3] = levels[1];
		barTargets[4] = levels[1] / 2 < minBarHeight ? minBarHeight : levels[1] / 2;
		barTargets[5] = levels[2];
		barTargets[6] = (levels[2] + minBarHeight) / 2;
		barTargets[7] = minBarHeight;
		barTargets[8] = (levels[3] + minBarHeight) / 2;
		barTargets[9] = levels[3];
		barTargets[10] = (2 * minBarHeight + levels[3]) / 2;
		barTargets[11] = 2 * minBarHeight;
		barTargets[12] = (2 * minBarHeight + levels[4]) / 4;
		barTargets[13] = (2 * minBarHeight + levels[4]) / 2;
		barTargets[14] = (2 * minBarHeight + levels[4]) * 3 / 4;
		barTargets[15] = levels[4];
		// For i from 0 to 14 the target at 30 - i copies index i, leaving index 15 as the
		// unmirrored center.
		for(int i = 0;i<barCount/2;i++){
			barTargets[ barCount-1 -i]=barTargets[i];
		}
	}

	private void applyTargets() {
		for (int i = 0; i < barTargets.length; i++) {
			waveLayoutParams = new LinearLayout.LayoutParams(barWidth, barTargets[i]);
			waveLayoutParams.setMargins(barMargin, 0, barMargin, 0);
			bars.get(i).setLayoutParams(waveLayoutParams);
		}
	}


	/**
	 * 更改音量
	 */
	private void updateLevels() {
		// Levels shift from index 4 toward 0, and each is computed from its right neighbour before
		// that neighbour is overwritten, so a peak moves one slot per 100 ms tick and shrinks (by
		// 1.4, then 0.7, and so on). Example with maxBarHeight at 120 px: the step is 20, so
		// volume 3 gives 60 and volume 7 gives 140, which is clamped to 120.
		int newLevel = volume * (maxBarHeight / 6);
		levels[0] = (levels[1] * 2.6 / 3.2) < minBarHeight ? minBarHeight : (int) (levels[1] * 2.6 / 3.2);
		levels[1] = (levels[2] * 2 / 2.6 < minBarHeight) ? minBarHeight : (int) (levels[2] * 2 / 2.6);
		levels[2] = (levels[3] * 1.4 / 2.0 < minBarHeight) ? minBarHeight : (int) (levels[3] * 1.4 / 2.0);
		levels[3] = levels[4] / 1.4 < minBarHeight ? minBarHeight : (int) (levels[4] / 1.4);
		levels[4] = newLevel < minBarHeight ? minBarHeight : newLevel > maxBarHeight ? maxBarHeight : newLevel;
		computeTargets();
		applyTargets();
	}

	/**
	 * Only stores the level; the change appears on the next timer tick.
	 */
	public static void setVolume(int v) {
		volume = v;
	}


	public int getWaveColor() {
		return waveColor;
	}
	public void setWaveColor(int color){
		waveColor = color;
		// color is a color resource id and is resolved with getColor for each bar.
		if(bars != null && bars.size()  >= 0){
			for(int i=0;i<bars.size();i++){
				bars.get(i).setBackgroundColor(getResources().getColor(getWaveColor()));
			}
		}
	}

	Handler handler ;
}

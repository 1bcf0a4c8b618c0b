/*
 * Holds image request settings as a lazily created, process-wide singleton: size tables and URL
 * parameter strings for two modes, a current mode set to 3 on construction, last and pending modes
 * starting at -1, and a connectivity manager fetched from the application context when the
 * instance is built.
 */
package com.meltavex.estate.android.widget.img;

import android.content.Context;
import android.net.ConnectivityManager;

import com.meltavex.estate.android.EstateApplication;

public class ImageController
{
	private static ImageController instance=null;

	private static final int[] thumbnailSizes = new int[]{480, 240, 150, 100};
	private static final int[] mode3Sizes = new int[]{506, 300, 480, 144, 300, 90, 240, 72};
	/**
	 * Same values as mode3Sizes, with each pair after the first two swapped, e.g. 480,144 becomes
	 * 144,480.
	 */
	private static final int[] mode3SwappedSizes = new int[]{506, 300, 144,
					480, 90, 300, 72, 240};
	private static final String[] mode3UrlParams = new String[]{"m3w506h506q90lt",
					"m3w300h300q70lt", "m3w480h144q85lt", "m3w144h480q85lt",
					"m3w300h90q85lt", "m3w90h300q85lt", "m3w240h72q85lt",
					"m3w72h240q85lt", };
	private static final String[] mode2UrlParams = new String[]{"m2w480hq85lt",
					"m2w240hq85lt", "m2w150hq85lt", "m2w100hq80lt"};
	private int lastMode = -1;
	private int mode = -1;
	private int pendingMode = -1;
	private ConnectivityManager connectivityManager   = (ConnectivityManager) EstateApplication.getContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);

	private ImageController()
	{
		this.mode = 3;
	}

	public static synchronized ImageController getInstance() {
		if (instance == null) {
			instance = new ImageController();
		}
		return instance;
	}

	public interface ModeAutoChangeListener
	{
	}

}

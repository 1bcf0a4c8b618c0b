/*
 * Holds a signature bitmap and the view coordinates where it is drawn.
 */
package com.meltavex.estate.android.transaction.document.signature;

import android.graphics.Bitmap;

public class SignDataHolder {
    public Bitmap bitmap;
    public float left = 0, top = 0; // the position to draw
    public int index = -1;
}

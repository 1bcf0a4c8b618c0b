/*
 * Callback receiving the point at which a signature is placed.
 */
package com.meltavex.estate.android.transaction.document.signature;

public interface OnClickSignListener {
    public void onClickSign(float x, float y);
}

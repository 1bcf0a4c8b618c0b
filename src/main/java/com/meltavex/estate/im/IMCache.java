package com.meltavex.estate.im;

import android.content.Context;

import com.meltavex.estate.uikit.NimUIKit;

/** The chat's signed-in account and the app context. */
public final class IMCache {
    private IMCache() {
    }

    public static String getAccount() {
        return NimUIKit.getAccount();
    }

    public static Context getContext() {
        return NimUIKit.getContext();
    }
}

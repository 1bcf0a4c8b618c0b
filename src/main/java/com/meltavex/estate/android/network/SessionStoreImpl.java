package com.meltavex.estate.android.network;

import com.meltavex.estate.utils.PreferenceHelper;

public class SessionStoreImpl implements SessionStore {
    private static final String KEY = "session_key";

    private final PreferenceHelper preferenceHelper;

    public SessionStoreImpl(PreferenceHelper preferenceHelper) {
        this.preferenceHelper = preferenceHelper;
    }

    @Override
    public String get() {
        return preferenceHelper.getString(KEY, "");
    }

    @Override
    public void save(String sessionKey) {
        preferenceHelper.putString(KEY, sessionKey);
    }

    @Override
    public void clear() {
        preferenceHelper.remove(KEY);
    }
}

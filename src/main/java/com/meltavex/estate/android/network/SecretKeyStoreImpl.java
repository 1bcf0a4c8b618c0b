package com.meltavex.estate.android.network;

import com.meltavex.estate.utils.PreferenceHelper;

public class SecretKeyStoreImpl implements SecretKeyStore {
    private static final String KEY = "secret_key";

    private final PreferenceHelper preferenceHelper;

    public SecretKeyStoreImpl(PreferenceHelper preferenceHelper) {
        this.preferenceHelper = preferenceHelper;
    }

    @Override
    public String get() {
        return preferenceHelper.getString(KEY, "");
    }

    @Override
    public void save(String secretKey) {
        preferenceHelper.putString(KEY, secretKey);
    }

    @Override
    public void clear() {
        preferenceHelper.remove(KEY);
    }
}

package com.meltavex.estate.android.network;

/** The secret that signs requests, given by the server at sign-in. */
public interface SecretKeyStore {
    String get();

    void save(String secretKey);

    void clear();
}

package com.meltavex.estate.android.network;

/** The signed-in session key; empty or null when signed out. */
public interface SessionStore {
    String get();

    void save(String sessionKey);

    void clear();
}

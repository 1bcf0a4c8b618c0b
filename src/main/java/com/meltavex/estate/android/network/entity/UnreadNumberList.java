package com.meltavex.estate.android.network.entity;

/**
 * Reply of the per-tenant unread-count call; no field of it is read by the app.
 */
public class UnreadNumberList {
}

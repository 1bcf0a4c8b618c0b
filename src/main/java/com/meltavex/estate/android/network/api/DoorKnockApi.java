/*
 * Declares no request methods, so a Retrofit proxy built from it offers no calls.
 */
package com.meltavex.estate.android.network.api;

public interface DoorKnockApi {
}

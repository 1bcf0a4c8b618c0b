/*
 * Single-method callback through which a lead phone DAO lookup hands back its result.
 */
package com.meltavex.estate.android.dialerlisten;

public interface LeadPhoneDaoCallback<T> {
    void onResult(T result);
}

/*
 * Declares an empty interface with no constants or methods.
 */
package com.meltavex.estate.android;

public interface PrefsConst {}

/*
 * Declares an empty interface that the base activity and fragment implement.
 */
package com.meltavex.estate.android.base;

public interface GAInterface {
}

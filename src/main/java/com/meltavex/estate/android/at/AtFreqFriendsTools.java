/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltavex.estate.android.at;

public class AtFreqFriendsTools {
}

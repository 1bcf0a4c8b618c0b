/*
 * Declares an empty class in the dialer model package, with no members.
 */
package com.meltavex.estate.android.dialer.model;

public class DialerCallRecordParser {
}

/*
 * Declares RecentLeadItem as an empty class with no fields or methods.
 */
package com.meltavex.estate.android.chime;

public class RecentLeadItem{
}

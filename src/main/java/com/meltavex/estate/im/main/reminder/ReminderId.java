/*
 * Declares an empty public class with no fields or methods.
 */
package com.meltavex.estate.im.main.reminder;

public class ReminderId {
}

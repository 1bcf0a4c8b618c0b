/*
 * Declares an empty class with no fields or methods.
 */
package com.meltavex.estate.android.errorMessage;

public class ErrorMessage {
}

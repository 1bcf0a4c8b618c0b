/*
 * Declares an empty public class that has no fields, methods or explicit constructors.
 */
package com.meltavex.estate.android.people.lead.document;

public class DocumentUtil {
}

package com.meltavex.estate.android.transaction.document;

/**
 * A document section of a transaction, by its position in the server's "docs" array (the order
 * DocumentFragment handles the sections in).
 */
public enum DocGroupType {
    Need_Your_Sign, Signing, Unassigned, Signed, Approved;

    /** The section type at a server position; null for a position past the known sections. */
    public static DocGroupType getDocType(int position) {
        DocGroupType[] types = values();
        return position >= 0 && position < types.length ? types[position] : null;
    }
}

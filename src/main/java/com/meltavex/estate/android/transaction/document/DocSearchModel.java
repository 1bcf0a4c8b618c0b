/*
 * Serializable holder for a document search result, including its group and child positions.
 */
package com.meltavex.estate.android.transaction.document;

import java.io.Serializable;

public class DocSearchModel implements Serializable {
    public long id;
    public String name;
    public int groupPos, childPos;
    public long time;
}

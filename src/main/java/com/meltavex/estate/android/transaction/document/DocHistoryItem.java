/*
 * Plain data holder for one document history entry, with no behaviour.
 */
package com.meltavex.estate.android.transaction.document;

public class DocHistoryItem {
    public long updateTime;
    public int status;
    public String remark;
    public String docUrl;
    public String operator;
    public String docName;
}

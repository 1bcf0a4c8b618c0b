/*
 * Holds one note attached to a lead as plain public fields, with the text defaulting to empty and
 * the numbers and delete flag to zero and false; toString renders all seven fields on one line.
 */
package com.meltavex.estate.android.people.model;

public class PeopleLeadNoteInfo {

    /**
     * note id
     */
    public long id;
    /**
     * lead id
     */
    public long leadId;
    /**
     * creatorid
     */
    public long creatorId;
    /**
     * note内容
     */
    public String noteContent = "";
    /**
     * createTime
     */
    public long createTime;
    /**
     * lastUpdateTime
     */
    public long lastUpdateTime;
    /**
     * deleteFlag
     */
    public boolean deleteFlag;

    @Override
    public String toString() {
        // The labels carry an m prefix, such as mLeadId, that the field names lack, so text copied
        // from this output will not match the field names.
        return "PeopleLeadNoteInfo{" +
                "mId=" + id +
                ", mLeadId=" + leadId +
                ", mCreatorId=" + creatorId +
                ", mNoteContent='" + noteContent + '\'' +
                ", mCreateTime=" + createTime +
                ", mLastUpdateTime=" + lastUpdateTime +
                ", mDeleteFlag=" + deleteFlag +
                '}';
    }
}

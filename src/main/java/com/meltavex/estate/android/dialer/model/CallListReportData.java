/*
 * Holds a call-list report in two parts. countsOfOutcome has one counter per call result, and
 * dialerCallListReport has the list size, number, duration, price and a nested CallListBean with
 * the list's own record. All classes are nested static with @Keep, so each can be created alone
 * and keeps its field names under code shrinking. Nothing here computes values: every number is
 * whatever was set, and unset parts stay null or 0.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class CallListReportData {

    /**
     * Both parts start null, so reading a counter needs a null check on countsOfOutcome first.
     */
    private CountsOfOutcomeBean countsOfOutcome;
    private DialerCallListReportBean dialerCallListReport;

    public CountsOfOutcomeBean getCountsOfOutcome() {
        return countsOfOutcome;
    }

    public void setCountsOfOutcome(CountsOfOutcomeBean countsOfOutcome) {
        this.countsOfOutcome = countsOfOutcome;
    }

    public DialerCallListReportBean getDialerCallListReport() {
        return dialerCallListReport;
    }

    public void setDialerCallListReport(DialerCallListReportBean dialerCallListReport) {
        this.dialerCallListReport = dialerCallListReport;
    }
    /**
     * Has the same six counters as CallListDetailDashboardData.DialOutcomeBean but is a separate
     * type, so values must be copied field by field between them.
     */
    @Keep
    public static class CountsOfOutcomeBean {

        /**
         * No total field exists, so a total is the caller's own sum. For example, talked 2,
         * noAnswer 4 and voiceMessage 1, with the rest at 0, add to 7.
         */
        private int talked;
        private int noAnswer;
        private int voiceMessage;
        private int badNumber;
        private int dncNumber;
        private int dncContact;

        public int getTalked() {
            return talked;
        }

        public void setTalked(int talked) {
            this.talked = talked;
        }

        public int getNoAnswer() {
            return noAnswer;
        }

        public void setNoAnswer(int noAnswer) {
            this.noAnswer = noAnswer;
        }

        public int getVoiceMessage() {
            return voiceMessage;
        }

        public void setVoiceMessage(int voiceMessage) {
            this.voiceMessage = voiceMessage;
        }

        public int getBadNumber() {
            return badNumber;
        }

        public void setBadNumber(int badNumber) {
            this.badNumber = badNumber;
        }

        public int getDncNumber() {
            return dncNumber;
        }

        public void setDncNumber(int dncNumber) {
            this.dncNumber = dncNumber;
        }

        public int getDncContact() {
            return dncContact;
        }

        public void setDncContact(int dncContact) {
            this.dncContact = dncContact;
        }
    }

    /**
     * Gathers list-wide figures plus the nested record; callList may be null if it was never set.
     */
    @Keep
    public static class DialerCallListReportBean {

        /**
         * callListSize is stored as given and is not derived from the nested callList.
         */
        private int callListSize;
        private CallListBean callList;
        /**
         * virtualNumber is a String, so its characters are kept exactly as set.
         */
        private String virtualNumber;
        /**
         * duration is an int, and this class fixes no unit for it.
         */
        private int duration;
        /**
         * price is a double returned exactly as set, with no currency or rounding applied here.
         */
        private double price;

        public int getCallListSize() {
            return callListSize;
        }

        public void setCallListSize(int callListSize) {
            this.callListSize = callListSize;
        }

        public CallListBean getCallList() {
            return callList;
        }

        public void setCallList(CallListBean callList) {
            this.callList = callList;
        }

        public String getVirtualNumber() {
            return virtualNumber;
        }

        public void setVirtualNumber(String virtualNumber) {
            this.virtualNumber = virtualNumber;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
        /**
         * Full record of the call list, including fields that CallListEntity lacks: type,
         * rateScore, deleteFlag, creatorId, modifierId, createTime, updateTime and archived.
         */
        @Keep
        public static class CallListBean {

            /**
             * id is an int here while CallListEntity keeps callListId as a long, so moving an id
             * from there into this class needs a cast.
             */
            private int id;
            /**
             * CallListTypeEnum.isSmartCallList can classify this value: 2 or 3 give true, and 1
             * gives false.
             */
            private int type;
            private String title;
            private int rateScore;
            private String status;
            /**
             * endTime and startTime, like createTime and updateTime, are longs with no ordering
             * check.
             */
            private long endTime;
            private long startTime;
            /**
             * Nothing here keeps archived in step with archivedTime, so both must be set together.
             */
            private int deleteFlag;
            private long ownerId;
            private long createTime;
            private long updateTime;
            private long creatorId;
            private long modifierId;
            private boolean archived;
            private long archivedTime;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getRateScore() {
                return rateScore;
            }

            public void setRateScore(int rateScore) {
                this.rateScore = rateScore;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public long getEndTime() {
                return endTime;
            }

            public void setEndTime(long endTime) {
                this.endTime = endTime;
            }

            public long getStartTime() {
                return startTime;
            }

            public void setStartTime(long startTime) {
                this.startTime = startTime;
            }

            public int getDeleteFlag() {
                return deleteFlag;
            }

            public void setDeleteFlag(int deleteFlag) {
                this.deleteFlag = deleteFlag;
            }

            public long getOwnerId() {
                return ownerId;
            }

            public void setOwnerId(long ownerId) {
                this.ownerId = ownerId;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public long getUpdateTime() {
                return updateTime;
            }

            public void setUpdateTime(long updateTime) {
                this.updateTime = updateTime;
            }

            public long getCreatorId() {
                return creatorId;
            }

            public void setCreatorId(long creatorId) {
                this.creatorId = creatorId;
            }

            public long getModifierId() {
                return modifierId;
            }

            public void setModifierId(long modifierId) {
                this.modifierId = modifierId;
            }

            public boolean isArchived() {
                return archived;
            }

            public void setArchived(boolean archived) {
                this.archived = archived;
            }

            public long getArchivedTime() {
                return archivedTime;
            }

            public void setArchivedTime(long archivedTime) {
                this.archivedTime = archivedTime;
            }
        }
    }
}

/*
 * Pairs two beans held in private fields with getters and setters: one describes a dialer
 * package's feature switches, limits and prices, the other a dialer seat's ids, number, times,
 * status and vendor. Every member is a plain accessor with no checks, so values come back exactly
 * as set. Primitive fields start at false or zero, so a field that was never set reads as disabled
 * or zero rather than null; only the String and Object fields can be null.
 */
package com.meltavex.estate.android.dialer.model;

import androidx.annotation.Keep;

@Keep
public class DialerPackageLevelEntity {

    /**
     * Either bean is null until its setter runs; the getters return it as is, so if it was never
     * set the caller gets null.
     */
    private DialerPackageBean dialerPackage;
    private DialerSeatBean dialerSeat;

    public DialerPackageBean getDialerPackage() {
        return dialerPackage;
    }

    public DialerSeatBean getDialerSeat() {
        return dialerSeat;
    }

    public void setDialerPackage(DialerPackageBean dialerPackage) {
        this.dialerPackage = dialerPackage;
    }

    public void setDialerSeat(DialerSeatBean dialerSeat) {
        this.dialerSeat = dialerSeat;
    }

    /**
     * Feature switches, limits and prices of one package; each boolean's getter uses the is
     * prefix, e.g. isKeyboardEnabled for keyboardEnabled.
     */
    @Keep
    public static class DialerPackageBean {

        /**
         * The boolean flags each default to false, so a package whose flag was never set reads as
         * having that feature off.
         */
        private boolean archivedListEnabled;
        private boolean availableSwitchEnabled;
        private boolean callHistoryEnabled;
        private boolean callRecordingEnabled;
        /**
         * Limits are whole-number counts held as int; an unset limit reads as zero, and nothing
         * here treats zero or negative values specially.
         */
        private int callScriptLimit;
        private boolean callbackTaskEnabled;
        private boolean clickToCallEnabled;
        private boolean dropVoiceMessageEnabled;
        private int id;
        private boolean inboundCallEnabled;
        private boolean inboundVoiceMessageEnabled;
        private boolean keyboardEnabled;
        private String name;
        /**
         * The base price is an int while the three extra-usage prices are doubles, so fractional
         * amounts survive only in the extra prices.
         */
        private int price;
        private double priceOfExtraStoragePerGiga;
        private double priceOfExtraTalkPerMinute;
        private double priceOfExtraTextPerPiece;
        private int questionnaireLimit;
        private boolean showCallerIdEnabled;
        private boolean smartCallListEnabled;
        private int standardCallListLimit;
        private int talkMinuteLimit;
        private int textLimit;
        private boolean textTemplateEnabled;
        private boolean workingHourEnabled;



        /**
         * The getters below return stored values unchanged, with no range checks or derived
         * amounts.
         */
        public int getCallScriptLimit() {
            return callScriptLimit;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getPrice() {
            return price;
        }

        /**
         * Returns the double as stored with no rounding, so a value such as 0.1 keeps its usual
         * binary floating-point error.
         */
        public double getPriceOfExtraStoragePerGiga() {
            return priceOfExtraStoragePerGiga;
        }

        public double getPriceOfExtraTalkPerMinute() {
            return priceOfExtraTalkPerMinute;
        }

        public double getPriceOfExtraTextPerPiece() {
            return priceOfExtraTextPerPiece;
        }

        public int getQuestionnaireLimit() {
            return questionnaireLimit;
        }

        public int getStandardCallListLimit() {
            return standardCallListLimit;
        }

        public int getTalkMinuteLimit() {
            return talkMinuteLimit;
        }

        public int getTextLimit() {
            return textLimit;
        }

        public boolean isArchivedListEnabled() {
            return archivedListEnabled;
        }

        public boolean isAvailableSwitchEnabled() {
            return availableSwitchEnabled;
        }

        public boolean isCallHistoryEnabled() {
            return callHistoryEnabled;
        }

        public boolean isCallRecordingEnabled() {
            return callRecordingEnabled;
        }

        public boolean isCallbackTaskEnabled() {
            return callbackTaskEnabled;
        }

        public boolean isClickToCallEnabled() {
            return clickToCallEnabled;
        }

        public boolean isDropVoiceMessageEnabled() {
            return dropVoiceMessageEnabled;
        }

        public boolean isInboundCallEnabled() {
            return inboundCallEnabled;
        }

        public boolean isInboundVoiceMessageEnabled() {
            return inboundVoiceMessageEnabled;
        }

        public boolean isKeyboardEnabled() {
            return keyboardEnabled;
        }

        public boolean isShowCallerIdEnabled() {
            return showCallerIdEnabled;
        }

        public boolean isSmartCallListEnabled() {
            return smartCallListEnabled;
        }

        public boolean isTextTemplateEnabled() {
            return textTemplateEnabled;
        }

        public boolean isWorkingHourEnabled() {
            return workingHourEnabled;
        }

        /**
         * The setters accept any value, including negative limits or prices, and overwrite the
         * previous value.
         */
        public void setArchivedListEnabled(boolean archivedListEnabled) {
            this.archivedListEnabled = archivedListEnabled;
        }

        public void setAvailableSwitchEnabled(boolean availableSwitchEnabled) {
            this.availableSwitchEnabled = availableSwitchEnabled;
        }

        public void setCallHistoryEnabled(boolean callHistoryEnabled) {
            this.callHistoryEnabled = callHistoryEnabled;
        }

        public void setCallRecordingEnabled(boolean callRecordingEnabled) {
            this.callRecordingEnabled = callRecordingEnabled;
        }

        public void setCallScriptLimit(int callScriptLimit) {
            this.callScriptLimit = callScriptLimit;
        }

        public void setCallbackTaskEnabled(boolean callbackTaskEnabled) {
            this.callbackTaskEnabled = callbackTaskEnabled;
        }

        public void setClickToCallEnabled(boolean clickToCallEnabled) {
            this.clickToCallEnabled = clickToCallEnabled;
        }

        public void setDropVoiceMessageEnabled(boolean dropVoiceMessageEnabled) {
            this.dropVoiceMessageEnabled = dropVoiceMessageEnabled;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInboundCallEnabled(boolean inboundCallEnabled) {
            this.inboundCallEnabled = inboundCallEnabled;
        }

        public void setInboundVoiceMessageEnabled(boolean inboundVoiceMessageEnabled) {
            this.inboundVoiceMessageEnabled = inboundVoiceMessageEnabled;
        }

        public void setKeyboardEnabled(boolean keyboardEnabled) {
            this.keyboardEnabled = keyboardEnabled;
        }

        /**
         * Stores the reference as given; null is accepted and later returned by getName.
         */
        public void setName(String name) {
            this.name = name;
        }

        /**
         * Takes an int, so a fractional price has to be converted to a whole number before it can
         * be passed in.
         */
        public void setPrice(int price) {
            this.price = price;
        }

        public void setPriceOfExtraStoragePerGiga(double priceOfExtraStoragePerGiga) {
            this.priceOfExtraStoragePerGiga = priceOfExtraStoragePerGiga;
        }

        public void setPriceOfExtraTalkPerMinute(double priceOfExtraTalkPerMinute) {
            this.priceOfExtraTalkPerMinute = priceOfExtraTalkPerMinute;
        }

        public void setPriceOfExtraTextPerPiece(double priceOfExtraTextPerPiece) {
            this.priceOfExtraTextPerPiece = priceOfExtraTextPerPiece;
        }

        public void setQuestionnaireLimit(int questionnaireLimit) {
            this.questionnaireLimit = questionnaireLimit;
        }

        public void setShowCallerIdEnabled(boolean showCallerIdEnabled) {
            this.showCallerIdEnabled = showCallerIdEnabled;
        }

        public void setSmartCallListEnabled(boolean smartCallListEnabled) {
            this.smartCallListEnabled = smartCallListEnabled;
        }

        public void setStandardCallListLimit(int standardCallListLimit) {
            this.standardCallListLimit = standardCallListLimit;
        }

        public void setTalkMinuteLimit(int talkMinuteLimit) {
            this.talkMinuteLimit = talkMinuteLimit;
        }

        public void setTextLimit(int textLimit) {
            this.textLimit = textLimit;
        }

        public void setTextTemplateEnabled(boolean textTemplateEnabled) {
            this.textTemplateEnabled = textTemplateEnabled;
        }

        public void setWorkingHourEnabled(boolean workingHourEnabled) {
            this.workingHourEnabled = workingHourEnabled;
        }
    }

    /**
     * Seat record: numeric ids, a String number, start, end and update times as long, an int
     * status and vendor code, and two Object fields whose type is left open.
     */
    @Keep
    public static class DialerSeatBean {

        /**
         * autoId, dialerId, packageId and seatId are separate int ids; packageId is a plain
         * number, not a reference to a DialerPackageBean.
         */
        private int autoId;
        /**
         * Typed Object, unlike the long startTime, endTime and updateTime, so a reader has to
         * check its runtime type before treating it as a number.
         */
        private Object createTime;
        /**
         * deleteFlag defaults to false; its accessors sit here, ahead of the remaining fields.
         */
        private boolean deleteFlag;

        public boolean isDeleteFlag() {
            return deleteFlag;
        }

        public void setDeleteFlag(boolean deleteFlag) {
            this.deleteFlag = deleteFlag;
        }

        private int dialerId;
        /**
         * endTime and startTime are longs; nothing here checks that the end comes after the start.
         */
        private long endTime;
        private String number;
        private int packageId;
        private int seatId;
        private long startTime;
        /**
         * An int code, unlike the String status of call records, so DialerCallRecordEnum's string
         * checks do not apply to it.
         */
        private int status;
        /**
         * An Object like createTime, so it may hold any type or null.
         */
        private Object trace;
        private long updateTime;
        private int vendor;

        public int getAutoId() {
            return autoId;
        }

        /**
         * Returns the Object unchanged; no conversion to a time value happens here.
         */
        public Object getCreateTime() {
            return createTime;
        }

        public int getDialerId() {
            return dialerId;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getNumber() {
            return number;
        }

        public int getPackageId() {
            return packageId;
        }

        public int getSeatId() {
            return seatId;
        }

        public long getStartTime() {
            return startTime;
        }

        public int getStatus() {
            return status;
        }

        /**
         * Like getCreateTime, returns the Object with no conversion.
         */
        public Object getTrace() {
            return trace;
        }

        public long getUpdateTime() {
            return updateTime;
        }

        public int getVendor() {
            return vendor;
        }

        public void setAutoId(int autoId) {
            this.autoId = autoId;
        }

        /**
         * Accepts any Object, including null or a non-time value, since the field is untyped.
         */
        public void setCreateTime(Object createTime) {
            this.createTime = createTime;
        }

        public void setDialerId(int dialerId) {
            this.dialerId = dialerId;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public void setPackageId(int packageId) {
            this.packageId = packageId;
        }

        public void setSeatId(int seatId) {
            this.seatId = seatId;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        /**
         * Any int is accepted; no set of valid status codes is enforced.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public void setTrace(Object trace) {
            this.trace = trace;
        }

        public void setUpdateTime(long updateTime) {
            this.updateTime = updateTime;
        }

        public void setVendor(int vendor) {
            this.vendor = vendor;
        }
    }
}

/*
 * Records native calls and SMS as lead timeline activities, and looks up lead phone details by
 * number. Both record methods go through addCommunication, which picks the PeopleActivityUtil call
 * by communication type and sends a VirtualNumBroadcast once the activity is added. The lookup
 * methods get the LEADPHONE DAO from DAOFactory and answer through a LeadPhoneDaoCallback.
 * showLeadPhoneOverlay passes any record it finds to WindowViewUtil to redraw the overlay.
 */
package com.meltavex.estate.android.dialerlisten;

import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.dialerlisten.entity.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.communication.AddCommunicationEnum;
import com.meltavex.estate.android.people.lead.communication.PeopleActivityUtil;
import com.meltavex.estate.android.people.lead.util.VirtualNumBroadcast;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.LeadPhoneDAO;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;

public class DialerTimelineUtil {
    public static void recordNativeCall(String number, long timestamp, int callType) {
        addCommunication(AddCommunicationEnum.NativeCall.getValue(), number, callType, timestamp);
    }

    /**
     * SMS events carry no timestamp, so the wall-clock time at the moment of this call is recorded
     * instead.
     */
    public static void recordNativeSms(String number, int smsType) {
        addCommunication(AddCommunicationEnum.NativeSms.getValue(), number, smsType, System.currentTimeMillis());
    }

    /**
     * Returns without invoking the callback when the number is null or empty, or when the DAO
     * cannot be obtained, so callers must not wait on a result.
     */
    public static void queryLeadPhone(String number, LeadPhoneDaoCallback<LeadPhoneInfo> callback) {
        if(TextUtils.isEmpty(number)) {
            return;
        }
        try {
            LeadPhoneDAO dao = (LeadPhoneDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.LEADPHONE);
            dao.queryLeadPhoneByNumber(EstateApplication.getContext(), number, callback);
        } catch (NotFoundDAOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only NativeCall and NativeSms types add an activity; any other value builds the listener and
     * returns. The listener sends broadcast code 2 after a call is added and 4 after an SMS, and a
     * failure sends nothing.
     */
    private static void addCommunication(final int communicationType, String number, int subType, long timeStamp) {
        PeopleActivityUtil.IAddActivityInterface addActivityInterface = new PeopleActivityUtil.IAddActivityInterface() {
            @Override
            public void onSuccess() {
                if (communicationType == AddCommunicationEnum.NativeCall.getValue()) {
                    VirtualNumBroadcast.sendVirtualNumBroadcast(2);
                } else if (communicationType == AddCommunicationEnum.NativeSms.getValue()) {
                    VirtualNumBroadcast.sendVirtualNumBroadcast(4);
                }
            }

            @Override
            public void onFailure() {

            }
        };
        if (communicationType == AddCommunicationEnum.NativeCall.getValue()) {
            PeopleActivityUtil.getInstance().addNativeCallActivityWithTime(EstateApplication.getContext(), number, null, subType, null, timeStamp, addActivityInterface);
        } else if (communicationType == AddCommunicationEnum.NativeSms.getValue()) {
            PeopleActivityUtil.getInstance().addNativeSmsActivity(EstateApplication.getContext(), number, subType, addActivityInterface);
        }

    }

    public static void showLeadPhoneOverlay(String phoneNumber) {
        try {
            LeadPhoneDAO dao = (LeadPhoneDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.LEADPHONE);
            dao.queryLeadPhoneByNumber(EstateApplication.getContext(), phoneNumber, new LeadPhoneDaoCallback<LeadPhoneInfo>() {
                @Override
                public void onResult(LeadPhoneInfo result) {
                    // A null result means no lead record matched the number, so whatever overlay
                    // is already on screen is left untouched.
                    if (result != null) {
                        WindowViewUtil.refreshOverlay(result);
                    }
                }
            });
        } catch (NotFoundDAOException e) {
            e.printStackTrace();
        }
    }
}

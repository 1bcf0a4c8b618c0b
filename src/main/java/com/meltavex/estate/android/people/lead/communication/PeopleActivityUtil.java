package com.meltavex.estate.android.people.lead.communication;

import android.content.Context;
import android.content.Intent;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * This is an eagerly created singleton with no per-call state. Listener callbacks are posted
 * through the application handler rather than run on the network callback.
 */
public class PeopleActivityUtil {

    private static PeopleActivityUtil instance = new PeopleActivityUtil();

    public interface IAddActivityInterface {
        void onSuccess();
        void onFailure();
    }

    /**
     * @param context
     * @param leadId The Id of the lead
     * @param type activity type, which can by refered to AddCommunicationEnum
     * @param totalDesc of the activity
     * @param result of the activity
     * @param nextDesc of the activity
     * @param time when the activity is triggered, in millsecond
     * @param listener callback with operation state
     */
    private void sendAddActivity(final Context context, final long leadId, final int type,
                                 final String totalDesc, final String result,
                                 final String nextDesc,
                                 long time, final IAddActivityInterface listener) {
        /* 发射 action，通知 people view进入 edit 模式 */
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(context.getResources().getString(R.string.lead_detail_edit_action));
            context.sendBroadcast(intent);
        }

        // Arguments are sent in the order leadId, type, 1, time, totalDesc, result, nextDesc.
        ServiceProvider.addLeadActivity(new INetResponseWrapper() {
            @Override
            public void onSuccess(INetRequest req, JsonObject response) {
                // The refresh broadcast is sent before the body is checked. Context is used here
                // without a null check.
                context.sendBroadcast(new Intent("refresh_activity_action"));
                if (response instanceof JsonObject) {
                    boolean noError = Methods.noError(response, false);
                    if (noError && listener != null) {
                        EstateApplication.getApplicationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess();
                            }
                        });
                    }
                }
            }
            
            @Override
            public void onError(final INetRequest req, final JsonValue response) {
            	// The wrapper's default error handling runs before the listener is told.
            	super.onError(req, response);
                
                if (listener != null) {
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure();
                        }
                    });
                }
            }
        }, leadId, type, 1,
                time, totalDesc, result, nextDesc);
    }

    /**
     * @param context
     * @param leadId The Id of the lead
     * @param type activity type, which can by refered to AddCommunicationEnum
     * @param totalDesc of the activity
     * @param result of the activity
     * @param nextDesc of the activity
     * @param listener callback with operation state
     */
    private void sendAddActivityNow(Context context, long leadId, int type,
                                    String totalDesc, String result, String nextDesc,
                                    IAddActivityInterface listener) {
        // The activity time is the current time in milliseconds.
        sendAddActivity(context, leadId, type, totalDesc, result, nextDesc,
                System.currentTimeMillis(), listener);
    }

    /**
     * @param context
     * @param leadPhone The phone number of the lead
     * @param type activity type, which can by refered to AddCommunicationEnum
     * @param status of activity
     * @param totalDesc of the activity
     * @param time when the activity is triggered, in millsecond
     * @param listener callback with operation state
     */
    private void sendCallActivity(Context context, String leadPhone, int type, int status,
                                    String totalDesc, String result, long time,
                                    final IAddActivityInterface listener) {
        /* 发射 action，通知 people view进入 edit 模式 */
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(context.getResources().getString(R.string.lead_detail_edit_action));
            context.sendBroadcast(intent);
        }

        // The lead is identified by phone number instead of id. Unlike sendAddActivity, this path
        // sends no refresh_activity_action broadcast.
        ServiceProvider.addLeadActivityByPhone(new INetResponse() {
            @Override
            public void handleResult(INetRequest req, JsonValue response) {
                if (response instanceof JsonObject) {
                    boolean noError = Methods.noError((JsonObject) response, false);
                    if (noError) {
                        if (listener != null) {
                            EstateApplication.getApplicationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess();
                                }
                            });
                        }
                    } else if (listener != null) {
                        EstateApplication.getApplicationHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFailure();
                            }
                        });
                    }
                }
            }
        }, leadPhone, type, status, time, totalDesc, result);
    }

    /**
     * @param context
     * @param leadPhone
     * @param type
     * @param status
     * @param totalDesc
     * @param listener
     */
    private void sendCallActivityNow(Context context, String leadPhone, int type, int status,
                                     String totalDesc, String result, IAddActivityInterface listener) {
        sendCallActivity(context, leadPhone, type, status, totalDesc, result,
                System.currentTimeMillis(), listener);
    }

    /**
     * 发送更新Activity的请求
     *
     * @param activityId
     * @param nextAction
     * @param actionTime
     * @param result
     * @param flag
     */
    private void sendUpdateActivity(final Context context, long leadId, long activityId,
                                    String nextAction, int actionTime, String result,
                                    final boolean flag, final IAddActivityInterface listener) {
        // The flag is handed to Methods.noError unchanged. The refresh broadcast and onSuccess
        // both require that check to pass.
        ServiceProvider.addDialCallResult(new INetResponse() {
                                              @Override
                                              public void handleResult(INetRequest req, JsonValue response) {
                                                  boolean isSuccess = Methods.noError(response, flag);
                                                  if (isSuccess) {
                                                      // Context must be non-null here because it is used
                                                      // unchecked.
                                                      context.sendBroadcast(new Intent("refresh_activity_action"));
                                                      if (listener != null) {
                                                          EstateApplication.getApplicationHandler().post(new Runnable() {
                                                              @Override
                                                              public void run() {
                                                                  listener.onSuccess();
                                                              }
                                                          });
                                                      }
                                                  } else if (listener != null) {
                                                      EstateApplication.getApplicationHandler().post(new Runnable() {
                                                          @Override
                                                          public void run() {
                                                              listener.onFailure();
                                                          }
                                                      });
                                                  }
                                              }
                                          }, leadId, activityId,
                nextAction, actionTime, result);
    }


    public static PeopleActivityUtil getInstance() {
        return instance;
    }


    /**
     * Adds an in-app chat activity, with content "send a message to" the given agent
     *
     * @param listener
     */
    public void addChatActivity(Context context, long leadId, String chatedAgentName,IAddActivityInterface listener) {
        // The description is the localized prefix, a space, then the agent name. Result and next
        // description are sent as null. Context must be non-null because getResources is called
        // before sendAddActivity's null check.
        sendAddActivityNow(context, leadId, AddCommunicationEnum.Chat.getValue(),
                context.getResources().getString(R.string.send_a_message_to) + " " + chatedAgentName,
                null,
                null, listener);
    }

    /**
     * Updates an activity with its next action
     *
     * @param activityId
     * @param nextAction
     * @param actionTime
     * @param result
     * @param flag
     * @param listener
     */
    public void addUpdateActivity(final Context context, final long leadId, long activityId,
                                  String nextAction, int actionTime, String result, boolean flag,
                                  final IAddActivityInterface listener) {
        sendUpdateActivity(context, leadId, activityId, nextAction, actionTime, result, flag, listener);
    }

    /**
     * Adds a native call to lead
     * @param context
     * @param leadId
     * @param callDesc
     * @param duration
     * @param callResult
     * @param callTimestamp in milliseconds
     * @param listener
     */
    public void addNativeCallActivity(final Context context, long leadId,
                                      String callDesc, String duration, String callResult,
                                      long callTimestamp,
                                      final IAddActivityInterface listener) {
        // The parameters are passed out of name order: callResult becomes totalDesc, callDesc
        // becomes result, and duration becomes nextDesc.
        sendAddActivity(context, leadId, AddCommunicationEnum.NativeCall.getValue(), callResult, callDesc, duration, callTimestamp,
                listener);
    }

    /**
     * @param context
     * @param leadPhone Lead's phone number
     * @param callDate Date of the call
     * @param callType Type of the call
     * @param callDuration Duration of call
     * @param callTimestamp In milliseconds
     * @param listener Call back
     */
    public void addNativeCallActivityWithTime(final Context context,
                                              String leadPhone, String callDate,
                                              int callType, String callDuration, long callTimestamp,
                                              IAddActivityInterface listener) {
        // callType is sent as status, callDuration as totalDesc and callDate as result.
        sendCallActivity(context, leadPhone, AddCommunicationEnum.NativeCall.getValue(),
                callType, callDuration, callDate, callTimestamp, listener);
    }

    /**
     * Adds a native sms activity
     * @param context
     * @param leadPhone lead phone number
     * @param callDuration status of the activity
     * @param listener
     */
    public void addNativeSmsActivity(Context context, String leadPhone,
                                     int callDuration, IAddActivityInterface listener) {
        // The int callDuration is sent as the status. Description and result are null, and the
        // time is now.
        sendCallActivityNow(context, leadPhone, AddCommunicationEnum.NativeSms.getValue(),
                callDuration, null, null, listener);
    }

    /**
     * Add a call activity made with a virtual number.
     * @param context
     * @param leadId
     * @param callTitle
     * @param callResult
     * @param callDesc
     * @param listener
     */
    public void addCallVnActivity(Context context, long leadId, String callTitle, String callResult,
                                  String callDesc, IAddActivityInterface listener) {
        // callDesc becomes totalDesc, callTitle becomes result, and callResult becomes nextDesc.
        sendAddActivityNow(context, leadId, AddCommunicationEnum.CallVN.getValue(),
                callDesc, callTitle, callResult, listener);
    }
}

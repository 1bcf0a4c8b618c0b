/*
 * Wraps the dialer's call-list server calls in listener callbacks: fetching the lead to call by
 * page or by key, saving a call result, scheduling a callback and reading callback info. Each
 * method hands a response object to ServiceProvider and turns that response's success or error
 * into a listener call. Saving is a two-step chain: saveLeadDataWithFlag first stores the result,
 * and only when a positive callback time is given does it then call submitLeadData, whose outcome
 * becomes the listener's. The class keeps no state between calls.
 */
package com.meltavex.estate.android.dialer.util;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.dialer.model.CallListCallBackEntity;
import com.meltavex.estate.android.dialer.model.CallingPageDataEntity;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class CallListResultCallUtil {

    /**
     * onFailure gets -1 when the body lacks page data or the error has no status code; otherwise
     * it gets the server's status code.
     */
    public interface CallLeadServerListener {
        void onSuccess(CallingPageDataEntity.CallingPageDataBean pageDataBean);

        void onFailure(int code);
    }

    public interface SaveLeadDataServerListener {
        void onSuccess();

        void onFailure();
    }

    public interface CallBackInfoServerListener {
        void onSuccess(CallListCallBackEntity.CallbackInfoBean callbackInfoBean);
        void onFailure();
    }

    public static void requestNextLead(long callListId, long page, @NonNull CallLeadServerListener listener) {
        // The response is built for CallingPageDataEntity; a body without callingPageData counts
        // as a failure with code -1.
        ServiceProvider.nextCall(callListId, page, new GsonResponse<CallingPageDataEntity>(CallingPageDataEntity.class, true) {
            @Override
            public void onSuccess(INetRequest request, CallingPageDataEntity response) {
                if (null != response && null != response.callingPageData) {
                    if (null != listener) {
                        listener.onSuccess(response.callingPageData);
                    }
                } else {
                    if (null != listener) {
                        listener.onFailure(-1);
                    }
                }
            }

            @Override
            public void onError(INetRequest request, JsonValue error) {
                super.onError(request, error);

                // Stays -1 unless the error is a JSON object holding a status object; for example
                // {"status":{"code":1001}} yields 1001.
                int errorCodeType = -1;

                // A null error passes the cast and falls through to the -1 default.
                JsonObject jsonObject = (JsonObject) error;
                if (null != jsonObject) {
                    JsonObject originJsonStatus = jsonObject.getJsonObject("status");
                    if (null != originJsonStatus) {
                        double dDataStatus = originJsonStatus.getNum("code");
                        // The code arrives as a double and is truncated to int, so 1001.0 becomes
                        // 1001.
                        errorCodeType = (int) dDataStatus;
                    }
                }

                if (null != listener) {
                    // errorCodeType is reassigned above, so the anonymous Runnable needs a final
                    // copy.
                    final int finalErrorCodeType = errorCodeType;
                    // Failure is posted to the application handler, while the success branches
                    // above call the listener directly on whatever thread onSuccess runs on.
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(finalErrorCodeType);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same handling as requestNextLead, but the page is chosen by key through startCallFromNumber
     * instead of by page number.
     */
    public static void requestCallLead(long callListId, String key, @NonNull CallLeadServerListener listener) {
        ServiceProvider.startCallFromNumber(callListId, key, new GsonResponse<CallingPageDataEntity>(CallingPageDataEntity.class, true) {
            @Override
            public void onSuccess(INetRequest request, CallingPageDataEntity response) {
                if (null != response && null != response.callingPageData) {
                    if (null != listener) {
                        listener.onSuccess(response.callingPageData);
                    }
                } else {
                    if (null != listener) {
                        listener.onFailure(-1);
                    }
                }
            }

            @Override
            public void onError(INetRequest request, JsonValue error) {
                super.onError(request, error);

                int errorCodeType = -1;

                JsonObject jsonObject = (JsonObject) error;
                if (null != jsonObject) {
                    JsonObject originJsonStatus = jsonObject.getJsonObject("status");
                    if (null != originJsonStatus) {
                        double dDataStatus = originJsonStatus.getNum("code");
                        errorCodeType = (int) dDataStatus;
                    }
                }

                if (null != listener) {
                    final int finalErrorCodeType = errorCodeType;
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFailure(finalErrorCodeType);
                        }
                    });
                }
            }
        });
    }

    /**
     * Shorthand for saveLeadDataWithFlag with toaster set to true.
     */
    public static void saveLeadData(long callListId, long nextLeadId, @NonNull String clientResult, String remark, long callbackScheduleTime, @NonNull SaveLeadDataServerListener listener) {
        saveLeadDataWithFlag(callListId, nextLeadId, clientResult, remark, callbackScheduleTime, true, listener);
    }

    /**
     * toaster is passed only to Methods.noError for the save response; the follow-up check in
     * submitLeadData uses the one-argument noError.
     */
    public static void saveLeadDataWithFlag(long callListId, long nextLeadId, @NonNull String clientResult, String remark, long callbackScheduleTime, final boolean toaster, @NonNull SaveLeadDataServerListener listener) {
        ServiceProvider.saveCallResult(callListId, nextLeadId, clientResult, remark, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                if (Methods.noError(jsonValue, toaster)) {
                    // A positive time chains addCallbackSmart and leaves the final callback to
                    // submitLeadData, while 0 or less ends here. For example, 0 gives onSuccess
                    // right after the save, and a later timestamp gives onSuccess only once both
                    // requests succeed.
                    long finalCallbackTime = callbackScheduleTime;
                    if (finalCallbackTime > 0) {
                        submitLeadData(callListId, finalCallbackTime, listener);
                    } else {
                        if (null != listener) {
                            listener.onSuccess();
                        }
                    }
                } else {
                    // A failed save never schedules the callback, even when a positive time was
                    // given.
                    if (null != listener) {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Public, so it can schedule a callback at time for the call list without a prior save.
     */
    public static void submitLeadData(long callListId, long time, @NonNull SaveLeadDataServerListener listener) {
        ServiceProvider.addCallbackSmart(callListId, time, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    if (null != listener) {
                        listener.onSuccess();
                    }
                } else {
                    if (null != listener) {
                        listener.onFailure();
                    }
                }
            }
        });
    }

    /**
     * Unlike the lead requests, errors here carry no code and reach the listener directly rather
     * than through the application handler.
     */
    public static void requestCallBackInfo(long callListId, @NonNull CallBackInfoServerListener listener) {
        ServiceProvider.getCallListCallbackInfo(callListId, new GsonResponse<CallListCallBackEntity>(CallListCallBackEntity.class, true) {
            @Override
            public void onSuccess(INetRequest request, CallListCallBackEntity response) {

                // Both the parsed response and its callbackInfo must be present for success.
                if (null != response && response.callbackInfo != null) {
                    if (null != listener) {
                        listener.onSuccess(response.callbackInfo);
                    }
                } else {
                    if (null != listener) {
                        listener.onFailure();
                    }
                }
            }

            @Override
            public void onError(INetRequest request, JsonValue error) {
                super.onError(request, error);
                if (null != listener) {
                    listener.onFailure();
                }
            }
        });

    }
}

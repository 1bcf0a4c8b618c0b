/*
 * Turns a parsed JSON reply into a typed result. handleResult checks the reply, takes its "data"
 * member, deserializes it with Gson into the given Type and hands it to onSuccess, either directly
 * or posted to the application handler. Every other outcome goes to onError, which does nothing
 * unless a subclass overrides it.
 */
package com.meltavex.estate.deprecate.net.http;

import com.google.gson.Gson;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.lang.reflect.Type;

public abstract class GsonResponse<T> extends INetResponse {

    private final Type type;
    private final Gson gson;
    private boolean postToMainThread;
    private boolean checkErrors;

    public GsonResponse(Type type, boolean postToMainThread, boolean checkErrors) {
        this.type = type;
        this.postToMainThread = postToMainThread;
        gson = new Gson();
        this.checkErrors = checkErrors;
    }

    /**
     * Same as the three-argument constructor, with checkErrors set to true.
     */
    public GsonResponse(Type type, boolean postToMainThread) {
        this.type = type;
        this.postToMainThread = postToMainThread;
        gson = new Gson();
        this.checkErrors = true;
    }

    public void onError(INetRequest request, JsonValue jsonValue) {

    }

    @Override
    public void handleResult(final INetRequest request, JsonValue jsonValue) {
        if (jsonValue instanceof JsonObject) {
            JsonObject object = (JsonObject) jsonValue;
            // Methods.noError decides from the object and checkErrors whether the reply is
            // accepted; a rejected reply never reaches the "data" lookup.
            if (!Methods.noError(object, checkErrors)) {
                onError(request, jsonValue);
                return;
            }

            if (object.containsKey("data")) {
                JsonValue subValue = object.getJsonValue("data");

                // type must describe T, because the casts to T below are unchecked.
                final Object result = gson.fromJson(subValue.toJsonString(), type);

                // With postToMainThread set, onSuccess runs later on the handler's thread rather
                // than on the thread that called handleResult.
                if (postToMainThread) {
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(request, (T) result);
                        }
                    });
                } else {
                    onSuccess(request, (T) result);
                }
            } else {
                onError(request, jsonValue);
            }
        } else {
            onError(request, jsonValue);
        }
    }


    public abstract void onSuccess(INetRequest request, T result);

}

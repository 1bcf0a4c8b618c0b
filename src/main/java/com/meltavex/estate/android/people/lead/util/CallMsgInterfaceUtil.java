/*
 * Groups callback contracts for call results, change start and finish notices, and message
 * results. It also includes an abstract Parcelable callback for accepting or rejecting terms.
 */
package com.meltavex.estate.android.people.lead.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonObject;

public class CallMsgInterfaceUtil {

    public interface CallInterface {

        void onCallResult(int code, String text);

        void onCallDataResult(int resCode, String phone, JsonObject basicSet);
    }

    public interface IChangeInterface {

        void onChangeStarted();

        void onChangeFinished();
    }

    public interface MessageInterface {

        void onMessageResult(int resCode, String txt);
    }

    public abstract static class VirtualNumberTermsNexmoInterface implements Parcelable {

        public abstract void onTermsAccepted();

        public abstract void onTermsRejected();

        /**
         * Returning 0 declares that the parcel carries no file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {

        }
    }
}

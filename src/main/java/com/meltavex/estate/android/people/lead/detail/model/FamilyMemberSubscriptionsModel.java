/*
 * Carries a family member's three subscription channels (smart plan, alert and market reports) as
 * a state code plus an enabled flag each, and builds a readable summary of the active ones. It is
 * Parcelable: writeToParcel and the Parcel constructor must handle the six fields in the same
 * order, three ints then three bytes. The summary labels come from application string resources
 * through EstateApplication's context, so that context must be available when
 * getSubscriptionsSummary runs.
 */
package com.meltavex.estate.android.people.lead.detail.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

public class FamilyMemberSubscriptionsModel implements Parcelable {
    public static final Creator<FamilyMemberSubscriptionsModel> CREATOR = new Creator<FamilyMemberSubscriptionsModel>() {
        @Override
        public FamilyMemberSubscriptionsModel createFromParcel(Parcel source) {
            return new FamilyMemberSubscriptionsModel(source);
        }

        @Override
        public FamilyMemberSubscriptionsModel[] newArray(int size) {
            return new FamilyMemberSubscriptionsModel[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes. Swapping any two reads would silently
     * assign values to the wrong fields.
     */
    protected FamilyMemberSubscriptionsModel(Parcel in) {
        this.smartPlanState = in.readInt();
        this.alertState = in.readInt();
        this.marketReportsState = in.readInt();
        this.smartPlanEnabled = in.readByte() != 0;
        this.alertEnabled = in.readByte() != 0;
        this.marketReportsEnabled = in.readByte() != 0;
    }

    public FamilyMemberSubscriptionsModel() {
    }

    public enum State {
        /**
         * These codes are what the state fields store. getSubscriptionsSummary counts a channel
         * only when its state equals AVAILABLE's 1, so 0 and -1 are treated alike there.
         */
        AVAILABLE(1), UNSUBSCRIBE(0), UNAVAILABLE(-1),;

        public int state;

        State(int state) {
            this.state = state;
        }
    }

    /**
     * Subscription states, see {@link State}
     */

    public int smartPlanState = -1;
    public int alertState = -1;
    public int marketReportsState = -1;

    /**
     * Whether the participant can subscribe to smart planning
     */
    public boolean smartPlanEnabled = false;

    /**
     * Whether the participant can subscribe to alert emails
     */
    public boolean alertEnabled = false;

    /**
     * Whether the participant can subscribe to marketing reports
     */
    public boolean marketReportsEnabled = false;



    /**
     * Appends a label plus ", " for each channel that is both enabled and in state 1. It then cuts
     * at the last ", " to drop the trailing separator. For example, with smart plan and alert
     * active, "A, B, " becomes "A, B". With nothing active it returns the literal "None", not a
     * resource string.
     */
    public String getSubscriptionsSummary() {
        StringBuffer tempSummary = new StringBuffer();
        if (smartPlanEnabled && (smartPlanState == State.AVAILABLE.state)) {
            tempSummary.append(EstateApplication.getContext().getString(R.string.subscription_smart_plan) + ", ");
        }
        if (alertEnabled && (alertState == State.AVAILABLE.state)) {
            tempSummary.append(EstateApplication.getContext().getString(R.string.subscription_alert) + ", ");
        }
        if (marketReportsEnabled && (marketReportsState == State.AVAILABLE.state)) {
            tempSummary.append(EstateApplication.getContext().getString(R.string.subscription_market_reports) + ", ");
        }
        if (TextUtils.isEmpty(tempSummary)) {
            return "None";
        } else {
            return tempSummary.substring(0, tempSummary.lastIndexOf(", "));
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.smartPlanState);
        dest.writeInt(this.alertState);
        dest.writeInt(this.marketReportsState);
        dest.writeByte(this.smartPlanEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.alertEnabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.marketReportsEnabled ? (byte) 1 : (byte) 0);
    }
}

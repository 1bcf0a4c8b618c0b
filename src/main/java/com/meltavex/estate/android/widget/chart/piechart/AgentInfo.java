/*
 * Carries one agent's id, names, avatar URL and activity count, built from JSON and passed between
 * components as a Parcelable. fromJson sets only the fields whose keys are present, and
 * fromJsonArray maps each array element through it. writeToParcel and the Parcel constructor must
 * keep the same field order, because a Parcel is read back by position.
 */
package com.meltavex.estate.android.widget.chart.piechart;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class AgentInfo implements Parcelable
{
    public long userId;
    public String firstName;
    public String lastName;
    public String headUrl;
    public long activityNum;

    public static AgentInfo fromJson(JsonObject jsonObject)
    {
        AgentInfo agentInfo = new AgentInfo();
        // A null object still yields an instance with zero id and count and null strings.
        if(jsonObject != null)
        {
            if(jsonObject.containsKey("userId"))
                agentInfo.userId = jsonObject.getNum("userId");
            if(jsonObject.containsKey("userFirstName"))
                agentInfo.firstName = jsonObject.getString("userFirstName");
            if(jsonObject.containsKey("userLastName"))
                agentInfo.lastName = jsonObject.getString("userLastName");
            if(jsonObject.containsKey("userHeadUrl"))
                agentInfo.headUrl = jsonObject.getString("userHeadUrl");
            // "userActivityNum" wins over "userTaskNum" when both are present. With neither key,
            // activityNum stays 0.
            if(jsonObject.containsKey("userActivityNum"))
                agentInfo.activityNum = jsonObject.getNum("userActivityNum");
            else if(jsonObject.containsKey("userTaskNum"))
                agentInfo.activityNum = jsonObject.getNum("userTaskNum");
        }
        return agentInfo;
    }

    public static ArrayList<AgentInfo> fromJsonArray(JsonArray jsonArray)
    {
        ArrayList<AgentInfo> agentInfos = new ArrayList<AgentInfo>();
        if(jsonArray != null && jsonArray.size() > 0)
        {
            for(int i = 0, len = jsonArray.size(); i < len; i++)
                agentInfos.add(fromJson((JsonObject)jsonArray.get(i)));
        }
        return agentInfos;
    }


    public AgentInfo()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Write order is userId, first name, last name, head URL, activity count. The Parcel
        // constructor reads the fields back in this same order.
        parcel.writeLong(this.userId);
        parcel.writeString(this.firstName);
        parcel.writeString(this.lastName);
        parcel.writeString(this.headUrl);
        parcel.writeLong(this.activityNum);
    }

    protected AgentInfo(Parcel parcel)
    {
        this.userId = parcel.readLong();
        this.firstName = parcel.readString();
        this.lastName = parcel.readString();
        this.headUrl = parcel.readString();
        this.activityNum = parcel.readLong();
    }

    public static final Creator<AgentInfo> CREATOR = new Creator<AgentInfo>()
    {
        @Override
        public AgentInfo createFromParcel(Parcel parcel)
        {
            return new AgentInfo(parcel);
        }

        @Override
        public AgentInfo[] newArray(int size)
        {
            return new AgentInfo[size];
        }
    };
}

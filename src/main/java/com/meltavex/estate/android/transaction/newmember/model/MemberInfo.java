/*
 * Holds one transaction member parsed from server JSON, and lets it pass between Android
 * components as a Parcelable. parseWithFlag builds an instance from a JsonObject. parse, parseList
 * and parseListWithFlag are wrappers that hand a fromShareList flag down to it. writeToParcel and
 * the Parcel constructor must write and read the fields in exactly the same order, and CREATOR
 * links that constructor to the Parcelable machinery, including for the nested shareMemList. The
 * nested RoleType enum maps the integer role codes to the labels shown by the add-member screens.
 */
package com.meltavex.estate.android.transaction.newmember.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class MemberInfo implements Parcelable{
    public long id;
    public long memberUserId; //用户id
    public String firstName;
    public String lastName;
    /**
     * These flags keep their initial false whenever the JSON lacks the key, because parseWithFlag
     * only assigns them inside containsKey checks.
     */
    public boolean docSwitch = false;
    public boolean taskSwitch = false;
    /**
     * Starts as an empty string rather than null, and stays that way when the JSON has no
     * "nimAccid" key.
     */
    public String nimAccid = "";
    public String headUrl;
    /**
     * Holds one of the RoleType.VALUE codes; RoleType.getType turns it back into a constant.
     */
    public int role;
    public String roleName;
    public String email;
    public String phoneNumber;
    /**
     * Not read from JSON; it is set only from the flag argument of parseWithFlag.
     */
    public boolean fromShareList;
    /**
     * Stays null unless the JSON has "shareMemList"; entries built from JSON carry only id,
     * headUrl, firstName and lastName.
     */
    public ArrayList<MemberInfo> shareMemList; //共享的人
    public int isTeam; //是否是团队
    public boolean isUser; //该用户是否使用estate 是true
    public String company;
    public boolean canEdit = false;//true-可以编辑
    /**
     * Defaults to true, unlike the other optional flags, so a missing "showAuthInfo" key leaves it
     * on.
     */
    public boolean showAuthInfo = true;
    public String identify;

    public static MemberInfo parse(JsonObject singleObj) {
        return parseWithFlag(singleObj, false);
    }

    /**
     * The core fields are read without a presence check, while each optional key is guarded by
     * containsKey so a missing key keeps the field's initial value. For example, JSON without
     * "canEdit" or "showAuthInfo" yields canEdit false and showAuthInfo true.
     */
    public static MemberInfo parseWithFlag(JsonObject singleObj, boolean fromShareList) {
        MemberInfo memberInfo = new MemberInfo();
        memberInfo.firstName = singleObj.getString("firstName");
        memberInfo.id = singleObj.getNum("id");
        memberInfo.memberUserId = singleObj.getNum("memberUserId");
        memberInfo.lastName = singleObj.getString("lastName");
        // getNum yields a long, so the role code is narrowed to int here, as isTeam is below.
        memberInfo.role = (int) singleObj.getNum("role");
        memberInfo.roleName = singleObj.getString("roleName");
        memberInfo.headUrl = singleObj.getString("headUrl");
        memberInfo.email = singleObj.getString("email");
        memberInfo.phoneNumber = singleObj.getString("phoneNumber");
        memberInfo.fromShareList = fromShareList;
        if (singleObj.containsKey("docSwitch")) {
            memberInfo.docSwitch = singleObj.getBool("docSwitch");
        }
        if (singleObj.containsKey("taskSwitch")) {
            memberInfo.taskSwitch = singleObj.getBool("taskSwitch");
        }
        if (singleObj.containsKey("nimAccid")) {
            memberInfo.nimAccid = singleObj.getString("nimAccid");
        }
        if (singleObj.containsKey("isUser")) {
            memberInfo.isUser = singleObj.getBool("isUser");
        }
        if (singleObj.containsKey("isTeam")) {
            memberInfo.isTeam = (int) singleObj.getNum("isTeam");
        }
        if (singleObj.containsKey("company")) {
            memberInfo.company = singleObj.getString("company");
        }
        if (singleObj.containsKey("canEdit")) {
            memberInfo.canEdit = singleObj.getBool("canEdit");
        }
        if (singleObj.containsKey("showAuthInfo")) {
            memberInfo.showAuthInfo = singleObj.getBool("showAuthInfo");
        }
        // Nested members are built by hand rather than through parseWithFlag, so they keep default
        // flags and fromShareList false whatever the outer argument is.
        if (singleObj.containsKey("shareMemList")) {
            List<MemberInfo> infos = new ArrayList<>();
            JsonArray shareMemArr = singleObj.getJsonArray("shareMemList");
            for (int i = 0; i < shareMemArr.size(); i++) {
                JsonObject shareMem = (JsonObject) shareMemArr.get(i);
                MemberInfo info = new MemberInfo();
                info.id = shareMem.getNum("id");
                info.headUrl = shareMem.getString("headUrl");
                info.firstName = shareMem.getString("firstName");
                info.lastName = shareMem.getString("lastName");
                infos.add(info);
            }
            // The list is created only when the key exists, so an empty JSON array gives an empty,
            // non-null list while a missing key leaves null.
            memberInfo.shareMemList = new ArrayList<>();
            memberInfo.shareMemList.addAll(infos);
        }
        if (singleObj.containsKey("identify")) {
            memberInfo.identify = singleObj.getString("identify");
        }
        return memberInfo;
    }

    public static List<MemberInfo> parseList(JsonArray jsonArray) {
        return parseListWithFlag(jsonArray, false);
    }

    /**
     * Returns an empty list, never null, when the array is null or empty. Each element is cast to
     * JsonObject, so a non-object element throws ClassCastException.
     */
    public static List<MemberInfo> parseListWithFlag(JsonArray jsonArray, boolean fromShareList) {
        List<MemberInfo> dataList = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                MemberInfo info = parseWithFlag((JsonObject) jsonArray.get(i), fromShareList);
                dataList.add(info);
            }
        }
        return dataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Booleans go out as a single byte, 1 or 0, and the constructor turns any non-zero byte back
     * into true. Any new field must be written here and read in the constructor at the same
     * position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.memberUserId);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeByte(this.docSwitch ? (byte) 1 : (byte) 0);
        dest.writeByte(this.taskSwitch ? (byte) 1 : (byte) 0);
        dest.writeString(this.nimAccid);
        dest.writeString(this.headUrl);
        dest.writeInt(this.role);
        dest.writeString(this.roleName);
        dest.writeString(this.email);
        dest.writeString(this.phoneNumber);
        dest.writeByte(this.fromShareList ? (byte) 1 : (byte) 0);
        // Each shared member is written through this same method and read back by
        // createTypedArrayList with CREATOR, so the nested list round-trips recursively.
        dest.writeTypedList(this.shareMemList);
        dest.writeInt(this.isTeam);
        dest.writeByte(this.isUser ? (byte) 1 : (byte) 0);
        dest.writeString(this.company);
        dest.writeByte(this.canEdit ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showAuthInfo ? (byte) 1 : (byte) 0);
        dest.writeString(this.identify);
    }

    public MemberInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel wrote; swapping two reads would silently shift
     * every later field.
     */
    protected MemberInfo(Parcel in) {
        this.id = in.readLong();
        this.memberUserId = in.readLong();
        this.firstName = in.readString();
        this.lastName = in.readString();
        this.docSwitch = in.readByte() != 0;
        this.taskSwitch = in.readByte() != 0;
        this.nimAccid = in.readString();
        this.headUrl = in.readString();
        this.role = in.readInt();
        this.roleName = in.readString();
        this.email = in.readString();
        this.phoneNumber = in.readString();
        this.fromShareList = in.readByte() != 0;
        this.shareMemList = in.createTypedArrayList(MemberInfo.CREATOR);
        this.isTeam = in.readInt();
        this.isUser = in.readByte() != 0;
        this.company = in.readString();
        this.canEdit = in.readByte() != 0;
        this.showAuthInfo = in.readByte() != 0;
        this.identify = in.readString();
    }

    public static final Parcelable.Creator<MemberInfo> CREATOR = new Parcelable.Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel source) {
            return new MemberInfo(source);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };


    /**
     * VALUE is the integer code stored in MemberInfo.role and SVALUE is the display label; EMPTY
     * (0) stands for no role chosen.
     */
    public static enum RoleType {
        EMPTY(0, "No role selected"),
        SELLAGENT(1, "Selling Agent"),
        BUYAGENT(2, "Buying Agent"),
        BROKER(3, "Broker"),
        TC(4, "Transaction Coordinator"),
        BUYER(5, "Buyer"),
        SELLER(6, "Seller"),
        OTHER(7, "Other");

        public int VALUE;
        public String SVALUE;

        private RoleType(int texted, String result) {
            this.VALUE = texted;
            this.SVALUE = result;
        }

        /**
         * Returns the constant whose VALUE equals i. Any value outside 0 to 7, such as 8 or -100,
         * falls through the switch and returns null.
         */
        public static RoleType getType(int i) {
            switch (i) {
                case 0:
                    return EMPTY;
                case 1:
                    return SELLAGENT;
                case 2:
                    return BUYAGENT;
                case 3:
                    return BROKER;
                case 4:
                    return TC;
                case 5:
                    return BUYER;
                case 6:
                    return SELLER;
                case 7:
                    return OTHER;
            }
            return null;
        }
    }
}

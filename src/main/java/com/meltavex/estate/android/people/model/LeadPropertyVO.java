/*
 * Holds one seller property from a lead and formats it as a one-line address; parseJson builds it
 * from a JSON object and getProperty joins its parts.
 */
package com.meltavex.estate.android.people.model;

import androidx.annotation.Keep;

import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.Serializable;

/**
 * Lead（卖家）房源信息
 */
@Keep
public class LeadPropertyVO implements Serializable {

    private static final long serialVersionUID = 2286160173373171358L;

    public String streetAddress;
    public String city;
    public String state;
    public String zipcode;
    public long createTime;

    /**
     * The value is cast to a JSON object, so other JSON values fail; a new object is returned on
     * each call.
     */
    public static LeadPropertyVO parseJson(JsonValue v) {
        LeadPropertyVO vo = new LeadPropertyVO();
        JsonObject jsonObject = (JsonObject) v;
        vo.streetAddress = jsonObject.getString("streetAddress");
        vo.city = jsonObject.getString("city");
        vo.state = jsonObject.getString("state");
        vo.zipcode = jsonObject.getString("zipcode");
        vo.createTime = jsonObject.getNum("createTime");
        return vo;
    }

    /**
     * 格式化后的address
     */
    public String getProperty() {
        StringBuilder sb = new StringBuilder();
        // Parts are joined as "1 Main St,Springfield,IL 62701"; a null part appears as "null".
        sb.append(streetAddress).append(",").append(city).append(",").append(state).append(" ").append(zipcode);
        return sb.toString();
    }

}

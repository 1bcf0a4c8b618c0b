/*
 * Describes one recommended property listing sent as a chat attachment. Its price, size, room
 * count and address fields are written to a flat JSON object and read back under the same keys.
 * Lombok's @Data generates the accessors. The package-private constructor fixes the type at 200,
 * the value CustomAttachParser matches to build this class.
 */
package com.meltavex.estate.im.session.extension;

import com.meltavex.estate.utils.json.JsonObject;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 自定义推荐房源消息体
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ListingMsgAttachment extends CustomAttachment {
    /**
     * MLS的ID号
     */
    private long id;
    /**
     * MLS的名字缩写
     */
    private String flag;
    /**
     * 详情链接
     */
    private String detailLink;
    /**
     * 房地面积
     */
    private double lotSize;
    /**
     * 房源价格
     */
    private long price;
    /**
     * 已出售价格
     */
    private long soldPrice;
    /**
     * 已出售日期
     */
    private long soldDate;
    /**
     * 卧室
     */
    private int bedrooms;
    /**
     * 浴厕
     */
    private double bathrooms;
    /**
     * 建筑面积
     */
    private long sqft;
    /**
     * 城市
     */
    private String city;
    /**
     * 州
     */
    private String state;
    /**
     * zipCode, county, previewPicture and streetAddress have no notes of their own but are packed
     * and parsed like the other fields.
     */
    private String zipCode;
    private String county;

    private String previewPicture;

    private String streetAddress;

    ListingMsgAttachment() {
        super(200);
    }

    @Override
    protected JsonObject packData() {
        JsonObject json = new JsonObject();
        json.put("id", id);
        json.put("flag", flag);
        json.put("detailLink", detailLink);
        json.put("lotSize", lotSize);
        json.put("price", price);
        json.put("soldPrice", soldPrice);
        json.put("soldDate", soldDate);
        json.put("bedrooms", bedrooms);
        json.put("bathrooms", bathrooms);
        json.put("sqft", sqft);
        json.put("city", city);
        json.put("state", state);
        json.put("zipCode", zipCode);
        json.put("county", county);
        json.put("previewPicture", previewPicture);
        json.put("streetAddress", streetAddress);
        return json;
    }

    @Override
    protected void parseData(JsonObject data) {
        // Each key read here is the one packData writes for the same field.
        this.id = data.getNum("id");
        this.flag = data.getString("flag");
        this.detailLink = data.getString("detailLink");
        // lotSize and bathrooms are read with getNumDouble because getNum's result is assigned as
        // a long. A bathroom count of 2.5 keeps its half here.
        this.lotSize = data.getNumDouble("lotSize");
        this.price = data.getNum("price");
        this.soldPrice = data.getNum("soldPrice");
        this.soldDate = data.getNum("soldDate");
        // bedrooms is narrowed from the long getNum result to int.
        this.bedrooms = (int) data.getNum("bedrooms");
        this.bathrooms = data.getNumDouble("bathrooms");
        this.sqft = data.getNum("sqft");
        this.city = data.getString("city");
        this.state = data.getString("state");
        this.zipCode = data.getString("zipCode");
        this.county = data.getString("county");
        this.previewPicture = data.getString("previewPicture");
        this.streetAddress = data.getString("streetAddress");
    }
}

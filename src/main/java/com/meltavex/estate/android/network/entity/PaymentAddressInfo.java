package com.meltavex.estate.android.network.entity;

import com.google.gson.annotations.SerializedName;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * payment address
 */
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
public class PaymentAddressInfo {
    // 邮编
    @SerializedName("zipcode")
    private String zipcode;
    // country
    @SerializedName("country")
    private String country;
    // 地址
    @SerializedName("address")
    private String address;
    // city
    @SerializedName("city")
    private String city;
    // state
    @SerializedName("state")
    private String state;
    // payment customer the address belongs to
    @SerializedName("customerId")
    private String customerId;
}

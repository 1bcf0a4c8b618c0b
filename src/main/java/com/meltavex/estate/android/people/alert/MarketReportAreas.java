package com.meltavex.estate.android.people.alert;

import androidx.annotation.Keep;

/*
 * 市场报告areas 实体类
 */
@Keep
public class MarketReportAreas {
    public String city;//所在城市
    public String subdivision;//所在小区
    public String zipCode;//所在ZipCode


}

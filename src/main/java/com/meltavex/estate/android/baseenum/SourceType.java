/*
 * Enum that gives each lead source an integer code and a display name, plus two static lookups
 * that take a raw int code rather than a constant. One lookup returns the display name. The other
 * loads a matching 60dp icon into a RoundedImageView. A code that matches no branch falls back to
 * the Other text or the Other icon.
 */
package com.meltavex.estate.android.baseenum;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

public enum SourceType {

    OTHER(-1,"Other"),
    REFERRAL(1,"Referral"),
    WEBSITE(2,"Website"),
    PROTAL(3,"Protal"),
    Zillow(4,"Zillow"),
    FaceBook(5,"Facebook"),
    GOOGLE(6,"Google"),
    BAIDU(7,"Baidu"),
    ADWERX(8,"Adwerx"),
    BING(9,"Bing"),
    YAHOO(10,"Yahoo"),
    OpenHouse(11,"Open House"),
    ZAPIER(12,"Zapier"),
    /**
     * Code 13 has no constant, so both lookups treat it like any unknown code.
     */
    TRULIA(14,"Trulia")

    ;

    SourceType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Cases 5 to 14 of getNameByValue read name from the constant, while cases 1 to 4 return
     * string literals equal to the current names.
     */
    public int value;
    public String name;

    public final String getName() {
        return this.name;
    }

    /**
     * -1, 13 and any other unlisted code reach default and give "Other"; for example, 11 returns
     * OpenHouse.name, which is "Open House" with its space.
     */
    public static String getNameByValue(int key) {
        switch (key) {
            case 1:
                return "Referral";
            case 2:
                return "Website";
            case 3:
                return "Protal";
            case 4:
                return "Zillow";
            case 5:
                return FaceBook.name;
            case 6:
                return GOOGLE.name;
            case 7:
                return BAIDU.name;
            case 8:
                return ADWERX.name;
            case 9:
                return BING.name;
            case 10:
                return YAHOO.name;
            case 11:
                return OpenHouse.name;
            case 12:
                return ZAPIER.name;
            case 14:
                return TRULIA.name;
            default:
                return "Other";
        }
    }

    public static void setHeadImgByLeadSource(RoundedImageView headImg,int source) {
        LoadOptions options = new LoadOptions();
        // 60dp is converted to pixels and used for both width and height; the fail and stub images
        // are the Other icon, so a failed or pending load shows it too.
        int size = Methods.dpToPx(60);
        options.setSize(size, size);
        options.imageOnFail = R.drawable.common_other_icon_120_120;
        options.stubImage = R.drawable.common_other_icon_120_120;
        // Each branch compares the raw code with one constant's value. OpenHouse (11) and ZAPIER
        // (12) have no branch, so they reach the final else and show the Other icon, as -1 and
        // unknown codes do. WEBSITE is drawn with the chime icon.
        if (source == SourceType.REFERRAL.value) {
            headImg.setImageResource(options, R.drawable.common_referral_icon_120_120);
        } else if (source == SourceType.WEBSITE.value) {
            headImg.setImageResource(options, R.drawable.common_chime_icon_120_120);
        } else if (source == SourceType.PROTAL.value) {
            headImg.setImageResource(options, R.drawable.common_portal_icon_120_120);
        } else if (source == SourceType.Zillow.value) {
            headImg.setImageResource(options, R.drawable.common_zillow_icon_120_120);
        } else if(source == SourceType.OTHER.value) {
            headImg.setImageResource(options, R.drawable.common_other_icon_120_120);
        } else if(source == SourceType.GOOGLE.value) {
            headImg.setImageResource(options, R.drawable.common_google_icon_120_120);
        } else if(source == SourceType.BAIDU.value) {
            headImg.setImageResource(options, R.drawable.common_baidu_icon_120_120);
        } else if(source == SourceType.ADWERX.value) {
            headImg.setImageResource(options, R.drawable.common_adwerx_icon_120_120);
        } else if(source == SourceType.FaceBook.value) {
            headImg.setImageResource(options, R.drawable.common_facebook_icon_120_120);
        } else if(source == SourceType.BING.value) {
            headImg.setImageResource(options, R.drawable.common_bing_icon_120_120);
        } else if(source == SourceType.YAHOO.value) {
            headImg.setImageResource(options, R.drawable.common_yahoo_icon_120_120);
        } else if(source == SourceType.TRULIA.value) {
            headImg.setImageResource(options, R.drawable.common_trulia_icon_120_120);
        }else {
            headImg.setImageResource(options, R.drawable.common_other_icon_120_120);
        }
    }

}

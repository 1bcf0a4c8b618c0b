/*
 * Static helpers for the lead detail views: value checks, string joining, family member icons and
 * compact count formatting with K and M suffixes.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.text.TextUtils;
import android.widget.ImageButton;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.NumFormatUtil;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class LeadDetailUtil {
	
	private static int kiloUnit = 1000;
	
	private static int megaUnit = 1000 * 1000;
	
	/**
	 * Null, empty and the sentinel "-1" all count as invalid.
	 */
	public static boolean isValidValue(String str){
		if( !TextUtils.isEmpty(str)){
			String invalidValue = "-1";
			return !str.equals(invalidValue);
		}
		return false;
	}
	
	/**
	 * str must be non-null. Any length other than 10, or any character that is not a digit, fails
	 * the check.
	 */
	public static boolean isTenDigitNumber(String str){
		return str.length() == 10 && str.matches("[0-9]+");
	}
	
	/**
	 * Null or empty parts become "", and trim removes the separator space that an empty part
	 * leaves behind. For example, (null, "B") gives "B".
	 */
	public static String joinNonEmpty(String str1, String str2){
		str1 = TextUtils.isEmpty(str1)?"":str1;
		str2 = TextUtils.isEmpty(str2)?"":str2;
		return (str1 + " " + str2).trim();
	}
	
	/**
	 * Only exact matches of the listed range strings are accepted.
	 */
	public static boolean isValidDurationRange(String range){
		List<String> knownRange = Arrays.asList(
				"0-1",
				"1-3",
				"3-6",
				"6-12",
				"12+");
		return knownRange.contains(range);
	}
	
	static int[] familyMemberIcons = new int[]{R.drawable.lead_family_member_icon1_shape,R.drawable.lead_family_member_icon2_shape,
		R.drawable.lead_family_member_icon3_shape,R.drawable.lead_family_member_icon4_shape,R.drawable.lead_family_member_icon5_shape};
	
	/**
	 * Indexes outside 0 to 4 leave the button unchanged.
	 */
	public static void setMemberIcon(ImageButton imageButton, int index){
		if(index >= 0 && index <= 4){
			imageButton.setBackgroundDrawable(VarComponent.getAppActivity().getResources().getDrawable(familyMemberIcons[index]));
		}
	}
	
	/**
	 * The K range ends at 999,950 because values from there would round to 1000.0K. For example,
	 * 999,950 / 1,000,000 is 0.99995, which rounds half-up to 1.0 and is shown as "1M". By
	 * contrast, 1,234 gives 1.2 and is shown as "1.2K".
	 */
	public static String formatCount(long value){
		String strValue = null;
		if(value < kiloUnit){
			strValue = NumFormatUtil.formatLong(value);
		}else if(value < megaUnit - kiloUnit / 20){
			float scaledValue = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(kiloUnit)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			strValue = trimTrailingZeros("" + scaledValue) + "K";
		}else{
			float scaledValue = BigDecimal.valueOf(value).divide(BigDecimal.valueOf(megaUnit)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
			strValue = trimTrailingZeros("" + scaledValue) + "M";
		}
		return strValue;
	}
	
	/**
	 * Only strings with a dot after the first character are changed: "1.50" becomes "1.5" and
	 * "2.0" becomes "2".
	 */
	public static String trimTrailingZeros(String str) {
		if (str.indexOf(".") > 0) {
			str = str.replaceAll("0+?$", "");// 去掉多余的0
			str = str.replaceAll("[.]$", "");// 如最后一位是.则去掉
		}
		return str;
	}
}

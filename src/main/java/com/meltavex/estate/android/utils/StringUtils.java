/*
 * Null-tolerant helpers for comparing and joining strings, formatting numbers and phone numbers,
 * and stripping characters. Several of them treat null and "" alike through TextUtils.isEmpty, and
 * joinNonEmpty builds on join.
 */
package com.meltavex.estate.android.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

	public static boolean equalsOrBothEmpty(String first, String second) {
		// && binds tighter than ||, so the result is true for two equal non-empty strings or for
		// two empty ones: (null, "") and ("a", "a") give true, and ("a", null) gives false.
		return !TextUtils.isEmpty(first) && !TextUtils.isEmpty(second) && first.equals(second) || TextUtils.isEmpty(first) && TextUtils.isEmpty(second);
	}

	/**
	 * line3 and last are joined with a space and the parts are joined with ", ": ("A", "", "C",
	 * "D") gives "A, C D".
	 */
	public static String joinNonEmpty(String line1, String line2, String line3, String last, String provide) {
		List<String> elements = new ArrayList<String>(3);
		if (!TextUtils.isEmpty(line1)) {
			elements.add(line1);
		}
		if (!TextUtils.isEmpty(line2)) {
			elements.add(line2);
		}
		
		if (!TextUtils.isEmpty(line3) && !TextUtils.isEmpty(last)){
			elements.add(line3 + " " + last);
		}else if (!TextUtils.isEmpty(line3)) {
			elements.add(line3);
		} else if (!TextUtils.isEmpty(last)) {
			elements.add(last);
		}


		if (elements.size() > 0) {
			return StringUtils.join(elements.toArray(new String[0]), ", ");
		} else {
			return "";
		}
	}

	/**
	 * Only input exactly 10 characters long is reformatted, so "5551234567" becomes
	 * "555-123-4567". Other lengths come back unchanged, and null throws.
	 */
	public static String formatPhone(String phone_number) {
		if (phone_number.length() == 10) {
			StringBuilder sb = new StringBuilder();
			sb.append(phone_number.substring(0, 3));
			sb.append("-");
			sb.append(phone_number.substring(3, 6));
			sb.append("-");
			sb.append(phone_number.substring(6));
			phone_number = sb.toString();
		}
		return phone_number;
	}

	public static String formatLong(long money) {
		DecimalFormat format = new DecimalFormat();
		// Groups by thousands and keeps up to two decimals, using the default locale's symbols:
		// 1234567 gives "1,234,567".
		format.applyPattern(",###.##");
		BigDecimal price = new BigDecimal(money);
		return format.format(price.doubleValue());
	}

	public static String formatNumber(BigDecimal money) {
		DecimalFormat format = new DecimalFormat();
		format.applyPattern(",###.##");
		return format.format(money.doubleValue());
	}

	/**
	 * Removes every character that is not a digit: "(55) 1-2" becomes "5512".
	 */
	public static String digitsOnly(String input) {
		if (input == null) {
			return "";
		}
		Pattern pattern = Pattern.compile("[^0-9]");
		Matcher matcher = pattern.matcher(input);
		return matcher.replaceAll("");
	}

	/**
	 * Returns "" if both are empty, the non-empty one if only one is, and otherwise "a b".
	 */
	public static String joinWithSpace(String val1, String val2) {
		return TextUtils.isEmpty(val1) && TextUtils.isEmpty(val2) ? "" : TextUtils.isEmpty(val1) ? val2 : TextUtils.isEmpty(val2) ? val1 : val1 + " " + val2;
	}

	public static boolean isBlank(CharSequence cs) {
		int strLen;
		if (cs == null || (strLen = cs.length()) == 0) {
			return true;
		}
		for (int i = 0; i < strLen; i++) {
			if (!Character.isWhitespace(cs.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	public static String join(String array[], String seperator) {
		if (array == null) {
			return null;
		}

		int arraySize = array.length;
		// The capacity is only an estimate: separator length plus the first element's length (16
		// if it is null), times the element count.
		int bufSize = ((seperator != null) && (!"".equals(seperator)) ? seperator.length() : 0)
				* arraySize;
		bufSize = (arraySize == 0) ? 0 : bufSize + (array[0] == null ? 16 : array[0].length()) * arraySize;
		StringBuilder buf = new StringBuilder(bufSize);

		for (int i = 0; i < arraySize; i++) {
			if (i > 0) {
				buf.append(seperator);
			}
			// Null elements add nothing but still get a separator, so ["a", null, "c"] with ","
			// gives "a,,c".
			if (array[i] != null) {
				buf.append(array[i]);
			}
		}
		return buf.toString();
	}

	public static String removeWhitespace(String input) {
		if (input == null) {
			return "";
		}
		// Because "\s*" also matches the empty string, replaceAll removes every run of whitespace:
		// "a b\tc" becomes "abc".
		Pattern pattern = Pattern.compile("\\s*|\t|\r|\n");
		Matcher matcher = pattern.matcher(input);
		return matcher.replaceAll("");
	}

	public static String trimTrailingZeros(String number) {
		// The guard keeps zeros in integers such as "100". "12.500" becomes "12.5", and "12.000"
		// becomes "12". A leading dot, as in ".50", skips the trimming.
		if (number.indexOf(".") > 0) {
			number = number.replaceAll("0+?$", "");
			number = number.replaceAll("[.]$", "");
		}
		return number;
	}

}

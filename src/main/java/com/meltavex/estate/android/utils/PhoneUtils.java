/*
 * Phone-number helpers that work on plain strings. They convert to E.164 using a country code,
 * remove non-digits or dashes, and format ten-digit numbers as 3-3-4 groups. They also find the
 * device's country from the SIM, then the network, then the locale. normalizePhoneNumber combines
 * the country lookup with E.164 conversion.
 */
package com.meltavex.estate.android.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.meltavex.estate.android.EstateApplication;

public class PhoneUtils {

    /**
     * An empty country code returns the input unchanged. On API 21 and up, the platform formatter
     * returns null for a number it cannot format. Below API 21, libphonenumber is used and a parse
     * failure leaves the input as it was.
     */
    public static String formatToE164(String phoneNumber, String isoCode) {
        if (!TextUtils.isEmpty(isoCode)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                phoneNumber = PhoneNumberUtils.formatNumberToE164(phoneNumber,
                        isoCode.toUpperCase());
            } else {
                try {
                    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                    Phonenumber.PhoneNumber api21PhoneNumber = phoneNumberUtil.parse(phoneNumber,
                            isoCode.toUpperCase());
                    phoneNumber = phoneNumberUtil.format(api21PhoneNumber,
                            PhoneNumberUtil.PhoneNumberFormat.E164);
                } catch (NumberParseException ignored) {
                    // no-op
                }
            }
        }

        return phoneNumber;
    }

    // 判斷是否為10碼數字
    public static boolean isTenDigitNumber(String phoneNumber) {
        // The input must not be null. Only strings of exactly ten ASCII digits pass, so
        // "0912-34567" fails the length check.
        if (phoneNumber.length() == 10) {
            return phoneNumber.matches("[0-9]+");
        }
        return false;
    }

    /**
     * 將非數字的字元去除
     */
    public static String keepDigitsOnly(String phoneNumber) {
        if (phoneNumber == null) {
            return "";
        }

        // 如果是純數字格式，直接回傳
        if (phoneNumber.matches("[0-9]+")) {
            return phoneNumber;
        }

        StringBuffer sb = new StringBuffer();
        int len = phoneNumber.length();
        String value;
        for (int i = 0; i < len; ++i) {
            // Each character is tested as a one-character string, so "(02) 1234-5678" becomes
            // "0212345678".
            value = String.valueOf(phoneNumber.charAt(i));
            if (value.matches("[0-9]+")) {
                sb.append(value);
            }
        }

        return sb.toString();
    }

    /**
     * 將字串中的 "-" 去除
     */
    public static String removeDashes(String mobile) {
        // Null becomes an empty string, and a string without dashes is returned unchanged.
        if (mobile == null) {
            return "";
        }
        // 先判定有沒有 "-"
        if (mobile.contains("-")) {
            StringBuffer sb = new StringBuffer();

            int len = mobile.length();
            char c = '\0';
            for (int i = 0; i < len; ++i) {
                c = mobile.charAt(i);
                if (c != '-') {
                    sb.append(c);
                }
            }

            return sb.toString();
        }

        return mobile;
    }


    /**
     * 1. 空白或空字串回傳 null
     * 2. 不是10碼數字，不做特殊處理，直接回傳
     * 3. 若為10碼數字，格式化為 0xx-xxx-xxxx
     * startIndex = 0, endIndex = 3 ==> 取得 0xx
     * startIndex = 3, endIndex = 6 ==> 取得 xxx
     * startPosition = 6            ==> 取得 xxxx
     */
    public static String formatPhoneNumber(String phone) {
        // Null, empty and whitespace-only input all give null. Anything that is not ten digits is
        // returned unchanged, and "0912345678" becomes "091-234-5678".
        if (TextUtils.isEmpty(phone) || "".equals(phone.trim())) {
            return null;
        }

        if (!PhoneUtils.isTenDigitNumber(phone))
            return phone;

        return new StringBuffer()
                .append(phone, 0, 3)
                .append("-")
                .append(phone, 3, 6)
                .append("-")
                .append(phone.substring(6))
                .toString();
    }

    /**
     * 依裝置國碼將電話轉為E164格式後只保留數字，結果為空時回傳 null
     */
    public static String normalizePhoneNumber(String phoneNumber) {
        // With no detectable country code the E.164 step is skipped and only
        // StringUtils.digitsOnly is applied. An empty result from that call returns null rather
        // than an empty string.
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        String isoCode = getDeviceCountryCode();
        String normalizedPhone = phoneNumber;

        if (!TextUtils.isEmpty(isoCode)) {
            // 有國碼時先轉成E164格式
            normalizedPhone = PhoneUtils.formatToE164(normalizedPhone, isoCode);
        }

        normalizedPhone = StringUtils.digitsOnly(normalizedPhone);

        if (TextUtils.isEmpty(normalizedPhone)) {
            return null;
        }

        return normalizedPhone;
    }

    /**
     * Return current device's country ISO 3166 country code, uppercase.
     */
    public static String getDeviceCountryCode() {
        // Tries the SIM country first. The network country is used only when the SIM value is
        // missing or not two letters and the phone type is not CDMA. The locale country is the
        // last fallback and is discarded unless it has two letters. Any exception is printed and
        // leaves code as it stood at that moment, possibly null.
        String code = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) EstateApplication.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);

            String simCountry = telephonyManager.getSimCountryIso();
            String networkCountry = telephonyManager.getNetworkCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                code = simCountry.toUpperCase();
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not CDMA, use the network country code
                if (networkCountry != null && networkCountry.length() == 2) {
                    code = networkCountry.toUpperCase();
                }
            }

            if (code == null) { // fall back to the current locale
                code = EstateApplication.getContext().getResources()
                        .getConfiguration().locale.getCountry();
                if (code != null && code.length() != 2) {
                    code = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also uppercases the locale fallback, which is the one branch that does not uppercase its
        // own value.
        if (code != null) {
            code = code.toUpperCase();
        }
        return code;
    }
}

/*
 * Clamps a numeric text field after every edit so the integer and decimal parts stay within the
 * limits given at construction. Each change it makes to the Editable fires the watcher again, so
 * the rules apply one at a time until none matches.
 */
package com.meltavex.estate.android.people.lead.detail.virtualsms;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Title       :  BeforeAfterDotWatcher
 * <p/>
 * Decs      : 自定义可输入小数点前多少位、小数点后多少位 输入监听（-1 表示不限制）
 */
public class BeforeAfterDotWatcher implements TextWatcher {
    private int maxIntegerDigits;
    private int maxDecimalDigits;

    public BeforeAfterDotWatcher(int maxIntegerDigits, int maxDecimalDigits) {
        this.maxIntegerDigits = maxIntegerDigits;
        this.maxDecimalDigits = maxDecimalDigits;
    }

    /**
     * Only the first matching branch runs on each pass. With limits 3 and 2: ".5" becomes "0.5",
     * "00" becomes "0", "012" becomes "12", "1234" becomes "123", "1.234" becomes "1.23", and
     * "1234.5" loses the digit before the dot to give "123.5". An over-long decimal part is cut
     * before an over-long integer part is checked.
     */
    private void trimInput(Editable s) {
        String leadSMSString = s.toString();
        int dotIndex = leadSMSString.indexOf(".");
        if (dotIndex == 0) {
            s.insert(0, "0");
        } else if (leadSMSString.equals("00")) {
            s.delete(1, 2);
        } else if (leadSMSString.startsWith("0") && leadSMSString.length() > 1 &&
                (dotIndex == -1 || dotIndex > 1)) {
            s.delete(0, 1);
        } else if (dotIndex < 0 && maxIntegerDigits == -1) {
            return;
        } else if (dotIndex < 0 && maxIntegerDigits != -1) {
            if (leadSMSString.length() > maxIntegerDigits) {
                s.delete(maxIntegerDigits, s.length());
            }
        } else if (dotIndex > 0) {
            int afterDotLength = leadSMSString.length() - dotIndex - 1;
            if (maxDecimalDigits != -1 && afterDotLength > maxDecimalDigits) {
                s.delete(dotIndex + maxDecimalDigits + 1, s.length());
            } else if (maxIntegerDigits != -1 && dotIndex > maxIntegerDigits) {
                s.delete(maxIntegerDigits, dotIndex);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        trimInput(s);
    }

}

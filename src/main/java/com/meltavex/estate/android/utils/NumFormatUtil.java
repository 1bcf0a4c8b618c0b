/*
 * Converts numbers to and from comma-grouped strings. It strips commas, formats doubles and longs
 * with the default locale, and regroups the digits in an EditText while the user types by putting
 * a comma every three digits from the right. Both typing helpers move the cursor to the end after
 * every change.
 */
package com.meltavex.estate.android.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * <p>
 * Format number into other type utils.
 * </p>
 *
 */
public class NumFormatUtil {
    /**
     * <p>
     * Remove the "," from String, exp:<br />
     * removeThousandsSeparators("123,456,789.123"), return "123456789.123".
     * </p>
     */
    public static String removeThousandsSeparators(String numWithSeparator) {
        // A null input gives an empty string; input without a comma is returned as the same
        // instance, so no copy is made.
        if (numWithSeparator == null) {
            return "";
        }

        if (numWithSeparator.contains(",")) {
            StringBuffer sb = new StringBuffer();
            int len = numWithSeparator.length();
            char c = '\0';
            for (int i = 0; i < len; ++i) {
                c = numWithSeparator.charAt(i);
                if (c != ',') {
                    sb.append(c);
                }
            }

            return sb.toString();
        }

        return numWithSeparator;
    }

    /**
     * 将值(double型)转成canonical decimal格式string<br>
     * exp: 如果使用者为tw locale, 则<br>
     * formatDouble(123456789.123) return "123,456,789.123"<br>
     * formatDouble(123456789) return "123,456,789"
     */

    public static String formatDouble(double d) {
        // Uses the default locale's grouping and decimal marks, and the default number instance
        // keeps at most three fraction digits, so 1.23456 becomes "1.235" under an English locale.
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(d);
    }

    /**
     * 将值(long型)转成canonical decimal格式string
     */
    public static String formatLong(long l) {
        return NumberFormat.getNumberInstance(Locale.getDefault()).format(l);
    }

    /**
     * <p>
     * 在onTextChanged中限制输入格式为以千自为单位，例如 1,000 1,000,000 等等
     * </p>
     */
    public static void formatThousandsOnChange(EditText edit, CharSequence s,
                                               int start, int before, int count) {
        // 字數有變動時才重新格式化
        if (count != before) {
            // The count != before guard skips edits that keep the length the same. It also ends
            // the re-entry caused by setText: regrouping grows the length once, and the next pass
            // sees an equal length and stops.
            String edString = s.toString();

            // set default value
            String rs = "";

            // 先將逗號消除
            edString = edString.replace(",", "");

            // 計算需要加逗號的數量
            int thousands = edString.length() / 3;

            // 如果字串的長度小於3，則不處理
            if (edString.length() >= 3) {
                // mod is the length of the leading group. For "1234567" (length 7), thousands is 2
                // and mod is 1; the loop builds "1,23" then "1,234,56" while cutting the string to
                // "4567" and then "7", giving "1,234,567". When the length is a multiple of 3, the
                // leading group is a full 3 digits and one fewer comma is needed.
                int mod = edString.length() % 3;
                if (mod == 0) {
                    thousands = (edString.length() / 3) - 1;
                    mod = 3;
                }

                // 將需要加逗號的位置分割逐一加入逗號
                for (int k = 0; k < thousands; k++) {
                    rs += edString.substring(0, mod) + ","
                            + edString.substring(mod, 3);
                    edString = edString.substring(3, edString.length());
                }

                // Runs only for three or more digits; for exactly three, the loop adds nothing and
                // the same text is set again. Shorter input is left untouched apart from the
                // cursor move.
                edit.setText(rs + edString);
            }
        }
        // set cursor place in last.
        edit.setSelection(edit.getText().length());
    }

    /**
     * Same grouping as formatThousandsOnChange, but installed as its own TextWatcher and aware of
     * a decimal part.
     */
    public static void addThousandsFormatter(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // 字數有變動時才重新格式化
                if (count != before) {
                    String edString = charSequence.toString();

                    // set default value
                    String rs = "";

                    // 先將逗號消除
                    edString = edString.replace(",", "");

                    // 分為 一個整數部分，跟一個小數部分
                    String decimalPoint = "";
                    // Only the part before the first '.' is grouped, and the '.' and everything
                    // after it are appended unchanged, so "1234.5" becomes "1,234.5".
                    int dotIndex = edString.indexOf(".");
                    if (dotIndex != -1) {
                        decimalPoint = edString.substring(dotIndex);
                        edString = edString.substring(0, dotIndex);
                    }

                    // 計算需要加逗號的數量
                    int thousands = edString.length() / 3;

                    // 如果字串的長度小於3，則不處理
                    if (edString.length() >= 3) {
                        int mod = edString.length() % 3;
                        if (mod == 0) {
                            thousands = (edString.length() / 3) - 1;
                            mod = 3;
                        }

                        // 將需要加逗號的位置分割逐一加入逗號
                        for (int k = 0; k < thousands; k++) {
                            rs += edString.substring(0, mod) + ","
                                    + edString.substring(mod, 3);
                            edString = edString.substring(3, edString.length());
                        }

                        editText.setText(rs + edString + decimalPoint);
                    }
                }
                // set cursor place in last.
                editText.setSelection(editText.getText().length());

            }
        });
    }
}

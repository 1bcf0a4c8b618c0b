/*
 * Groups typed digits with a separator. In currency mode (type 1), each one-character edit strips
 * the separators and prefix and regroups the text from the right. In phone mode (type 0), a
 * separator is appended after each full group, counted from the left. Focus changes swap the
 * length filter and add or strip the prefix, setTexts formats a given string from the right, and
 * getTexts undoes the formatting.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 输入框
 * 
 */
public class EditTextAutoAddChar extends AppCompatEditText {

	private String separator = ","; // 间隔的标识
	private int groupLength = 3; // 间隔分割几个字符
	private int maxLength = 16; // 输入的最大长度
	private int type = 1;// 1 ，设置货币，0 ，设置手机号
	private String prefix = "$";
	private boolean showPrefix =false;

	public EditTextAutoAddChar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public EditTextAutoAddChar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public EditTextAutoAddChar(Context context) {
		super(context);
		initView();
	}

	public int getMaxLength() {
		return maxLength;
	}

	public String getTexts() {
		// Removes every separator, then the prefix, so "$1,234" gives "1234"; the separator is
		// passed to replaceAll, so it is read as a regex.
		return this.getText().toString().replaceAll(separator, "").replace(prefix,"");
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		// When focused, the limit is maxLength - 1 and the prefix is stripped unless showPrefix is
		// set. On blur, the limit returns to maxLength before the prefix is prepended, because
		// setText also runs through the filters and the prefix needs the extra character.
		if (focused) {
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength-1) });
			if(!showPrefix){
				String text=getText().toString().replace(prefix, "");
				setText(text);
			}

		} else {
			setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
			if(!getText().toString().startsWith(prefix)){
				setText(prefix+getText());
			}

		}
	}

	@Override
	protected void onTextChanged(CharSequence s, int start, int before,
			int count) {
		super.onTextChanged(s, start, before, count);

		if (type == 1) {

			// Only a one-character insert or delete regroups the text; the setText calls below
			// re-enter this method with the whole text as the change.
			if (Math.abs(count - before) == 1) {
				String text = s.toString().replaceAll(separator, "");

				text=text.replace(prefix,"");


				// Example with groupLength 3: "1234567" has 7 % 3 = 1, so f = "1,", l = "234567"
				// and m = 2; the loop adds "234," and the result is "1,234,567". A length that
				// divides evenly, such as "123456", takes the next branch and gives "123,456".
				if (text.length() % groupLength != 0
						&& text.length() > groupLength) {

					int sposition = text.length() % groupLength;
					String f = text.substring(0, sposition);



					String l = text.substring(sposition, text.length());
					f = f + separator;

					int m = l.length() / groupLength;
					if (m > 1) {
						String ms = "";
						for (int k = 0; k < m - 1; k++) {
							ms = ms + l.substring(0, groupLength) + separator;
							l = l.substring(groupLength, l.length());
						}
						ms = ms + l;
						setText((showPrefix?prefix:"")+f + ms);
					} else {
						setText((showPrefix?prefix:"")+f + l);
					}
					setSelection(this.length());
				} else if (text.length() % groupLength == 0
						&& text.length() > groupLength) {
					String l = text;
					int m = l.length() / groupLength;
					String ms = "";
					for (int k = 0; k < m - 1; k++) {
						ms = ms + l.substring(0, groupLength) + separator;
						l = l.substring(groupLength, l.length());
					}
					ms = ms + l;
					setText((showPrefix?prefix:"")+ms);
					setSelection(this.length());
				} else {
					setText((showPrefix?prefix:"") + text);
					setSelection(this.length());
				}
			} else {
				setSelection(this.length());
			}
		} else if (type == 0) {
			if (Math.abs(count - before) == 1) {
				// For groupLength 3 this fires when the text reaches 3, 7, 11 characters, that is
				// after each full group plus its separator.
				if (count > before && (s.length() + 1) % (groupLength+1) == 0) {

					setText(s + separator);
					setSelection(this.length());
				}

			} else {
				setSelection(this.length());
			}
		}

	}

	/** 设置间隔标识符号 */
	public void setAddString(String addString) {
		this.separator = addString;
	}

	/** 设置分割的长度 */
	public void setL(int l) {
		this.groupLength = l;
	}

	/** 设置输入的最大长度 */
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	public void setQs(String qs){
		this.prefix=qs;
	}
	public void setShowDollarPre(boolean show){
		this.showPrefix=show;
	}

	/** 设置输入的内容 */
	public void setTexts(String ss) {
		if (ss.length() > maxLength - 1) {
			ss = ss.substring(0, maxLength - 1);
		}
		// Reversing lets groups be cut from the right: "1234567" becomes "765,432,1". A trailing
		// separator, left when the length divides evenly, is trimmed, and reversing back gives
		// "1,234,567", shown after the prefix.
		String v = new StringBuilder(ss).reverse().toString();
		String value = "";
		String l = "";
		String rs = new StringBuilder(separator).reverse().toString();
		for (int i = 0; i < v.length(); i++) {
			if ((i + 1) * groupLength > v.length()) {
				value = value + v.substring(i * groupLength, v.length());
				break;
			} else {
				value = value + v.substring(i * groupLength, (i + 1) * groupLength) + rs;
			}
		}
		if (value.endsWith(rs)) {
			l = value.substring(0, value.length() - rs.length());
		} else {
			l = value;
		}
		l = new StringBuilder(l).reverse().toString();
		setText(prefix + l);
	}

	/** 设置输入的类型 1为货币 ，0 为手机号 */
	public void setType(int type) {
		this.type = type;
	}

	private void initView(){

	}
}

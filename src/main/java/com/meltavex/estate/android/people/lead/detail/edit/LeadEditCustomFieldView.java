/*
 * Edits one custom attribute of a lead, shown either as a free-text box or as a date label that
 * opens a date picker. setData keeps the given field object and picks which input is visible from
 * its attribute type. getCustomFieldInfo later copies the matching input's text back into that
 * same object and returns it. Dates pass in and out as text of the form month abbreviation, space,
 * day, comma, space, year, both when the picker opens and when a pick is written back.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.CustomFieldType;
import com.meltavex.estate.android.people.lead.detail.model.LeadCustomFieldInfo;
import com.meltavex.estate.android.view.DatePickerUtil;
import com.meltavex.estate.utils.DateFormat;
import com.rey.material.app.DatePickerDialog;

import java.util.Calendar;

public class LeadEditCustomFieldView extends RelativeLayout {
    private TextView attributeNameView;
    private TextView dateView;
    private EditText textInput;

    /**
     * Starts as an empty object, so getCustomFieldInfo still returns something if setData was
     * never called or got null. setData replaces it with the caller's instance, which is then
     * changed in place.
     */
    private LeadCustomFieldInfo fieldInfo = new LeadCustomFieldInfo();

    public LeadEditCustomFieldView(final Context context) {
        super(context);

        RelativeLayout layout = (RelativeLayout) inflate(context, R.layout.lead_edit_custom_field_layout, this);

        attributeNameView = layout.findViewById(R.id.tv_edit_custom_field_attributeName);
        dateView = layout.findViewById(R.id.tv_edit_custom_field_date_value);
        textInput = layout.findViewById(R.id.tv_edit_custom_field_text_value);

        dateView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on today unless the label holds a date that parses. Its range
                // runs from January 1, 1900 to December 31, 2099, because Calendar months start at
                // 0.
                Calendar currentCalendar = Calendar.getInstance();
                Calendar minCalendar = Calendar.getInstance();
                minCalendar.set(1900, 0, 1);
                Calendar maxCalendar = Calendar.getInstance();
                maxCalendar.set(2099, 11, 31);

                String date = dateView.getText().toString();
                if (!TextUtils.isEmpty(date)) {
                    try {
                        // The label is split at its first space, its comma-space and its last
                        // space. For example, a label "<month> 5, 2021" gives day 5 and year 2021,
                        // and the month word goes to DateFormat.parseMonthIndex.
                        String month = date.substring(0, date.indexOf(" "));
                        String day = date.substring(date.indexOf(" ") + 1, date.indexOf(", "));
                        String year = date.substring(date.lastIndexOf(" ") + 1);
                        currentCalendar.set(Integer.parseInt(year), DateFormat.parseMonthIndex(month), Integer.parseInt(day));
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                    } catch (StringIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }

                final DatePickerDialog dialog = DatePickerUtil.createDatePickerDialogBetween(context,
                        currentCalendar, minCalendar, maxCalendar);
                dialog.positiveActionClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int year = dialog.getYear();
                        int month = dialog.getMonth();
                        int day = dialog.getDay();
                        // A -1 from any getter means no complete date was picked, so the label
                        // keeps its text. The dialog is dismissed either way.
                        if (year != -1 && month != -1 && day != -1) {
                            // For example, year 2021, month index 2 and day 5 produce the
                            // abbreviation for index 2 followed by " 5, 2021".
                            String text = DateFormat.getMonthAbbreviation(month) + " " + day + ", " + year;
                            dateView.setText(text);
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    public LeadCustomFieldInfo getCustomFieldInfo() {
        // TEXT, NUMBER and any unrecognized type read the text box; only DATE reads the date
        // label.
        if (CustomFieldType.TEXT.getName().equals(fieldInfo.attributeType) ||
                CustomFieldType.NUMBER.getName().equals(fieldInfo.attributeType)) {
            fieldInfo.value = textInput.getText().toString();
        } else if (CustomFieldType.DATE.getName().equals(fieldInfo.attributeType)) {
            fieldInfo.value = dateView.getText().toString();
        } else {
            fieldInfo.value = textInput.getText().toString();
        }
        return fieldInfo;
    }

    public void setData(LeadCustomFieldInfo customFieldInfo) {
        // A null argument is ignored, and the previous field and views stay as they were.
        if (null != customFieldInfo) {
            fieldInfo = customFieldInfo;
            // An empty name leaves the label's previous text in place.
            if (!TextUtils.isEmpty(customFieldInfo.attributeName)) {
                attributeNameView.setText(customFieldInfo.attributeName);
            }

            if (CustomFieldType.TEXT.getName().equals(customFieldInfo.attributeType)) {
                textInput.setText(customFieldInfo.value);
                textInput.setVisibility(VISIBLE);
                dateView.setVisibility(GONE);
            } else if (CustomFieldType.DATE.getName().equals(customFieldInfo.attributeType)) {
                dateView.setText(customFieldInfo.value);
                dateView.setVisibility(VISIBLE);
                textInput.setVisibility(GONE);
            } else if (CustomFieldType.NUMBER.getName().equals(customFieldInfo.attributeType)) {
                // The number type allows digits and a decimal point on the keyboard.
                textInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                textInput.setText(customFieldInfo.value);
                textInput.setVisibility(VISIBLE);
                dateView.setVisibility(GONE);
            } else {
                textInput.setText(customFieldInfo.value);
                textInput.setVisibility(VISIBLE);
                dateView.setVisibility(GONE);
            }
        }
    }
}

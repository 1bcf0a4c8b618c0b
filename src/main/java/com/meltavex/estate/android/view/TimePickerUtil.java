/*
 * Builds time picker dialogs with OK and CANCEL buttons, where CANCEL only dismisses the dialog.
 * No action is attached to OK here, so the caller has to add one.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.view.View;

import com.meltavex.estate.android.R;
import com.rey.material.app.Dialog;
import com.rey.material.app.TimePickerDialog;

public class TimePickerUtil {
    public static TimePickerDialog createOkCancelDialog(
            final Context context) {
        // The builder creates the dialog in build(), and the cast relies on that dialog being a
        // TimePickerDialog.
        Dialog.Builder builder = new TimePickerDialog.Builder();
        builder.positiveAction("OK").negativeAction("CANCEL");
        builder.build(context);
        final TimePickerDialog dialog = (TimePickerDialog) builder.getDialog();
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public static TimePickerDialog createDialogAt(final Context context,
                                                  int beginTime, int endTime) {
        // beginTime and endTime go unchanged to the builder, together with the light time-picker
        // style.
        Dialog.Builder builder = new TimePickerDialog.Builder(
                R.style.Material_App_Dialog_TimePicker_Light,
                beginTime, endTime);

        builder.positiveAction("OK").negativeAction("CANCEL");
        builder.build(context);

        final TimePickerDialog dialog = (TimePickerDialog) builder.getDialog();
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}

package com.meltavex.estate.uikit.common.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** A list of actions shown as a dialog. */
public class CustomAlertDialog {
    private final Context context;
    private final List<String> titles = new ArrayList<>();
    private final List<onSeparateItemClickListener> listeners = new ArrayList<>();
    private AlertDialog dialog;

    public interface onSeparateItemClickListener {
        void onClick();
    }

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public void addItem(String title, onSeparateItemClickListener listener) {
        titles.add(title);
        listeners.add(listener);
    }

    public void clearItems() {
        titles.clear();
        listeners.clear();
    }

    public void show() {
        dialog = new AlertDialog.Builder(context)
                .setItems(titles.toArray(new String[0]), (d, which) -> listeners.get(which).onClick())
                .create();
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

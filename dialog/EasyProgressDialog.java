package com.meltavex.estate.uikit.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/** A plain progress dialog showing the given layout, with an optional message in its first TextView. */
public class EasyProgressDialog extends Dialog {
    private final int layoutResId;
    private String message;

    public EasyProgressDialog(Context context, int layoutResId, String message) {
        super(context);
        this.layoutResId = layoutResId;
        this.message = message;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        showMessage();
    }

    public void setMessage(String message) {
        this.message = message;
        showMessage();
    }

    private void showMessage() {
        View root = getWindow() == null ? null : getWindow().getDecorView();
        TextView text = root == null ? null : findText(root);
        if (text != null) {
            text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
            text.setText(message);
        }
    }

    private static TextView findText(View v) {
        if (v instanceof TextView) {
            return (TextView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = findText(g.getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}

/*
 * Shows a dialog with a free-text explanation box, a submit button and a close button, and the
 * back key cannot cancel it. Both taps are forwarded to NpsOnClickListener. The constructor
 * inflates and binds the layout so a listener can be set before show(), and onCreate attaches that
 * view at its content size. Submit always reports an empty reason and category, keeping the same
 * callback shape as the tag-based dialog.
 */
package com.meltavex.estate.android.desktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public class NpsThirdDialog extends Dialog implements View.OnClickListener {
    private NpsOnClickListener listener;

    private View rootView;
    private TextView titleView;
    private TextView bodyView;
    private ImageView closeButton;
    private EditText explainEdit;
    private TextView submitButton;

    private Context context;

    public NpsThirdDialog(Context context) {
        this(context, R.style.NpsDialog);
    }

    /**
     * Inflates and wires the layout here, so the dialog is ready for its listener right after
     * construction.
     */
    public NpsThirdDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_nps_third_layout, null);
        titleView = rootView.findViewById(R.id.title);
        bodyView = rootView.findViewById(R.id.body);

        closeButton = (ImageView) rootView.findViewById(R.id.ic_close_btn);
        closeButton.setOnClickListener(this);

        explainEdit = (EditText) rootView.findViewById(R.id.et_nps_explain);

        submitButton = (TextView) rootView.findViewById(R.id.btn_nps_submit);
        submitButton.setOnClickListener(this::onClick);

        // The back key does not cancel it, so closing is up to the listener's handling of submit
        // or close.
        setCancelable(false);
    }

    public void setListener(NpsOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nps_submit:
                if (null != this.listener) {
                    // There are no tags here, so reason and category are always empty strings and
                    // only the typed text carries content.
                    this.listener.onSubmitClicked(this, explainEdit.getText().toString(), "", "");
                }
                break;
            case R.id.ic_close_btn:
                // No dialog reference is passed, so the listener must keep one in order to dismiss
                // it.
                if (null != this.listener) {
                    this.listener.onCloseClicked();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, layoutParams);
    }

    /**
     * Does nothing if the context is not an Activity.
     */
    @Override
    public void show() {
        // Only shown when hosted by an activity that is still alive
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (!activity.isFinishing()) {
                super.show();
            }
        }
    }

    public interface NpsOnClickListener {
        void onSubmitClicked(NpsThirdDialog dialog, String explain, String reason, String category);

        void onCloseClicked();
    }
}

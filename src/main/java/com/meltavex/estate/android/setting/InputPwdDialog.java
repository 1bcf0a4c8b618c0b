/*
 * Asks for a password in a full-screen dialog. show clears the field, opens the soft keyboard and
 * focuses the field again after 200 ms. OK passes the trimmed text to the OK listener, and cancel
 * calls the cancel listener. Both buttons hide the keyboard, call back and then dismiss, so both
 * listeners must be set before either button is clicked.
 */
package com.meltavex.estate.android.setting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

public class InputPwdDialog extends Dialog implements View.OnClickListener {
    private View dialogView;
    private TextView titleView;
    private EditText inputEdit;
    private TextView cancelButton;
    private TextView okButton;
    private IOnOKCLickListener okListener;
    private IOnCancelCLickListener cancelListener;
    private Context context;


    public InputPwdDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public InputPwdDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }


    /**
     * The dialog is its own click listener for both buttons, and onClick tells them apart by view
     * id.
     */
    private void initViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_setting_input_old_pwd_layout, null);
        titleView = dialogView.findViewById(R.id.title);
        inputEdit = dialogView.findViewById(R.id.input_old_pwd_edit_text);
        cancelButton = dialogView.findViewById(R.id.cancel_button);
        okButton = dialogView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public void setOnCancelClickListener(IOnCancelCLickListener listener) {
        cancelListener = listener;
    }

    public void setOnOkClickListener(IOnOKCLickListener listener) {
        okListener = listener;
    }

    /**
     * Making the field focusable in touch mode lets requestFocus succeed after touch input, and
     * showSoftInput then opens the keyboard on that field.
     */
    public void focusInput() {
        if (inputEdit != null) {
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(inputEdit, 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel_button) {
            Methods.hideSoftInput(inputEdit);
            cancelListener.onCancel();
            dismiss();
        } else if (id == R.id.ok_button) {
            Methods.hideSoftInput(inputEdit);
            // The text is trimmed, so an entry of only spaces reaches the listener as an empty
            // string.
            String input = inputEdit.getText().toString().trim();
            // The listener runs before dismiss, unlike the other dialogs in this package, which
            // dismiss first.
            okListener.onOk(input);
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, params);
    }

    @Override
    public void show() {
        super.show();
        // The same view is reused on each show, so clearing here keeps text from an earlier
        // showing from coming back.
        inputEdit.setText("");
        Methods.showSoftInput(inputEdit);


        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = d.getWidth();
        lp.height = d.getHeight();
        window.setAttributes(lp);

        // The delayed call repeats the focus once the window has been laid out. new Handler()
        // binds to the calling thread's looper, so show must run on a looper thread such as the
        // main thread.
        new Handler().postDelayed(() -> {
            focusInputLater();
        }, 200);
    }

    private void focusInputLater() {
        focusInput();
    }

    public interface IOnCancelCLickListener {
        void onCancel();
    }

    public interface IOnOKCLickListener {
        void onOk(String input);
    }

    @Override
    public void dismiss() {
        // Every dismissal, including the ones from the buttons, hides the keyboard first.
        Methods.hideSoftInput(inputEdit);
        super.dismiss();
    }
}

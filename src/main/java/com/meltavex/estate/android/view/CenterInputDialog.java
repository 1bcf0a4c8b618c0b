/*
 * Full-screen dialog with an optional title, one text input, and cancel and OK buttons, built
 * through the nested Builder. Builder collects the title, hint, OK text, OK listener and dismiss
 * flag, and create() constructs the dialog and applies them through its private setters. show()
 * clears the input and sizes the window to the display. After a 200 ms timer, it asks the handler
 * to focus the input and raise the soft keyboard. Button clicks go to onClick, which hides the
 * keyboard, calls the listener and dismisses as the flags decide.
 */
package com.meltavex.estate.android.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.util.Timer;
import java.util.TimerTask;

public class CenterInputDialog extends Dialog implements View.OnClickListener {

    private EditText inputEdit;
    private TextView cancelButton, okButton;
    private TextView titleView;
    private IOnCancelCLickListener cancelListener;
    private IOnOKCLickListener okListener;
    /**
     * When false, an OK click still calls the listener but leaves the dialog open, and for blank
     * input also leaves the keyboard up.
     */
    private boolean dismissOnOk = true;
    private View contentView;
    private Context context;

    /**
     * Bound to the looper of the thread that constructs the dialog; the timer in show() sends its
     * message here, so the keyboard is raised on that thread rather than on the timer's thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            showInputKeyboard();
            return true;
        }
    });


    public CenterInputDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public CenterInputDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;

        initViews();

    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.input_dialog_layout, null);
        titleView = (TextView) contentView.findViewById(R.id.title);
        inputEdit = (EditText) contentView.findViewById(R.id.input_old_pwd_edit_text);
        cancelButton = (TextView) contentView.findViewById(R.id.cancel_button);
        okButton = (TextView) contentView.findViewById(R.id.ok_button);
        // OK starts disabled, and the watcher below enables it only while the input is non-empty;
        // whitespace counts as text here.
        okButton.setEnabled(false);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    okButton.setEnabled(true);
                } else {
                    okButton.setEnabled(false);
                }
            }
        });

        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    private void setCancelButton(String text, IOnCancelCLickListener l) {
        if (!TextUtils.isEmpty(text)) {
            cancelButton.setText(text);
        }

        cancelListener = l;
    }

    private void setInputHint(String hint) {
        if (!TextUtils.isEmpty(hint)) {
            inputEdit.setHint(hint);
        }
    }

    /**
     * 设置确认按钮，dismiss决定点击确认按钮之后弹框是否消失
     */
    private void setOkButton(String text, IOnOKCLickListener l, boolean dismiss) {
        if (!TextUtils.isEmpty(text)) {
            okButton.setText(text);
        }

        dismissOnOk = dismiss;
        okListener = l;
    }

    private void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

    }

    /**
     * Hides the soft keyboard before the window goes, so both button paths, which end in
     * dismiss(), also close the keyboard.
     */
    @Override
    public void dismiss() {
        Methods.hideSoftInput(inputEdit);
        super.dismiss();
    }

    public void showInputKeyboard() {
        if (inputEdit != null) {
            inputEdit.setFocusable(true);
            inputEdit.setFocusableInTouchMode(true);
            inputEdit.requestFocus();
            Methods.showSoftInput(inputEdit);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                Methods.hideSoftInput(inputEdit);
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
                dismiss();
                break;
            case R.id.ok_button:
                if (okListener != null) {
                    String msg = inputEdit.getText().toString().trim();
                    // msg is already trimmed. The keyboard is hidden when msg is non-empty or the
                    // dialog will close. Example: input "   " enables OK but gives msg "", so with
                    // dismissOnOk false the keyboard stays up and onOk receives an empty string.
                    if ((msg != null && !TextUtils.isEmpty(msg.trim())) || dismissOnOk) {
                        Methods.hideSoftInput(inputEdit);
                    }
                    okListener.onOk(msg);
                } else {
                    Methods.hideSoftInput(inputEdit);
                }
                if (dismissOnOk) {
                    dismiss();
                }
                break;
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view fills the window, whose size show() sets to the display's width and
        // height.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setContentView(contentView, layoutParams);
    }

    public void show() {
        super.show();
        // Clears text left from an earlier showing; through the watcher this also disables OK
        // again.
        inputEdit.setText("");

        Window window = getWindow();
        window.setGravity(Gravity.CENTER);

        // 设置dialog宽高为屏幕的宽高
        Display d = window.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = d.getWidth(); // 设置宽度
        lp.height = d.getHeight();
        window.setAttributes(lp);

        // 延迟弹出软键盘
        final Timer timer = new Timer();
        // The delay runs on the Timer's own thread, so the task only sends a message; the timer
        // cancels itself after one run.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(0);
                timer.cancel();
            }
        }, 200);
    }

    public interface IOnOKCLickListener {
        public void onOk(String result);
    }

    public interface IOnCancelCLickListener {
        void onCancel();
    }

    /**
     * Stores settings until create(). Each create() call builds a new CenterInputDialog from the
     * stored values and keeps the latest one in dialog.
     */
    public static class Builder {
        private Context context;
        private CenterInputDialog dialog;
        private String title;
        private String hint;
        private String okText, cancelText;
        private IOnOKCLickListener okListener;
        private IOnCancelCLickListener cancelListener;
        private boolean dismissOnOk = true;


        public Builder(Context context) {
            this.context = context;
        }

        public CenterInputDialog create() {
            dialog = new CenterInputDialog(context);
            // A null or empty title hides the title view; null or empty button texts and hint keep
            // the layout's defaults.
            dialog.setTitle(title);
            dialog.setInputHint(hint);
            dialog.setOkButton(okText, okListener, dismissOnOk);
            dialog.setCancelButton(cancelText, cancelListener);

            return dialog;
        }

        public void setInputHint(String hint) {
            this.hint = hint;
        }

        public void setOkButton(String text, IOnOKCLickListener listener, boolean dismiss) {
            this.okText = text;
            this.okListener = listener;
            this.dismissOnOk = dismiss;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}

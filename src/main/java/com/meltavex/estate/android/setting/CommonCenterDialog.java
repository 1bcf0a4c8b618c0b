/*
 * Builds a centred confirmation dialog from one inflated layout. The title, body, OK and cancel
 * views are looked up once in the constructor and can then be changed through the setters before
 * or after showing. Each button first dismisses the dialog and then calls its listener. The
 * inflated view is only attached in onCreate, and show stretches the window to full width and to
 * the height of the host activity's decor view. Both show and dismiss check the stored context, so
 * either call does nothing unless that context is an Activity.
 */
package com.meltavex.estate.android.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavex.estate.android.R;

/**
 * Centred confirm dialog with title, body, OK and cancel. Showing only happens when the context is
 * an Activity that is not finishing, dismissing when it is not destroyed, so build it with an
 * Activity context.
 */
public class CommonCenterDialog extends Dialog {
    private View dialogView;
    private TextView titleView;
    private TextView bodyView;
    private TextView okView;
    private TextView cancelView;
    private View buttonDivider;
    private IOnOKCLickListener okListener;
    private IOnCancelCLickListener cancelListener;
    /**
     * Kept for inflating the layout and for the Activity checks in show and dismiss.
     */
    private Context context;


    public CommonCenterDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public CommonCenterDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }


    /**
     * Runs from the constructor, so every view field is set before any setter can be called; the
     * layout is inflated with no parent and only attached in onCreate.
     */
    private void initViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
        titleView = dialogView.findViewById(R.id.title);
        bodyView = dialogView.findViewById(R.id.body);
        okView = dialogView.findViewById(R.id.ok);
        cancelView = dialogView.findViewById(R.id.cancel);
        buttonDivider = dialogView.findViewById(R.id.cancel_ok_divide);
        // The default cancel listener only dismisses again. Replacing it through
        // setOnCancelClickListener drops that, but the cancel click handler below still dismisses
        // on its own.
        cancelListener = new IOnCancelCLickListener() {
            @Override
            public void onCancel() {
                dismiss();
            }
        };
        okView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so whatever the OK listener does happens
                // after this dialog has been asked to close.
                dismiss();
                if (okListener != null) {
                    okListener.onOk();
                }
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                // A listener set to null is skipped, and the click still dismisses.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setBody(String body) {
        bodyView.setText(body);
    }

    @Override
    public void dismiss() {
        // With any other context, or with a destroyed Activity, the call does nothing.
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }
    /**
     * GONE rather than INVISIBLE, so the hidden body takes no space and the views around it close
     * up.
     */
    public void setBodyVisible(boolean visible) {
        if (visible) {
            bodyView.setVisibility(View.VISIBLE);
        } else {
            bodyView.setVisibility(View.GONE);
        }
    }

    public void setCancelText(String text) {
        cancelView.setText(text);
    }

    /**
     * Hiding cancel also hides the divider between the buttons and gives the OK button the
     * bottom-corner background, because it is then the only button in the row.
     */
    public void setCancelVisible(boolean visible) {
        if (visible) {
            cancelView.setVisibility(View.VISIBLE);
            buttonDivider.setVisibility(View.VISIBLE);
        } else {
            cancelView.setVisibility(View.GONE);
            buttonDivider.setVisibility(View.GONE);
            okView.setBackgroundResource(R.drawable.selector_estate_dialog_bottom_corner_bg);
        }
    }

    public void setOkText(String text) {
        okView.setText(text);
    }


    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    public interface IOnCancelCLickListener {
        void onCancel();
    }

    public interface IOnOKCLickListener {
        void onOk();
    }

    public void setOnCancelClickListener(IOnCancelCLickListener listener) {
        cancelListener = listener;
    }

    public void setOnOkClickListener(IOnOKCLickListener listener) {
        okListener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These WRAP_CONTENT values only hold until show, which sets the window width and height
        // directly.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, params);
    }

    @Override
    public void show() {
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();

            // The window attributes are changed after super.show, which is when onCreate has
            // attached the content.
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);

            // The host's decor view supplies the height, so the dialog window matches the host
            // window's height rather than wrapping its layout.
            View view = ((Activity) context).getWindow().getDecorView();


            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = view.getHeight();

            window.setAttributes(lp);
        }
    }
}

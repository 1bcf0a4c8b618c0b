/*
 * Full-screen, centred dialog shown after a share succeeds. A return button dismisses the dialog
 * and then notifies IOnReturnCLickListener, and a stay button only dismisses it. Views are
 * inflated in the constructor and attached in onCreate, so the listener can be set before show.
 * show and dismiss do nothing unless the context is an Activity that is still alive.
 */
package com.meltavex.estate.android.people.lead.document;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public class ShareSuccessDialog extends Dialog {
    private Context context;
    private View contentView;
    private TextView returnButton;
    private TextView stayButton;
    /**
     * Optional; when null, the return button only dismisses.
     */
    private IOnReturnCLickListener listener;

    public ShareSuccessDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    /**
     * Views are inflated here rather than in onCreate so the buttons are wired before the dialog
     * is first shown.
     */
    public ShareSuccessDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflated with no parent; the layout params are supplied in onCreate instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.document_share_success_layout, null);
        returnButton = contentView.findViewById(R.id.tv_share_success_return);
        stayButton = contentView.findViewById(R.id.tv_share_success_stay);

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener runs even when dismiss is skipped because the activity is
                // destroyed.
                if (listener != null) {
                    listener.onReturnClick();
                }
            }
        });

        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setListener(IOnReturnCLickListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // Only dismiss while attached to an activity that is not yet destroyed
        if (!(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        // WRAP_CONTENT applies to the content view; show later resizes the window itself.
        setContentView(contentView, layoutParams);
    }

    @Override
    public void show() {
        // Only show while attached to a live activity
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // super.show runs first because it triggers onCreate, so the content view is attached
        // before the window attributes are changed.
        super.show();
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        Display display = window.getWindowManager().getDefaultDisplay();
        // Width and height copy the display size in pixels, e.g. 1080 by 2340, so the window
        // covers the screen while gravity keeps the content centred.
        layoutParams.width = display.getWidth();
        layoutParams.height = display.getHeight();
        window.setAttributes(layoutParams);
    }

    /**
     * Implemented by the host to act when the user chooses to return.
     */
    public interface IOnReturnCLickListener {
        void onReturnClick();
    }
}

/*
 * Shows a dialog with two chat options, new chat and group chat; tapping either calls the matching
 * IOnOptionClk method if a listener is set and then dismisses. showAt displays it near a point,
 * anchored to the window's top-right corner, and only when the context is an Activity that is not
 * finishing. The overridden dismiss likewise acts only on an Activity context that is not
 * destroyed.
 */
package com.meltavex.estate.android.view;

import android.app.ActionBar;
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

public class NewChatPopWin extends Dialog {

    public NewChatPopWin(Context context) {
        this(context, R.style.MenusDialog);
    }

    public interface IOnOptionClk {
        void onNewChatClick();

        void onGroupChatClick();
    }

    private Context context;

    private View contentView;

    private IOnOptionClk optionClickListener;

    public void setOptionClickListener(IOnOptionClk optionClickListener) {
        this.optionClickListener = optionClickListener;
    }

    public NewChatPopWin(Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
        // Inflated once here and set as content; onCreate, which runs on the first show, sets the
        // same view again with wrap-content size.
        contentView = LayoutInflater.from(context).inflate(R.layout.chat_new_chat_options, null);
        setContentView(contentView);

        setCanceledOnTouchOutside(true);
        TextView newChatTxt = contentView.findViewById(R.id.option_new_chat);
        TextView groupChatTxt = contentView.findViewById(R.id.option_group_text);

        newChatTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != optionClickListener) {
                    optionClickListener.onNewChatClick();
                }
                dismiss();
            }
        });
        groupChatTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != optionClickListener) {
                    optionClickListener.onGroupChatClick();
                }
                dismiss();
            }
        });
    }

    /**
     * 在某个point附近显示
     */
    public void showAt(int pointX, int pointY) {
        // With any other context, or a finishing Activity, nothing is shown and the position is
        // not changed.
        if ((context instanceof Activity) && !((Activity) context).isFinishing()) {

            super.show();

            Window w = getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // With RIGHT gravity lp.x is measured from the right edge, so pointX 20 puts the
            // dialog 20 px in from the right, and pointY 100 puts it 100 px below the top.
            w.setGravity(Gravity.TOP | Gravity.RIGHT);
            lp.x = pointX;
            lp.y = pointY;
            w.setAttributes(lp);
        }
    }

    @Override
    public void dismiss() {
        // Ignored when context is not an Activity or it is destroyed, so such a dialog stays up
        // through this call.
        if ((context instanceof Activity) && !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
    }

}

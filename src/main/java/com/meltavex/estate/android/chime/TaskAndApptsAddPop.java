/*
 * Popup dialog offering two actions, adding a task or adding an appointment, anchored to a screen
 * point. The constructor inflates the option layout and wires both rows. A tap notifies the
 * registered listener, if one is set, and then closes the dialog. showAt positions the window from
 * the top-right corner and won't show over a finishing activity, and dismiss does nothing once the
 * activity is destroyed.
 */
package com.meltavex.estate.android.chime;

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

public class TaskAndApptsAddPop extends Dialog
{
    private Context context;
    private View contentView;
    private IOnOptionClk optionListener;


    /**
     * Delegates to the themed constructor with the MenusDialog style.
     */
    public TaskAndApptsAddPop(final Context context) {
        this(context, R.style.MenusDialog);
    }

    public void setOptionListener(IOnOptionClk optionListener) {
        this.optionListener = optionListener;
    }

    /**
     *
     * @param x Coordinates x
     * @param y Coordinates y
     */
    public void showAt(int x,int y) {
        // Only an Activity that isn't finishing may host the window; otherwise the call does
        // nothing.
        if ((context == null) || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        super.show ();
        Window window = getWindow ();
        WindowManager.LayoutParams params = window.getAttributes ();
        // With RIGHT gravity, x is an offset inward from the right edge, and y is an offset from
        // the top.
        window .setGravity (Gravity.RIGHT | Gravity.TOP);
        params.x= x;
        params.y= y;
        window.setAttributes (params);
    }


    @Override
    public void dismiss() {
        // A dialog on a destroyed activity is left alone; its window went with it.
        if ((context == null) || !(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }
        super.dismiss();
    }

    public interface  IOnOptionClk {
         void onAddTask();
         void onAddAppointment();
    }

    /**
     * Runs when the dialog is first created on show. It reattaches the same content view, this
     * time with wrap-content layout params; the constructor's earlier setContentView passed none.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView,new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,ActionBar.LayoutParams.WRAP_CONTENT));
    }

    public TaskAndApptsAddPop(final Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.task_appt_add_options,null);
        setContentView(contentView);
        setCanceledOnTouchOutside(true);

        TextView optionAddTaskTx = (TextView)contentView.findViewById(R.id.option_add_task);
        TextView optionAddApptTx = (TextView)contentView.findViewById(R.id.option_add_appt);

        optionAddTaskTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (optionListener != null) {
                    optionListener.onAddTask();
                }
                // Dismisses whether or not a listener is set, so a tap always asks the popup to
                // close.
                dismiss();
            }
        });

        optionAddApptTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (optionListener != null) {
                    optionListener.onAddAppointment();
                }
                dismiss();
            }
        });


    }
}

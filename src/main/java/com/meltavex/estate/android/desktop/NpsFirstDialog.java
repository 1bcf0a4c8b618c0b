/*
 * Shows a modal rating dialog with four choice rows and a close button. Tapping a row highlights
 * it, turns off clicks on all four rows, and one second later reports that row's score (1, 6, 8 or
 * 10) to the listener. Close reports at once and stays clickable. The view tree is inflated in the
 * constructor and attached in onCreate. show() widens the window to full width and the owning
 * Activity's decor height, and does nothing unless the context is a non-finishing Activity.
 */
package com.meltavex.estate.android.desktop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

public class NpsFirstDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View rootView;
    private TextView titleView;
    private TextView bodyView;
    private LinearLayout notLikelyAtAllLayout;
    private LinearLayout notLikelyLayout;
    private LinearLayout likelyLayout;
    private LinearLayout veryLikelyLayout;
    private ImageView closeButton;
    private RoundedImageView headImage;

    /**
     * Scores sent through onOptionSelected. The listener gets these numbers, not view ids.
     */
    private interface OperateNps {
        //      not like
        int NOT_LIKELY = 6;
        //      somehow like
        int LIKELY = 8;
        //      颇为喜欢
        int VERY_LIKELY = 10;
        //        not Likely at all
        int NOT_LIKELY_AT_ALL = 1;
    }


    /**
     * Optional. When null, taps still change the highlight but are reported to nobody.
     */
    private NpsFirstDialog.OnClickListener clickListener;

    public void setClickListener(NpsFirstDialog.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Neither callback dismisses the dialog here, so the listener decides when it closes.
     */
    public interface OnClickListener {
        void onCloseClicked();

        void onOptionSelected(int option);
    }

    public NpsFirstDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public NpsFirstDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        // Views exist from construction, so setTitleText works before show().
        initViews();
    }

    private void initViews() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_nps_first_layout, null);
        titleView = rootView.findViewById(R.id.title);
        bodyView = rootView.findViewById(R.id.body);
        notLikelyAtAllLayout = rootView.findViewById(R.id.ll_not_likely_at_all);
        notLikelyLayout = rootView.findViewById(R.id.ll_not_likely);
        likelyLayout = rootView.findViewById(R.id.ll_likely);
        veryLikelyLayout = rootView.findViewById(R.id.ll_very_likely);

        notLikelyAtAllLayout.setOnClickListener(this);
        notLikelyLayout.setOnClickListener(this);
        likelyLayout.setOnClickListener(this);
        veryLikelyLayout.setOnClickListener(this);
        closeButton = rootView.findViewById(R.id.ic_close_btn);
        closeButton.setOnClickListener(this);
        headImage = rootView.findViewById(R.id.icon_nps_head);
        headImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_nps));
        // Back presses do not cancel the dialog, so it closes only through the close button's
        // listener or an explicit dismiss.
        setCancelable(false);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }


    private void notifyNotLikelyAtAll() {
        if (null != clickListener) {
            clickListener.onOptionSelected(OperateNps.NOT_LIKELY_AT_ALL);
        }
    }

    private void notifyNotLikely() {
        if (null != clickListener) {
            clickListener.onOptionSelected(OperateNps.NOT_LIKELY);
        }
    }

    private void notifyLikely() {
        if (null != clickListener) {
            clickListener.onOptionSelected(OperateNps.LIKELY);
        }
    }

    private void notifyVeryLikely() {
        if (null != clickListener) {
            clickListener.onOptionSelected(OperateNps.VERY_LIKELY);
        }
    }

    /**
     * The close button keeps its listener, so the dialog can still be closed while a delayed score
     * is pending.
     */
    private void disableOptionClicks() {
        notLikelyAtAllLayout.setOnClickListener(null);
        notLikelyLayout.setOnClickListener(null);
        veryLikelyLayout.setOnClickListener(null);
        likelyLayout.setOnClickListener(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ll_likely:
                likelyLayout.setBackgroundResource(R.drawable.bg_nps_likely);
                // The score is reported 1000 ms after the new background is set. Turning off
                // clicks right after posting stops a second tap from posting a second score.
                likelyLayout.postDelayed(() -> notifyLikely(), 1000);
                disableOptionClicks();
                break;
            case R.id.ll_not_likely:
                notLikelyLayout.setBackgroundResource(R.drawable.bg_nps_not_likely);
                notLikelyLayout.postDelayed(() -> notifyNotLikely(), 1000);
                disableOptionClicks();
                break;
            case R.id.ll_not_likely_at_all:
                notLikelyAtAllLayout.setBackgroundResource(R.drawable.bg_nps_not_likely_at_all);
                notLikelyAtAllLayout.postDelayed(() -> notifyNotLikelyAtAll(), 1000);
                disableOptionClicks();
                break;
            case R.id.ll_very_likely:
                veryLikelyLayout.setBackgroundResource(R.drawable.bg_nps_very_likely);
                veryLikelyLayout.postDelayed(() -> notifyVeryLikely(), 1000);
                disableOptionClicks();
                break;
            // Close is reported at once. If a row was tapped less than a second earlier, its score
            // still arrives afterwards, since the posted call is not cancelled.
            case R.id.ic_close_btn:
                if (clickListener != null) {
                    clickListener.onCloseClicked();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root view wraps its content inside the window, whose size show() sets afterwards.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, layoutParams);
    }

    @Override
    public void show() {
        // Shown only from a non-finishing Activity, because the dialog needs that Activity's
        // window. With any other Context the call does nothing.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();
            Window window = getWindow();
            window.setGravity(Gravity.CENTER);
            View view = ((Activity) context).getWindow().getDecorView();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The height comes from the Activity's decor view, so it is 0 if that view has not
            // been laid out yet.
            layoutParams.height = view.getHeight();
            window.setAttributes(layoutParams);
        }
    }
}

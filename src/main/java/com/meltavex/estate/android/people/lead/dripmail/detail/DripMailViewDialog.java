/*
 * Shows drip mails one per page in a full-screen dialog whose title reads position/total. Builder
 * holds a copy of the mails and a start index; build makes a new dialog and calls setMails, which
 * installs a DripMailViewAdapter, jumps to the start page and sets the title. Swiping updates
 * currentIndex and the title. show, dismiss and the title refresh on swipe act only when the
 * context is a BaseActivity, and show and dismiss are skipped once that activity is finishing or
 * destroyed.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.dripmail.adapter.DripMailViewAdapter;
import com.meltavex.estate.android.people.lead.dripmail.model.DripMail;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;

public class DripMailViewDialog extends Dialog {
    private Context context;
    private View rootView;

    private ImageView closeButton;
    private TextView titleText;
    private ViewPager emailPager;
    private int currentIndex;
    private int mailCount;

    private DripMailViewAdapter pagerAdapter;

    /**
     * Views are inflated and wired here rather than in onCreate, so setMails can run before the
     * dialog is shown; onCreate only attaches rootView.
     */
    public DripMailViewDialog(Context context, int themeResId) {
        super(context, themeResId);

        this.context = context;
        initViews();
    }

    private void bindListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DripMailViewDialog.this.dismiss();
            }
        });

        emailPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to mailCount - 1 are ignored, so the title never shows an
                // index past the total.
                if (position < 0 || position >= mailCount) {
                    return;
                }
                currentIndex = position;
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateTitle();
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViews() {
        rootView = View.inflate(context, R.layout.drip_email_detail_layout, null);
        closeButton = (ImageView) rootView.findViewById(R.id.close_iv);
        // The shared layout's other Close (the step view's) does nothing here: kept hidden, its room keeps the title centred.
        rootView.findViewById(R.id.close_tv).setVisibility(View.INVISIBLE);
        titleText = (TextView) rootView.findViewById(R.id.title_tv);

        emailPager = (ViewPager) rootView.findViewById(R.id.email_wv);

        bindListeners();
    }

    /**
     * Shows a 1-based position: currentIndex 2 with 5 mails gives "3/5".
     */
    private void updateTitle() {
        titleText.setText((currentIndex + 1) + "/" + mailCount);
    }

    /**
     * Skipped once the activity is destroyed, so the dialog is not dismissed against a window
     * already torn down.
     */
    @Override
    public void dismiss() {
        if (context instanceof BaseActivity && !((BaseActivity) context).isDestroyed()) {
            super.dismiss();
        }
    }

    /**
     * current is expected to lie within mails, and a null list counts as 0 mails. Two pages on
     * each side of the current one are kept alive, and setCurrentItem runs after the adapter is
     * set so the pager knows the page count.
     */
    public void setMails(ArrayList<DripMail> mails, int current) {
        pagerAdapter = new DripMailViewAdapter(context, mails);
        emailPager.setAdapter(pagerAdapter);
        emailPager.setOffscreenPageLimit(2);
        mailCount = mails != null ? mails.size() : 0;
        currentIndex = current;

        emailPager.setCurrentItem(current);
        updateTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // After super.show() the window's width and height are set to the full display size, so a
        // 1080 by 1920 display gives a 1080 by 1920 dialog.
        if (context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
            super.show();

            Window window = this.getWindow();
            window.setGravity(Gravity.CENTER);
            Display display = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = window.getAttributes();
            p.width = (int) (display.getWidth() * 1.0);
            p.height = (int) (display.getHeight() * 1.0);
            window.setAttributes(p);
        }
    }


    public static class Builder {
        Context context;
        DripMailViewDialog dialog;
        private ArrayList<DripMail> mails = new ArrayList<>();
        private int index;

        public Builder(Context context) {
            this.context = context;
        }

        public DripMailViewDialog build() {
            dialog = new DripMailViewDialog(context, R.style.AlertDialog);
            dialog.setMails(mails, index);
            return dialog;
        }

        /**
         * Copies the given mails into the builder's own list, so later changes to the caller's
         * list do not reach the builder; null leaves it empty. Returns this for chaining.
         */
        public Builder setMails(ArrayList<DripMail> mails, int current) {
            if (this.mails == null) {
                this.mails = new ArrayList<>();
            }
            this.mails.clear();
            if (mails != null) {
                this.mails.addAll(mails);
            }
            this.index = current;
            return this;
        }
    }
}

/*
 * Shows a list of plan steps as swipeable pages, with the title reading current page over total.
 * The constructor inflates the layout and wires the listeners, and onCreate attaches the inflated
 * view. Callers go through Builder or call setSteps, which fills the pager and sets the first
 * title. Each page selection updates currentIndex and redraws the title. Both show and dismiss act
 * only when the context is a BaseActivity that is still usable.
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
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.network.entity.PlanStepPack;
import com.meltavex.estate.android.people.lead.dripmail.adapter.SmartPlanStepViewAdapter;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;

public class SmartPlanStepViewDialog extends Dialog {

    private Context context;

    private TextView titleTv;

    private TextView closeTv;

    private ViewPager viewPager;

    private SmartPlanStepViewAdapter adapter;

    private IDismissListener dismissListener;
    /**
     * Number of steps, or 0 for a null list; it bounds accepted page positions and is the
     * denominator in the title.
     */
    private int pageCount;
    /**
     * Zero-based index of the visible page; the title shows it plus one.
     */
    private int currentIndex;
    private View dialogView;

    public SmartPlanStepViewDialog(Context context) {
        this(context, R.style.SmartPlanViewDialog);
    }

    /**
     * Views are inflated here, not in onCreate, so setSteps can fill the pager before the dialog
     * is first shown.
     */
    public SmartPlanStepViewDialog(Context context, int resid) {
        super(context, resid);
        this.context = context;
        initViews();
    }

    private void initListeners() {
        this.closeTv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SmartPlanStepViewDialog.this.dismiss();
            }
        });
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions outside 0 to pageCount-1 are ignored, so the title never shows a page
                // number above the total.
                if (position >= 0 && position < SmartPlanStepViewDialog.this.pageCount) {
                    SmartPlanStepViewDialog.this.currentIndex = position;
                    // The title is refreshed only for a BaseActivity context; otherwise
                    // currentIndex still changes but the title keeps its old text.
                    if (SmartPlanStepViewDialog.this.context instanceof BaseActivity) {
                        ((BaseActivity) SmartPlanStepViewDialog.this.context).runOnUiThread(new Runnable() {
                            public void run() {
                                SmartPlanStepViewDialog.this.updateIndicator();
                            }
                        });
                    }
                }
            }
        });
    }

    private void initViews() {
        this.dialogView = View.inflate(this.context, R.layout.drip_email_detail_layout, null);
        this.closeTv = (TextView) this.dialogView.findViewById(R.id.close_tv);
        // The shared layout's other Close (the mail view's) does nothing here: kept hidden, its room keeps the title centred.
        this.dialogView.findViewById(R.id.close_iv).setVisibility(View.INVISIBLE);
        this.titleTv = (TextView) this.dialogView.findViewById(R.id.title_tv);
        this.viewPager = (ViewPager) this.dialogView.findViewById(R.id.email_wv);
        initListeners();
    }

    private void updateIndicator() {
        // For example, currentIndex 2 and pageCount 5 give the title "3/5".
        this.titleTv.setText((this.currentIndex + 1) + "/" + this.pageCount);
    }

    public void dismiss() {
        // Nothing happens unless the context is a BaseActivity that is not destroyed. The dismiss
        // listener fires only after a real dismiss.
        if (this.context instanceof BaseActivity && !((BaseActivity) this.context).isDestroyed()) {
            super.dismiss();
            if (this.dismissListener != null) {
                this.dismissListener.onDismiss();
            }
        }
    }

    public void setSteps(ArrayList<PlanStepPack> steps, int selectedIndex) {
        this.adapter = new SmartPlanStepViewAdapter(this.context, steps);
        this.viewPager.setAdapter(this.adapter);
        // Keeps two pages on each side of the current one alive, so nearby steps are not rebuilt
        // while swiping.
        this.viewPager.setOffscreenPageLimit(2);
        this.pageCount = steps != null ? steps.size() : 0;
        // currentIndex is set directly so the title shows selectedIndex without relying on a
        // page-change callback from setCurrentItem.
        this.currentIndex = selectedIndex;
        this.viewPager.setCurrentItem(selectedIndex);
        updateIndicator();
    }

    public void setDismissListener(IDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full width, height fitted to the content.
        setContentView(this.dialogView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        // This does nothing unless the context is a live, non-finishing BaseActivity.
        if (this.context instanceof BaseActivity && !((BaseActivity) this.context).isFinishing()) {
            super.show();
            Window dialogWindow = getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            // The window is stretched to the full display size and centred, while the content view
            // inside keeps the wrap-content height set in onCreate.
            p.width = d.getWidth();
            p.height = d.getHeight();
            dialogWindow.setAttributes(p);
        }
    }

    /**
     * Holds the steps, selected index and listener until build; each build call makes a new dialog
     * from the current values.
     */
    public static class Builder {
        SmartPlanStepViewDialog dialog;
        IDismissListener dismissListener;

        private ArrayList<PlanStepPack> steps = new ArrayList();

        private int selectedIndex;
        Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public SmartPlanStepViewDialog build() {
            this.dialog = new SmartPlanStepViewDialog(this.context);
            this.dialog.setSteps(this.steps, this.selectedIndex);
            this.dialog.setDismissListener(this.dismissListener);
            return this.dialog;
        }

        public Builder setSteps(ArrayList<PlanStepPack> steps, int selectedIndex) {
            // The caller's list is copied into the builder's own list, so later changes to the
            // caller's list are not seen; a null argument leaves it empty.
            if (this.steps == null) {
                this.steps = new ArrayList();
            }
            this.steps.clear();
            if (steps != null) {
                this.steps.addAll(steps);
            }
            this.selectedIndex = selectedIndex;
            return this;
        }

        public Builder setDismissListener(IDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }
    }

    /**
     * Called from dismiss only after the dialog has really been dismissed.
     */
    public interface IDismissListener {
        void onDismiss();
    }
}

/*
 * Shows a full-screen dialog with a tabbed pager of phone numbers, reports the action picked in a
 * page to a listener, and then closes. Builder gathers the numbers, phone types, initial selection
 * and listener, and build() creates the dialog, calls setupPager, then sets the action listener
 * and the dismiss hook. The constructor inflates the layout and wires the cancel button, onCreate
 * installs the inflated view, and show() stretches the window to the display size. Two tab
 * listeners run on each tab change: one tells the adapter which page is selected, and the other
 * switches the custom tab views between their selected and unselected looks.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.adapter.PhoneStatePagerAdapter;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

public class PhoneStateDialog extends Dialog implements View.OnClickListener {
    /**
     * The constructor's context is kept because it drives inflation and the BaseActivity check in
     * show(); dp conversions use getContext() instead.
     */
    private Context context;

    private TabLayout tabLayout;
    private ViewPager contentViewPager;
    private TextView cancelTextView;
    private View dialogView;
    /**
     * Receives the pager's chosen action; Builder.build assigns it after setupPager has run.
     */
    private IStateDialogActionListener actionListener;

    private PhoneStatePagerAdapter pagerAdapter;

    public PhoneStateDialog(@NonNull Context context) {
        this(context, R.style.PeopleGroupDialog);
    }

    public PhoneStateDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;

        // initViews must run first, because setupClickListeners and the later setupPager call use
        // the views it looks up.
        initViews();
        setupClickListeners();
    }

    private void initViews() {
        // The view is inflated with no parent, so the root's own layout params are dropped;
        // onCreate supplies MATCH_PARENT width and WRAP_CONTENT height when it sets the content
        // view.
        dialogView = LayoutInflater.from(context).inflate(R.layout.lead_assign_dialog_layout, null);
        tabLayout = dialogView.findViewById(R.id.title_tab_layout);
        contentViewPager = dialogView.findViewById(R.id.content_vp);
        cancelTextView = dialogView.findViewById(R.id.cancel_tv);
    }


    private void setupClickListeners() {
        cancelTextView.setOnClickListener(this);
    }

    /**
     * Builds the adapter from three fixed tab titles, the numbers and types, the literal 1 and
     * selectedType wrapped in a one-element array. The adapter's callback routes each chosen
     * action to notifyActionAndDismiss.
     */
    private void setupPager(String[] phoneNumbers, int[] phoneTypes, final int selectedTab, final int selectedType) {
        String[] tabs = new String[]{"Mobile", "Landline", "Other"};

        pagerAdapter = new PhoneStatePagerAdapter(context, 1, new int[]{selectedType}
                , ((actionType, actionValue) -> {
            notifyActionAndDismiss(actionType, actionValue);
        }), tabs, phoneNumbers, phoneTypes);
        contentViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager recreates the tabs from the adapter's pages, so setupTabs has to run
        // after this call; run earlier, its custom views would be thrown away.
        tabLayout.setupWithViewPager(contentViewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the adapter told which page is current so its pages can react to the
                // switch.
                pagerAdapter.setSelectedPage(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setupTabs();

        // The initial selection is posted 100 ms later on the tab strip's queue, after setupTabs
        // has marked tab 0. selectedTab must be a valid tab index, because getTabAt returns null
        // for any other value.
        int delayTime = 100;
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                tabLayout.getTabAt(selectedTab).select();
            }
        }, delayTime);
    }

    /**
     * The listener runs while the dialog is still showing; dismiss() then fires the hook that
     * Builder installed.
     */
    private void notifyActionAndDismiss(int actionType, int actionValue) {
        actionListener.onActionSelected(actionType, actionValue);
        dismiss();
    }

    private void setActionListener(IStateDialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Swaps each tab's view for the adapter's AssignDialogTabItem and marks the first one
     * selected, to match the pager's starting page 0.
     */
    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The cast requires createTabItem to return an AssignDialogTabItem for every
                // index.
                AssignDialogTabItem tabItem = (AssignDialogTabItem) pagerAdapter.createTabItem(i);
                if (i == 0) {
                    tabItem.setSelected();
                }
                tab.setCustomView(tabItem);
            }
        }
        // 首尾 tab 外侧留 25dp 的 margin，其余为 10dp
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View view = tab.getCustomView();
                if (view != null) {
                    // The custom view's parent is the tab's own container, whose margins set the
                    // spacing. This local variable hides the tabLayout field, which is why the
                    // last-tab test reads this.tabLayout. With three tabs the left/right margins
                    // come out as 25/10, 10/10 and 10/25 dp; a single tab gets 25 dp on both
                    // sides.
                    View tabLayout = (View) view.getParent();
                    if (tabLayout != null) {
                        // Assumes the container's layout params are MarginLayoutParams; other
                        // params would make this cast throw.
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tabLayout.getLayoutParams();
                        if (i == 0) {
                            params.leftMargin = Methods.dpToPx(getContext(), 25);
                        } else {
                            params.leftMargin = Methods.dpToPx(getContext(), 10);
                        }
                        if (i == this.tabLayout.getTabCount() - 1) {
                            params.rightMargin = Methods.dpToPx(getContext(), 25);
                        } else {
                            params.rightMargin = Methods.dpToPx(getContext(), 10);
                        }
                        tabLayout.setLayoutParams(params);
                    }
                }
            }
        }

        // This second listener handles only the tab visuals, and it runs alongside the adapter
        // listener added in setupPager.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof AssignDialogTabItem) {
                    AssignDialogTabItem tabItem = (AssignDialogTabItem) tab.getCustomView();
                    tabItem.setSelected();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof AssignDialogTabItem) {
                    AssignDialogTabItem tabItem = (AssignDialogTabItem) tab.getCustomView();
                    tabItem.setUnSelect();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting reapplies the selected look, so the tab stays highlighted.
                if (tab.getCustomView() instanceof AssignDialogTabItem) {
                    AssignDialogTabItem tabItem = (AssignDialogTabItem) tab.getCustomView();
                    tabItem.setSelected();
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        // Only the cancel view registers this listener, but the id check keeps any other view from
        // dismissing the dialog.
        if (view.getId() == R.id.cancel_tv) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // show() quietly does nothing unless the context is a BaseActivity that is not finishing,
        // so no window is added for an activity that is going away.
        if(!(context instanceof BaseActivity) || ((BaseActivity) context).isFinishing()){
            return;
        }
        // super.show() comes first so the window exists before its attributes are rewritten.
        super.show();
        final Window window = getWindow();
        // 设置宽高为屏幕宽高。
        final WindowManager wm = window.getWindowManager();
        final Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        final WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height take the display's full pixel size, so the window covers the whole
        // screen regardless of the content view's WRAP_CONTENT height.
        lp.width = d.getWidth();
        lp.height = d.getHeight();
        window.setAttributes(lp);
    }

    /**
     * Collects settings through setters and applies them in build(). selectedTab and selectedType
     * stay 0 if setSelection is never called.
     */
    public static class Builder {
        private Context context;
        private PhoneStateDialog dialog;
        private IDismissListener dismissListener;
        private IStateDialogActionListener actionListener;
        private String[] phoneNumbers;
        private int selectedTab;
        private int selectedType;
        private int[] phoneTypes;

        public Builder(Context context) {
            this.context = context;
        }

        public PhoneStateDialog build() {
            // Each build() call creates a new dialog, and the builder keeps only the latest one.
            dialog = new PhoneStateDialog(context);
            dialog.setupPager(phoneNumbers, phoneTypes, selectedTab, selectedType);
            dialog.setActionListener(actionListener);

            // Forwards dismissal to dismissListener only when one is set.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }
                }
            });

            return dialog;
        }

        /**
         * Returns void, unlike the other setters, so it cannot be chained.
         */
        public void setSelection(int tab, int type) {
            selectedTab = tab;
            selectedType = type;
        }


        public Builder setPhoneTypes(int[] phoneTypes) {
            this.phoneTypes = phoneTypes;
            return this;
        }

        public Builder setActionListener(IStateDialogActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public Builder setPhoneNumbers(String[] phoneNumbers) {
            this.phoneNumbers = phoneNumbers;
            return this;
        }
    }

    /**
     * Receives the action type and value that the adapter passes through notifyActionAndDismiss.
     */
    public interface IStateDialogActionListener {
        void onActionSelected(int action, int value);
    }

    public interface IDismissListener {
        void onDismiss();
    }
}

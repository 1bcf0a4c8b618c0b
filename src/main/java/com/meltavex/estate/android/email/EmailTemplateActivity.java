/*
 * Shows the email templates to pick from for one lead, either as a single "my templates" list or
 * as two tabs. The two tabs are public, with access flag "0", and private, with flag "1". Each tab
 * hosts an EmailTemplateFragment under the tag "public" or "private", and switching tabs hides and
 * shows them rather than replacing them. leadId, emails and onlyMyTemplate come from the intent
 * extras in beforeCreateView, and the title views, selectTab and onCreate depend on them. A sort
 * choice in the dialog is stored in sortType and pushed through sortSubject, which the hosted
 * fragments read. A bus event equal to "send_email_success" closes the screen.
 */
package com.meltavex.estate.android.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.base.annotations.SwipeBack;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.view.EstateDialog;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

@SwipeBack(true)
public class EmailTemplateActivity extends BaseActivityV2 {
    /**
     * These are assigned only in tab mode, so they stay null when onlyMyTemplate is true;
     * selectTab is reached only in tab mode for that reason.
     */
    private TextView publicTab, privateTab;

    /**
     * Starts at -1 so that the first selectTab call, with 0 or 1, is never skipped by the equality
     * guard.
     */
    private int currentTab = -1;

    @BindView(R.id.sort_iv)
    ImageView sortIv;

    /**
     * leadId and emails are forwarded unchanged to every fragment and to the email editor.
     */
    private long leadId;
    private String[] emails;

    private EstateDialog sortDialog;

    private boolean onlyMyTemplate = false;//true,只显示我的Email模板

    /**
     * A PublishSubject only reaches current subscribers, so a fragment that subscribes late misses
     * earlier choices and must take the starting order from getSortType.
     */
    private PublishSubject<Integer> sortSubject = PublishSubject.create();

    /**
     * 1 means A - Z and 2 means Last Modified; the starting value 3 matches neither case in
     * sortTemplates, so lists keep the order the server gave them until the user picks.
     */
    private int sortType = 3;

    private void selectTab(int index) {
        // A single-user team reaches selectTab(1) from both createRightTitleView and onCreate, and
        // this guard stops the second call from adding a duplicate fragment.
        if (currentTab == index) return;
        currentTab = index;

        if (index == 0) {
            publicTab.setSelected(true);
            privateTab.setSelected(false);

            publicTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_ffffff));
            privateTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_51616f));

            // The other tab's fragment is hidden, not removed, so its loaded list survives
            // switching back.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment prvTemplateFragment = getSupportFragmentManager().findFragmentByTag("private");
            Fragment pubTemplateFragment = getSupportFragmentManager().findFragmentByTag("public");
            if (null != prvTemplateFragment) {
                transaction.hide(prvTemplateFragment);
            }

            // The fragment is created only on the first visit to the tab; later visits show the
            // instance found by its tag.
            if (pubTemplateFragment == null) {
                transaction.add(R.id.container, EmailTemplateFragment.newInstance(leadId, emails, "0"), "public").commit();
            } else {
                transaction.show(pubTemplateFragment).commit();
            }
            GaProvider.trackScreen(this, "leaddetail_email_teamtemplate");

        } else if (index == 1) {
            publicTab.setSelected(false);
            privateTab.setSelected(true);

            publicTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_51616f));
            privateTab.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_ffffff));

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Fragment selectTemplateFragment = getSupportFragmentManager().findFragmentByTag("private");
            Fragment pubTemplateFragment = getSupportFragmentManager().findFragmentByTag("public");

            if (null != pubTemplateFragment) {
                transaction.hide(pubTemplateFragment);
            }
            // This mirrors the public branch, using the "private" tag and access flag "1".
            if (selectTemplateFragment == null) {
                transaction.add(R.id.container, EmailTemplateFragment.newInstance(leadId, emails, "1"), "private").commit();
            } else {
                transaction.show(selectTemplateFragment).commit();
            }
            GaProvider.trackScreen(this, "leaddetail_email_mytemplate");
        }
    }

    private void onPublicTabClick(View v) {
        selectTab(0);
    }

    private void onPrivateTabClick(View v) {
        selectTab(1);

    }

    /**
     * Skip opens the editor with no template: the lead id goes as a one-element string array, with
     * empty strings and null for the other fields.
     */
    private void onSkipClick(View view) {
        EmailEditFragment.start(this, new String[]{leadId + ""}, emails, "", "", null, false);
        GaProvider.trackEvent("Lead Details_Email", "Select Template_Skip");
        GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_email_skip");

    }

    /**
     * Positions follow the item order built in initContent, so 0 is "A - Z" and 1 is "Last
     * Modified". Any other position leaves sortType unchanged and emits nothing.
     */
    private void onSortItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                sortType = 1;
                sortSubject.onNext(sortType);
                break;

            case 1:
                sortType = 2;
                sortSubject.onNext(sortType);
                break;
        }
    }

    private void showSortDialog(View v) {
        sortDialog.show();
    }

    /**
     * 邮件发送成功后，finish界面
     */
    private void onEmailSentEvent(Object event) throws Exception {
        // Bus events that are not this string compare unequal and are ignored.
        if (event.equals("send_email_success")) {
            this.finish();
        }
    }

    /**
     * The extra keys here must match the ones read back in beforeCreateView.
     */
    public static void start(Context context, long leadId, String[] emails, boolean onlyMyTemplate) {
        Bundle bundle = new Bundle();
        bundle.putLong("leadId", leadId);
        bundle.putStringArray("emails", emails);
        bundle.putBoolean("onlyMyTemplate", onlyMyTemplate);

        Intent intent = new Intent(context, EmailTemplateActivity.class);
        intent.putExtras(bundle);

        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup contentView) {
        // With onlyMyTemplate set there are no tabs, only a fixed title.
        if (onlyMyTemplate) {
            TextView title = TitleBarUtils.createTitleTextView(context);
            title.setText(R.string.drip_my_template_tab);
            return title;
        } else {
            View titleView = LayoutInflater.from(context).inflate(R.layout.template_tabs_layout, null);
            publicTab = titleView.findViewById(R.id.tab_email_public);
            privateTab = titleView.findViewById(R.id.tab_email_private);
            publicTab.setOnClickListener(v -> onPublicTabClick(v));
            privateTab.setOnClickListener(v -> onPrivateTabClick(v));
            // A single-user team gets no public tab, so the private tab is forced.
            if (SettingManager.getInstance().isSingleUserTeam()) {
                publicTab.setVisibility(View.GONE);
                selectTab(1);
            }
            return titleView;
        }
    }

    public int getSortType() {
        return sortType;
    }

    /**
     * hide() hands out a plain Observable, so callers can listen but cannot push sort values.
     */
    public Observable<Integer> getSortObservable() {
        return sortSubject.hide();
    }

    @Override
    public View createTitleView(Context context, ViewGroup contentView) {
        // This left title button acts as the skip action.
        TextView description = TitleBarUtils.createLeftTextButton(context, EstateApplication.getContext().getString(R.string.lead_email_template_right_text));
        description.setOnClickListener(v -> onSkipClick(v));
        return description;

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_email_template_tab;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addDisposable(BusProvider.getInstance().observe().subscribe(event -> onEmailSentEvent(event)));
        // This runs only on first creation; after a recreation the fragment manager restores the
        // tagged fragments itself, and adding them again would stack duplicates.
        if (savedInstanceState == null) {
            if (onlyMyTemplate) {
                // The flag defaults to "1", and lenders get "0" instead.
                String accessFlagSet = "1";
                if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isLender()) {
                    accessFlagSet = "0";
                }
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, EmailTemplateFragment.newInstance(leadId, emails, accessFlagSet))
                        .commit();
            } else {
                if (SettingManager.getInstance().isSingleUserTeam()) {
                    selectTab(1);
                } else {
                    selectTab(0);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The soft keyboard is forced hidden every time the screen resumes.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void beforeCreateView(Bundle savedInstanceState) {
        super.beforeCreateView(savedInstanceState);
        // Without extras the fields keep their defaults: leadId 0, emails null and onlyMyTemplate
        // false.
        if (getIntent().getExtras() != null) {
            leadId = getIntent().getExtras().getLong("leadId");
            emails = getIntent().getExtras().getStringArray("emails");
            onlyMyTemplate = getIntent().getExtras().getBoolean("onlyMyTemplate");

        }
    }

    @Override
    protected void initContent() {
        // The order of the two item labels fixes the positions that onSortItemSelected switches
        // on. sortIv must already be bound when this runs.
        EstateDialog.Builder sortDialogBuilder = new EstateDialog.Builder(this);
        sortDialogBuilder.setItems(
                new String[]{"A - Z", "Last Modified"},
                (parent, view, position, id) -> onSortItemSelected(parent, view, position, id));
        sortDialogBuilder.setCheckedItems(1, null);
        sortDialog = sortDialogBuilder.create();
        sortIv.setOnClickListener(v -> showSortDialog(v));
    }
}

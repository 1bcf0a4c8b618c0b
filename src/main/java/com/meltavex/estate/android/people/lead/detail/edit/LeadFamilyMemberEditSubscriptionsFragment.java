/*
 * Shows a family member's three subscription options (smart plan, alerts, market reports) as
 * checkbox rows and returns the chosen values to the caller as an activity result. start puts a
 * FamilyMemberSubscriptionsModel into a bundle and launches this page for a result. onEnterCreated
 * reads the model back, and onCreateView binds the views and applies the model to the rows.
 * Tapping an enabled row toggles its checkbox. Done returns the three checked states with
 * RESULT_OK, while the left title button and the back key return RESULT_CANCELED with no data.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMemberSubscriptionsModel;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;

public class LeadFamilyMemberEditSubscriptionsFragment extends BaseFragment {


    @BindView(R.id.checkBox_smart_plan)
    CheckBox checkBoxSmartPlan;
    @BindView(R.id.checkBox_alert)
    CheckBox checkBoxAlert;
    @BindView(R.id.checkBox_market_report)
    CheckBox checkBoxMarketReport;
    @BindView(R.id.rl_smart_plan)
    RelativeLayout rlSmartPlan;
    @BindView(R.id.rl_alert)
    RelativeLayout rlAlert;
    @BindView(R.id.rl_market_report)
    RelativeLayout rlMarketReport;
    @BindView(R.id.tv_smart_plan)
    TextView tvSmartPlan;
    @BindView(R.id.tv_alert)
    TextView tvAlert;
    @BindView(R.id.tv_market_report)
    TextView tvMarketReport;
    /**
     * Starts as an empty model so bindSubscriptions has something to read. onEnterCreated replaces
     * it with the argument, which is null when the bundle lacks the key; bindSubscriptions then
     * skips all rows.
     */
    FamilyMemberSubscriptionsModel subscriptionsModel = new FamilyMemberSubscriptionsModel();

    /**
     * Each row follows its state. AVAILABLE shows an enabled checkbox preset from the model's
     * enabled flag, with the subscribe text and resource color. UNSUBSCRIBE shows the row with a
     * disabled, unchecked box, the unsubscribed text and a fixed color string. UNAVAILABLE hides
     * the row. A state matching none of the three leaves the row as inflated.
     */
    private void bindSubscriptions() {
        if (subscriptionsModel != null) {

            if (subscriptionsModel.smartPlanState == FamilyMemberSubscriptionsModel.State.AVAILABLE.state) {
                rlSmartPlan.setVisibility(View.VISIBLE);
                checkBoxSmartPlan.setEnabled(true);
                checkBoxSmartPlan.setChecked(subscriptionsModel.smartPlanEnabled);
                tvSmartPlan.setText(getHostResources().getString(R.string.subscription_smart_plan));
                tvSmartPlan.setTextColor(getHostResources().getColor(R.color.common_color_515666));
            } else if (subscriptionsModel.smartPlanState == FamilyMemberSubscriptionsModel.State.UNSUBSCRIBE.state) {
                rlSmartPlan.setVisibility(View.VISIBLE);
                checkBoxSmartPlan.setEnabled(false);
                // Forcing unchecked matters because Done reads isChecked even from disabled boxes,
                // so an unsubscribed smart plan is reported as false.
                checkBoxSmartPlan.setChecked(false);
                tvSmartPlan.setText(getHostResources().getString(R.string.unsubscription_smart_plan));
                tvSmartPlan.setTextColor(Color.parseColor("#4c515666"));
            } else if (subscriptionsModel.smartPlanState == FamilyMemberSubscriptionsModel.State.UNAVAILABLE.state) {
                // A hidden row's checkbox is left untouched, and Done still reads it.
                rlSmartPlan.setVisibility(View.GONE);
            }


            if (subscriptionsModel.alertState == FamilyMemberSubscriptionsModel.State.AVAILABLE.state) {
                rlAlert.setVisibility(View.VISIBLE);
                checkBoxAlert.setEnabled(true);
                checkBoxAlert.setChecked(subscriptionsModel.alertEnabled);
                tvAlert.setText(getHostResources().getString(R.string.subscription_alert));
                tvAlert.setTextColor(getHostResources().getColor(R.color.common_color_515666));
            } else if (subscriptionsModel.alertState == FamilyMemberSubscriptionsModel.State.UNSUBSCRIBE.state) {
                rlAlert.setVisibility(View.VISIBLE);
                checkBoxAlert.setEnabled(false);
                checkBoxAlert.setChecked(false);
                tvAlert.setText(getHostResources().getString(R.string.unsubscription_alert));
                tvAlert.setTextColor(Color.parseColor("#4c515666"));
            } else if (subscriptionsModel.alertState == FamilyMemberSubscriptionsModel.State.UNAVAILABLE.state) {
                rlAlert.setVisibility(View.GONE);
            }

            if (subscriptionsModel.marketReportsState == FamilyMemberSubscriptionsModel.State.AVAILABLE.state) {
                rlMarketReport.setVisibility(View.VISIBLE);
                checkBoxMarketReport.setEnabled(true);
                checkBoxMarketReport.setChecked(subscriptionsModel.marketReportsEnabled);
                tvMarketReport.setText(getHostResources().getString(R.string.subscription_market_reports));
                tvMarketReport.setTextColor(getHostResources().getColor(R.color.common_color_515666));
            } else if (subscriptionsModel.marketReportsState == FamilyMemberSubscriptionsModel.State.UNSUBSCRIBE.state) {
                rlMarketReport.setVisibility(View.VISIBLE);
                checkBoxMarketReport.setEnabled(false);
                checkBoxMarketReport.setChecked(false);
                tvMarketReport.setText(getHostResources().getString(R.string.unsubscription_market_reports));
                tvMarketReport.setTextColor(Color.parseColor("#4c515666"));
            } else if (subscriptionsModel.marketReportsState == FamilyMemberSubscriptionsModel.State.UNAVAILABLE.state) {
                rlMarketReport.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The model travels under the key subscriptions, which onEnterCreated reads back. The caller
     * receives the result for requestCode, with the extras smart_plan, alert and market_report.
     */
    public static void start(Context context, FamilyMemberSubscriptionsModel subscriptionsModel, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("subscriptions", subscriptionsModel);
        TerminalIAcitvity.launchPageForResult(context, LeadFamilyMemberEditSubscriptionsFragment.class, bundle, requestCode);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        View view = super.createLeftTitleView(context, parent);
        // Replaces the default left-button action: it cancels with no data and finishes the host,
        // the same outcome as the back key in onKeyEvent.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                getHostActivity().finish();
            }
        });
        return view;
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        // The Done button is a TitleBarUtils text button returned as the title view, and its label
        // is a fixed string.
        TextView createLeftTextButton = TitleBarUtils.createLeftTextButton(context, "Done");
        createLeftTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the current checked state of all three boxes, including hidden
                // or disabled ones, as booleans.
                Intent intent = new Intent();
                intent.putExtra("smart_plan", checkBoxSmartPlan.isChecked());
                intent.putExtra("alert", checkBoxAlert.isChecked());
                intent.putExtra("market_report", checkBoxMarketReport.isChecked());
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });
        return createLeftTextButton;
    }


    /**
     * A tap on a row flips its checkbox only while the box is enabled, so UNSUBSCRIBE rows stay
     * unchecked. Example: an AVAILABLE alert row with alertEnabled false becomes checked after one
     * tap and unchecked after a second.
     */
    @OnClick({R.id.rl_smart_plan, R.id.rl_alert, R.id.rl_market_report})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_smart_plan:
                if (checkBoxSmartPlan.isEnabled()) {
                    checkBoxSmartPlan.setChecked(!checkBoxSmartPlan.isChecked());
                }
                break;
            case R.id.rl_alert:
                if (checkBoxAlert.isEnabled()) {
                    checkBoxAlert.setChecked(!checkBoxAlert.isChecked());
                }
                break;
            case R.id.rl_market_report:
                if (checkBoxMarketReport.isEnabled()) {
                    checkBoxMarketReport.setChecked(!checkBoxMarketReport.isChecked());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // arguments comes from the base class; when it is null, the empty default model stays.
        if (arguments != null) {
            subscriptionsModel = arguments.getParcelable("subscriptions");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container and returns container itself
        // when container is not null, so the binding below searches and returns that parent view.
        View view = inflater.inflate(R.layout.lead_family_member_edit_subscriptions_layout, container);
        // Binding must come before bindSubscriptions, which reads and writes the bound views.
        ButterKnife.bind(this, view);
        setTitle(getHostResources().getString(R.string.lead_edit_subscription_text));
        bindSubscriptions();

        return view;
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back is consumed here so the host finishes with RESULT_CANCELED instead of going through
        // the base class's key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getHostActivity().setResult(Activity.RESULT_CANCELED, null);
            getHostActivity().finish();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public String getPageName() {
        return "leaddetail_profile_newfamilymember_subscription";
    }

}

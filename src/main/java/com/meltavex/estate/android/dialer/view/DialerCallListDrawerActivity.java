/*
 * Shows a left drawer with the agent's name, virtual number and caller id, a switch for taking
 * incoming calls, and links to call history, archived lists and working hours. On create it fills
 * the drawer from values stored in SettingManager; on each resume it requests the package level
 * and the dialer info from DialerApi, which update both SettingManager and the views. The drawer
 * opens on every window focus change, and closing it or picking a link finishes the activity.
 * Turning the switch sends the new availability to the server and stores it only on success,
 * restoring the switch from the stored value on failure.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.DialerApi;
import com.meltavex.estate.android.network.entity.CallListDialerInfo;
import com.meltavex.estate.android.network.entity.DialerPackageLevel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.utils.Optional;

import dagger.android.AndroidInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import javax.inject.Inject;

/**
 * Acts as a full-screen host for the drawer; the activity exists only while the drawer is shown.
 */
public class DialerCallListDrawerActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.tv_agent_name)
    TextView tvAgentName;

    @BindView(R.id.tv_agent_virtual_num)
    TextView tvAgentVirtualNum;

    @BindView(R.id.tv_agent_call_id)
    TextView tvAgentCallerId;

    @BindView(R.id.tv_dialer_call_history)
    TextView tvCallHistory;
    @BindView(R.id.tv_dialer_archived_list)
    TextView tvArchivedList;

    @BindView(R.id.tv_dialer_working_hours)
    TextView tvWorkingHours;
    @BindView(R.id.slip_button_dialer_available)
    SlipButton slipButtonDialerAvailable;
    @BindView(R.id.rl_left_drawer)
    RelativeLayout rlLeftDrawer;
    @BindView(R.id.allow_incoming_rl)
    RelativeLayout allowIncomingRl;

    @BindView(R.id.drawer_layout_call_list)
    DrawerLayout drawer_layout;

    @BindView(R.id.tv_dialer_available)
    TextView tvDialerAvailable;

    /**
     * Filled by AndroidInjection.inject in onCreate, so it is usable from onCreate onward.
     */
    @Inject
    DialerApi dialerApi;

    /**
     * Disposed in onDestroy; the other two subscriptions are disposed in onPause and recreated in
     * onResume.
     */
    private Disposable availableDisposable;
    private Disposable packageLevelDisposable;
    private Disposable callListDisposable;

    private void loadCallListInfo() {
        // APIResultTransformer delivers the payload directly; API failures reach handleError,
        // which shows the message as a toast.
        callListDisposable = dialerApi.getCallListDialerInfo()
                .compose(new APIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callListDialerInfo -> handleCallListInfo(callListDialerInfo), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException exception) {
                        Methods.showToast(exception.getMsg(), true);
                    }
                });
    }

    private void loadPackageLevel() {
        // SafeAPIResultTransformer emits an Optional; empty results are filtered out, so
        // handlePackageLevel only runs when a package level is present.
        packageLevelDisposable = dialerApi.getDialerPackageLevel()
                .compose(new SafeAPIResultTransformer<>())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dialerPackageLevel -> handlePackageLevel(dialerPackageLevel), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException exception) {
                        Methods.showToast(exception.getMsg(), true);
                    }
                });
    }

    /**
     * Fills the drawer from the signed-in user and stored settings so it shows data before the
     * network replies; empty values leave the layout's text as it is.
     */
    private void bindAgentInfo() {
        if (!TextUtils.isEmpty(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName())){
            tvAgentName.setText(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName());
        }

        if (!TextUtils.isEmpty(SettingManager.getInstance().getVirtualNumberString())) {
            // The stored virtual number is formatted with PhoneUtils before going into the string
            // resource.
            tvAgentVirtualNum.setText(getResources().getString(R.string.call_list_left_menu_virtual_num, PhoneUtils.formatPhoneNumber(SettingManager.getInstance().getVirtualNumberString())));
        }
        if (!TextUtils.isEmpty(SettingManager.getInstance().getDialerCallerId())) {
            tvAgentCallerId.setText(getResources().getString(R.string.call_list_left_menu_caller_id, SettingManager.getInstance().getDialerCallerId()));
        }
        updateIncomingVisibility();
    }

    private void setupListeners() {
        // Only onDrawerClosed has behaviour: closing the drawer finishes the activity.
        drawer_layout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                finish();
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        slipButtonDialerAvailable.setOnChangedListener((view, CheckState) -> {
            onAvailableChanged(view, CheckState);
        });
        tvCallHistory.setOnClickListener(this);
        tvArchivedList.setOnClickListener(this);
        tvWorkingHours.setOnClickListener(this);
    }

    private void handleCallListInfo(CallListDialerInfo callListDialerInfo) throws Exception {
        applyDialerInfo(callListDialerInfo.getDialerInfo());
    }

    /**
     * Stores the package flags in SettingManager, then refreshes the incoming-calls row from
     * stored settings.
     */
    private void handlePackageLevel(DialerPackageLevel dialerPackageLevel) throws Exception {
        SettingManager.getInstance().setDialerWorkingHour(dialerPackageLevel.isWorkingHours());
        SettingManager.getInstance().setAvailableSwitchEnabled(dialerPackageLevel.isAvailableSwitch());
        SettingManager.getInstance().setDialerClickToCallEnabled(dialerPackageLevel.isClickToCall());
        // Stays an empty string unless the text package, its number info and its number are all
        // present, so an empty value is stored in that case.
        String textPlusNumber = "";
        if (dialerPackageLevel.getTextPackage()!=null && dialerPackageLevel.getTextPackage()!=null
            && dialerPackageLevel.getTextPackage().getNumberInfo()!=null &&dialerPackageLevel.getTextPackage().getNumberInfo().getNumber()!=null)
            textPlusNumber =dialerPackageLevel.getTextPackage().getNumberInfo().getNumber();
        SettingManager.getInstance().setTextPlusNumber(textPlusNumber);
        updateIncomingVisibility();
    }

    /**
     * A request is sent only when the new switch state differs from the stored availability; the
     * two analytics events are logged on every change either way.
     */
    private void onAvailableChanged(View view, boolean CheckState) {
        if (CheckState && !SettingManager.getInstance().isDialerAvailable()) {
            setCallListAvailable(true);
        } else if (!CheckState && SettingManager.getInstance().isDialerAvailable()) {
            setCallListAvailable(false);
        }
        GaProvider.trackEvent("Call_More","Click Allow Incoming Calls");
        GaProvider.logFirebaseEvent("Call", "Call_more_allowincomingcalls");
    }

    private void setCallListAvailable(boolean isAvailable) {
        // The stored availability is updated only after the server accepts the change; on failure
        // the switch is set back to the stored value so it matches what the server holds.
        availableDisposable = dialerApi.setCallListAvailable(isAvailable)
                .compose(new SafeAPIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> SettingManager.getInstance().setDialerAvailableSwitch(isAvailable), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException exception) {
                        Methods.showToast(exception.getMsg(), true);
                        slipButtonDialerAvailable.setStatus(SettingManager.getInstance().isDialerAvailable());
                    }
                });
    }

    /**
     * When incoming calls are enabled, the row is shown and the switch is synced to stored
     * availability; otherwise the row is hidden and the switch left untouched.
     */
    private void updateIncomingVisibility() {
        if (SettingManager.getInstance().isIncomingSwitchEnabled()) {
            allowIncomingRl.setVisibility(View.VISIBLE);
            slipButtonDialerAvailable.setStatus(SettingManager.getInstance().isDialerAvailable());
        } else {
            allowIncomingRl.setVisibility(View.GONE);
        }
    }

    /**
     * Non-empty name, virtual number and caller id are shown and the last two stored; availability
     * is always stored, even when it is false.
     */
    private void applyDialerInfo(CallListDialerInfo.DialerInfo dialerInfo) {
        if (!TextUtils.isEmpty(dialerInfo.getFullName())){
            tvAgentName.setText(dialerInfo.getFullName());
        }
        if (!TextUtils.isEmpty(dialerInfo.getVirtualNumber())) {
            SettingManager.getInstance().setVirtualNumberString(dialerInfo.getVirtualNumber());
            tvAgentVirtualNum.setText(getResources().getString(R.string.call_list_left_menu_virtual_num, PhoneUtils.formatPhoneNumber(dialerInfo.getVirtualNumber())));
        }
        if (!TextUtils.isEmpty(dialerInfo.getCallerId())) {
            SettingManager.getInstance().setDialerCallerId(dialerInfo.getCallerId());
            tvAgentCallerId.setText(getResources().getString(R.string.call_list_left_menu_caller_id, dialerInfo.getCallerId()));
        }

        SettingManager.getInstance().setDialerAvailableSwitch(dialerInfo.isAvailable());

        // Parsed as (!isChecked()) == isAvailable, which is true when the switch disagrees with
        // the server; for example checked true and available false gives false == false, so the
        // switch is set to false.
        if (!slipButtonDialerAvailable.isChecked() == dialerInfo.isAvailable()) {
            slipButtonDialerAvailable.setStatus(dialerInfo.isAvailable());
        }
    }

    /**
     * Starts the drawer with no transition animation, as overridePendingTransition(0, 0) turns it
     * off.
     */
    public static void start(BaseActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity,DialerCallListDrawerActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0,0);
    }

    @Override
    public void onClick(View v) {
        // Each link logs an analytics event and a Firebase event, finishes the drawer, then opens
        // its target screen through that screen's static start method.
        switch (v.getId()) {
            case R.id.tv_dialer_call_history:
                GaProvider.trackEventWithLabel("Call_More", "Call History","Click Call History");
                GaProvider.logFirebaseEvent("Call", "Call_more_callhistory");
                finish();
                CallHistoryFragment.start(this);
                break;
            case R.id.tv_dialer_archived_list:
                GaProvider.trackEventWithLabel("Call_More", "Archived List","Click Archived List");
                GaProvider.logFirebaseEvent("Call", "Call_more_archivedList");
                finish();
                ArchivedListFragment.start(this);
                break;
            case R.id.tv_dialer_working_hours:
                GaProvider.trackEventWithLabel("Call_More", "Working Hours","Click Working Hours");
                GaProvider.logFirebaseEvent("Call", "Call_more_workinghours");
                finish();
                WorkingHoursFragment.start(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection must run before super.onCreate so dialerApi is set before anything in the base
        // class uses the activity.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialer_call_list_drawer_layout);
        // Views must be bound before bindAgentInfo and setupListeners, which both use the bound
        // fields.
        ButterKnife.bind(this);
        bindAgentInfo();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (availableDisposable != null)
            availableDisposable.dispose();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Network requests are dropped when the activity leaves the foreground, so no result is
        // delivered to a paused screen; onResume sends them again.
        if (packageLevelDisposable != null) {
            packageLevelDisposable.dispose();
        }
        if (callListDisposable != null) {
            callListDisposable.dispose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both requests are sent again on every resume.
        loadPackageLevel();
        loadCallListInfo();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called for both focus gained and focus lost, so the drawer is asked to open on each
        // change.
        drawer_layout.openDrawer(rlLeftDrawer);
    }

    @Override
    public String getGaPageName() {
        return "Call_more";
    }
}

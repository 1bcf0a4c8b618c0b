/*
 * Shows a smart call list's detail screen: a header with size, owner, last-touch time and a
 * start-call button, above a tab strip and ViewPager whose pages come from
 * SmartCallListDetailTabAdapter. The list entity and a from-type arrive as arguments packed by
 * show and read in onEnterCreated, and the from-type picks the page name, title text and analytics
 * event names. onCreateView builds the pager and tabs, subscribes twice to the shared event bus
 * and fills placeholder header text that later bus events replace, while onEnterDestroyed tears
 * down the adapter and both subscriptions. Tapping the start button opens a confirmation dialog,
 * requests a call from the server and, on success, opens the call result fragment.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.adapter.SmartCallListDetailTabAdapter;
import com.meltavex.estate.android.dialer.model.CallListDetailDashboardData;
import com.meltavex.estate.android.dialer.model.CallListTypeEnum;
import com.meltavex.estate.android.dialer.model.CallingPageDataEntity;
import com.meltavex.estate.android.dialer.model.SmartCallListInfo;
import com.meltavex.estate.android.dialer.util.CallListResultCallUtil;
import com.meltavex.estate.android.people.lead.detail.viewutil.FlingBehavior;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.utils.DateFormat;

import io.reactivex.disposables.Disposable;

/**
 * 每日聚焦Today, smart list,tab页展示界面
 *
 */

public class DialerSmartListDetailTabFragment extends BaseFragment {

    /**
     * Built in setupViews from the list entity; onViewCreated and both bus handlers use it
     * afterwards, and onEnterDestroyed calls destroyAll on it.
     */
    private SmartCallListDetailTabAdapter listAdapter;

    /**
     * Bus subscription that refreshes the lead list; assigned at most once in bindListeners and
     * disposed in onEnterDestroyed.
     */
    private Disposable listUpdateSubscription;

    /**
     * Second subscription to the same bus, reacting only to SmartCallListVoBeanEvent to update the
     * header; disposed together with the first.
     */
    private Disposable voBeanSubscription;

    /**
     * Compared against CallListTypeEnum values: SMART_OVERDUE selects the overdue texts and events
     * and any other value gets the today variants, except in the page-change listener, which tests
     * SMART_TODAY and treats every other value as overdue.
     */
    private int fromType;

    /**
     * Status taken from the latest header update; stays empty until a VoBean event arrives.
     */
    private String callListStatus = "";

    /**
     * Stays null if the arguments lack "call_list_entity"; the click handler, setupViews and
     * createRightTitleView check for null before reading it.
     */
    private SmartCallListInfo.SmartCallListsBaseInfoVosBean callListInfo;

    @BindView(R.id.tab_call_list_detail)
    TabLayout tabCallListDetail;

    @BindView(R.id.viewPage_call_list_detail)
    ViewPager viewPageCallListDetail;

    @BindView(R.id.tv_call_list_detail_size)
    TextView tvCallListDetailSize;

    @BindView(R.id.tv_call_list_detail_type)
    TextView tvCallListDetailType;

    @BindView(R.id.tv_call_list_detail_last_touch)
    TextView tvCallListDetailLastTouch;

    @BindView(R.id.tv_call_list_detail_owner)
    TextView tvCallListDetailOwner;

    @BindView(R.id.appBar_call_list_detail)
    AppBarLayout appBarCallListDetail;

    @BindView(R.id.iv_start_call_list)
    ImageView ivStartCallList;

    /**
     * Title views created in createRightTitleView rather than bound by ButterKnife, so both stay
     * null until that method runs.
     */
    TextView leadNameView;
    TextView callDurationView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding has to come first because setupViews and bindListeners use the bound views;
        // setupViews also creates listAdapter and reads callListInfo, so the adapter and the
        // button state reflect the entity only if onEnterCreated has already read the arguments.
        View view = inflater.inflate(R.layout.call_list_detail_tab_layout, container, false);
        ButterKnife.bind(this, view);
        showLoading((ViewGroup) view);
        setupViews();
        bindListeners();
        showDefaultInfo();
        return view;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Keys match those written by show; a missing key leaves the field at its default, a null
        // entity or a fromType of 0.
        Bundle arguments = this.arguments;
        if (arguments!=null){

            if (arguments.containsKey("call_list_entity")){
                callListInfo = arguments.getParcelable("call_list_entity");
            }
            if (arguments.containsKey("from")){
                fromType = arguments.getInt("from");
            }
        }
    }


    @Override
    public String getPageName() {
        return fromType == CallListTypeEnum.SMART_OVERDUE.getValue() ? "Call_OverdueScheduledTasks" : "Call_TodayScheduledTasks";
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each tab gets half the portrait screen width, and equal margins centre a tab whose
        // content width in dp is the adapter's tabCodes entry; e.g. a 1080 px screen, tabCodes[i]
        // of 100 and 3 px per dp give (540 - 300) / 2 = 120 px on each side. listAdapter must
        // already exist from setupViews.
        int tableWidth = Variables.screenWidthForPortrait / 2;
        int rightMarginBase = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabCallListDetail.getTabAt(i);
            if (tab != null) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    // The margins go on the custom view's parent, the tab's own container; the
                    // cast assumes its layout params support margins.
                    View parent = (View) customView.getParent();
                    if (parent != null) {
                        int fixWith = listAdapter.tabCodes[i];
                        rightMarginBase = (tableWidth - Methods.dpToPx(getHostActivity(), fixWith)) / 2;
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
                        layoutParams.rightMargin = rightMarginBase;
                        layoutParams.leftMargin = rightMarginBase;
                        parent.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    private void setupViews() {
        listAdapter = new SmartCallListDetailTabAdapter(getHostActivity(), callListInfo);
        viewPageCallListDetail.setAdapter(listAdapter);
        tabCallListDetail.setupWithViewPager(viewPageCallListDetail);
        // setupWithViewPager creates the tabs from the adapter, so custom views can only be
        // attached after it, in the loop below.
        viewPageCallListDetail.setCurrentItem(0);

        for (int i = 0; i < listAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabCallListDetail.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(listAdapter.createTabView(i));
            }
        }
        // Replaces the app bar's CoordinatorLayout behaviour with a FlingBehavior built around the
        // app bar.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarCallListDetail.getLayoutParams();
        FlingBehavior flingBehavior = new FlingBehavior(appBarCallListDetail);
        layoutParams.setBehavior(flingBehavior);

        // Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, giving the icon's
        // natural width before layout; the left margin then puts its right edge 10 dp from the
        // screen edge, e.g. 1080 - 30 - 150 = 900 px for a 150 px icon at 3 px per dp.
        ivStartCallList.measure(0, 0);
        CoordinatorLayout.LayoutParams layoutParamsIvStartCallList = (CoordinatorLayout.LayoutParams) ivStartCallList.getLayoutParams();
        layoutParamsIvStartCallList.leftMargin = Variables.screenWidthForPortrait - Methods.dpToPx(getHostActivity(), 10) - ivStartCallList.getMeasuredWidth();
        ivStartCallList.setLayoutParams(layoutParamsIvStartCallList);

        // Hidden only when an entity is present with no unfinished tasks (0 or fewer); a null
        // entity leaves the button visible, and updateHeaderInfo can later change either state.
        if (callListInfo != null && callListInfo.unfinishedTaskCount < 1) {
            ivStartCallList.setVisibility(View.GONE);
        } else {
            ivStartCallList.setVisibility(View.VISIBLE);
        }
    }


    private void bindListeners() {
        // The null checks keep a repeated call from adding a second subscription; both lambdas
        // receive every object posted on the bus and filter it by value or by type.
        if (listUpdateSubscription == null) {
            listUpdateSubscription = BusProvider.getInstance().observe().subscribe(data ->
                    onListUpdateEvent(data));
        }
        if (voBeanSubscription == null) {
            voBeanSubscription = BusProvider.getInstance().observe().subscribe(data ->
                    onVoBeanEvent(data));
        }

        ivStartCallList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no entity the tap does nothing; otherwise the dialog opens and the
                // from-type picks which analytics names are logged.
                if (callListInfo != null) {
                    showStartCallDialog(callListInfo);
                    if (fromType == CallListTypeEnum.SMART_OVERDUE.getValue()) {
                        GaProvider.trackEvent("Call_Overdue", "Click Overdue_Call Back");
                        GaProvider.logFirebaseEvent("Call", "Call_smartcalllist_overdue_call");
                    } else {
                        // 点击today的按钮
                        GaProvider.trackEvent("Call_Today's", "Click Today's_Call Back");
                        GaProvider.logFirebaseEvent("Call", "Call_smartcalllist_today_call");
                    }
                }
            }
        });

        viewPageCallListDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Logs a slide event on each page selection; only SMART_TODAY gets the today name,
                // so any other from-type logs the overdue one.
                if (fromType == CallListTypeEnum.SMART_TODAY.getValue()) {
                    GaProvider.logFirebaseEvent("Call", "Call_smartcalllist_today_slide");
                } else {
                    GaProvider.logFirebaseEvent("Call", "Call_smartcalllist_overdue_slide");
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Every start returns the pager to the first tab.
        viewPageCallListDetail.setCurrentItem(0);
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Tears down what onCreateView set up; the null guards cover a destroy that happens before
        // the adapter or subscriptions exist.
        if (listAdapter != null) {
            listAdapter.destroyAll();
        }

        if (listUpdateSubscription != null) {
            listUpdateSubscription.dispose();
        }
        if (voBeanSubscription != null) {
            voBeanSubscription.dispose();
        }

    }

    private void onListUpdateEvent(Object data) throws Exception {
        // Reacts only to this exact string; any other posted object, including the VoBean events,
        // is ignored here.
        if (data.equals("call_list_detail_update")) {
            if (listAdapter != null) {
                listAdapter.setDialboardEnabled(true);
                listAdapter.refreshLeadList();
            }
        }
    }

    private void onVoBeanEvent(Object data) throws Exception {
        // The header changes only for this event type carrying a non-null VoBean.
        if (data instanceof Events.SmartCallListVoBeanEvent) {
            CallListDetailDashboardData.DialerCallListVoBean callListVoBean = ((Events.SmartCallListVoBeanEvent) data).getCallListVoBean();
            if (callListVoBean != null) {
                updateHeaderInfo(callListVoBean);
            }
        }
    }

    /*View 默认信息*/
    private void showDefaultInfo() {
        // Placeholder values shown until updateHeaderInfo runs on a bus event: owner N/A,
        // not-called text, the smart list title and a zero size.
        tvCallListDetailOwner.setText(EstateApplication.getContext().getResources().getString(R.string.N_A));
        tvCallListDetailLastTouch.setText(getHostActivity().getResources().getString(R.string.call_list_not_call));
        tvCallListDetailType.setText(EstateApplication.getContext().getResources().getString(R.string.smart_call_list_title));
        tvCallListDetailSize.setText(EstateApplication.getContext().getResources().getString(R.string.zero));
    }

    /**
     * View 展示更新信息
     *
     * @param callListDetailInfo
     */
    private void updateHeaderInfo(CallListDetailDashboardData.DialerCallListVoBean callListDetailInfo) {
        callListStatus = callListDetailInfo.getStatus();

        // An end time of 0 or less means no call has ended, so the not-called text is shown
        // instead of a date.
        if (callListDetailInfo.getEndTime() > 0) {
            tvCallListDetailLastTouch.setText(DateFormat.formatMonthDayOptional(callListDetailInfo.getEndTime(), true, true));
        } else {
            tvCallListDetailLastTouch.setText(getHostActivity().getResources().getString(R.string.call_list_not_call));
        }

        // An empty owner name keeps the text already there, such as the N/A placeholder.
        if (!TextUtils.isEmpty(callListDetailInfo.getOnwerName())) {
            tvCallListDetailOwner.setText(callListDetailInfo.getOnwerName());
        }

        tvCallListDetailSize.setText(callListDetailInfo.getSize() + "");
        // The button shows only when size exceeds the contact count: size 6 with 5 contacts shows
        // it, size 5 with 5 hides it.
        if (callListDetailInfo.getSize() <= callListDetailInfo.getNumberOfContacts()) {
            ivStartCallList.setVisibility(View.GONE);
        } else {
            ivStartCallList.setVisibility(View.VISIBLE);
        }

    }


    /**
     * 显示开始打电话的dialog
     */
    private void showStartCallDialog(SmartCallListInfo.SmartCallListsBaseInfoVosBean callListInfo) {
        // Tapping outside does not dismiss the dialog; only OK or close end it, and close does
        // nothing more.
        CallListStartCallDialog startCallDialog = new CallListStartCallDialog(getHostActivity(), false, 0, true);
        startCallDialog.setCanceledOnTouchOutside(false);
        startCallDialog.setOkText("Call Me");
        startCallDialog.setContentText(getHostActivity().getResources().getString(R.string.before_call_list_tip_dialog_body));
        startCallDialog.setOnOkClickListener(new CallListStartCallDialog.IOnOKCLickListener() {
            @Override
            public void onOk(String leadKey, int position) {
                // The dialog's lead key and position go straight to the request, and the position
                // is passed on as the result page's type argument.
                startCallAndShowResult(callListInfo.id, leadKey, position);
            }
        });
        startCallDialog.setOnCloseClickListener(new CallListStartCallDialog.IOnCloseCLickListener() {
            @Override
            public void onClose() {

            }
        });
        startCallDialog.show();
    }

    /**
     * 从服务器端加载数据
     *
     * @param callListId
     * @param leadKey
     * @param type
     */
    private void startCallAndShowResult(long callListId, String leadKey, int type) {
        // The loading view covers the request; both callbacks hide it, and a failure status is
        // otherwise dropped.
        showLoadingView();
        CallListResultCallUtil.requestCallLead(callListId, leadKey, new CallListResultCallUtil.CallLeadServerListener() {
            @Override
            public void onSuccess(CallingPageDataEntity.CallingPageDataBean bean) {
                hideLoadingView();
                // The name is joined and then trimmed, so first name "Ann" with an empty last name
                // gives "Ann" rather than "Ann ".
                CallListTabCallResultFragment.launchFragment(getHostActivity()
                        , callListId, leadKey, type, bean.callRecordId, (bean.leadFirstName + " " + bean.leadLastName).trim(), false, true);
            }

            @Override
            public void onFailure(int status) {
                hideLoadingView();
            }
        });
    }


    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        // Inflated without a parent, so the returned view carries no layout params from the
        // container.
        View parent = LayoutInflater.from(context).inflate(R.layout.call_list_tab_middle_view_layout, null);
        leadNameView = parent.findViewById(R.id.tv_call_list_tab_lead_name);
        callDurationView = parent.findViewById(R.id.tv_call_list_tab_call_duration);
        //默认情况下的显示
        if (fromType == CallListTypeEnum.SMART_OVERDUE.getValue()) {
            leadNameView.setText(CallListTypeEnum.SMART_OVERDUE.getName());
        } else {
            leadNameView.setText(CallListTypeEnum.SMART_TODAY.getName());
        }

        //默认情况下的显示
        if (callListInfo != null) {
            if (callListInfo.syncStatus) {
                callDurationView.setText(syncOnText);
                callDurationView.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_20c472));
            } else {
                callDurationView.setText(syncOffText);
                callDurationView.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_a0a3af));
            }
        } else {
            callDurationView.setText(syncOffText);
            callDurationView.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_a0a3af));
        }
        return parent;
    }

    /**
     * Field initialisers run during construction, so both strings are ready whenever
     * createRightTitleView runs, even though they are declared after it.
     */
    String syncOnText = EstateApplication.getContext().getResources().getString(R.string.smart_call_list_detail_sync_on);

    String syncOffText =  EstateApplication.getContext().getResources().getString(R.string.smart_call_list_detail_sync_off);

    /**
     * Packs the entity and from-type under the keys onEnterCreated reads; inside a BaseActivity
     * the fragment is pushed on that activity, otherwise it opens through TerminalIAcitvity.
     */
    public static void show(Context context, int fromType, @NonNull SmartCallListInfo.SmartCallListsBaseInfoVosBean calllist) {
        Bundle args = new Bundle();
        args.putParcelable("call_list_entity", calllist);
        args.putInt("from", fromType);
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startFragmentInternal(DialerSmartListDetailTabFragment.class, args, null);
        } else {
            TerminalIAcitvity.launchPage(context, DialerSmartListDetailTabFragment.class, args);
        }
    }


}

/*
 * Shows a lead's engagement list: its buyer and seller property alerts plus a market report entry,
 * for the lead id and type passed in the fragment arguments. On first view creation it draws
 * whatever JSON was cached for the lead, then fetches the alerts. The alert response decides
 * whether to fetch the market report or show an upgrade prompt, and the market report response
 * fills the list and posts the engagement count on the bus. Broadcast receivers and a bus
 * subscription trigger reloads after a delete, a lead update or a saved edit. Receivers and
 * subscriptions are released in onEnterDestroyed.
 */
package com.meltavex.estate.android.people.lead.timeline.detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.adapter.DetailEngagementAdapter;
import com.meltavex.estate.android.people.alert.PeopleAlertEmailFragment;
import com.meltavex.estate.android.people.alert.PeopleAlertItem;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.UpgradeEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Detail Engagement 界面
 */
public class LeadEngagementFragment extends BaseFragment {
    /**
     * Inflated once and kept; when onCreateView finds it already set, the fragment treats the call
     * as a return visit and skips initialization and loading.
     */
    private View contentView;
    private Context context;
    /**
     * Read from the "lead_id" argument and used both in every request and, as
     * String.valueOf(leadId), as the cache key for all three cache entries.
     */
    private long leadId;
    private int leadType; // leadDetail  leadType
    private XRecyclerView recyclerView;
    private RvEmptyView emptyView;
    private DetailEngagementAdapter engagementAdapter;
    private CommonCenterDialog deleteDialog;
    private UpgradeEmptyView upgradeView;
    private WeakReference<Activity> activityRef;

    private Disposable busSubscription;
    private Disposable editSubscription;

    private LeadDetailInfo leadDetailInfo;

    /**
     * True only when there are no alert items and no market report; loadAlerts shows the loading
     * view only in that case, so cached content stays visible while it refreshes.
     */
    private boolean noAlertData = false;
    /**
     * Set from the action dialog before the delete confirmation opens; deleteAlert reads its
     * alertId once the user confirms.
     */
    private PeopleAlertItem selectedItem = new PeopleAlertItem();
    private JsonValue alertDataValue = null;

    private JsonValue marketDataValue = null;
    /**
     * Filled from the market report response or cache and kept across reloads; it is not cleared
     * when a later market report request fails.
     */
    public PeopleAlertItem marketReportItem = null;
    List<PeopleAlertItem> alertItems = null;

    private boolean firstLoad = true;

    /**
     * deleteAlert broadcasts this action after a successful delete, so this receiver re-fetches
     * the alerts.
     */
    private BroadcastReceiver alertDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAlerts();
        }
    };

    /**
     * Only the four type_name values listed below reload alerts and lead detail; a missing bundle,
     * missing key or empty name is ignored.
     */
    private BroadcastReceiver leadDetailUpdateReceiver = new BroadcastReceiver() {
        @TargetApi(21)
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle extraData = intent.getExtras();
            if (extraData != null && extraData.containsKey("type_name")) {
                String type_name = extraData.getString("type_name");
                if (!TextUtils.isEmpty(type_name)) {
                    if (type_name.equals("default_type_update_lead_info")
                            || type_name.equals("type_delete_lead")
                            || type_name.equals("type_add_or_delete_drip_mails")
                            || type_name.equals("type_choose_group")) {
                        loadAlerts();
                        loadLeadDetail();
                    }
                }
            }
        }
    };

    /**
     * Posts a count from the alerts alone, then creates the upgrade view on first use and rebinds
     * it each time, passing true for the flag when the current user's account level is 0.
     */
    private void showUpgradePrompt() {
        postEngagementCount(alertItems, null);
        if (upgradeView == null) {
            upgradeView = new UpgradeEmptyView((ViewGroup) contentView, activityRef.get());
        }
        upgradeView.bindContent(
                R.drawable.upgrade_footer_background_blue, R.string.upgrade_engagement_body,
                ModuleProvider.getInstance().getUserRepo().getCurrentUser().getAccountLevel() == 0, true, 50);
    }

    /**
     * 结果处理
     * @param value
     * @param setNoAlertData
     * @param marketType 0: alert data, 1: market report
     */
    private void handleAlertResponse(final JsonValue value, boolean setNoAlertData, final int marketType) {
        // The alert response keeps its payload under "data"; either flag that is absent is treated
        // as false, and the subscribed value goes to both settings and the adapter.
        if (marketType == 0) {
            JsonObject dataObj = ((JsonObject)value).getJsonObject("data");
            boolean subscribed = dataObj.containsKey("isSubscribed") && dataObj.getBool("isSubscribed");
            SettingManager.getInstance().setAlertSubscribed(subscribed);
            boolean lackData = dataObj.containsKey("isLackData") && dataObj.getBool("isLackData");
            engagementAdapter.setSubscribed(subscribed);
            engagementAdapter.setLackData(lackData);
            alertItems = PeopleAlertItem.parseData(dataObj);
            // Pro, Premium and Enterprise users always go on to fetch the market report. Other
            // users fetch it only when at least one alert exists, and otherwise get the upgrade
            // prompt. Cached alerts pass through here too, so reading the cache can already start
            // a network request.
            if (SettingManager.getInstance().isProUser() || SettingManager.getInstance().isPremiumUser()
                    || SettingManager.getInstance().isEnterpriseUser()) {
                loadMarketReport();
            } else {
                if (alertItems != null && alertItems.size() > 0) {
                    loadMarketReport();
                } else {
                    runOnUiThreadIfAttached(
                            () -> showUpgradePrompt()
                    );
                }
            }

        } else if(marketType == 1) {
            // Unlike the alert response, the market report is parsed from the whole object, not
            // from a "data" child.
            JsonObject marketDataObj = (JsonObject) value;
            if (marketDataObj != null) {
                marketReportItem = PeopleAlertItem.parseMarketItem(marketDataObj);
            }
        }

        // Only the cache path passes true; network responses leave noAlertData as it was.
        if(setNoAlertData) {
            noAlertData = ((alertItems == null || alertItems.size() <= 0)
                    && marketReportItem == null);
        }
    }

    /**
     * Count is the number of alerts plus the report's marketReportNum, e.g. 3 alerts and a report
     * with marketReportNum 2 post 5; a null list or report adds nothing.
     */
    private void postEngagementCount(List<PeopleAlertItem> alertItems, PeopleAlertItem marketReportItem) {
        int count = 0;
        if (alertItems != null) {
            count += alertItems.size();
        }
        if (marketReportItem != null) {
            count += marketReportItem.marketReportNum;
        }
        BusProvider.getInstance().post(new Events.UpdateEngagementNumEvent(count));
    }

    /**
     * Runs on the UI thread only while attached. With updateEmpty false the empty view is left
     * alone, so a stale or missing cache does not flash the empty state.
     */
    private void updateListView(final List<PeopleAlertItem> items, final PeopleAlertItem marketReportItem,
                                final boolean updateEmpty) {
        runOnUiThreadIfAttached(
                new Runnable() {
                    @Override
                    public void run() {
                        engagementAdapter.setData(items, marketReportItem);

                        if (updateEmpty) {
                            if (engagementAdapter.getItemCount() <= 0) {
                                emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content,
                                        R.string.empty_engagement_str, false);
                            } else {
                                emptyView.hide();
                            }
                        }
                    }
                }
        );
    }

    /**
     * The loading view is hidden whatever the result; on success the delete broadcast makes
     * alertDeleteReceiver reload the list.
     */
    private void deleteAlert() {
        if(!isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.removeLeadAlert(leadId, selectedItem.alertId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();

                if (Methods.noError(jsonValue)) {
                    Intent it = new Intent("alert_fragment_delete_action");
                    getHostActivity().sendBroadcast(it);
                }
            }
        });
    }

    /**
     * On success the response is handled first and then cached under "AlertFragmentdata" for this
     * lead; an error response only hides the loading view. The list itself is redrawn later by the
     * market report callback, not here.
     */
    private void loadAlerts() {
        if(!isLoadingVisible() && noAlertData) {
            showLoadingView();
        }
        ServiceProvider.getAlertMap(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    handleAlertResponse(jsonValue, false, 0);
                    JsonCache.saveJsonById("AlertFragmentdata", String.valueOf(leadId), jsonValue);
                }
            }
        });
    }

    /**
     * If the market report cache entry is missing, noAlertData is computed here from the alerts
     * alone, so the loading rule in loadAlerts still holds.
     */
    private void loadCachedAlerts() {
        JsonValue cachedAlerts = JsonCache.getCachedJsonById("AlertFragmentdata",
                String.valueOf(leadId));
        JsonValue cachedMarketReport = JsonCache.getCachedJsonById("AlertFragmentMarket",
                String.valueOf(leadId));
        if(cachedAlerts != null && cachedAlerts instanceof  JsonObject) {
            handleAlertResponse(cachedAlerts, true, 0);
        }
        if(cachedMarketReport != null && cachedMarketReport instanceof JsonObject) {
            handleAlertResponse(cachedMarketReport, true, 1);
        } else {
            noAlertData = ((alertItems == null || alertItems.size() <= 0)
                    && marketReportItem == null);
        }

        // Draws cached data without changing the empty view.
        updateListView(alertItems, marketReportItem, false);
    }

    /**
     * Parses the lead detail on the UI thread and caches the raw response under "LeadDetailInfo";
     * showItemActions relies on the parsed drip mails to offer the Edit entry.
     */
    private void loadLeadDetail() {
        ServiceProvider.getLeadDetail(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue, true)) {
                    final JsonObject data = ((JsonObject)jsonValue).getJsonObject("data");

                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            leadDetailInfo = LeadDetailInfo.fromJson(data);
                            engagementAdapter.setEmailStatus(leadDetailInfo.lead.emailValid);
                        }
                    });

                    JsonCache.saveJsonById("LeadDetailInfo", "" + leadId, jsonValue);
                }
            }
        });
    }

    /**
     * On failure the empty view follows the adapter's current item count. In both cases the list
     * is redrawn with updateEmpty true and the count is posted, so the alerts still show when the
     * market report fails.
     */
    private void loadMarketReport() {
        ServiceProvider.getMarketReport(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    handleAlertResponse(jsonValue, false, 1);
                    JsonCache.saveJsonById("AlertFragmentMarket", String.valueOf(leadId), jsonValue);
                } else {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (engagementAdapter.getItemCount() <= 0) {
                                emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content,
                                        R.string.empty_engagement_str, false);
                            }  else {
                                emptyView.hide();
                            }
                        }
                    });
                }

                updateListView(alertItems, marketReportItem, true);
                postEngagementCount(alertItems, marketReportItem);
            }
        });
    }

    /**
     * Built once; its OK button runs deleteAlert for whatever selectedItem holds at that moment.
     */
    private void initDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CommonCenterDialog(getHostActivity());
            deleteDialog.setBody(getHostResources().getString(R.string.alert_delete_dialog_str));
            deleteDialog.setTitleVisible(false);
            deleteDialog.setOkText(getHostResources().getString(R.string.delete_action));
            deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    deleteAlert();
                }
            });
        }
    }

    /**
     * Market report items are tracked and get no menu. Other items get "Edit" only when the isDrip
     * checks all pass: Premium user, drip mail enabled, lead detail loaded with at least one drip
     * mail, drip permission, and item type not 2. The handlers switch on the menu position, so the
     * order of these arrays must match their case numbers.
     */
    private void showItemActions(View view, final int position) {
        String[] editAndDeleteItem = {"Edit", "Delete", "Check Sending Emails"};
        String[] deleteItem = {"Delete", "Check Sending Emails"};
        final PeopleAlertItem item = engagementAdapter.getItem(position);
        // drip 仅仅对 相关权限 开发
        boolean isDrip = SettingManager.getInstance().isPremiumUser()
                && SettingManager.getInstance().isDripMailEnabled()

                // 拥有足够的 drip mails
                && this.leadDetailInfo != null && this.leadDetailInfo.dripMails != null
                && this.leadDetailInfo.dripMails.size() > 0
                && SettingManager.getInstance().hasDripMailPermission()

                && item.type != 2;

        if (item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_MARKET) {
            GaProvider.trackEvent("Lead Details_Engagement", "Click Market Report");
            return;
        } else if(item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_BUYER) {
            GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click", "Buyer Alert");
        } else if(item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_SELLER) {
            GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click", "Seller Alert");
        }

        // Three-entry menu (Edit, Delete, Check Sending Emails) handled by handleEditMenuClick.
        if (isDrip) {
            new EstateDialog.Builder(VarComponent.getAppActivity())
                    .setCheckedItems(1, null)
                    .setItems(editAndDeleteItem, (adapterView, itemView, itemPosition, id) -> handleEditMenuClick(item, adapterView, itemView, itemPosition, id))
                    .create().show();
        } else {
            // Two-entry menu handled by handleDeleteMenuClick, whose positions are shifted down by
            // one.
            new EstateDialog.Builder(VarComponent.getAppActivity())
                    .setCheckedItems(1, null)
                    .setItems(deleteItem, (adapterView, itemView, itemPosition, id) -> handleDeleteMenuClick(item, adapterView, itemView, itemPosition, id))
                    .create().show();
        }
    }

    private void openWebPage(String webUrl) throws Exception {
       BaseWebViewFragment.openUrl(context, webUrl);
    }

    /**
     * Position 0 asks the repository for an edit URL, with editType 2 for a buyer alert and 1 for
     * any other type, fetches it on the io scheduler and opens it on the main thread. Any earlier
     * request is disposed first, so only the latest one opens a page. Position 1 stores the item
     * and opens the delete confirmation; position 2 opens the alert's sent emails.
     */
    private void handleEditMenuClick(PeopleAlertItem item, AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                // edit alert
                int editType = -1;
                if (item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_BUYER) {
                    GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click_edit", "Buyer Alert");
                    editType = 2;
                } else {
                    GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click_edit", "Seller Alert");
                    editType = 1;
                }

                if (editSubscription != null) {
                    editSubscription.dispose();
                }
                editSubscription = ModuleProvider.getInstance().getLeadRepo()
                        .getEditAlertUrl(
                                item.alertId, editType, leadId, leadType
                        )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new io.reactivex.functions.Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                openWebPage(s);
                            }
                        });
                break;
            case 1:
                selectedItem = item;
                if (deleteDialog != null) {
                    deleteDialog.show();
                }

                if (item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_BUYER) {
                    GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click_delete", "Buyer Alert");
                } else {
                    GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click_delete", "Seller Alert");
                }
                break;
            case 2:
                PeopleAlertEmailFragment.launch(getHostActivity(), item.alertId, item.leadId);
                if (item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_BUYER) {
                    GaProvider.trackEvent("Lead Details_Engagement", "Click Buyer Property Alert");
                } else if(item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_SELLER) {
                    GaProvider.trackEvent("Lead Details_Engagement", "Click Seller Property Alert");
                }
                break;
        }
    }

    /**
     * Same delete and sent-email actions as the three-entry menu, at positions 0 and 1 because the
     * Edit entry is absent.
     */
    private void handleDeleteMenuClick(PeopleAlertItem item, AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                selectedItem = item;
                if (deleteDialog != null) {
                    deleteDialog.show();
                }

                if (item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_BUYER) {
                    GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click_delete", "Buyer Alert");
                } else {
                    GaProvider.trackEventWithLabel("Leaddetail_tab", "Detail_engagement_click_delete", "Seller Alert");
                }
                break;
            case 1:
                PeopleAlertEmailFragment.launch(getHostActivity(), item.alertId, item.leadId);
                if (item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_BUYER) {
                    GaProvider.trackEvent("Lead Details_Engagement", "Click Buyer Property Alert");
                } else if(item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_SELLER) {
                    GaProvider.trackEvent("Lead Details_Engagement", "Click Seller Property Alert");
                }
                break;
        }
    }

    /**
     * Only the string "refresh alert" is acted on; every other bus event, including the count
     * events this fragment posts, fails the equals check and is ignored.
     */
    private void onBusEvent(Object event) throws Exception {
        if (event.equals("refresh alert")) {
            Methods.showToast("Saved successfully", true);
            loadAlerts();
        }
    }

    /**
     * Lets the host hand over lead detail it already holds, so the Edit entry can be offered
     * before loadLeadDetail returns.
     */
    public void setLeadDetailInfo(LeadDetailInfo leadDetailInfo) {
        this.leadDetailInfo = leadDetailInfo;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only a freshly inflated view loads data; a reused view keeps the adapter's existing
        // content.
        if (firstLoad) {
            loadCachedAlerts();
            loadAlerts();
        }

        // Both receivers are registered on the host activity and removed in onEnterDestroyed.
        getHostActivity().registerReceiver(alertDeleteReceiver, new IntentFilter("alert_fragment_delete_action"));
        getHostActivity().registerReceiver(leadDetailUpdateReceiver, new IntentFilter("action_lead_detail_info_update"));

        // Disposing first leaves a single active bus subscription after repeated view creation.
        if (busSubscription != null) {
            busSubscription.dispose();
        }
        busSubscription = BusProvider.getInstance().observe()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> onBusEvent(o));
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        showTitleBar = false;

        // Without "lead_id" both fields keep their default of 0; lead type is read only alongside
        // the id.
        if (arguments != null && arguments.containsKey("lead_id")) {
            leadId = arguments.getLong("lead_id", -1L);
            leadType = arguments.getInt("lead_type");
        }
    }

    /**
     * The inflated view is cached in contentView, and firstLoad records whether this call inflated
     * it, which gates both initViews and the first load.
     */
    @Override
    protected View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        context = getHostActivity();
        if (contentView == null) {
            contentView = inflate.inflate(R.layout.detail_engagement_layout, container);
            firstLoad = true;
        } else {
            firstLoad = false;
        }

        // The loading overlay is shown on every call; the network callbacks hide it.
        showLoading((ViewGroup) contentView);
        if (firstLoad) {
            initViews();
        }
        return contentView;
    }

    /**
     * Pull-to-refresh and load-more are turned off, so the list only changes through the reload
     * paths. The activity is kept only weakly for the upgrade view, and the delete dialog is
     * prepared here so the menus can show it.
     */
    public void initViews() {
        recyclerView = (XRecyclerView) contentView.findViewById(R.id.engagement_rv);

        engagementAdapter = new DetailEngagementAdapter(getHostActivity(), leadType);
        engagementAdapter.setOnItemClickListener((view, position) -> showItemActions(view, position));

        recyclerView.setAdapter(engagementAdapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        emptyView = new RvEmptyView((ViewGroup) contentView, recyclerView);
        activityRef = new WeakReference<>(getHostActivity());

        initDeleteDialog();
    }

    /**
     * Receivers are unregistered only when a host activity is still available; both Rx
     * subscriptions are then disposed so no callback runs after destruction.
     */
    @Override
    public void onEnterDestroyed() {
        if(getHostActivity() != null) {
            getHostActivity().unregisterReceiver(alertDeleteReceiver);
            getHostActivity().unregisterReceiver(leadDetailUpdateReceiver);
        }
        super.onEnterDestroyed();

        if (busSubscription != null) {
            busSubscription.dispose();
        }
        if (editSubscription != null) {
            editSubscription.dispose();
        }
    }
}

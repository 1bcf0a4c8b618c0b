/*
 * Lists the emails sent for one alert, opens each email in a dialog and can delete the alert after
 * confirmation. onEnterCreated reads alertId and leadId from the arguments; onCreateView then
 * builds the views and calls loadData, which shows any cached list first and then fetches from the
 * server. A cached list with at least one email clears needsLoading, so the fetch runs without
 * showing the loading view. Server replies arrive in INetResponse callbacks and touch views only
 * through runOnUiThreadIfAttached. Tapping a row fetches that email's full content and shows it in
 * an EmailViewDialog.
 */
package com.meltavex.estate.android.people.alert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

/*
 * Alert Email 邮件预览界面
 */
public class PeopleAlertEmailFragment extends BaseFragment {

    private View rootView;
    private ScrollOverListView listView;
    private View emptyView;
    private TextView emptyText;
    private ImageView emptyImage;
    private TextView bottomButton;

    /**
     * Stays 0 when the launch arguments lack the key.
     */
    private long alertId = 0;
    private long leadId = 0;


    private PeopleAlertEmailAdapter adapter;
    private EmailViewDialog.Builder emailDialogBuilder;


    private CommonCenterDialog deleteDialog;


    /**
     * True when the cache gave no usable list or an empty one; fetchEmails uses it to decide
     * whether to show the loading view.
     */
    private boolean needsLoading = false;


    /**
     * On a reply with status code 0 the host activity finishes and "alert_fragment_delete_action"
     * is broadcast; any other code shows a failure toast. When Methods.noError fails, only the
     * loading view is hidden.
     */
    private void deleteAlert() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.removeLeadAlert(leadId, alertId,new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                hideLoadingView();
                JsonObject json = (JsonObject) jsonValue;
                if (Methods.noError(json)) {
                    JsonObject status = json.getJsonObject("status");
                    int code = (int) status.getNum("code");
                    String msg = status.getString("msg");
                    if (code == 0) {
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                getHostActivity().finish();
                                Intent intent = new Intent(
                                        "alert_fragment_delete_action");
                                getHostActivity().sendBroadcast(intent);
                            }
                        });

                    } else {
                        Methods.showToast(R.string.follow_ups_delete_fail_toast,
                                false);
                    }
                }

            }
        });
    }
    /**
     * 缓存 邮件列表
     */
    private void loadCachedEmails() {
        // The cache entry is keyed by the signed-in host user id and the alert id.
        JsonValue cachedAlerts = JsonCache.getCachedJsonById("AlertEmailFragmentdata", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) + "_" + alertId);
        // Only a cached JsonObject is used; no entry or any other value sets needsLoading so
        // fetchEmails shows the loading view.
        if (cachedAlerts != null && cachedAlerts instanceof JsonObject) {
            handleEmailList(cachedAlerts, true);
        }
        else {
            needsLoading = true;
        }
    }

    // 从 服务器 加载邮件列表
    private void fetchEmails() {
        // The request is always sent; only the loading view depends on the cache result.
        if (!isLoadingVisible() && needsLoading) {
            showLoadingView();
        }
        ServiceProvider.getAlertMails(alertId,new INetResponse() {
            @Override
            public void handleResult(INetRequest arg0, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    handleEmailList(jsonValue, false);
                    // Saved under the same key loadCachedEmails reads, after the list is shown, so
                    // the next visit can show this list before refetching.
                    JsonCache.saveJsonById("AlertEmailFragmentdata", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) + "_" + alertId, jsonValue);
                }
                else {
                    // On an error the current rows are kept, and the empty view appears only if
                    // the adapter holds nothing.
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter.getCount() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
        );
    }

    /*
     * 获取邮件内容，并显示
     */
    private void openEmail(PeopleAlertEmailItem emailItem) {
        showLoadingView();
        // Requests the email by the item's queryId with the "enter" action. A dialog appears only
        // when the reply has data.archive and Email.fill gives an email with non-null subject and
        // htmlBody; otherwise only the loading view is hidden.
        ServiceProvider.getNextEmail(leadId, emailItem.queryId, "enter",new INetResponse() {
            @Override
            public void handleResult(INetRequest arg0, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue)) {
                    JsonObject jObject = (JsonObject) jsonValue;
                    if (jObject != null) {
                        JsonObject data = jObject.getJsonObject("data");
                        if (data != null) {
                            JsonObject archive = data.containsKey("archive") ?
                                    data.getJsonObject("archive") : null;
                            if (archive != null) {
                                final Email email = Email.fill(archive);
                                if (email != null && email.subject != null && email.htmlBody != null) {
                                    runOnUiThreadIfAttached(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The shared builder makes a new dialog with this
                                            // email's content on each tap.
                                            emailDialogBuilder.setEmailContent(email.subject, email.htmlBody).build().show();
                                        }
                                    });

                                }
                            }

                        }
                    }
                }
            }
        }
        );

    }

    /**
     * The cache is read first so needsLoading is set before fetchEmails decides whether to show
     * the loading view.
     */
    private void loadData() {
        loadCachedEmails();
        fetchEmails();
    }




    // 对话框
    private void initDeleteDialog() {
        // Confirmation dialog with its title hidden and the OK button labelled with delete_action;
        // OK runs deleteAlert.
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
    /*
     * 从服务器获取的邮件列表数据中解析出实体类并显示在界面上
     */
    private void handleEmailList(JsonValue jsonValue, boolean isCached) {
        // Both cached and fetched values are cast to JsonObject here.
        JsonObject jsonObject = (JsonObject) jsonValue;
        JsonArray data = jsonObject.getJsonArray("data");
        // A missing data array shows an empty list and leaves needsLoading unchanged.
        if (data == null) {
            showEmails(null);
            return;
        }

        List<PeopleAlertEmailItem> itemList = PeopleAlertEmailItem.parseList(data);
        if(isCached) {
            // For cached input an empty list sets needsLoading so the fetch shows the loading
            // view; fetched input leaves the flag alone.
            needsLoading = itemList.size() <= 0;
        }
        showEmails(itemList);
    }

    /*
     * 显示邮件列表数据
     */
    private void showEmails(final List<PeopleAlertEmailItem> emails) {
        // The adapter and empty view change only on the UI thread and only while attached, because
        // this runs from network callbacks too.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(emails);
                if (adapter.getCount() <= 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    /*
     * 初始化界面布局
     */
    private void initViews(View view) {
        listView = (ScrollOverListView) view
                .findViewById(R.id.people_alert_email_list);

        adapter = new PeopleAlertEmailAdapter(getHostActivity());
        listView.setAdapter(adapter);
        // empty view
        emptyView = view.findViewById(R.id.empty_view);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.people_common_empty_image);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(getHostResources().getString(R.string.empty_alert_email_str));
        emptyText.setGravity(Gravity.CENTER_HORIZONTAL);
        bottomButton = (TextView) emptyView.findViewById(R.id.bottom_btn);
        bottomButton.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        listView.setHideHeader();
        listView .setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions count the list's header views, which are subtracted to get the adapter
                // index; taps on headers give a negative index and are ignored.
                if (position
                        - listView.getHeaderViewsCount() >= 0) {
                    PeopleAlertEmailItem email = adapter.getItem(position
                            - listView.getHeaderViewsCount());
                    if (email != null) {
                        openEmail(email);
                    }
                }
            }
        });

        // Created once and reused for every opened email.
        emailDialogBuilder = new EmailViewDialog.Builder(getHostActivity());
        initDeleteDialog();
    }

    @Override
    public String getPageTitle() {
        return getHostActivity().getResources().getString(R.string.people_alert_email_title);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup superContainer) {
        // create back button
        ImageView backButton = TitleBarUtils.createBackButton(context);
        backButton.setImageDrawable(context.getResources().getDrawable(R.drawable.common_btn_back));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getHostActivity().finish();
            }
        });

        return backButton;
    }


    @Override
    public View createTitleView(Context context, ViewGroup superContainer) {
        return null;
    }

    /**
     * The keys "alertId" and "leadId" match those read in onEnterCreated.
     */
    public static void launch(Context context, long alertId, long leaderId) {
        Bundle args = new Bundle();

        args.putLong("alertId", alertId);
        args.putLong("leadId", leaderId);
        TerminalIAcitvity.launchPage(context,
                PeopleAlertEmailFragment.class, args);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            if (arguments.containsKey("alertId")) {
                alertId = arguments.getLong("alertId");
            }
            if (arguments.containsKey("leadId")) {
                leadId = arguments.getLong("leadId");
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.people_alert_email_layout, null);
        // The loading view is set up on the root before loadData, which may show it.
        showLoading((ViewGroup)rootView);
        initViews(rootView);
        loadData();
        return rootView;
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
    }
}

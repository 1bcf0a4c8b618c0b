/*
 * Shows one lead email (query mode, when threadId is 0) or a whole email thread (thread mode) in a
 * pull-to-refresh list, with up/down buttons in the title bar and a count row that opens the
 * lead's coverage list. Arguments or a push broadcast fill the fields, then requestEmails picks
 * the request by threadId and the callback parses the JSON. The parse step stores upAvailable,
 * downAvailable, totalCount, subjectName and the next queryId or threadId, and showEmails then
 * updates the title, buttons, count row and adapter. Other broadcasts reload the list or finish
 * the host activity.
 */
package com.meltavex.estate.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.Email;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Network callbacks and the UI runnables they post share the fields below, so each response
 * changes the state that the next up/down or refresh request is built from.
 */
public class EmailSubjectCoverageFragment extends BaseFragment implements OnPullDownListener,View.OnClickListener{
    private XRecyclerView recyclerView;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    private EmailSubjectCoverageAdapter adapter;
    private EmailPublisherView publisherView;
    /**
     * Set back to 0 by onRefresh and incremented by onLoadMore.
     */
    private int pageIndex = 0;
    private int pageSize = 20;

    /**
     * Starts false; onLoadMore needs it true, and a successful list update enables load-more only
     * when it is set.
     */
    private boolean hasMore;

    /**
     * Boxed, and unboxed in initPublisherVisibility; defaults to true both from arguments and from
     * push intents.
     */
    private Boolean showPublisher = true;
    /**
     * Server key used when threadId is 0; after each query-mode response it becomes the shown
     * email's queryId, so "up" and "down" move relative to that email.
     */
    private String queryId;
    private PushRefreshReceiver pushReceiver;
    private View contentView;
    /**
     * -1 when not supplied; 1, 2 and 4 give the title bar up/down buttons, and 4 also hides the
     * item count row.
     */
    private int fromType = -1;
    private long leadId;//该主题对应的leadId
    private String subjectName;
    private boolean showItemCount = true;
    /**
     * 0 selects query mode; otherwise thread mode, and a thread response may replace it with the
     * returned thread's id.
     */
    private long threadId;
    /**
     * Set only by createTitleView when it builds the buttons; updateUpDownButtons needs it true
     * before touching upButton or downButton.
     */
    private boolean hasRightView = false;
    private ImageView upButton;
    private ImageView downButton;
    /**
     * Taken from the server's upAvailable/downAvailable flags; a missing key counts as false.
     */
    private boolean upAvailable = false;
    private boolean downAvailable = false;
    private LinearLayout toListLayout;
    private TextView itemCountView;
    /**
     * From "total" in thread mode or "threadCount" in query mode, 0 when the key is absent.
     */
    private int totalCount;
    /**
     * Route data filled by parseRoute; if a response has no route, or a side has no name, the
     * previous values stay and are copied onto the next email.
     */
    private long toId = 0;
    private int toRole = 1;
    private long fromId = 0;
    private int fromRole = 1;
    private String fromName = "";
    private String toName = "";

    /**
     * show compares this with BaseActivity.currentFragmentName to choose between refreshing the
     * visible instance and opening a new page.
     */
    public static final String TAG = EmailSubjectCoverageFragment.class.getName();
    /**
     * subjectName can be replaced by arguments, push intents, thread topics and query-mode email
     * subjects, so the title follows the latest of these.
     */
    @Override
    public String getPageTitle() {
        return subjectName;
    }


    @Override
    public void onEnterStarted() {
        // Keeps the soft keyboard hidden while this page is entered.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onEnterStarted();
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        //接受参数
        initArguments();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; showLoading then covers this view until a response calls
        // hideLoadingView.
        contentView = inflater.inflate(R.layout.email_subject_coverage_layout, null);
        this.showLoading((ViewGroup) contentView);

        // initRecyclerView must come before initPublisherVisibility, because it is where
        // publisherView is looked up; the other order would dereference null.
        initRecyclerView(contentView);
        initPublisherVisibility();
        // The push receiver is unregistered in onDestroyView, the send and close receivers in
        // onEnterDestroyed.
        registerReceivers();
        return contentView;
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // The first fetch starts with the enter animation and uses the "enter" action.
        requestData();
    }

    /**
     * 请求网络
     */
    private void requestData() {
        requestEmails("enter");
    }

    /**
     * Calls getNextEmail with leadId, the current queryId and type ("enter", "up" or "down"). A
     * response with an error is reported through updateEmailList(true, null), and any other
     * response goes to parseQueryResponse.
     */
    private void requestByQueryId(String type,String queryId) {
        ServiceProvider.getNextEmail(this.leadId, queryId, type, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if(Methods.noError(response)){
                    parseQueryResponse(response);
                }else {
                    updateEmailList(true,null);
                }
            }
        });
    }

    /**
     * Same flow as requestByQueryId, but it asks getEmailThread for the thread and passes type as
     * the action; a successful response goes to parseThreadResponse.
     */
    private void requestByThreadId(long threadId, String action) {
        ServiceProvider.getEmailThread(threadId, action, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if(Methods.noError(response)){
                    parseThreadResponse(response);
                }else {
                    updateEmailList(true,null);
                }
            }
        });
    }

    /**
     * Chooses the mode on each call, e.g. threadId 0 and queryId "q" with type "up" becomes
     * getNextEmail(leadId, "q", "up"), while threadId 7 becomes getEmailThread(7, "up").
     */
    public void requestEmails(String type) {
        showLoadingView();
        if (threadId == 0) {
            requestByQueryId(type, this.queryId);
        } else {
            requestByThreadId(threadId, type);
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        // Only fromType 1, 2 or 4 builds the up/down menu and sets hasRightView; any other value
        // uses the base title view and leaves the buttons null.
        if (fromType == 1 || fromType == 2 || fromType == 4) {
            hasRightView = true;
            LinearLayout rightMenuContainer = (LinearLayout) getHostActivity().getLayoutInflater().inflate(R.layout.email_preview_right_view, null);
            upButton = (ImageView) rightMenuContainer.findViewById(R.id.email_preview_right_up_iv);
            downButton = (ImageView) rightMenuContainer.findViewById(R.id.email_preview_right_down_iv);
            upButton.setOnClickListener(this);
            downButton.setOnClickListener(this);
            return rightMenuContainer;
        } else {
            return super.createTitleView(context, container);
        }
    }

    @Override
    public void onClick(View view) {
        // Up and down re-request in the current mode with the stored queryId or threadId. The
        // count row opens LeadEmailCoverageFragment with leadId, an empty string, totalCount and
        // fromType.
        switch (view.getId()){
            case R.id.email_preview_right_up_iv:
                requestEmails("up");
                break;
            case R.id.email_preview_right_down_iv:
                requestEmails("down");
                break;
            case R.id.to_list_ll:
                LeadEmailCoverageFragment.start(getHostActivity(), leadId, "", totalCount, fromType);
                break;
        }
    }


    /**
     * Handles "push_refresh_fragment", which show sends when this fragment is already current. It
     * overwrites the fields from the intent extras and fetches again. Unlike initArguments, a
     * missing subject gives null, and showItemCount is recomputed both ways (true unless fromType
     * is 4).
     */
    class PushRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryId = intent.getStringExtra("query_id");
            showPublisher = intent.getBooleanExtra("show_email_publish", true);
            initPublisherVisibility();
            fromType = intent.getIntExtra("from_type", -1);
            leadId = intent.getLongExtra("lead_id", 0l);
            subjectName = intent.getStringExtra("is_subject_name");
            threadId = intent.getLongExtra("thread_id", 0l);
            showItemCount = fromType != 4;
            requestData();
        }
    }

    /**
     * 获取关联参数
     */
    private void initArguments() {
        // bundle and arguments are the same reference. With no arguments, every field keeps its
        // declared default.
        Bundle bundle = arguments;
        if (arguments != null) {
            queryId = arguments.getString("query_id");
            showPublisher = arguments.getBoolean("show_email_publish", true);
            fromType = arguments.getInt("from_type", -1);
            leadId = bundle.getLong("lead_id", 0l);
            subjectName = bundle.getString("is_subject_name", "");
            threadId = bundle.getLong("thread_id", 0l);
            // Only clears the flag; showItemCount stays true for every other fromType.
            if (fromType == 4) {
                showItemCount = false;
            }
        }
    }

    /**
     * 是否显示publisher
     */
    private void initPublisherVisibility() {
        // Requires publisherView, which initRecyclerView finds.
        if (showPublisher)
            publisherView.setVisibility(View.VISIBLE);
        else publisherView.setVisibility(View.GONE);
    }

    /**
     * recyclerView的设置
     *
     * @param view
     */
    private void initRecyclerView(View view) {
        // Vertical list with a linear layout manager.
        recyclerView = (XRecyclerView) view.findViewById(R.id.communication_lv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With change animations off, in-place item updates are not cross-faded; the move and
        // change durations are still set to 300 ms.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        animator.setChangeDuration(300);
        animator.setMoveDuration(300);


        publisherView = (EmailPublisherView) view.findViewById(R.id.publisher_view);
        toListLayout = (LinearLayout) view.findViewById(R.id.to_list_ll);
        itemCountView = (TextView) view.findViewById(R.id.item_count_tv);
        toListLayout.setOnClickListener(this);
        // The adapter gets publisherView and the leadId held at the moment the view is created.
        adapter = new EmailSubjectCoverageAdapter(
                getHostActivity(), publisherView, leadId);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnPullDownListener(this);
        // Load-more stays off until a successful update finds hasMore true.
        recyclerView.setLoadingMoreEnabled(false);
    }

    /**
     * Treats null and an empty list the same.
     */
    private boolean isEmpty(List<Email.EmailContact> list) {
        return list == null || list.isEmpty();
    }

    private void updateUpDownButtons() {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // The buttons exist only when createTitleView built them (fromType 1, 2 or 4).
                // Otherwise they are null, so this must return first.
                if (!hasRightView) {
                    return;
                }
                // Both buttons are shown if either direction is available and hidden if neither
                // is; each is enabled on its own flag. E.g. up true and down false shows both
                // buttons, with up enabled and down disabled.
                if (upAvailable || downAvailable) {
                    upButton.setVisibility(View.VISIBLE);
                    downButton.setVisibility(View.VISIBLE);
                } else {
                    upButton.setVisibility(View.GONE);
                    downButton.setVisibility(View.GONE);
                }
                if (upAvailable) {
                    upButton.setEnabled(true);
                } else {
                    upButton.setEnabled(false);
                }
                if (downAvailable) {
                    downButton.setEnabled(true);
                } else {
                    downButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Any missing level (a null response, no "data", or no "emails") is reported through
     * updateEmailList(true, null) before showEmails is reached.
     */
    private void parseThreadResponse(JsonValue object) {
        JsonObject response = (JsonObject) object;
        if (response == null) {
            updateEmailList(true, null);
            return;
        }
        JsonObject data = response.getJsonObject ("data");
        if (data == null) {
            updateEmailList(true, null);
            return;
        }
        upAvailable = data.containsKey("upAvailable") && data.getBool("upAvailable");
        downAvailable = data.containsKey("downAvailable") && data.getBool("downAvailable");
        // "total" is read as a number and cast to int.
        totalCount = data.containsKey("total") ? (int) data.getNum("total") : 0;
        JsonObject threadObj = data.containsKey("thread") ? data.getJsonObject ("thread") : null;
        // The returned thread replaces threadId and subjectName, so later up/down actions and the
        // title follow the thread the server chose.
        if (threadObj != null) {
            LeadEmailCoverageItem item = LeadEmailCoverageItem.parse(threadObj);
            threadId = item.id;
            subjectName = item.topic;
        }
        JsonArray emailListResponse = data.containsKey("emails") ? data.getJsonArray ("emails") : null;
        if (emailListResponse == null) {
            updateEmailList(true, null);
            return;
        }
        List<LeadEmailCoverageItem> items = LeadEmailCoverageItem.parseList(emailListResponse);
        List<Email> emails = LeadEmailCoverageItem.toEmails(items);
        // Only the first email of the thread is marked open; the others keep their parsed state.
        if (!emails.isEmpty()) {
            emails.get(0).open = true;
        }
        // An empty "emails" array reaches the error path inside showEmails.
        showEmails(emails, totalCount);
    }

    /**
     * Reads route.from and route.to. A name is firstName + " " + lastName with a missing part as
     * "", e.g. only firstName "A" gives "A ". A missing id gives 0 and a missing type gives role
     * 1.
     */
    private void parseRoute(JsonObject responseObj) {
        JsonObject routeObj = responseObj.containsKey("route") ? responseObj.getJsonObject ("route") : null;
        if (routeObj != null) {
            JsonObject from = routeObj.containsKey("from") ? routeObj.getJsonObject("from") : null;
            JsonObject to = routeObj.containsKey("to") ? routeObj.getJsonObject("to") : null;
            if (from != null) {
                JsonObject name = from.containsKey("name") ? from.getJsonObject("name") : null;
                if (name != null) {
                    String firstName = name.containsKey("firstName") ? name.getString("firstName") : "";
                    String lastName = name.containsKey("lastName") ? name.getString("lastName") : "";
                    fromName = firstName + " " + lastName;
                }
                fromId = from.containsKey("id") ? from.getNum("id") : 0;
                fromRole = from.containsKey("type") ? (int) from.getNum("type") : 1;
            }
            if (to != null) {
                JsonObject name = to.containsKey("name") ? to.getJsonObject ("name") : null;
                if (name != null) {
                    String firstName = name.containsKey("firstName") ? name.getString("firstName") : "";
                    String lastName = name.containsKey("lastName") ? name.getString("lastName") : "";
                    toName = firstName + " " + lastName;
                }
                toId = to.containsKey("id") ? to.getNum("id") : 0;
                toRole = to.containsKey("type") ? (int) to.getNum("type") : 1;
            }
        }
    }

    /**
     * Parses a single archived email for query mode. It records flags, count and route, builds one
     * Email with route data laid over it, then moves queryId and subjectName to that email.
     */
    private void parseQueryResponse(JsonValue object) {
        JsonObject response = (JsonObject) object;
        if (response == null) {
            updateEmailList(true, null);
            return;
        }
        JsonObject data = response.getJsonObject ("data");
        if (data == null) {
            updateEmailList(true, null);
            return;
        }

        // This check runs only after "data" was found. On status code 700000 it shows the dialog
        // on the UI thread and returns, leaving the flags, count and list unchanged.
        JsonObject status = response.getJsonObject ("status");
        if (status != null) {
            int code = status.containsKey("code") ? (int) status.getNum("code") : 0;
            if (code == 700000) {
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoLeadDialog();
                    }
                });
                return;
            }
        }
        upAvailable = data.containsKey("upAvailable") && data.getBool("upAvailable");
        downAvailable = data.containsKey("downAvailable") && data.getBool("downAvailable");
        // Query mode counts threads through "threadCount", not "total".
        totalCount = data.containsKey("threadCount") ? (int) data.getNum("threadCount") : 0;
        String leadEmail = "";
        if (data.containsKey("leadEmail")) {
            leadEmail = data.getString("leadEmail");
        }

        // Must run before the Email is built so that the route values copied onto it come from
        // this response.
        parseRoute(data);

        JsonObject threadObj = data.containsKey("thread") ? data.getJsonObject("thread") : null;

        if (threadObj != null) {
            LeadEmailCoverageItem item = LeadEmailCoverageItem.parse(threadObj);
            if (!item.unread) {
                sendEmailOpenedBroadcast(item.id);
            }
        }
        // Without "archive" there is nothing to show, so failure is reported.
        JsonObject archiveObj = data.containsKey("archive") ? data.getJsonObject ("archive") : null;
        if (archiveObj == null) {
            updateEmailList(true, null);
            return;
        }
        // Query mode always shows exactly one email, opened. Only the first recipient's name is
        // replaced by toName, and only when emailTo has entries.
        List<Email> emails = new ArrayList<>();
        Email email = Email.fill(archiveObj);
        email.open = true;
        email.toId = toId;
        email.toRole = toRole;
        email.fromId = fromId;
        email.fromRole = fromRole;
        email.replyToLeadEmail = leadEmail;
        email.emailFromName = fromName;
        if (!isEmpty(email.emailTo)) {
            email.emailTo.get(0).name = toName;
        }
        emails.add(email);
        // The next "up" or "down" request uses this email's queryId.
        queryId = email.queryId;
        subjectName = email.subject;
        showEmails(emails, totalCount);
        //更新chimes对应的communication
        EstateApplication.getContext().sendBroadcast(new Intent("update_chime_communication_action"));
    }

    /**
     * All three receivers are registered on the host activity as not exported, so broadcasts from
     * other apps are not delivered to them.
     */
    private void registerReceivers() {
        IntentFilter sendFilter = new IntentFilter();
        sendFilter.addAction("send_email_action");
        ContextCompat.registerReceiver(getHostActivity(), sendReceiver, sendFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getHostActivity(), closeReceiver, new IntentFilter("close_email_preview_action"), ContextCompat.RECEIVER_NOT_EXPORTED);

        pushReceiver = new PushRefreshReceiver();
        IntentFilter pushFilter = new IntentFilter();
        pushFilter.addAction("push_refresh_fragment");
        ContextCompat.registerReceiver(getHostActivity(), pushReceiver, pushFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The thread id goes in the "threadId" extra of "email_opened_action".
     */
    private void sendEmailOpenedBroadcast(long threadId) {
        Intent intent = new Intent("email_opened_action");
        intent.putExtra("threadId", threadId);
        getHostActivity().sendBroadcast(intent);
    }

    /**
     * Builds the page arguments. When this fragment is the current one, it sends the same values
     * as "push_refresh_fragment" extras so the existing instance reloads them; otherwise it opens
     * a new page through TerminalIAcitvity with the application context.
     */
    public static void show(Context context,String queryId, boolean showPublisher,int from_type,long lead_id,String is_subject_name,long thread_id){
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_email_publish", showPublisher);
        bundle.putString("query_id", queryId);
        bundle.putInt("from_type", from_type);
        bundle.putLong("lead_id", lead_id);
        bundle.putString("is_subject_name", is_subject_name);
        bundle.putLong("thread_id", thread_id);
        if (TAG.equals(BaseActivity.currentFragmentName)) {
            final Intent pushIntent = new Intent("push_refresh_fragment");
            pushIntent.putExtra("show_email_publish",showPublisher);
            pushIntent.putExtra("query_id", queryId);
            pushIntent.putExtra("from_type", from_type);
            pushIntent.putExtra("lead_id", lead_id);
            pushIntent.putExtra("is_subject_name", is_subject_name);
            pushIntent.putExtra("thread_id", thread_id);
            context.sendBroadcast(pushIntent);
        } else {
            TerminalIAcitvity.launchPage(EstateApplication.getContext(), EmailSubjectCoverageFragment.class, bundle);
        }
    }

    /**
     * The dialog has only a body and an OK button, and OK finishes the host activity.
     */
    private void showNoLeadDialog() {
        CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setBody(getHostActivity().getResources().getString(R.string.leadd_detail_no_lead_tips));
        dialog.setTitleVisible(false);
        dialog.setCancelVisible(false);
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                getHostActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * Every failure caller passes null emails. That branch ends whichever of load-more or refresh
     * is pending (load-more also being disabled) and then hands emails to replaceEmails. Success
     * appends on load-more, replaces otherwise, then enables load-more per hasMore.
     */
    private void updateEmailList(final boolean error, final List<Email> emails) {
        if (error) {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (isLoadingMore) {
                        recyclerView.setLoadingMoreEnabled(false);
                        recyclerView.loadMoreComplete();
                        isLoadingMore = false;
                    } else if (isRefreshing) {
                        recyclerView.refreshComplete();
                        isRefreshing = false;
                    }
                    adapter.replaceEmails(emails);
                }
            });
        } else {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    // Load-more is checked before refresh, so if both flags were somehow set, the
                    // emails are appended.
                    if (isLoadingMore) {
                        adapter.appendEmails(emails);
                        recyclerView.loadMoreComplete();
                        isLoadingMore = false;
                    } else if (isRefreshing) {
                        adapter.replaceEmails(emails);
                        recyclerView.refreshComplete();
                        isRefreshing = false;
                    } else {
                        adapter.replaceEmails(emails);
                    }
                    if (hasMore)
                        recyclerView.setLoadingMoreEnabled(true);
                    else recyclerView.setLoadingMoreEnabled(false);
                }
            });
        }
    }

    /**
     * The row shows only when showItemCount is true and totalCount is above 0, using the plural
     * string above 1. E.g. totalCount 1 uses email_item_count, and 3 uses email_item_counts with
     * 3.
     */
    private void updateItemCount(int count) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if(showItemCount&&totalCount>0){
                    String text =  getHostActivity().getString(totalCount>1?R.string.email_item_counts:R.string.email_item_count,
                            totalCount);
                    itemCountView.setText(text);
                    toListLayout.setVisibility(View.VISIBLE);
                }else{
                    toListLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The title, buttons, count and list are each posted separately to the UI thread. An empty
     * list is treated as a failure through updateEmailList(true, null).
     */
    private void showEmails(final List<Email> emails, int count) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                setTitle(subjectName);
            }
        });

        updateUpDownButtons();
        updateItemCount(count);
        if (emails.size() > 0) {
            updateEmailList(false, emails);
        } else
            updateEmailList(true, null);
    }

    /**
     * Removes the close and send receivers; the push receiver is removed in onDestroyView.
     */
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if(closeReceiver!=null) {
            getHostActivity().unregisterReceiver(closeReceiver);
        }
        if(sendReceiver!=null) {
            getHostActivity().unregisterReceiver(sendReceiver);
        }
    }

    /**
     * Finishes the host activity when "close_email_preview_action" arrives.
     */
    private BroadcastReceiver closeReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("close_email_preview_action")){
                getHostActivity().finish();
            }
        }
    };

    /**
     * After any "send_email_action", reloads with "enter" in whichever mode threadId selects.
     */
    private BroadcastReceiver sendReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestEmails("enter");
        }
    };

    /**
     * Pairs with the push receiver registration done in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getHostActivity().unregisterReceiver(pushReceiver);
    }

    /**
     * Ignored while a refresh is running. It resets pageIndex, ends any pending load-more and
     * reloads with "enter"; updateEmailList clears isRefreshing when the response lands.
     */
    @Override
    public void onRefresh() {
        //下拉刷新
        if (!isRefreshing) {
            isRefreshing = true;
            pageIndex = 0;
            if (isLoadingMore)
                recyclerView.loadMoreComplete();
            isLoadingMore = false;
            requestEmails("enter");
        }
    }

    /**
     * Runs only when no load-more is pending and hasMore is true; it then bumps pageIndex and
     * requests with "enter".
     */
    @Override
    public void onLoadMore() {
        //上拉加载
        if (!isLoadingMore && hasMore) {
            isLoadingMore = true;
            pageIndex++;
            requestEmails("enter");
        }
    }


    /**
     * Stops a refresh indicator still running when the page becomes visible again, and clears the
     * flag so onRefresh can start a new one.
     */
    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if(isRefreshing){
            isRefreshing = false;
            recyclerView.refreshComplete();
        }
    }
}

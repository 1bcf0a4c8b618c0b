/*
 * Shows one lead's email threads page by page in a pull-to-refresh list backed by
 * LeadEmailCoverageAdapter. onEnterCreated reads the arguments packed by start, onCreateView
 * registers a broadcast receiver and builds the list, and the enter animation starts the first
 * load. Each load asks the service for the current page, parses the reply in handleResponse and
 * passes items to showResult. On the UI thread, showResult appends, replaces or rolls back
 * depending on the shared isLoading, isLoadingMore and page fields. Leaving through the back
 * button or the back key broadcasts a close action and finishes the host activity.
 */
package com.meltavex.estate.android.email;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

public class LeadEmailCoverageFragment extends BaseFragment
{

    /**
     * Read from the arguments. It is sent with every thread request and also used to open the
     * lead's details from the title button.
     */
    private long leadId;
    /**
     * Used in the title. It keeps this single space unless the leadName argument or the first
     * item's viewerName supplies a value.
     */
    private String leadName = " ";
    private boolean isLoadingMore = false;
    private View rootView;
    /**
     * Zero-based page sent to the service. It is advanced before a load-more and stepped back when
     * that page fails.
     */
    private int page = 0;
    private int pageSize = 20;

    /**
     * Thread count shown in the title. It starts from the emailCount argument and is overwritten
     * by each reply's total.
     */
    private int total;
    private int fromType;
    private EmptyErrorView emptyView;
    private LeadEmailCoverageAdapter adapter;
    private ScrollOverListView listView;
    private boolean isLoading;
    /**
     * Taken from the last reply. It gates onLoadMore and decides whether the list footer is shown.
     */
    private boolean hasMore;
    /**
     * A sent email reloads from the first page. An opened email clears that thread's unread mark
     * locally without a new request.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if ("send_email_action".equals(intent.getAction()))
            {
                page = 0;
                loadThreads();

            }
            else if ("email_opened_action".equals(intent.getAction()))
            {
                // A missing extra becomes 0, and markThreadRead ignores 0.
                long threadId = intent.getLongExtra("threadId", 0);
                adapter.markThreadRead(threadId);
            }
        }
    };

    /**
     * Sends the close broadcast before finishing, so receivers hear of the close while this screen
     * is still being torn down. Both the back button and the back key use it.
     */
    private void closePreview()
    {

        Intent intent = new Intent("close_email_preview_action");

        getHostActivity().sendBroadcast(intent);
        getHostActivity().finish();

    }

    private void loadThreads()
    {

        // The full-screen loading view appears only for a plain load. Pull refresh and load-more
        // rely on the list's own indicators, and a view that is already visible is not shown
        // again.
        if (!isLoadingMore && !isLoading && !isLoadingVisible())
            showLoadingView();
        ServiceProvider.listLeadEmailThreads(leadId, page, pageSize, new INetResponse()
        {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue)
            {
                hideLoadingView();
                // The answer arrives on the network thread; the list's refresh header is a view.
                runOnUiThreadIfAttached(() -> listView.stopRefresh());
                isLoading = false;
                // A reply with an error goes to the failure path, which rolls page back when it
                // was a load-more.
                if (Methods.noError(jsonValue))
                {
                    LeadEmailCoverageFragment.this.handleResponse(jsonValue);
                }
                else
                {
                    showResult(true, null);
                }
            }
        });

    }

    /**
     * Reloads whatever page is current, which is 0 on first entry.
     */
    private void refresh()
    {
        loadThreads();
    }


    private void initViews(View rootView)
    {
        listView = (ScrollOverListView) rootView.findViewById(R.id.lead_email_coverage_list);

        adapter = new LeadEmailCoverageAdapter(getHostActivity());
        listView.setAdapter(adapter);
        // The list is told there is more content before any reply arrives. Later replies switch
        // the footer on or off from hasMore.
        listView.setHasMoreContent(true, 1);
        final ListViewScrollListener listener = new ListViewScrollListener(adapter);

        listView.setOnScrollListener(listener);
        listView.setNewsFeedHideFooter();
        listView.setOnPullDownListener(new OnPullDownListener()
        {
            @Override
            public void onRefresh()
            {

                // Ignored while a refresh is already running. Restarting at page 0 abandons any
                // load-more: the list's loading footer is reset and the flag cleared so the next
                // reply replaces rows instead of appending them.
                if (!isLoading)
                {
                    isLoading = true;
                    page = 0;
                    if (isLoadingMore)
                    {
                        listView.resetLoadingState();
                    }
                    isLoadingMore = false;
                    loadThreads();
                }
            }

            @Override
            public void onLoadMore()
            {

                // Allows one load-more at a time, and only while the last reply reported more.
                // page is advanced before the request, for example from 0 to 1 to fetch the second
                // page.
                if (!isLoadingMore && hasMore)
                {
                    isLoadingMore = true;
                    page += 1;
                    loadThreads();

                }
            }
        });
        emptyView = new EmptyErrorView((ViewGroup)rootView, listView);
    }

    /**
     * A null reply, missing data, missing threads or an empty threads array all lead to
     * showResult's failure path, which ends with the empty view when no rows remain. hasMore and
     * total are set before the threads check and default to false and 0, so a reply with data but
     * no threads still updates the title count.
     */
    private void handleResponse(JsonValue jsonValue)
    {
        final List<LeadEmailCoverageItem> items;
        final JsonObject jsonObject = (JsonObject) jsonValue;
        if (jsonObject == null)
        {
            showResult(true, null);
            return;
        }
        JsonObject data = jsonObject.getJsonObject("data");
        if (data == null)
        {
            showResult(true, null);
        }
        else
        {
            hasMore = data.containsKey("hasMore") && data.getBool("hasMore");
            total = data.containsKey("total") ? (int) data.getNum("total") : 0;
            JsonArray threads = null;
            if (data.containsKey("threads"))
            {

                threads = data.getJsonArray("threads");
            }
            if (threads == null)
            {
                showResult(true, null);
                return;
            }
            // The list must be non-empty before reaching showResult's success path, because that
            // path reads the first element.
            items = LeadEmailCoverageItem.parseThreads(threads);
            if (items.size() > 0)
            {
                showResult(false, items);
                return;
            }

            else
            {
                showResult(true, null);
                return;
            }
        }
    }

    /**
     * The receiver is registered on the host activity and unregistered in onEnterDestroyed, so the
     * two must stay paired.
     */
    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("send_email_action");
        filter.addAction("email_opened_action");
        getHostActivity().registerReceiver(receiver, filter);

    }

    /**
     * These keys must match the ones read in onEnterCreated. The thread count is stored under
     * emailCount.
     */
    public static void start(Context context, long leadId, String leadName, int total, int fromType)
    {
        Bundle bundle = new Bundle();
        bundle.putLong("leadId", leadId);
        bundle.putString("leadName", leadName);
        bundle.putInt("emailCount", total);
        bundle.putInt("fromType", fromType);
        TerminalIAcitvity.launchPage(context, LeadEmailCoverageFragment.class, bundle);

    }

    private void showResult(boolean isError, final List<LeadEmailCoverageItem> items)
    {

        // The first item's non-empty viewerName replaces the name used in the title. Otherwise the
        // argument name stays.
        if (!isError)
        {
            if (!TextUtils.isEmpty(items.get(0).viewerName))
            {
                leadName = items.get(0).viewerName;
            }
        }
        if (isError)
        {

            runOnUiThreadIfAttached(new Runnable()
            {
                @Override
                public void run()
                {
                    setTitle(getHostActivity().getResources().getString(R.string.lead_email_coverage_title, leadName, total));

                    // A failed load-more keeps the rows already shown, hides the footer and steps
                    // page back. For example, a failing page 3 sets page to 2, so the next
                    // load-more asks for page 3 again.
                    if (isLoadingMore)
                    {
                        listView.setNewsFeedHideFooter();
                        listView.resetLoadingState();
                        isLoadingMore = false;
                        page -= 1;
                        updateEmptyView();
                        return;
                    }
                    else if (isLoading)
                    {
                        listView.stopRefresh();
                        isLoading = false;
                    }
                    // Any other failure clears the rows, so updateEmptyView shows the empty
                    // message.
                    adapter.setItems(null);
                    updateEmptyView();
                }
            });
        }
        else
        {
            runOnUiThreadIfAttached(new Runnable()
            {
                @Override
                public void run()
                {
                    setTitle(getHostActivity().getResources().getString(R.string.lead_email_coverage_title, leadName, total));

                    if (isLoadingMore)
                    {
                        //append the next page to the items already in the adapter
                        adapter.addItems(items);
                        listView.resetLoadingState();
                        isLoadingMore = false;
                    }
                    else if (isLoading)
                    {
                        adapter.setItems(items);
                        listView.stopRefresh();
                        isLoading = false;
                    }
                    else
                    {
                        // With neither flag set, as after the first load or a send broadcast, the
                        // rows are replaced and the list scrolls to the top.
                        adapter.setItems(items);
                        listView.setSelection(0);
                    }
                    // The footer follows the hasMore flag from this reply.
                    if (hasMore)
                    {
                        listView.setShowFooter();
                    }
                    else
                    {
                        listView.setHideFooter();
                    }
                    updateEmptyView();
                }
            });
        }
    }

    /**
     * Decides from the adapter's row count, so it must run after the adapter has been updated.
     */
    private void updateEmptyView()
    {
        if (adapter.getCount() <= 0)
        {
            emptyView.showErrorRes(R.drawable.activities_empty_bg, R.string.empty_lead_email_list_str);
        }
        else
        {
            emptyView.hide();
        }
    }

    @Override
    public void onEnterStarted()
    {
        super.onEnterStarted();
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup viewGroup)
    {
        // Both this button and the back key leave through closePreview.
        ImageView imageView = TitleBarUtils.createBackButton(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.common_btn_back));
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                closePreview();
            }
        });
        return imageView;
    }

    @Override
    public View createTitleView(Context context, ViewGroup viewGroup)
    {
        ImageView imageView = TitleBarUtils.createPlainImageView(context);
        imageView.setImageDrawable(getHostResources().getDrawable(R.drawable.email_coverage_right_button));
        imageView.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Opens the same lead details screen that a sender-name click in the adapter
                // opens.
                LeadTabFragment.launchWithDetails(getHostActivity(), leadId, leadName, -1, -1L);

            }
        });

        // fromType comes from the arguments, and a value of 2 hides this details button.
        if (fromType == 2)
        {
            imageView.setVisibility(View.GONE);
        }
        else
        {
            imageView.setVisibility(View.VISIBLE);
        }
        return imageView;
    }


    @Override
    public void onEnterCreated(Bundle arguments)
    {
        super.onEnterCreated(arguments);
        // leadName keeps its default when the key is absent, and total and fromType fall back to
        // 0.
        Bundle args = this.arguments;
        if (args != null)
        {
            leadId = args.getLong("leadId");
            if (args.containsKey("leadName"))
                leadName = args.getString("leadName");
            total = args.getInt("emailCount", 0);
            fromType = args.getInt("fromType", 0);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState)
    {
        rootView = layoutInflater.inflate(R.layout.lead_email_coverage_layout, null);
        // The receiver is registered before any load, so broadcasts that arrive while the first
        // page loads are still handled.
        registerReceivers();
        // The loading view is attached to the root before initViews builds the list and its empty
        // view.
        showLoading((ViewGroup) rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onEnterDestroyed()
    {

        super.onEnterDestroyed();
        if (receiver != null)
            getHostActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onEnterAnimation(Animation animation)
    {
        super.onEnterAnimation(animation);
        // The first load starts when the enter animation begins, not in onCreateView.
        refresh();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event)
    {
        // Back is handled on ACTION_DOWN and consumed. Key-up events and other keys go to the base
        // class.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            int code = event.getKeyCode();
            if (code == KeyEvent.KEYCODE_BACK)
            {
                closePreview();
                return true;
            }
        }
        return super.onKeyEvent(keyCode, event);
    }
}

/*
 * Shows the user's transactions in a pull-to-refresh list that loads further pages on scroll, in a
 * mode read from the "from" argument. In mode 0 a tap opens the transaction; in mode 1 a tap marks
 * it selected and opens a document picker, and an empty list shows a no-transaction message.
 * onCreateView first fills the list from cached JSON through DataTask, while loadData fetches from
 * the server on a worker thread and caches first pages. The flags refreshing, loadingMore and
 * dataLoaded, with pageIndex, decide how each response is applied.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.ReportDateType;
import com.meltavex.estate.android.chime.TransReportFragment;
import com.meltavex.estate.android.errorMessage.EmptyErrorView;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.SelectDocumentFragment;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.android.widget.gallery.AsyncTask;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class TransactionListFragment extends BaseFragment implements OnPullDownListener {

    ScrollOverListView listView;

    HouseAdapter adapter;

    private EmptyErrorView emptyView;
    private View allTransTitle;
    /**
     * Rows given to the adapter after a network response; replaced on a first-page load and
     * appended to on load-more.
     */
    ArrayList<Transaction> transactions = new ArrayList<Transaction>();
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Zero-based page sent with each list request; onLoadMore raises it, and a failed load-more
     * lowers it back so the same page is asked for again.
     */
    private int pageIndex = 0;
    /**
     * Set when the view is built, so only the next loadData shows the full loading view.
     */
    private boolean needsReload = false;
    /**
     * 0 when the argument is absent, where a tap opens the transaction; 1 makes a tap select it.
     */
    private int fromType;
    /**
     * The one transaction marked checked in mode 1.
     */
    private Transaction selectedTransaction;
    private boolean firstResume = true;
    /**
     * Set once a network response has reached the adapter, so a slower cache read does not
     * overwrite it.
     */
    private boolean dataLoaded = false;

    private void readArguments() {
        if (arguments != null) {
            fromType = arguments.getInt("from", 0);
        }
    }

    private void loadData() {
        // The loading view appears only for the first load after the view is built, and only when
        // no refresh, load-more or loading view is already in progress.
        if (!refreshing && !loadingMore && !isLoadingVisible() && needsReload) {
            needsReload = false;
            showLoadingView();
        }
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each call starts a new thread; view changes in the callback are posted through
                // runOnUiThreadIfAttached.
                ServiceProvider.listTransactions(-1, pageIndex, 20, new INetResponse() {

                    @Override
                    public void handleResult(INetRequest request, JsonValue result) {
                        hideLoadingView();
                        // No result at all: a failed load-more returns pageIndex to the last
                        // loaded page so scrolling retries it, while any other load just ends the
                        // refresh.
                        if (result == null) {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingMore) {
                                        loadingMore = false;
                                        pageIndex--;
                                        listView.setNewsFeedHideFooter();
                                        listView.resetLoadingState();
                                    } else {
                                        finishRefresh();
                                    }
                                }
                            });
                            return;
                        }

                        final JsonObject rs = ( JsonObject ) result;
                        if (Methods.noError(rs)) {
                            final JsonObject data = rs.getJsonObject("data");
                            // A success without data ends loading; unlike a missing result,
                            // pageIndex stays advanced here.
                            if (data == null) {
                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingMore) {
                                            loadingMore = false;
                                            listView.setHideFooter();
                                            listView.resetLoadingState();
                                        } else {
                                            finishRefresh();
                                        }
                                    }
                                });
                                return;
                            }

                            // Only a first page is cached, since the key has no page number.
                            if (!loadingMore) {
                                JsonCache.saveJson(JsonCache.JASONCACHETYPE.transactionList, data);
                            }
                            // Load-more appends the new page to the rows already held; any other
                            // load replaces them, which drops earlier pages after a refresh.
                            if (loadingMore) {
                                transactions.addAll(Transaction.parseTrasList(data));
                            } else {
                                transactions = Transaction.parseTrasList(data);
                            }

                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    boolean hasMore;
                                    // Only a hasMore value of 1 keeps the load-more footer; 0 or
                                    // any other number hides it.
                                    if ((( int ) data.getNum("hasMore")) == 1) {
                                        hasMore = true;
                                    } else {
                                        hasMore = false;
                                    }
                                    if (transactions != null) {

                                        if (hasMore) {
                                            listView.setShowFooter();
                                        } else {
                                            listView.setHideFooter();
                                        }
                                        adapter.setData(transactions, hasMore);
                                        dataLoaded = true;

                                        // Mode 1 with no rows hides the list title and shows the
                                        // empty message; emptyView exists only in mode 1, hence
                                        // the null check in the other branch.
                                        if (fromType == 1 && transactions.size() == 0) {
                                            allTransTitle.setVisibility(View.GONE);
                                            emptyView.showErrorMessage(R.drawable.img_no_transaction, getHostResources().getString(R.string.no_transaction_tip));
                                        } else if (emptyView != null) {
                                            emptyView.hide();
                                        }

                                        // Clears whichever of load-more or refresh this response
                                        // belonged to, after the adapter has the new rows.
                                        if (loadingMore) {
                                            loadingMore = false;
                                            listView.resetLoadingState();
                                        }

                                        if (refreshing) {
                                            finishRefresh();
                                        }

                                    }
                                }
                            });
                        } else {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    // The server's status.msg, or an empty string when there is no
                                    // status object, is shown as a tip on a failed refresh, or as
                                    // a toast on a failed load-more, which also rolls pageIndex
                                    // back.
                                    final JsonObject rs = ( JsonObject ) result;
                                    JsonObject status = rs.getJsonObject("status");
                                    String msg = "";
                                    if (status != null) {
                                        msg = status.getString("msg");
                                    }
                                    if (refreshing) {
                                        finishRefreshWithError(msg);
                                    }

                                    if (loadingMore) {
                                        loadingMore = false;
                                        pageIndex--;
                                        listView.setNewsFeedHideFooter();
                                        listView.resetLoadingState();
                                        Methods.showToast(msg, true);
                                    }
                                }
                            });
                        }
                    }
                });

            }
        });
        t.start();
    }

    private void initListView(View parent) {
        listView = ( ScrollOverListView ) parent.findViewById(R.id.home_free_listview);

        listView.addHeaderView(LayoutInflater.from(getHostActivity()).inflate(R.layout.header_transaction_list, null));
        listView.setDivider(null);
        listView.setOnPullDownListener(this);
        adapter = new HouseAdapter(getHostActivity(), new HouseAdapter.IRootViewClk() {

            @Override
            public void onItemClick(Transaction trans) {
                if (fromType == 0) {
                    TransactionActivity.startWithCover(getHostActivity(), trans.transactionId, trans.transactionName, trans.coverUrl);
                } else {
                    // Selection mode: mark the tapped transaction and pick a document for it
                    trans.checked = !trans.checked;
                    // Unchecks the previous selection. Tapping the already selected row flips it
                    // twice, so it stays checked: A is true, the tap sets it false, then this line
                    // sets it true again.
                    if (selectedTransaction != null) {
                        selectedTransaction.checked = !selectedTransaction.checked;
                    }
                    selectedTransaction = trans;
                    adapter.notifyDataSetChanged();
                    SelectDocumentFragment.start(getHostActivity(), selectedTransaction.transactionId, selectedTransaction.transactionName, 43980);
                }
            }
        }, fromType, false);
        listView.setAdapter(adapter);
        listView.setHasMoreContent(true, 2);
        listView.setOnScrollListener(new ListViewScrollListener(adapter));

        allTransTitle = parent.findViewById(R.id.all_trans_title);
        // The empty view is built only in mode 1, so it is null in mode 0.
        if (fromType == 1) {
            emptyView = new EmptyErrorView(( ViewGroup ) parent, listView);
        }
    }

    /**
     * listView is checked because it is null until initListView has run.
     */
    private void finishRefresh() {

        if (refreshing) {
            refreshing = false;
        }
        if (listView != null) {
            listView.stopRefresh();
        }
    }

    /**
     * Ends a refresh like finishRefresh but shows msg through postTip instead of calling
     * stopRefresh.
     */
    private void finishRefreshWithError(String msg) {
        if (refreshing) {
            refreshing = false;
        }
        if (listView != null) {
            listView.postTip(msg);
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // In mode 1 only the first start loads, so later starts keep the current rows and their
        // checked marks; in mode 0 every start reloads page 0.
        if (fromType == 1) {
            if (firstResume) {
                firstResume = false;
            } else {
                return;
            }
        }
        pageIndex = 0;
        loadData();
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
    }

    @Override
    public void onRefresh() {
        // A pull resets to page 0 and leaves load-more mode, so the response replaces the rows and
        // is cached.
        refreshing = true;
        pageIndex = 0;
        loadingMore = false;
        loadData();
    }

    @Override
    public View createTitleView(Context context, ViewGroup root) {
        // Mode 1 gets no custom title view; otherwise the left button opens the report page with
        // the Total date filter and the right one starts creating a transaction.
        if (fromType == 1) {
            return null;
        }

        View addView = View.inflate(context, R.layout.trans_list_top_right_layout, null);

        addView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("filter_time_type", ReportDateType.Total.type);
                TerminalIAcitvity.launchPage(getHostActivity(), TransReportFragment.class, bundle);
            }
        });

        addView.findViewById(R.id.right_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CreateTransFirstFragment.launch(getHostActivity());
            }
        });
        return addView;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // Flags are reset each time the fragment is created, before the mode is read from the
        // arguments.
        refreshing = false;
        loadingMore = false;
        readArguments();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.home_fragment, container);
        initListView(contentView);

        setTitle("Transactions");

        // needsReload lets the first network load keep this loading view up, and dataLoaded is
        // cleared so the cache task below may fill the list until the server answers.
        showLoading(( ViewGroup ) contentView);
        needsReload = true;

        dataLoaded = false;
        new DataTask().execute();
        return contentView;
    }

    /** Fills the list from the cached transaction list. */
    private class DataTask extends AsyncTask<Void, Void, ArrayList<Transaction>> {

        @Override
        protected ArrayList<Transaction> doInBackground(Void... params) {
            // Runs off the main thread and returns null when nothing is cached.
            JsonValue json = JsonCache.getCachedJson(JsonCache.JASONCACHETYPE.transactionList);
            if (json != null) {
                JsonObject data = ( JsonObject ) json;
                // The fragment's transactions field is left to the network response.
                return Transaction.parseTrasList(data);
            } else {
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Transaction> result) {
            super.onPostExecute(result);
            // Rows from the network, once shown, are kept.
            if (dataLoaded) {
                return;
            }

            // Cached rows are shown without a load-more footer; a missing or empty cache in mode 1
            // shows the empty message instead.
            if (result != null && result.size() > 0) {
                adapter.setData(result, false);
                if (emptyView != null) {
                    emptyView.hide();
                }
            } else if (fromType == 1) {
                allTransTitle.setVisibility(View.GONE);
                emptyView.showErrorMessage(R.drawable.img_no_transaction, getHostResources().getString(R.string.no_transaction_tip));
            }
        }
    }

    @Override
    public void onEnterAnimation(Animation transit) {
        super.onEnterAnimation(transit);
    }

    @Override
    public void onLoadMore() {
        // Advances to the next page and marks load-more so the response is appended and not
        // cached; the failure paths in loadData move pageIndex back.
        pageIndex++;
        loadingMore = true;
        refreshing = false;
        loadData();
    }

    @Override
    public String getPageName() {
        return "More_transaction";
    }
}

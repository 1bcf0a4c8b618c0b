/*
 * Screen showing the action history of one document in a transaction. openHistory puts
 * transactionId, docId and docName into the arguments and launches the page through
 * TerminalIAcitvity; onEnterCreated reads them back, or finishes the host activity when there are
 * none. onCreateView wires a pull-down list to a DocumentHistoryAdapter, and the first load starts
 * from the enter-animation callback. loadHistory fetches through ServiceProvider.getDocHistory,
 * parses with DocumentHelper.parseHistory and hands the result to the adapter on the UI thread; a
 * pull-down reuses the same load, with loadingMore marking that the refresh has to be ended when
 * the reply arrives.
 */
package com.meltavex.estate.android.transaction.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class DocumentHistoryFragment extends BaseFragment implements OnPullDownListener {

    private DocumentHistoryAdapter adapter;
    /**
     * Replaced wholesale by each successful load rather than appended to.
     */
    private ArrayList<DocHistoryItem> historyItems = new ArrayList<>();
    /**
     * Set by onRefresh and cleared by whichever reply comes next; while set, further pull-downs
     * are ignored.
     */
    private boolean loadingMore = false;

    private ScrollOverListView historyList;

    private long transactionId;
    private long docId;
    private String docName;

    /**
     * Starts a thread that shows the loading view and issues the request. The callback hides it
     * again, and the adapter update and stopRefresh are routed through runOnUiThreadIfAttached.
     */
    private void loadHistory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showLoadingView();
                ServiceProvider.getDocHistory(docId, transactionId, new INetResponse() {
                    @Override
                    public void handleResult(INetRequest request, JsonValue jsonValue) {
                        hideLoadingView();
                        // With no reply the current list is kept; only a running refresh is ended
                        // by clearing the flag and posting an empty tip.
                        if (jsonValue == null) {
                            if (loadingMore) {
                                loadingMore = false;
                                historyList.postTip("");
                            }
                            return;
                        }
                        JsonObject data = (JsonObject) jsonValue;
                        if (Methods.noError(data)) {
                            // The refresh indicator is stopped before the new items are handed
                            // over.
                            if (loadingMore) {
                                loadingMore = false;
                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        historyList.stopRefresh();
                                    }
                                });
                            }
                            JsonObject value = data.getJsonObject("data");
                            historyItems = DocumentHelper.parseHistory(value);
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setItems(historyItems);
                                }
                            });
                        } else if (loadingMore) {
                            loadingMore = false;
                            historyList.postTip("");
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The argument keys here must match those read in onEnterCreated.
     */
    public static void openHistory(Context c, long transactionId, long docId, String docName) {
        Bundle data = new Bundle();
        data.putLong("transactionId", transactionId);
        data.putLong("docId", docId);
        data.putString("docName", docName);
        TerminalIAcitvity.launchPage(c, DocumentHistoryFragment.class, data);
    }

    @Override
    public void onRefresh() {
        if (!loadingMore) {
            loadingMore = true;
            loadHistory();
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            transactionId = arguments.getLong("transactionId");
            docId = arguments.getLong("docId");
            docName = arguments.getString("docName");
        } else {
            getHostActivity().finish();
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.document_history_layout, container);
        historyList = (ScrollOverListView) root.findViewById(R.id.history_list);
        historyList.setDivider(null);
        adapter = new DocumentHistoryAdapter(getHostActivity());
        historyList.setAdapter(adapter);
        historyList.setOnPullDownListener(this);
        // The loading overlay stays on the root until the first reply calls hideLoadingView.
        showLoading((ViewGroup) root);
        setTitle(Methods.removeExtension(docName));
        return root;
    }

    /**
     * The first load starts from the enter-animation callback rather than from onCreateView;
     * refreshes call the same loadHistory.
     */
    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        loadHistory();
    }
}

/*
 * Lists the documents attached to one lead, identified by the lead_id argument. On the first view
 * creation it subscribes to the app bus. If the document feature is enabled, it shows any cached
 * JSON for this lead and then fetches a fresh list from the service; otherwise it shows an upgrade
 * prompt. Cached and network JSON both pass through handleDocsResponse into the adapter, and only
 * successful network responses are written back to the cache. An "update_lead_doc_list" bus event
 * refetches the list, and the subscription is disposed in onEnterDestroyed.
 */
package com.meltavex.estate.android.people.lead.document;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.UpgradeEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LeadDocumentsFragment extends BaseFragment {

    private XRecyclerView recyclerView;
    private RvEmptyView emptyView;
    private UpgradeEmptyView upgradeView;
    private LeadDocAdapter adapter;
    /**
     * Set from the arguments in onEnterCreated, and -1 when the argument is absent.
     */
    private long leadId;
    private boolean loading;
    /**
     * Host activity captured in onCreateView and passed to the upgrade view.
     */
    private WeakReference<Activity> activityRef;
    /**
     * 用于更新lead文档列表
     */
    private Disposable subscription;

    /**
     * True only when onCreateView inflates a new view. A reused contentView sets it to false,
     * which skips setup and loading.
     */
    private boolean firstLoad = true;
    private boolean hasLender;
    private boolean shareEnabled;
    private View contentView;

    private void loadCachedDocs() {
        String jsonString = JsonCache.getCachedStringById("leadDocs", String.valueOf(leadId));
        if (!TextUtils.isEmpty(jsonString)) {
            JsonValue value = JsonParser.parse(jsonString);
            handleDocsResponse(value, true);
        }
    }

    /**
     * The loading view appears only while the adapter has no rows, so rows already shown stay
     * visible during the refresh.
     */
    private void requestDocs() {
        if (!isDetached() && !loading && adapter.getItemCount() == 0)
            showLoadingView();
        ServiceProvider.listLeadDocs(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue result) {
                hideLoadingView();
                handleDocsResponse(result, false);
            }
        });
    }

    private void initRecyclerView(View rootView) {
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.lead_documents_rv);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        ((LinearLayoutManager) layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LeadDocAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);
        emptyView = new RvEmptyView((ViewGroup) rootView, recyclerView);
    }

    /**
     * Other bus events are ignored. This event triggers a fresh request for the list.
     */
    private void onBusEvent(Object event) throws Exception {
        if (event.equals("update_lead_doc_list")) {
            requestDocs();
        }
    }

    /**
     * A response counts as a success only if Methods.noError passes. On success, data carries the
     * lender and share flags and docList. A missing or empty docList leaves docs null.
     */
    private void handleDocsResponse(JsonValue result, boolean fromCache) {
        boolean success = Methods.noError(result);
        List<DocumentModel> docs = null;
        if (success) {
            JsonObject data = ((JsonObject) result).getJsonObject("data");
            hasLender = data.getBool("hasLender");
            shareEnabled = data.getBool("ifShareDoc");
            JsonArray docList = data.getJsonArray("docList");
            if (docList != null && docList.size() > 0) {
                docs = new ArrayList<>();
                for (int i = 0; i < docList.size(); i++) {
                    JsonObject docJson = (JsonObject) docList.get(i);
                    DocumentModel doc = new DocumentModel();
                    doc.parseLeadDoc(docJson);
                    docs.add(doc);
                }
            }
        }
        showDocs(docs, fromCache, success);
        // Caching only fresh successes keeps a failed request from overwriting the last good list,
        // and avoids rewriting data that was just read from the cache.
        if (!fromCache && success) {
            JsonCache.saveJsonById("leadDocs", String.valueOf(leadId), result);
        }
    }

    private void showDocs(final List<DocumentModel> docs, final boolean fromCache, final boolean success) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    loading = false;
                    recyclerView.refreshComplete();
                }
                // Non-empty results always replace the rows. For no results, the condition reduces
                // to fromCache, or success, or an empty adapter. A cached or successful empty
                // result clears the list, but a failed request with rows already shown, say 3
                // cached rows, leaves those rows in place.
                if (docs != null && docs.size() > 0) {
                    adapter.setDocuments(docs);
                    adapter.setHasLender(hasLender);
                    emptyView.hide();
                } else {
                    if (fromCache || (!fromCache && success) || (!success && adapter.getItemCount() == 0)) {
                        adapter.setDocuments(docs);
                        emptyView.showEmpty(R.drawable.ic_blank_no_content, R.string.no_lead_doc);
                    }
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (firstLoad) {
            // The null check prevents a second subscription if this block runs again.
            if (subscription == null) {
                subscription = BusProvider.getInstance().observe().subscribe(o -> onBusEvent(o));
            }
            if (SettingManager.getInstance().isLeadDocumentEnabled()) {
                loadCachedDocs();
                requestDocs();
            } else {
                if (upgradeView == null) {
                    upgradeView = new UpgradeEmptyView((ViewGroup) contentView, activityRef.get());
                }
                // showFree is true when the account level is 0.
                boolean showFree = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getAccountLevel() == 0;
                upgradeView.bindContent(R.drawable.upgrade_footer_background_green,
                        R.string.upgrade_document_body, showFree, false, 60);
            }
        }
    }

    @Override
    public void onEnterCreated(Bundle arguments) {
        super.onEnterCreated(arguments);
        // Hides the title bar for this fragment.
        showTitleBar = false;
        Bundle args = this.arguments;
        if (args != null) {
            leadId = args.getLong("lead_id", -1);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreations, so the recycler and adapter are built
        // only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.lead_documents_fragment, container, false);
            firstLoad = true;
        } else {
            firstLoad = false;
        }
        showLoading((ViewGroup) contentView);
        if (firstLoad) {
            initRecyclerView(contentView);
        }
        // Refreshed on every onCreateView call.
        activityRef = new WeakReference<>(getHostActivity());
        return contentView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Stops bus events from reaching this fragment after it is destroyed.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public String getPageName() {
        // Fixed page name for this screen.
        return "leaddetail_document";
    }
}

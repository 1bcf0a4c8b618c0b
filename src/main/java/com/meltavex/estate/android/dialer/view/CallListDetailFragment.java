/*
 * Shows the leads of one call list in a list that neither refreshes nor loads more. The list is
 * filled first from a local JSON cache and then from a network request, whose successful response
 * replaces the items and refreshes the cache. The "callListId" argument keys both the cache entry
 * and the request. The empty state is updated after each load, on the UI thread and only while the
 * fragment is attached.
 */
package com.meltavex.estate.android.dialer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.adapter.CallListDetailAdapter;
import com.meltavex.estate.android.dialer.model.LeadCallList;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class CallListDetailFragment extends BaseFragment
{
  private View rootView;

  @BindView(R.id.home_rv)
  XRecyclerView homeRv;

  private CallListDetailAdapter adapter;
  private RvEmptyView emptyView;

  private long callListId;

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    // Binding must come before setupRecyclerView, which uses homeRv and rootView.
    rootView = inflater.inflate(R.layout.dialer_call_list_detail, container);
    ButterKnife.bind(this, rootView);
    showTitleBar = false;
    showLoading((ViewGroup) rootView);
    setupRecyclerView();
    return rootView;
  }

  @Override
  public void onEnterCreated(Bundle sis)
  {
    super.onEnterCreated(sis);
    Bundle arguments = this.arguments;
    if (arguments != null) {
      // A missing argument leaves the id at 0, which is then still used for the cache key and the
      // request.
      callListId = arguments.getLong("callListId", 0);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Cached data is shown first so the list is filled before the request returns; the request
    // then shows the loading view.
    loadCachedData();
    requestCallList(true);
  }

  private void loadCachedData()
  {
    // The cache key is the id as text, so list 42 is stored under "42" with
    // "dialerCallListDetail".
    JsonValue cachedJson = JsonCache.getCachedJsonById("dialerCallListDetail", String.valueOf(callListId));
    if (cachedJson != null && cachedJson instanceof JsonObject) {
      applyCallList(cachedJson);
    }
    updateEmptyState();
  }

  private void setupRecyclerView() {
    adapter = new CallListDetailAdapter(getHostActivity());
    homeRv.setAdapter(adapter);
    homeRv.setLayoutManager(new LinearLayoutManager(getHostActivity()));
    homeRv.setLoadingMoreEnabled(false);
    homeRv.setPullRefreshEnabled(false);
    emptyView = new RvEmptyView((ViewGroup) rootView, homeRv);
  }

  public void requestCallList(boolean showLoadingView) {
    // The loading view is shown only when asked for and not already visible, so repeated calls do
    // not stack it.
    if (!isLoadingVisible() && showLoadingView) {
      showLoadingView();
    }
    ServiceProvider.getDialLeads(callListId, new INetResponse()
    {
      @Override
      public void handleResult(INetRequest iNetRequest, JsonValue json)
      {
        hideLoadingView();
        if (Methods.noError(json)) {
          applyCallList(json);
          JsonCache.saveJsonById("dialerCallListDetail", String.valueOf(callListId), json);
        } else {
          // On an error the current items stay and only the empty state is refreshed.
          updateEmptyState();
        }
      }
    });
  }

  private void applyCallList(JsonValue json) {
    // The "data" object is parsed with Gson on the calling thread; only the adapter update is
    // posted to the UI thread.
    String dataJson = ((JsonObject) json).getJsonObject("data").toJsonString();
    LeadCallList leadCallList = new Gson().fromJson(dataJson, LeadCallList.class);
    runOnUiThreadIfAttached(new Runnable()
    {
      @Override
      public void run() {
        adapter.setItems(leadCallList.getLeadList());
        updateEmptyState();
      }
    });
  }

  private void updateEmptyState() {
    runOnUiThreadIfAttached(new Runnable()
    {
      @Override
      public void run() {
        // An item count of 0 shows the no-data view, and any items hide it.
        if (adapter.getItemCount() <= 0) {
          emptyView.showEmptyWithButton(R.drawable.ic_blank_no_content, R.string.dialer_no_data, false);
        } else {
          emptyView.hide();
        }
      }
    });
  }
}

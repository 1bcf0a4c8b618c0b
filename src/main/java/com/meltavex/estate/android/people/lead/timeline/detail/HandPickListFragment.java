/*
 * Shows the listings of one handpick, fetched 20 per page, and emails the ones the user selects.
 * onCreateView sets up the list, the empty view and a broadcast receiver whose pick count drives
 * the send button. onViewCreated then starts the first load. The paging fields page, hasMore and
 * loadingMore are shared between onLoadMore and the loadPage callback. Network callbacks make
 * their UI changes through runOnUiThreadIfAttached. The receiver registered on the host activity
 * is unregistered in onEnterDestroyed.
 */
package com.meltavex.estate.android.people.lead.timeline.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableField;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.databinding.ActivityHandPickListBinding;
import com.meltavex.estate.android.people.lead.timeline.HandPickItemInfo;
import com.meltavex.estate.android.people.lead.timeline.adapter.HandPickListAdapter;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/***
 * Shows the listings of a handpick page by page and sends the selected ones.
 */
public class HandPickListFragment extends BaseFragment implements View.OnClickListener, OnPullDownListener {

    private ActivityHandPickListBinding binding;
    private HandPickListAdapter adapter;
    private HandPickBroadcastReceiver receiver;
    private RvEmptyView emptyView;
    /**
     * Zero-based index of the page to request. onLoadMore advances it before requesting, and a
     * failed response in loadPage steps it back.
     */
    private int page = 0;
    private boolean loading = false;
    /**
     * True while a load-more request is in flight, so the response callback knows it must call
     * loadMoreComplete.
     */
    private boolean loadingMore = false;
    /**
     * The hasMore flag from the latest successful page. It starts false, a missing key reads as
     * false, and a failed response leaves it unchanged.
     */
    private boolean hasMore = false;
    private User user;

    /**
     * Observable values bound into the layout, so setting sendButtonText updates the send button
     * without touching the view directly.
     */
    public class User {
        public ObservableField<String> title = new ObservableField<>();
        public ObservableField<String> sendButtonText = new ObservableField<>();

        public User(String title, String sendButtonText) {
            this.title.set(title);
            this.sendButtonText.set(sendButtonText);
        }
    }

    @Override
    public void onEnterCreated(Bundle arguments) {
        super.onEnterCreated(arguments);
    }

    /**
     * Reads the pick count from the broadcast's "pickNum" extra, using 0 when the extra is absent,
     * and passes it to updateTitle to refresh the send button.
     */
    class HandPickBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int changedNum = intent.getIntExtra("pickNum", 0);
            updateTitle(changedNum);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_hand_pick_list, container, false);
        View rootView = binding.getRoot();
        // Starts at "Send(0)" because nothing is selected until the first broadcast or send calls
        // updateTitle.
        user = new User("Handpick Listings", "Send(0)");
        binding.setUser(user);
        // The loading view is shown at once and hidden only by hideLoadingView in the first page's
        // response callback.
        showLoading(binding.flRoot);
        adapter = new HandPickListAdapter(getHostActivity(), arguments.getLong("handpickId"));
        binding.handPickList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        ((SimpleItemAnimator) binding.handPickList.getItemAnimator()).setSupportsChangeAnimations(false);
        binding.handPickList.addItemDecoration(new DividerItemDecoration(getHostActivity(), LinearLayoutManager.VERTICAL));
        binding.handPickList.setAdapter(adapter);
        binding.handPickList.setLoadingMoreEnabled(true);
        binding.handPickList.setOnPullDownListener(this);
        // Pull-to-refresh is off, so only load-more gestures reach this fragment as the
        // OnPullDownListener.
        binding.handPickList.setPullRefreshEnabled(false);
        emptyView = new RvEmptyView((ViewGroup) rootView, binding.handPickList);
        binding.ivBack.setOnClickListener(this);
        // This is the send control. updateTitle and sendSelected switch its clickability and
        // color.
        binding.tvUsername.setOnClickListener(this);
        receiver = new HandPickBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.meltavex.estate.android.hand_pick_notify");
        // Registered on the host activity, not the fragment, so it has to be unregistered in
        // onEnterDestroyed to avoid leaking the receiver.
        getHostActivity().registerReceiver(receiver, filter);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load uses the full loading view, and page is still 0 here.
        reload(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // When any listing is selected, the user must confirm before the activity finishes, so
            // picks are not dropped without warning. With no selection it finishes directly.
            if (adapter.countSelected() > 0) {
                CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
                dialog.setTitleVisible(false);
                dialog.setBody(getHostActivity().getResources().getString(R.string.hand_pick_back));
                dialog.setOkText("Yes");
                dialog.setCancelText("No");
                dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

                    @Override
                    public void onOk() {
                        getHostActivity().finish();
                    }
                });
                dialog.show();
            } else if (getHostActivity() != null) {
                getHostActivity().finish();
            }
        } else if (id == R.id.tv_send) {
            sendSelected();
        }
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // The null check covers a destroy that happens before onCreateView has created and
        // registered the receiver.
        if (receiver != null) {
            getHostActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * Requests the current value of page rather than resetting it, so the same path serves the
     * first load and load-more. Load-more passes false so the full loading view is not shown
     * again.
     */
    public void reload(boolean showLoading) {
        if (!isLoadingVisible() && showLoading) {
            showLoadingView();
        }
        loadPage(arguments.getLong("handpickId"), page);
    }

    /**
     * The parameter page shadows the field. The failure branch writes the field explicitly so the
     * next load-more retries the same page.
     */
    public void loadPage(long handpickId, final int page) {

        ServiceProvider.getHandpickList(handpickId, page, 20, new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue result) {
                Log.d("getHandPickListDetail", "" + result.toJsonString());
                hideLoadingView();
                if (Methods.noError(result)) {
                    // The code assumes a result that passes noError is a JsonObject with a "data"
                    // object.
                    JsonObject handPickData = ((JsonObject) result).getJsonObject("data");
                    hasMore = handPickData.containsKey("hasMore") && handPickData.getBool("hasMore");
                    parseHandPickList(handPickData);
                    //状态更新，代办状态更新
                    BusProvider.getInstance().post("to_do_num_update");
                } else {
                    // For example, if onLoadMore moved page to 2 and the request fails, page
                    // returns to 1, and the next onLoadMore asks for page 2 again. Page 0 stays at
                    // 0.
                    if (page > 0) {
                        HandPickListFragment.this.page = page - 1;
                    }
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // On failure the empty view appears only if nothing was loaded before.
                            // Otherwise the rows already loaded stay visible.
                            if (adapter.getItemCount() <= 0) {
                                emptyView.showEmptyWithButton(R.drawable.ic_no_property, R.string.hand_pick_empty_notify, false);
                            } else {
                                emptyView.hide();
                            }
                        }
                    });
                }
                // Runs on both success and failure. It ends a pending load-more and leaves
                // load-more enabled only while hasMore is true.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingMore) {
                            loadingMore = false;
                            binding.handPickList.loadMoreComplete();
                        }
                        if (hasMore) {
                            binding.handPickList.setLoadingMoreEnabled(true);
                        } else {
                            binding.handPickList.setLoadingMoreEnabled(false);
                        }

                    }
                });
            }
        });
    }

    private void parseHandPickList(JsonObject handPickData) {
        final List<HandPickItemInfo> items = new ArrayList<>();
        // Missing data or a missing "handpickList" key returns without touching the adapter or the
        // empty view.
        if (handPickData == null || !handPickData.containsKey("handpickList")) {
            return;
        }
        JsonArray handpickListArray = handPickData.getJsonArray("handpickList");
        // An empty page shows the empty view only when the adapter holds no rows, so an empty
        // later page keeps the earlier results on screen.
        if (handpickListArray.size() <= 0) {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (adapter.getItemCount() <= 0) {
                        emptyView.showEmptyWithButton(R.drawable.ic_no_property, R.string.hand_pick_empty_notify, false);
                    } else {
                        emptyView.hide();
                    }
                }
            });
            return;
        }
        for (int i = 0; i < handpickListArray.size(); i++) {
            JsonValue tempItem = handpickListArray.get(i);
            // Entries that are null or not JSON objects are skipped and do not count as errors.
            if (tempItem == null || !(tempItem instanceof JsonObject)) {
                continue;
            }
            HandPickItemInfo info = parseHandPickItem((JsonObject) tempItem);
            if (info != null) {
                items.add(info);
            }
        }

        // The adapter is changed only on the UI thread, after the whole batch has been parsed off
        // it.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.addItems(items);
            }
        });
    }

    /**
     * Missing numeric fields become -1, missing strings become "", and missing booleans become
     * false. Numbers are cast to int and truncated, so a price of 350000.75 becomes 350000.
     */
    private HandPickItemInfo parseHandPickItem(JsonObject handPickItem) {
        if (handPickItem == null) {
            return null;
        }
        HandPickItemInfo info = new HandPickItemInfo();
        info.price = handPickItem.containsKey("price") ? (int) handPickItem.getNum("price") : -1;
        info.bedrooms = handPickItem.containsKey("bedrooms") ? (int) handPickItem.getNum("bedrooms") : -1;
        info.bathrooms = handPickItem.containsKey("bathrooms") ? handPickItem.getString("bathrooms") : "";
        info.sqft = handPickItem.containsKey("sqft") ? (int) handPickItem.getNum("sqft") : -1;
        info.streetAddress = handPickItem.containsKey("streetAddress") ? handPickItem.getString("streetAddress") : "";
        info.hasSent = handPickItem.containsKey("hasSent") && handPickItem.getBool("hasSent");
        info.previewPicture = handPickItem.containsKey("previewPicture") ? handPickItem.getString("previewPicture") : "";
        info.hasClicked = handPickItem.containsKey("hasClicked") && handPickItem.getBool("hasClicked");
        info.link = handPickItem.containsKey("link") ? handPickItem.getString("link") : "";
        info.fullAddress = handPickItem.containsKey("fullAddress") ? handPickItem.getString("fullAddress") : "";
        info.id = handPickItem.containsKey("id") ? (int) handPickItem.getNum("id") : -1;
        return info;
    }

    private void sendSelected() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        // Disabling the send control before the request blocks a second send while this one is
        // pending. Only the failure branch turns it back on.
        binding.tvUsername.setClickable(false);
        final ArrayList<Long> ids = adapter.getSelectedIds();
        final int count = ids.size();
        // Joins the selected ids with commas, putting a comma after every id except the last. For
        // example, [5, 8, 13] becomes "5,8,13", and an empty selection becomes "".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < ids.size() - 1; i++) {
            buffer.append(ids.get(i) + ",");
        }
        if (ids.size() > 0) {
            buffer.append(ids.get(ids.size() - 1));
        }
        ServiceProvider.sendHandpickEmail(buffer.toString(), arguments.getLong("handpickId"), new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue result) {
                hideLoadingView();
                if (Methods.noError(result)) {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting the count to 0 also leaves the send control disabled until
                            // a new pick is broadcast.
                            updateTitle(0);
                            adapter.submitSelected();
                            adapter.clearSelection();
                        }
                    });
                    // The toast picks singular or plural by count: 1 gives "1 listing sent" and 3
                    // gives "3 listings sent".
                    if (count > 1) {
                        Methods.showToast(count + " listings sent", false);
                    } else {
                        Methods.showToast(count + " listing sent", false);
                    }
                } else {
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            binding.tvUsername.setClickable(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Formats the hand_pick_title_num string with the count. A positive count uses the active
     * color and makes the control clickable. Zero or less uses the inactive color and disables it.
     */
    private void updateTitle(int pickedNum) {
        String sendTitle = getHostResources().getString(R.string.hand_pick_title_num, pickedNum);
        user.sendButtonText.set(sendTitle);
        if (pickedNum > 0) {
            binding.tvUsername.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.common_color_2492fc));
            binding.tvUsername.setClickable(true);
        } else {
            binding.tvUsername.setTextColor(ContextCompat.getColor(getHostActivity(), R.color.common_color_e1e2e6));
            binding.tvUsername.setClickable(false);
        }
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Advances page before requesting. For example, after page 0 arrives with hasMore true, this
     * call fetches page 1 without showing the full loading view.
     */
    @Override
    public void onLoadMore() {
        loading = false;
        loadingMore = true;
        page += 1;
        if (hasMore) {
            reload(false);
        } else {
            // When the server reported no further pages, load-more is switched off and no request
            // is made.
            binding.handPickList.setLoadingMoreEnabled(false);
        }
    }
}

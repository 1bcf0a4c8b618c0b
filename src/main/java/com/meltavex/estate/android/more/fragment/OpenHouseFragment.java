/*
 * Lists the user's open houses page by page, with pull-to-refresh, load-more, an edit mode, adding
 * and deleting. On entry a cached response is shown at once and a request for the current page
 * follows. Each successful response goes through houseListListener, which caches it unless it was
 * a load-more, advances pageIndex and passes it to handleHouseListResponse, where parsing and view
 * updates run on the UI thread. The isRefreshing and isLoadingMore flags, set by the refresh
 * callbacks, decide whether parsing replaces or extends houseList and which indicator is finished.
 * Deletions arrive as a broadcast, like counts are read again for the last clicked house when the
 * page starts, and a bus event can close the page.
 */
package com.meltavex.estate.android.more.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.more.adapter.OpenHouseAdapter;
import com.meltavex.estate.android.more.model.OpenHouseInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.UpgradeEmptyView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class OpenHouseFragment extends BaseFragment implements View.OnClickListener
, OnRefreshListener, OnLoadMoreListener, OnRefreshLoadMoreListener{
	private FrameLayout rootLayout;
	private RecyclerView recyclerView;
	private OpenHouseAdapter openHouseAdapter;
	private INetResponse houseListListener;
	private INetResponse likeCountListener;
	private List<OpenHouseInfo> houseList = new ArrayList<OpenHouseInfo>();//开放日房屋列表
	private int horizontalSpacing;//水平间隔
	private int leftInset;//左侧缩进
	private int verticalSpacing;//垂直间隔

	private LinearLayout editLayout;//编辑状态下的界面
	private TextView doneNumberView;//完成按钮(数字)
	private ImageView addButton;//加号按钮
	/**
	 * Next page to request, counting from zero; set to 0 on refresh and raised by one after each
	 * successful list response.
	 */
	private int pageIndex = 0;
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private DeleteOpenHouseItemReceiver deleteReceiver;//删除Item广播接收器
	private UpgradeEmptyView upgradeEmptyView;
	private View emptyView;//空页面
	private Disposable busDisposable;
	private SmartRefreshLayout refreshLayout;
	/**
	 * -1 means no like-count check is pending; processPendingLike uses the position and then sets
	 * it back to -1.
	 */
	private int clickedPosition = -1;//the position clicked for like
	private IClickedPositionSaveListener clickedPositionListener = new IClickedPositionSaveListener() {
		@Override
		public void onPositionSaved(int position) {
			// Positions are ignored until initViews has set up the list view.
			if(recyclerView == null) return;
			clickedPosition = position;
		}
	};

	public static void start(Context context) {
		TerminalIAcitvity.launchPage(context, OpenHouseFragment.class, null);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootLayout = (FrameLayout)inflater.inflate(R.layout.more_open_house_fragment, null);
		return rootLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		showLoading(rootLayout);
		initDimensions();
		initViews();
		createListeners();
		deleteReceiver = new DeleteOpenHouseItemReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("delete_open_house_item");
		// Registered on the host activity and unregistered in onEnterDestroyed;
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
		ContextCompat.registerReceiver(getHostActivity(), deleteReceiver, filter,
				ContextCompat.RECEIVER_NOT_EXPORTED);
		busDisposable = BusProvider.getInstance().observe()
				.subscribe(OpenHouseFragment.this::onBusEvent);
	}

	@Override
	public void onEnterStarted() {
		super.onEnterStarted();

		// When the open-house feature is off, the upgrade view is shown in place of the list and
		// no like-count refresh runs.
		if (!SettingManager.getInstance().isOpenHouseEnabled()) {
			setTitleBarVisible(false);
			upgradeEmptyView.bindContentWithLayout(R.drawable.upgrade_footer_background_green,
					R.string.upgrade_document_body,ModuleProvider.getInstance().getUserRepo().getCurrentUser().getPlanType() == 0, false, 120, true);
		} else {
			processPendingLike();
		}
	}

	@Override
	public void onEnterAnimation(Animation anim) {
		super.onEnterAnimation(anim);
		JsonObject cache = (JsonObject) JsonCache.getCachedJsonById(
				"OpenHouseData",
				String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
		// Each level is null-checked, so a missing cache, a missing data object and a missing or
		// empty houseList array all count as an empty list.
		JsonObject data = cache == null ? null : cache.getJsonObject("data");
		JsonArray houseListArray = data == null ? null : data.getJsonArray("houseList");
		boolean emptyList = (houseListArray == null || houseListArray.size() == 0);
		// A non-empty cache is drawn first. The full loading view is shown only when nothing was
		// cached, for example on a first visit with no saved OpenHouseData.
		if(!emptyList){
			handleHouseListResponse(cache);
		}
		//当没有缓存的openHouseData,请求时显示loading界面
		requestHouseList(emptyList);
	}

	@Override
	public String getPageName() {
		return "More_openhouse";
	}

	private void updateEmptyView() {
		if (houseList.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

    private void handleHouseListResponse(JsonObject object) {
		JsonObject json = object.getJsonObject("data");
		// The list is parsed and the views are updated on the UI thread.
		boolean hasMore = json.getBool("hasMore");
		runOnUiThreadIfAttached(() -> {
			parseHouseList(json);
			finishRefresh(hasMore);
		});
	}

	class DeleteOpenHouseItemReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context intent, final Intent data) {
			// Shows the loading view for the delete request unless it is already visible; if the
			// intent lacks the extras, the id and the position both default to 0.
			if(!isLoadingVisible()) {
				showLoadingView();
			}
			deleteHouseItem(data.getLongExtra("houseId", 0), data.getIntExtra("position", 0));
		}
	}

	private void deleteHouseItem(long houseId, final int position){
		ServiceProvider.deleteOpenHouse(houseId, new INetResponse() {
			
			@Override
			public void handleResult(INetRequest req, JsonValue response) {
				// The loading view is hidden on every result, failed or not; the list changes only
				// when the server reports no error.
				hideLoadingView();
				if (Methods.noError(response)) {
					runOnUiThreadIfAttached(new Runnable() {
						
						@Override
						public void run() {
							// position is the index sent in the broadcast, so it must still match
							// houseList. The edit-mode flag passed to updateData is read from the
							// done button's visibility.
							houseList.remove(position);
							openHouseAdapter.updateData(houseList, doneNumberView.getVisibility() == View.VISIBLE, position);
							updateAddButtonVisibility();
						}
					});
				}
			}
		});
	}

	private void updateAddButtonVisibility() {
		// Free-trial and lite tenants are capped at five open houses: with 5 or more the add
		// button is hidden, with 4 it is shown. Other tenants always see it.
		if (TenantInstanceEnum.FREE_TRAIL_INSTANCE.getName().equalsIgnoreCase(SettingManager.getInstance().getTenantInstance())
				|| TenantInstanceEnum.LITE_INSTANCE.getName().equalsIgnoreCase(SettingManager.getInstance().getTenantInstance())) {
			if (houseList.size() >= 5) {
				addButton.setVisibility(View.GONE);
			} else {
				addButton.setVisibility(View.VISIBLE);
			}
		} else {
			addButton.setVisibility(View.VISIBLE);
		}
	}

	private void requestHouseList(boolean fromNet){
		// fromNet is true only when no cache was shown. Refresh, load-more and the reload after an
		// add pass false and rely on their own indicators.
		if(isLoadingViewAttached() && fromNet) {
			showLoadingView();
		}
		// Page size is fixed at 20, and every response is handled by houseListListener.
		ServiceProvider.listOpenHouses(pageIndex, 20, houseListListener);
	}

	private void processPendingLike(){
		// The position is checked against the current list size before use. It is cleared after
		// one request, so each saved click leads to one detail fetch.
		if(clickedPosition >= 0 && houseList != null && clickedPosition < houseList.size()){
			ServiceProvider.getOpenHouseDetail(houseList.get(clickedPosition).id, likeCountListener);
			clickedPosition = -1;
		}
	}

	private void initDimensions() {
		horizontalSpacing = (int)getHostResources().getDimension(R.dimen.space_16dp);
		// Both spacings come from the same 16dp dimension, and leftInset is set to 0.
		leftInset = 0;
		verticalSpacing = (int)getHostResources().getDimension(R.dimen.space_16dp);
	}

	private void createListeners() {
		houseListListener = new INetResponse() {
			// Used only on error: it clears the loading view and ends any refresh or load-more as
			// failed, without changing houseList.
			private void refreshViews() {
				// dismiss loading view
				if (isLoadingViewAttached() && isLoadingVisible() )
					hideLoadingView();

				if (isRefreshing) {
					isRefreshing = false;
					refreshLayout.finishRefresh(false);
				}
				if (isLoadingMore) {
					isLoadingMore = false;
					refreshLayout.finishLoadMore(false);
				}

				updateEmptyView();
			}

			@Override
			public void handleResult(INetRequest req, JsonValue response) {

				// Any response other than a JSON object is dropped with no view update.
				if (!(response instanceof JsonObject)) {
					return;
				}
				JsonObject result = (JsonObject) response;
				if (!Methods.noError(result)) {
					runOnUiThreadIfAttached(() -> refreshViews());
					return;
				}

				// Load-more responses are not cached, so the copy the page opens with comes from a
				// refresh or the initial request.
				if(!isLoadingMore)
					JsonCache.saveJsonById("OpenHouseData",
							String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), response);
				// Raised before parsing. For example, after page 0 loads, pageIndex becomes 1 and
				// the next load-more asks for page 1.
				pageIndex += 1;
				handleHouseListResponse(result);
			}
		};

		likeCountListener = new INetResponse() {
			private void notifyAdapter(){
				if(openHouseAdapter != null){
					openHouseAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void handleResult(INetRequest req, JsonValue response) {
				if (!(response instanceof JsonObject)) {
					return;
				}
				JsonObject result = (JsonObject) response;
				if (!Methods.noError(result)) {
					return;
				}

				JsonObject json = result.getJsonObject("data");
				// The returned count is matched to houseList by house id, not by position.
				long houseId = json.getNum("id");
				int likeCount = (int)json.getNum("leadCount");
				int size = houseList.size();
				boolean modified = false;
				OpenHouseInfo target = null;
				for(int i = 0; i < size; i += 1){
					target = houseList.get(i);
					if(houseId == target.id){
						modified = true;
						break;
					}
				}

				// modified is needed because target is left on the last item when no id matches.
				// The adapter is notified only when the house was found and its count actually
				// differs.
				if(modified && target.leadCount != likeCount){
					target.leadCount = likeCount;
					runOnUiThreadIfAttached(() -> notifyAdapter());
				}
			}
		};
	}

	private void initViews() {
		setTitle(getHostResources().getString(R.string.more_open_house));
		recyclerView = (RecyclerView)rootLayout.findViewById(R.id.open_house_lv);
		openHouseAdapter = new OpenHouseAdapter(getHostActivity(), leftInset, verticalSpacing, clickedPositionListener);
		// A one-column grid; OpenHouseItemDecoration casts it to LinearLayoutManager, its
		// superclass, to read the orientation.
		GridLayoutManager layoutManager = new GridLayoutManager(getHostActivity(), 1);
		recyclerView.setLayoutManager(layoutManager);
		refreshLayout = rootLayout.findViewById(R.id.refreshLayout);
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setOnRefreshLoadMoreListener(this);
		recyclerView.setAdapter(openHouseAdapter);
		recyclerView.addItemDecoration(new OpenHouseItemDecoration(verticalSpacing, horizontalSpacing));
		upgradeEmptyView = new UpgradeEmptyView(rootLayout, getHostActivity(), true);
		//空页面
		emptyView = rootLayout.findViewById(R.id.empty_view);
		TextView text = emptyView.findViewById(R.id.empty_text);
		text.setText(getHostActivity().getString(R.string.open_house_empty_str));
		emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
		((ImageView) emptyView.findViewById(R.id.empty_image)).setImageResource(R.drawable.activities_empty_bg);
		emptyView.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
	}

	private void onBusEvent(Object event) throws Exception {
		// This bus event finishes the whole host activity, not just this list.
		if (event.equals("upgrade_open_house_pop")) {
			getHostActivity().finish();
		}
	}

	private void finishRefresh(boolean hasMore) {
		// dismiss loading view
		if (isLoadingViewAttached() && isLoadingVisible() )
			hideLoadingView();

		// After a refresh, setNoMoreData resets the load-more footer from hasMore. For example, if
		// the end was reached earlier, a refresh returning hasMore true enables load-more again.
		if (isRefreshing) {
			isRefreshing = false;
			refreshLayout.finishRefresh();
			refreshLayout.setNoMoreData(!hasMore);
		}

		if (isLoadingMore) {
			// A load-more that reports no further pages finishes with the no-more-data state, so
			// the footer stops offering more.
			if(!hasMore){
				refreshLayout.finishLoadMoreWithNoMoreData();
			}else{
				refreshLayout.finishLoadMore();
			}

			isLoadingMore = false;
		}

		// Runs for cached, initial, refresh and load-more results alike, passing -1 where the
		// delete path passes the removed index.
		openHouseAdapter.updateData(houseList, doneNumberView.getVisibility() == View.VISIBLE, -1);
		updateAddButtonVisibility();
		updateEmptyView();
	}

	private void parseHouseList(JsonObject data) {
		// Clears unless this is a load-more. For example, isRefreshing=false with
		// isLoadingMore=true appends, and every other combination starts from an empty list.
		if (isRefreshing || !isRefreshing && !isLoadingMore)
			houseList.clear();

		JsonArray list = data.getJsonArray("houseList");
		int count = list.size();
		JsonObject jsonObject;
		for (int i = 0; i < count; i++) {
			jsonObject = (JsonObject) list.get(i);
			OpenHouseInfo house = OpenHouseInfo.parse(jsonObject);
			// Entries for which OpenHouseInfo.parse returns null are skipped.
			if (house != null)
				houseList.add(house);
		}
	}

	@Override
	public View createTitleView(Context context, ViewGroup parentView) {
		FrameLayout topView = (FrameLayout) getHostActivity().
				getLayoutInflater().inflate(R.layout.open_house_right_view, null);
		topView.findViewById(R.id.edit_iv).setOnClickListener(this);
		addButton = (ImageView)topView.findViewById(R.id.add_iv);
		// Stays hidden until a list result or a deletion calls updateAddButtonVisibility, which
		// applies the tenant cap.
		addButton.setVisibility(View.GONE);
		addButton.setOnClickListener(this);
		editLayout = (LinearLayout)topView.findViewById(R.id.ll_edit_open_house);
		doneNumberView = (TextView)topView.findViewById(R.id.tv_done_number);
		doneNumberView.setOnClickListener(this);
		return topView;
	}

	/**
	 * Ends any visible refresh or load-more indicator, then sets up a refresh from page 0 so the
	 * next response replaces houseList.
	 */
	private void resetPaging(){
		if(isRefreshing){
			refreshLayout.finishRefresh();
		}

		if (isLoadingMore) {
			isLoadingMore = false;
			refreshLayout.finishLoadMore();
		}
		pageIndex = 0;
		isRefreshing = true;
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches AddOpenHouseFragment.start(..., 1).
		// After an add, the list reloads from page 0 and edit mode ends.
		if (resultCode == Activity.RESULT_OK) {
			if (1 == requestCode) {
				resetPaging();
				requestHouseList(false);
				editLayout.setVisibility(View.VISIBLE);
				doneNumberView.setVisibility(View.GONE);
				openHouseAdapter.exitEditMode();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.edit_iv:
				GaProvider.trackEventWithLabel("More_Open House", "Edit Open House",
						"Click Edit Open House");
				GaProvider.logFirebaseEvent("More_list","More_openhouse_edit");
				editLayout.setVisibility(View.GONE);
				doneNumberView.setVisibility(View.VISIBLE);
				// Users with TEAM_TEMPLATES permission enter edit mode through selectAll, others
				// through enterEditMode. The done button's visibility is what later updateData
				// calls read as edit mode.
				if(ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.TEAM_TEMPLATES)){
					openHouseAdapter.selectAll();
				} else {
					openHouseAdapter.enterEditMode();
				}
				break;
			case R.id.tv_done_number:
				GaProvider.trackEventWithLabel("More_Open House", "Edit Open House",
						"Click Edit_Done");
				GaProvider.logFirebaseEvent("More_list","More_openhouse_edit_done");
				editLayout.setVisibility(View.VISIBLE);
				doneNumberView.setVisibility(View.GONE);
				openHouseAdapter.exitEditMode();
				break;
			case R.id.add_iv:
				GaProvider.trackEventWithLabel("More_Open House", "Add Open House",
						"Click Add Open House");
				GaProvider.logFirebaseEvent("More_list","More_openhouse_add");
				AddOpenHouseFragment.start(getHostActivity(), 1);
				break;
		}
	}

	@Override
	public void onEnterDestroyed() {
		super.onEnterDestroyed();
		// Undoes the bus subscription and the receiver registration made in onViewCreated.
		busDisposable.dispose();
		getHostActivity().unregisterReceiver(deleteReceiver);
	}

	// loads the next page
	@Override
	public void onLoadMore(RefreshLayout layout) {
		// Uses the current pageIndex, which the last successful response has already advanced.
		isRefreshing = false;
		isLoadingMore = true;
		requestHouseList(false);
	}

	// reloads from the first page
	@Override
	public void onRefresh(RefreshLayout layout) {
		isRefreshing = true;
		isLoadingMore = false;
		pageIndex = 0;
		requestHouseList(false);
	}

	public interface IClickedPositionSaveListener{
		void onPositionSaved(int position);
	}

	private class OpenHouseItemDecoration extends RecyclerView.ItemDecoration {
		private int horizontalSpace;
		private int verticalSpace;
		public OpenHouseItemDecoration(int horizontalSpace, int verticalSpace){
			this.horizontalSpace = horizontalSpace;
			this.verticalSpace = verticalSpace;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// The cast holds for the GridLayoutManager set in initViews. In vertical layout every
			// item gets top and side spacing, and only the last also gets bottom spacing; with 3
			// items, index 2 gets both top and bottom.
			LinearLayoutManager linearLayoutManager = ((LinearLayoutManager)parent.getLayoutManager());
			if(linearLayoutManager.getOrientation() == LinearLayoutManager.VERTICAL){
				int itemCount = linearLayoutManager.getItemCount();
				int adapterIndex = parent.getChildAdapterPosition(view);
				if(adapterIndex == itemCount - 1){
					outRect.bottom = verticalSpace;
				}

				outRect.top = verticalSpace;
				outRect.right = outRect.left = horizontalSpace;
			} else {
				// The horizontal case mirrors this: left spacing for every item, right spacing
				// only on the last.
				int itemCount = linearLayoutManager.getItemCount();
				int adapterIndex = parent.getChildAdapterPosition(view);
				if(adapterIndex == itemCount - 1){
					outRect.right = horizontalSpace;
				}

				outRect.left = horizontalSpace;
				outRect.top = outRect.bottom = verticalSpace;
			}
		}
	}
}

/*
 * Runs a keyword search over transactions as the user types, fetching results page by page from
 * ServiceProvider and showing them through HouseAdapter in a list that loads more at its footer.
 * Each text change resets to page 0 and sends a new request, while reaching the footer asks for
 * the next page. The fields page, keyword, hasMore and loadingMore are the shared state linking
 * these calls to the network callback. The callback drops answers whose keyword or page no longer
 * match, so only the latest request changes the list, and a failed page request steps page back so
 * the same page can be requested again. Tapping a row opens that transaction, and the cancel
 * button hides the keyboard and closes the screen.
 */
package com.meltavex.estate.android.search;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.HouseAdapter;
import com.meltavex.estate.android.transaction.Transaction;
import com.meltavex.estate.android.transaction.TransactionActivity;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class TransactionSearchActivity extends BaseActivity implements
		View.OnClickListener, OnPullDownListener {

	private RelativeLayout rootLayout;
	private TextView titleBar;
	private EditTextWithClearButton searchEditText;
	private TextView cancelButton;
	private LinearLayout noResultLayout;
	private LinearLayout normalLayout;
	private ScrollOverListView resultListView;

	private HouseAdapter houseAdapter;
	/**
	 * Backing list handed to houseAdapter. It is cleared when a new query starts or a page-0
	 * answer arrives, and appended to for later pages.
	 */
	private ArrayList<Transaction> transactions = new ArrayList<Transaction>();
	/**
	 * Zero-based index of the latest page requested, with pageSize rows per page.
	 */
	private int page = 0;
	private int pageSize = 10;
	private String keyword;
	/**
	 * Nonzero when the last accepted response reported more pages; onLoadMore does nothing while
	 * it is 0.
	 */
	private int hasMore;
	/**
	 * Set by onLoadMore while a next-page request is pending, so repeated footer triggers do not
	 * advance page twice. Cleared by startSearch and by each accepted response.
	 */
	private boolean loadingMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Opens the keyboard with the screen and resizes the layout above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.transaction_search_layout);
		initViews();
		setupListeners();

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_transaction_cancel_btn:
			Methods.hideSoftInput(searchEditText);
			finish();
			break;
		}
	}

	public void initViews() {

		rootLayout = (RelativeLayout) this
				.findViewById(R.id.transaction_search_activity_layout);
		titleBar = (TextView) this
				.findViewById(R.id.transaction_search_titleBar);
		searchEditText = (EditTextWithClearButton) this
				.findViewById(R.id.search_transaction_edit_text);
		Methods.showSoftInput(searchEditText);

		cancelButton = (TextView) this
				.findViewById(R.id.search_transaction_cancel_btn);
		noResultLayout = (LinearLayout) this
				.findViewById(R.id.transaction_no_result_layout);

		normalLayout = (LinearLayout) this
				.findViewById(R.id.transaction_search_normal_layout);

		resultListView = (ScrollOverListView) this.findViewById(R.id.transaction_result_listview);
		houseAdapter = new HouseAdapter(this, new HouseAdapter.IRootViewClk(){

			@Override
			public void onItemClick(Transaction item) {
				TransactionActivity.startWithCover(TransactionSearchActivity.this,item.transactionId,item.transactionName,item.coverUrl);
			}


		}, false);

		resultListView.setDivider(null);

		resultListView.setAdapter(houseAdapter);
		resultListView.setOnPullDownListener(this);

		resultListView.setHasMoreContent(true, 2);
		
		resultListView.setHideHeader();
		resultListView.setVerticalFadingEdgeEnabled(false);
		resultListView.setScrollingCacheEnabled(false);
		resultListView.setDividerHeight(0);
		resultListView.setCacheColorHint(0);
		resultListView.setDivider(null);
		resultListView.setFooterViewText("Loading More");
		
		showLoadingWithFocus(rootLayout);
	}

	public void setupListeners() {
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Runs on every keystroke before the length check, including when the field
				// becomes empty.
				ServiceProvider.prefetchTransactionSearch();

				// Any nonempty text, even only spaces, goes to startSearch, which trims it and
				// shows a toast instead of searching if nothing remains. Emptying the field clears
				// the results and shows the normal layout again.
				if (s.length() > 0) {

					if (normalLayout.getVisibility() == View.VISIBLE) {
						normalLayout.setVisibility(View.GONE);
					}

					if (noResultLayout.getVisibility() == View.VISIBLE) {
						noResultLayout.setVisibility(View.GONE);
					}
					startSearch();
				} else if (s.length() == 0) {
					transactions.clear();
					houseAdapter.setData(transactions, false);
					normalLayout.setVisibility(View.VISIBLE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});

		cancelButton.setOnClickListener(this);
		
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, such as a fling starting, hides the keyboard.
				Methods.hideSoftInput(searchEditText);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void requestSearch(){
		showLoadingView();
		// Snapshot of the query this request was sent for; the callback compares it with the
		// fields as they stand when the answer arrives.
		final String reqKeyword = keyword;
		final int reqPage = page;
		ServiceProvider.searchTransactions(keyword,page,pageSize, new INetResponse(){

			@Override
			public void handleResult(INetRequest request, JsonValue response) {
				// Loading is hidden before the staleness check, so a dropped answer still hides
				// it. Example: typing "ab" then "abc" sends two page-0 requests; if the "ab"
				// answer arrives last, its reqKeyword differs and it returns without touching the
				// list.
				hideLoading();
				// Responses for an older keyword or page are ignored.
				if(!reqKeyword.equals(keyword) || reqPage != page){
					return;
				}
				loadingMore = false;
				// An answer arriving after the field was emptied is dropped, so it cannot refill
				// the list that onTextChanged cleared.
				if(searchEditText.getText().length() > 0){
					JsonObject object = (JsonObject) response;
					if(Methods.noError(object,true)){

						JsonObject statusJson = object.getJsonObject("status");
						int rs = (int) statusJson.getNum("code");
						String result = statusJson.getString("msg");
						// Status code 0 is success; any other code shows the server's msg as a
						// toast and rolls the page back.
						if (rs == 0) {
							if (object.containsKey("data")) {
								// Only the first page replaces the list and later pages append, so
								// with 10 rows per page the list holds 30 rows after pages 0, 1
								// and 2.
								if(page == 0){
									transactions.clear();
								}

								JsonObject data = object.getJsonObject("data");
								hasMore = (int)data.getNum("hasMore");

								JsonArray tArray = data.getJsonArray("transactions");

								if (tArray != null && tArray.size() > 0) {
									Transaction entity = null;
									JsonObject j = null;
									for (int index = 0; index < tArray.size(); index++) {
										j = (JsonObject) tArray.get(index);
										entity = new Transaction();
										// Both id and transactionId come from the transactionId
										// field. The progress string is parsed with
										// Integer.valueOf, so it must be a decimal integer.
										entity.id = j.getNum("transactionId");
										entity.transactionId = j.getNum("transactionId");
										entity.transactionName = j.getString("name");
										entity.headUrl = j.getString("headUrl");
										entity.roleType = (int)j.getNum("role");
										entity.role = j.getString("roleName");
										entity.firstName = j.getString("firstName");
										entity.lastName = j.getString("lastName");
										entity.coverUrl = j.getString("coverUrl");
										entity.progress = Integer.valueOf(j.getString("progress"));
										entity.createTime = j.getNum("createTime");
										entity.updateTime = j.getNum("updateTime");
										transactions.add(entity);
									}
								}

								// The check is on the combined list, so an empty later page keeps
								// the earlier rows and only switches the footer to its no-more
								// state. The list, footer and empty view are updated inside
								// runOnUiThread.
								if(transactions != null && transactions.size() > 0){
									runOnUiThread(new Runnable(){

										@Override
										public void run() {
											noResultLayout.setVisibility(View.GONE);
											resultListView.resetLoadingState();
											houseAdapter.setData(transactions, hasMore!=0);
											if(hasMore != 0){
												resultListView.setShowFooter();
											}else{
												resultListView.setShowFooterNoMoreComments();
											}
										}
									});

								}else{
									showNoResult();
								}
							}else{
								showNoResult();
							}
						}else{
							Methods.showToast(result, true);
							restorePageAfterError();
						}
					}else{
						restorePageAfterError();
					}
				}
			}
		}
		);



	}

	/**
	 * Undoes the increment from onLoadMore: if page 3 fails, page drops to 2 and the footer's
	 * loading state is reset, so the next load-more asks for page 3 again. On page 0 there is
	 * nothing to undo.
	 */
	private void restorePageAfterError(){
		if(page > 0){
			page--;
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					resultListView.resetLoadingState();
				}
			});
		}
	}

	/**
	 * Shows the empty-result layout and stops the list's loading state on the UI thread; rows
	 * already in the adapter are left in place.
	 */
	public void showNoResult(){
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				noResultLayout.setVisibility(View.VISIBLE);
				resultListView.resetLoadingState();
			}
		});
	}

	/**
	 * Starts a fresh query from the field text. page and keyword change before the request, so any
	 * pending answer for the old query fails the staleness check. The list is cleared and the
	 * footer hidden on the UI thread before the new request is sent.
	 */
	public void startSearch(){

		page = 0;
		loadingMore = false;
		keyword = searchEditText.getText().toString().trim();
		if(keyword != null && keyword.length() > 0){

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					transactions.clear();
					houseAdapter.setData(transactions,false);
					resultListView.setHideFooter();
				}
			});

			requestSearch();

		}else{
			Methods.showToast(R.string.transaction_search_toast, true);
		}
	}

	/**
	 * Pull-to-refresh does nothing here; the header is hidden in initViews.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Example: after page 0 reports hasMore 1, a footer trigger sets loadingMore, moves to
		// page 1 and requests it. Further triggers are ignored until that answer is accepted or a
		// new query starts.
		if(hasMore != 0 && !loadingMore){
			loadingMore = true;
			page++;
			requestSearch();
		}
	}
}

/*
 * Runs a keyword search over transactions and shows the results a page at a time. Text typed in
 * the box starts a first-page request, and reaching the list footer asks for the next page while
 * the server's hasMore flag is nonzero. Each reply is parsed into Transaction objects kept in one
 * shared list. A page-0 reply replaces that list and later pages append to it. Each request
 * captures its keyword and page so that a reply for an outdated search is ignored.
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
import com.meltavex.estate.android.transaction.Transaction;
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

public class GlobalSearchActivity extends BaseActivity implements View.OnClickListener,
		OnPullDownListener {
	private RelativeLayout rootLayout;
	private EditTextWithClearButton searchEdit;
	private TextView cancelButton;
	private LinearLayout normalLayout, noResultLayout;
	ScrollOverListView resultListView;
	private TextView titleBar;
	private GlobalSearchAdapter searchAdapter;
	ArrayList<Transaction> transactions = new ArrayList<Transaction>();
	private String keyword;
	/**
	 * Zero-based page index. When it is 0, the next accepted reply replaces the list instead of
	 * appending to it.
	 */
	private int page = 0;
	private int pageSize = 10;
	/**
	 * The last hasMore value from the server. When it is 0, onLoadMore does nothing and the
	 * no-more footer is shown; any other value allows another page.
	 */
	private int hasMore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the keyboard with the screen and resizes the window around it, so the result list
		// shrinks instead of being covered.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.transaction_search_layout);
		initViews();
		initListeners();
	}

	public void initListeners() {
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable edit) {
				// Each change searches from the first page; an empty box empties the shared result
				// list and hides the list footer.
				keyword = edit.toString().trim();
				page = 0;
				if (keyword.length() > 0) {
					loadTransactions();
				} else {
					transactions.clear();
					resultListView.setHideFooter();
				}
			}

		});
		cancelButton.setOnClickListener(this);
		resultListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state, including the start of a drag, hides the keyboard.
				Methods.hideSoftInput(searchEdit);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.transaction_search_activity_layout);
		titleBar = (TextView) findViewById(R.id.transaction_search_titleBar);
		searchEdit = (EditTextWithClearButton) findViewById(R.id.search_transaction_edit_text);
		Methods.showSoftInput(searchEdit);
		cancelButton = (TextView) findViewById(R.id.search_transaction_cancel_btn);
		noResultLayout = (LinearLayout) findViewById(R.id.transaction_no_result_layout);
		normalLayout = (LinearLayout) findViewById(R.id.transaction_search_normal_layout);
		resultListView = (ScrollOverListView) findViewById(R.id.transaction_result_listview);
		searchAdapter = new GlobalSearchAdapter(new SearchResult(), this);
		resultListView.setDivider(null);
		resultListView.setAdapter(searchAdapter);
		resultListView.setOnPullDownListener(GlobalSearchActivity.this);
		resultListView.setHasMoreContent(true, 2);// 设置底部加载更多
		resultListView.setHideHeader();
		resultListView.setVerticalFadingEdgeEnabled(false);
		resultListView.setScrollingCacheEnabled(false);
		resultListView.setDividerHeight(0);
		resultListView.setCacheColorHint(0);
		resultListView.setDivider(null);
		resultListView.setFooterViewText("Load More");
		showLoadingWithFocus(rootLayout);
	}

	/**
	 * Requests the current keyword and page with a page size of 10, and the reply is handled in
	 * the callback below.
	 */
	public void loadTransactions() {
		showLoadingView();
		// These are snapshots of the request parameters, because the fields change as the user
		// types or loads more.
		final String requestKeyword = keyword;
		final int requestPage = page;
		ServiceProvider.searchTransactions(keyword, page, pageSize,
				new INetResponse() {
					@Override
					public void handleResult(INetRequest req, JsonValue result) {
						// The loading indicator is hidden before any early return, so ignored
						// replies still clear it.
						hideLoading();
						// If the box was emptied in the meantime, the reply is ignored, so the
						// list that afterTextChanged cleared stays empty.
						if (searchEdit.getText().length() <= 0) {
							return;
						}
						// A response for a keyword or page that is no longer current is dropped.
						if (!requestKeyword.equals(keyword) || requestPage != page) {
							return;
						}
						JsonObject response = (JsonObject) result;
						if (Methods.noError(response, true)) {
							JsonObject status = response
									.getJsonObject("status");
							int code = (int) status.getNum("code");
							String msg = status.getString("msg");
							// A nonzero status code leaves the list unchanged and only shows the
							// server's message as a toast.
							if (code == 0) {
								if (response.containsKey("data")) {
									// Example: typing "ab" loads page 0 with 10 items into an
									// emptied list, and load-more then asks for page 1, which
									// brings the list to 20.
									if (page == 0) {
										transactions.clear();
									}
									JsonObject dataObject = response
											.getJsonObject("data");
									// Stored for onLoadMore even when this page brings no items.
									hasMore = (int) dataObject
											.getNum("hasMore");
									JsonArray transArray = dataObject
											.getJsonArray("transactions");
									if (transArray != null
											&& transArray.size() > 0) {
										for (int i = 0; i < transArray.size(); i++) {
											JsonObject jtrans = (JsonObject) transArray
													.get(i);
											Transaction tranModel = new Transaction();
											// Both id and transactionId take the same
											// transactionId value.
											tranModel.id = jtrans
													.getNum("transactionId");
											tranModel.transactionId = jtrans
													.getNum("transactionId");

											tranModel.transactionName = jtrans
													.getString("name");
											tranModel.headUrl = jtrans
													.getString("headUrl");
											tranModel.roleType = (int) jtrans
													.getNum("role");
											tranModel.role = jtrans
													.getString("roleName");
											tranModel.firstName = jtrans
													.getString("firstName");
											tranModel.lastName = jtrans
													.getString("lastName");
											tranModel.coverUrl = jtrans
													.getString("coverUrl");
											// Progress arrives as a string and is parsed to an int
											// with Integer.valueOf.
											tranModel.progress = Integer
													.valueOf(jtrans
															.getString("progress"));
											long createTime = jtrans
													.getNum("createTime");
											tranModel.createTime = createTime;
											tranModel.updateTime = jtrans
													.getNum("updateTime");
											transactions.add(tranModel);

										}
									}

									// This checks the whole list, not just this page, so an empty
									// later page keeps the earlier results visible.
									if (transactions != null
											&& transactions.size() > 0) {
										// Hides the no-result view, resets the list's loading
										// state and sets the footer from hasMore, all on the UI
										// thread.
										runOnUiThread(new Runnable() {
											public void run() {
												noResultLayout
														.setVisibility(View.GONE);
												resultListView
														.resetLoadingState();
												if (hasMore == 0) {
													resultListView
															.setShowFooterNoMoreComments();
												} else {
													resultListView
															.setShowFooter();
												}
											}
										});

									} else {
										// Reached only when the list holds nothing, such as after
										// a page-0 reply whose transactions array is empty or
										// absent.
										showNoResult();
									}
								} else {
									// A reply without a data object also counts as no results.
									showNoResult();
								}
							} else {
								Methods.showToast(msg, true);
							}
						}
					}
				});
	}

	/**
	 * Shows the no-result view on the UI thread and leaves the list contents as they are.
	 */
	public void showNoResult() {
		runOnUiThread(new Runnable() {
			public void run() {
				noResultLayout.setVisibility(View.VISIBLE);
				resultListView.resetLoadingState();
			}
		});
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Otherwise this moves to the next page of the same keyword, and the reply is appended
		// because the page is no longer 0.
		if (hasMore != 0) {
			page++;
			loadTransactions();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Cancel hides the keyboard before closing the screen.
		case R.id.search_transaction_cancel_btn:
			Methods.hideSoftInput(searchEdit);
			finish();
			break;
		}
	}
}

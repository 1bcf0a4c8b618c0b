/*
 * Shows a fixed vertical list of websites passed in through start, and opens a tapped entry's URL
 * in a web view page. start puts the list into the page arguments under one key, and
 * onEnterCreated reads it back into websiteList. onCreateView then builds the list view, the
 * adapter over websiteList and the click handler in that order, because the adapter needs
 * recyclerView and the handler needs the adapter.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.adapter.WebsiteAdapter;
import com.meltavex.estate.android.more.model.WebsiteInfo;
import com.meltavex.estate.android.thirdshare.ShareWebViewFragment;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

import java.util.ArrayList;

public class MoreWebsiteFragment extends BaseFragment {

	//view
	private XRecyclerView recyclerView;//列表 view
	private WebsiteAdapter websiteAdapter;
	private View rootView;

	//data
	private static String WEBSITE_INFO_KEY = "web_site_info";

	private ArrayList<WebsiteInfo> websiteList;

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.more_website, container);
		setTitle(getHostResources().getString(R.string.website_title));
		initRecyclerView();
		setupAdapter();
		setupItemClickListener();

		return rootView;
	}

	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		if(arguments != null && arguments.containsKey(WEBSITE_INFO_KEY)) {
			websiteList = arguments.getParcelableArrayList(WEBSITE_INFO_KEY);
		}
	}

	private void setupItemClickListener() {
		websiteAdapter.setOnItemClickListener(new WebsiteAdapter.OnItemClickLitener() {
			@Override
			public void onItemClick(View view, int position) {
				// Entries with a null or empty siteUrl are ignored. The position indexes
				// websiteList directly, so the adapter must show items in the same order as the
				// list.
				if(TextUtils.isEmpty(websiteList.get(position).siteUrl)) {
					return;
				}

				ShareWebViewFragment.launch(getHostActivity(), "Website",
					websiteList.get(position).siteUrl, 0L);
			}

			@Override
			public void onItemLongClick(View view, int position) {

			}
		});
	}

	private void initRecyclerView() {
		recyclerView = (XRecyclerView)rootView.findViewById(R.id.rVi_website);
		//相当于listview，所以使用垂直布局
		LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Pull-to-refresh and load-more are both off because the whole list comes from the
		// arguments and is never fetched.
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingMoreEnabled(false);
	}

	private void setupAdapter() {
		websiteAdapter = new WebsiteAdapter(websiteList, getHostActivity());
		recyclerView.setAdapter(websiteAdapter);
	}

	public static void start(Context context, ArrayList<WebsiteInfo> websiteInfo) {
		Bundle params = new Bundle();
		params.putParcelableArrayList(WEBSITE_INFO_KEY, websiteInfo);
		TerminalIAcitvity.launchPage(context, MoreWebsiteFragment.class, params);
	}

	@Override
	public String getPageName() {
		return "More_website";
	}
}

/*
 * Lists a transaction's members in a pull-to-zoom list and offers an add-member action.
 * loadMembers fetches the list on a background thread, parseMembers rebuilds members with divider
 * rows, and a new adapter is set on the UI thread. The list reloads when the entry animation runs
 * and whenever update_member_list_action is broadcast, which the member detail page sends after
 * changes. The receiver is registered in onEnterCreated and unregistered in onEnterDestroyed.
 */
package com.meltavex.estate.android.transaction.newmember.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.TransactionActivity;
import com.meltavex.estate.android.transaction.newmember.adapter.MemberListAdapter;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.parallaxViewPager.ListViewFragment;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomListViewEx;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class MemberListFragment extends ListViewFragment implements View.OnClickListener {

	private View rootView;
	private long transactionId;
	private String transactionName;
	private View footerView;
	private MemberListAdapter adapter;
	private List<MemberInfo> members = new ArrayList<MemberInfo>();
	private EstateDialog addDialog;
	private ProgressBar loadingIcon;

	/**
	 * Each call starts a new thread and ends by building a new adapter rather than updating the
	 * old one, so repeated broadcasts simply replace the list. The spinner is hidden on both
	 * success and error.
	 */
	private void loadMembers() {
		loadingIcon.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
				ServiceProvider.listTransactionMembers(transactionId, new INetResponseWrapper() {
					@Override
					public void onError(INetRequest req, JsonValue e) {
						super.onError(req, e);
						hideLoading();
					}

					@Override
					public void onSuccess(INetRequest req, JsonObject info) {
						hideLoading();
						JsonObject jsonObject = info.getJsonObject("data");
						parseMembers(jsonObject);
						runOnUiThreadIfAttached(new Runnable() {
							public void run() {
								// parseMembers reassigned members, so the adapter is rebuilt
								// around the new list.
								adapter = new MemberListAdapter(getHostActivity(), members, transactionId, transactionName);
								listView.setAdapter(adapter);
							}
						});
					}
				});
			}
		}).start();
	}

	/**
	 * Posts through the host activity so it can be called from the network callbacks.
	 */
	private void hideLoading() {
		getHostActivity().runOnUiThread(new Runnable() {
			public void run() {
				loadingIcon.setVisibility(View.GONE);
			}
		});
	}

	private void initViews() {
		showTitleBar = false;
		pullToZoomListView = (PullToZoomListViewEx) rootView.findViewById(R.id.member_fragmen_list);
		listView = (ListView) pullToZoomListView.getPullRootView();
		setupListView();
		setupListListener();
		loadingIcon = (ProgressBar) rootView.findViewById(R.id.loading_icon);
		TransactionActivity.setListHeaderParams(getHostActivity(), pullToZoomListView);
		// The add dialog has one entry; tapping it opens MemberAddMemberMainFragment with the
		// transaction id and name.
		String[] items = new String[1];
		items[0] = getHostResources().getString(R.string.add_from_email);
		addDialog = new EstateDialog.Builder(getHostActivity()).setItems(items, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Bundle bundle = new Bundle();
				// The id goes under transactionId but the name under transaction_name, unlike the
				// keys newInstance uses.
				bundle.putLong("transactionId", transactionId);
				bundle.putString("transaction_name", transactionName);
				TerminalIAcitvity.launchPage(getHostActivity(), MemberAddMemberMainFragment.class, bundle);
			}
		}).create();
		// The footer is added as a non-selectable row.
		listView.addFooterView(footerView, null, false);
		
		
	}

	/**
	 * Stores its values under the keys onEnterCreated reads: position, transactionId and
	 * transactionName.
	 */
	public static BaseFragment newInstance(int position, long transactionId, String transactionName) {
		BaseFragment newFragment = new MemberListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		bundle.putLong("transactionId", transactionId);
		bundle.putString("transactionName", transactionName);
		newFragment.arguments = bundle;
		return newFragment;
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Output order: the Visible Member(s) divider, the visible entries, the Invisible Member(s)
	 * divider only when its count is above 0, then the invisible entries. For example visibleNum 3
	 * and unvisibleNum 0 give a visible divider holding 3, the visible entries and no second
	 * divider. A null json leaves the previous list in place.
	 */
	private void parseMembers(JsonObject json) {
		if (json != null) {
			members = new ArrayList<MemberInfo>();
			// divider rows: the name holds the header text and the role field holds the count
			MemberInfo visibleMember = new MemberInfo();
			visibleMember.firstName = "Visible Member(s)";
			visibleMember.role = (int) json.getNum("visibleNum");
			// Each divider row gets its own fixed negative id.
			visibleMember.id = -436L;
			members.add(visibleMember);
			members.addAll(MemberInfo.parseList(json.getJsonArray("visible")));
			MemberInfo invisibleMember = new MemberInfo();
			invisibleMember.firstName = "Invisible Member(s)";
			invisibleMember.role = (int) json.getNum("unvisibleNum");
			invisibleMember.id = -872L;
			if (invisibleMember.role > 0) {
				members.add(invisibleMember);
			}
			members.addAll(MemberInfo.parseList(json.getJsonArray("unvisible")));
		}
	}

	@Override
	public void onEnterStarted() {
		super.onEnterStarted();
		Log.d("MemberListFragment", "onResume");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Any broadcast matching the filter triggers a full reload; the intent's extras are ignored.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadMembers();
		}
	};

	@Override
	public void computeHeaderHeight() {
		// Header height is the tab bar height plus the title bar height.
		headerHeight = getHostResources().getDimensionPixelSize(R.dimen.tab_height) + getHostResources().getDimensionPixelSize(R.dimen.titlebar_height);
	}
	
	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		Bundle bundle = this.arguments;
		if (bundle != null) {
			transactionId = bundle.getLong("transactionId");
			position = arguments.getInt("position");
			transactionName = arguments.getString("transactionName");
		}
		// Registered as not exported, so only broadcasts from this app reach it; the unregister in
		// onEnterDestroyed must balance it.
		ContextCompat.registerReceiver(getHostActivity(), updateReceiver, new IntentFilter("update_member_list_action"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.member_list_fragment_layout, container);
		footerView = inflater.inflate(R.layout.common_list_view_footer_white_bg_view, null);
		initViews();
		return rootView;
	}

	public void showAddDialog() {
		addDialog.show();
	}

	@Override
	public void onEnterDestroyed() {
		super.onEnterDestroyed();
		getHostActivity().unregisterReceiver(updateReceiver);
	}

	@Override
	public void onEnterAnimation(Animation animation) {
		super.onEnterAnimation(animation);
		// The first load happens here, not in onCreateView.
		loadMembers();
		Log.d("MemberListFragment", "onEnterAnimationEnd");
	}

	

}

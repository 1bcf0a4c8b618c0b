/*
 * Shows the sales funnel of one member. start packs the group list and a title into a Bundle and
 * opens this fragment through TerminalIAcitvity. onEnterCreated reads them back, onCreateView
 * builds the list and calls showLoading, and onEnterAnimation fills in the title and the adapter.
 * The data therefore reaches the adapter only in the enter-animation callback, which relies on
 * onCreateView having already created memberText and the adapter.
 */
package com.meltavex.estate.android.chime;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import java.util.ArrayList;
import java.util.List;

public class SalesFunnelFragment extends BaseFragment {

	private View rootView;
	private TextView memberText;
	private ExpandableListView saleListView;
	private SalesFunnelAdapter adapter;
	private List<SalesFunnelGroupModel> groups;
	private String title;

	@Override
	public void onEnterCreated(Bundle bundle) {
		super.onEnterCreated(bundle);
		Bundle args = this.arguments;
		// Without arguments, groups and title stay null, and setGroups then treats the null list
		// as empty.
		if (args != null) {
			groups = args.getParcelableArrayList("sale_group_list");
			title = args.getString("title");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sales_funnel, null);
		initViews();
		setTitle(getHostResources().getString(R.string.lead_report_sale_funnel_title));
		return rootView;
	}

	@Override
	public void onEnterAnimation(Animation animation) {
		memberText.setText(title);
		// setGroups copies the list, so this fragment's groups and the adapter's list are separate
		// lists.
		adapter.setGroups(groups);
	}

	@Override
	public String getPageName() {
		
		return "Reporting_Sales Funnel by Member_ Single Member";
	}
	
	private void initViews(){
		memberText = (TextView) rootView.findViewById(R.id.member_tv);
		saleListView = (ExpandableListView) rootView.findViewById(R.id.sale_elv);
		adapter = new SalesFunnelAdapter(getHostActivity());
		saleListView.setAdapter(adapter);
		saleListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				//判断是否最后一个组
				if (groupPosition == groups.size() - 1) {
					return true;
				}
				return false;
			}
		});
		
		showLoading((ViewGroup)rootView);
		
	}
	
	public static void start(BaseActivity activity,ArrayList<SalesFunnelGroupModel> groups,String title){
		Bundle params = new Bundle();
		// These keys must match the ones read in onEnterCreated.
		params.putParcelableArrayList("sale_group_list", groups);
		params.putString("title", title);
		TerminalIAcitvity.launchPageWithParams(activity, SalesFunnelFragment.class, params, null);
	}
}

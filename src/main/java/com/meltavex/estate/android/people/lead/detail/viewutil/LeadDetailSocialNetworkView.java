/*
 * Shows a lead's social network entries in a list inside a section that is hidden when there are
 * none; the adapter is created and attached once, when the views are looked up.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.adapter.LeadSocialAdapter;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.view.WrapListView;

public class LeadDetailSocialNetworkView {

	private WrapListView listView;
	private LinearLayout socialLayout;
	
	private LeadSocialAdapter adapter;
	
	private View rootView;
	
	private Context context;
	
	private LeadDetailInfo detailInfo;
	
	public LeadDetailSocialNetworkView(Context context, View view) {
		this.context = context;
		this.rootView = view;
		findViews();
	}
	
	private void findViews() {
		listView = (WrapListView) rootView.findViewById(R.id.lead_detail_social_lv);
		socialLayout = (LinearLayout) rootView.findViewById(R.id.lead_detail_social_ll);
		adapter = new LeadSocialAdapter(context);
		listView.setAdapter(adapter);
	}
		
	/**
	 * info must be non-null. A null or empty list hides the section and leaves the adapter's
	 * previous items in place; otherwise the adapter receives the new list.
	 */
	public void bindInfo(LeadDetailInfo info) {
		detailInfo = info;
		if(detailInfo.socialInfos == null || detailInfo.socialInfos.size() <= 0) {
			socialLayout.setVisibility(View.GONE);
			return;
		}
		socialLayout.setVisibility(View.VISIBLE);
		adapter.setItems(detailInfo.socialInfos);
	}

}

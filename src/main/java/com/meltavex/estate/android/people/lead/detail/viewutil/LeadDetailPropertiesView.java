/*
 * Loads a lead's properties and lists them on the lead detail screen. bindInfo starts an RxJava
 * request through the lead property repository. showProperties then fills the list on the main
 * thread with at most three inflated items, plus an "and N more…" button for the rest. The request
 * is held in a CompositeDisposable that is cleared before each new load and when the root view
 * leaves the window. That way a stale or detached request does not deliver its result.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class LeadDetailPropertiesView  {

	/**
	 * Holds the property request that is currently in flight.
	 */
	private CompositeDisposable disposables = new CompositeDisposable();

	private LinearLayout propertiesLayout;
	private RelativeLayout propertiesRow;
	private LinearLayout contentLayout;
	private TextView moreButton;

	private BaseActivity activity;

	/**
	 * The last visibility that showProperties applied to the section.
	 */
	private int visibility = View.GONE;

	private View rootView;
	private long leadId;

	public LeadDetailPropertiesView(BaseActivity activity, View view, long leadId) {
		this.activity = activity;
		this.rootView = view;
		this.leadId = leadId;

		findViews();
		// Clearing on detach disposes the pending request, so its callback does not touch the
		// views of a screen that is gone.
		rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
			@Override
			public void onViewAttachedToWindow(View v) {
			}

			@Override
			public void onViewDetachedFromWindow(View v) {
				disposables.clear();
			}
		});
	}
	
	private void findViews() {
		propertiesLayout = (LinearLayout) rootView.findViewById(R.id.ll_lead_properties);
		propertiesRow = (RelativeLayout) rootView.findViewById(R.id.lead_detail_main_fragment_properties_rl);
		contentLayout = (LinearLayout) rootView.findViewById(R.id.lead_detail_main_fragment_properties_content_rl);
		moreButton = (TextView) rootView.findViewById(R.id.lead_detail_main_fragment_properties_more_btn);
	}

	/**
	 * Clearing first drops any earlier request, so only the latest bind fills the list. The fetch
	 * runs on the io scheduler and its result comes back on the main thread, where view updates
	 * must happen. An API error is shown as a toast and leaves the list unchanged.
	 */
	private void loadProperties(long leadUserId) {
		disposables.clear();
		disposables.add(ModuleProvider.getInstance().getLeadPropertyRepo().getLeadProperties(leadUserId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(this::showProperties, new APIErrorConsumer() {
					@Override
					protected void handleError(APIException ex) {
						Methods.showToast(ex.getMsg(), true);
					}
				}));
	}

	/**
	 * Old items are removed first so that repeated binds don't stack. Example: with 5 properties,
	 * the first three are listed and the button reads "and 2 more…". A single property lets its
	 * title wrap to 10 lines. A null or empty list hides the section. INVISIBLE keeps each item's
	 * layout size when its title or label is empty.
	 */
	private void showProperties(List<PropertyInfos.PropertyInfo> propertyInfoList) {
		contentLayout.removeAllViews();
		if(propertyInfoList != null && propertyInfoList.size() > 0) {
			visibility = View.VISIBLE;

			int totalSize = propertyInfoList.size();
			if (totalSize > 3) {
				moreButton.setText("and " + (totalSize - 3) + " more…");
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.GONE);
			}

			for (int i = 0; i < totalSize && i < 3; i ++) {
				PropertyInfos.PropertyInfo propertyInfo = propertyInfoList.get(i);
				ConstraintLayout itemView = (ConstraintLayout) activity.getLayoutInflater().inflate(R.layout.lead_detail_properties_item, null);
				TextView positionView = itemView.findViewById(R.id.lead_detail_properties_item_title);
				if (totalSize == 1) {
					positionView.setSingleLine(false);
					positionView.setMaxLines(10);
				}
				TextView labelView = itemView.findViewById(R.id.lead_detail_properties_item_label);
				String showProperty = ModuleProvider.getInstance().getLeadPropertyRepo().buildListingTitle(propertyInfo);
				if (!TextUtils.isEmpty(showProperty)) {
					positionView.setText(showProperty);
					positionView.setVisibility(View.VISIBLE);
				} else {
					positionView.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(propertyInfo.getLabel())) {
					labelView.setText(propertyInfo.getLabel());
					labelView.setVisibility(View.VISIBLE);
				} else {
					labelView.setVisibility(View.INVISIBLE);
				}
				contentLayout.addView(itemView);
			}
		} else {
			visibility = View.GONE;
		}
		propertiesLayout.setVisibility(visibility);
	}

	public LinearLayout getPropertiesLayout() {
		return propertiesLayout;
	}

	/**
	 * A missing lead hides the section without loading anything. The null check on info also
	 * covers callers that pass null despite the annotation.
	 */
	public void bindInfo(@NonNull LeadDetailInfo info) {
		if (info == null || info.lead == null) {
			propertiesLayout.setVisibility(View.GONE);
			return;
		}
		loadProperties(info.lead.leadUserId);
	}
}

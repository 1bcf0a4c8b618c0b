/*
 * Builds the pages of a tabbed dialog. getCount gives one page per title, and createTabItem makes
 * each tab's header. instantiateItem inflates the same list of items for every page, with the same
 * styles, choice mode and pre-checked rows. A row tap reaches the listener as the pair
 * (selectedPage, row), so the owner must call setSelectedPage whenever the visible page changes
 * for the page index to be right. The listView field is replaced by every instantiateItem call, so
 * it refers to the page built last. onClick asks the sales service for an upgrade contact when the
 * upgrade button is clicked, and shows a toast when the reply has no error.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.viewpager.widget.PagerAdapter;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.viewutil.AssignDialogTabItem;
import com.meltavex.estate.android.people.lead.detail.viewutil.PhoneStateDialog;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.DialogListAdapter;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

public class PhoneStatePagerAdapter extends PagerAdapter implements View.OnClickListener {
		
		private final static String TAG = PhoneStatePagerAdapter.class.getName();

		private Context context;
		private String[] titles;
		private String[] items;
		private int[] itemStyles;
		private final int choiceMode;
		/**
		 * Row indexes to check on every page once its choice mode is set; null means no row starts
		 * checked.
		 */
		private final int[] checkedPositions;
		private int selectedPage;
		private PhoneStateDialog.IStateDialogActionListener listener;
		public ListView listView;

		public PhoneStatePagerAdapter(Context context, int choiceMode, int[] checkedPositions, PhoneStateDialog.IStateDialogActionListener listener, String[] titles, String[] items,
				int[] itemStyles) {
			super();
			this.context = context;
			this.listener = listener;
			this.titles = titles;
			this.items = items;
			this.itemStyles = itemStyles;

			this.choiceMode = choiceMode;
			this.checkedPositions = checkedPositions;
		}

		public View createTabItem(int position) {
			AssignDialogTabItem tabItem = new AssignDialogTabItem(context);
			tabItem.setTitle(titles[position]);
			return tabItem;
		}

		public void setSelectedPage(int selectedPageIndex) {
			selectedPage = selectedPageIndex;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// A null titles array gives zero pages rather than an error.
			return this.titles != null ? this.titles.length : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View convertView = LayoutInflater.from(context).inflate(R.layout.phone_state_pager_item_layout, container, false);
			listView = (ListView) convertView.findViewById(R.id.dialog_list);
			DialogListAdapter adapter = new DialogListAdapter(context, this.items, this.itemStyles, EstateDialog.ListItemGravity.LIST_LEFT);
			adapter.setListView(listView);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					// In single-choice mode the tapped row is marked checked before the listener
					// hears of it.
					if (((ListView) parent).getChoiceMode() == ListView.CHOICE_MODE_SINGLE)
						((ListView) parent).setItemChecked(position, true);
					if (PhoneStatePagerAdapter.this.listener != null)
						PhoneStatePagerAdapter.this.listener.onActionSelected(
								selectedPage, position);
				}
			});
			// More than six items fix the page at 300dp, so 7 items get a 300dp page while 6 or
			// fewer keep the layout's own height. The layout params exist here because the view
			// was inflated against container.
			if (items.length > 6) {
				ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
				layoutParams.height = Methods.dpToPx(300);
				convertView.setLayoutParams(layoutParams);
			}
			// The choice mode is set before the checks below because ListView ignores
			// setItemChecked in CHOICE_MODE_NONE.
			listView.setChoiceMode(this.choiceMode);

			if (null != this.checkedPositions) {
				for (int i = 0; i < this.checkedPositions.length; i++) {
					listView.setItemChecked(this.checkedPositions[i], true);
				}
			}

			// The page is both added to container and returned as its key, which is why
			// isViewFromObject compares by identity and destroyItem can cast the key back to a
			// View.
			container.addView(convertView);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.upgrade_request_btn) {
				ServiceProvider.contactSalesUpgrade(20, new INetResponse() {

					@Override
					public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
						if(Methods.noError(jsonValue)) {
							Methods.showToast("Our sales rep will reach out to you", false);
						}
					}
				});
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Tab headers get their titles from createTabItem, so the pager itself is given no
			// title.
			return null;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
}

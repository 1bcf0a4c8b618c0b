/*
 * Shows the team's members in a multi-choice list and returns the user's pick to the launching
 * activity as a result. Tapping the list header returns isAll=true, while the title's done button
 * returns isAll=false plus the checked TeamMemberInfo objects under "memberList". Members load
 * after the enter animation, first from a JSON cache when there is one and then from the network.
 * Every response goes through showMembers, which replaces the list while keeping checked rows.
 * Checked state lives only in the ListView's choice state, indexed by position in members, and the
 * adapter, the done button and each reload all read it there.
 */
package com.meltavex.estate.android.chime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

/**
 * 选择成员
 *
 */
public class ChooseMemberFragment extends BaseFragment {

	ListView memberList;
	MemberAdapter memberAdapter;
	View headerView;
	private TextView doneButton;
	/**
	 * Comma-separated member ids from the "members_id" argument, or null; rows whose memberUserId
	 * matches one are checked after each load.
	 */
	String memberIds;

	/**
	 * Rows shown by the adapter; showMembers swaps in a new list rather than changing this one,
	 * and hands the same reference to the adapter.
	 */
	ArrayList<TeamMemberInfo> members = new ArrayList<>();
	
	/**
	 * Opens this page for a result under the given request code; when mContext is not a
	 * BaseActivity nothing is launched.
	 */
	public static void start(Context mContext, Bundle mBundle, int CODE_CHOOSE_MEMBEER){
        if(mContext instanceof BaseActivity){
        	TerminalIAcitvity.launchPageForResultWithParams(mContext, ChooseMemberFragment.class, mBundle, CODE_CHOOSE_MEMBEER, null);
        }
    }


	
	@Override
	public String getPageTitle() {
		return getHostResources().getString(R.string.choose_members);
	}
	
	@Override
	public View createTitleView(Context mContext, ViewGroup ancestor) {
		// The button is built once and reused on later calls; it is disabled on every call and
		// enabled by updateDoneButton once a row is checked.
		if (doneButton == null) {
			doneButton = TitleBarUtils.createLeftTextButton(mContext, getHostResources().getString(R.string.done));
			doneButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GaProvider.trackEventWithLabel("Chime_Reporting", "Team Member","Choose Members_Done");
					GaProvider.logFirebaseEvent("report", "TeamMembers_done");
					// With nothing checked the tap only logs the events and the page stays open.
					if (memberList.getCheckedItemCount() > 0) {
						ArrayList<TeamMemberInfo> list = new ArrayList<>();
						SparseBooleanArray checkedPositions = memberList.getCheckedItemPositions();
						for(int i=0;i<checkedPositions.size(); i++) {
							// unchecked items stay in the array with a false value
							if (checkedPositions.valueAt(i)) {
								// keyAt is a position in members, because rows are checked with
								// their adapter position. Example: checked {0:true, 2:false,
								// 3:true} returns members 0 and 3.
								list.add(members.get(checkedPositions.keyAt(i)));
							}
						}

						Intent i = new Intent();
						i.putExtra("isAll", false);
						i.putParcelableArrayListExtra("memberList", list);
						getHostActivity().setResult(Activity.RESULT_OK, i);
						getHostActivity().finish();
					}
				}
			});
		}
		doneButton.setEnabled(false);
		return doneButton;
	}
	
	@Override
	public void onEnterCreated(Bundle params) {
		super.onEnterCreated(params);
		if (arguments != null) {
			memberIds = arguments.containsKey("members_id")?arguments.getString("members_id"):null;
		}
	}
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle params) {
		// With a non-null root the inflater attaches the layout to container and returns container
		// itself, so the lookups and the loading overlay use that view.
		View container_ = inflater.inflate(R.layout.report_choose_members_layout, container);
		memberList = (ListView)container_.findViewById(R.id.member_list);
		memberList.setDivider(null);
		// Multiple choice makes the ListView keep a checked flag per position, which is the only
		// selection state this page has.
		memberList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		headerView = inflater.inflate(R.layout.report_choose_member_header_layout, null);
		// The header is the list's first row and returns the all-members result without reading
		// any checked rows.
		memberList.addHeaderView(headerView);
		memberAdapter = new MemberAdapter(getHostActivity());
		memberList.setAdapter(memberAdapter);

		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent();
				i.putExtra("isAll",true);
				GaProvider.trackEventWithLabel("Chime_Reporting", "Team Member","Choose Members_All Members");
				GaProvider.logFirebaseEvent("report", "TeamMembers_all");
				getHostActivity().setResult(Activity.RESULT_OK, i);
				getHostActivity().finish();
			}
		});

		showLoading((ViewGroup) container_);
		return container_;
	}

	/**
	 * The loading overlay is removed whether or not the call failed; only an error-free response
	 * is cached and shown, so a failed call leaves the current rows as they are.
	 */
	private INetResponse responseListener = new INetResponse() {
		@Override
		public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {

			if (ChooseMemberFragment.this.isLoadingVisible()) {
				ChooseMemberFragment.this.hideLoadingView();
			}
			if (Methods.noError(jsonValue)) {
				JsonCache.saveJson("reportChooseRemember",jsonValue);
				showMembers(jsonValue);
			}

		}
	};

	private class MemberAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<TeamMemberInfo> members = new ArrayList<>();
		private LoadOptions imageOptions = new LoadOptions();

		MemberAdapter(Context context) {
			this.context = context;
		}

		public void setMembers(ArrayList<TeamMemberInfo> members) {
			this.members = members;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Listeners are set again on each call because a recycled row may now show another
		 * position; the captured position is the one the clicks toggle in the ListView's choice
		 * state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if(convertView==null) {
				convertView = View.inflate(context, R.layout.report_choose_members_item_layout, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageOptions.stubImage = R.drawable.ic_more_team_default_head_img;
			imageOptions.imageOnFail = R.drawable.ic_more_team_default_head_img;
			holder.headImage.loadImage(members.get(position).headUrl,imageOptions,null);
			holder.nameText.setText(members.get(position).firstName+" "+members.get(position).lastName);
			// The icon comes from the ListView's checked flag, so a recycled row shows the state
			// of its new position.
			holder.checkBox.setImageResource(memberList.isItemChecked(position)?R.drawable.contact_list_item_selected:R.drawable.contact_list_item_unselected);

			final ViewHolder finalHolder = holder;
			holder.checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (memberList.isItemChecked(position)) {
						finalHolder.checkBox.setImageResource(R.drawable.contact_list_item_unselected);
						memberList.setItemChecked(position, false);
					} else {
						finalHolder.checkBox.setImageResource(R.drawable.contact_list_item_selected);
						memberList.setItemChecked(position, true);
					}
					updateDoneButton();
				}
			});
			// A tap anywhere on the row does the same toggle as a tap on the icon.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (memberList.isItemChecked(position)) {
						finalHolder.checkBox.setImageResource(R.drawable.contact_list_item_unselected);
						memberList.setItemChecked(position, false);
					} else {
						finalHolder.checkBox.setImageResource(R.drawable.contact_list_item_selected);
						memberList.setItemChecked(position, true);
					}
					updateDoneButton();
				}
			});

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		class ViewHolder {
			View itemView;
			RoundedImageView headImage;
			TextView nameText;
			ImageView checkBox;
			ViewHolder(View itemView) {
				this.itemView = itemView;
				headImage = (RoundedImageView)itemView.findViewById(R.id.member_head);
				nameText = (TextView)itemView.findViewById(R.id.member_name);
				checkBox = (ImageView)itemView.findViewById(R.id.check_box);
			}
		}
	}

	private void updateDoneButton() {
		if (memberList.getCheckedItemCount() > 0) {
			doneButton.setEnabled(true);
		} else {
			doneButton.setEnabled(false);
		}
	}

	/**
	 * With a cached response the rows appear at once and are refreshed without the loading view;
	 * without one the loading view covers the first request.
	 */
	private void loadMembers() {
		JsonValue jsonValue = JsonCache.getCachedJson("reportChooseRemember");
		if (jsonValue!=null) {
			showMembers(jsonValue);
			requestMembers(false);
		} else {
			requestMembers(true);
		}

	}
	private void requestMembers(boolean showLoading) {
		if (showLoading) {
			ChooseMemberFragment.this.showLoadingView();
		}
		ServiceProvider.listTeamMembers(responseListener,0);
	}



	/**
	 * Parses data.members into TeamMemberInfo objects, skipping entries that are not JSON objects,
	 * then swaps the list in. When data or members is missing nothing changes on screen. The
	 * top-level value is cast to JsonObject.
	 */
	private void showMembers(JsonValue jsonValue) {
		// A new list is filled here and handed to the adapter on the UI thread, so the list the
		// adapter reads only changes together with its notification.
		final ArrayList<TeamMemberInfo> parsed = new ArrayList<>();
		JsonObject jsonData = ((JsonObject)jsonValue).getJsonObject("data");
		if (jsonData != null) {
			JsonArray membersJson = jsonData.getJsonArray("members");
			if (membersJson != null) {
				for(int i =0; i<membersJson.size();i++) {
					JsonValue json  = membersJson.get(i);
					if (json != null && json instanceof JsonObject) {
						TeamMemberInfo info = new TeamMemberInfo();
						info.parseData((JsonObject) json);
						parsed.add(info);
						
					}
				}
				runOnUiThreadIfAttached(new Runnable() {
					@Override
					public void run() {
						// Checked rows are carried over to the new list by member id.
						ArrayList<TeamMemberInfo> checkedMembers = new ArrayList<>();
						SparseBooleanArray checked = memberList.getCheckedItemPositions();
						for (int k = 0; checked != null && k < checked.size(); k++) {
							if (checked.valueAt(k) && checked.keyAt(k) < members.size()) {
								checkedMembers.add(members.get(checked.keyAt(k)));
							}
						}
						// Choices are cleared before the swap so old positions cannot mark
						// unrelated rows of the new list; checks are then restored by
						// memberUserId. Example: a member checked at position 2 who now sits at 4
						// ends up checked at 4.
						memberList.clearChoices();
						members = parsed;
						memberAdapter.setMembers(members);
						for (int k = 0; k < members.size(); k++) {
							for (TeamMemberInfo old : checkedMembers) {
								if (old.memberUserId == members.get(k).memberUserId) {
									memberList.setItemChecked(k, true);
								}
							}
						}
						// Runs on every load, so ids from the argument are checked again by the
						// network refresh that follows a cached load. Empty pieces are skipped,
						// and Long.parseLong throws NumberFormatException on a non-numeric piece.
						// Example: "12,,40" checks the rows whose memberUserId is 12 or 40.
						if(memberIds != null){
							String[] memberId = memberIds.split(",");
							if(memberId != null && memberId.length>0){
								for(String id:memberId){
									for(int i =0; i<members.size();i++) {
										TeamMemberInfo member=members.get(i);
										if(!TextUtils.isEmpty(id)){
											long level = Long.parseLong(id);
											if(level == member.memberUserId){
												memberList.setItemChecked(i,true);
											}
										}
									}

								}
							}

						}
					}
				});
			}

		}
	}
	
	@Override
	public void onEnterAnimation(Animation animation) {
		super.onEnterAnimation(animation);
			loadMembers();
	}
	
	@Override
	public String getPageName() {
		return "Reporting_Choose Members";
	}
}

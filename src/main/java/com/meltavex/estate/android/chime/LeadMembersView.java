/*
 * Shows up to four team members who have new leads as swipeable pages, with dot indicators and an
 * unread total beside a link to the full member list. getLeadMembers starts a request, and
 * leadMembersResponse either parses and caches the reply or falls back to loadCachedMembers. Both
 * paths go through parseMembers into showMembers, which updates the views on the UI thread and
 * builds a fresh pager adapter. The child views are looked up in onFinishInflate, so the view must
 * be inflated from layout before data arrives. Swiping again while already on the last page opens
 * the member list, at most once per adapter.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.memebrNewlead.MemberNewLeadListInfo;
import com.meltavex.estate.android.chime.memebrNewlead.MemberNewleadFragment;
import com.meltavex.estate.android.chime.newLeads.NewLeadsFragment;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class LeadMembersView extends LinearLayout implements CircleDotTabLayout.OnTabClickedListener{

	private LinearLayout memberContainer;
	private ViewPager viewPager;
	private CircleDotTabLayout tabLayout;// vp的点
	private RelativeLayout memberListCell;
	private TextView unreadCountView;


	public LeadMembersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	/**
	 * Marks only the dot at position as selected and clears all others.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			View indicator = tabLayout.getChildAt(i);
			indicator.setSelected(i == position);
		}
	}


	/**
	 * Expects the reply to be a JsonObject. A missing "data" object or an empty "teamMembers"
	 * array hides the section. A missing "totalNum" leaves the count at 0. The list is capped at
	 * four entries while count keeps the server total, so six members with totalNum 6 give four
	 * pages and a badge reading 6.
	 */
	private void parseMembers(JsonValue jsonValue) {
		String key = "totalNum";
		JsonArray members = null;
		int count = 0;
		if (((JsonObject) jsonValue).getJsonObject("data") == null) {
			showMembers(null, 0);
			return;
		}
		if (((JsonObject) jsonValue).getJsonObject("data").containsKey(key)) {
			count = (int)((JsonObject) jsonValue).getJsonObject("data").getNum(key);
		}
		members = ((JsonObject) jsonValue).getJsonObject("data").getJsonArray("teamMembers");
		if (members == null || members.size() == 0){
			showMembers(null, 0);
			return;
		}
		List<MemberNewLeadListInfo> memberNewLeadListInfos = new ArrayList<MemberNewLeadListInfo>();
		for (int i = 0; i < members.size() && i < 4; i++) {
			memberNewLeadListInfos.add(MemberNewLeadListInfo.fromJson((JsonObject) members.get(i)));
		}
		showMembers(memberNewLeadListInfos, count);
	}


	/**
	 * A new adapter is set on each call, and old listeners are cleared so listeners from earlier
	 * calls do not stack up. With one page the dots are hidden and no listener is added, so the
	 * swipe-to-open behaviour needs at least two pages.
	 */
	private void setViewPager(List<MemberNewLeadListInfo> memberNewLeadListInfos) {
		// 设置滑动监听
		MemberNewleadAdapter memberNewleadAdapter = new MemberNewleadAdapter(memberNewLeadListInfos);
		viewPager.setAdapter(memberNewleadAdapter);
		viewPager.clearOnPageChangeListeners();
		// vp小圆点操作
		if (memberNewLeadListInfos.size() > 1) {
			tabLayout.setVisibility(View.VISIBLE);
			tabLayout.setTabs(memberNewLeadListInfos.size(), 0);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				// Set after the member list has been opened, so the listener fires only once for
				// this adapter.
				boolean switchResult = false;
				// 页面滑动到最后一页
				boolean isTurnToLast = false;
				// 页面第一次滑动到最后一页
				boolean isTurnFirstTime = false;

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}

				@Override
				public void onPageSelected(int position) {
					selectTab(position);
					// The dot count equals the page count because setTabs was called with
					// members.size().
					if (position == tabLayout.getChildCount()-1) {
						isTurnToLast = true;
					}else {
						isTurnToLast = false;
						isTurnFirstTime = false;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// 停在最后一页时再次滑动，打开成员列表（只触发一次）
					if (switchResult ||!isTurnToLast || state != ViewPager.SCROLL_STATE_IDLE
							|| viewPager.getCurrentItem() != tabLayout.getChildCount()-1) {// 如果不是最后一页
						return;
					}
					// The first idle state on the last page only arms the flag. A further drag
					// that settles back on the last page reaches the else branch and clicks the
					// member list cell. Leaving the last page resets the flag.
					if (false == isTurnFirstTime) {
						isTurnFirstTime = true;
					}else {
						memberListCell.performClick();
						switchResult = true;
					}
				}
			});
		} else {
			tabLayout.setVisibility(View.GONE);
		}
	}

	// 点击小圆点切换页面
	@Override
	public void onTabClicked(int index) {
		// Ignores -1 and any index at or beyond the adapter's page count.
		if (index != -1 && viewPager.getAdapter() != null && index < viewPager.getAdapter().getCount()) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Methods.checkResponse is given the reply, true and 330009. When it accepts the reply, the
	 * data is shown and then cached under the current user's id; otherwise the last cached copy is
	 * shown instead.
	 */
	private INetResponse leadMembersResponse = new INetResponse() {

		@Override
		public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
			if (Methods.checkResponse(jsonValue, true, 330009)) {
				parseMembers(jsonValue);
				JsonCache.saveJsonById(JsonCache.JASONCACHETYPE.memberNewLead,
						String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), jsonValue);
			}else {
				loadCachedMembers();
			}
		}
	};


	/**
	 * The 4 passed here matches the four-page cap in parseMembers. The reply arrives in
	 * leadMembersResponse.
	 */
	public void getLeadMembers() {
		ServiceProvider.listNewAssignMembers(0, 4, leadMembersResponse);
	}


	/**
	 * Looks up the cache under the current user's id. No entry, or a value that is not a
	 * JsonObject, hides the section.
	 */
	public void loadCachedMembers() {
		JsonValue jsonValue = JsonCache.getCachedJsonById(JsonCache.JASONCACHETYPE.memberNewLead,
				String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
		if(jsonValue != null && jsonValue instanceof JsonObject) {
			parseMembers(jsonValue);
		} else {
			showMembers(null, 0);
		}
	}


	/**
	 * Posts to the application activity's UI thread, so this can be called straight from the
	 * network callback. A null or empty list hides both the container and the count.
	 */
	public void showMembers(final List<MemberNewLeadListInfo> members, final int count) {
		VarComponent.getAppActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (members != null && !members.isEmpty()) {
					memberContainer.setVisibility(View.VISIBLE);
					Drawable drawableRight = getResources().getDrawable(R.drawable.ic_chime_icon_arrow);
					//调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
					drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
					unreadCountView.setCompoundDrawables(null, null, drawableRight, null);
					unreadCountView.setCompoundDrawablePadding(DensityUtil.dp2px(5.0F));
					// A zero or negative total hides the badge but keeps the member pages visible.
					if (count > 0) {
						unreadCountView.setVisibility(View.VISIBLE);
						unreadCountView.setText(String.valueOf(count));
					}else {
						unreadCountView.setVisibility(View.GONE);
					}
					// Reattached on every non-empty show, and it is the same listener the pager
					// clicks after the repeated swipe on the last page.
					memberListCell.setOnClickListener(memberListClickListener);
					setViewPager(members);
				} else {
					unreadCountView.setVisibility(View.GONE);
					memberContainer.setVisibility(View.GONE);
				}
			}
		});
	}

	private View.OnClickListener memberListClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MemberNewleadFragment.launch(VarComponent.getAppActivity());
			GaProvider.trackEvent("Chime_Members With New Leads", "Click Members With New Leads Number");
			GaProvider.logFirebaseEvent("Chime_members", "Members_number");
		}
	};

	@Override
	protected void onFinishInflate() {
		// Every other method uses these fields, so they are null until inflation finishes.
		super.onFinishInflate();
		memberContainer = (LinearLayout) findViewById(R.id.chime_member_newlead_ll);
		viewPager = (ViewPager) findViewById(R.id.newlead_vp);
		tabLayout = (CircleDotTabLayout) findViewById(R.id.newlead_tab);
		memberListCell = (RelativeLayout) findViewById(R.id.member_list_cell);
		unreadCountView = (TextView) findViewById(R.id.member_list_unreadCount);

		tabLayout.setTabClkListener(this);
	}


	/**
	 * Adapter
	 */
	private class MemberNewleadAdapter extends PagerAdapter {
		/**
		 * Inflates and binds every page once in the constructor. instantiateItem and destroyItem
		 * then only attach and detach those prebuilt views, so nothing is inflated again while
		 * paging.
		 */
		private LoadOptions loadOptions = new LoadOptions();
		private LayoutInflater inflater;
		private List<MemberNewLeadListInfo> members;
		private List<View> itemViews;


		public MemberNewleadAdapter(List<MemberNewLeadListInfo> members) {
			// The default head image is shown while loading and on failure, and images are
			// requested at 30dp square.
			loadOptions.stubImage = R.drawable.default_head_image;
			loadOptions.imageOnFail = R.drawable.default_head_image;
			loadOptions.setSize(Methods.dpToPx(30), Methods.dpToPx(30));

			inflater = LayoutInflater.from(LeadMembersView.this.getContext());
			if (members != null) {
				this.members = members;
				itemViews = new ArrayList<>(members.size());
				for (int i = 0; i < members.size(); i++) {
					View view = inflater.inflate(R.layout.chime_member_newlead_item, null);
					bindItem(view, i);
					itemViews.add(view);
				}
			}
		}

		private void bindItem(View view, int i) {
			final MemberNewLeadListInfo member = members.get(i);
			RelativeLayout itemContainer = (RelativeLayout) view.findViewById(R.id.member_item_layout);
			AutoAttachRecyclingImageView headImageView = (RoundedImageView) view.findViewById(R.id.chime_member_newlead_item_head_riv);
			TextView nameTextView = (TextView) view.findViewById(R.id.chime_member_newlead_item_name_tv);
			TextView leadCountTextView = (TextView) view.findViewById(R.id.chime_member_newlead_lead_count_tv);

			headImageView.loadImage(member.headUrl, loadOptions, null);

			// The space is added only with a last name, so first name "A" alone gives "A", and
			// last name "B" alone gives " B".
			StringBuffer sb = new StringBuffer();
			if (!TextUtils.isEmpty(member.firstName)) {
				sb.append(member.firstName);
			}
			if (!TextUtils.isEmpty(member.lastName)) {
				sb.append(" ");
				sb.append(member.lastName);
			}
			nameTextView.setText(sb);
			String leadCount;
			// Only counts above 1 use the plural string, so both 0 and 1 use the singular one.
			if (member.leadCount > 1L) {
				leadCount =  member.leadCount + " " + VarComponent.getAppActivity().getResources().getString(R.string.chime_member_leads_new_count);
			}else {
				leadCount =  member.leadCount + " " + VarComponent.getAppActivity().getResources().getString(R.string.chime_member_lead_new_count);
			}
			// leadCount font color is different
			leadCountTextView.setText(StringUtil.highlightText(leadCount, String.valueOf(member.leadCount), R.color.common_color_2492Fc));

			itemContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the new-leads screen for this member with the member id, the full name
					// and a flag marking the chime home as the source.
					Bundle b = new Bundle();
					b.putLong("member_user_id", member.memberUserId);
					b.putString("member_name", member.firstName + " " + member.lastName);
					b.putBoolean("from_chime_home", true);
					NewLeadsFragment.launch(VarComponent.getAppActivity(), 1, b);
					GaProvider.trackEvent("Chime_Members With New Leads", "Click A Member Outside");
					GaProvider.logFirebaseEvent("Chime_members", "Members_membername");
				}
			});
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the prebuilt view for this position but keeps it in itemViews so it can be
			// added again.
			container.removeView(itemViews.get(position));
		}

		@Override
		public int getCount() {
			// itemViews stays null when the adapter was built with null members, which makes the
			// pager empty.
			if (itemViews != null) {
				return itemViews.size();
			}
			return 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(itemViews.get(position));
			return itemViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works by identity because instantiateItem returns the page view itself as the key.
			return arg0 == arg1;
		}
	}
}

/*
 * Renders a lead-activity feed as list rows using two layouts: property-style entries with photos,
 * price and beds/baths, and all other entries (searches, opened emails, sales, messages).
 * appendItems and replaceItems pass incoming entries through filterKnownTypes, which drops any
 * entry whose timelineType matches no FeedType, and then refresh the list. getItemViewType picks
 * the layout, and getView inflates or reuses a row and binds it through ViewHolder or
 * NoBedViewHolder. Row taps open lead details, a web view or an email screen and send GaProvider
 * events. Which events are sent depends on feedSource, which setSortType sets and the click
 * handlers read only when tapped.
 */
package com.meltavex.estate.android.activities.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.activities.modle.ActivityFeedInfo;
import com.meltavex.estate.android.email.EmailSubjectCoverageFragment;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.thirdshare.ShareWebViewFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.FlowLayout;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ActivitiesHomeAdapter extends BaseAdapter{

	/**
	 * Kept for reading resources and for launching screens from click handlers; only the inflater
	 * is built from the application context.
	 */
	private Context context;
	private LayoutInflater inflater;

	/**
	 * Starts non-null and only ever receives entries that have passed filterKnownTypes, so every
	 * stored timelineType is a known FeedType.
	 */
	private List<ActivityFeedInfo> items = new ArrayList<ActivityFeedInfo>();
	/**
	 * Shared by all three thumbnail views; the same placeholder drawable is used while loading and
	 * on failure.
	 */
	private LoadOptions imageOptions;
	// Page the feed is shown on; picks the analytics event names
	private int feedSource = 1;
	
	/**
	 * Click handlers read feedSource when tapped, not when bound, so rows already on screen use
	 * the new value without a refresh. Values 1 to 7 choose event names; any other value sends no
	 * "Activity" event.
	 */
	public void setSortType(int feedSource) {
		this.feedSource = feedSource;
	}

	/**
	 * Keeps the input order and scans FeedType.values() once per entry. No scheduler is applied,
	 * so the stream runs on the calling thread and blockingGet returns at once. An empty input
	 * gives an empty list.
	 */
	private List<ActivityFeedInfo> filterKnownTypes(List<ActivityFeedInfo> list){
		return Observable.fromIterable(list)
				.filter(feed -> {
					for (int i = 0; i < ActivityFeedInfo.FeedType.values().length; i++) {
						if(ActivityFeedInfo.FeedType.values()[i].type == feed.timelineType){
							return true;
						}
					}
					return false;
				})
				.toList()
				.blockingGet();
				
	}
	
	public ActivitiesHomeAdapter(Context context){
		this.context = context;
		// The inflater comes from the application context, while the context field is kept for
		// resources and launching screens.
		this.inflater = LayoutInflater.from(context.getApplicationContext());
		
		imageOptions = new LoadOptions();
		imageOptions.imageOnFail = R.drawable.activity_viewed_property_default_img;
		imageOptions.stubImage = R.drawable.activity_viewed_property_default_img;
		
	}
	
	/**
	 * New entries go after the existing ones. The refresh is sent even when list is null, in which
	 * case nothing is added.
	 */
	public void appendItems(List<ActivityFeedInfo> list){
		if(items ==null){
			items = new ArrayList<ActivityFeedInfo>();
		}
		if(list!=null){
			items.addAll(filterKnownTypes(list));
		}
		this.notifyDataSetChanged();
	}

	/**
	 * The list is cleared before anything else, so a null argument empties the adapter.
	 */
	public void replaceItems(List<ActivityFeedInfo> list){
		if(items ==null){
			items = new ArrayList<ActivityFeedInfo>();
		}

		items.clear();
		
		if(list!=null){
			items.addAll(filterKnownTypes(list));
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Counts only the filtered entries, so it can be smaller than the total passed in.
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// An index past the end returns null rather than throwing.
		if(items!=null && position<items.size())
			return items.get(position);
		else 
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids move when items are replaced or inserted ahead of a
		// row.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns (0 and 1), because the
		// list keeps a separate pool of recycled views for each one.
		return 2;
	}
	
	

	@Override
	public int getItemViewType(int position) {
		// Listed property, evaluation, new-home and browse types get layout 0; everything else
		// gets layout 1. For example, VIEWED_PROPERTY gives 0 and OPENED_EMAIL gives 1.
		int type = items.get(position).timelineType;
		if (type == ActivityFeedInfo.FeedType.SAVEED_PROPERTY.type
				|| type == ActivityFeedInfo.FeedType.VIEWED_PROPERTY.type
				|| type == ActivityFeedInfo.FeedType.HOME_EVALUATION.type
				|| type == ActivityFeedInfo.FeedType.SAVE_COMMUNITY_IN_NEWHOME.type
				|| type == ActivityFeedInfo.FeedType.SAVE_HOME_IN_NEWHOME.type
				|| type == ActivityFeedInfo.FeedType.VIEWED_COMMUNITY_IN_NEWHOME.type
				|| type == ActivityFeedInfo.FeedType.VIEWED_HOME_IN_NEWHOME.type
				|| type == ActivityFeedInfo.FeedType.ZILLOW_BROWSE.type
				|| type == ActivityFeedInfo.FeedType.TRULIA_BROWSE.type)
			return 0;
		else
			return 1;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is worked out before reuse is checked. The list hands back only convertViews of
		// the same type, so the tag cast below matches the holder class stored when that row was
		// inflated.
		int type = getItemViewType(position);
		final ActivityFeedInfo feed = items.get(position);
		ViewHolder holder = null;
		NoBedViewHolder holderNoBed = null;

		if(convertView == null){
			if(type == 0){
				convertView = inflater.inflate(R.layout.activities_home_viewed_property_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else if(type == 1){
				convertView = inflater.inflate(R.layout.activities_home_no_bed_search_property_item,null);
				holderNoBed = new NoBedViewHolder(convertView);
				convertView.setTag(holderNoBed);
			}

		}else{
			if(type ==0){
				holder = (ViewHolder) convertView.getTag();	
			}else if(type ==1){
				holderNoBed = (NoBedViewHolder)convertView.getTag();
			}
			
		}
		// update data
		switch (type) {
		case 0:
			// The top divider is hidden only on the first row, so the list does not open with a
			// line.
			if(position==0){
				holder.dividerLine.setVisibility(View.GONE);
			}else{
				holder.dividerLine.setVisibility(View.VISIBLE);
			}
			// Shows first name, a space, then last name. A missing last name leaves a trailing
			// space, e.g. "Ann ".
			if(!TextUtils.isEmpty(feed.leadFirstName)){
				holder.nameText.setText(feed.leadFirstName+" "+ (TextUtils.isEmpty(feed.leadLastName)?"":feed.leadLastName));
			}else{
				holder.nameText.setText("");
			}
			// The label is set only when the FeedType has a name. For CMA_LEAD entries the string
			// resource replaces the type name.
			if (!TextUtils.isEmpty(ActivityFeedInfo.FeedType
					.getNameBytype(feed.timelineType))) {
				if("CMA_LEAD".equals(feed.viewType)){
					holder.typeText.setText(context.getResources().getString(R.string.lead_time_line_cma_view));
				}else{
					holder.typeText.setText(ActivityFeedInfo.FeedType.getNameBytype(feed.timelineType));
				}
				
			}
			
			 //viewedTimes 
			if (feed.viewedTimes > 1
					|| (feed.timelineType == ActivityFeedInfo.FeedType.SAVEED_PROPERTY.type
					    ||feed.timelineType == ActivityFeedInfo.FeedType.SAVE_COMMUNITY_IN_NEWHOME.type
					    )|| feed.timelineType == ActivityFeedInfo.FeedType.SAVE_HOME_IN_NEWHOME.type) {
				// The outer block runs for repeat views (viewedTimes > 1) or for any of the three
				// save types. The save types then hide the count, so the count appears only on
				// repeat non-save views. For example, VIEWED_PROPERTY with viewedTimes 3 shows
				// "3rd", while viewedTimes 1 falls through and hides both the count and the
				// photos.
				if (feed.timelineType == ActivityFeedInfo.FeedType.SAVEED_PROPERTY.type
					 ||feed.timelineType == ActivityFeedInfo.FeedType.SAVE_COMMUNITY_IN_NEWHOME.type
					 || feed.timelineType == ActivityFeedInfo.FeedType.SAVE_HOME_IN_NEWHOME.type) {
					holder.timesText.setVisibility(View.GONE);
				} else {
					holder.timesText.setVisibility(View.VISIBLE);
				}
				holder.imageLayout.setVisibility(View.VISIBLE);
				// Text is set even when the view is hidden, so a later bind of this recycled row
				// only has to toggle visibility.
				holder.timesText.setText(ordinalSuffix(feed.viewedTimes));
				
				if (feed.propertyPic != null
						&& feed.propertyPic.size() > 0) {
					holder.imageLayout.setVisibility(View.VISIBLE);
					
					// Indexes 0 to 2 map to the three fixed image views. A missing or empty URL
					// makes its view INVISIBLE, so its space is kept. With two photos, views 1 and
					// 2 load and view 3 is left blank.
					for (int i = 0; i < 3; i++) {
						if (i == 0) {
							if (i < feed.propertyPic.size()&& !TextUtils.isEmpty(feed.propertyPic.get(i).toString())) {
								holder.imageView1.setVisibility(View.VISIBLE);
								holder.imageView1.loadImage(feed.propertyPic.get(i).toString(), imageOptions, null);
								holder.imageView1.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										openListing(feed);
									}
								});
							}else{
								holder.imageView1.setVisibility(View.INVISIBLE);
							}
						} else if (i == 1) {
							if (i < feed.propertyPic.size()&& !TextUtils.isEmpty(feed.propertyPic.get(i).toString())) {
								holder.imageView2.setVisibility(View.VISIBLE);
								holder.imageView2.loadImage(feed.propertyPic.get(i).toString(), imageOptions, null);
								holder.imageView2.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										openListing(feed);
									}
								});
							}else{
								holder.imageView2.setVisibility(View.INVISIBLE);
							}
						} else if (i == 2) {
							if (i < feed.propertyPic.size()&& !TextUtils.isEmpty(feed.propertyPic.get(i).toString())) {
								holder.imageView3.setVisibility(View.VISIBLE);
								holder.imageView3.loadImage(feed.propertyPic.get(i).toString(), imageOptions, null);
								holder.imageView3.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View arg0) {
										openListing(feed);
									}
								});
							}else{
								holder.imageView3.setVisibility(View.INVISIBLE);
							}
						}
					}
				}else{
					// An entry with no photos hides the whole image strip, even for repeat views.
					holder.imageLayout.setVisibility(View.GONE);
				}
				
			}else{
				holder.timesText.setVisibility(View.GONE);
				holder.imageLayout.setVisibility(View.GONE);
			}
			
			// Entries from today show the time of day; older entries show the month abbreviation
			// and day of month, both formatted by Methods.
			if (Methods.isToday(feed.timelineTime)) {
				holder.dateText.setText(Methods.formatTime(feed.timelineTime));
			} else {
				holder.dateText.setText(Methods
						.getMonthAbbr(feed.timelineTime)
						+ " "
						+ Methods.formatDayOfMonth(feed.timelineTime));
			}
			// CMA_LEAD rows always show clientTrackingContent in the link color. A tap opens the
			// listing only when propertyUrl is set (see openListing), but the "Activity" event is
			// sent either way.
			if ("CMA_LEAD".equals(feed.viewType)) {
				holder.contentText.setText(feed.clientTrackingContent);
				holder.contentText.setTextColor(context.getResources().getColor(R.color.common_color_0084ff));
				holder.contentText.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						openListing(feed);
						
		                if(feedSource == 1){
		                	GaProvider.trackEvent("Activity", "Select_activites_listing");
		                }else if(feedSource == 2){
		                	GaProvider.trackEvent("Activity", "Select_viewed_listing");
		                }else if(feedSource == 3){
		                	GaProvider.trackEvent("Activity", "Select_saved_listing");
		                }else if(feedSource == 6){
		                	GaProvider.trackEvent("Activity", "Select_sell_listing");
		                }
					}
				});
			}else{
				// The address is shown in the link color only when a propertyUrl exists and grey
				// otherwise, yet the click handler is attached in both cases.
				if (!TextUtils.isEmpty(feed.propertyAddress)) {
					holder.contentText.setText(feed.propertyAddress);
					if(!TextUtils.isEmpty(feed.propertyUrl)){
						holder.contentText.setTextColor(context.getResources().getColor(R.color.common_color_0084ff));
					}else{
						holder.contentText.setTextColor(context.getResources().getColor(R.color.common_color_505050));
					}
					
					holder.contentText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							openListing(feed);
							
			                // Listing events exist only for feed sources 1, 2, 3 and 6.
			                if(feedSource == 1){
			                	GaProvider.trackEvent("Activity", "Select_activites_listing");
			                }else if(feedSource == 2){
			                	GaProvider.trackEvent("Activity", "Select_viewed_listing");
			                }else if(feedSource == 3){
			                	GaProvider.trackEvent("Activity", "Select_saved_listing");
			                }else if(feedSource == 6){
			                	GaProvider.trackEvent("Activity", "Select_sell_listing");
			                }
						}
					});
					
				}else{
					holder.contentText.setText("");
					// Clearing the listener stops a recycled row from keeping a handler bound to
					// an earlier entry.
					holder.contentText.setOnClickListener(null);
				}
			}
				
			bindPrice(holder, feed);
			// HOME_EVALUATION rows hide the house type, bed and bath row entirely. VIEWED_PROPERTY
			// with CMA_LEAD hides it too, although its fields are still filled below.
			if(feed.timelineType == ActivityFeedInfo.FeedType.HOME_EVALUATION.type){
				holder.bottomLayout.setVisibility(View.GONE);
			}else{
				if(feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_PROPERTY.type
						&& "CMA_LEAD".equals(feed.viewType)){
					holder.bottomLayout.setVisibility(View.GONE);
				}else{
					holder.bottomLayout.setVisibility(View.VISIBLE);
				}
				// New-home types set the house type INVISIBLE rather than GONE, which keeps the
				// bed and bath columns aligned with other rows.
				if(feed.timelineType == ActivityFeedInfo.FeedType.SAVE_COMMUNITY_IN_NEWHOME.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.SAVE_HOME_IN_NEWHOME.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_COMMUNITY_IN_NEWHOME.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_HOME_IN_NEWHOME.type){
					holder.houseTypeText.setVisibility(View.INVISIBLE);
				}else{
					holder.houseTypeText.setVisibility(View.VISIBLE);
					// The trim check also sends whitespace-only values to "N/A", e.g. "  " becomes
					// "N/A".
					if(!TextUtils.isEmpty(feed.propertyType)&&!"".equals(feed.propertyType.trim())){
						holder.houseTypeText.setText(feed.propertyType);
					}else{
						
						holder.houseTypeText.setText("N/A");
					}
				}
				
				// Missing bed or bath counts are shown as "0", not hidden.
				if(!TextUtils.isEmpty(feed.beds)){
					holder.bedCountText.setText(feed.beds);
				}else{
					holder.bedCountText.setText("0");
				}
				if(!TextUtils.isEmpty(feed.baths)){
					holder.bathCountText.setText(feed.baths);
				}else{
					holder.bathCountText.setText("0");
				}
			}
			
			// Opens the lead detail with leadId and leadFullName, using the -1 and -1L arguments
			// as passed. It always sends "Click Leads Outside" and then a source-specific event.
			holder.nameText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					LeadTabFragment.launchWithDetails(context,feed.leadId,feed.leadFullName, -1,-1L);
					
					GaProvider.trackEvent("More_Activities",
            				  "Click Leads Outside");
					
	                if(feedSource == 1){
	                	GaProvider.trackEvent("Activity", "Select_activites_lead");
	                }else if(feedSource == 2){
	                	GaProvider.trackEvent("Activity", "Select_viewed_lead");
	                }else if(feedSource == 3){
	                	GaProvider.trackEvent("Activity", "Select_saved_lead");
	                }else if(feedSource == 6){
	                	GaProvider.trackEvent("Activity", "Select_sell_lead");
	                }else if(feedSource == 7){
	                	GaProvider.trackEvent("Activity", "Select_other_lead");
	                }
				}
			}); 

			break;
		case 1:
			// The message line is reset to hidden on every bind; only the message branch below
			// shows it again.
			holderNoBed.messageText.setVisibility(View.GONE);
			
			if(position==0){
				holderNoBed.dividerLine.setVisibility(View.GONE);
			}else{
				holderNoBed.dividerLine.setVisibility(View.VISIBLE);
			}
			
			if(!TextUtils.isEmpty(feed.leadFirstName)){
				holderNoBed.nameText.setText(feed.leadFirstName+" "+ (TextUtils.isEmpty(feed.leadLastName)?"":feed.leadLastName));
			}else{
				holderNoBed.nameText.setText("");
			}
			
			if (!TextUtils.isEmpty(ActivityFeedInfo.FeedType.getNameBytype(feed.timelineType))) {
				// This layout uses the literal "viewed CMA" and applies it only to
				// VIEWED_PROPERTY, unlike the layout-0 branch, which uses a string resource for
				// any CMA_LEAD entry.
				if(feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_PROPERTY.type&& "CMA_LEAD".equals(feed.viewType)){
					holderNoBed.typeText.setText("viewed CMA");
				}else{
					holderNoBed.typeText.setText(ActivityFeedInfo.FeedType.getNameBytype(feed.timelineType));
				}
				
			}
			
			if (Methods.isToday(feed.timelineTime)) {
				holderNoBed.dateText.setText(Methods.formatTime(feed.timelineTime));
			} else {
				holderNoBed.dateText.setText(Methods
						.getMonthAbbr(feed.timelineTime)
						+ " "
						+ Methods.formatDayOfMonth(feed.timelineTime));
			}
			
			// For the four search types the tag layout is hidden, and the text falls back to the
			// "view search result" resource when clientTrackingContent is empty.
			if (feed.timelineType == ActivityFeedInfo.FeedType.SAVED_SEARCH.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.SEARCHED_PROPERTY.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.SEARCH_COMMUNITY_IN_NEWHOME
							.type|| feed.timelineType == ActivityFeedInfo.FeedType.SEARCH_HOME_IN_NEWHOME
							.type){
				holderNoBed.searchTagLayout.setVisibility(View.GONE);
				holderNoBed.contentText.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(feed.clientTrackingContent)){
					holderNoBed.contentText.setText(feed.clientTrackingContent);
				}else{
					holderNoBed.contentText.setText(context.getApplicationContext().getResources().getString(R.string.activity_view_search_result));
				}
				
				if(!TextUtils.isEmpty(feed.searchResultUrl)){
					holderNoBed.contentText.setTextColor( context.getResources().getColor(R.color.common_color_0084ff));
					holderNoBed.contentText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							// The URL is checked again at tap time, and the search events for
							// sources 1 and 3 are sent even if it is empty.
							if(!TextUtils.isEmpty(feed.searchResultUrl)){
								ShareWebViewFragment.launch(context, context.getApplicationContext().getResources().getString(R.string.activity_view_search_result),feed.searchResultUrl, feed.leadId);
								
								GaProvider.trackEvent("More_Activities",
		            				  "Click Listings");
							}
							
			                if(feedSource == 1){
			                	GaProvider.trackEvent("Activity", "Select_activites_search");
			                }else if(feedSource == 3){
			                	GaProvider.trackEvent("Activity", "Select_saved_search");
			                }
						}
					});
				}else{
					holderNoBed.contentText.setTextColor(context.getResources().getColor(R.color.common_color_505050));
					holderNoBed.contentText.setOnClickListener(null);
				}
			}else if (feed.timelineType == ActivityFeedInfo.FeedType.OPENED_EMAIL.type 
					||feed.timelineType == ActivityFeedInfo.FeedType.OPENED_EMAIL_.type
					||feed.timelineType == ActivityFeedInfo.FeedType.ALERT_EMAIL_OPENED.type
					||feed.timelineType == ActivityFeedInfo.FeedType.DRIP_EMAIL_OPENED.type){
				// Opened-email types show activityMessage and hide the text line when it is empty.
				// The link color and the email screen are used only when activityRefId is set; the
				// screen gets the ref id, lead id and message, with the other arguments as passed.
				holderNoBed.searchTagLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(feed.activityMessage)) {
					holderNoBed.contentText.setVisibility(View.VISIBLE);
					if(!TextUtils.isEmpty(feed.activityRefId)){
						holderNoBed.contentText.setTextColor(context.getResources().getColor(R.color.common_color_0084ff));
					}else{
						holderNoBed.contentText.setTextColor(context.getResources().getColor(R.color.common_color_505050));
					}
					// Removes any drawables around the content text, since this view may be
					// recycled from a row that had them.
					holderNoBed.contentText.setCompoundDrawables(null, null, null, null); 
					holderNoBed.contentText.setText(feed.activityMessage);
					holderNoBed.contentText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(!TextUtils.isEmpty(feed.activityRefId)){
								EmailSubjectCoverageFragment.show(context, feed.activityRefId,true, 3, feed.leadId, feed.activityMessage, 0L);
							}
							
			                if(feedSource == 1){
			                	GaProvider.trackEvent("Activity", "Select_activites_email");
			                }else if(feedSource == 5){
			                	GaProvider.trackEvent("Activity", "Select_openemail_email");
			                }
						}
					});
				}else{
					holderNoBed.contentText.setVisibility(View.GONE);
				}
			}else if(feed.timelineType == ActivityFeedInfo.FeedType.SELL.type){
				holderNoBed.searchTagLayout.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(feed.propertyAddress)){
					holderNoBed.contentText.setVisibility(View.VISIBLE);
					
					holderNoBed.contentText.setTextColor(context.getResources().getColor(R.color.common_color_505050));
					holderNoBed.contentText.setCompoundDrawables(null, null, null, null); 
					holderNoBed.contentText.setText(feed.propertyAddress);
					
				}else{
					holderNoBed.contentText.setVisibility(View.GONE);
				}
				// A listener that does nothing replaces any listener left by a recycled row, so
				// tapping the sale address has no effect.
				holderNoBed.contentText.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// the sell address is not clickable
					}
				});
			}
			else if(feed.timelineType == ActivityFeedInfo.FeedType.LEFT_MESSAGE.type
					||feed.timelineType == ActivityFeedInfo.FeedType.SHOWING_REQUEST.type){
				// The listing link is shown only when both listingText and listingUrl are present;
				// otherwise the content line is hidden.
				holderNoBed.searchTagLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(feed.listingText) && !TextUtils.isEmpty(feed.listingUrl)) {
					holderNoBed.contentText.setVisibility(View.VISIBLE);
					holderNoBed.contentText.setTextColor(context.getResources().getColor(R.color.common_color_0084ff));
					holderNoBed.contentText.setCompoundDrawables(null, null, null, null); 
					holderNoBed.contentText.setText(feed.listingText);
					holderNoBed.contentText.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							if(!TextUtils.isEmpty(feed.listingUrl)){
								ShareWebViewFragment.launch(context, "", feed.listingUrl, feed.leadId);
								
								GaProvider.trackEvent("More_Activities",
		            				  "Click Listings");
							}
							
			                if(feedSource == 7){
			                	GaProvider.trackEvent("Activity", "Select_other_listing");
			                }
						}
					});
				}else{
					holderNoBed.contentText.setVisibility(View.GONE);
				}
				// The message starts collapsed at two lines, and tag "2" records that state for
				// toggleMaxLines. The tap listener it installs on messageText replaces any earlier
				// one.
				if (!TextUtils.isEmpty(feed.message) && !TextUtils.isEmpty(feed.message)) {
					holderNoBed.messageText.setVisibility(View.VISIBLE);
					holderNoBed.messageText.setMaxLines(2);
					holderNoBed.messageText.setTag("2");
					holderNoBed.messageText.setText(feed.message);
					toggleMaxLines(holderNoBed.messageText);
				}
			}
			
			
			holderNoBed.nameText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					LeadTabFragment.launchWithDetails(context,feed.leadId,feed.leadFullName, -1,-1L);
					
					GaProvider.trackEvent("More_Activities",
    					  "Click Leads Outside");
    			
					
	                // Unlike the layout-0 name handler, this one also covers sources 4 and 5 and
	                // has no case for 3.
	                if(feedSource == 1){
	                	GaProvider.trackEvent("Activity", "Select_activites_lead");
	                }else if(feedSource == 2){
	                	GaProvider.trackEvent("Activity", "Select_viewed_lead");
	                }else if(feedSource == 4){
	                	GaProvider.trackEvent("Activity", "Select_search_lead");
	                }else if(feedSource == 5){
	                	GaProvider.trackEvent("Activity", "Select_openemail_lead");
	                }else if(feedSource == 6){
	                	GaProvider.trackEvent("Activity", "Select_sell_lead");
	                }else if(feedSource == 7){
	                	GaProvider.trackEvent("Activity", "Select_other_lead");
	                }
				}
			});
			break;

		}
		

		
		// The same view is returned whether it was inflated or reused, now holding this position's
		// data.
		return convertView;
	}
	// Tapping the text switches between two lines and the full text
	private void toggleMaxLines(final TextView textView) {
		// The collapsed or expanded state is stored in the view tag as a string: "2" means
		// collapsed, and any other tag, including null, is treated as expanded, so the next tap
		// collapses it. Expanding stores the text form of Integer.MAX_VALUE.
		textView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (textView.getTag() != null
						&& "2".equals(textView.getTag().toString())) {
					textView.setMaxLines(Integer.MAX_VALUE);
					textView.setTag(Integer.MAX_VALUE + "");

				} else {
					textView.setMaxLines(2);
					textView.setTag("2");
				}

			}
		});

	}

	/**
	 * The last decimal digit picks the suffix, and only 11, 12 and 13 themselves are forced to
	 * "th". For example, 3 gives "3rd", 13 gives "13th" and 22 gives "22nd".
	 */
	private String ordinalSuffix(int value) {

		int last = value % 10;
		if (last == 1) {

			return (value == 11) ? value + "th" : value + "st";

		} else if (last == 2) {

			return (value == 12) ? value + "th" : value + "nd";

		} else if (last == 3) {

			return (value == 13) ? value + "th" : value + "rd";

		} else {

			return value + "th";

		}

	}

	/**
	 * Holds one layout-0 row's child views, looked up once at inflation and stored in the row tag
	 * so that reuse skips findViewById.
	 */
	private static class ViewHolder {
		View rootView;
		View dividerLine;
		TextView nameText;
		TextView typeText;
		TextView timesText;
		TextView dateText;
		TextView contentText;
		LinearLayout imageLayout;
		AutoAttachRecyclingImageView imageView1;
		AutoAttachRecyclingImageView imageView2;
		AutoAttachRecyclingImageView imageView3;
		TextView priceText;
		TextView newhomePriceText;
		TextView houseTypeText;
		TextView bedCountText;
		TextView bathCountText;
		LinearLayout bottomLayout;
		
		public ViewHolder(View rootView){
			this.rootView = rootView;
			dividerLine = this.rootView.findViewById(R.id.up_diviver_line);
			nameText = (TextView) this.rootView.findViewById(R.id.activity_home_name_tv);
			typeText = (TextView) this.rootView.findViewById(R.id.activity_home_type_tv);
			timesText = (TextView) this.rootView.findViewById(R.id.activity_home_times_tv);
			dateText = (TextView) this.rootView.findViewById(R.id.activity_home_date_tv);
			contentText = (TextView) this.rootView.findViewById(R.id.activity_home_content_tv);
			imageLayout = (LinearLayout) this.rootView.findViewById(R.id.activity_home_image_ll);
			imageView1 = (AutoAttachRecyclingImageView)this.rootView.findViewById(R.id.activity_home_iv_1);
			imageView2 = (AutoAttachRecyclingImageView)this.rootView.findViewById(R.id.activity_home_iv_2);
			imageView3 = (AutoAttachRecyclingImageView)this.rootView.findViewById(R.id.activity_home_iv_3);
			
			priceText = (TextView) this.rootView.findViewById(R.id.activity_home_price_tv);
			newhomePriceText = (TextView) this.rootView.findViewById(R.id.activity_newhome_price_tv);
			houseTypeText = (TextView)this.rootView.findViewById(R.id.activity_home_house_type_tv);
			bedCountText = (TextView) this.rootView.findViewById(R.id.activity_home_bed_count_tv);
			bathCountText = (TextView) this.rootView.findViewById(R.id.activity_home_bath_count_tv);
			bottomLayout = (LinearLayout) this.rootView.findViewById(R.id.activity_bottom_line_ll);
		}
	}
	
	/**
	 * Holds one layout-1 row's views, looked up once and stored in the row tag. It shares several
	 * ids with the layout-0 holder and adds the search tag layout and message line.
	 */
	private static class NoBedViewHolder {
		View rootView;
		View dividerLine;
		TextView nameText;
		TextView typeText;
		TextView timesText;
		TextView dateText;
		TextView contentText;
		FlowLayout searchTagLayout;
		TextView messageText;
		
		public NoBedViewHolder(View rootView){
			this.rootView = rootView;
			dividerLine = this.rootView.findViewById(R.id.up_diviver_line);
			nameText = (TextView)this.rootView.findViewById(R.id.activity_home_name_tv);
			typeText = (TextView)this.rootView.findViewById(R.id.activity_home_type_tv);
			timesText = (TextView)this.rootView.findViewById(R.id.activity_home_times_tv);
			dateText = (TextView)this.rootView.findViewById(R.id.activity_home_date_tv);
			contentText = (TextView)this.rootView.findViewById(R.id.activity_home_content_tv);
			searchTagLayout = (FlowLayout)this.rootView.findViewById(R.id.activity_home_search_tag_fl);
			messageText = (TextView)this.rootView.findViewById(R.id.activity_home_message_tv);
		}
		
	}
	/**
	 * With a price, regular property and browse types fill priceText and new-home types fill
	 * newhomePriceText. Other types with a price leave both views as they were. The price string
	 * is prefixed with "$" unformatted, so "450000" becomes "$450000".
	 */
	private void bindPrice(ViewHolder holder, ActivityFeedInfo feed) {
		if (!TextUtils.isEmpty(feed.price)) {
			if (feed.timelineType == ActivityFeedInfo.FeedType.SAVEED_PROPERTY.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_PROPERTY.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.HOME_EVALUATION.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.ZILLOW_BROWSE.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.TRULIA_BROWSE.type) {
				holder.priceText.setVisibility(View.VISIBLE);
				holder.priceText.setText("$" + feed.price);
				holder.newhomePriceText.setVisibility(View.GONE);
			} else if (feed.timelineType == ActivityFeedInfo.FeedType.SAVE_COMMUNITY_IN_NEWHOME
					.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.SAVE_HOME_IN_NEWHOME
							.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_COMMUNITY_IN_NEWHOME
							.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_HOME_IN_NEWHOME
							.type) {
				holder.newhomePriceText.setVisibility(View.VISIBLE);
				holder.newhomePriceText.setText("$" + feed.price);
				holder.priceText.setVisibility(View.GONE);
			}
		} else {
			// With no price, regular types show "$0" unless they are CMA_LEAD, and HOME_EVALUATION
			// hides both views. Every remaining type, the new-home types included, shows "$0" in
			// the new-home view.
			if (feed.timelineType == ActivityFeedInfo.FeedType.SAVEED_PROPERTY.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.VIEWED_PROPERTY.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.ZILLOW_BROWSE.type
					|| feed.timelineType == ActivityFeedInfo.FeedType.TRULIA_BROWSE.type) {
				holder.newhomePriceText.setVisibility(View.GONE);
				// 如果是cma的情况，不显示价格
				if ("CMA_LEAD".equals(feed.viewType)) {
					holder.priceText.setVisibility(View.GONE);
				} else {
					holder.priceText.setVisibility(View.VISIBLE);
					holder.priceText.setText("$0");
				}

			} else if (feed.timelineType == ActivityFeedInfo.FeedType.HOME_EVALUATION
					.type) {
				holder.priceText.setVisibility(View.GONE);
				holder.newhomePriceText.setVisibility(View.GONE);
			} else {
				holder.priceText.setVisibility(View.GONE);
				holder.newhomePriceText.setVisibility(View.VISIBLE);
				holder.newhomePriceText.setText("$0");
			}

		}
	}
	/**
	 * Opens the listing in a web view titled with the address, passing 1 as the last argument as
	 * given. Nothing happens and no "Click Listings" event is sent when propertyUrl is empty.
	 */
	private void openListing(ActivityFeedInfo feed){
		if(!TextUtils.isEmpty(feed.propertyUrl)){
			ShareWebViewFragment.launchWithFromType(context, feed.propertyAddress, feed.propertyUrl,feed.leadId,1);
			GaProvider.trackEvent("More_Activities",
  				  "Click Listings");
		}
	}

}

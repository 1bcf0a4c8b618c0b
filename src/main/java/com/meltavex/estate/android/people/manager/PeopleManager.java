/*
 * Fetches pages of leads from the server into a list the caller owns, and writes the first page to
 * a JSON cache keyed by source. It also reads that cache back on a background thread. The fields
 * sourceType, sourceId and filterKey are set by each loader before it starts work, and
 * handleLeadResponse reads them later when it saves. Overlapping loads of different types can
 * therefore save a page under the most recent type rather than the one that requested it. Cache
 * keys built on the read side match the keys built on the write side for each type, so a saved
 * first page can be loaded back.
 */
package com.meltavex.estate.android.people.manager;

import android.text.TextUtils;

import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class PeopleManager {

	/**
	 * For network loads, onResponse fires first for every reply and is followed by exactly one of
	 * onError or onPageLoaded. Cache loads report through onEmpty or onListLoaded instead.
	 */
	public interface GetLeadStatus {

		 void onError();
		 void onResponse();
		 void onEmpty();
		 void onPageLoaded(int currentPage, int totalPage, int eachPageSize,
				   boolean hasMore,int sortType, int parseNum,
				   int leadS);
		 void onListLoaded(List<LeadListInfo> leadList,
				 				boolean hasMore, int currentPage, int leadCount);

	}

	// 1=own,2=fromFollow,3=new,4=search,5=own with group
	private int sourceType;
	/**
	 * Holds the group id for type 5 cache keys and the first assignee id for type 2. Only
	 * loadLeadPage and loadLeadsFromCache set it.
	 */
	private long sourceId;
	/**
	 * Holds the sort or search key of the last keyed request. When it is non-empty, type 4 results
	 * are kept out of the cache.
	 */
	private String filterKey;

	/**
	 * Type 2 needs a non-empty filters.assignedTo; get(0) throws otherwise.
	 */
	private void loadLeadPage(final boolean isRearrange, final List<LeadListInfo> leadList,
			final long ownerId, final int page, final int pageSize,SavedFilterInfo filters,int type, final GetLeadStatus listener) {
		// Set before the request so that the asynchronous callback caches the reply under this
		// type.
		sourceType = type;
		if (type == 2) {
			sourceId = filters.assignedTo.get(0);
		} 
		ServiceProvider.listLeadsWithPage(ownerId, filters, page, pageSize,
				new INetResponse() {

					@Override
					public void handleResult(INetRequest req,
							final JsonValue response) {
						// onResponse is called before the reply is checked, so callers can end a
						// loading state even when the request fails.
						if (listener != null) {
							listener.onResponse();
						}

						final JsonObject object;
						// A missing or non-object reply shows a toast and reports an error; the
						// lead list is left untouched.
						if (response == null
								|| !(response instanceof JsonObject)) {
							Methods.showToast("Get people failed!", false);
							if (listener != null) {
								listener.onError();
							}
							return;
						} else {
							object = (JsonObject) response;
						}

						if (Methods.noError(object)) {
							handleLeadResponse(ownerId, isRearrange, leadList, page,
									object, listener);
						} else {
							if (listener != null) {
								listener.onError();
							}
						}

					}
				});
	}
	
	
	   /**
	    * Reads the type 4 search cache for this owner with no group.
	    */
	   public void loadLocalLeads(final long ownerId,final GetLeadStatus listener) {
	        loadLeadsFromCache(ownerId, 4,0,listener);
	    }

	/**
	 * Always requests with type 4, so an unsorted result's first page is saved to the search
	 * cache.
	 */
	public void loadFilteredLeads(final boolean isRearrange, final List<LeadListInfo> leadList,
			final long ownerId, SavedFilterInfo filters,final int page, final int pageSize,
			 int filterId, final boolean isAsk, String orderKey, int filterGroup,
			final GetLeadStatus listener) {
		requestLeads(isRearrange, leadList, ownerId, filters,page, pageSize, filterId, isAsk,
				orderKey, filterGroup,4, listener);
	}
	
	/**
	 * Load leads from cache
	 * 
	 * @param type 1-own leads,2-from followed people,3-new leads,4-search,5-own leads of a group
	 */
	public void loadLeadsFromCache(final long ownerId,final int type,final long groupId,
			               final GetLeadStatus listener) {
	    // These fields are set on the caller's thread before the worker starts, so a network load
	    // that follows caches under the same type and group.
	    sourceType = type;
	    sourceId=groupId;
		// Every listener call below runs on this new thread, not on the caller's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {

				final JsonObject cache;
				// Types 1, 3 and 4 key their cache by ownerId and type 2 by groupId. Type 5
				// appends "_groupId" when groupId is positive, so owner 42 with group 7 reads key
				// "42_7", while group 0 reads "42", the same entry as type 1.
				if (type==1) {
					cache = (JsonObject) JsonCache
							.getCachedJsonById(JsonCache.JASONCACHETYPE.peopleLeadList, "" + ownerId);
				} else if (type==2) {
					cache = (JsonObject) JsonCache
							.getCachedJsonById(JsonCache.JASONCACHETYPE.memberNewLead, "" + groupId);
				} else if (type==3) {
				    cache = (JsonObject) JsonCache
				            .getCachedJsonById(JsonCache.JASONCACHETYPE.newLeadFragment, "" + ownerId);
				    } else if (type==4) {
				    cache = (JsonObject) JsonCache
				            .getCachedJsonById(JsonCache.JASONCACHETYPE.chatSearchLeadList, "" + ownerId);
				} else if(type==5){
				    cache = (JsonObject) JsonCache
	                        .getCachedJsonById(JsonCache.JASONCACHETYPE.peopleLeadList, "" + ownerId +(groupId > 0?("_"+groupId):""));
				} else {
					cache=null;
				}
				if (cache == null) {
					// On every empty or failing path the listener is called without a null check,
					// so a listener is required for cache loads.
					listener.onEmpty();
					return;
				}
				final JsonArray leadList = cache.getJsonArray("leadList");
				final boolean hasMore = cache.getBool("hasMore");
				final int currentPage = (int) cache.getNum("currentPage");
				final int leadCount = (int) cache.getNum("leadCount");
				if (leadList != null) {

					final List<LeadListInfo> leads = new ArrayList<LeadListInfo>();
					LeadListInfo info = null;
					// A failure while parsing any entry reports onEmpty and drops the leads
					// already parsed.
					try {
						for (int i = 0; i < leadList.size(); i++) {
							info = new LeadListInfo();
							info.parseData((JsonObject) leadList.get(i));
							leads.add(info);
						}
						if (listener != null) {
							listener.onListLoaded(leads, hasMore, currentPage,
									leadCount);
						}
					} catch (Exception e) {
						e.printStackTrace();
						listener.onEmpty();
					}
				} else {
					listener.onEmpty();
				}
			}
		}).start();
	}

	public void loadOwnLeads(final long ownerId,
			final GetLeadStatus listener) {
		loadLeadsFromCache(ownerId, 1,0, listener);
	}

	/**
	 * The page size is fixed at 20, and the type is passed through to loadLeadPage.
	 */
	public void loadLeadPageWithSize(final boolean isRearrange, final List<LeadListInfo> leadList,
			final long ownerId, final int page, SavedFilterInfo filters,int type,final GetLeadStatus listener) {
		loadLeadPage(isRearrange, leadList, ownerId, page, 20, filters,type, listener);
	}

	public void loadFirstLeadPage(final boolean isRearrange, final List<LeadListInfo> leadList,
			final long ownerId, final int page,SavedFilterInfo filters,final GetLeadStatus listener) {
		// This is the same as loadLeadPageWithSize with type 1, so page 0 is cached under the
		// owner's own lead list.
		loadLeadPage(isRearrange, leadList, ownerId, page, 20, filters,1, listener);
	}
	
	/**
	 * Load new People from cache
	 */
	public void loadSpecialLeadsFromCache(final GetLeadStatus listener) {
		// Uses the fixed owner id -3 as the cache key for the type 3 new-leads cache; the key must
		// match the ownerId that type 3 network loads pass.
		loadLeadsFromCache(-3L, 3,0, listener);
	}

	
	/**
	 * Does not set sourceId, so a type 2 or 5 request made here caches under whatever group or
	 * assignee an earlier call left in that field.
	 */
	public void requestLeads(final boolean isRearrange, final List<LeadListInfo> leadList,
			final long ownerId, SavedFilterInfo filters,final int page,
			final int pageSize, final int filterId, final boolean isAsk, String orderKey,
			int filterGroup,int type, final GetLeadStatus listener) {
		sourceType = type;
		filterKey = orderKey;
		ServiceProvider
				.searchLeads(ownerId, filters, page, pageSize,
						filterId, isAsk, orderKey, filterGroup,
						new INetResponse() {

							@Override
							public void handleResult(INetRequest req,
									final JsonValue response) {
								if (listener != null) {
									listener.onResponse();
								}

								final JsonObject object;
								if (response == null
										|| !(response instanceof JsonObject)) {
									Methods.showToast("Get people failed!",
											false);
									if (listener != null) {
										listener.onError();
									}
									return;
								} else {
									object = (JsonObject) response;
								}

								if (Methods.noError(object)) {
									handleLeadResponse(ownerId, isRearrange, leadList, page,
											object, listener);
								} else {
									if (listener != null) {
										listener.onError();
									}
								}

							}
						});
	}

	/**
	 * Reads paging data from the reply's "data" object and rejects any reply whose curPage differs
	 * from the requested page. When isRearrange is false it replaces the list's contents; when
	 * true it appends to them. It then reports the page, and caches the data when the page is 0.
	 */
	public void handleLeadResponse(final long ownerId, final boolean isRearrange, final List<LeadListInfo> leadList,
			final int page,final JsonObject object, final GetLeadStatus listener) {
		final JsonObject data=object.getJsonObject("data");
		if (data == null) {
			listener.onError();
			return;
		}
		
		final Boolean hasMore = data.getBool("hasMore");
		final int totalPage = (int) data.getNum("pageCount");
		final int currentPage = (int) data.getNum("curPage");
		final int eachPageSize = (int) data.getNum("pageSize");
		// The server's sortType is passed to the listener's sortType parameter.
		final int filterId = (int) data.getNum("sortType");
		// bubbleCount and leadCount are optional and default to 0 when absent.
		int bounceN = 0;
		if (data.containsKey("bubbleCount")) {
			bounceN = (int) data.getNum("bubbleCount");
		}
		int leadS=0;
		if (data.containsKey("leadCount")) {
			leadS = (int) data.getNum("leadCount");
		}
		// This drops stale replies: a request for page 2 that gets curPage 1 back reports onError
		// and leaves the list as it was.
		if (page != currentPage) {
			listener.onError();
			return;
		}
		if (!isRearrange) {
			leadList.clear();
		}
		final JsonArray dataList = data.getJsonArray("leadList");
		if (dataList != null) {
			LeadListInfo info = null;
			for (int i = 0; i < dataList.size(); i++) {
				JsonObject people=(JsonObject)dataList.get(i);
				// Null entries are skipped, so the list can grow by fewer items than the array
				// holds.
				if (people==null) {
					continue;
				}
				info = new LeadListInfo();
				info.parseData(people);
				leadList.add(info);
			}
			listener.onPageLoaded(currentPage, totalPage, eachPageSize,
					hasMore,filterId,bounceN,leadS);
			// Only the first page is cached, and the write happens on a background thread. It
			// stores hasMore as false and stores the count of items in this page rather than the
			// server's leadCount. For example, a 20-item first page is cached with leadCount 20.
			if (currentPage == 0) {
				
				new Thread(new Runnable() {
					@Override
					public void run() {
						JsonObject obj = new JsonObject();
						try {
							obj.put("leadList", dataList);
							obj.put("hasMore", false);
							obj.put("currentPage", currentPage);
							obj.put("leadCount", dataList.size());
							// sourceType and sourceId are read when this thread runs, so a loader
							// that starts in between can send the page to another cache slot.
							if (sourceType == 1) {
								JsonCache
										.saveJsonById(
												JsonCache.JASONCACHETYPE.peopleLeadList,
												ownerId + "", obj);
							} else if (sourceType == 2) {
								JsonCache
										.saveJsonById(
												JsonCache.JASONCACHETYPE.memberNewLead,
												sourceId + "", obj);
							} else if (sourceType == 3) {
								JsonCache
										.saveJsonById(
												JsonCache.JASONCACHETYPE.newLeadFragment,
												ownerId + "", obj);
							} else if (sourceType == 4) {
								// filterKey comes from requestLeads' orderKey or from
								// handleKeyedLeadResponse's key.
								if (!TextUtils.isEmpty(filterKey)) {
									// do not cache search leads
								} else {
									JsonCache
											.saveJsonById(
													JsonCache.JASONCACHETYPE.chatSearchLeadList,
													ownerId + "", obj);
								}
							}else if (sourceType==5) {
                                // Builds the same "owner_group" key that loadLeadsFromCache uses
                                // for type 5, so this entry reads back there.
                                JsonCache
                                        .saveJsonById(
                                                JsonCache.JASONCACHETYPE.peopleLeadList,
                                                ownerId + "" +(sourceId>0?("_"+sourceId):""), obj);
                            }

						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
		} else {
			// Without a "leadList" array the page is still reported. By then the list has already
			// been cleared if this is not a rearrange, and nothing is cached.
			listener.onPageLoaded(currentPage, totalPage, eachPageSize,
					hasMore, filterId, bounceN,leadS);
		}
	}

	/**
	 * Forces type 4 and the given key before handling, so a reply for a non-empty key is not
	 * cached.
	 */
	public void handleKeyedLeadResponse(final long ownerId, final boolean isRearrange, final List<LeadListInfo> leadList,
			final int page, String key, final JsonObject object, final GetLeadStatus listener) {
		sourceType = 4;
		filterKey = key;
		handleLeadResponse(ownerId, isRearrange, leadList, page, object, listener);
	}
	
}

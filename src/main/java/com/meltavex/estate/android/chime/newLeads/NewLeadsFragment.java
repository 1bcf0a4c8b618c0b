/*
 * Shows a paged, sortable list of leads in one of two modes chosen by the "type" argument: 0 for
 * the user's own new leads, 1 for one team member's leads. Setup runs in onEnterCreated, which
 * reads the arguments, builds the filter and registers receivers. onCreateView then binds the list
 * and sort dialog, and onViewCreated loads cached leads first; the cache callback starts a network
 * load. Every load goes through loadPage to PeopleManager, and the callbacks in leadStatusListener
 * either render the shared leads list through updateList or unwind the refreshing and load-more
 * flags on error. Broadcasts and sort choices reset paging to page 0 and reload.
 */
package com.meltavex.estate.android.chime.newLeads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.manager.PeopleManager;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.FirstKeyAdapter;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;

import java.util.ArrayList;
import java.util.List;

public class NewLeadsFragment extends BaseFragment implements View.OnClickListener {
   private ListEmptyView emptyView;
   
   /**
    * Distinct lead keys in first-seen order. updateList rebuilds them only under A-Z sorting, and
    * they feed the key index list and its jump-to-key clicks.
    */
   private final List<String> keys = new ArrayList();
   /**
    * True from a load-more gesture until its page is rendered or fails. While it is set, loadPage
    * forwards it to PeopleManager, and updateList keeps both the scroll position and the existing
    * keys.
    */
   private boolean loadingMore = false;
   /**
    * Zero-based page index sent with every request. onLoadMore raises it before asking, onError
    * steps it back, and resetPaging and pull-to-refresh set it to 0.
    */
   private int pageNumber = 0;
   /**
    * Passed by reference to PeopleManager on every load and replaced wholesale by onListLoaded;
    * updateList renders whatever it holds when a page callback arrives.
    */
   private final List<LeadListInfo> leads = new ArrayList();
   /**
    * True while a pull-to-refresh is running. It is cleared, together with stopRefresh, when the
    * response is rendered, when the load fails, or when paging is reset.
    */
   private boolean refreshing = false;
   
   private NewLeadAdapter leadAdapter;
   
   private final PeopleManager peopleManager = new PeopleManager();
   /**
    * 0 is the own new-leads list and 1 is one member's leads. It is set only from the "type"
    * argument and picks the receivers, default sort, request constant, title, page name and empty
    * text.
    */
   private int listType = 0;
   private long memberUserId;
   private String memberName;
   /**
    * Registered only in member mode. On any lead-detail broadcast it waits half a second, then
    * restarts from page 0 with loadPage(false), so no loading indicator is shown.
    */
   private final BroadcastReceiver leadDetailReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
               NewLeadsFragment.this.resetPaging();
               NewLeadsFragment.this.loadPage(false);
            }
         }, 500L);
      }
   };
   /**
    * Current filter and sort sent with each request. onEnterCreated replaces this default in modes
    * 0 and 1, and the filter receiver swaps in a new instance while carrying the sort fields over.
    */
   private SavedFilterInfo filterInfo;
   /**
    * One-shot flag: the next load that shows an indicator uses the full loading view instead of
    * the small progress, then clears the flag. It is set when the cache is empty or onEmpty fires.
    */
   private boolean showLoadingNext;
   private boolean fromChimeHome;
   private final AdapterView.OnItemClickListener itemClickListener;
   private RelativeLayout keyLayout;
   private ScrollOverListView scrollListView;
   private FirstKeyAdapter keyAdapter;
   private final BroadcastReceiver filterReceiver;
   private EstateDialog sortDialog;
   private int filterType;
   // Set when the filter changed while no instance was started; the refresh runs on the next start.
   private static boolean pendingRefresh;
   /**
    * Static, so every instance shares it. onEnterStarted sets it and onEnterVisible clears it; the
    * filter receiver reads it to choose between refreshing now and deferring through
    * pendingRefresh.
    */
   private static boolean isStarted;
   /**
    * Single callback for the cache load and for page loads. onError and updateList post their view
    * work through runOnUiThreadIfAttached.
    */
   private final PeopleManager.GetLeadStatus leadStatusListener;

   /**
    * Builds the listeners that need the instance. The CreateTime filter set here is only a default
    * until onEnterCreated sets one per mode, and it stays for any listType other than 0 or 1.
    */
   public NewLeadsFragment() {
      this.filterInfo = new SavedFilterInfo(LeadSortEnum.CreateTime.getValue());
      this.fromChimeHome = false;
      this.itemClickListener = new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tap positions count header rows, so they are subtracted first. With one header, a
            // tap at position 3 opens adapter item 2.
            position -= NewLeadsFragment.this.scrollListView.getHeaderViewsCount();
            LeadListInfo item = NewLeadsFragment.this.leadAdapter.getItem(position);
            // Opens the lead's detail screen, then logs a separate analytics event for member
            // mode.
            LeadTabFragment.launchWithDetails(NewLeadsFragment.this.getHostActivity(), item.leadId, item.userName, item.leadListingType, item.lastTouch);
            if (NewLeadsFragment.this.listType == 1) {
               GaProvider.logFirebaseEvent("Chime_newleads", "Members_membername_lead");
            } else {
               GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_lead");
            }

         }
      };
      this.filterReceiver = new BroadcastReceiver() {
         @Override
         public void onReceive(Context context, Intent intent) {
            if (intent != null) {
               String action = intent.getAction();
               Bundle extras = intent.getExtras();
               // A missing filter, or one equal to the current filter, is ignored, so re-choosing
               // the same filter does not reload.
               if ("selected_filter_action".equals(action)) {
                  if (extras == null || extras.getParcelable("selected_filter") == null || NewLeadsFragment.this.filterInfo.equals(extras.getParcelable("selected_filter"))) {
                     return;
                  }

                  // Keep the current sort settings across the new filter.
                  int sortType = NewLeadsFragment.this.filterInfo.leadSortType;
                  boolean sortDescending = NewLeadsFragment.this.filterInfo.leadSortDesc;
                  NewLeadsFragment.this.filterInfo = (SavedFilterInfo)extras.getParcelable("selected_filter");
                  // Falls back to an empty filter so the sort fields below always have a target.
                  if (NewLeadsFragment.this.filterInfo == null) {
                     NewLeadsFragment.this.filterInfo = new SavedFilterInfo();
                  }

                  NewLeadsFragment.this.filterInfo.leadSortType = sortType;
                  NewLeadsFragment.this.filterInfo.leadSortDesc = sortDescending;

                  // Refreshes at once when an instance is started; otherwise the static
                  // pendingRefresh makes the next onEnterStarted do it.
                  if (NewLeadsFragment.isStarted) {
                     NewLeadsFragment.this.resetPaging();
                     NewLeadsFragment.this.refreshIfNotLoading();
                  } else {
                     NewLeadsFragment.pendingRefresh = true;
                  }
               } else {
                  // Each of the other four registered actions restarts from page 0 and reloads at
                  // once, whether or not the fragment is started.
                  NewLeadsFragment.this.resetPaging();
                  NewLeadsFragment.this.refreshIfNotLoading();
               }
            }

         }
      };
      this.leadStatusListener = new PeopleManager.GetLeadStatus() {
         @Override
         public void onError() {
            NewLeadsFragment.this.runOnUiThreadIfAttached(new Runnable() {
               @Override
               public void run() {
                  // Only a failed load-more is unwound here: the flag is cleared, and the list's
                  // loading state is reset and its footer hidden.
                  if (NewLeadsFragment.this.loadingMore) {
                     NewLeadsFragment.this.loadingMore = false;
                     // The failed page is requested again by the next load-more.
                     if (NewLeadsFragment.this.pageNumber > 0) {
                        --NewLeadsFragment.this.pageNumber;
                     }
                     NewLeadsFragment.this.scrollListView.resetLoadingState();
                     NewLeadsFragment.this.scrollListView.setNewsFeedHideFooter();
                  }

                  // A failed pull-to-refresh only ends the refresh state; the rows already shown
                  // stay.
                  if (NewLeadsFragment.this.refreshing) {
                     NewLeadsFragment.this.refreshing = false;
                     NewLeadsFragment.this.scrollListView.stopRefresh();
                  }

                  // Rows already shown are kept after an error, and the empty view appears only
                  // when the adapter has none.
                  if (NewLeadsFragment.this.leadAdapter.getCount() > 0) {
                     NewLeadsFragment.this.emptyView.hide();
                  } else {
                     NewLeadsFragment.this.emptyView.showEmptyWithButton(com.meltavex.estate.android.R.drawable.people_common_empty_image, com.meltavex.estate.android.R.string.empty_newlead_str, false);
                  }

               }
            });
         }

         @Override
         public void onResponse() {
            // Both post to the UI thread after loadPage's posted show, so they run after it.
            NewLeadsFragment.this.hideLoadingView();
            NewLeadsFragment.this.hideProgress();
         }

         @Override
         public void onEmpty() {
            // The next load is made to use the full loading view, and one is started right away.
            NewLeadsFragment.this.showLoadingNext = true;
            NewLeadsFragment.this.refreshIfNotLoading();
         }

         @Override
         public void onPageLoaded(int totalCount, int pageIndex, int pageSize, boolean hasMore, int newCount, int filterCount, int extraCount) {
            // The page data arrives through the shared leads list, so only hasMore is forwarded.
            NewLeadsFragment.this.updateList(hasMore);
         }

         @Override
         public void onListLoaded(List<LeadListInfo> cachedLeads, boolean hasMore, int totalCount, int pageIndex) {
            // Cached rows are shown at once and a network load follows with the small progress
            // indicator. With no cache, the full loading view is used instead.
            if (cachedLeads != null && cachedLeads.size() > 0) {
               NewLeadsFragment.this.leads.clear();
               NewLeadsFragment.this.leads.addAll(cachedLeads);
               NewLeadsFragment.this.updateList(hasMore);
               NewLeadsFragment.this.showLoadingNext = false;
               NewLeadsFragment.this.refreshIfNotLoading();
            } else {
               NewLeadsFragment.this.showLoadingNext = true;
               NewLeadsFragment.this.refreshIfNotLoading();
            }

         }
      };
   }

   private void refreshIfNotLoading() {
      // Shows an indicator only when no gesture is active. During pull-to-refresh or load-more,
      // the list's own refresh or loading state stands in, and stopRefresh or resetLoadingState
      // clears it later.
      this.loadPage(!this.refreshing && !this.loadingMore);
   }

   /**
    * Sends one request for pageNumber with the current filter, forwarding loadingMore and the
    * shared leads list. The two modes differ only in the constant passed before the listener.
    */
   private void loadPage(boolean showIndicator) {
      if (showIndicator) {
         if (this.showLoadingNext) {
            this.showLoadingView();
            this.showLoadingNext = false;
         } else {
            this.showProgress();
         }
      }

      if (this.listType == 1) {
         this.peopleManager.loadLeadPageWithSize(this.loadingMore, this.leads, -3L, this.pageNumber, this.filterInfo, 2, this.leadStatusListener);
      } else {
         this.peopleManager.loadLeadPageWithSize(this.loadingMore, this.leads, -3L, this.pageNumber, this.filterInfo, 3, this.leadStatusListener);
      }

   }

   /**
    * Builds the sort picker once per view. With lead scores enabled there are six entries and
    * Score sits at position 3; without it, positions 3 and 4 are A-Z and Last Activity, so the
    * click handler keeps two switch tables.
    */
   private void createSortDialog() {
      EstateDialog.Builder builder = new EstateDialog.Builder(this.getHostActivity());
      String[] items;
      if (SettingManager.getInstance().isShowLeadScore()) {
         items = new String[]{LeadSortEnum.AssignTime.getDescription(), LeadSortEnum.CreateTime.getDescription(), LeadSortEnum.LastContact.getDescription(), LeadSortEnum.Score.getDescription(), LeadSortEnum.A2Z.getDescription(), LeadSortEnum.LastActivity.getDescription()};
      } else {
         items = new String[]{LeadSortEnum.AssignTime.getDescription(), LeadSortEnum.CreateTime.getDescription(), LeadSortEnum.LastContact.getDescription(), LeadSortEnum.A2Z.getDescription(), LeadSortEnum.LastActivity.getDescription()};
      }

      builder.setItems(items, new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The setting is read again at click time, so positions map correctly only while it
            // reads the same as when the items were built.
            if (SettingManager.getInstance().isShowLeadScore()) {
               switch(position) {
                  case 0:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.AssignTime.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Assign Time");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_assigntime");
                     break;
                  case 1:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.CreateTime.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Reg Date");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_regdate");
                     break;
                  case 2:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.LastContact.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Last Touch");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_lasttouch");
                     break;
                  case 3:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.Score.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Lead Score");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_leadscore");
                     break;
                  case 4:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.A2Z.getValue();
                        // A-Z is the only ascending sort; every other choice sorts descending.
                        NewLeadsFragment.this.filterInfo.leadSortDesc = false;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By A-Z");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_A-Z");
                     break;
                  case 5:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.LastActivity.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Last Activity");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_lastactivity");
               }
            } else {
               switch(position) {
                  case 0:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.AssignTime.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Assign Time");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_assigntime");
                     break;
                  case 1:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.CreateTime.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Reg Date");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_regdate");
                     break;
                  case 2:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.LastContact.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Last Touch");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_lasttouch");
                     break;
                  case 3:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.A2Z.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = false;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By A-Z");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_A-Z");
                     break;
                  case 4:
                     if (NewLeadsFragment.this.filterInfo != null) {
                        NewLeadsFragment.this.filterInfo.leadSortType = LeadSortEnum.LastActivity.getValue();
                        NewLeadsFragment.this.filterInfo.leadSortDesc = true;
                     }

                     GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Sort By Last Activity");
                     GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort_lastactivity");
               }
            }

            // Any pick, even the current sort, drops paging back to page 0 and reloads.
            NewLeadsFragment.this.resetPaging();
            NewLeadsFragment.this.refreshIfNotLoading();
         }
      });
      builder.setCheckedItems(1, new int[]{0});
      this.sortDialog = builder.create();
   }

   /**
    * Wires the list, the pull gestures, the empty view and the key index to the inflated layout.
    * Later steps use scrollListView, leadAdapter and keyAdapter without null checks, so this must
    * run before any load result is rendered.
    */
   private void bindViews(View root) {
      ImageView sortButton = (ImageView)root.findViewById(com.meltavex.estate.android.R.id.sort_iv);
      sortButton.setOnClickListener(this);
      // The sort button is shown only in the own list and hidden in member mode; any other
      // listType keeps the layout's default visibility.
      if (this.listType == 0) {
         sortButton.setVisibility(View.VISIBLE);
      } else if (this.listType == 1) {
         sortButton.setVisibility(View.GONE);
      }

      this.scrollListView = (ScrollOverListView)root.findViewById(com.meltavex.estate.android.R.id.list_view_newlead);
      this.leadAdapter = new NewLeadAdapter(this.getHostActivity());
      this.scrollListView.setAdapter(this.leadAdapter);
      this.scrollListView.setHasMoreContent(true, 1);
      ListViewScrollListener scrollListener = new ListViewScrollListener(this.leadAdapter);
      this.scrollListView.setOnScrollListener(scrollListener);
      this.scrollListView.setNewsFeedHideFooter();
      this.scrollListView.setOnItemClickListener(this.itemClickListener);
      this.scrollListView.setOnPullDownListener(new OnPullDownListener() {
         @Override
         public void onRefresh() {
            // Pull-to-refresh restarts at page 0 and cancels any load-more in progress. Because
            // refreshing is now set, refreshIfNotLoading adds no extra indicator.
            NewLeadsFragment.this.refreshing = true;
            NewLeadsFragment.this.pageNumber = 0;
            if (NewLeadsFragment.this.loadingMore) {
               NewLeadsFragment.this.scrollListView.resetLoadingState();
            }

            NewLeadsFragment.this.loadingMore = false;
            NewLeadsFragment.this.refreshIfNotLoading();
         }

         @Override
         public void onLoadMore() {
            // The page number is raised before the request, and onError steps it back if that page
            // fails. After page 0 is shown, for example, a pull-up requests page 1.
            NewLeadsFragment.this.loadingMore = true;
            ++NewLeadsFragment.this.pageNumber;
            NewLeadsFragment.this.refreshIfNotLoading();
         }
      });
      this.emptyView = new ListEmptyView((ViewGroup)root, this.scrollListView);
      this.keyLayout = (RelativeLayout)root.findViewById(com.meltavex.estate.android.R.id.key_rl);
      ListView keyListView = (ListView)root.findViewById(com.meltavex.estate.android.R.id.key_lv);
      this.keyAdapter = new FirstKeyAdapter(this.getHostActivity());
      keyListView.setAdapter(this.keyAdapter);
      // The key index starts hidden, and updateList keeps it hidden.
      this.keyLayout.setVisibility(View.GONE);
      keyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Example with leads keyed A, A, B: choosing A finds index 0 and selects row 1.
            // Choosing B finds index 2, which is the last lead, so row 2 is selected without the
            // offset.
            String key = NewLeadsFragment.this.keys.get(position);

            // Jump to the first lead under the chosen key, skipping the list header.
            for(int index = 0; index < NewLeadsFragment.this.leads.size(); ++index) {
               if (key.equals(NewLeadsFragment.this.leads.get(index).key)) {
                  if (index < NewLeadsFragment.this.leads.size() - 1) {
                     NewLeadsFragment.this.scrollListView.setSelection(index + 1);
                  } else {
                     NewLeadsFragment.this.scrollListView.setSelection(index);
                  }
                  break;
               }
            }

         }
      });
   }

   /**
    * Updates the key list on the calling thread, then posts all view work to the UI thread. The
    * posted block also ends the refreshing and load-more states for a successful request.
    */
   private void updateList(final boolean hasMore) {
      if (this.filterInfo.leadSortType == LeadSortEnum.A2Z.getValue() && this.leads != null && this.leads.size() > 0) {
         // A first page or a refresh starts the keys over. A load-more keeps them and appends keys
         // first seen on the new page, and the contains check keeps each key only once.
         if (!this.loadingMore) {
            this.keys.clear();
         }

         for(int index = 0; index < this.leads.size(); ++index) {
            if (!this.keys.contains(this.leads.get(index).key)) {
               this.keys.add(this.leads.get(index).key);
            }
         }
      }

      this.runOnUiThreadIfAttached(new Runnable() {
         @Override
         public void run() {
            if (NewLeadsFragment.this.leads != null && NewLeadsFragment.this.leads.size() > 0) {
               if (NewLeadsFragment.this.emptyView != null) {
                  NewLeadsFragment.this.emptyView.hide();
               }

               NewLeadsFragment.this.leadAdapter.updateLeads(NewLeadsFragment.this.leads, NewLeadsFragment.this.filterInfo.leadSortType);
               // Only a fresh load jumps back to the top; an appended page leaves the scroll
               // position alone.
               if (!NewLeadsFragment.this.loadingMore) {
                  NewLeadsFragment.this.scrollListView.setSelection(0);
               }
            } else {
               // The empty text depends on the mode: the own list tells the default filter apart
               // from a custom one, and member mode has its own text. The adapter still receives
               // the empty list.
               if (NewLeadsFragment.this.emptyView != null && EstateApplication.getContext() != null) {
                  if (NewLeadsFragment.this.listType == 0) {
                     if (NewLeadsFragment.this.filterInfo.isDefault()) {
                        NewLeadsFragment.this.emptyView.showEmptyWithButton(com.meltavex.estate.android.R.drawable.people_common_empty_image, com.meltavex.estate.android.R.string.empty_newlead_str, false);
                     } else {
                        NewLeadsFragment.this.emptyView.showEmptyWithButton(com.meltavex.estate.android.R.drawable.people_common_empty_image, com.meltavex.estate.android.R.string.empty_newlead_str_filter, false);
                     }
                  } else if (NewLeadsFragment.this.listType == 1) {
                     NewLeadsFragment.this.emptyView.showEmptyWithButton(com.meltavex.estate.android.R.drawable.people_common_empty_image, com.meltavex.estate.android.R.string.member_new_lead_empty_text, false);
                  }
               }

               NewLeadsFragment.this.leadAdapter.updateLeads(NewLeadsFragment.this.leads, NewLeadsFragment.this.filterInfo.leadSortType);
            }

            // The footer follows hasMore as reported by the page callback.
            if (hasMore) {
               NewLeadsFragment.this.scrollListView.setShowFooter();
            } else {
               NewLeadsFragment.this.scrollListView.setHideFooter();
            }

            if (NewLeadsFragment.this.loadingMore) {
               NewLeadsFragment.this.loadingMore = false;
               NewLeadsFragment.this.scrollListView.resetLoadingState();
            }

            if (NewLeadsFragment.this.refreshing) {
               NewLeadsFragment.this.refreshing = false;
               NewLeadsFragment.this.scrollListView.stopRefresh();
            }

            // The key adapter receives the keys only under A-Z sorting; the key layout stays
            // hidden either way.
            if (NewLeadsFragment.this.filterInfo.leadSortType == LeadSortEnum.A2Z.getValue()) {
               NewLeadsFragment.this.keyLayout.setVisibility(View.GONE);
               NewLeadsFragment.this.keyAdapter.setKeys(NewLeadsFragment.this.keys);
            } else {
               NewLeadsFragment.this.keyLayout.setVisibility(View.GONE);
            }

         }
      });
   }

   /**
    * Registered on the host activity only for the own list, and onEnterDestroyed unregisters it
    * under the same condition. Nothing is registered when there is no host activity.
    */
   private void registerFilterReceiver() {
      IntentFilter filter = new IntentFilter();
      filter.addAction("update_newlead_date_from_net");
      filter.addAction("update_date_after_get_newlead_push");
      filter.addAction("action_lead_detail_info_update");
      filter.addAction("go_has_bubble_new_lead_detail");
      filter.addAction("selected_filter_action");
      if (this.getHostActivity() != null) {
         this.getHostActivity().registerReceiver(this.filterReceiver, filter);
      }

   }

   /**
    * Ends any refresh or load-more state and returns to page 0 without starting a load, so callers
    * follow it with one. It touches scrollListView only when a flag is set.
    */
   private void resetPaging() {
      if (this.refreshing) {
         this.scrollListView.stopRefresh();
         this.refreshing = false;
      }

      if (this.loadingMore) {
         this.scrollListView.resetLoadingState();
         this.loadingMore = false;
      }

      this.pageNumber = 0;
   }

   /**
    * Opens the page with a preset quick filter. No "type" is put, so readArguments leaves the list
    * in own mode (0).
    */
   public static void launchWithTab(Context context, int filterType) {
      Bundle bundle = new Bundle();
      bundle.putInt("filter_type", filterType);
      TerminalIAcitvity.launchPage(context, NewLeadsFragment.class, bundle);
   }

   /**
    * Opens the page in the given mode. The caller's bundle carries member extras such as
    * "member_user_id" and "member_name", and a null bundle is replaced.
    */
   public static void launch(Context context, int type, Bundle bundle) {
      if (bundle == null) {
         bundle = new Bundle();
      }

      bundle.putInt("type", type);
      TerminalIAcitvity.launchPage(context, NewLeadsFragment.class, bundle);
   }

   private void clearNotificationBubble() {
      // Called from onEnterCreated in every mode, so opening this page clears these notification
      // ids.
      NotificationHelper.getInstance().clearIds(NotificationHelper.typeFourIds, 4);
   }

   private void readArguments() {
      Bundle args = this.arguments;
      // The member id, name and origin flag are read only in member mode. Without a "type" key,
      // listType stays 0.
      if (args != null && args.containsKey("type")) {
         this.listType = this.arguments.getInt("type");
         if (this.listType == 1) {
            this.memberUserId = this.arguments.getLong("member_user_id");
            this.memberName = this.arguments.getString("member_name");
            this.fromChimeHome = this.arguments.getBoolean("from_chime_home", false);
         }
      }

   }

   private void loadFromCache() {
      // Starts from cached leads; the result arrives through onListLoaded, which then starts the
      // network load.
      this.peopleManager.loadSpecialLeadsFromCache(this.leadStatusListener);
   }

   /**
    * Only filter types 1 to 4 are applied, each setting one flag on the current filterInfo; 0 or
    * any other value leaves the filter unchanged. For example, filter_type 2 sets filterType to 2
    * and neverTouched to true.
    */
   private void applyFilterType() {
      Bundle args = this.arguments;
      if (args != null) {
         this.filterType = args.getInt("filter_type", 0);
         if (this.filterType == 3 || this.filterType == 2 || this.filterType == 1 || this.filterType == 4) {
            this.filterInfo.filterType = this.filterType;
            switch(this.filterType) {
            case 1:
               this.filterInfo.todayNewLead = true;
               break;
            case 2:
               this.filterInfo.neverTouched = true;
               break;
            case 3:
               this.filterInfo.needToTouch = true;
               break;
            case 4:
               this.filterInfo.withReminder = true;
            }
         }
      }

   }

   @Override
   public void onEnterStarted() {
      super.onEnterStarted();
      // Marks instances as started and runs any refresh the filter receiver deferred while none
      // was started.
      isStarted = true;
      if (pendingRefresh) {
         pendingRefresh = false;
         this.resetPaging();
         this.refreshIfNotLoading();
      }

   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // The cache load starts only once the view exists, because its callback renders into the
      // list.
      this.loadFromCache();
   }

   @Override
   public View createRightTitleView(Context context, ViewGroup parent) {
      TableLayout titleLayout = (TableLayout)LayoutInflater.from(this.getHostActivity()).inflate(com.meltavex.estate.android.R.layout.title_new_lead_fragment, null);
      TextView titleView = (TextView)titleLayout.findViewById(com.meltavex.estate.android.R.id.title1);
      TextView subtitleView = (TextView)titleLayout.findViewById(com.meltavex.estate.android.R.id.title2);
      // Member mode shows the member's name with a subtitle. Every other mode shows the fixed
      // new-lead title, which is skipped when there is no host activity.
      if (this.listType == 1) {
         subtitleView.setVisibility(View.VISIBLE);
         titleView.setText(this.memberName);
         subtitleView.setText(this.getHostResources().getString(com.meltavex.estate.android.R.string.new_lead_title_with_member));
      } else {
         subtitleView.setVisibility(View.GONE);
         if (this.getHostActivity() != null) {
            titleView.setText(this.getHostActivity().getResources().getString(com.meltavex.estate.android.R.string.new_lead_title));
         }
      }

      return titleLayout;
   }

   @Override
   public String getPageName() {
      // Member mode reports one of two names, depending on from_chime_home; every other mode uses
      // the lead-detail name.
      if (this.listType == 0) {
         return "Chime_newleads_leaddetail";
      } else {
         return this.listType == 1 ? (this.fromChimeHome ? "Chime_Member's New Lead Outside" : "Chime_member_byslide") : "Chime_newleads_leaddetail";
      }
   }

   @Override
   public View createTitleView(Context context, ViewGroup parent) {
      return null;
   }

   @Override
   public void onClick(View view) {
      // Only the sort button is handled. It shows the dialog built in onCreateView and logs the
      // tap even when the dialog is absent.
      switch(view.getId()) {
      case com.meltavex.estate.android.R.id.sort_iv:
         if (this.sortDialog != null) {
            this.sortDialog.show();
         }

         GaProvider.trackEventWithLabel("Chime_New Leads", "New Leads Sort", "Click Sort New Leads");
         GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number_sort");
      default:
      }
   }

   @Override
   public void onEnterCreated(Bundle savedInstanceState) {
      super.onEnterCreated(savedInstanceState);
      // Arguments are read first because listType chooses the receivers and the filter set up
      // below. In own mode, a non-admin team member sees only leads assigned to themselves; member
      // mode restricts to the member's id.
      this.readArguments();
      if (this.listType == 0) {
         this.registerFilterReceiver();
         this.filterInfo = new SavedFilterInfo(LeadSortEnum.AssignTime.getValue());
         if (!SettingManager.getInstance().isUserAdmin() && ModuleProvider.getInstance().getUserRepo().getCurrentUser().isTeamMember()) {
            this.filterInfo.assignedTo.add(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
         }
      } else if (this.listType == 1) {
         this.filterInfo = new SavedFilterInfo(LeadSortEnum.CreateTime.getValue());
         this.filterInfo.assignedTo.clear();
         this.filterInfo.assignedTo.add(this.memberUserId);
         if (this.getHostActivity() != null) {
            this.getHostActivity().registerReceiver(this.leadDetailReceiver, new IntentFilter("action_lead_detail_info_update"));
         }
      }

      // Runs after the filter is rebuilt above, so its flags land on the instance actually used
      // for requests.
      this.applyFilterType();
      this.clearNotificationBubble();
   }

   @Override
   protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View root = inflater.inflate(com.meltavex.estate.android.R.layout.newlead_fragment, null);
      // bindViews must come before resetPaging, which can touch scrollListView.
      this.showLoading((ViewGroup)root);
      this.bindViews(root);
      this.createSortDialog();
      this.resetPaging();
      return root;
   }

   @Override
   public void onEnterDestroyed() {
      // The filter receiver is only registered for the own new-leads list.
      if (this.listType == 0) {
         this.getHostActivity().unregisterReceiver(this.filterReceiver);
      }
      super.onEnterDestroyed();
      // The lead-detail receiver is member-mode only and is unregistered after the base teardown.
      if (this.listType == 1) {
         this.getHostActivity().unregisterReceiver(this.leadDetailReceiver);
      }

   }

   @Override
   public void onEnterVisible() {
      super.onEnterVisible();
      // Clears the shared started flag, so filter changes received from here on wait for the next
      // onEnterStarted.
      isStarted = false;
   }
}

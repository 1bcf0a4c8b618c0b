/*
 * Shows a lead's timeline as four tabs in a ViewPager, each page a TimeLineDetailFragment built
 * with the lead id from the arguments and one request type. The root view is inflated once and
 * reused, and the pager, tabs and page listener are set up only when a new view was just inflated.
 * On each start it binds AudioPlayerService, and an AudioPlayerUtil binder is passed to the
 * visible page. Page selection passes that binder to the new page, refreshes it and logs analytics
 * events. On destroy it unbinds the service and destroys the adapter's pages.
 */
package com.meltavex.estate.android.people.lead.timeline.detail;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.timeline.adapter.TimeLinePagerAdapter;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.audioPlayerUtils.AudioPlayerService;
import com.meltavex.estate.android.utils.audioPlayerUtils.AudioPlayerUtil;

import java.util.ArrayList;
import java.util.List;

public class TimeLineFragment extends BaseFragment {
    private List<BaseFragment> fragmentList = new ArrayList<>();
    private TimeLinePagerAdapter pagerAdapter;
    /**
     * Titles, request types and pager positions line up by index: position 1 shows "Brief" and
     * loads request type 2.
     */
    private String[] tabTitles = {"All", "Brief", "Comm.", "Lead Act."};
    private View contentView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private static final int[] requestTypes = {1, 2, 3, 4};
    /**
     * Set by onCreateView and read by onViewCreated, so a reused contentView does not get a second
     * adapter or a second page listener.
     */
    private boolean isNewView = true;
    /**
     * Stays 0 when no "lead_id" argument is given, and that 0 is still passed to every page.
     */
    private long leadId;
    private AudioPlayerUtil audioPlayerUtil;
    /**
     * Non-null once a bind has been attempted, which keeps bindAudioService from binding again
     * until unbindAudioService clears it.
     */
    private ServiceConnection serviceConnection;
    private boolean serviceBound;

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null && arguments.containsKey("lead_id")) {
            leadId = arguments.getLong("lead_id", -1);
        }
        showTitleBar = false;
    }

    public TimeLineFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // A second onCreateView call returns the kept view with its pager and tabs unchanged. It
        // is inflated without a parent and only returned from here.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.people_time_line_layout, null);
            isNewView = true;
        } else {
            isNewView = false;
        }
        if (isNewView) {
            tabLayout = contentView.findViewById(R.id.head_tabs);
            viewPager = contentView.findViewById(R.id.time_line_vp);
        }
        return contentView;
    }


    private void bindAudioService() {
        // A new connection is built only when none exists.
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    serviceBound = true;
                    // Only an AudioPlayerUtil binder is kept. The currently visible tab gets the
                    // player here; other tabs get it when they are selected.
                    if (service != null && service instanceof AudioPlayerUtil) {
                        audioPlayerUtil = (AudioPlayerUtil) service;
                        // Before any page change this is position 1, the page opened in
                        // onViewCreated.
                        if (pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) != null
                                && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof TimeLineDetailFragment) {
                            ((TimeLineDetailFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).setAudioPlayer(audioPlayerUtil);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only shows the component name in a toast, and audioPlayerUtil and
                    // serviceBound keep their values.
                    Methods.showToast(name.flattenToString(), false);
                }
            };
            // No bind happens while audioPlayerUtil is already set. serviceBound takes
            // bindService's result, so a failed bind leaves it false and unbindAudioService then
            // skips unbindService.
            if(audioPlayerUtil == null && getHostActivity() != null) {
                serviceBound = getHostActivity().bindService(new Intent(getHostActivity(), AudioPlayerService.class), serviceConnection, Context
                        .BIND_AUTO_CREATE);
            }
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Runs on every start, but bindAudioService returns at once while a connection object is
        // still held.
        bindAudioService();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (isNewView) {
            setupPager();
            // Opens on the "Brief" tab instead of "All".
            viewPager.setCurrentItem(1);
            // Marks the page at position 1, the first one shown, with needsReload.
            if (pagerAdapter != null && pagerAdapter.getItem(1) != null &&  pagerAdapter.getItem(1)
                    instanceof TimeLineDetailFragment) {
                ((TimeLineDetailFragment)  pagerAdapter.getItem(1)).needsReload = true;
            }
            // Registered after setCurrentItem(1), so the first page shown gets no onPageSelected
            // call: no refresh and no analytics event for it.
            registerPageListener();
        }
    }

    private void registerPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The player passed here is null if the service has not connected yet, and the
                // page is refreshed either way.
                if (pagerAdapter != null && pagerAdapter.getItem(position) != null && pagerAdapter.getItem(position)
                        instanceof TimeLineDetailFragment) {
                    ((TimeLineDetailFragment) pagerAdapter.getItem(position)).setAudioPlayer(audioPlayerUtil);
                    ((TimeLineDetailFragment) pagerAdapter.getItem(position)).refreshTimeLine();
                }
                // Each of the four positions logs its own pair of events, and any other position
                // logs nothing.
                if (position == 0) {
                    GaProvider.trackEvent("Lead Details_Timeline", "Click All");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_timeline_all");
                }else if (position == 1) {
                    GaProvider.trackEvent("Lead Details_Timeline", "Click Brief");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_timeline_brief");
                }else if (position == 2) {
                    GaProvider.trackEvent("Lead Details_Timeline", "Click Comm");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_timeline_comm");
                }else if (position == 3) {
                    GaProvider.trackEvent("Lead Details_Timeline", "Click Lead Act");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_timeline_leadact");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setupPager() {
        fragmentList.clear();
        // One page per request type, so the page count follows requestTypes.length.
        for (int i = 0; i < requestTypes.length; i++) {
            TimeLineDetailFragment fragment = new TimeLineDetailFragment();
            Bundle bundle = new Bundle();
            if (i >= 0 && i < requestTypes.length) {
                bundle.putInt("request_type", requestTypes[i]);
            }
            // Every page gets the same lead id.
            bundle.putLong("lead_id", leadId);

            fragment.arguments = bundle;
            fragmentList.add(fragment);
        }
        pagerAdapter = new TimeLinePagerAdapter(getHostActivity(), fragmentList, tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so setupTabTitles has to run after
        // it: any earlier and getTabAt returns null and no custom view is set.
        tabLayout.setupWithViewPager(viewPager);
        setupTabTitles();
    }

    private void setupTabTitles() {
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // Replaces each tab's default view with the adapter's view for the same index.
                tab.setCustomView(pagerAdapter.getTabView(i));
            }
        }
    }


    private void unbindAudioService() {
        // Unbinding happens only after bindService has succeeded. serviceBound keeps
        // unbindService from being called twice.
        if (serviceConnection != null) {
            if (serviceBound) {
                Activity activity = getHostActivity();
                if (activity != null) {
                    activity.unbindService(serviceConnection);
                }
                serviceBound = false;
            }
            // Cleared so that the next bindAudioService creates a new connection, which binds
            // again only while audioPlayerUtil is null.
            serviceConnection = null;
        }
    }

    @Override
    public void onEnterDestroyed() {
        // Unbinds first, while getHostActivity can still supply the activity for unbindService,
        // then destroys the adapter's pages before the base class teardown.
        unbindAudioService();
        tabLayout = null;
        if(pagerAdapter != null) {
            pagerAdapter.destroyAll();
        }
        super.onEnterDestroyed();
    }
}

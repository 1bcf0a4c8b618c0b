/*
 * Door-knock host screen with two child tabs, list (mode 0) and map (mode 1), each keeping its own
 * lead status filter. The title bar holds the tab switch, a filter button and an add button. The
 * filter popup lists statuses and fills in counts loaded on a background thread. Picking a status
 * records it for the active tab and emits it on that tab's subject, exposed through
 * listStatusChanges and mapStatusChanges. A local broadcast receiver forwards lead updates to a
 * third subject, exposed through updateChanges. onEnterDestroyed unregisters the receiver,
 * completes and nulls all three subjects, and disposes any pending count request.
 */
package com.meltavex.estate.android.doorknock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.doorknock.model.DoorKnockCount;
import com.meltavex.estate.android.doorknock.model.LeadGeoInfo;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.doorknock.repo.LeadGeoRepo;
import com.meltavex.estate.android.doorknock.repo.LeadGeoRepoImpl;
import com.meltavex.estate.android.ui.base.fragment.BaseTabFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

public class DoorKnockTabFragment extends BaseTabFragment {
    /**
     * Starts at -1 so the first setViewMode call always applies, since -1 differs from both 0 and
     * 1.
     */
    private int viewMode = -1;

    /**
     * The one-argument form opens on the map tab.
     */
    public static void open(Context context) {
        open(context, true);
    }

    public static void open(Context context, boolean toggleMap) {
        Bundle args = new Bundle();
        args.putBoolean("toggleMap", toggleMap);

        TerminalIAcitvity.launchPage(context, DoorKnockTabFragment.class, args);
    }

    private TextView listTab;
    private TextView mapTab;
    private View filterAnchor;

    private LeadGeoRepo leadGeoRepo;

    /**
     * Each tab keeps its own filter, so switching tabs does not carry a filter across.
     */
    private LeadStatus mapStatus = LeadStatus.ALL;
    private LeadStatus listStatus = LeadStatus.ALL;

    private LeadStatusFilterAdapter filterAdapter;
    /**
     * The count request started by the latest popup. Kept so a new popup can cancel the old one.
     */
    private Disposable countDisposable;

    /**
     * currentStatus is the status captured when the popup opened. Choosing it again only dismisses
     * the popup. The status is stored for the tab given by viewMode at the time of the tap.
     */
    private void onStatusSelected(LeadStatus currentStatus, BehaviorSubject<LeadStatus> subject, PopupWindow popupWindow, LeadStatus newStatus) {
        if (currentStatus != newStatus) {
            if (viewMode == 1) {
                mapStatus = newStatus;
            } else {
                listStatus = newStatus;
            }

            // Observers of this tab's stream receive the new status. Because the subject is a
            // BehaviorSubject, later subscribers get it too.
            subject.onNext(newStatus);

            // A status with no case here logs no event.
            switch (newStatus) {
                case ALL:
                    GaProvider.trackEventWithLabel("Door Knock", "Filter Door Knock", "Choose All");
                    GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_filter_all");
                    break;

                case NOT_HOME:
                    GaProvider.trackEventWithLabel("Door Knock", "Filter Door Knock", "Choose Not Home");
                    GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_filter_nothome");
                    break;

                case NURTURING:
                    GaProvider.trackEventWithLabel("Door Knock", "Filter Door Knock", "Choose Nurturing");
                    GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_filter_nurturing");
                    break;

                case NOT_VISITED:
                    GaProvider.trackEventWithLabel("Door Knock", "Filter Door Knock", "Choose Not Visited");
                    GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_filter_notvisited");
                    break;

                case NOT_INTERESTED:
                    GaProvider.trackEventWithLabel("Door Knock", "Filter Door Knock", "Choose Not Interested");
                    GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_filter_notinterested");
                    break;
            }
        }

        popupWindow.dismiss();
    }

    /**
     * Counts that arrive after the popup has closed are dropped.
     */
    private void onCountLoaded(PopupWindow popupWindow, DoorKnockCount result) throws Exception {
        if (popupWindow.isShowing()) {
            filterAdapter.setDoorKnockCount(result);
        }
    }

    private void showFilterPopup() {
        GaProvider.trackEventWithLabel("Door Knock", "Filter Door Knock", "Click Filter");

        // Both the starting status and the subject follow the tab showing when the filter is
        // opened.
        LeadStatus currentStatus = (viewMode == 1)? mapStatus : listStatus;
        BehaviorSubject<LeadStatus> subject = (viewMode == 1)? mapStatusSubject : listStatusSubject;

        PopupWindow popupWindow = new PopupWindow(getHostActivity());
        RecyclerView contentView = new RecyclerView(getHostActivity());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The field is replaced on every open, so onCountLoaded always writes to the newest
        // popup's adapter.
        filterAdapter = new LeadStatusFilterAdapter(getHostActivity(), currentStatus);
        filterAdapter.setOnItemClickListener((newStatus) -> onStatusSelected(currentStatus, subject, popupWindow, newStatus));
        contentView.setAdapter(filterAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        contentView.setLayoutManager(layoutManager);

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(getHostResources().getDrawable(R.drawable.menu_img_bg));
        // Being focusable and outside-touchable lets a tap outside the popup or the back key
        // dismiss it without choosing.
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // Placed against the window's top-right corner, 50dp from the right and 56dp from the top.
        // The anchor supplies only the window to show in.
        popupWindow.showAtLocation(this.filterAnchor, Gravity.RIGHT|Gravity.TOP, Methods.dpToPx(getHostActivity(), 50), Methods.dpToPx(getHostActivity(), 56));

        // Cancelled first so a slow earlier count cannot arrive after the new popup has opened.
        if (countDisposable != null) {
            countDisposable.dispose();
        }
        // Loads on the io scheduler and delivers on the main thread, because the result updates
        // the popup's views.
        countDisposable = leadGeoRepo.getDoorKnockCount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> onCountLoaded(popupWindow, result));

    }

    /**
     * Does nothing when the mode is unchanged, so repeated taps on the same tab neither re-log nor
     * re-select it. Needs listTab and mapTab already created by createRightTitleView. The value is
     * passed to selectTab as an index, so 0 and 1 must match the tab order in onTabsReady.
     */
    private void setViewMode(int newViewMode) {
        if (viewMode != newViewMode) {
            viewMode = newViewMode;
            if (viewMode == 0) {
                listTab.setSelected(true);
                mapTab.setSelected(false);
                GaProvider.trackEventWithLabel("Door Knock", "Change Map/List ", "Click List");
            } else {
                listTab.setSelected(false);
                mapTab.setSelected(true);
                GaProvider.trackEventWithLabel("Door Knock", "Change Map/List ", "Click Map");
            }

            selectTab(newViewMode);
        }
    }

    private void onListTabClicked(View view) {
        setViewMode(0);
    }

    private void onMapTabClicked(View view) {
        setViewMode(1);
    }

    private void onFilterClicked(View view) {
        showFilterPopup();

        GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_filter");
    }

    private void onAddClicked(View view) {
        if (viewMode == 0) {
            GaProvider.trackEventWithLabel("Door Knock", "Add Door Knock", "Add Door Knock in List");
        } else {
            GaProvider.trackEventWithLabel("Door Knock", "Add Door Knock", "Add Door Knock in Map");
        }

        GaProvider.logFirebaseEvent("People_doorknock", "Doorknock_add");
        DoorKnockDetailFragment.startAdd(getHostActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = arguments;
        // A missing flag reads as false, which opens the list tab.
        boolean toggleMap = args.getBoolean("toggleMap");
        setViewMode(toggleMap? 1 : 0);

        // The repository is only needed once the filter popup opens, which happens after this
        // setup.
        leadGeoRepo = new LeadGeoRepoImpl();

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_DOOR_KNOCK_UPDATE_LEAD");
        // Emits the LeadGeoInfo extra when present, otherwise a plain Object. Subscribers to the
        // untyped update stream must handle both.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LeadGeoInfo data = intent.getParcelableExtra("geoInfo");
                if (data != null) {
                    updateSubject.onNext(data);
                } else {
                    updateSubject.onNext(new Object());
                }
            }
        };
        // Not exported, so only broadcasts from inside the app reach this receiver.
        ContextCompat.registerReceiver(getHostActivity(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        // Reuses a three-tab layout: the "team" and "lender" tabs become list and map, and the
        // third tab is hidden.
        View view = LayoutInflater.from(getHostActivity()).inflate(R.layout.drip_tabs_layout, null);
        listTab = view.findViewById(R.id.tab_team);
        listTab.setText(R.string.doorknock_tab_list);
        mapTab = view.findViewById(R.id.tab_lender);
        mapTab.setText(R.string.doorknock_tab_map);
        view.findViewById(R.id.tab_office).setVisibility(View.GONE);

        this.listTab.setOnClickListener((v) -> onListTabClicked(v));
        this.mapTab.setOnClickListener((v) -> onMapTabClicked(v));

        return view;
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        View leftView = LayoutInflater.from(context).inflate(R.layout.doorknock_tab_right_view, null);
        this.filterAnchor = leftView.findViewById(R.id.filter_iv);
        this.filterAnchor.setOnClickListener((view) -> onFilterClicked(view));
        View addView = leftView.findViewById(R.id.add_iv);
        addView.setOnClickListener((view) -> onAddClicked(view));
        return leftView;
    }

    /**
     * Adding order sets the tab indices, list at 0 and map at 1, which setViewMode relies on.
     */
    @Override
    protected void onTabsReady() {
        addTab(LeadListFragment.class, null, null);
        addTab(LeadMapFragment.class, null, null);
    }

    /**
     * No initial value is set, so a subscriber receives nothing until the first filter change on
     * that tab.
     */
    private BehaviorSubject<LeadStatus> mapStatusSubject = BehaviorSubject.create();
    private BehaviorSubject<LeadStatus> listStatusSubject = BehaviorSubject.create();

    public Observable<LeadStatus> listStatusChanges() {
        return listStatusSubject;
    }

    public Observable<LeadStatus> mapStatusChanges() {
        return mapStatusSubject;
    }

    /**
     * Publishes only to current subscribers, so updates sent before a subscription are not
     * replayed.
     */
    private PublishSubject updateSubject = PublishSubject.create();

    private BroadcastReceiver updateReceiver;

    /**
     * Completing the subjects ends every subscription to them. Nulling the fields makes the three
     * stream accessors return null afterwards.
     */
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        getHostActivity().unregisterReceiver(updateReceiver);
        mapStatusSubject.onComplete();
        mapStatusSubject = null;
        listStatusSubject.onComplete();
        listStatusSubject = null;
        updateSubject.onComplete();
        updateSubject = null;

        if (countDisposable != null) {
            countDisposable.dispose();
        }
    }

    public Observable updateChanges() {
        return updateSubject;
    }
}

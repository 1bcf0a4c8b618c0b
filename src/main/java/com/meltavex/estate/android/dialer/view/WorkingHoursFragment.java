/*
 * Lets the user view and save working hours as either round-the-clock or per-weekday, backed by a
 * seven-row list of days. On view creation it fetches the saved hours and the time zone over the
 * network, applies the reply to the header toggles and to the shared weekDayItems list, and caches
 * the raw reply per user. Header clicks, the server reply and bus events all update the same
 * adapter and the workingHourType field, which the Save button later serializes with Gson and
 * sends. Separately, the dialer package level is fetched when the page is entered, stored in
 * SettingManager, and used to show or hide an upgrade dialog.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.gson.Gson;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialer.adapter.WeekDayChooseAdapter;
import com.meltavex.estate.android.dialer.model.WeekDayChooseItem;
import com.meltavex.estate.android.dialer.model.WeekDayEnum;
import com.meltavex.estate.android.dialer.model.WorkingHourBean;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.entity.DialerPackageLevel;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.DialerUpgradeDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.Optional;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class WorkingHoursFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private View headerView;

    private XRecyclerView weekDayRecyclerView;
    private TextView timeZoneText;
    private TextView allDayText;
    private TextView weekDayText;
    private ImageView allDayIcon;
    private ImageView weekDayIcon;
    private ImageView timeZoneIcon;

    private TextView saveButton;
    private LinearLayout timeZoneLayout;
    private LinearLayout allDayLayout;
    private LinearLayout weekDayLayout;
    private WeekDayChooseAdapter adapter;

    /**
     * Declared but not read or written anywhere in this class; the hours sent on save come from
     * the adapter instead.
     */
    private List<WorkingHourBean.WorkingHourInWeekdayFormatBean> workingHours = new ArrayList<WorkingHourBean.WorkingHourInWeekdayFormatBean>();
    /**
     * Holds exactly seven rows, index 0 to 6, built by initWeekDayItems; applyWorkingHour indexes
     * into it directly, so it must be filled before a server reply is applied.
     */
    private List<WeekDayChooseItem> weekDayItems = new ArrayList<>();

    private WorkingHourBean workingHourBean = new WorkingHourBean();

    private Disposable busDisposable;

    /**
     * Both colors are resolved from the application context when the fragment is constructed, so
     * they do not depend on the fragment being attached.
     */
    int selectedColor = EstateApplication.getContext().getResources().getColor(R.color.common_color_2492Fc);
    int normalColor = EstateApplication.getContext().getResources().getColor(R.color.common_color_515666);

    private String setTimeText = EstateApplication.getContext().getResources().getString(R.string.work_hour_set_time);
    private String defaultStartTime = EstateApplication.getContext().getResources().getString(R.string.work_hour_default_start);
    private String defaultEndTime = EstateApplication.getContext().getResources().getString(R.string.work_hour_default_end);

    /**
     * Either "fullTime" or "weekday"; it tracks the highlighted header option and is the type
     * string sent by saveWorkingHour, so every place that changes the highlight also sets it.
     */
    private String workingHourType = "fullTime";

    /**
     * Filled by loadTimeZone from the network callback and shown in the header only when both
     * values are non-empty.
     */
    String timeZoneName;
    String timeZoneFormat;

    DialerUpgradeDialog upgradeDialog;

    private Disposable packageLevelDisposable;

    /**
     * Pushes the fragment inside the given activity when it is a BaseActivity; any other context
     * goes through the static BaseActivity.startFragment with no arguments.
     */
    public static void start(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startFragmentInternal(WorkingHoursFragment.class, null, null);
        } else
            BaseActivity.startFragment(context, WorkingHoursFragment.class, null);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Runs each time the page is entered, so the package level and the upgrade dialog state
        // are refreshed on every entry.
        loadPackageLevel();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both requests start in parallel; their callbacks only touch views through
        // runOnUiThreadIfAttached or the loading helpers.
        loadWorkingHours();
        loadTimeZone();

        // Every bus event reaches onSetHoursEvent, which ignores anything but DialerSetHoursEvent;
        // the subscription is disposed in onEnterDestroyed.
        busDisposable = BusProvider.getInstance().observe().subscribe(o -> onSetHoursEvent(o));
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup container) {
        ImageView leftView = TitleBarUtils.createBaseImageView(context);
        leftView.setImageResource(R.drawable.chat_back_vector_selector);
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().goBack();
            }
        });
        return leftView;
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        // Reads adapter, which initViews creates, so onCreateView must have run before this;
        // otherwise setSaveButton throws a NullPointerException.
        saveButton = TitleBarUtils.createLeftTextButton(context, "Save");
        adapter.setSaveButton(saveButton);

        // Starts disabled; in this class it is enabled only by clicking the all-day option, and
        // the adapter also holds a reference to it.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Gson gson = new Gson();

                List<WorkingHourBean.WorkingHourInWeekdayFormatBean> wkList = adapter.getSelectedHours();
                if (wkList != null) {
                    String hoursJson = gson.toJson(wkList);
                    // An empty list is rejected only in weekday mode; in fullTime mode an empty
                    // list is still saved. A null list saves nothing, but the analytics events
                    // below are still logged.
                    if (workingHourType.equals("weekday") && wkList.size() < 1) {
                        Methods.showToast("Please choose at least one day!", false);
                    } else
                        saveWorkingHour(workingHourType, hoursJson);
                }
                GaProvider.trackEventWithLabel("Call_More", "Working Hours", "Click Save");
                GaProvider.logFirebaseEvent("Call", "Call_more_workinghours_save");
            }
        });
        return saveButton;
    }

    public void initUpgradeDialog() {
        // The dialog is created once and reused; repeated calls only re-run updateUpgradeDialog.
        if (upgradeDialog == null) {
            upgradeDialog = new DialerUpgradeDialog(getHostActivity());
            // Role 0 gets the creator text; any other role gets the member text with the team
            // owner's name substituted.
            if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().getRole() == 0) {
                upgradeDialog.setUpgradeText(EstateApplication.getContext().getResources().getString(R.string.smart_call_list_upgrade_creator));
            } else {
                upgradeDialog.setUpgradeText(EstateApplication.getContext().getResources().getString(R.string.smart_call_list_upgrade_member, new Object[]{SettingManager.getInstance().getTeamOwnerName()}));
            }
            upgradeDialog.setUpgradeImage(getHostActivity().getResources().getDrawable(R.drawable.upgrade_working_our_bg));
            upgradeDialog.setOnOkListener(new DialerUpgradeDialog.OnOKCLickListener() {
                @Override
                public void onOk() {
                    upgradeDialog.dismiss();
                    // Dismissing without an upgrade leaves the page, so the user cannot stay on
                    // working hours while SettingManager reports the dialer as not upgraded.
                    if (!SettingManager.getInstance().isDialerUpgraded())
                        getHostActivity().goBack();
                }
            });
        }

        updateUpgradeDialog();
    }

    public void initViews() {
        weekDayRecyclerView = (XRecyclerView) rootView.findViewById(R.id.week_day_rv);
        // The header holding the time zone row and the two mode options scrolls with the list as
        // its first item, so its views are looked up from headerView, not rootView.
        weekDayRecyclerView.addHeaderView(headerView);
        timeZoneText = (TextView) headerView.findViewById(R.id.time_zone);
        timeZoneIcon = (ImageView) headerView.findViewById(R.id.time_zone_iv);
        timeZoneLayout = (LinearLayout) headerView.findViewById(R.id.time_zone_ll);

        allDayText = (TextView) headerView.findViewById(R.id.all_day_tv);
        allDayIcon = (ImageView) headerView.findViewById(R.id.all_day_iv);
        allDayLayout = (LinearLayout) headerView.findViewById(R.id.all_day_ll);

        weekDayText = (TextView) headerView.findViewById(R.id.week_day_tv);
        weekDayIcon = (ImageView) headerView.findViewById(R.id.week_day_iv);
        weekDayLayout = (LinearLayout) headerView.findViewById(R.id.week_day_ll);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        weekDayRecyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh and load-more are disabled because the list is always the fixed seven
        // days.
        weekDayRecyclerView.setPullRefreshEnabled(false);
        weekDayRecyclerView.setLoadingMoreEnabled(false);
        adapter = new WeekDayChooseAdapter(getHostActivity(), weekDayRecyclerView);
        weekDayRecyclerView.setAdapter(adapter);
        allDayLayout.setOnClickListener(this);
        weekDayLayout.setOnClickListener(this);
        timeZoneLayout.setOnClickListener(this);
        GaProvider.logFirebaseEvent("Call", "Call_more_workinghours_24hours/customer");

        // Must come after the adapter is created, since initWeekDayItems hands the rows to it and
        // sets the default all-day highlight.
        initWeekDayItems();
    }

    public void loadWorkingHours() {

        if (!isLoadingVisible()) {
            showLoadingView();
        }

        // The callback hides the loading view whether or not the request succeeded; only a
        // successful reply is parsed and then cached under the current user's id.
        ServiceProvider.getWorkingHours(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if (Methods.noError(response)) {
                    parseWorkingHour(response);
                    JsonCache.saveJsonById("dialerWorkingHours", String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), response);
                }
            }
        });
    }

    private void loadTimeZone() {
        ServiceProvider.getTimeZone(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                // The response is cast to JsonObject without a check; noError(resp, true) gates
                // all further parsing.
                JsonObject resp = (JsonObject) response;
                if (Methods.noError(resp, true)) {
                    JsonObject data = resp.getJsonObject("data");
                    if (data != null) {
                        timeZoneName = data.getString("displayName");
                        timeZoneFormat = data.getString("timeZoneFormat");
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(timeZoneName) && !TextUtils.isEmpty(timeZoneFormat)) {
                                    // Shows the format followed by the name, separated by one
                                    // space; for example format "A" and name "B" display as "A B".
                                    timeZoneText.setText(timeZoneFormat + " " + timeZoneName);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    private void loadPackageLevel() {
        // SafeAPIResultTransformer yields Optionals; empty ones are filtered out, so
        // applyPackageLevel runs only with a real value, on the main thread, after the request
        // runs on an io thread. API errors are shown as a long toast.
        packageLevelDisposable = ModuleProvider.getInstance().getDialerApi().getDialerPackageLevel()
                .compose(new SafeAPIResultTransformer<>())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::applyPackageLevel, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_day_ll:
                // Mode 0 is the all-day mode and mode 1 the weekday mode, matching the values
                // applyWorkingHour uses.
                setAdapterMode(0);
                allDayText.setTextColor(selectedColor);
                allDayIcon.setVisibility(View.VISIBLE);
                weekDayText.setTextColor(normalColor);
                weekDayIcon.setVisibility(View.GONE);
                workingHourType = "fullTime";
                saveButton.setEnabled(true);
                GaProvider.logFirebaseEvent("Call", "Call_more_workinghours_24hours/customer");
                break;

            case R.id.week_day_ll:
                // Unlike the all-day branch, this does not enable the Save button here.
                setAdapterMode(1);
                weekDayText.setTextColor(selectedColor);
                weekDayIcon.setVisibility(View.VISIBLE);
                allDayText.setTextColor(normalColor);
                allDayIcon.setVisibility(View.GONE);
                workingHourType = "weekday";

                break;
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the title views are requested, because initViews creates the adapter
        // that createTitleView uses.
        rootView = inflater.inflate(R.layout.dialer_working_hours, container);
        headerView = inflater.inflate(R.layout.dialer_working_header, container);
        setTitle(EstateApplication.getContext().getResources().getString(R.string.work_hour_title));
        initViews();
        // Runs after initViews so the host activity is available for the dialog;
        // updateUpgradeDialog then shows it at once if SettingManager reports no upgrade.
        initUpgradeDialog();
        showLoading((ViewGroup) rootView);
        return rootView;
    }

    private void initWeekDayItems() {

        // Builds one row per day index 0 to 6, each unchecked with the default start and end
        // times, so every day has a bean even before the server reply arrives.
        for (int i = 0; i < 7; i++) {
            WorkingHourBean.WorkingHourInWeekdayFormatBean bean = new WorkingHourBean.WorkingHourInWeekdayFormatBean();
            WeekDayChooseItem item = new WeekDayChooseItem();
            bean.setWeekday(WeekDayEnum.getDayByNum(i).value);
            bean.setStartTime(defaultStartTime);
            bean.setEndTime(defaultEndTime);

            item.setChecked(false);
            item.setBean(bean);
            weekDayItems.add(item);
        }
        adapter.setData(weekDayItems);
        allDayText.setTextColor(selectedColor);
        allDayIcon.setVisibility(View.VISIBLE);
        weekDayText.setTextColor(normalColor);
        weekDayIcon.setVisibility(View.GONE);
    }

    /**
     * Switching mode changes how all rows bind, so the whole list is rebound instead of single
     * items.
     */
    private void setAdapterMode(int mode) {
        adapter.setMode(mode);
        adapter.notifyDataSetChanged();
    }

    private void parseWorkingHour(JsonValue value) {
        JsonObject json = (JsonObject) value;
        JsonObject data = json.getJsonObject("data");
        if (data != null) {
            JsonObject workingHours = data.getJsonObject("workingHour");
            if (workingHours != null) {
                String workingHourStr = workingHours.toJsonString();
                Gson gson = new Gson();
                if (!TextUtils.isEmpty(workingHourStr)) {
                    // This local bean shadows the field of the same name, which is left untouched;
                    // Gson parsing runs in the network callback and only applying the result is
                    // moved to the UI thread.
                    WorkingHourBean workingHourBean = gson.fromJson(workingHourStr, WorkingHourBean.class);

                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            if (workingHourBean != null)
                                applyWorkingHour(workingHourBean);
                        }
                    });
                }
            }
        }
    }

    public void applyWorkingHour(WorkingHourBean bean) {
        List<WorkingHourBean.WorkingHourInWeekdayFormatBean> wkList = bean.getWorkingHourInWeekdayFormat();
        // A reply with no type leaves the default all-day state from initWeekDayItems unchanged.
        if (TextUtils.isEmpty(bean.getType()))
            return;

        if (bean.getType().equals("weekday")) {
            setAdapterMode(1);
            weekDayText.setTextColor(selectedColor);
            weekDayIcon.setVisibility(View.VISIBLE);
            allDayText.setTextColor(normalColor);
            allDayIcon.setVisibility(View.GONE);
            workingHourType = "weekday";

            if (null != wkList)
                addWeekDayHours(wkList);
        } else {
            if (wkList == null) {
                // Without explicit hours, Monday to Friday are checked by default
                for (int i = 0; i < 5; i++) {
                    weekDayItems.get(i).setChecked(true);
                }
                // Rows 5 and 6 are cleared explicitly so the default selection is exactly the
                // first five rows, whatever was set before.
                weekDayItems.get(5).setChecked(false);
                weekDayItems.get(6).setChecked(false);
                adapter.setData(weekDayItems);
            } else {
                addWeekDayHours(wkList);
            }

            setAdapterMode(0);
            allDayText.setTextColor(selectedColor);
            allDayIcon.setVisibility(View.VISIBLE);
            weekDayText.setTextColor(normalColor);
            weekDayIcon.setVisibility(View.GONE);
            workingHourType = "fullTime";
        }
    }

    /**
     * Each non-null entry replaces the row at weekday minus one, so weekday "1" fills row 0 and
     * "7" fills row 6. Entries with weekday 0 or below are skipped, rows missing from the list
     * keep their current state, and a non-numeric weekday throws NumberFormatException.
     */
    private void addWeekDayHours(List<WorkingHourBean.WorkingHourInWeekdayFormatBean> wkList) {
        for (int i = 0; i < wkList.size(); i++) {
            if (null != wkList.get(i)) {
                if (Integer.parseInt(wkList.get(i).getWeekday()) > 0) {
                    WeekDayChooseItem item = new WeekDayChooseItem();
                    int weekDayNum = Integer.parseInt(wkList.get(i).getWeekday()) - 1;
                    item.setChecked(true);
                    item.setBean(wkList.get(i));
                    adapter.setItem(weekDayNum, item);
                }
            }
        }
    }

    private void saveWorkingHour(String type, String weekday) {

        // The loading view is hidden in the callback whatever the result; only success leaves the
        // page, and a failure keeps the user here with a toast.
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        ServiceProvider.setWorkingHours(type, weekday, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoadingView();
                if (Methods.noError(response)) {
                    // goBack pops this fragment and returns to the previous page.
                    if (getHostActivity() != null)
                        getHostActivity().goBack();
                } else {
                    Methods.showToast("Working Hour set fail", false);
                }
            }
        });
    }

    private void onSetHoursEvent(Object object) throws Exception {
        if (object instanceof Events.DialerSetHoursEvent) {
            WorkingHourBean.WorkingHourInWeekdayFormatBean bean = ((Events.DialerSetHoursEvent) object).getHours();
            WeekDayChooseItem item = new WeekDayChooseItem();
            item.setChecked(true);
            item.setBean(bean);
            // Uses the same weekday-minus-one mapping as addWeekDayHours but has no range check,
            // so the edited day replaces its row and is marked checked.
            adapter.setItem(Integer.parseInt(bean.getWeekday()) - 1, item);
        }
    }

    private void applyPackageLevel(DialerPackageLevel packageLevel) throws Exception {
        // Values are stored before the dialog is refreshed because updateUpgradeDialog reads
        // isDialerUpgraded from SettingManager.
        SettingManager.getInstance().setDialerPackageLevel(packageLevel.getLevel());
        SettingManager.getInstance().setDialerPackageType(packageLevel.getType());
        SettingManager.getInstance().setDialerPackageStatus(packageLevel.getStatus());

        // The dialog is null only if onCreateView has not run yet; in that case initUpgradeDialog
        // applies the stored state when it creates it.
        if (upgradeDialog != null)
            updateUpgradeDialog();
    }

    private void updateUpgradeDialog() {
        // Keeps the dialog's visibility in step with the stored state and avoids showing or
        // dismissing it twice.
        if (SettingManager.getInstance().isDialerUpgraded()) {
            if (upgradeDialog.isShowing())
                upgradeDialog.dismiss();
        } else {
            if (!upgradeDialog.isShowing())
                upgradeDialog.show();
        }
    }


    @Override
    public String getPageName() {
        // Fixed page name for this screen, matching the prefix of its analytics event names.
        return "Call_more_workinghours";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Disposing here stops bus events from reaching an adapter whose views are gone.
        if (busDisposable != null)
            busDisposable.dispose();
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Disposes the package-level subscription once the page becomes visible.
        if (packageLevelDisposable != null)
            packageLevelDisposable.dispose();
    }
}

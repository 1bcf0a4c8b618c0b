/*
 * Shows one call list's details: a header with its size, type, last-touch time and owner, a tab
 * pager whose pages come from CallListDetailTabAdapter, a floating start-call button and, in
 * archived mode, a delete button in the title bar. Callers open it through show or startFrom,
 * which put the entity and an optional "from" value into the arguments. onEnterCreated reads these
 * into fields that view creation depends on. Two subscriptions to the shared event bus keep the
 * page current: a string event reloads the tabs, and a CallListVoBeanEvent refreshes the status,
 * title, last-touch time and button visibility. The status field decides how the start button
 * begins a call.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.adapter.CallListDetailTabAdapter;
import com.meltavex.estate.android.dialer.model.CallListDetailDashboardData;
import com.meltavex.estate.android.dialer.model.CallListEntity;
import com.meltavex.estate.android.dialer.model.CallListStatusEnum;
import com.meltavex.estate.android.dialer.model.CallListTypeEnum;
import com.meltavex.estate.android.dialer.model.CallingPageDataEntity;
import com.meltavex.estate.android.dialer.util.CallListResultCallUtil;
import com.meltavex.estate.android.people.lead.detail.viewutil.FlingBehavior;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

public class CallListDetailTabFragment extends BaseFragment {

  @BindView(R.id.tv_call_list_detail_size)
  TextView tvCallListDetailSize;
  @BindView(R.id.tv_call_list_detail_type)
  TextView tvCallListDetailType;
  @BindView(R.id.tv_call_list_detail_last_touch)
  TextView tvCallListDetailLastTouch;
  @BindView(R.id.tv_call_list_detail_owner)
  TextView tvCallListDetailOwner;
  @BindView(R.id.tab_call_list_detail)
  TabLayout tabCallListDetail;
  @BindView(R.id.viewPage_call_list_detail)
  ViewPager viewPageCallListDetail;
  @BindView(R.id.appBar_call_list_detail)
  AppBarLayout appBarCallListDetail;
  @BindView(R.id.iv_start_call_list)
  ImageView ivStartCallList;

  /**
   * Built once by initDeleteDialog at the end of setupContent; until then a tap on the title-bar
   * delete icon only logs the event.
   */
  private CommonCenterDialog deleteDialog;


  /**
   * Read from the "call_list_entity" argument; may stay null if it is absent, and then the header,
   * start button and delete action all do nothing.
   */
  private CallListEntity callListEntity;
  private CallListDetailTabAdapter adapter;
  /**
   * Subscription to the bus that reloads the tabs; kept so onEnterDestroyed can dispose it, and
   * checked for null so a repeated bindListeners does not subscribe twice.
   */
  private Disposable updateDisposable;
  private Disposable voDisposable;
  /**
   * The "from" value that puts the page in archived mode: start button hidden, delete icon shown,
   * and analytics names switched to the archived ones.
   */
  public static int FROM_ARCHIVED = 1;
  /**
   * Stays 0 when the arguments carry no "from", as with show(), so the page acts as non-archived.
   */
  private int fromType = 0;
  /**
   * Starts empty, so startCall does nothing until bindCallListInfo or a later CallListVoBeanEvent
   * sets it.
   */
  private String status = "";

  /**
   * Opens the page in non-archived mode, because no "from" key is written. Inside a BaseActivity
   * it is pushed as an inner fragment; from any other context it is launched in its own
   * TerminalIAcitvity host.
   */
  public static void show(Context context, @NonNull CallListEntity callListEntity) {
    Bundle args = new Bundle();
    args.putParcelable("call_list_entity", callListEntity);
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.startFragmentInternal(CallListDetailTabFragment.class, args, null);
    } else {
      TerminalIAcitvity.launchPage(context, CallListDetailTabFragment.class, args);
    }
  }

  /**
   * Same as show but also stores from; passing FROM_ARCHIVED opens the archived variant.
   */
  public static void startFrom(Context context, @NonNull CallListEntity callListEntity,int from) {
    Bundle args = new Bundle();
    args.putParcelable("call_list_entity", callListEntity);
    args.putInt("from", from);
    if (context instanceof BaseActivity) {
      BaseActivity activity = (BaseActivity) context;
      activity.startFragmentInternal(CallListDetailTabFragment.class, args, null);
    } else {
      TerminalIAcitvity.launchPage(context, CallListDetailTabFragment.class, args);
    }
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The steps run in a fixed order: ButterKnife must bind the fields before setupContent uses
    // the pager and button. setupContent must create the adapter that later methods read.
    // bindCallListInfo then fills the header and sets status.
    View view = inflater.inflate(R.layout.call_list_detail_tab_layout, container, false);
    ButterKnife.bind(this, view);
    showLoading((ViewGroup) view);
    setupContent();
    bindListeners();
    bindCallListInfo();

    return view;
  }


  @Override
  public void onEnterCreated(Bundle savedInstanceState) {
    super.onEnterCreated(savedInstanceState);
    // Each key is read only if present, so a missing "from" leaves fromType at 0 and a missing
    // entity leaves callListEntity null.
    if (arguments != null) {
      if (arguments.containsKey("call_list_entity")) {
        callListEntity = arguments.getParcelable("call_list_entity");
      }
      if (arguments.containsKey("from")) {
        fromType = arguments.getInt("from");
      }
    }
  }

  @Override
  public void onEnterStarted() {
    super.onEnterStarted();
    // Forwards the start callback to the currently shown tab page only. This assumes onCreateView
    // has already built the adapter.
    if(adapter.getItem(viewPageCallListDetail.getCurrentItem())!=null){
      adapter.getItem(viewPageCallListDetail.getCurrentItem()).onEnterStarted();
    }
  }

  private void deleteCallList() {
    if (callListEntity == null) {
      return;
    }
    // Avoids stacking a second loading view when one is already shown.
    if (!isLoadingVisible()) {
      showLoadingView();
    }

    ServiceProvider.deleteArchivedCallLists(String.valueOf(callListEntity.getCallListId()), new INetResponse() {
      @Override
      public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
        // The loading view is hidden on both outcomes; on an error response nothing else happens
        // and the page stays open.
        hideLoadingView();
        if (Methods.noError(jsonValue)) {
          // Tells other bus listeners that an archived list was removed, before this page closes
          // itself.
          BusProvider.getInstance().post("archive_delete");
          // Closing is posted to the UI thread and skipped if the fragment is no longer attached.
          // Inside a BaseActivity the fragment is popped with goBack; otherwise the whole host
          // activity finishes.
          runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
              if(getHostActivity() instanceof BaseActivity){
                getHostActivity().goBack();
              }else{
                getHostActivity().finish();
              }
            }
          });
        }
      }
    });
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Center each tab inside half of the screen width
    int screenWidth = Variables.screenWidthForPortrait / 2;
    for (int i = 0; i < adapter.getCount(); i++) {
      TabLayout.Tab tab = tabCallListDetail.getTabAt(i);
      if (tab != null) {
        View tabView = tab.getCustomView();
        if (tabView != null) {
          View parent = (View) tabView.getParent();
          if (parent != null) {
            // Splits the space left over in half the screen equally on both sides. For example, a
            // half width of 540 px and a tab width of 100 dp at density 3 (300 px) gives (540 -
            // 300) / 2 = 120 px on each side. A tab wider than half the screen gets negative
            // margins.
            int horizontalMargin = (screenWidth - Methods.dpToPx(getHostActivity(), adapter.tabWidths[i])) / 2;
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
            params.rightMargin = horizontalMargin;
            params.leftMargin = horizontalMargin;
            parent.setLayoutParams(params);
          }
        }
      }
    }
  }

  @Override
  public View createTitleView(Context mContext, ViewGroup parent) {
    ImageView imageView = TitleBarUtils.createImageButton(getHostActivity(), R.drawable.ic_delete_selector);
    // The delete icon exists in both modes but is shown only for archived lists.
    if (fromType == FROM_ARCHIVED) {
      imageView.setVisibility(View.VISIBLE);
    } else {
      imageView.setVisibility(View.GONE);
    }
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (deleteDialog != null) {
          deleteDialog.show();
        }
        GaProvider.logFirebaseEvent("Call", "Call_more_archivedList_list_delete");
      }
    });
    return imageView;
  }

  private void initDeleteDialog() {
    if (deleteDialog == null) {
      deleteDialog = new CommonCenterDialog(getHostActivity());
      deleteDialog.setTitle(getHostResources().getString(R.string.archived_delete_str));
      deleteDialog.setTitleVisible(true);
      deleteDialog.setBodyVisible(false);
      deleteDialog.setOkText(getHostResources().getString(R.string.delete_action));
      deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
        @Override
        public void onOk() {
          deleteCallList();
        }
      });
    }
  }

  @Override
  public String getPageName() {
    // The page name depends on fromType, so the same screen is reported under two names.
    if (fromType == FROM_ARCHIVED) {
      return "Call_more_archivedlist_calllist";
    } else {
      return "Call_calllist";
    }
  }

  @Override
  public void onEnterDestroyed() {
    super.onEnterDestroyed();
    // Each release is guarded by a null check, so teardown works even if view creation never ran
    // or did not subscribe.
    if (adapter != null) {
      adapter.destroyAll();
    }
    if (updateDisposable != null) {
      updateDisposable.dispose();
    }
    if (voDisposable != null) {
      voDisposable.dispose();
    }
  }

  private void bindListeners() {

    // Both subscriptions listen to the same bus stream; each handler filters for its own event and
    // ignores the rest.
    if (updateDisposable == null) {
      updateDisposable = BusProvider.getInstance().observe()
          .subscribe(data ->
              onDetailUpdateEvent(data));

    }

    if(voDisposable == null) {
      voDisposable = BusProvider.getInstance().observe()
          .subscribe(data ->
              onCallListVoEvent(data));
    }

    // Analytics are logged, and a call is started, only when an entity was passed in.
    ivStartCallList.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callListEntity != null) {
          GaProvider.trackEvent("Call_Standard Call List", "Click Standard Call List_Call Back");
          GaProvider.logFirebaseEvent("Call", "Call_standardcalllist_list_call");
          startCall(callListEntity);
        }
      }
    });

    // Only onPageSelected logs an event, labelled by fromType; the other two are left empty on purpose.
    viewPageCallListDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        if (fromType == FROM_ARCHIVED) {
          GaProvider.logFirebaseEvent("Call", "Call_more_archivedList_list_slide");
        } else {
          GaProvider.logFirebaseEvent("Call", "Call_standardcalllist_list_slide");
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }

      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }
    });
  }


  private void requestCallResult(long callListId, String callListStatus, int currentPos) {
    // The loading view stays up until the server answers, on both success and failure.
    showLoadingView();
    CallListResultCallUtil.requestCallLead(callListId, callListStatus, new CallListResultCallUtil.CallLeadServerListener() {
      @Override
      public void onSuccess(CallingPageDataEntity.CallingPageDataBean callingPageDataBean) {
        hideLoadingView();
        // The lead name is first and last name joined by a space and trimmed. For example, "Ann"
        // and "" gives "Ann ", which becomes "Ann". Failure only hides the loading view.
        CallListTabCallResultFragment.launchFragment(getHostActivity(), callListId, callListStatus, currentPos, callingPageDataBean.callRecordId, (callingPageDataBean.leadFirstName + " " + callingPageDataBean.leadLastName).trim(), false, false);
      }

      @Override
      public void onFailure(int total) {
        hideLoadingView();
      }
    });
  }

  private void startCall(CallListEntity item) {
    // With an empty status nothing happens. NOT_CONTACT goes straight to the start-call page. Any
    // other status first asks for confirmation in a dialog.
    if (!TextUtils.isEmpty(status)) {

      if (CallListStatusEnum.NOT_CONTACT.getStatus().equals(status)) {
        CallListStartCallFragment.launch(getHostActivity(), item.getCallListId());

      } else {

        CallListStartCallDialog callListStartCallDialog = new CallListStartCallDialog(getHostActivity(), false, 0, true);
        callListStartCallDialog.setCanceledOnTouchOutside(false);
        callListStartCallDialog.setOkText("Call Me");
        callListStartCallDialog.setContentText(getHostActivity().getResources().getString(R.string.before_call_list_tip_dialog_body));
        callListStartCallDialog.setOnOkClickListener(new CallListStartCallDialog.IOnOKCLickListener() {
          @Override
          public void onOk(String key, int type) {
            // The dialog's key and type are forwarded as the status and starting position for the
            // call-result request.
            requestCallResult(item.getCallListId(), key, type);
          }
        });
        callListStartCallDialog.setOnCloseClickListener(new CallListStartCallDialog.IOnCloseCLickListener() {
          @Override
          public void onClose() {

          }
        });
        callListStartCallDialog.show();
      }
    }
  }

  private void onCallListVoEvent(Object data) throws Exception {
    // Events of other types, and events with a null bean, are ignored.
    if(data instanceof Events.CallListVoBeanEvent){
      CallListDetailDashboardData.DialerCallListVoBean callListVoBean = ((Events.CallListVoBeanEvent) data).getCallListVoBean();
      if(callListVoBean!=null){
        updateFromVo(callListVoBean);
      }
    }

  }

  private void bindCallListInfo() {
    if (callListEntity != null) {
      // status is taken before the views are filled, so the start button works even when the title
      // or owner is empty.
      status = callListEntity.getStatus();
      if (!TextUtils.isEmpty(callListEntity.getTitle())) {
        setTitle(callListEntity.getTitle());
      }
      tvCallListDetailSize.setText(callListEntity.getSize() + "");
      // An end time of 0 or less means the list has never been called, so a fixed string replaces
      // the date.
      if(callListEntity.getEndTime()>0){
        tvCallListDetailLastTouch.setText(DateFormat.formatMonthDayOptional(callListEntity.getEndTime(), true, true));
      }else{
        tvCallListDetailLastTouch.setText(getHostActivity().getResources().getString(R.string.call_list_not_call));
      }
      if (!TextUtils.isEmpty(callListEntity.getOnwerName())) {
        tvCallListDetailOwner.setText(callListEntity.getOnwerName());
      }
      // The type label is always the STANDARD name, whatever the entity holds.
      tvCallListDetailType.setText(CallListTypeEnum.STANDARD.getName());
    }
  }

  private void updateFromVo(CallListDetailDashboardData.DialerCallListVoBean callListVoBean) {
    // Overwrites the entity's status, so later taps on the start button follow the newest server
    // state.
    status = callListVoBean.getStatus();
    if (!TextUtils.isEmpty(callListVoBean.getTitle())) {
      setTitle(callListVoBean.getTitle());
    }

    if(callListVoBean.getEndTime()>0){
      tvCallListDetailLastTouch.setText(DateFormat.formatMonthDayOptional(callListVoBean.getEndTime(), true, true));
    }else{
      tvCallListDetailLastTouch.setText(getHostActivity().getResources().getString(R.string.call_list_not_call));
    }

    // Same rule as in setupContent: size 20 with 20 contacts hides the button. This update can
    // only hide the button, never show it again.
    if(callListVoBean.getSize()<= callListVoBean.getNumberOfContacts()){
      ivStartCallList.setVisibility(View.GONE);
    }
  }

  private void onDetailUpdateEvent(Object data) throws Exception {
    // The bus carries plain strings as well as event objects, so this compares by equals. A match
    // reloads every tab with the dashboard flag on.
    if (data.equals("call_list_detail_update")) {
      if (adapter != null) {
        adapter.setDashboardFlag(true);
        adapter.refreshFragments();
      }
    }
  }

  private void setupContent() {
    // The adapter is built from callListEntity, so the entity must already have been read from the
    // arguments.
    adapter = new CallListDetailTabAdapter(getHostActivity(), callListEntity);
    viewPageCallListDetail.setAdapter(adapter);
    // setupWithViewPager creates one tab per adapter page. Only after that can each tab get its
    // custom view, which onViewCreated later centres.
    tabCallListDetail.setupWithViewPager(viewPageCallListDetail);
    viewPageCallListDetail.setCurrentItem(0);
    for (int i = 0; i < adapter.getCount(); i++) {
      TabLayout.Tab tabCall = tabCallListDetail.getTabAt(i);
      if (tabCall != null) {
        tabCall.setCustomView(adapter.createTabView(i));
      }
    }

    // The app bar's scroll behaviour is replaced with FlingBehavior; the cast requires the app bar
    // to be a direct child of a CoordinatorLayout.
    CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarCallListDetail.getLayoutParams();
    layoutParams.setBehavior(new FlingBehavior(appBarCallListDetail));

    // Measuring with unspecified specs (0, 0) gives the button's natural width before layout has
    // run.
    ivStartCallList.measure(0, 0);
    CoordinatorLayout.LayoutParams startBtnParams = (CoordinatorLayout.LayoutParams) ivStartCallList.getLayoutParams();
    // Places the button 10 dp from the right edge by using a left margin. For example, a 1080 px
    // screen, 30 px for 10 dp and a 150 px button give 1080 - 30 - 150 = 900.
    startBtnParams.leftMargin = Variables.screenWidthForPortrait - Methods.dpToPx(getHostActivity(), 10) - ivStartCallList.getMeasuredWidth();
    ivStartCallList.setLayoutParams(startBtnParams);
    // The button is hidden for archived lists, and for lists whose size is not greater than their
    // number of contacts.
    if (fromType == FROM_ARCHIVED) {
      ivStartCallList.setVisibility(View.GONE);
    } else {
      if (callListEntity != null && callListEntity.getSize() <= callListEntity.getNumberOfContacts()) {
        ivStartCallList.setVisibility(View.GONE);
      } else {
        ivStartCallList.setVisibility(View.VISIBLE);
      }

    }
    // The dialog is created here so that the title-bar icon and its OK action can reach it.
    initDeleteDialog();
  }
}

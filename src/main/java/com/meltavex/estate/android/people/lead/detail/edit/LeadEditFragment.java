/*
 * Edits a lead's profile on one screen. It takes a LeadDetailInfo from the arguments, fills a
 * header view plus the inquiries and listing sections, then loads the lead's properties to pick
 * the mailing address. Edits reach leadDetailInfo and leadPropertyInfo in two ways: directly
 * through unit typing, the label picker and the place picker, or when save pulls data out of the
 * subviews. save validates by lead type, sends the profile with the mailing property as JSON, and
 * on success broadcasts updates and finishes the host with RESULT_OK. Picker results reach
 * onActivityResult and are routed by request code to the header, the inquiries view, the listing
 * view or the place handler.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.property.LeadPropertyLabel;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInquiriesInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadListingInfo;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.GeoHelper;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class LeadEditFragment extends BaseFragment implements View.OnClickListener {

  @BindView(R.id.lead_profile_edit_fragment_mailing_address_et)
  TextView mMailingAddressEt;

  @BindView(R.id.lead_profile_edit_mailing_address_rl)
  RelativeLayout mMailingAddressRL;

  @BindView(R.id.lead_profile_edit_fragment_unit_et)
  EditText mUnitEt;

  @BindView(R.id.lead_profile_edit_fragment_label_et)
  TextView mLabelTv;

  @BindView(R.id.lead_profile_edit_label_rl)
  RelativeLayout mLabelRL;

  @BindView(R.id.lead_profile_edit_unit_rl)
  RelativeLayout mUnitRL;

  View contentView;
  @BindView(R.id.lead_edit_listing_view)
  EditListingView mListingView;
  private CompositeDisposable viewDisposables = new CompositeDisposable();
  // Properties coming from a listing are read-only
  private View.OnClickListener mlsValueClickListener = view -> Methods.showToast("This property value is provided by MLS", true);

  @BindView(R.id.lead_edit_scroll_view)
  ScrollView mScrollView;

  @BindView(R.id.lead_edit_inquiries_view)
  EditInquiriesView mInquiriesView;

  private static String LEAD_ID_KEY = "lead_id";
  private static String LEAD_DETAIL_INFO_KEY = "lead_detail_info";

  /**
   * Taken from LEAD_ID_KEY, but replaced by the lead's own id whenever the parcelled detail
   * carries a lead.
   */
  private long leadId;
  /**
   * Working copy edited on this screen; it is null when no detail argument was given, and most
   * methods then return early.
   */
  private LeadDetailInfo leadDetailInfo;
  /**
   * Uptime of the last mailing-address tap, used to drop taps that come within 500 ms of each
   * other.
   */
  private long lastAutocompleteClickTime;
  /**
   * Created in createTitleView; save disables it while a request is in flight and re-enables it on
   * failure.
   */
  private TextView saveTv;

  /**
   * Mailing-address property being edited. It stays null until the property load delivers a list
   * or a place is geocoded.
   */
  PropertyInfos.PropertyInfo leadPropertyInfo;
  HeadView headView;

  /**
   * Opens the full-screen Places autocomplete with request code 4132, which onActivityResult
   * matches in order to call handlePlaceResult.
   */
  private void launchPlaceAutocomplete() {
    long clickTime = SystemClock.uptimeMillis();
    // Each tap, ignored or not, moves the timestamp. So taps at 1000, 1300 and 1700 ms open the
    // picker only once: the gaps are 300 and 400, both at most 500.
    if (clickTime - lastAutocompleteClickTime <= 500) {
      this.lastAutocompleteClickTime = clickTime;
      return;
    }
    this.lastAutocompleteClickTime = clickTime;
    try {
      // LAT_LNG must be in this list because handlePlaceResult reverse-geocodes from the place's
      // coordinates.
      List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME,
          Place.Field.LAT_LNG, Place.Field.ADDRESS);
      // Start the autocomplete intent.
      Intent intent = new Autocomplete.IntentBuilder(
          AutocompleteActivityMode.FULLSCREEN, fields)
          .build(VarComponent.getCurrentActivity());
      VarComponent.getCurrentActivity().startActivityForResult(intent, 4132);
    } catch (Exception e) {
      Methods.showToast(R.string.appointment_google_service_not_avalible, false);
      e.printStackTrace();
      Crashlytics.logException(e);
    }
  }

  /**
   * Shows leadPropertyInfo in the address, label and unit rows and attaches the click handling for
   * the address row. It is called again after the property load, after a label pick and after a
   * geocoded place, and each call attaches listeners again.
   */
  private void bindMailingAddressData() {
    if (leadPropertyInfo != null) {
      mMailingAddressEt.setText(ModuleProvider.getInstance().getLeadPropertyRepo().buildShortDescription(leadPropertyInfo));
      if (TextUtils.isEmpty(leadPropertyInfo.getLabel())) {
        // The default label is written into the model, not just the view, so it is also sent on
        // save.
        leadPropertyInfo.setLabel("Home");
      }
      mLabelTv.setText(leadPropertyInfo.getLabel());
      mUnitEt.setText(leadPropertyInfo.getUnit());
      mLabelRL.setOnClickListener(this);
      // Properties with a listing id are locked: the unit field cannot take focus, and tapping the
      // address row only shows the MLS toast.
      if (!TextUtils.isEmpty(leadPropertyInfo.getListingId())) {

        mUnitEt.setFocusable(false);
        mUnitEt.setClickable(true);
        mUnitEt.setLongClickable(false);
        mMailingAddressRL.setOnClickListener(mlsValueClickListener);

      } else {

        // Added to viewDisposables so that onDestroyView disposes it.
        viewDisposables
            .add(RxView.clicks(mMailingAddressRL).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                .compose(new RxPermissions(VarComponent.getCurrentActivity()).ensureEach(Manifest.permission.ACCESS_FINE_LOCATION))
                .subscribe(this::onMailingAddressPermission));
      }
    }

    // Without a loaded property the row still opens the place picker; with one, the branch above
    // has already set the listener (read-only or picker).
    if (leadPropertyInfo == null) {
    // When no property is loaded the label row gets no listener, so showLabelPicker and
    // onLabelSelected are only reached with a non-null leadPropertyInfo.
    viewDisposables
        .add(RxView.clicks(mMailingAddressRL).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
            .compose(new RxPermissions(VarComponent.getCurrentActivity()).ensureEach(Manifest.permission.ACCESS_FINE_LOCATION))
            .subscribe(this::onMailingAddressPermissionResult));
    }

    mUnitEt.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (leadPropertyInfo != null && s != null) {
          // The unit is stored trimmed, so "  4B " is saved as "4B".
          leadPropertyInfo.setUnit(s.toString().trim());
        } else {
          if (leadPropertyInfo == null) {
            Log.w("LeadEditFragment", "In Unit text change, mLeadPropertyInfo is null");
          }
          if (s == null) {
            Log.w("LeadEditFragment", "In Unit text change,CharSequence s is null.");
          }
        }
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });

  }


  /**
   * Returns the first error message to show, or null when the lead may be saved. The first-name
   * check runs before any type-specific check. Buyer, other and renter leads check inquiries;
   * seller leads check listing; buyer-and-seller leads check inquiries first, then listing.
   */
  private String getValidationError() {

    LeadInfo lead = leadDetailInfo.lead;

    // A detail without a lead passes validation.
    if (lead == null) return null;

    if (!TextUtils.isEmpty(getFirstNameError())) {
      return getFirstNameError();
    }
    if (lead.leadListingType == LeadTypeEnum.BUYER.getId() ||
        lead.leadListingType == LeadTypeEnum.OTHER.getId() ||
        lead.leadListingType == LeadTypeEnum.RENTER.getId()) {
      return getInquiriesError();
    } else if (lead.leadListingType == LeadTypeEnum.SELLER.getId()) {
      return getListingError();
    } else if (lead.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
      if (getInquiriesError() != null) {
        return getInquiriesError();
      }

      if (getListingError() != null) {
        return getListingError();
      }
    }

    // Lead types other than the five checked above get only the first-name check.
    return null;
  }

  private String getFirstNameError() {
    LeadInfo lead = leadDetailInfo.lead;
    if (lead == null) {
      return null;
    }
    if (TextUtils.isEmpty(lead.firstName)) {
      return String.format(getHostResources().getString(R.string.lead_edit_empty_first_name_toast));
    }
    return null;
  }

  private String getInquiriesError() {
    LeadInquiriesInfo inquiriesInfo = leadDetailInfo.leadInquiries;
    if (inquiriesInfo == null) {
      return null;
    }

    // A max of -1 means no upper bound and skips the check. Min 500000 with max 400000 gives the
    // "Price" error; the same min with max -1 passes.
    if (inquiriesInfo.priceMax != -1 && inquiriesInfo.priceMax < inquiriesInfo.priceMin) {
      return String.format(getHostResources().getString(
          R.string.lead_profile_minvalue_more_than_maxvalue), "Price");
    }

    if (inquiriesInfo.sizeMax != -1 && inquiriesInfo.sizeMax < inquiriesInfo.sizeMin) {
      return String.format(getHostResources().getString(
          R.string.lead_profile_minvalue_more_than_maxvalue), "Square Feet");
    }

    return null;
  }

  private String getListingError() {
    // Only price is range-checked for listings; there is no size check here, unlike inquiries.
    LeadListingInfo listingInfo = leadDetailInfo.listingInfo;
    if (listingInfo == null) {
      return null;
    }

    if (listingInfo.priceMax != -1 && listingInfo.priceMax < listingInfo.priceMin) {
      return String.format(getHostResources().getString(
          R.string.lead_profile_minvalue_more_than_maxvalue), "Price");
    }

    return null;
  }

  /**
   * Copies the subviews' current input into leadDetailInfo. save runs this before validating, so
   * validation sees what is on screen. Which sections are read follows the same lead-type split as
   * getValidationError.
   */
  private void collectViewData() {

    if (leadDetailInfo == null || leadDetailInfo.lead == null) return;

    //get HeadVIew Data
    headView.saveViewsToLead();

    if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.BUYER.getId() ||
        leadDetailInfo.lead.leadListingType == LeadTypeEnum.OTHER.getId() ||
        leadDetailInfo.lead.leadListingType == LeadTypeEnum.RENTER.getId()) {
      mInquiriesView.getViewData();
    } else if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.SELLER.getId()) {
      mListingView.getViewData();
    } else if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
      mInquiriesView.getViewData();
      mListingView.getViewData();
    }
  }

  /**
   * Returns the first property flagged as mailing address. A null list or no match yields a new
   * empty PropertyInfo, so a completed load always leaves leadPropertyInfo non-null.
   */
  private PropertyInfos.PropertyInfo findPrimaryProperty(List<PropertyInfos.PropertyInfo> propertyInfoList) {
    if (propertyInfoList != null) {
      for (int i = 0; i < propertyInfoList.size(); i++) {
        PropertyInfos.PropertyInfo propertyInfo = propertyInfoList.get(i);
        if (propertyInfo.isMailingAddress()) {
          return propertyInfo;
        }
      }
    }
    return new PropertyInfos.PropertyInfo();
  }

  /**
   * Needs the bound views and a non-null leadDetailInfo with a lead, since it reads leadUserId.
   * headView is built first because updateVisibility and populateViews both use it.
   */
  private void setupViews() {
    headView = new HeadView(contentView, this, getHostActivity());

    mListingView.setEditFragment(this);
    mInquiriesView.setEditFragment(this);
    updateVisibility();
    populateViews();

    ModuleProvider.getInstance().getLeadPropertyRepo().getLeadProperties(leadDetailInfo.lead.leadUserId).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally(this::rebindAfterLoad)
        .subscribe(this::applyPropertyList);
  }

  private void rebindAfterLoad() throws Exception {
    bindMailingAddressData();
  }

  private void applyPropertyList(List<PropertyInfos.PropertyInfo> propertyList) throws Exception {
    leadPropertyInfo = findPrimaryProperty(propertyList);
  }

  /**
   * position indexes the flat list built in showLabelPicker, where group titles and their items
   * share one sequence.
   */
  private void onLabelSelected(List<String> currentSelectList, AdapterView<?> parent, View view,
                               int position, long id) {
    String selectContent = currentSelectList.get(position);
    leadPropertyInfo.setLabel(selectContent);
    bindMailingAddressData();
  }

  /**
   * If permission is denied and no rationale should be shown, the request will not prompt again,
   * so the user is pointed to settings.
   */
  private void onMailingAddressPermission(Permission permission) throws Exception {
    if (permission.granted) {
      launchPlaceAutocomplete();

    } else if (!permission.shouldShowRequestPermissionRationale) {
      Methods.showToast(R.string.location_permission_guide_in_setting, false);
    }
  }

  private void onMailingAddressPermissionResult(Permission permission) throws Exception {
    if (permission.granted) {
      launchPlaceAutocomplete();

    } else if (!permission.shouldShowRequestPermissionRationale) {
      Methods.showToast(R.string.location_permission_guide_in_setting, false);
    }
  }

  /**
   * Order matters: view data is collected and the keyboard hidden before validating, and the save
   * button is disabled only once validation passes. At most one property, the mailing address,
   * goes into the JSON list. Its street address is rebuilt from its fields before sending.
   */
  private void save() {
    if (leadDetailInfo == null) {
      return;
    }

    collectViewData();
    Methods.hideSoftInput(contentView);

    String errorMsg = getValidationError();

    if (!TextUtils.isEmpty(errorMsg)) {
      Methods.showToast(errorMsg, false);
      return;
    }

    showLoadingView();
    saveTv.setEnabled(false);

    List<PropertyInfos.PropertyInfo> propertyInfoList = new ArrayList<>();
    if (leadPropertyInfo != null) {
      leadPropertyInfo.setMailingAddress(true);
      final String streetAddress = ModuleProvider.getInstance().getLeadPropertyRepo().buildListingTitle(leadPropertyInfo);
      leadPropertyInfo.setStreetAddress(streetAddress);
      propertyInfoList.add(leadPropertyInfo);
    }

    // Request result callback: on success it refreshes dependent data and closes the screen; on
    // error it re-enables Save so the user can retry.
    ServiceProvider.updateLeadProfile(leadDetailInfo, new Gson().toJson(propertyInfoList), new INetResponse() {
      @Override
      public void handleResult(INetRequest req, JsonValue jsonValue) {
        hideLoadingView();
        if (Methods.noError(jsonValue)) {
          Methods.hideSoftInput(contentView);
          Methods.showToast(getHostResources().getString(R.string.lead_profile_edit_save_success_toast), false);
          // Two broadcasts go out: the default update and a phone-specific one. The cached chat
          // user info for the lead is also refreshed.
          LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
          NimUserInfoCache.getInstance().refreshUserInfo(leadDetailInfo.lead.nimAccid, null);
          LeadDetailInfoUpdateBroadcast.sendUpdate("type_update_lead_phone");
          // The host is finished only if the fragment is still attached when the runnable runs.
          runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
              getHostActivity().setResult(Activity.RESULT_OK, null);
              getHostActivity().finish();
            }
          });
        } else {
          runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
              saveTv.setEnabled(true);
            }
          });
          final JsonObject jsonObject = (JsonObject) jsonValue;
          // The status code is read from the nested "status" object; a few codes also carry a
          // "data" array that is read into a string list.
          long status = (int) jsonObject.getJsonObject("status").getNum("code");
          if (status == 700001 || status == 330012) {
            JsonArray jsonArray = jsonObject.getJsonArray("data");
            List<String> mailsList = new ArrayList<>();
            for (int j = 0; j < jsonArray.size(); j++) {
              mailsList.add(String.valueOf(jsonArray.get(j)));
            }
            runOnUiThreadIfAttached(new Runnable() {
              @Override
              public void run() {
              }
            });

          } else if (status == 7000056) {
            JsonArray jsonArray = jsonObject.getJsonArray("data");
            List<String> mailsList = new ArrayList<>();
            for (int j = 0; j < jsonArray.size(); j++) {
              mailsList.add(String.valueOf(jsonArray.get(j)));
            }
            runOnUiThreadIfAttached(new Runnable() {
              @Override
              public void run() {
              }
            });
          }
        }
      }
    });

  }


  /**
   * Pushes leadDetailInfo into the header and both sections. Null checks let this run before any
   * of those views exist.
   */
  private void populateViews() {

    if (leadDetailInfo == null) {
      return;
    }

    if (headView != null) {
      headView.setLeadDetail(leadDetailInfo);
    }

    if (mInquiriesView != null) {
      mInquiriesView.setViewData(leadDetailInfo);
    }

    if (mListingView != null) {
      mListingView.setViewData(leadDetailInfo);
    }
  }

  /**
   * Only the detail is passed; onEnterCreated takes leadId from its lead.
   */
  public static void start(Context context, LeadDetailInfo leadDetailInfo, int requestCode) {
    Bundle bundle = new Bundle();
    bundle.putParcelable(LEAD_DETAIL_INFO_KEY, leadDetailInfo);
    TerminalIAcitvity.launchPageForResult(context, LeadEditFragment.class, bundle,
        requestCode);
  }

  /**
   * Flattens the grouped labels into one list, each group key followed by its items. For groups
   * A:[x,y] and B:[z], the list is [A, x, y, B, z], and position 2 selects "y".
   */
  private void showLabelPicker() {

    Map<String, String[]> sellingStagesByRole = LeadPropertyLabel.getSellingStagesByRole();

    List<String> currentSelectList = new ArrayList<>(sellingStagesByRole.keySet().size() +
        sellingStagesByRole.values().size());
    for (Map.Entry<String, String[]> entry : sellingStagesByRole.entrySet()) {
      currentSelectList.add(entry.getKey());
      currentSelectList.addAll(Arrays.asList(entry.getValue()));
    }

    // With no label the dialog pre-checks position 1. A label not in the list gives indexOf -1.
    int selection = 1;
    if (leadPropertyInfo != null && leadPropertyInfo.getLabel() != null) {
      selection = currentSelectList.indexOf(leadPropertyInfo.getLabel());
    }

    EstateDialog.Builder builder =
        new EstateDialog.Builder(VarComponent.getCurrentActivity());
    builder.setCheckedItems(1, new int[]{selection});
    builder.setGroupedItems(LeadPropertyLabel.getSellingStagesByRole(), (parent, view, position, id) ->
        onLabelSelected(currentSelectList, parent, view, position, id));

    builder.create().show();
  }

  /**
   * Shows the inquiries section for buyer, other, renter and buyer-and-seller leads. Seller leads
   * hide both sections, and any other type leaves visibility unchanged.
   */
  public void updateVisibility() {
    if (leadDetailInfo == null || leadDetailInfo.lead == null) return;

    if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.BUYER.getId() ||
        leadDetailInfo.lead.leadListingType == LeadTypeEnum.OTHER.getId() ||
        leadDetailInfo.lead.leadListingType == LeadTypeEnum.RENTER.getId()) {
      mInquiriesView.setVisibility(View.VISIBLE);
      mListingView.setVisibility(View.GONE);
    } else if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.SELLER.getId()) {
      mInquiriesView.setVisibility(View.GONE);
      mListingView.setVisibility(View.GONE);
    } else if (leadDetailInfo.lead.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
      mInquiriesView.setVisibility(View.VISIBLE);
      mListingView.setVisibility(View.GONE);
    }

    //需要更新下面的视图开关显示
    headView.updateViewsByLeadType();
  }

  @Override
  public View createLeftTitleView(Context context, ViewGroup container) {
    View titleView = super.createLeftTitleView(context, container);
    titleView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (leadDetailInfo != null) {
          CommonCenterDialog centerDialog = new CommonCenterDialog(getHostActivity());
          centerDialog.setTitle(getHostResources().getString(R.string.discard_change_dialog_title));
          centerDialog.setBodyVisible(false);
          centerDialog.setOkText("Yes");
          centerDialog.setCancelText("No");
          centerDialog.setOnOkClickListener(
              new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                  getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                  getHostActivity().finish();
                  GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadprofile_back");
                }
              });
          centerDialog.show();
        } else {
          getHostActivity().setResult(Activity.RESULT_CANCELED, null);
          getHostActivity().finish();
        }
      }
    });
    return titleView;
  }

  @Override
  public View createTitleView(Context context, ViewGroup container) {
    saveTv = TitleBarUtils.createLeftTextButton(getHostActivity(), "Save");
    saveTv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        save();
        GaProvider.trackEvent("Lead Details_Profile Edit", "Save Profile");
        GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadprofile_save");

      }
    });

    return saveTv;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 2) {
        if (mInquiriesView != null && leadDetailInfo != null) {
          mInquiriesView.applyLocationResult(data, leadDetailInfo);
        }
      } else if (requestCode == 17) {
        if (headView != null && leadDetailInfo != null) {
          headView.applyTagResult(data);
        }
      } else if (requestCode == 3) {
        if (mInquiriesView != null && leadDetailInfo != null) {
          mInquiriesView.applyPropertyTypeResult(data, leadDetailInfo);
        }
      } else if (requestCode == 5) {
        if (mListingView != null) {
          mListingView.applyCityResult(data);
        }
      } else if (requestCode == 4) {
        if (mListingView != null && leadDetailInfo != null) {
          mListingView.applyPropertyTypeResult(data, leadDetailInfo);
        }
      } else if (requestCode == 6) {
        if (headView != null) {
          headView.applyCityStateResult(data);
        }
      } else if (requestCode == 18) {
        if (headView != null) {
          headView.applyFamilyMemberResult(data);
        }
      }
      // Kept outside the else-if chain; 4132 is the code used by launchPlaceAutocomplete.
      if (requestCode == 4132) {
        handlePlaceResult(data, leadDetailInfo);
      }

    }
  }

  @Override
  public String getPageName() {
    return "Lead Details Page_Edit Profile";
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.lead_profile_edit_label_rl) {
      showLabelPicker();
    }
  }

  @Override
  public void onEnterCreated(Bundle savedInstanceState) {
    super.onEnterCreated(savedInstanceState);
    // Edits go to the object returned by clone(), not the parcelled instance.
    Bundle args = this.arguments;
    if (args != null) {
      if (args.containsKey(LEAD_ID_KEY)) {
        leadId = this.arguments.getLong(LEAD_ID_KEY);

      }

      if (this.arguments.containsKey(LEAD_DETAIL_INFO_KEY)) {
        LeadDetailInfo leadDetailInfo = this.arguments.getParcelable(LEAD_DETAIL_INFO_KEY);

        if (leadDetailInfo != null) {
          this.leadDetailInfo = leadDetailInfo.clone();
        }

        if (this.leadDetailInfo != null && this.leadDetailInfo.lead != null) {
          leadId = this.leadDetailInfo.lead.leadId;
        }

      }

    }
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The order is required: the layout must be inflated and ButterKnife must bind the fields
    // before setupViews touches mListingView and mInquiriesView.
    contentView = inflater.inflate(R.layout.lead_edit_fragment_layout, null);
    setTitle(getHostResources().getString(R.string.lead_edit_lead_profile_text));
    showLoading((ViewGroup) contentView);
    ButterKnife.bind(this, contentView);
    setupViews();
    return contentView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Disposes the address-row click subscriptions added in bindMailingAddressData.
    if (viewDisposables != null) {
      viewDisposables.dispose();
    }
  }

  /**
   * The hardware back key gets the same discard confirmation as the title-bar arrow. Returning
   * true consumes the key, so the base class does not also handle it.
   */
  @Override
  public boolean onKeyEvent(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (leadDetailInfo != null) {
        CommonCenterDialog centerDialog = new CommonCenterDialog(getHostActivity());
        centerDialog.setTitle(getHostResources().getString(R.string.discard_change_dialog_title));
        centerDialog.setBodyVisible(false);
        centerDialog.setOkText("Yes");
        centerDialog.setCancelText("No");
        centerDialog.setOnOkClickListener(
            new CommonCenterDialog.IOnOKCLickListener() {
              @Override
              public void onOk() {
                getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                getHostActivity().finish();
              }
            });
        centerDialog.show();
      } else {
        getHostActivity().setResult(Activity.RESULT_CANCELED, null);
        getHostActivity().finish();
      }
      return true;
    }
    return super.onKeyEvent(keyCode, event);
  }

  /**
   * Reverse-geocodes the picked place's coordinates and writes street, city, zip, state and
   * country into leadPropertyInfo, creating it if needed. Label, unit and listing id are left as
   * they were. The rows are then redrawn.
   */
  public void handlePlaceResult(Intent data, LeadDetailInfo leadInfo) {
    Place place = Autocomplete.getPlaceFromIntent(data);
    GeoHelper.reverseGeocode(place.getLatLng().latitude, place.getLatLng().longitude,
        new GeoHelper.Callback() {
          @Override
          public void onError(String msg) {
            Log.w("Places-onResult", msg);
            Methods.showToast(msg, true);
          }

          @Override
          public void onSuccess(GeoHelper.AddressInfo result) {
            if (leadPropertyInfo == null) {
              leadPropertyInfo = new PropertyInfos.PropertyInfo();
            }
            leadPropertyInfo.setStreetAddress(result.getStreetAddress());
            leadPropertyInfo.setCity(result.getCity());
            leadPropertyInfo.setZipCode(result.getPostalCode());
            leadPropertyInfo.setState(result.getState());
            leadPropertyInfo.setCountry(result.getCountry());
            bindMailingAddressData();
          }
        });
  }

  @Override
  public void onEnterVisible() {
    super.onEnterVisible();
    if (contentView != null) {
      Methods.hideSoftInput(contentView);
    }
  }
}

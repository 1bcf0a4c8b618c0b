/*
 * Runs a screen for adding a property to a lead or editing an existing one, kept in the shared
 * propertyInfo model. onEnterCreated seeds that model and the add/edit flag from the fragment
 * arguments and gets the repo, which must be set before onViewCreated calls refreshPropertyViews.
 * onViewCreated then fills the views from the model and attaches text watchers that parse each
 * edit back into it. The address comes from Places autocomplete plus reverse geocoding, and the
 * note comes from AddNoteFragment; both return through onActivityResult. Save sends the model to
 * the repo's add or update call, and on success it broadcasts a refresh and finishes the activity.
 */
package com.meltavex.estate.android.people.lead.property;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.jakewharton.rxbinding2.view.RxView;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.property.LeadPropertyLabel;
import com.meltavex.estate.android.core.property.LeadPropertyRepo;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.people.lead.detail.AddNoteFragment;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;
import com.meltavex.estate.android.people.lead.detail.virtualsms.BeforeAfterDotWatcher;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.GeoHelper;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.NumFormatUtil;
import com.meltavex.estate.android.view.EstateDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddOrUpdatePropertyFragment extends BaseFragment {
    @BindView(R.id.layout_address)
    LinearLayout mLayoutAddress;
    @BindView(R.id.tv_address)
    TextView mTvAddress;
    @BindView(R.id.layout_label)
    LinearLayout mLayoutLabel;
    @BindView(R.id.tv_label)
    TextView mTvLabel;
    @BindView(R.id.layout_property_type)
    LinearLayout mLayoutPropertyType;
    @BindView(R.id.tv_property_type)
    TextView mTvPropertyType;
    @BindView(R.id.et_bed_room)
    EditText mEtBedRoom;
    @BindView(R.id.et_bath_room)
    EditText mEtBathRoom;
    @BindView(R.id.et_square_feet)
    EditText mEtSquareFeet;
    @BindView(R.id.et_acreage)
    EditText mEtAcreage;
    @BindView(R.id.et_unit)
    EditText mEtUnit;
    @BindView(R.id.et_price)
    EditText mEtPrice;
    @BindView(R.id.tv_note)
    TextView mTvNote;
    @BindView(R.id.layout_note)
    LinearLayout mLayoutNote;


    /**
     * Holds repo and network subscriptions such as the prefetch, type loading, add and update
     * calls; it is disposed in onDestroyView together with viewDisposables, which holds the
     * address-click stream.
     */
    private CompositeDisposable requestDisposables = new CompositeDisposable();
    private CompositeDisposable viewDisposables = new CompositeDisposable();
    private LeadPropertyRepo repo;
    /**
     * Taken from the "add" argument, which defaults to true; it picks the screen title and whether
     * Save calls addProperty or updateProperty.
     */
    private boolean isAddMode;
    /**
     * Uptime in milliseconds of the last address tap, used by launchPlaceAutocomplete to drop taps
     * that come within 500 ms of the previous one.
     */
    private long lastClickTime = 0;

    /**
     * Model edited by this screen: the text watchers, label and type dialogs, geocoder callback
     * and note result write into it, and refreshPropertyViews reads it; numeric fields use -1 to
     * mean blank.
     */
    PropertyInfos.PropertyInfo propertyInfo = new PropertyInfos.PropertyInfo();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        if (isAddMode) {
            setTitle(getHostActivity().getString(R.string.lead_details_add_property_title));
        } else {
            setTitle(getHostActivity().getString(R.string.lead_details_edit_property_title));
        }
        // Runs before any text watcher is attached, so this first fill of the EditTexts does not
        // parse the text back into the model; later refreshes do go through the watchers.
        refreshPropertyViews();
        // Each tap on the address row passes through RxPermissions.ensureEach, which requests fine
        // location and emits one Permission result per tap to onLocationPermissionResult.
        viewDisposables.add(RxView.clicks(mLayoutAddress)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new RxPermissions(getHostActivity()).ensureEach(Manifest.permission.ACCESS_FINE_LOCATION))
                .subscribe(permission -> onLocationPermissionResult(permission))


        );
        mLayoutLabel.setOnClickListener(view1 -> onLabelClicked(view1));
        mLayoutPropertyType.setOnClickListener(view1 -> onPropertyTypeClicked(view1));
        // Every watcher below re-parses the whole field on each change, so a blank or unparsable
        // field stores -1 in the model at once.
        mEtBedRoom.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The long is narrowed to int, so the blank value of -1 stays -1.
                propertyInfo.setBedRooms((int) getLongValue(mEtBedRoom));
            }
        });
        // Registered ahead of the value watcher on the same field, so it is notified of each
        // change first.
        mEtBathRoom.addTextChangedListener(new BeforeAfterDotWatcher(2, 2));
        mEtBathRoom.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                propertyInfo.setBathRooms(getDoubleValue(mEtBathRoom));
            }
        });
        // getLongValue strips the thousands separators this formatter inserts, so text shown as
        // "12,500" is stored as 12500.
        NumFormatUtil.addThousandsFormatter(mEtSquareFeet);
        mEtSquareFeet.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                propertyInfo.setSquareFeet(getLongValue(mEtSquareFeet));
            }
        });
        NumFormatUtil.addThousandsFormatter(mEtAcreage);
        // Acreage gets both the thousands formatter and a dot watcher, and it is parsed as a
        // double into lot size.
        mEtAcreage.addTextChangedListener(new BeforeAfterDotWatcher(6, 3));
        mEtAcreage.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                propertyInfo.setLotSize(getDoubleValue(mEtAcreage));
            }
        });
        mEtUnit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Unit is stored as trimmed text rather than a number, so clearing the field
                // stores an empty string, not -1.
                propertyInfo.setUnit(s.toString().trim());
            }
        });
        NumFormatUtil.addThousandsFormatter(mEtPrice);
        mEtPrice.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                propertyInfo.setPrice(getLongValue(mEtPrice));
            }
        });
        mLayoutNote.setOnClickListener(view1 -> onNoteClicked(view1));
        // A non-empty listing id marks values provided by MLS. Those fields become non-focusable
        // but stay clickable, so a tap shows the MLS toast instead of opening the keyboard.
        // setOnClickListener replaces the earlier listeners on the address and type rows. The
        // label and note rows stay editable.
        if (!TextUtils.isEmpty(propertyInfo.getListingId())) {
            //mls 不可编辑
            mEtBedRoom.setFocusable(false);
            mEtBedRoom.setClickable(true);
            mEtBedRoom.setLongClickable(false);
            mEtBathRoom.setFocusable(false);
            mEtBathRoom.setClickable(true);
            mEtBathRoom.setLongClickable(false);
            mEtSquareFeet.setFocusable(false);
            mEtSquareFeet.setClickable(true);
            mEtSquareFeet.setLongClickable(false);
            mEtAcreage.setFocusable(false);
            mEtAcreage.setClickable(true);
            mEtAcreage.setLongClickable(false);
            mEtPrice.setFocusable(false);
            mEtPrice.setClickable(true);
            mEtPrice.setLongClickable(false);
            mEtUnit.setFocusable(false);
            mEtUnit.setClickable(true);
            mEtUnit.setLongClickable(false);
            mLayoutAddress.setOnClickListener(mlsClickListener);
            mLayoutPropertyType.setOnClickListener(mlsClickListener);
            mEtBedRoom.setOnClickListener(mlsClickListener);
            mEtBathRoom.setOnClickListener(mlsClickListener);
            mEtSquareFeet.setOnClickListener(mlsClickListener);
            mEtAcreage.setOnClickListener(mlsClickListener);
            mEtPrice.setOnClickListener(mlsClickListener);
            mEtUnit.setOnClickListener(mlsClickListener);
        } else {
            // Only when the values are not from MLS, this starts fetchPropertyTypes on the io
            // scheduler and discards what it emits.
            requestDisposables.add(repo.fetchPropertyTypes()
                    .subscribeOn(Schedulers.io())
                    .subscribe()
            );
        }
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parentView) {
        View view = super.createLeftTitleView(context, parentView);
        // The left title button asks for confirmation before leaving, instead of closing at once.
        view.setOnClickListener(view1 -> showDiscardDialog(view1));

        return view;
    }

    @Override
    public View createTitleView(Context context, ViewGroup parentView) {
        TextView button = TitleBarUtils.createLeftTextButton(getHostActivity(), "Save");
        // The title slot holds a "Save" text button that routes to onSaveClicked.
        button.setOnClickListener(view -> onSaveClicked(view));
        return button;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 4132 is the request code used by launchPlaceAutocomplete; 145 is the code passed to
        // AddNoteFragment in onNoteClicked.
        if (requestCode == 4132) {
            if (resultCode == Activity.RESULT_OK) {
                // Only the coordinates of the chosen place are used: the street, city, zip, state
                // and country are all replaced from the reverse-geocode result.
                Place place = Autocomplete.getPlaceFromIntent(data);
                showLoadingView();
                GeoHelper.reverseGeocode(
                        place.getLatLng().latitude,
                        place.getLatLng().longitude,
                        new GeoHelper.Callback() {

                            @Override
                            public void onError(String message) {
                                // Both callbacks hide the loading view that was shown before the
                                // geocode request.
                                hideLoadingView();
                                Methods.showToast(message, true);
                            }

                            @Override
                            public void onSuccess(GeoHelper.AddressInfo addressInfo) {
                                propertyInfo.setStreetAddress(addressInfo.getStreetAddress());
                                propertyInfo.setCity(addressInfo.getCity());
                                propertyInfo.setZipCode(addressInfo.getPostalCode());
                                propertyInfo.setState(addressInfo.getState());
                                propertyInfo.setCountry(addressInfo.getCountry());
                                hideLoadingView();
                                refreshPropertyViews();
                            }
                        });

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {

                Status status = Autocomplete.getStatusFromIntent(data);
                Methods.showToast(status.getStatusMessage(), true);

            }
        } else if (requestCode == 145) {
            if (resultCode == Activity.RESULT_OK) {
                // The edited note comes back in the "key_content" extra; a result other than
                // RESULT_OK keeps the old note.
                propertyInfo.setNote(data.getStringExtra("key_content"));
                refreshPropertyViews();
            }
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // In edit mode the parcelled PropertyInfo replaces the default empty model; in add mode no
        // parcel is passed and the fresh instance stays.
        PropertyInfos.PropertyInfo transportPropertyInfo = arguments.getParcelable("leadPropertyInfo");
        if (transportPropertyInfo != null) {
            propertyInfo = transportPropertyInfo;
        }
        long leadId = arguments.getLong("leadId", -1);
        long leadUserId = arguments.getLong("leadUserId", -1);
        // Lead ids are filled in only when the model's id is 0. For example,
        // openEditPropertyFragment passes no "leadUserId", so a parcel whose leadUserId is 0 gets
        // the default -1.
        if (propertyInfo.getLeadId() == 0) {
            propertyInfo.setLeadId(leadId);

        }
        if (propertyInfo.getLeadUserId() == 0) {
            propertyInfo.setLeadUserId(leadUserId);
        }

        isAddMode = arguments.getBoolean("add", true);
        // The repo has to be assigned here because refreshPropertyViews, called from
        // onViewCreated, uses it to build the address text.
        repo = ModuleProvider.getInstance().getLeadPropertyRepo();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_details_add_or_update_property, container, false);
        showLoading((ViewGroup) view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both composites are disposed when the view goes away, which cancels any pending add,
        // update or type request along with the click stream.
        viewDisposables.dispose();
        requestDisposables.dispose();
    }

    private void onNoteClicked(View view) {

        // The current note is handed to the note editor, and 145 must match the branch in
        // onActivityResult that stores the returned note.
        AddNoteFragment.start(getHostActivity(),
                propertyInfo.getNote(),
                false, true,
                200,
                145);
    }

    /**
     * Shared by every MLS-locked field and row; it only shows a toast and changes nothing.
     */
    private View.OnClickListener mlsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Methods.showToast("This property value is provided by MLS", true);
        }
    };

    private void onLabelClicked(View view) {
        showLabelDialog();
    }

    /**
     * The position indexes the flattened list built in showLabelDialog, where each group key comes
     * before its labels, so that order must match the grouped items shown by the dialog.
     */
    private void onLabelSelected(List<String> labels, AdapterView<?> parent, View itemView, int position, long id) {

        String label = labels.get(position);
        propertyInfo.setLabel(label);
        refreshPropertyViews();
    }

    private void onPropertyTypeClicked(View view) {
        loadPropertyTypes(propertyInfo.getPropertyType());
    }

    private void onPropertyTypeSelected(List<String> propertyTypes, AdapterView<?> parent, View itemView, int position, long id) {
        String selectedPropertyType = propertyTypes.get(position);
        propertyInfo.setPropertyType(selectedPropertyType);
        refreshPropertyViews();
    }

    private void refreshPropertyViews() {
        mTvAddress.setText(repo.buildShortDescription(propertyInfo));
        // An empty label is replaced with "Home" in the model itself, so it is saved even if the
        // user never opens the label dialog.
        if (TextUtils.isEmpty(propertyInfo.getLabel())) {
            propertyInfo.setLabel("Home");
        }
        mTvLabel.setText(propertyInfo.getLabel());
        // Property type is stored comma-separated and shown with a space after each comma, so
        // "Condo,Townhouse" displays as "Condo, Townhouse".
        mTvPropertyType.setText(propertyInfo.getPropertyType() == null ? "" : propertyInfo.getPropertyType().replace(",", ", "));
        mTvNote.setText(propertyInfo.getNote());
        // setLongText and setDoubleText show -1 as an empty field. Because the watchers are
        // attached by now, each setText here parses the formatted text back into the same field.
        setLongText(propertyInfo.getBedRooms(), mEtBedRoom);
        setDoubleText(propertyInfo.getBathRooms(), mEtBathRoom);
        setLongText(propertyInfo.getSquareFeet(), mEtSquareFeet);
        setDoubleText(propertyInfo.getLotSize(), mEtAcreage);
        setLongText(propertyInfo.getPrice(), mEtPrice);
        mTvNote.setText(propertyInfo.getNote());
        mEtUnit.setText(propertyInfo.getUnit());
    }

    /**
     * Property types are requested from the repo on every tap of the row; on success the dialog
     * opens with the current type preselected, and an API error shows its message.
     */
    private void loadPropertyTypes(String selectedPropertyType) {
        requestDisposables.add(repo.getPropertyTypes()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(propertyTypes -> {

                    showPropertyTypeDialog(selectedPropertyType, propertyTypes);
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
    }

    private void showLabelDialog() {

        Map<String, String[]> stagesByRole = LeadPropertyLabel.getStagesByRole();
        // The list is built as each map key followed by that key's labels. For example, {A:[x,y],
        // B:[z]} becomes [A, x, y, B, z], so label y has index 2. The constructor argument only
        // sets the initial capacity.
        List<String> flatLabels = new ArrayList<>(stagesByRole.keySet().size() + stagesByRole.values().size());
        Set<Map.Entry<String, String[]>> entries = stagesByRole.entrySet();
        for (Map.Entry<String, String[]> entry : entries) {
            flatLabels.add(entry.getKey());
            flatLabels.addAll(Arrays.asList(entry.getValue()));
        }
        // A null label preselects index 1; a label that is not in the list gives -1 from indexOf.
        int selectedLabelIndex = propertyInfo.getLabel()==null?1:flatLabels.indexOf(propertyInfo.getLabel());

        EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
        builder.setCheckedItems(1, new int[]{selectedLabelIndex});
        // getStagesByRole is called again here, so the indexes agree with flatLabels only if both
        // calls iterate their entries in the same order.
        builder.setGroupedItems(LeadPropertyLabel.getStagesByRole(),
                (parent,view,position,id)->onLabelSelected(flatLabels,parent,view,position,id));
        builder.create().show();
    }

    /**
     * Choosing "Yes" finishes the host activity without saving; "No" only closes the dialog.
     */
    private void showDiscardDialog(View view) {
        CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
        dialog.setTitle(getHostResources().getString(R.string.discard_change_dialog_title));
        dialog.setBodyVisible(false);
        dialog.setOkText("Yes");
        dialog.setCancelText("No");
        dialog.setOnOkClickListener(() -> onDiscardConfirmed());
        dialog.show();
    }

    private void onDiscardConfirmed() {
        getHostActivity().finish();
    }

    private void onSaveClicked(View view) {

        // Keyboards are hidden before saving. The analytics event is logged only for adds, and it
        // is logged on the tap, before the request finishes.
        hideKeyboards();
        if (isAddMode) {
            addProperty();
            GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_addproperty_save");

        } else {
            updateProperty();
        }
    }


    private void updateProperty() {
        // The short description built from the address fields must be non-empty; otherwise a toast
        // is shown and nothing is sent.
        if (TextUtils.isEmpty(repo.buildShortDescription(propertyInfo))) {
            Methods.showToast("Please input the property address", true);
            return;
        }
        showLoadingView();
        // doFinally hides the loading view after either success or an API error; an error only
        // shows its message, and the screen stays open for another try.
        requestDisposables.add(repo.updateLeadProperty(propertyInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideLoadingView())
                .subscribe(() -> {
                    onUpdateSuccess();
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
    }

    /**
     * Applies the same address check and loading handling as updateProperty, but calls
     * addLeadProperty.
     */
    private void addProperty() {
        if (TextUtils.isEmpty(repo.buildShortDescription(propertyInfo))) {
            Methods.showToast("Please input the property address", true);
            return;
        }

        showLoadingView();
        requestDisposables.add(repo.addLeadProperty(propertyInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> hideLoadingView())
                .subscribe(() -> {
                    onAddSuccess();
                }, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );

    }

    private void onUpdateSuccess() throws Exception {

        // The broadcast asks lead-detail screens to reload before this activity finishes.
        LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
        getHostActivity().finish();
        Methods.showToast("Edited Property Successfully", true);
    }

    private void onAddSuccess() throws Exception {
        LeadDetailInfoUpdateBroadcast.sendDefaultUpdate();
        getHostActivity().finish();
        Methods.showToast("Added Property Successfully", true);
        // After an add, the bus event "jump_to_property_tab" is also posted, which an update does
        // not do.
        BusProvider.getInstance().post("jump_to_property_tab");
    }

    /**
     * Add mode passes no parcel, so onEnterCreated keeps the fresh model and fills in both lead
     * ids.
     */
    public static void openAddPropertyFragment(Context context, long leadId, long leadUserId) {
        Bundle args = new Bundle();
        args.putBoolean("add", true);
        args.putLong("leadId", leadId);
        args.putLong("leadUserId", leadUserId);
        TerminalIAcitvity.launchPage(context, AddOrUpdatePropertyFragment.class, args);
    }

    /**
     * Edit mode passes the existing property but no leadUserId, so the parcel's own leadUserId is
     * kept unless it is 0.
     */
    public static void openEditPropertyFragment(Context context, long leadId, PropertyInfos.PropertyInfo propertyInfo) {
        Bundle args = new Bundle();
        args.putParcelable("leadPropertyInfo", propertyInfo);
        args.putLong("leadId", leadId);
        args.putBoolean("add", false);
        TerminalIAcitvity.launchPage(context, AddOrUpdatePropertyFragment.class, args);
    }


    private void launchPlaceAutocomplete() {

        // ignore repeated clicks within 500 ms
        long uptimeMillis = SystemClock.uptimeMillis();
        // The timestamp is updated even when a tap is dropped. For example, taps at 1000, 1400 and
        // 1800 ms launch only at 1000, because each later tap is within 500 ms of the previous
        // one.
        if (uptimeMillis - lastClickTime <= 500) {
            lastClickTime = uptimeMillis;
            return;
        }
        lastClickTime = uptimeMillis;
        try {
            // LAT_LNG must be among the requested fields, because onActivityResult reverse
            // geocodes the place's coordinates.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(getHostActivity());
            this.startActivityForResult(intent, 4132);
        } catch (Exception e) {
            Methods.showToast(R.string.appointment_google_service_not_avalible, false);
            e.printStackTrace();
            Crashlytics.logException(e);
        }

    }

    private void onLocationPermissionResult(Permission permission) throws Exception {
        // When the permission is denied and the rationale flag is false, a toast points the user
        // to the settings; a denial with the rationale flag set is silent.
        if (permission.granted) {
            launchPlaceAutocomplete();
        } else if (!permission.shouldShowRequestPermissionRationale) {
            Methods.showToast(R.string.location_permission_guide_in_setting, false);

        }
    }

    /**
     * Leaves beforeTextChanged and afterTextChanged empty, so each field's watcher only overrides
     * onTextChanged.
     */
    abstract class SimpleTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

    }

    /**
     * -1 is the blank value and shows as empty text; other values are formatted by NumFormatUtil,
     * then trailing zeros are trimmed by LeadDetailUtil.
     */
    private void setDoubleText(double value, EditText text) {
        if (value == -1D) {
            text.setText("");
        } else {
            text.setText(LeadDetailUtil.trimTrailingZeros(NumFormatUtil.formatDouble(value)));
        }

    }

    private void setLongText(long value, EditText text) {
        if (value == -1) {
            text.setText("");
        } else {
            text.setText(NumFormatUtil.formatLong(value));
        }
    }

    /**
     * Returns -1 for empty or unparsable text, after stripping thousands separators; for example,
     * "12,500" gives 12500, and "abc" gives -1.
     */
    final long getLongValue(EditText text) {
        if (TextUtils.isEmpty(text.getText().toString())) {
            return -1;
        } else {
            try {
                return Long.valueOf(NumFormatUtil.removeThousandsSeparators(text.getText().toString()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    /**
     * Works like getLongValue but parses a double; blank or invalid text gives -1.
     */
    final double getDoubleValue(EditText text) {
        if (TextUtils.isEmpty(text.getText().toString())) {
            return -1D;
        } else {
            try {
                return Double.parseDouble(NumFormatUtil.removeThousandsSeparators(text.getText().toString()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1D;
            }
        }
    }

    private void showPropertyTypeDialog(String selectedPropertyType, List<String> propertyTypes) throws Exception {
        int[] checkedIndexs = null;
        // For a multi-type value, only the first type is preselected. For example,
        // "Condo,Townhouse" checks "Condo" if the list contains it; an empty or unknown type
        // leaves nothing checked.
        if (!TextUtils.isEmpty(selectedPropertyType)) {
            if (selectedPropertyType.contains(",")) {
                selectedPropertyType = selectedPropertyType.split(",")[0];
            }
            if (propertyTypes.contains(selectedPropertyType)) {
                checkedIndexs = new int[]{propertyTypes.indexOf(selectedPropertyType)};
            } else {
                checkedIndexs = null;
            }
        }
        EstateDialog.Builder builder = new EstateDialog.Builder(getHostActivity());
        builder.setCheckedItems(1, checkedIndexs);
        builder.setItems(propertyTypes.toArray(new String[0]),
                (parent, view, position, id) -> onPropertyTypeSelected(propertyTypes, parent, view, position, id));
        builder.create().show();
    }



    /**
     * Every numeric field and the unit field are covered, so the keyboard closes whichever of them
     * has focus when Save is tapped.
     */
    private void hideKeyboards() {
        Methods.hideSoftInput(mEtAcreage);
        Methods.hideSoftInput(mEtBathRoom);
        Methods.hideSoftInput(mEtBedRoom);
        Methods.hideSoftInput(mEtSquareFeet);
        Methods.hideSoftInput(mEtPrice);
        Methods.hideSoftInput(mEtUnit);
    }

}

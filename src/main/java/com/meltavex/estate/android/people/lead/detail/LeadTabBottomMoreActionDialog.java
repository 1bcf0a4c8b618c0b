/*
 * Shows a bottom sheet of "add" actions for one lead and sends each tap to the matching screen,
 * plus analytics events. The constructor copies the lead's id, type and flags out of
 * LeadDetailInfo into fields, and the click handlers read only those fields. The document action
 * opens a second picker dialog that asks for permissions and starts a camera, album, Dropbox or
 * Google Drive flow. The public onCameraPhotoTaken, onDropboxResult and onGoogleDriveResult
 * methods take those flows' results and apply a size check before opening the upload screen.
 * Property and alert lookups run as RxJava requests whose disposables are cancelled on dismiss,
 * and show/dismiss report visibility only when built with a live Activity.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.dropbox.chooser.android.DbxActivity;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.property.LeadPropertyRepo;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.people.lead.appointment.EditAppointmentFragment;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInfo;
import com.meltavex.estate.android.people.lead.detail.model.SmartPlanPreview;
import com.meltavex.estate.android.people.lead.document.LeadUploadDocumentFragment;
import com.meltavex.estate.android.people.lead.dripmail.detail.DripTabFragment;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanTemplateFragment;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanTemplateTabFragment;
import com.meltavex.estate.android.people.lead.property.AddOrUpdatePropertyFragment;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.transaction.document.googleDrive.GoogleDrivePickFileActivity;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;
import com.meltavex.estate.utils.CameraCaptureUtil;
import com.meltavex.estate.utils.FileUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LeadTabBottomMoreActionDialog extends Dialog implements View.OnClickListener {

    /**
     * Notified when the dialog is shown or dismissed.
     */
    public interface IDialogIsShow {
        /**
         * @param isShow true when the dialog was shown, false when it was dismissed
         */
        void onVisibilityChanged(boolean isShow);
    }

    /**
     * Rebuilt on every call to showUpgradeDialog; it keeps only the most recent builder.
     */
    private UpgradeEmptyDialog.Builder upgradeBuilder;
    private TextView apptText, taskText, noteLogText, docText, smartText, dripText, propertyText, engagementText;
    private RelativeLayout bottomDialogLayout;
    /**
     * Built once in initActionDialogs: documentDialog picks a document source and alertDialog
     * chooses between a property alert and a market snapshot for non-seller leads.
     */
    private EstateDialog alertDialog, documentDialog;
    /**
     * Created lazily the first time the drip action is tapped for a lead whose leadStatus is not
     * 1, then reused on later taps.
     */
    private CommonCenterDialog dripDialog;
    private Context context;
    /**
     * Copied from detailInfo.lead.leadListingType and compared with LeadTypeEnum.SELLER's id to
     * pick the engagement label and the alert flow.
     */
    private int leadType;
    private LeadDetailInfo detailInfo;
    private View rootView, lineEngagement;
    private long leadId;
    private ArrayList<SmartPlanPreview> smartPlans;
    private LinearLayout docLayout;
    private ImageView docIcon;
    private boolean isPrimaryFlag;
    private boolean belongsToLeadPond;
    private boolean isOwnerFlag;
    private RxPermissions permissions;
    /**
     * Set by launchCamera to the name CameraCaptureUtil returns, then joined to the pictures
     * directory in onCameraPhotoTaken, so both calls must happen on the same dialog instance.
     */
    private String cameraFilePath;
    private IDialogIsShow showListener;
    private LeadPropertyRepo propertyRepo;
    /**
     * At most one request of each kind is pending: a new request disposes the previous one, and
     * dismiss disposes both.
     */
    private Disposable propertyDisposable, alertDisposable;

    /**
     * Defaults to 1, so with no detail info the drip action opens the drip screen instead of the
     * info dialog; loadDetailInfo overwrites it from dripSubscribe.
     */
    private int leadStatus = 1;

    /**
     * Uses the PeopleGroupDialog style; the private constructor does all of the setup.
     */
    public LeadTabBottomMoreActionDialog(@NonNull Context context, LeadDetailInfo detailInfo, IDialogIsShow listener) {
        this(context, detailInfo, listener, R.style.PeopleGroupDialog);
    }

    /**
     * Order matters here: initViews must fill the view fields before bindClickListeners attaches
     * to them, and loadDetailInfo must set leadType before it is compared with the seller id
     * below.
     */
    private LeadTabBottomMoreActionDialog(@NonNull Context context, LeadDetailInfo detailInfo, IDialogIsShow listener,
            @StyleRes int themeId) {
        super(context, themeId);
        cameraFilePath = "";
        this.context = context;
        this.detailInfo = detailInfo;
        this.showListener = listener;

        rootView = View.inflate(context, R.layout.lead_tab_bottom_more_action_dialog, null);
        initViews();
        initActionDialogs();
        bindClickListeners();
        loadDetailInfo();

        propertyRepo = ModuleProvider.getInstance().getLeadPropertyRepo();
        // Seller leads get the market-snapshot wording, and every other lead type, including the 0
        // left when detailInfo is null, gets the alert wording.
        if (leadType == LeadTypeEnum.SELLER.getId()) {
            engagementText.setText("Add a Market Snapshot");
        } else {
            engagementText.setText("Add an Alert");
        }

        // Whether the lead has any e-mail address.
        boolean isHasEmail = detailInfo != null && detailInfo.emails != null && detailInfo.emails.size() > 0;
        // The engagement button needs buyer alerts, an alert subscription, an e-mail and a site.
        if (SettingManager.getInstance().isShowBuyerAlert() && SettingManager.getInstance().isAlertSubscribed()
                && isHasEmail && SettingManager.getInstance().hasSite()) {
            // The engagement button and its divider line are shown or hidden together, so they
            // stay consistent in the layout.
            engagementText.setVisibility(View.VISIBLE);
            lineEngagement.setVisibility(View.VISIBLE);
        } else {
            engagementText.setVisibility(View.GONE);
            lineEngagement.setVisibility(View.GONE);
        }
    }

    /**
     * The document picker's positions 0 to 3 must follow the order of
     * R.array.lead_doc_add_actions, because the switch maps each index to one source.
     */
    private void initActionDialogs() {
        // Document source picker.
        String[] docArray = context.getResources().getStringArray(R.array.lead_doc_add_actions);
        documentDialog = new EstateDialog.Builder(context).setItems(docArray,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0: // camera
                                // The RxPermissions instance is created lazily on the current app
                                // activity and shared by the camera and album cases.
                                if (permissions == null) {
                                    permissions = new RxPermissions(VarComponent.getAppActivity());
                                }
                                // Camera capture needs the camera and both storage permissions; a
                                // refusal leads to a toast that points the user to settings.
                                permissions.request(Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .subscribe(granted -> onCameraPermissionResult(granted));
                                break;

                            case 1: // photo album OR gallery
                                if (permissions == null) {
                                    permissions = new RxPermissions(VarComponent.getAppActivity());
                                }
                                // The results are collected into a list so
                                // onStoragePermissionResult can require every emitted result to be
                                // true before opening the album.
                                permissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .toList().subscribe(permissions -> onStoragePermissionResult(permissions));
                                break;

                            case 2: // DropBox
                                // Opens the Dropbox chooser; its result comes back through
                                // onDropboxResult, which applies the size check.
                                DbxActivity.launch(VarComponent.getAppActivity(), 43981);
                                String category = "Lead Details Page_Add";
                                String action = "Document";
                                String label = "Select Dropbox";
                                GaProvider.trackEventWithLabel(category, action, label);
                                String event = "Leaddetail_bottom";
                                String property = "Detail_adddocument_dropbox";
                                GaProvider.logFirebaseEvent(event, property);
                                break;
                            case 3: // Google Drive
                                // Opens the Google Drive file picker; the chosen file comes back
                                // through onGoogleDriveResult as a DocumentModel.
                                GoogleDrivePickFileActivity.showForUploadDetailed(context, -1, 1,
                                        65285);
                                // The variables declared in case 0 are still in scope here, so
                                // this case assigns to them instead of declaring new ones.
                                category = "Lead Details Page_Add";
                                action = "Document";
                                label = "Select Google Drive";
                                GaProvider.trackEventWithLabel(category, action, label);
                                event = "Leaddetail_bottom";
                                property = "Detail_adddocument_googledrive";
                                GaProvider.logFirebaseEvent(event, property);
                                break;
                        }
                    }

                    // The analytics events are logged only after permission is granted and the
                    // camera has been launched; a denial records nothing.
                    private void onCameraPermissionResult(Boolean granted) throws Exception {
                        if (granted) {
                            launchCamera();
                            String category = "Lead Details Page_Add";
                            String action = "Document";
                            String label = "Select Camera";
                            GaProvider.trackEventWithLabel(category, action, label);
                            String event = "Leaddetail_bottom";
                            String property = "Detail_adddocument_camera";
                            GaProvider.logFirebaseEvent(event, property);
                        } else {
                            Methods.showToast(
                                    R.string.camera_and_storage_permission_guide_in_setting,
                                    true);
                        }
                    }

                    private void onStoragePermissionResult(List<Boolean> permissions) throws Exception {
                        // Reduces the list with all(p -> p), so one false result blocks the album;
                        // blockingGet returns at once because the list is already built.
                        Boolean hasPermission = Observable.fromIterable(permissions).all(p -> p).blockingGet();
                        if (hasPermission) {
                            openAlbum();
                            String category = "Lead Details Page_Add";
                            String action = "Document";
                            String label = "Select Album";
                            GaProvider.trackEventWithLabel(category, action, label);
                            String event = "Leaddetail_bottom";
                            String property = "Detail_adddocument_album";
                            GaProvider.logFirebaseEvent(event, property);
                        } else {
                            Methods.showToast(R.string.storage_permission_guide_in_setting, true);
                        }
                    }
                }).create();

        // Property Alert / Market Snapshot picker.
        alertDialog = new EstateDialog.Builder(context).setCheckedItems(1, null)
                .setItems(new String[]{"Property Alert", "Market Snapshot"},
                        (parent, view, position, id) -> onAlertItemClick(parent, view, position, id)).create();
    }

    /**
     * Fetches a page URL for this lead on an IO thread and opens it in a web view on the main
     * thread; the type argument is 2 for a property alert and 1 for a market snapshot. A failure
     * shows the API error message as a toast.
     */
    private void requestAlert(int type) {
        // Disposing the previous request first means a quick second tap cannot open two web views.
        if (alertDisposable != null) {
            alertDisposable.dispose();
        }
        alertDisposable = ModuleProvider.getInstance().getLeadRepo()
                .getLeadPageUrl(leadId, leadType, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> openUrl(token), new APIErrorConsumer() {
                    @Override protected void handleError(APIException error) {
                        Methods.showToast(error.getMsg(), true);
                    }
                });
    }

    /**
     * docLayout gets the listener instead of docText, so a tap anywhere in the document row, icon
     * included, reaches the ll_lead_tab_bottom_doc case.
     */
    private void bindClickListeners() {
        apptText.setOnClickListener(this);
        taskText.setOnClickListener(this);
        noteLogText.setOnClickListener(this);
        smartText.setOnClickListener(this);
        dripText.setOnClickListener(this);
        bottomDialogLayout.setOnClickListener(this);
        docLayout.setOnClickListener(this);
        propertyText.setOnClickListener(this);
        engagementText.setOnClickListener(this);

        // Lite-version users never see the add-property action.
        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isLiteVersion() == true) {
            propertyText.setVisibility(View.GONE);
        }
    }

    /**
     * Stops at 100 properties: a lead with 99 goes on to the add screen, while one with 100 or
     * more gets only a toast.
     */
    private void onPropertiesLoaded(List properties) throws Exception {
        if (properties.size() >= 100) {
            Methods.showToast("No more than 100 properties are supported for each lead", true);
            return;
        }

        Context context = getContext();
        // detailInfo.lead is not null here, because the property click case checks it before
        // starting the request that leads here.
        LeadInfo leadInfo = detailInfo.lead;
        AddOrUpdatePropertyFragment.openAddPropertyFragment(context, leadInfo.leadId, leadInfo.leadUserId);
    }

    /**
     * Converts the byte count with FileUtils.unitFileSize using unit argument 3 and rejects
     * anything strictly above 10 with a toast. A converted size of exactly 10 passes.
     */
    private boolean isFileSizeAllowed(long fileSize) {

        final double MAX_DOC_SIZE = 10;

        double actualDocSize = FileUtils.unitFileSize(fileSize, 3);

        if (actualDocSize > MAX_DOC_SIZE) {
            Methods.showToast(R.string.tip_doc_too_large, false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * When detailInfo is null every field keeps its default: leadId 0, leadType 0, all flags
     * false, leadStatus 1 and smartPlans null. A null lead skips only the id and type.
     */
    private void loadDetailInfo() {
        if (detailInfo != null) {
            if (detailInfo.lead != null) {
                this.leadId = detailInfo.lead.leadId;
                this.leadType = detailInfo.lead.leadListingType;
            }

            // The flags are read later by onClick: belongsToLeadPond blocks appointments and
            // tasks, isOwnerFlag is passed to the note and upload screens, and leadStatus picks
            // the drip flow.
            isPrimaryFlag = detailInfo.hasLender;
            belongsToLeadPond = detailInfo.belongLeadPond;
            isOwnerFlag = detailInfo.displayShareWithButton;
            leadStatus = detailInfo.dripSubscribe;

            smartPlans = detailInfo.smartSuggestions;
        }
    }

    private void initViews() {
        apptText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_appt);
        taskText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_task);
        noteLogText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_note_log);
        docText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_doc);
        smartText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_smart);
        dripText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_drip);
        bottomDialogLayout = (RelativeLayout) rootView.findViewById(R.id.rl_lead_tab_bottom_dialog);
        docLayout = (LinearLayout) rootView.findViewById(R.id.ll_lead_tab_bottom_doc);
        docIcon = (ImageView) rootView.findViewById(R.id.iv_bottom_doc_icon);
        propertyText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_property);
        engagementText = (TextView) rootView.findViewById(R.id.tv_lead_tab_bottom_engagement);
        lineEngagement = rootView.findViewById(R.id.line_engagement);

        // The smart-plan action is always visible, while the drip action is always hidden here,
        // whatever the drip subscription state.
        smartText.setVisibility(View.VISIBLE);

        // Show the upgrade icon when lead documents are not enabled.
        if (!SettingManager.getInstance().isLeadDocumentEnabled()) {
            docIcon.setVisibility(View.VISIBLE);
        }

        dripText.setVisibility(View.GONE);
    }

    /**
     * A tap that ClickUtil.isFastClick flags is ignored entirely. Every other handled case closes
     * this dialog, either at once or, for properties with a known lead, once the request finishes.
     */
    @Override public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_lead_tab_bottom_appt:
                // Leads in the lead pond cannot get appointments or tasks; the user sees a toast,
                // and the sheet still closes.
                if (!belongsToLeadPond) {
                    EditAppointmentFragment.startForResult(context, leadId, null,
                            1,
                            9);
                    String category = "Lead Details Page_Add";
                    String action = "Appointment";
                    String label = "Add Appt";
                    GaProvider.trackEventWithLabel(category, action, label);
                    String event = "Leaddetail_bottom";
                    String property = "Detail_addappt";
                    GaProvider.logFirebaseEvent(event, property);
                } else {
                    Methods.showToast(R.string.lead_belong_lead_pond, false);
                }
                dismiss();
                break;
            case R.id.tv_lead_tab_bottom_task:
                if (!belongsToLeadPond) {
                    EditLeadTaskFragment.startWithLeadForResult(context, leadId,
                            8,
                            1);
                    String category = "Lead Details Page_Add";
                    String action = "Task";
                    String label = "Add Task";
                    GaProvider.trackEventWithLabel(category, action, label);
                    String event = "Leaddetail_bottom";
                    String property = "Detail_addtask";
                    GaProvider.logFirebaseEvent(event, property);
                } else {
                    Methods.showToast(R.string.lead_belong_lead_pond, false);
                }
                dismiss();
                break;
            case R.id.tv_lead_tab_bottom_note_log: {
                AddLogNoteActivity
                        .startForResult(context, leadId, detailInfo != null ? detailInfo.buildPhoneFamilyMembers() : null,
                                isOwnerFlag, 20);
                dismiss();
                String category = "Lead Details Page_Add";
                String action = "Note/Log";
                String label = "Add Note/Log";
                GaProvider.trackEventWithLabel(category, action, label);
                String event = "Leaddetail_bottom";
                String property = "Detail_addnote";
                GaProvider.logFirebaseEvent(event, property);
                break;
            }
            case R.id.tv_lead_tab_bottom_smart: {
                // Lite users get the single template screen without suggestions; other users get
                // the tabbed screen seeded with the smart plan suggestions from detailInfo.
                if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isLiteVersion() == true) {
                    SmartPlanTemplateFragment.launchForResult(context, leadId, leadType, 17);
                } else {
                    SmartPlanTemplateTabFragment
                            .launchForResult(context, leadId, leadType, smartPlans,
                                    17);
                }

                String category = "Lead Details Page_Add";
                String action = "Smart Pan";
                String label = "Add Smart Plan";
                GaProvider.trackEventWithLabel(category, action, label);
                String event = "Leaddetail_bottom";
                String property = "Detail_addsmartplan";
                GaProvider.logFirebaseEvent(event, property);
                dismiss();
                break;
            }
            case R.id.tv_lead_tab_bottom_drip:
                // A leadStatus of 1 opens the drip screen; any other value shows an information
                // dialog with a single OK button.
                if (leadStatus == 1) {
                    DripTabFragment
                            .startForResult(context, leadId, 18);
                } else {
                    if (dripDialog == null) {
                        dripDialog = new CommonCenterDialog(context);
                        dripDialog.setBody(context.getResources()
                                .getString(R.string.drip_right_button_dialog_body));
                        dripDialog.setTitleVisible(false);
                        dripDialog.setCancelVisible(false);
                        dripDialog.setOkText(context.getResources().getString(R.string.OK));
                    }
                    dripDialog.show();
                }
                dismiss();
                break;

            case R.id.ll_lead_tab_bottom_doc:

                // With lead documents enabled the source picker opens, unless it is already
                // showing. Otherwise the upgrade dialog appears. The picker is its own dialog, so
                // closing this sheet right after leaves it open.
                if (SettingManager.getInstance().isLeadDocumentEnabled()) {
                    if (!documentDialog.isShowing()) {
                        documentDialog.show();
                        String category = "Lead Details Page_Add";
                        String action = "Document";
                        String label = "Add Document";
                        GaProvider.trackEventWithLabel(category, action, label);
                        String event = "Leaddetail_bottom";
                        String property = "Detail_adddocument";
                        GaProvider.logFirebaseEvent(event, property);
                    }
                } else {
                    showUpgradeDialog();
                }

                dismiss();
                break;

            case R.id.tv_lead_tab_bottom_property:
                if (detailInfo != null && detailInfo.lead != null) {
                    if (propertyDisposable != null) {
                        propertyDisposable.dispose();
                    }
                    // The sheet stays open while properties load and closes in doFinally, after
                    // the result or error has been handled. Calling dismiss earlier would dispose
                    // this request, because dismiss disposes propertyDisposable.
                    propertyDisposable = propertyRepo
                            .getLeadProperties(this.detailInfo.lead.leadUserId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> dismiss())
                            .subscribe(properties -> onPropertiesLoaded(properties),
                                    new APIErrorConsumer() {
                                        @Override protected void handleError(APIException error) {
                                            Methods.showToast(error.getMsg(), true);
                                        }
                                    });
                    String event = "Leaddetail_bottom";
                    String property = "Detail_addproperty";
                    GaProvider.logFirebaseEvent(event, property);
                } else {
                    // Without a known lead, the add-property screen opens with -1 for both ids and
                    // no property count check.
                    dismiss();
                    AddOrUpdatePropertyFragment.openAddPropertyFragment(getContext(), -1, -1);
                }
                break;
            case R.id.tv_lead_tab_bottom_engagement:
                // dismiss runs before requestAlert, because dismiss disposes alertDisposable and
                // would cancel the new request if called afterwards.
                dismiss();
                // alert dialog.
                if (leadType == LeadTypeEnum.SELLER.getId()) {
                    requestAlert(1);
                } else if (!alertDialog.isShowing()) {
                    alertDialog.show();
                }
                String event = "Leaddetail_bottom";
                String property = "Detail_addalert_click";
                GaProvider.logFirebaseEvent(event, property);
                break;
            default:
                break;
        }
    }

    /**
     * The upgrade content gets true as its enterprise flag only when the current user's account
     * level is 0.
     */
    private void showUpgradeDialog() {
        upgradeBuilder =
                new UpgradeEmptyDialog.Builder(context,
                        getOwnerActivity());

        boolean isEnterpriseAccount = false;

        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().getAccountLevel() == 0) {
            isEnterpriseAccount = true;
        }

        upgradeBuilder.setContent(R.drawable.upgrade_dialog_background_green, R.string.upgrade_document_body,
                isEnterpriseAccount, 60).build().show();
    }

    /**
     * rootView is inflated in the constructor, so the content view is ready before onCreate runs.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rootView);
    }

    @Override public void show() {
        // With a non-Activity context, or a finishing Activity, nothing is shown and the listener
        // is not notified.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        // The sheet spans the full display width and the display height minus 69dp, and is raised
        // 49dp from the bottom edge. For example, if dpToPx gives 207 and 147 on a 2000-pixel-tall
        // display, the height is 1793 and y is 147.
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = (int) (d.getWidth() * 1.0);
        p.height = (int) ((d.getHeight() * 1.0) - Methods.dpToPx(getContext(), 69));
        p.y = Methods.dpToPx(getContext(), 49);
        window.setAttributes(p);
        if (showListener != null) {
            showListener.onVisibilityChanged(true);
        }
    }

    @Override public void dismiss() {
        // Pending requests are cancelled before the Activity check, so they are disposed even when
        // the dismissal itself is skipped.
        if (propertyDisposable != null) {
            propertyDisposable.dispose();
        }
        if (alertDisposable != null) {
            alertDisposable.dispose();
        }
        // This mirrors the guard in show(), so the listener gets false only after a real
        // dismissal.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        super.dismiss();
        if (showListener != null) {
            showListener.onVisibilityChanged(false);
        }
    }

    /**
     * Handles a finished camera capture using the name saved by launchCamera. The file is
     * announced to the media scanner before its image id is looked up, and the upload screen opens
     * only if the size check passes.
     */
    public void onCameraPhotoTaken() {
        String photoUrl = Methods.getPicturesDirPath(null) + File.separator + cameraFilePath;

        Intent scannerIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        File file = new File(photoUrl);
        // File.length() returns 0 for a missing file, so a missing photo still passes the size
        // check.
        long fileSize = file.length();
        if (isFileSizeAllowed(fileSize)) {
            Uri uri = Uri.fromFile(file);
            scannerIntent.setData(uri);

            Context localContext = context;
            if (localContext != null) {
                localContext.sendBroadcast(scannerIntent);
            }
            int imgId = MultiImageManager
                    .queryImageId(EstateApplication.getContext(), photoUrl);

            PhotoInfoModel photoInfo = new PhotoInfoModel(imgId, photoUrl);
            LeadUploadDocumentFragment
                    .start(context, photoInfo, null, leadId, isOwnerFlag,
                            65282);
        }
    }

    private void launchCamera() {
        cameraFilePath = CameraCaptureUtil
                .startCamera(VarComponent.getAppActivity(), 65281);
    }

    private void openAlbum() {
        // Only the first picked photo is used; an empty or null selection and a cancel both do
        // nothing.
        VarComponent.getAppActivity().pickPhoto(new PhotoManager.PickListener() {
            @Override
            public void onPicked(ArrayList<PhotoInfoModel> selected) {

                PhotoInfoModel photoInfo = null;
                if (null == selected || selected.size() <= 0) {
                    return;
                }
                photoInfo = selected.get(0);
                String photoUrl = photoInfo.path;
                File file = new File(photoUrl);

                long fileSize = file.length();
                if (isFileSizeAllowed(fileSize)) {
                    LeadUploadDocumentFragment
                            .start(context, photoInfo, null, leadId, isOwnerFlag,
                                    65283);
                }
            }

            @Override
            public void onCancel() {
            }
        }, 1, PhotoManager.getDefaultMaxCount());
    }

    /**
     * Reads the Dropbox chooser's url, name and size extras. The size check runs first and may
     * show a toast even when the url turns out empty and nothing is uploaded.
     */
    public void onDropboxResult(Intent data) {
        if (data == null) {
            return;
        }
        Bundle extras = data.getExtras();
        String url = extras.getString("url");
        String name = extras.getString("name");
        long size = extras.getLong("size");

        if (isFileSizeAllowed(size)) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            DocumentModel docModel = new DocumentModel();
            docModel.url = url;
            docModel.docName = name;

            LeadUploadDocumentFragment
                    .start(context, null, docModel, leadId, isOwnerFlag,
                            65284);
        }
    }

    /**
     * The Google Drive picker returns a serialized DocumentModel under "gdModel"; a missing intent
     * or model ends the method silently, and the model's own docSize feeds the size check.
     */
    public void onGoogleDriveResult(Intent data) {
        if (data == null) {
            return;
        }
        DocumentModel docModel = (DocumentModel) data.getSerializableExtra("gdModel");
        if (docModel == null) {
            return;
        }
        if (isFileSizeAllowed(docModel.docSize)) {
            LeadUploadDocumentFragment
                    .start(context, null, docModel, leadId, isOwnerFlag,
                            65286);
        }
    }

    /**
     * Chooser item 0 (Property Alert) requests type 2, and any other position (Market Snapshot)
     * requests type 1.
     */
    private void onAlertItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            requestAlert(2);
        } else {
            requestAlert(1);
        }
    }

    /**
     * Opens the fetched URL in the app's web view screen; the throws clause lets it serve as the
     * subscriber's success callback in requestAlert.
     */
    private void openUrl(String url) throws Exception {
        BaseWebViewFragment.openUrl(getContext(), url);
    }

}

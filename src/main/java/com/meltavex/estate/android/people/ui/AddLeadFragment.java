/*
 * Runs a screen for creating a new lead. The lead can start empty, be prefilled with a phone
 * number, source and tag, or be converted from a partial lead when the screen is opened with
 * request code 9. The launch helpers pack options into a Bundle; onEnterCreated unpacks it through
 * readArguments, and bindViews then wires the form, fills the lookup lists from JsonCache and
 * refreshes them from the server. Picker dialogs and child screens write into shared fields such
 * as pipelineStageId, leadType, assignToUserId, sourceId, property, smartPlans and the note
 * fields, and onActivityResult routes child results by request code. saveLead sends everything as
 * one add-lead request and finishes the host with RESULT_OK on success.
 */
package com.meltavex.estate.android.people.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.gson.Gson;
import com.jakewharton.rxbinding2.view.RxView;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.core.property.LeadPropertyLabel;
import com.meltavex.estate.android.core.property.LeadPropertyRepo;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.dialerlisten.PermissionUtil;
import com.meltavex.estate.android.doorknock.bean.PartialLeadBean;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.people.group.PeopleChooseGroupFragment;
import com.meltavex.estate.android.people.group.PeopleChooseGroupItem;
import com.meltavex.estate.android.people.lead.detail.AddNoteActivity;
import com.meltavex.estate.android.people.lead.detail.edit.LeadEditEmail;
import com.meltavex.estate.android.people.lead.detail.edit.LeadEditEmailPhone;
import com.meltavex.estate.android.people.lead.detail.edit.LeadEditPhone;
import com.meltavex.estate.android.people.lead.detail.model.LeadEmailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneType;
import com.meltavex.estate.android.people.lead.detail.model.LeadSourceType;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadSourceUtil;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanTemplateTabFragment;
import com.meltavex.estate.android.people.lead.dripmail.model.SmartPlanTemplateInfo;
import com.meltavex.estate.android.people.lead.tag.TagsFragment;
import com.meltavex.estate.android.people.lead.util.SmartPlanUtil;
import com.meltavex.estate.android.people.manager.ImportContactManager;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.people.model.PipeLineStageInfo;
import com.meltavex.estate.android.people.ui.detail.ImportContactFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.GeoHelper;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.FloatLayout;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.android.view.UpgradeEmptyDialog;
import com.meltavex.estate.deprecate.model.ContactInfo;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements TextWatcher itself so that one onTextChanged recomputes the Save button state for
 * every field it is attached to in setupListeners. It implements View.OnClickListener so that one
 * onClick switch handles every form row.
 */
public class AddLeadFragment extends BaseFragment implements View.OnClickListener,TextWatcher {
    /** lead type */
    String[] leadTypeDescs = LeadTypeEnum.getLeadDess();
    /** pipeline stages info  */
    List<PipeLineStageInfo> pipelineStages = new ArrayList<PipeLineStageInfo>();
    /** team members */
    ArrayList<TeamMemberInfo> teamMembers = new ArrayList<TeamMemberInfo>();
    /** pipeline stage id */
    long pipelineStageId = -2;
    /** lead type info */
    private int leadType = LeadTypeEnum.BUYER.getId();
    /** assign to user id */
    private long assignToUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
    /** lead private or not */
    private boolean isPrivateLead;
    /** group ids */
    private String groupIds = "";
    /** lead source */
    private String leadSource;
    private long referenceId;
    /**
     * 选中的智能计划
     */
    private List<SmartPlanTemplateInfo> smartPlans = Collections.emptyList();
    /**
     * 在模板Tab中选中的分类
     */
    private int smartPlanCurrentKey;
    /** sources types */
    List<LeadSourceType> sourceTypes = new ArrayList<LeadSourceType>();
    /** source id */
    long sourceId;
    /** number of phone */
    private String phoneNumber;
    /** phone state */
    private int phoneState;
    //uuid
    private long uuid = -1;
    /** import contacts receiver */
    private BroadcastReceiver importReceiver = new BroadcastReceiver() {
        // Listens for the batch-import success broadcast, which is registered in onEnterCreated
        // and unregistered in onEnterDestroyed. When it arrives, the lead form is dropped because
        // the contacts were already created by the import.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if ("import_batch_contact_success_action".equals(intent.getAction())) {
                    // Reports RESULT_CANCELED rather than RESULT_OK, so a caller waiting on this
                    // page gets no "stageId" extra.
                    getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                    getHostActivity().finish();
                }
            }
        }
    };
    /** group name */
    String groupName;
    /** is convert lead or not */
    boolean isConvertLead = false;
    /** add lead activity */
    BaseActivity activity;
    /** add lead root view */
    private View contentView;
    /**partial lead bean */
    PartialLeadBean partialLead;
    private TextView groupText;
    private LinearLayout groupLayout;
    TextView pipelineText;
    private LinearLayout pipelineLayout;
    private ImageView phoneContactIcon;
    private EditTextWithClearButton firstNameEdit;
    private EditTextWithClearButton lastNameEdit;
    private EditTextWithClearButton unitEdit;
    private LinearLayout emailsLayout;
    private TextView addEmailText;
    private LinearLayout phonesLayout;
    private TextView addPhoneText;
    private TextView typeText;
    private LinearLayout typeLayout;
    private LinearLayout labelLayout;
    private LinearLayout mailingAddressLayout;
    private TextView mailingAddressText;

    private TextView labelText;
    private View smartPlanLayout;
    private TextView smartPlanText;
    private View noteLayout;
    private TextView noteText;
    private RelativeLayout welcomeEmailLayout;
    private SlipButton welcomeEmailSwitch;
    private LinearLayout privacyLayout;
    private View privacyDivider;
    private TextView privacyText;
    private LinearLayout sourceLayout;
    TextView sourceText;
    private RelativeLayout tagsLayout;
    private TextView tagsText;
    private FloatLayout tagContainer;
    private View tagsDivider;

    private LinearLayout assignToLayout;
    private TextView assignToText;
    /**
     * Assigned in onEnterCreated and used by refreshAddress to build the short address line. It
     * must be set before any address result arrives.
     */
    private LeadPropertyRepo leadPropertyRepo;
    private TextView importContactText;
    /**
     * Built once in bindViews from leadTypeDescs. Its item list is fixed at that point, so
     * readArguments must pick the convert or normal descriptions first.
     */
    private EstateDialog typeDialog;
    private EstateDialog privacyDialog;

    /**
     * A single mutable address object shared by the autocomplete result, the label picker and the
     * unit text watcher. saveLead serializes it only when the address line is non-empty.
     */
    PropertyInfos.PropertyInfo property = new PropertyInfos.PropertyInfo();
    /** properties for note */
    private String noteContent;
    /**
     * Sticky flag returned by the note screen (request 8), sent unchanged with the lead.
     */
    private boolean noteSticky;

    /**
     * Loaded in onEnterCreated from one of two string arrays depending on the tenant instance.
     * Index 0 means a shared lead, and any later index makes the lead private (see the privacy
     * dialog handler).
     */
    private String privacyTypes[];
    /**
     * Created in onEnterCreated. loadSmartPlans adds to it, so it must exist before any type,
     * assignee or privacy change triggers a reload.
     */
    private CompositeDisposable smartPlanDisposables;
    /**
     * Changed only by the welcome email switch, which is wired only when welcomeEmailEnabled is
     * true. Otherwise it stays false and no welcome email is requested.
     */
    private boolean sendWelcomeEmail;
    /**
     * Copied from SettingManager.hasSite in onEnterCreated. It decides whether bindViews shows and
     * wires the welcome email row.
     */
    private boolean welcomeEmailEnabled;
    // Used to handle fast click
    private long lastClickTime;

    /** builder of the upgrade dialog */
    private UpgradeEmptyDialog.Builder upgradeDialogBuilder;
    /**
     * One LayoutParams instance with a 5dp left margin, reused for every tag chip added to
     * tagContainer.
     */
    private LinearLayout.LayoutParams tagLayoutParams;

    /**
     * Tag id string sent with the lead and handed to the tag picker. It is filled from the "tagId"
     * argument, by loadTags in convert mode, or by the tag picker result (request 17); it stays
     * null when none of these supply one.
     */
    private String tagIdText;
    /** dialog guiding the user to the contact permission settings */
    private CommonCenterDialog contactPermissionDialog;

    /** 1: pick from phone contacts, 2: batch contact import */
    private int importContactType;

    /** emails kept while the page is hidden */
    private List<LeadEmailInfo> savedEmails;
    /** phones kept while the page is hidden */
    private List<LeadPhoneInfo> savedPhones;

    /** names of the users mentioned in the note */
    private String atUserNames;
    /** ids of the users mentioned in the note */
    private String atUserIds;

    /**
     * Holds the mailing address click stream. It is disposed together with smartPlanDisposables on
     * destroy.
     */
    private CompositeDisposable viewDisposables = new CompositeDisposable();
    /**
     * Adds one chip per entry of tagNames, starting from index 0, and does not clear tagContainer
     * first. The tag picker result path clears tagNames, tagViews and the container before calling
     * it.
     */
    private void addTagViews(FloatLayout tagContainer) {

        for (int i = 0; i < tagNames.size(); i++) {
            addTagView(tagContainer, i);
        }
    }


    /**
     * Opens the page with a prefilled phone row. groupId is stored under "group_id", which
     * readArguments reads into pipelineStageId, so it is treated as a pipeline stage id, while
     * groupName becomes the pipeline label.
     */
    static public void startWithPhone(Context context, long groupId, String groupName, String phoneNumber, int phoneState,long uuid) {
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        bundle.putLong("group_id", groupId);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putInt("phoneState", phoneState);
        bundle.putLong("uuid", uuid);
        TerminalIAcitvity.launchPage(context, AddLeadFragment.class, bundle);
    }

        /**
         * Same as startWithPhone, plus a preselected source and a tag. Passing -1 as tagId leaves
         * tagIdText unset. A sourceId that does not match any loaded source falls back to the
         * first source.
         */
        static public void startWithSource(Context context, long groupId, String groupName, String phoneNumber, int phoneState,long uuid,long sourceId,String sourceName, long tagId,String tagName) {
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        bundle.putLong("group_id", groupId);
        bundle.putString("phoneNumber", phoneNumber);
        bundle.putInt("phoneState", phoneState);
        bundle.putLong("uuid", uuid);
        bundle.putLong("sourceId", sourceId);
        bundle.putString("sourceName", sourceName);
        bundle.putLong("tagId", tagId);
        bundle.putString("tagName", tagName);
        TerminalIAcitvity.launchPage(context, AddLeadFragment.class, bundle);
    }


    /**
     * Does nothing when teamMembers is empty; onClick loads the members from the server first in
     * that case. Names are matched to the current assignToText to pick the checked row, and -1
     * means no row is checked.
     */
    final void showAssignToDialog() {
        if (teamMembers != null && teamMembers.size() > 0) {
            // Copies the members so the positions captured by the click handler stay aligned with
            // the names shown, even if a later server refresh replaces teamMembers.
            ArrayList<TeamMemberInfo> members = new ArrayList<>();
            members.addAll(teamMembers);
            ArrayList<String> names = new ArrayList<String>();
            EstateDialog.Builder builder = new EstateDialog.Builder(activity);
            for (int i = 0; i < members.size(); i++) {
                names.add(members.get(i).userName);
            }
            String[] namesArr = names.toArray(new String[names.size()]);
            int selectedPosition = -1;
            for (int i = 0; i < namesArr.length; i++) {
                if (assignToText.getText().toString().equals(namesArr[i])) {
                    selectedPosition = i;
                    break;
                }
            }
            builder.setCheckedItems(1, new int[]{selectedPosition});
            // The selected position indexes both captured lists; onAssignSelected takes the user
            // id from members and the label from names.
            builder.setItems(namesArr, (parent, view, position, id) -> onAssignSelected(members, names, parent, view, position, id));
            EstateDialog dialog = builder.create();
            // Records the "Click Cancel" event whenever the dialog is dismissed.
            dialog.setOnDismissListener(dialog1 -> GaProvider.trackEventWithLabel("People_Add Lead", "Assign to", "Click Cancel"));
            dialog.show();
        }
    }

    /**
     * Shows the address label picker.
     * */
    private void showLabelDialog() {
        // Flattens the role map into one list in the map's iteration order, with each role name
        // followed by its labels, and onLabelSelected indexes it with the clicked position. For
        // example, {A:[x,y], B:[z]} becomes [A, x, y, B, z], so position 2 selects y.
        Map<String, String[]> labelMap = LeadPropertyLabel.getSellingStagesByRole();
        List<String> roleList = new ArrayList<String>(labelMap.keySet().size() + labelMap.values().size());
        Set<Map.Entry<String, String[]>> entries = labelMap.entrySet();
        for (Map.Entry<String, String[]> entry : entries) {
            roleList.add(entry.getKey());
            roleList.addAll(Arrays.asList(entry.getValue()));
        }
        // Position 1 is the first label under the first role. When property already has a label,
        // indexOf replaces it, which gives -1 if that label is not in roleList.
        int selectPos = 1;// default selection
        if (property != null && property.getLabel() != null) {
            String defaultLabel = property.getLabel();// 默认
            selectPos = roleList.indexOf(defaultLabel);
        }
        EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
        builder.setCheckedItems(1, new int[]{selectPos});
        builder.setGroupedItems(LeadPropertyLabel.getSellingStagesByRole(), (AdapterView.OnItemClickListener) (parent, view, position, id) -> onLabelSelected(roleList, parent, view, position, id));
        EstateDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Plain entry point without a partial lead. With any request code other than 9 the page opens
     * in normal add mode.
     */
    public static void show(BaseActivity activity, long pipelineStageId, String groupName, int requestCode) {
        startWithPartialLead(activity, pipelineStageId, groupName, null, requestCode);
    }

    public static void startWithPartialLead(BaseActivity activity, long pipelineStageId, String groupName, PartialLeadBean partialLead, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("group_name", groupName);
        bundle.putLong("group_id", pipelineStageId);
        // Request code 9 alone switches on convert mode and carries the partial lead. Any other
        // code drops partialLead and forces isConvertLead to false.
        if (requestCode == 9) {
            bundle.putBoolean("isConvertLead", true);
            bundle.putSerializable("partialLeadBean", partialLead);
        } else {
            bundle.putBoolean("isConvertLead", false);
        }
        TerminalIAcitvity.launchPageForResult(activity, AddLeadFragment.class, bundle, requestCode);
    }

    /**
     * Shows a toast instead of a dialog when no stages are loaded. onClick avoids that case by
     * loading stages with openDialog set to true.
     */
    final void showPipelineDialog() {
        if (pipelineStages != null && pipelineStages.size() > 0) {
            // Final copies captured by the click handler keep name positions and stage ids aligned
            // even if pipelineStages is replaced later.
            final List<PipeLineStageInfo> pipelines = new ArrayList<PipeLineStageInfo>();
            final ArrayList<String> names = new ArrayList<String>();
            pipelines.addAll(pipelineStages);
            if (pipelines.size() > 0) {
                EstateDialog.Builder builder = new EstateDialog.Builder(activity);
                for (int i = 0; i < pipelines.size(); i++) {
                    names.add(pipelines.get(i).name);
                }

                final String[] namesArr = names.toArray(new String[names.size()]);
                int selectedPosition = -1;
                for (int i = 0; i < namesArr.length; i++) {
                    if (pipelineText.getText().toString().equals(namesArr[i])) {
                        selectedPosition = i;
                        break;
                    }
                }
                builder.setCheckedItems(1, new int[]{selectedPosition});
                builder.setItems(namesArr, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        pipelineText.setText(namesArr[position]);
                        // Writes the real stage id, which onTextChanged compares with 0 to decide
                        // whether a source is also required for Save.
                        pipelineStageId = pipelines.get(position).id;
                        GaProvider.trackEventWithLabel("People_Add Lead", "Pipeline", "Select a Pipeline");
                        GaProvider.logFirebaseEvent("People_addlead","Addlead_pipeline");
                    }

                });
                EstateDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        GaProvider.trackEventWithLabel("People_Add Lead", "Pipeline", "Click Cancel");
                    }
                });
                dialog.show();
            }
        } else {
                // Reached only when the dialog is asked for with no loaded stages, for example
                // after loadPipelineStages(true) returns an empty list.
                Methods.showToast(getHostResources().getString(R.string.lead_edit_no_pipe_line), false);
        }
    }

    /**
     * Silently does nothing when sourceTypes is empty. The checked row is the source whose name
     * equals the current sourceText, or -1.
     */
    final void showSourceDialog() {
        if (sourceTypes != null && sourceTypes.size() > 0) {
            int length = sourceTypes.size();
            // Parallel arrays: index i of names and sourceIds describe the same LeadSourceType, so
            // the clicked position picks both the label and the id.
            final long[] sourceIds = new long[sourceTypes.size()];
            final String[] names = new String[length];
            for (int i = 0; i < sourceTypes.size(); i++) {
                names[i] = sourceTypes.get(i).name;
                sourceIds[i] = sourceTypes.get(i).leadSource;
            }
            EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
            int selectedPosition = -1;
            for (int i = 0; i < names.length; i++) {
                if (sourceText.getText().toString().equals(names[i])) {
                    selectedPosition = i;
                    break;
                }
            }
            builder.setCheckedItems(1, new int[]{selectedPosition});
            builder.setItems(names, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    sourceText.setText(names[position]);
                    sourceId = (int) sourceIds[position];
                    GaProvider.trackEventWithLabel("People_Add Lead", "Source", "Select a Source");
                    GaProvider.logFirebaseEvent("People_addlead","Addlead_source");
                }

            });
            EstateDialog dialog = builder.create();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    GaProvider.trackEventWithLabel("People_Add Lead", "Source", "Click Cancel");
                }
            });
            dialog.show();
        }
    }

    /**
     * Opens the full-screen Places autocomplete for the mailing address. The click time is updated
     * even on suppressed taps, so the 500ms window slides: taps at 0, 300 and 700ms launch only
     * the first, and a tap at 1300ms launches again.
     */
    private void launchPlaceAutocomplete() {
        // Fire this handler only once within 500ms
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime <= 500) {
            lastClickTime = now;
            return;
        }
        lastClickTime = now;

        try {
            // Requests ID, NAME, LAT_LNG and ADDRESS. onActivityResult needs LAT_LNG to
            // reverse-geocode the chosen place.
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .build(getHostActivity());
            // Request code 4132 is the value onActivityResult checks for an autocomplete result.
            startActivityForResult(intent, 4132);
        } catch (Exception e) {
            Methods.showToast(R.string.appointment_google_service_not_avalible, false);
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Keeps the assignee consistent with privacy. A private lead is forced onto the current user,
     * its row is locked and the arrow removed. A shared lead unlocks the row and restores a 13dp
     * arrow, but keeps whichever assignee was last set.
     */
    private void updatePrivacy() {
        if (isPrivateLead) {
            // if private, "Me" is assigned
            assignToUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
            assignToText.setText(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName());
            assignToText.setCompoundDrawables(null, null, null, null);
            assignToLayout.setEnabled(false);
            // Templates depend on the assignee, and forcing "Me" can change it, so the selected
            // plans are filtered again against the current user's template set.
            loadSmartPlans();
        } else {
            assignToLayout.setEnabled(true);
            Drawable drawable = getHostResources().getDrawable(R.drawable.list_right_arrow);
            int padding = Methods.dpToPx(13);
            drawable.setBounds(0, 0, padding, padding);
            assignToText.setCompoundDrawables(null, null, drawable, null);
        }
    }

    private void refreshNote() {
        noteText.setText(noteContent);
    }

    /**
     * Displays the selected plan names joined with ", ". An empty selection gives an empty string.
     */
    private void refreshSmartPlans() {
        String[] names = new String[smartPlans.size()];
        for (int i = 0; i < smartPlans.size(); i++) {
            names[i] = smartPlans.get(i).name;
        }
        final String strSmartPlans = StringUtils.join(names, ", ");
        smartPlanText.setText(strSmartPlans);
    }

    /**
     * Redraws the address row from property. An empty label is set to "Home" in the model itself,
     * so the saved property carries that default too.
     */
    private void refreshAddress() {
        mailingAddressText.setText(leadPropertyRepo.buildShortDescription(property ));
        if (TextUtils.isEmpty(property.getLabel())) {
            property.setLabel("Home");
        }
        labelText.setText(property.getLabel());
        // Setting the unit text fires the unit TextWatcher from bindViews, which writes the
        // trimmed text back into property.
        unitEdit.setText(property.getUnit());

    }

    /**
     * Appends an email row and wires its delete and primary handlers. The form allows at most five
     * rows: the add link is hidden once five exist and shown again when a deletion leaves fewer
     * than five.
     */
    private void addEmailView(String email, String description, boolean isPrimary) {
        final LeadEditEmail emailView = new LeadEditEmail(VarComponent.getAppActivity());
        emailsLayout.addView(emailView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        emailView.setEmailData(email, description, isPrimary);
        // Moves focus to the new row so the user can type immediately after tapping add.
        emailView.requestFocus();
        emailView.setDeleteListener(new LeadEditEmailPhone.OnDeleteListener() {
            @Override
            public void onDelete() {
                CommonCenterDialog dialog = new CommonCenterDialog(VarComponent.getAppActivity());
                dialog.setBody(VarComponent.getAppActivity().getResources().getString(R.string.lead_edit_delete_email));
                dialog.setTitleVisible(false);
                dialog.setOkText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_delete_btn));
                dialog.setCancelText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_cancel_btn));
                dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                    @Override
                    public void onOk() {
                        // Runs only after the user confirms in the dialog. If the removed row was
                        // primary, the first remaining row is promoted, so a non-empty list keeps
                        // a primary email.
                        emailsLayout.removeView(emailView);
                        if (emailView.getPrimaryStatus()) {
                            if (emailsLayout.getChildCount() > 0) {
                                LeadEditEmailPhone emailView = (LeadEditEmailPhone)emailsLayout.getChildAt(0);
                                emailView.setPrimaryStatus(true);
                            }
                        }
                        if (emailsLayout.getChildCount() < 5) {
                            addEmailText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                dialog.show();
            }
        });
        emailView.setPrimaryChangedListener(new LeadEditEmailPhone.OnPrimaryChangedListener() {
            @Override
            public void onPrimaryChanged(boolean isPrimary) {
                // Making a row primary first clears the flag on every row, including this one, and
                // then sets it here, so at most one email is primary.
                if (isPrimary) {
                    for (int i = 0; i < emailsLayout.getChildCount(); i++) {
                        LeadEditEmail emailRow = (LeadEditEmail)emailsLayout.getChildAt(i);
                        if (emailRow.getPrimaryStatus()) {
                            emailRow.setPrimaryStatus(false);
                        }
                    }
                    emailView.setPrimaryStatus(isPrimary);
                }
                // The new state is forwarded to the row whether it was set or cleared.
                emailView.setPrimary(VarComponent.getAppActivity(), isPrimary);
            }
        });

        // Checked after adding, so the fifth row hides the add link at once.
        if (emailsLayout.getChildCount() >= 5) {
            addEmailText.setVisibility(View.GONE);
        }
    }

    /**
     * Phone counterpart of addEmailView with the same five-row limit, confirm-to-delete and
     * single-primary rules. type and state set the row's phone type and call state.
     */
    private void addPhoneView(String phone, String description, String type, int state, boolean isPrimary) {
        final LeadEditPhone phoneView = new LeadEditPhone(VarComponent.getAppActivity());
        phonesLayout.addView(phoneView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        phoneView.setPhoneData(phone, description, type, state, isPrimary);
        phoneView.requestFocus();
        phoneView.setDeleteListener(new LeadEditEmailPhone.OnDeleteListener() {
            @Override
            public void onDelete() {
                CommonCenterDialog dialog = new CommonCenterDialog(VarComponent.getAppActivity());
                dialog.setBody(VarComponent.getAppActivity().getResources().getString(R.string.lead_edit_delete_phone));
                dialog.setTitleVisible(false);
                dialog.setOkText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_delete_btn));
                dialog.setCancelText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_cancel_btn));
                dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                    @Override
                    public void onOk() {
                        phonesLayout.removeView(phoneView);
                        if (phoneView.getPrimaryStatus()) {
                            if (phonesLayout.getChildCount() > 0) {
                                LeadEditEmailPhone phoneView = (LeadEditEmailPhone)phonesLayout.getChildAt(0);
                                phoneView.setPrimaryStatus(true);
                            }
                        }
                        if (phonesLayout.getChildCount() < 5) {
                            addPhoneText.setVisibility(View.VISIBLE);
                        }
                    }
                });
                dialog.show();
            }
        });
        phoneView.setPrimaryChangedListener(new LeadEditEmailPhone.OnPrimaryChangedListener() {
            @Override
            public void onPrimaryChanged(boolean isPrimary) {
                if (isPrimary) {
                    for (int i = 0; i < phonesLayout.getChildCount(); i++) {
                        LeadEditPhone phoneRow = (LeadEditPhone)phonesLayout.getChildAt(i);
                        if (phoneRow.getPrimaryStatus()) {
                            phoneRow.setPrimaryStatus(false);
                        }
                    }
                    phoneView.setPrimaryStatus(isPrimary);
                }
                phoneView.setPrimary(VarComponent.getAppActivity(), isPrimary);
            }
        });
        // Hides the add link once the fifth phone row exists, because this check runs after the
        // row is added.
        if (phonesLayout.getChildCount() >= 5) {
            addPhoneText.setVisibility(View.GONE);
        }
    }

    /**
     * Chip views currently shown in tagContainer, kept in step with tagNames by addTagView.
     */
    private ArrayList<TextView> tagViews = new ArrayList<>();
    /**
     * Tag labels to display. Entries are appended by addTagNames and turned into chips by
     * addTagViews.
     */
    private ArrayList<String> tagNames = new ArrayList<>();

    /**
     * Builds one white, 12sp, single-line chip for tagNames[keyIndex], ellipsized at the end, with
     * 6dp horizontal padding. An index past the end is ignored.
     */
    private void addTagView(FloatLayout f, int keyIndex) {
        if (keyIndex >= tagNames.size()) {
            return;
        }
        TextView textview = new TextView(VarComponent.getAppActivity());
        textview.setText(tagNames.get(keyIndex));
        textview.setLines(1);
        textview.setTextColor(0xFFFFFFFF);
        textview.setTextSize(12);
        textview.setBackgroundResource(R.drawable.people_detail_tags_bg);
        textview.setEllipsize(TextUtils.TruncateAt.END);
        int padding = Methods.dpToPx(6);
        textview.setPadding(padding, 0, padding, 0);
        // All chips share tagLayoutParams, so they all get the same 5dp left margin.
        f.addView(textview, tagLayoutParams);
        tagViews.add(textview);
    }

    /**
     * Deferred: each subscription issues a new template request for the given category key and
     * lead type.
     */
    private Observable<List<SmartPlanTemplateInfo>> createSmartPlanObservable(final int leadType, final String key) {
        return Observable.create(emitter -> requestSmartPlanTemplates(key, leadType, emitter));
    }

    /**
     * Sends flag 1 for the team category and 0 for any other key. Each response is turned into
     * exactly one onNext followed by onComplete.
     */
    private void requestSmartPlanTemplates(final String key, final int leadType, final ObservableEmitter<List<SmartPlanTemplateInfo>> emitter) throws Exception {
        // The -1L is the same value launchWithOptions receives in onClick for the smart plan
        // picker.
        ServiceProvider.getSmartPlanTemplates(-1L, "smart_plan_team_template".equals(key) ? 1 : 0, leadType, new INetResponse() {
            @Override
            protected void handleResult(INetRequest request, JsonValue jsonValue) {
                if (Methods.noError(jsonValue, false)) {
                    JsonCache.saveJsonById(key, SmartPlanUtil.buildKeyFromId(leadType), jsonValue);
                }
                // Reads back from the cache even after an error, so a failed request emits the
                // last cached list for the same key and lead type.
                final JsonValue json = JsonCache.getCachedJsonById(key, SmartPlanUtil.buildKeyFromId(leadType));
                emitter.onNext(SmartPlanTemplateInfo.parseList((JsonObject) json));
                emitter.onComplete();
            }
        });
    }

    /**
     * Appends other into list in place and returns list. With zip in loadSmartPlans, the team
     * templates come first and the personal ones after.
     */
    static List<SmartPlanTemplateInfo> mergeLists(List<SmartPlanTemplateInfo> list, List<SmartPlanTemplateInfo> other) throws Exception {
        list.addAll(other);
        return list;
    }

    /**
     * Reloads the available templates for the current leadType and assignee, then drops any
     * selected plan that is no longer offered. Loading is shown here and hidden in
     * filterSmartPlans.
     */
    private void loadSmartPlans() {
        if (!isLoadingVisible()) {
            showLoadingView();
        }
        Observable<List<SmartPlanTemplateInfo>> ob;
        // 指派给自己时则需要加载两个分类的数据，并且合并
        if (assignToUserId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) {
            // Zip waits for both requests and emits once with the merged list. The other branch
            // uses team templates only, because personal templates are fetched only when the lead
            // is assigned to the current user.
            ob = Observable.zip(createSmartPlanObservable(leadType, "smart_plan_team_template")
                    , createSmartPlanObservable(leadType, "smart_plan_my_template")
                    , AddLeadFragment::mergeLists);
        } else {
            ob = createSmartPlanObservable(leadType, "smart_plan_team_template");
        }
        // The subscription is kept in smartPlanDisposables so it ends with the page.
        smartPlanDisposables.add(ob.observeOn(AndroidSchedulers.mainThread()).subscribe(smartPlans -> filterSmartPlans(smartPlans)));
    }

    /**
     * Unpacks the launch Bundle into fields. Missing keys give pipelineStageId 0, uuid, sourceId
     * and tagId -1, phoneState 0 and isConvertLead false.
     */
    private void readArguments() {
        Bundle arguments = this.arguments;
        if (arguments != null) {
            // The stage id travels under "group_id". The value -3 means "use the first loaded
            // stage" in loadPipelines and loadPipelineStages and stops groupName from being shown
            // in bindViews.
            pipelineStageId = arguments.getLong("group_id");
            groupName = arguments.getString("group_name");
            isConvertLead = arguments.getBoolean("isConvertLead", false);
            partialLead = (PartialLeadBean) arguments.getSerializable("partialLeadBean");
            phoneNumber = arguments.getString("phoneNumber");
            phoneState = arguments.getInt("phoneState");
            uuid = arguments.getLong("uuid", -1);
            sourceId = arguments.getLong("sourceId", -1);
            sourceName = arguments.getString("sourceName");
            // -1 means no preset tag, so tagIdText stays null. Any other id is stored as its
            // decimal string, for example 42 becomes "42".
            long tagId = arguments.getLong("tagId", -1);
            if (tagId !=-1) {
                tagIdText=tagId+"";
            }
            // Chooses the lead type list before bindViews builds typeDialog, because the dialog
            // keeps the array it was given.
            if (isConvertLead) {
                leadTypeDescs = LeadTypeEnum.getConvertLeadDess();
            } else {
                leadTypeDescs = LeadTypeEnum.getLeadDess();
            }
        }
    }

    /**
     * Reads every LeadEditEmail row into a new list in display order; other child views are
     * skipped. An empty layout gives an empty list, never null.
     */
    @NonNull
    private ArrayList<LeadEmailInfo> collectEmails() {
        ArrayList<LeadEmailInfo> savedEmails = new ArrayList<LeadEmailInfo>();
        for (int i = 0; i < emailsLayout.getChildCount(); i++) {
            if (emailsLayout.getChildAt(i) instanceof LeadEditEmail) {
                LeadEditEmail emailRow = (LeadEditEmail)emailsLayout.getChildAt(i);
                LeadEmailInfo newEmail = new LeadEmailInfo();
                newEmail.email = emailRow.getContent();
                newEmail.description = emailRow.getDesc();
                newEmail.isPrimary = emailRow.getPrimaryStatus();
                savedEmails.add(newEmail);
            }
        }
        return savedEmails;
    }

    /**
     * Same as collectEmails for LeadEditPhone rows, and also reads each row's state and type.
     */
    @NonNull
    private ArrayList<LeadPhoneInfo> collectPhones() {
        ArrayList<LeadPhoneInfo> savedPhones = new ArrayList<LeadPhoneInfo>();
        for (int i = 0; i < phonesLayout.getChildCount(); i++) {
            if (phonesLayout.getChildAt(i) instanceof LeadEditPhone) {
                LeadEditPhone phoneRow = (LeadEditPhone)phonesLayout.getChildAt(i);
                LeadPhoneInfo newPhone = new LeadPhoneInfo();
                newPhone.phone = phoneRow.getContent();
                newPhone.description = phoneRow.getDesc();
                newPhone.isPrimary = phoneRow.getPrimaryStatus();
                newPhone.state = phoneRow.getState();
                newPhone.type = phoneRow.getType();
                savedPhones.add(newPhone);
            }
        }
        return savedPhones;
    }

    /**
     * Source label from the launch Bundle. bindViews shows it before the source list loads;
     * loadSources or loadSourceTypes may replace it.
     */
    private String sourceName;

    /**
     * Shows cached stages at once so the form is usable before the server refresh in
     * loadPipelineStages.
     */
    private void loadPipelines() {
        // load pipeline stages
        JsonValue json= JsonCache.getCachedJson("leadPipelineList");
        if (json != null) {
            JsonObject jsonRet = (JsonObject) json;
            JsonObject jsonData = jsonRet.getJsonObject("data");
            if (jsonData != null) {
                JsonArray jStages = jsonData.getJsonArray("stages");
                // Clears the old list and then replaces the field with a newly parsed one.
                pipelineStages.clear();
                pipelineStages = PipeLineStageInfo.parseList(jStages);
                // The first stage is chosen only when the page got no groupName or got the -3
                // marker. Otherwise the passed stage id and label are kept.
                if(TextUtils.isEmpty(groupName) || pipelineStageId == -3){
                    if (pipelineStages != null && pipelineStages.size() > 0) {
                        pipelineText.setText(pipelineStages.get(0).name);
                        pipelineStageId = pipelineStages.get(0).id;
                    }
                }
            }
        }
    }

    /**
     * Fills sourceTypes from the cached source list stored under "leadSource" with id
     * "false_false", and sets the displayed source.
     */
    private void loadSources() {
        JsonValue json= JsonCache.getCachedJsonById("leadSource", "false_false");
        if (json != null) {
            JsonObject jsonRet = (JsonObject) json;
            JsonArray jData = jsonRet.getJsonArray("data");
            if (jData == null) {
                return;
            }
            sourceTypes.clear();
            for (int i = 0; i < jData.size(); i++) {
                JsonValue value = jData.get(i);
                // Skips null and non-object entries, so a malformed element does not stop the rest
                // from loading.
                if (value == null || !(value instanceof JsonObject)) {
                    continue;
                }

                LeadSourceType sourceType = new LeadSourceType((JsonObject) value);
                sourceTypes.add(sourceType);
            }
            if (sourceTypes != null && sourceTypes.size() > 0) {

                boolean sourceSet = false;
                // A preset sourceId (from startWithSource) is shown when it matches a loaded
                // source. Otherwise the first source is taken; for example sourceId -1 selects
                // sourceTypes[0] and copies its id.
                if (sourceId > 0) {
                    for (LeadSourceType leadSourceType : sourceTypes) {
                        if (leadSourceType.leadSource == sourceId) {
                            sourceSet = true;
                            sourceText.setText(leadSourceType.name);
                            break;
                        }
                    }
                }
                if (!sourceSet) {
                    sourceText.setText(sourceTypes.get(0).name);
                    sourceId = sourceTypes.get(0).leadSource;
                }
            }
        }
    }

    /**
     * Loads the assignee choices from the cached member list. When the cache is missing or has no
     * members, teamMembers keeps its current content.
     */
    private void loadTeamMembers() {
        JsonValue json= JsonCache.getCachedJson("leadAssignToList");
        if (json != null) {
            JsonObject jsonRet = (JsonObject) json;
            JsonObject jsonData = jsonRet.getJsonObject("data");
            if (jsonData != null) {
                JsonArray jMembers = jsonData.getJsonArray("members");
                // Clears the old list only when the cache has at least one member, so an empty
                // cached list does not wipe existing entries.
                if (jMembers != null && jMembers.size()>0) {
                    teamMembers.clear();
                    for (int i = 0; i < jMembers.size(); i++) {
                        JsonValue value = jMembers.get(i);
                        if (value == null || !(value instanceof JsonObject)) {
                            continue;
                        }

                        TeamMemberInfo info = new TeamMemberInfo();
                        info.parseData((JsonObject) value);
                        teamMembers.add(info);
                    }
                }
            }
        }
    }

    /**
     * Sets row visibility from team and permission settings and attaches click handlers and
     * save-state watchers. bindViews calls it last, after loadInitialData.
     */
    private void setupListeners() {
        boolean isSingleTeam = SettingManager.getInstance().isSingleUserTeam();
        // Privacy is never offered when converting a partial lead or on a single-user team.
        // Otherwise it depends on the add-private-lead permission.
        if (isConvertLead || isSingleTeam) {
            privacyLayout.setVisibility(View.GONE);
            privacyDivider.setVisibility(View.GONE);
        } else {
            // Without the permission the row is hidden and its arrow removed, and no click
            // listener is attached, so the lead stays shared.
            if (!ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ADD_PRIVATE_LEAD)){
                privacyLayout.setVisibility(View.GONE);
                privacyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                privacyLayout.setVisibility(View.VISIBLE);
                privacyText.setOnClickListener(this);
            }
        }
        // A single-user team has nobody else to assign to, so the assignee row is hidden and
        // assignToUserId stays the current user.
        if (isSingleTeam) {
            assignToLayout.setVisibility(View.GONE);
        } else {
            assignToLayout.setVisibility(View.VISIBLE);
        }
        /** click listeners */
        phoneContactIcon.setOnClickListener(this);
        addEmailText.setOnClickListener(this);
        addPhoneText.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        pipelineLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        sourceLayout.setOnClickListener(this);
        assignToLayout.setOnClickListener(this);

        addEmailText.setOnClickListener(this);
        addPhoneText.setOnClickListener(this);
        importContactText.setOnClickListener(this);

        smartPlanLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);

        // track text changes to enable/disable the save button
        pipelineText.addTextChangedListener(this);
        firstNameEdit.addTextChangedListener(this);
        lastNameEdit.addTextChangedListener(this);
        // The source text is watched too, because a real pipeline stage makes a non-empty source
        // part of the Save rule in onTextChanged.
        sourceText.addTextChangedListener(this);
    }

    /**
     * Finds the views, applies convert or normal mode, prefills from arguments and builds the
     * dialogs. It reads privacyTypes, welcomeEmailEnabled and the argument fields, which
     * onEnterCreated fills, so those must be set before this runs.
     */
    private void bindViews(View view) {
        setTitle(getHostResources().getString(R.string.add_lead_title));
        privacyText = (TextView) view.findViewById(R.id.privacy_tv);
        privacyLayout = (LinearLayout) view.findViewById(R.id.privacy_layout);
        privacyDivider = (View) view.findViewById(R.id.privacy_layout_divider);
        groupText = (TextView) view.findViewById(R.id.add_group_text);
        groupLayout = (LinearLayout) view.findViewById(R.id.add_group_layout);
        pipelineText = (TextView) view.findViewById(R.id.add_pipeline_text);
        pipelineLayout = (LinearLayout) view.findViewById(R.id.add_pipeline_layout);
        phoneContactIcon = (ImageView) view.findViewById(R.id.phone_contact_iv);
        firstNameEdit = (EditTextWithClearButton) view.findViewById(R.id.add_first_name_text);
        lastNameEdit = (EditTextWithClearButton) view.findViewById(R.id.add_last_name_text);
        emailsLayout = (LinearLayout) view.findViewById(R.id.add_emails_ll);
        addEmailText = (TextView) view.findViewById(R.id.add_email_tv);
        phonesLayout = (LinearLayout) view.findViewById(R.id.add_phones_ll);
        addPhoneText = (TextView) view.findViewById(R.id.add_phone_tv);
        typeText = (TextView) view.findViewById(R.id.add_type_text);
        typeLayout = (LinearLayout) view.findViewById(R.id.add_type_layout);
        labelLayout = (LinearLayout) view.findViewById(R.id.label_layout);
        // The label row gets its listener here, not in setupListeners.
        labelLayout.setOnClickListener(this);

        mailingAddressLayout = (LinearLayout) view.findViewById(R.id.mailing_address_layout);
        mailingAddressText = (TextView) view.findViewById(R.id.mailing_address_text);
        unitEdit = (EditTextWithClearButton) view.findViewById(R.id.unit_text);
        // Keeps property's unit in step with every keystroke, trimmed, so saveLead needs no
        // separate read of the field.
        unitEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                property.setUnit(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Each tap on the mailing address row asks for fine location. ensureEach emits one
        // Permission result per tap, and onLocationPermission decides whether to open autocomplete
        // or show the settings hint.
        viewDisposables.add(RxView.clicks(mailingAddressLayout)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new RxPermissions(getHostActivity()).ensureEach(Manifest.permission.ACCESS_FINE_LOCATION))
                .subscribe(permission -> onLocationPermission(permission))
        );

        labelText = (TextView) view.findViewById(R.id.label_text);
        smartPlanLayout = view.findViewById(R.id.layout_add_smart_plan);
        smartPlanText = (TextView) view.findViewById(R.id.tv_add_smart_plan);
        noteLayout = view.findViewById(R.id.layout_add_note);
        noteText = (TextView) view.findViewById(R.id.tv_add_note);
        welcomeEmailLayout = (RelativeLayout) view.findViewById(R.id.welcome_email_layout);

        // Starts on privacyTypes[0], the shared option, which matches isPrivateLead being false.
        privacyText.setText(privacyTypes[0]);
        sourceText = (TextView) view.findViewById(R.id.add_source_text);
        // A source name from the arguments is shown right away. loadSources and loadSourceTypes
        // later match or replace it.
        if (!TextUtils.isEmpty(sourceName)) {
            sourceText.setText(sourceName);
        }

        tagsText = (TextView) view.findViewById(R.id.add_tags_text);
        tagsLayout = (RelativeLayout) view.findViewById(R.id.add_tags_layout);
        tagsLayout.setOnClickListener(this);
        tagContainer = (FloatLayout) view.findViewById(R.id.lead_profile_edit_fragment_tag_contain);
        // The tag row shows one line of chips.
        tagContainer.setMaxLine(1);
        tagContainer.setGravity(2);
        tagsDivider = (View) view.findViewById(R.id.add_tags_layout_divider);

        sourceLayout = (LinearLayout) view.findViewById(R.id.add_source_layout);

        assignToText = (TextView) view.findViewById(R.id.add_assign_to_text);
        assignToText.setText(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFullName());
        assignToLayout = (LinearLayout) view.findViewById(R.id.add_assign_to_layout);
        // The welcome email switch is found and wired only when the site setting is on. Otherwise
        // welcomeEmailSwitch stays null and sendWelcomeEmail stays false.
        if (welcomeEmailEnabled) {
            welcomeEmailLayout.setVisibility(View.VISIBLE);
            welcomeEmailSwitch = (SlipButton) view.findViewById(R.id.welcome_email_sb);
            welcomeEmailSwitch.setStatus(false);
            welcomeEmailSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
                @Override
                public void onChanged(View view, boolean checkState) {
                    sendWelcomeEmail = checkState;
                    if (sendWelcomeEmail) {
                        GaProvider.trackEvent("People_Add Lead", "Click Send Welcome Email");
                    }
                }
            });
        } else {
            welcomeEmailLayout.setVisibility(View.GONE);
        }
        importContactText = (TextView) view.findViewById(R.id.import_contact_tv);

        // Built before any chip can be added; loadTags in convert mode below relies on it.
        tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tagLayoutParams.leftMargin = Methods.dpToPx(5);
        // Convert mode forces the seller type, hides privacy and import, shows the tag row and
        // copies the partial lead's data into the form.
        if (isConvertLead) {
            leadType = LeadTypeEnum.SELLER.getId();
            typeText.setText(LeadTypeEnum.SELLER.getType());
            privacyLayout.setVisibility(View.GONE);
            privacyDivider.setVisibility(View.GONE);
            importContactText.setVisibility(View.GONE);
            tagsLayout.setVisibility(View.VISIBLE);
            tagsDivider.setVisibility(View.VISIBLE);
            if (partialLead != null) {
                // When both names are empty, the first name becomes "Partial Lead", so the
                // first-name Save rule is satisfied.
                if (TextUtils.isEmpty(partialLead.getFirstName()) && TextUtils.isEmpty(partialLead.getLastName())) {
                    firstNameEdit.setText("Partial Lead");
                } else {
                    if (!TextUtils.isEmpty(partialLead.getFirstName()))
                        firstNameEdit.setText(partialLead.getFirstName());
                    if (!TextUtils.isEmpty(partialLead.getLastName()))
                        lastNameEdit.setText(partialLead.getLastName());
                }
                // A partial lead email replaces any rows and becomes the primary email.
                if (!TextUtils.isEmpty(partialLead.getEmail())) {
                    emailsLayout.removeAllViews();
                    addEmailView(partialLead.getEmail(), "", true);
                }
                // Phones are used only when both the number and description lists are non-empty.
                if (partialLead.getPhoneNums() != null && partialLead.getPhoneNums().size() > 0 && partialLead.getDesList() != null && partialLead.getDesList().size() > 0) {
                    phonesLayout.removeAllViews();
                    // Rows stop at five or at the shorter of the two lists. For example, 3 numbers
                    // with 2 descriptions give 2 rows, and the first is primary.
                    for (int i = 0; i < 5 && i < partialLead.getPhoneNums().size() && i < partialLead.getDesList().size(); i++) {
                        addPhoneView(partialLead.getPhoneNums().get(i), partialLead.getDesList().get(i), LeadPhoneType.MOBILE.getName(), LeadPhoneState.TALKED.getValue(), i == 0);
                    }
                }

                // Starts the asynchronous lookup or creation of the "Partial Lead" tag; its chip
                // appears when the request completes.
                loadTags();
                noteContent = partialLead.getNotesForConvert();
                noteText.setText(noteContent);

                // Defaults the label to "Home" before it is displayed.
                if (this.property != null) {
                    if (TextUtils.isEmpty(property.getLabel())) {
                        this.property.setLabel("Home");
                    }
                }
                labelText.setText(this.property.getLabel());
                mailingAddressText.setText(partialLead.getStreetAddress());
            }
        } else {
            typeText.setText(LeadTypeEnum.BUYER.getType());
            privacyLayout.setVisibility(View.VISIBLE);
            privacyDivider.setVisibility(View.VISIBLE);
            importContactText.setVisibility(View.VISIBLE);
            tagsLayout.setVisibility(View.GONE);
            tagsDivider.setVisibility(View.GONE);

        }
        // A launch phone number replaces any phone rows, including those copied from a partial
        // lead, because this runs after the convert block.
        if (!TextUtils.isEmpty(phoneNumber)) {
            phonesLayout.removeAllViews();
            addPhoneView(phoneNumber, "", LeadPhoneType.MOBILE.getName(), phoneState, true);
        }
        // A passed stage label is shown unless the id is the -3 marker, which leaves the label to
        // the stage loaders.
        if (!TextUtils.isEmpty(groupName) && pipelineStageId != -3) {
            pipelineText.setText(groupName);
        }

        // The checked row is the type whose description equals typeText, for example the seller
        // entry in convert mode, or -1 if none matches.
        final EstateDialog.Builder typeDialogBuilder = new EstateDialog.Builder(activity);
        int selectedPosition = -1;
        for (int i = 0; i < leadTypeDescs.length; i++) {
            if (typeText.getText().toString().equals(leadTypeDescs[i])) {
                selectedPosition = i;
                break;
            }
        }
        typeDialogBuilder.setCheckedItems(1, new int[]{selectedPosition});
        typeDialogBuilder.setItems(leadTypeDescs, (AdapterView.OnItemClickListener) (parent, view1, position, id) -> {
            typeText.setText(leadTypeDescs[position]);
            // Maps the description back to its enum id. A type change reloads templates, because
            // templates are requested per lead type.
            leadType = LeadTypeEnum.getLeadTypeByDes(leadTypeDescs[position]).getId();
            loadSmartPlans();
            GaProvider.trackEventWithLabel("People_Add Lead", "Lead Type", "Click " + leadTypeDescs[position]);
            GaProvider.logFirebaseEvent("People_Adlead","Addlead_type");
        });
        typeDialog = typeDialogBuilder.create();

        final EstateDialog.Builder privacyDialogBuilder = new EstateDialog.Builder(activity);
        // The privacy dialog starts with the first, shared option checked, matching the initial
        // privacyText.
        selectedPosition = 0;
        privacyDialogBuilder.setCheckedItems(1, new int[]{selectedPosition});
        privacyDialogBuilder.setItems(privacyTypes, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                privacyText.setText(privacyTypes[position]);
                // Any position after 0 counts as private. updatePrivacy then pins the assignee to
                // the current user.
                isPrivateLead = position > 0;
                updatePrivacy();
                if (isPrivateLead) {
                    GaProvider.trackEventWithLabel("People_Add Lead", "Privacy", "Click Private Lead");
                } else {
                    GaProvider.trackEventWithLabel("People_Add Lead", "Privacy", "Click Shared Lead");
                }
                GaProvider.logFirebaseEvent("People_addlead","Addlead_privacy");
            }
        });
        privacyDialog = privacyDialogBuilder.create();

        // Built once and shown whenever the contact permission is denied, from onContactPermission
        // or after returning from settings.
        contactPermissionDialog = new CommonCenterDialog(getHostActivity());
        contactPermissionDialog.setBody(getHostActivity().getString(R.string.contact_permission_guide_in_setting));
        contactPermissionDialog.setTitleVisible(false);
        contactPermissionDialog.setOkText(getHostActivity().getResources().getString(R.string.call_reminder_settings));
        contactPermissionDialog.setCancelText(getHostActivity().getResources().getString(R.string.left_title_cancel));
        contactPermissionDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                Intent settingsIntent = new Intent();
                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                settingsIntent.setData(Uri.parse("package:" + EstateApplication.getContext().getPackageName()));
                // Request code 6 is the value onActivityResult checks under RESULT_CANCELED to
                // recheck the permission after the user leaves the settings screen.
                getHostActivity().startActivityForResult(settingsIntent, 6);
            }
        });
        contactPermissionDialog.setOnCancelClickListener(null);

        // Data loading comes before setupListeners, so the cached pipeline and source texts are
        // set before the save-state watchers are attached.
        loadInitialData();
        setupListeners();
    }

    /**
     * Receives the templates currently offered and keeps only the already-selected plans still
     * among them, compared with contains. For example, selected [A, B] and offered [A, C] leave
     * [A].
     */
    private void filterSmartPlans(List<SmartPlanTemplateInfo> allPlans) throws Exception {
        if (isLoadingVisible()) {
            hideLoadingView();
        }
        // 列出已经选择的列表中，当前分类中没有的项目，并删除
        Iterator<SmartPlanTemplateInfo> itr = smartPlans.iterator();
        // Removes through the iterator so the list can be pruned while it is walked.
        while (itr.hasNext()) {
            if (!allPlans.contains(itr.next())) {
                itr.remove();
            }
        }
        refreshSmartPlans();
    }

    private void onLocationPermission(com.tbruyelle.rxpermissions2.Permission permission) throws Exception {
        // Autocomplete opens when granted is set. The settings toast is shown only when granted and
        // shouldShowRequestPermissionRationale are both false.
        if (permission.granted) {
            launchPlaceAutocomplete();
        } else if (!permission.shouldShowRequestPermissionRationale) {
            // Denied permission
            Methods.showToast(R.string.location_permission_guide_in_setting, false);
        }
    }

    /**
     * Shows the upgrade dialog for importing contacts.
     */
    private void showUpgradeDialog() {
        upgradeDialogBuilder = new UpgradeEmptyDialog.Builder(getHostActivity(), getHostActivity());
        upgradeDialogBuilder.setContentWithButtons(R.drawable.upgrade_dialog_import_contact_blue, R.string.upgrade_import_contack_body, false,0, true).build().show();
    }

    /**
     * When granted, type 1 opens the single-contact picker for request 5 and type 2 starts the
     * batch import. When denied, the settings guide dialog is shown.
     */
    private void onContactPermission(Boolean granted) throws Exception {
        if (granted) {
            if (importContactType == 1) {
                PhoneContactFragment.launchForResult(getHostActivity(), true, 5);
            } else if (importContactType == 2) {
                ImportContactFragment.start(getHostActivity());
            }
        } else {
            if (contactPermissionDialog != null) {
                contactPermissionDialog.show();
            }
        }
    }

    /**
     * Both user id and label come from the snapshot lists taken when the dialog opened, so
     * positions match what was shown.
     */
    private void onAssignSelected(ArrayList<TeamMemberInfo> members, ArrayList<String> names, AdapterView<?> parent, View view, int position, long id) {
        assignToUserId = members.get(position).memberUserId;
        assignToText.setText(names.get(position));
        // Reloads templates because the assignee decides whether personal templates are offered.
        loadSmartPlans();
        GaProvider.trackEventWithLabel("People_Add Lead", "Assign to", "Select a Member");
        GaProvider.logFirebaseEvent("People_addlead","Addlead_assign_to");
    }

    /**
     * roleList is the flattened list from showLabelDialog, so position indexes role headers and
     * labels alike.
     */
    private void onLabelSelected(List<String> roleList, AdapterView<?> parent, View view, int position, long id) {
        property.setLabel(roleList.get(position));
        refreshAddress();
    }

    /**
     * Fills the pickers from JsonCache first for instant display, then refreshes all three from
     * the server without opening any dialog.
     */
    private void loadInitialData() {
        loadPipelines();
        loadSources();
        loadTeamMembers();

        loadPipelineStages(false);
        loadTeamMembersFromServer(false);
        loadSourceTypes(false);
    }

    /**
     *  加载我的pipeline序列
     */
    private void loadPipelineStages(final boolean openDialog) {
        // Fetches stages, caches the response, refreshes the list and, when openDialog is true,
        // shows the picker once data arrives. Loading is shown only for the dialog case but hidden
        // on every response.
        if (openDialog) {
            showLoadingView();
        }
        ServiceProvider.listStagesWithFilter(false, true, null, new INetResponse() {
            public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {
                hideLoadingView();
                JsonObject jsonRet = (JsonObject) jsonValue;
                if (Methods.noError(jsonRet, true)) {
                    // Saves the whole response under the key loadPipelines reads, so the next
                    // visit starts with fresh data.
                    JsonCache.saveJson("leadPipelineList", jsonValue);
                    JsonObject jsonData = jsonRet.getJsonObject("data");

                    if (jsonData != null) {
                        final JsonArray jStages = jsonData.getJsonArray("stages");
                        // The list and label changes are posted to the UI thread before the views
                        // are touched.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pipelineStages.clear();
                                pipelineStages = PipeLineStageInfo.parseList(jStages);
                                if(TextUtils.isEmpty(groupName) || pipelineStageId == -3){
                                    if (pipelineStages != null && pipelineStages.size() > 0) {
                                        pipelineText.setText(pipelineStages.get(0).name);
                                        pipelineStageId = pipelineStages.get(0).id;
                                    }
                                }
                                // openDialog is true only when the user tapped the pipeline row
                                // with no stages loaded.
                                if (openDialog) {
                                    showPipelineDialog();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Refreshes the source list through LeadSourceUtil. With openDialog true the picker opens;
     * otherwise the displayed source is reconciled with the new list.
     */
    private void loadSourceTypes(final boolean openDialog) {
        if (!isLoadingVisible() && openDialog) {
            showLoadingView();
        }
        LeadSourceUtil.loadSourceTypes(new LeadSourceUtil.SourceTypeListListener() {
            @Override
            public void onLoaded(final ArrayList<LeadSourceType> dataList) {
                // Runs only while the page is attached, so a late response does not touch detached
                // views.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        sourceTypes.clear();
                        sourceTypes.addAll(dataList);
                        if (openDialog) {
                            showSourceDialog();
                        } else if (sourceTypes != null && sourceTypes.size() > 0) {
                            // Normal mode keeps the current sourceId if it is in the list and
                            // otherwise falls back to the first source, for example a sourceId of
                            // -1 selects sourceTypes[0].
                            if(!isConvertLead) {
                                boolean sourceSet = false;
                                for (LeadSourceType leadSourceType : sourceTypes) {
                                    if (leadSourceType.leadSource == sourceId) {
                                        sourceSet = true;
                                        sourceText.setText(leadSourceType.name);
                                        break;
                                    }
                                }
                                if (!sourceSet) {
                                    sourceText.setText(sourceTypes.get(0).name);
                                    sourceId = sourceTypes.get(0).leadSource;
                                }
                            } else {
                                //here the source  name
                                String sourceName = partialLead.getSourceName();
                                sourceText.setText(sourceName);
                                //here the source id
                                for (LeadSourceType sourceType : sourceTypes) {
                                    // The loop does not break, so when several sources share the
                                    // partial lead's source name, the last one's id wins.
                                    if (sourceType != null && sourceName !=null && sourceName.equals(sourceType.name)) {
                                        sourceId = sourceType.leadSource;
                                    }
                                }
                            }
                        }
                    }
                });
            }

            // A failed load only clears the loading indicator; the source list and label keep
            // their previous values.
            @Override
            public void onFailed() {
                if (isLoadingVisible()) {
                    hideLoadingView();
                }
            }
        });
    }

    /**
     *  loadTeamMembersFromServer
     */
    private void loadTeamMembersFromServer(final boolean openDialog) {
        // Fetches team members, caches the response, refills teamMembers and, when openDialog is
        // true, opens the assignee picker.
        if (openDialog) {
            showLoadingView();
        }
        ServiceProvider.listTeamMembers(new INetResponse() {
            public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {
                hideLoadingView();
                JsonObject jsonRet = (JsonObject) jsonValue;
                // The response is cached before the status code is checked, so a response that
                // passes noError but carries a non-zero code is still stored.
                if (Methods.noError(jsonRet, true)) {
                    JsonCache.saveJson("leadAssignToList", jsonValue);
                    final JsonObject jsonStatus = jsonRet.getJsonObject("status");
                    int code = (int) jsonStatus.getNum("code");
                    String msg = jsonStatus.getString("msg");
                    // A non-zero code shows the server message and leaves teamMembers unchanged.
                    if (code == 0) {
                        JsonObject jsonData = jsonRet.getJsonObject("data");
                        if (jsonData != null) {
                            final JsonArray jMembers = jsonData.getJsonArray("members");
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    if (jMembers != null && jMembers.size()>0) {
                                        teamMembers.clear();
                                        for (int i = 0; i < jMembers.size(); i++) {
                                            JsonValue value = jMembers.get(i);
                                            if (value == null || !(value instanceof JsonObject)) {
                                                continue;
                                            }

                                            TeamMemberInfo info = new TeamMemberInfo();
                                            info.parseData((JsonObject) value);
                                            teamMembers.add(info);
                                        }
                                    }
                                    // The dialog opens even when the member list came back empty;
                                    // showAssignToDialog then shows nothing.
                                    if (openDialog) {
                                        showAssignToDialog();
                                    }
                                }
                            });
                        }
                    } else {
                        Methods.showToast(msg, true);
                    }
                }
            }
        }, 0L);
    }

    /**
     * Tag record built by parseTags and also filled by GsonResponse from the add-tag response, so
     * its field names must match the JSON keys.
     */
    class TagBean implements Serializable {
        public String tagName;
        public long id;
        public int visibleType;

        public TagBean(String tagName, long tagId, int visibleType) {
            this.tagName = tagName;
            this.id = tagId;
            this.visibleType = visibleType;
        }

    }
    /**
     * Reads data.tags into TagBeans. Missing values give id 0, name "" and visibleType 0, and
     * non-object entries are skipped. Any other shape returns an empty list, never null.
     */
    private List<TagBean> parseTags(JsonValue element) {
        List<TagBean> tabList = new ArrayList<>();
        if (element != null && element instanceof JsonObject) {
            JsonObject root = (JsonObject) element;
            JsonObject data = root.getJsonObject("data");
            if (data != null) {
                JsonArray array = data.getJsonArray("tags");
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue value = array.get(i);
                        if (value != null && value instanceof JsonObject) {
                            JsonObject tagj = (JsonObject) value;
                            // getNum with a default returns 0 when "id" is absent.
                            long tid = tagj.getNum("id", 0L);
                            String tname = tagj.containsKey("tagName") ? tagj.getString("tagName") : "";
                            int visibleType = tagj.containsKey("visibleType") ? (int) tagj.getNum("visibleType") : 0;
                            TagBean tag = new TagBean(tname, tid, visibleType);
                            tabList.add(tag);
                        }
                    }
                }
            }
        }
        return tabList;
    }

    /**
     * Builds the request from the rows and fields and sends it. Save is disabled and loading shown
     * until the response arrives. Email and phone lists go as JSON array strings, or null when
     * there are no rows.
     */
    private void saveLead() {

        String bfirstName = firstNameEdit.getText().toString().trim();
        String blastName = lastNameEdit.getText().toString().trim();

        // Search emails
        List<LeadEmailInfo> savedEmails = collectEmails();
        // Construct email string
        String emailsStr = null;
        // No email rows means null rather than an empty array string.
        if (savedEmails.size() > 0) {
            JsonArray emailArray = new JsonArray();
            for (LeadEmailInfo email : savedEmails) {
                emailArray.add(email.toJson());
            }
            emailsStr = emailArray.toJsonString();
        }
        // Search phones
        List<LeadPhoneInfo> savedPhones = collectPhones();
        // Construct phone string
        String phonesStr = null;
        if (savedPhones.size() > 0) {
            JsonArray phoneArray = new JsonArray();
            for (LeadPhoneInfo phone : savedPhones) {
                phoneArray.add(phone.toJson());
            }
            phonesStr = phoneArray.toJsonString();
        }

        // Disabling Save while the request runs stops a second tap from sending a duplicate lead.
        showLoadingView();
        saveItem.setEnabled(false);
        List<Long> smartPalnIdList = new ArrayList<>(smartPlans.size());
        for (SmartPlanTemplateInfo smartPlan : smartPlans) {
            smartPalnIdList.add(smartPlan.id);
        }

        // The mailing address is sent only when the address line has text. It is marked as the
        // mailing address, tagged "Manually Added" and given a street address from
        // buildListingTitle.
        List<PropertyInfos.PropertyInfo>propertyInfos = new ArrayList<>();
        if (property != null && !TextUtils.isEmpty(mailingAddressText.getText().toString())){
            property.setMailingAddress(true);
            property.setPropertySource("Manually Added");
            String streetAddress = ModuleProvider.getInstance().getLeadPropertyRepo().buildListingTitle(property);
            property.setStreetAddress(streetAddress);
            propertyInfos.add(property);
        }
        // In convert mode the partial lead's source and address fields overwrite sourceId and
        // property. The same property object is already in propertyInfos and is serialized later,
        // so these values replace the listing title set above and the unit becomes "".
        if (isConvertLead) {
            if (partialLead !=null) {
                sourceId = partialLead.getSource();
                property.setStreetAddress(partialLead.getStreetAddress());
                property.setCity(partialLead.getCity());
                property.setZipCode(partialLead.getZipCode());
                property.setState(partialLead.getState());
                property.setUnit("");
            }

        }
        // The property list is turned into JSON by Gson at call time, after the convert overrides.
        // A missing partial lead sends 0 as its id.
        ServiceProvider.addLeadMultiEmail(
                isPrivateLead,
                groupIds,
                pipelineStageId,
                leadSource,
                bfirstName,
                blastName,
                emailsStr,
                phonesStr,
                leadType,
                sourceId,
                assignToUserId,
                referenceId,
                null,
                null,
                null,
                null,
                sendWelcomeEmail,
                noteContent,
                noteSticky,
                smartPalnIdList,
                partialLead == null ? 0L : partialLead.getId(), tagIdText,atUserIds,atUserNames,
                uuid,
                new Gson().toJson(propertyInfos),
                new INetResponse() {
            public void handleResult(INetRequest iNetRequest, final JsonValue jsonValue) {
                hideLoadingView();
                // Save is enabled again on the UI thread, whatever the outcome.
                getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        saveItem.setEnabled(true);
                    }
                });

                JsonObject jsonRet = (JsonObject) jsonValue;
                if (Methods.noError(jsonRet, true)) {
                    // SUCCESS
                    final JsonObject jsonStatus = jsonRet.getJsonObject("status");
                    int code = (int) jsonStatus.getNum("code");
                    String msg = jsonStatus.getString("msg");
                    // Code 0 means success. Any other code shows the server message and keeps the
                    // page open so the user can retry.
                    if (code == 0) {
                        // 转化成功
                        if (isConvertLead) {
                            Methods.showToast(R.string.door_knock_convert_lead_success, false);
                        }
                        // The caller gets RESULT_OK with the stage id used, so it can refresh that
                        // stage.
                        Intent intent = new Intent();
                        intent.putExtra("stageId", pipelineStageId);
                        getHostActivity().setResult(Activity.RESULT_OK, intent);
                        getHostActivity().finish();

                    } else {
                        Methods.showToast(msg, true);
                    }
                } else {
                    // Only the error status code 7000081 gets further handling here, the
                    // over-limit upgrade dialog. Other error codes get nothing more from this
                    // handler.
                    final JsonObject jsonStatus1 = jsonRet.getJsonObject("status");
                    if ((int) jsonStatus1.getNum("code") == 7000081) {
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                upgradeDialogBuilder = new UpgradeEmptyDialog.Builder(getHostActivity(), getHostActivity());
                                upgradeDialogBuilder.setContentWithButtons(R.drawable.upgrade_add_lead_over_limit, R.string.upgrade_add_lead_over_limit, false, 0, true).build().show();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Asks for READ_CONTACTS. importContactType must be set first, because onContactPermission
     * uses it to choose the next screen.
     */
    private void requestContactPermission() {
        new RxPermissions(getHostActivity()).request(Manifest.permission.READ_CONTACTS)
                .subscribe(aBoolean -> onContactPermission(aBoolean));
    }

    /**
     * Convert-mode only. Finds the user's "Partial Lead" tag with visibleType 1 and uses its id
     * and chip. If none exists, creates that tag with visibility 1 and uses the id returned.
     */
    private void loadTags() {
        ServiceProvider.getUserTags(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue result) {
                boolean foundSpecialTag = false;
                if (Methods.noError(result)) {
                    List<TagBean> tagList = parseTags(result);
                    if (tagList != null && tagList.size() > 0) {
                        for (TagBean tag : tagList) {
                            // Every matching tag gets a chip, and tagIdText ends up with the last
                            // match's id.
                            if (tag != null && "Partial Lead".equals(tag.tagName)) {
                                if (1 == tag.visibleType) {
                                    tagIdText=tag.id+"";
                                    foundSpecialTag = true;
                                    runOnUiThreadIfAttached(() -> applyTag(tag));
                                }

                            }
                        }
                    }
                }
                // Also reached when the tag request fails, so a failed lookup leads to an attempt
                // to create the tag.
                if (!foundSpecialTag) {
                    ServiceProvider.addLeadTag("Partial Lead", 1, new GsonResponse<TagBean>(TagBean.class, true) {
                        @Override
                        public void onError(INetRequest req, JsonValue result) {
                            super.onError(req, result);
                        }

                        @Override
                        public void onSuccess(INetRequest request, TagBean result) {
                            // A null result leaves tagIdText and the chips unchanged.
                            if (result != null) {
                                tagIdText=result.id+"";
                                addTagNames(new String[]{result.tagName});
                                addTagViews(tagContainer);

                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Appends the tag name and rebuilds chips from tagNames. Called on the UI thread from
     * loadTags.
     */
    private void applyTag(TagBean tag) {
        addTagNames(new String[]{tag.tagName});
        addTagViews(tagContainer);
    }

    /**
     * Appends the given names to the tagNames field in order. A null array is ignored.
     */
    private void addTagNames(String[] tagNames){
        if (tagNames != null) {
            for (int i = 0; i < tagNames.length; i++) {
                this.tagNames.add(tagNames[i]);
            }
        }
    }
    /**
     * Writes the snapshot taken in onEnterVisible back into the rows, by index. Rows beyond the
     * snapshot get only their hint description. The snapshot is then cleared so it is applied
     * once.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();

        // Restore the kept emails and phones
        if (savedEmails != null && savedEmails.size() > 0) {
            if (emailsLayout != null && emailsLayout.getChildCount() > 0) {
                for (int i = 0; i < emailsLayout.getChildCount(); i++) {
                    if (emailsLayout.getChildAt(i) instanceof LeadEditEmail) {
                        LeadEditEmail emailRow = (LeadEditEmail)emailsLayout.getChildAt(i);
                        // Row i takes saved entry i. If rows were added since the snapshot, the
                        // extra rows keep their content and only reset the hint.
                        if (i < savedEmails.size()) {
                            LeadEmailInfo savedEmail = savedEmails.get(i);
                            emailRow.setEmailData(savedEmail.email, savedEmail.description, savedEmail.isPrimary);
                        } else {
                            emailRow.setHintDesc();
                        }
                    }
                }
            }
            // Cleared even when the layout was empty, so an old snapshot is never applied to later
            // rows.
            savedEmails.clear();
        }
        if (savedPhones != null && savedPhones.size() > 0) {
            if (phonesLayout != null && phonesLayout.getChildCount() > 0) {
                for (int i = 0; i < phonesLayout.getChildCount(); i++) {
                    if (phonesLayout.getChildAt(i) instanceof LeadEditPhone) {
                        LeadEditPhone phoneRow = (LeadEditPhone)phonesLayout.getChildAt(i);
                        if (i < savedPhones.size()) {
                            LeadPhoneInfo savedPhone = savedPhones.get(i);
                            phoneRow.setPhoneData(savedPhone.phone, savedPhone.description, savedPhone.type, savedPhone.state, savedPhone.isPrimary);
                        } else {
                            phoneRow.setHintDesc();
                        }
                    }
                }
            }
            savedPhones.clear();
        }
    }
    /**
     * Creates the Save title button. It starts disabled and is enabled by onTextChanged once the
     * required fields are filled.
     */
    @Override
    public View createTitleView(Context context,
                                ViewGroup      root) {
        saveItem = TitleBarUtils.createLeftTextButton(context, "Save");
        saveItem.setEnabled(false);
        saveItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveLead();
                GaProvider.trackEvent("People_Add Lead", "Click Save");
            }
        });
        return saveItem;
    }

    /**
     * Save button from createTitleView. saveLead disables it and the response handler enables it
     * again.
     */
    private TextView saveItem;

    /**
     * Routes child results by request code: 4132 autocomplete, 8 note, 7 smart plans, 3 groups, 5
     * single contact and 17 tags, all under RESULT_OK. Code 6 is checked under RESULT_CANCELED. An
     * autocomplete error shows the status message.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4132) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                showLoadingView();
                // Reverse-geocodes the place's coordinates so the address is split into street,
                // city, postal code, state and country.
                GeoHelper.reverseGeocode(place.getLatLng().latitude, place.getLatLng().longitude, new GeoHelper.Callback() {
                    @Override
                    public void onSuccess(GeoHelper.AddressInfo info) {
                        // The geocoded parts overwrite the previous address in the shared
                        // property, and refreshAddress then redraws the row.
                        property.setStreetAddress(info.getStreetAddress());
                        property.setCity(info.getCity());
                        property.setZipCode(info.getPostalCode());
                        property.setState(info.getState());
                        property.setCountry(info.getCountry());
                        hideLoadingView();
                        refreshAddress();
                    }

                    @Override
                    public void onError(String msg) {
                        hideLoadingView();
                        Methods.showToast(msg, true);
                    }
                });
            } else if (requestCode == 8) {
                // Stores the note text and sticky flag for saveLead and for reopening the note
                // screen.
                noteContent = data.getStringExtra("key_content");
                noteSticky = data.getBooleanExtra("key_is_sticky", false);

                // Ids and names of users mentioned in the note, sent with the lead and passed back
                // to the note screen.
                atUserIds = data.getStringExtra("atUserIds");
                atUserNames = data.getStringExtra("atUserNames");
                refreshNote();
            } else if (requestCode == 7) {
                // Replaces the selection with the plans the picker returned. current_key records
                // the tab the picker was on, defaulting to 0.
                smartPlans = SmartPlanUtil.getTemplatesFromIntent(data);
                smartPlanCurrentKey = data.getIntExtra("current_key", 0);
                refreshSmartPlans();
            } else if (requestCode == 3) {
                // Rebuilds groupIds from scratch. For example, groups 12 "Buyers" and 15 "VIP"
                // give "12,15," and "Buyers,VIP,"; dropping the last character leaves "12,15" and
                // "Buyers,VIP".
                groupIds = "";
                String groupNames = "";

                Bundle mBundle = data.getExtras();
                @SuppressWarnings("unchecked")
                ArrayList<PeopleChooseGroupItem> groupList = (ArrayList<PeopleChooseGroupItem>) mBundle.getSerializable("choose_group_list");
                if (groupList != null && groupList.size()>0) {
                    for (PeopleChooseGroupItem peopleChooseGroupItem : groupList) {
                        groupIds = groupIds + peopleChooseGroupItem.groupId + ",";
                        groupNames = groupNames + peopleChooseGroupItem.groupName + ",";
                    }
                    // Safe to trim one character here because the list is non-empty, so at least
                    // one trailing comma exists.
                    groupIds = groupIds.substring(0, groupIds.length()-1); // 去掉最后一个逗号
                    groupNames = groupNames.substring(0, groupNames.length()-1);
                    groupText.setText(groupNames);
                } else {
                    groupText.setText("");
                }
            } else if (requestCode == 5) {
                if (data != null) {
                    ContactInfo contactInfo = data.getParcelableExtra("selected_phone_contact");
                    // Fills in missing name parts before the name fields are set.
                    ImportContactManager.fillMissingName(contactInfo);
                    firstNameEdit.setText(!TextUtils.isEmpty(contactInfo.firstName) ? contactInfo.firstName.trim() : "");
                    lastNameEdit.setText(!TextUtils.isEmpty(contactInfo.lastName) ? contactInfo.lastName.trim() : "");
                    // set phone
                    phonesLayout.removeAllViews();
                    // Replaces the phone rows with at most five contact numbers. The first is
                    // primary and every row is marked mobile and talked.
                    for (int i = 0; i < 5 && i < contactInfo.phoneList.size(); i++) {
                        addPhoneView(contactInfo.phoneList.get(i).phone, contactInfo.phoneList.get(i).label, LeadPhoneType.MOBILE.getName(), LeadPhoneState.TALKED.getValue(), i == 0);
                    }
                    // set email
                    emailsLayout.removeAllViews();
                    // Replaces the email rows with at most five contact emails, and the first
                    // becomes primary.
                    for (int i = 0; i < 5 && i < contactInfo.emailList.size() ; i++) {
                        addEmailView(contactInfo.emailList.get(i).email, contactInfo.emailList.get(i).label, i == 0);
                    }
                }
            } else if (requestCode == 17) {
                if (data != null) {
                    // Clears names, views and the container first, because addTagViews rebuilds
                    // every chip from tagNames.
                    tagNames.clear();
                    tagViews.clear();
                    tagContainer.removeAllViews();
                    tagIdText= data.getStringExtra("tagId");
                    // The picker returns names as one comma-separated string, for example
                    // "Hot,Open House" gives two chips.
                    String[] tagNames = data.getStringExtra("tagName").split(",");
                    addTagNames(tagNames);
                    addTagViews(tagContainer);
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // The settings screen does not report the permission, so it is checked again here and
            // the flow continues as if it had just been granted.
            if (requestCode == 6) {
                if (PermissionUtil.hasPermission(Manifest.permission.READ_CONTACTS)) {
                    if (importContactType == 1) {
                        PhoneContactFragment.launchForResult(getHostActivity(), true, 5);
                    } else if (importContactType == 2) {

                        ImportContactFragment.start(getHostActivity());
                    }

                } else {
                    if (contactPermissionDialog != null) {
                        contactPermissionDialog.show();
                    }
                }
            }
        } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
            // An autocomplete error's status message is shown.
            Methods.showToast(Autocomplete.getStatusFromIntent(data).getStatusMessage(), true);
        }
    }

    /**
     * Handles every form row. In convert mode the pipeline and source rows do nothing. Pipeline,
     * source and assignee load their lists from the server when empty and open the picker after
     * loading.
     */
    @Override
    public void onClick(View v) {
        // Drops taps that ClickUtil judges too fast, so double taps do not open a screen or dialog
        // twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
        case R.id.phone_contact_iv:
            importContactType = 1;
            requestContactPermission();
            break;
        case R.id.add_group_layout:
            PeopleChooseGroupFragment.launchWithFrom(getHostActivity(), "choose_some_groups", groupIds, 3, "from_add_lead");
            GaProvider.trackEventWithLabel("People_Add Lead", "Group", "Click Group Button");
            break;
        case R.id.add_pipeline_layout:
            // Returns before the analytics event, so a blocked tap records nothing.
            if (isConvertLead) {
                return;
            }
            // An empty list means neither the cache nor the first server load gave stages, so a
            // new load opens the dialog when it finishes.
            if (pipelineStages.size() == 0) {
                loadPipelineStages(true);
            } else {
            showPipelineDialog();
            }
            GaProvider.trackEventWithLabel("People_Add Lead", "Pipeline", "Click Pipeline Button");
            break;
        case R.id.add_type_layout:
            if (typeDialog != null) {
                typeDialog.show();
            }
            GaProvider.trackEventWithLabel("People_Add Lead", "Lead Type", "Click Lead Type Button");
            break;
        case R.id.privacy_tv:
            if (privacyDialog != null) {
                privacyDialog.show();
            }
            break;
        case R.id.add_source_layout:
            if (isConvertLead) {
                return;
            }
            if (sourceTypes.size() == 0) {
                loadSourceTypes(true);
            } else {
            showSourceDialog();
            }
            GaProvider.trackEventWithLabel("People_Add Lead", "Source", "Click Source Button");
            break;
        case R.id.label_layout:
            showLabelDialog();
            break;
        case R.id.add_tags_layout:
            TagsFragment.startForTagIds(VarComponent.getAppActivity(), tagIdText, 17);

            break;
        case R.id.add_assign_to_layout:
            // Loads members with openDialog true when none are known; loadTeamMembersFromServer
            // then shows the dialog.
            if (teamMembers.size() == 0) {
                loadTeamMembersFromServer(true);
            } else {
            showAssignToDialog();
            }
            GaProvider.trackEventWithLabel("People_Add Lead", "Assign to", "Click Assign to Button");
            break;
        case R.id.add_email_tv:
            // The first email row is made primary; later rows are not.
            if (emailsLayout.getChildCount() > 0) {
                addEmailView(null, null, false);
            } else {
                addEmailView(null, null, true);
            }
            break;
        case R.id.add_phone_tv:
            if (phonesLayout.getChildCount() > 0) {
                addPhoneView(null, null, LeadPhoneType.MOBILE.getName(), LeadPhoneState.TALKED.getValue(), false);
            } else {
                addPhoneView(null, null, LeadPhoneType.MOBILE.getName(), LeadPhoneState.TALKED.getValue(), true);
            }
            break;
        case R.id.import_contact_tv:
            importContactType = 2;
            // Batch import is offered only when the setting allows it; otherwise the upgrade
            // dialog is shown.
            if (SettingManager.getInstance().isImportLeadEnabled()) {
                requestContactPermission();
            } else {
            runOnUiThreadIfAttached(() -> showUpgradeDialog());
            }
            GaProvider.trackEventWithLabel("People_Add Lead", "Import from Contacts", "Click Import from Contacts");
            GaProvider.logFirebaseEvent("People_addlead","Addlead_import");
            break;
        case R.id.layout_add_smart_plan:
                // The team flag is true when the lead is assigned to the current user, the same
                // rule loadSmartPlans uses to add personal templates.
                boolean selectedTeam = this.assignToUserId == ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
                SmartPlanTemplateTabFragment.launchWithOptions(activity, -1L, leadType, null, 7
                    , smartPlanCurrentKey, false, selectedTeam,
                        smartPlans);
        	GaProvider.trackEventWithLabel("People_Add Lead", "Smart Plan", "Click Smart Plan Button");
            GaProvider.logFirebaseEvent("People_addlead","Addlead_smart_plan_choose");
            break;
        case R.id.layout_add_note:
            // Passes the current note, assignee and privacy so the note screen can restore its
            // state; the result comes back as request 8.
            AddNoteActivity.start(activity, noteContent, noteSticky, assignToUserId, isPrivateLead,atUserIds, atUserNames, 8);
            GaProvider.trackEventWithLabel("People_Add Lead", "Note", "Click Note Button");
            GaProvider.logFirebaseEvent("People_addlead","Addlead_note");
            break;
        default:
            break;
        }
    }

    /**
     * Save rule: with a real stage (id above 0) both first name and source must be non-empty;
     * otherwise only the first name is needed. For example, stage 5 with first name "Ann" and no
     * source leaves Save disabled, while stage -2 with "Ann" enables it.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The id is read from the field at each keystroke, so picking a stage does not recheck the
        // rule until one of the watched texts changes.
        if (this.pipelineStageId > 0) {
            if (firstNameEdit.getText().length()>0 && sourceText.getText().length() > 0) {
                saveItem.setEnabled(true);
            } else {
                saveItem.setEnabled(false);
            }
        } else {
            if (firstNameEdit.getText().length()>0) {
                saveItem.setEnabled(true);
            } else {
                saveItem.setEnabled(false);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Sets up state before the view is built. readArguments and the privacy options must come
     * first because bindViews reads them; the receiver, disposables and repo are created here and
     * released in onEnterDestroyed.
     */
    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        activity = getHostActivity();
        readArguments();
        // Only sites with this setting show the welcome email switch.
        welcomeEmailEnabled = SettingManager.getInstance().hasSite();
        String tenantIns = SettingManager.getInstance().getTenantInstance();
        // The company instance compares without regard to case and uses its own privacy labels;
        // every other value uses the team labels.
        if (TenantInstanceEnum.COMPANY_INSTANCE.getName().equalsIgnoreCase(tenantIns)) {
            privacyTypes = getHostResources().getStringArray(R.array.lead_privacy_type);
        } else {
            privacyTypes = getHostResources().getStringArray(R.array.team_lead_privacy_type);
        }
        IntentFilter intentFilter = new IntentFilter("import_batch_contact_success_action");
        // Registered on the host activity; onEnterDestroyed unregisters it on the same activity.
        getHostActivity().registerReceiver(importReceiver, intentFilter);
        smartPlanDisposables = new CompositeDisposable();

        leadPropertyRepo = ModuleProvider.getInstance().getLeadPropertyRepo();
    }

    /**
     * Inflates the form and binds it before the loading overlay is attached to the root, so
     * dialogs and watchers exist once the view is returned.
     */
    @Override protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_add_person_layout, container, false);

        bindViews(contentView);
        showLoading((ViewGroup) contentView);
        return contentView;
    }

    /**
     * Disposing both containers stops smart plan and mailing address subscriptions from reaching
     * views after destroy.
     */
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        smartPlanDisposables.dispose();
        viewDisposables.dispose();
        getHostActivity().unregisterReceiver(importReceiver);
    }

    /**
     * Hides the keyboard and snapshots the current email and phone rows, which onEnterStarted
     * writes back.
     */
    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        Methods.hideSoftInput(firstNameEdit);

        // Keep the entered emails and phones so they can be restored later
        ArrayList<LeadEmailInfo> savedEmails = collectEmails();
        if (this.savedEmails == null) {
            this.savedEmails = new ArrayList<LeadEmailInfo>();
        }
        // The old snapshot is always replaced, so an empty form leaves an empty snapshot that
        // onEnterStarted skips.
        this.savedEmails.clear();
        if (savedEmails.size() > 0) {
            this.savedEmails.addAll(savedEmails);
        }
        ArrayList<LeadPhoneInfo> savedPhones = collectPhones();
        if (this.savedPhones == null) {
            this.savedPhones = new ArrayList<LeadPhoneInfo>();
        }
        this.savedPhones.clear();
        if (savedPhones.size() > 0) {
            this.savedPhones.addAll(savedPhones);
        }
    }

    /**
     * Page name used for this screen, matching the "People_addlead" category in its Firebase
     * events.
     */
    @Override public String getPageName() {
        return "People_addlead";
    }
}

/*
 * Screen that collects import settings (privacy, lead type, groups, source, optional welcome
 * email) before contacts are picked, then passes them to PhoneContactFragment in a Bundle.
 * onEnterCreated picks the privacy labels and registers a receiver. onViewCreated then finds the
 * views, wires clicks, builds the privacy and type dialogs, and fills the source list, first from
 * the JSON cache and then from LeadSourceUtil. Dialog clicks and the group picker result write
 * into the fields privacyPublic, leadType, groupIds and sourceId, which onNextClick reads. A
 * broadcast of the batch-import success action closes the host activity.
 */
package com.meltavex.estate.android.people.ui.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.group.PeopleChooseGroupFragment;
import com.meltavex.estate.android.people.group.PeopleChooseGroupItem;
import com.meltavex.estate.android.people.lead.detail.model.LeadSourceType;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadSourceUtil;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.people.ui.PhoneContactFragment;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class ImportContactFragment extends BaseFragment implements View.OnClickListener {
    private EstateDialog.Builder typeDialogBuilder;
    private EstateDialog typeDialog;

    private EstateDialog.Builder privacyDialogBuilder;
    private EstateDialog privacyDialog;

    private EstateDialog.Builder sourceDialogBuilder;
    private EstateDialog sourceDialog;

    private LinearLayout typeLayout;
    private LinearLayout privacyLayout;
    private LinearLayout groupLayout;
    private LinearLayout sourceLayout;

    private TextView typeText;
    private TextView privacyText;
    private TextView groupText;
    TextView sourceText;
    private TextView nextText;

    private String[] privacyOptions;
    private String[] leadTypeDescs = LeadTypeEnum.getLeadDess();
    List<LeadSourceType> sourceTypes = new ArrayList<>();

    private RelativeLayout welcomeEmailLayout;
    private SlipButton welcomeEmailSwitch;

    /**
     * Mirrors the privacy choice: false for option index 0 and true for any later index. It is set
     * by initViews and by the privacy dialog.
     */
    private boolean privacyPublic = true;

    /**
     * 线索类型
     */
    private int leadType = LeadTypeEnum.BUYER.getId();
    /**
     * Comma-joined group ids and names from the group picker, e.g. "3,7"; empty means no group is
     * chosen.
     */
    private String groupIds = new String();
    private String groupNames = new String();
    /**
     * Id of the chosen lead source. It stays 0 until a source list arrives, which leaves Next
     * disabled in createTitleView.
     */
    long sourceId;


    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        String[] stringArrayId;
        // The tenant instance decides which privacy label set is used. initViews reads indexes 0
        // and 1, so the chosen array needs at least two entries.
        String tenantInstance = SettingManager.getInstance().getTenantInstance();
        if (TenantInstanceEnum.COMPANY_INSTANCE.getName().equalsIgnoreCase(tenantInstance)) {
            stringArrayId = getHostResources().getStringArray(R.array.lead_privacy_type);
        } else {
            stringArrayId = getHostResources().getStringArray(R.array.team_lead_privacy_type);
        }
        privacyOptions = stringArrayId;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("import_batch_contact_success_action");
        // Registered here and unregistered in onEnterDestroyed; the two calls must stay paired
        // across these lifecycle callbacks.
        getHostActivity().registerReceiver(importSuccessReceiver,intentFilter);
    }
    private BroadcastReceiver importSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || TextUtils.isEmpty(intent.getAction()))
                return;
            if ("import_batch_contact_success_action".equals(intent.getAction())) {
                // A finished batch import closes this settings screen as well.
                getHostActivity().finish();
            }
        }
    };

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        getHostActivity().unregisterReceiver(importSuccessReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        final View view = inflater.inflate(R.layout.import_contact_layout, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Order matters here. initViews sets the labels that initDialogs matches to pre-check
        // items, and bindListeners needs the views already found. The cache load supplies a source
        // at once, and loadSourceTypes(false) then replaces it with the fetched list.
        initViews();
        bindListeners();
        initDialogs();
        loadLeadSources();
        loadSourceTypes(false);
    }

    @Override
    public View createLeftTitleView(Context context , ViewGroup container) {
        View backBt = TitleBarUtils.createBackButton(context);
        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        return backBt;
    }

    @Override
    public String getPageTitle() {
        return this.getHostActivity().getResources().getString(R.string.import_contact_title);
    }


    @Override
    public View createTitleView(Context context, ViewGroup container) {
        nextText = TitleBarUtils.createLeftTextButton(this.getHostActivity(), getHostActivity().getResources().getString(R.string.next));
        nextText.setOnClickListener(v -> onNextClick(v));
        // This is only the initial state; afterwards the watcher in bindListeners toggles it from
        // the source label's text.
        nextText.setEnabled(sourceId > 0);
        return nextText;
    }

    private void onNextClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("privacy_type", privacyPublic);
        bundle.putInt("lead_type", leadType);
        bundle.putLong("source_type", sourceId);
        bundle.putString("group_type", groupIds);
        // The welcome email flag is sent only when the welcome email row is shown, matching the
        // check in initViews.
        if (SettingManager.getInstance().hasSite()) {
            bundle.putBoolean("send_welcome_email", welcomeEmailSwitch.isChecked());
        }
        PhoneContactFragment.launch(getHostActivity(), false, 1, bundle);
        GaProvider.trackEventWithLabel("People_Add Lead", "Import from Contacts", "Click Next");
        GaProvider.logFirebaseEvent("People_addlead","Addlead_import");
    }

    private void initDialogs() {
        privacyDialogBuilder = new EstateDialog.Builder(getHostActivity());
        // Stays -1 when the current label matches no option.
        int privacyTypeIndex = -1;
        for (int i = 0; i < privacyOptions.length; i++) {
            if (privacyText.getText().toString().equals(privacyOptions[i])) {
                privacyTypeIndex = i;
                break;
            }
        }
        privacyDialogBuilder.setCheckedItems(1, new int[]{privacyTypeIndex});
        privacyDialogBuilder.setItems(privacyOptions, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                privacyText.setText(privacyOptions[position]);
                // Index 0 means false and any later index means true, the same mapping initViews
                // uses.
                privacyPublic = position > 0;
            }
        });

        privacyDialog = privacyDialogBuilder.create();
        typeDialogBuilder = new EstateDialog.Builder(getHostActivity());
        int typeIndex = -1;
        for (int i = 0; i < leadTypeDescs.length; i++) {
            if (typeText.getText().toString().equals(leadTypeDescs[i])) {
                typeIndex = i;
                break;
            }
        }
        typeDialogBuilder.setCheckedItems(1, new int[]{typeIndex});
        typeDialogBuilder.setItems(leadTypeDescs, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeText.setText(leadTypeDescs[position]);
                // The lead type id is looked up from the chosen description, not from the
                // position.
                leadType = LeadTypeEnum.getLeadTypeByDes(leadTypeDescs[position]).getId();
            }
        });

        typeDialog = typeDialogBuilder.create();
    }

    private void bindListeners() {
        privacyLayout.setOnClickListener(this);
        typeLayout.setOnClickListener(this);
        groupLayout.setOnClickListener(this);
        sourceLayout.setOnClickListener(this);
        sourceText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Next follows whether the source label has text, so a source name set by the
                // cache, the fetch or the dialog enables it.
                if (s.length() > 0) {
                    nextText.setEnabled(true);
                } else {
                    nextText.setEnabled(false);
                }
            }
        });
    }

    private void initViews() {
        privacyLayout = (LinearLayout) rootView.findViewById(R.id.privacy_ll);
        privacyText = (TextView) rootView.findViewById(R.id.privacy_tv);
        // With the private-lead permission, the row is shown and option 1 is preselected. Without
        // it, the row is hidden, fixed at option 0, disabled and stripped of its compound
        // drawables.
        if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ADD_PRIVATE_LEAD)) {
            privacyLayout.setVisibility(View.VISIBLE);
            privacyText.setText(privacyOptions[1]);
            privacyPublic = true;
        } else {
            privacyLayout.setVisibility(View.GONE);
            privacyText.setText(privacyOptions[0]);
            privacyLayout.setEnabled(false);
            privacyText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            privacyPublic = false;
        }
        // A single-user team overrides both branches above: the row is hidden and option 0 is
        // forced.
        if (SettingManager.getInstance().isSingleUserTeam()) {
            privacyLayout.setVisibility(View.GONE);
            privacyText.setText(privacyOptions[0]);
            privacyPublic = false;
        }

        typeLayout = (LinearLayout) rootView.findViewById(R.id.type_ll);
        typeText = (TextView) rootView.findViewById(R.id.type_tv);
        // Matches the BUYER default of leadType, so initDialogs can pre-check it.
        typeText.setText(LeadTypeEnum.BUYER.getDes());
        groupLayout = (LinearLayout) rootView.findViewById(R.id.group_ll);
        groupText = (TextView) rootView.findViewById(R.id.group_tv);
        sourceLayout = (LinearLayout) rootView.findViewById(R.id.source_ll);
        sourceText = (TextView) rootView.findViewById(R.id.source_tv);
        welcomeEmailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_welcome_email);
        welcomeEmailSwitch = (SlipButton) rootView.findViewById(R.id.slipBtn_import_contact_welcome_email);
        if (SettingManager.getInstance().hasSite()) {
            welcomeEmailLayout.setVisibility(View.VISIBLE);
        } else {
            welcomeEmailLayout.setVisibility(View.GONE);
        }
    }

    private void loadLeadSources() {
        // The cache key is the fixed pair "false_false". Entries in "data" that are not JSON
        // objects are skipped, and the first source is preselected. Without a cached value nothing
        // changes, and the fetch in loadSourceTypes fills the list later.
        String hashKey = String.valueOf(false) + "_" + String.valueOf(false);
        JsonValue jsonValue = JsonCache.getCachedJsonById("leadSource", hashKey);
        if (jsonValue != null) {
            JsonObject jsonObject = (JsonObject) jsonValue;
            JsonArray dataJsonArray = jsonObject.getJsonArray("data");
            if (dataJsonArray == null) return;
            sourceTypes.clear();
            for (int i = 0; i < dataJsonArray.size(); i++) {
                JsonValue itemValue = dataJsonArray.get(i);
                if (itemValue != null && (itemValue instanceof JsonObject)) {
                    LeadSourceType leadSourceType = new LeadSourceType((JsonObject) itemValue);
                    sourceTypes.add(leadSourceType);
                }
            }
            if (sourceTypes.size() > 0) {
                sourceId = sourceTypes.get(0).leadSource;
                sourceText.setText(sourceTypes.get(0).name);
            }
        }
    }

    /**
     * Opens this fragment inside TerminalIAcitvity with no arguments.
     */
    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context, ImportContactFragment.class, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one passed to PeopleChooseGroupFragment.launch in onClick.
                case 1:
                    groupIds = "";
                    groupNames = "";
                    ArrayList<PeopleChooseGroupItem> groupList = (ArrayList<PeopleChooseGroupItem>) data
                            .getExtras().getSerializable("choose_group_list");
                    if (groupList != null && groupList.size() > 0) {
                        for (PeopleChooseGroupItem item : groupList) {
                            // Builds comma lists: for example, groups 3 and 7 give "3,7," and the
                            // substring below drops the last comma to give "3,7". The non-empty
                            // check keeps substring from running on an empty string.
                            groupIds = groupIds + item.groupId + ",";
                            groupNames = groupNames + item.groupName + ",";
                        }
                        groupIds = groupIds.substring(0, groupIds.length() - 1);
                        groupNames = groupNames.substring(0, groupNames.length() - 1);
                        groupText.setText(groupNames);
                    } else {
                        groupText.setText("");
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.source_ll:
                // With no sources yet, fetch them with the loading view shown, and open the dialog
                // once they arrive.
                if (sourceTypes.size() == 0) {
                    loadSourceTypes(true);
                    return;
                }
                showSourceDialog();
                break;
            case R.id.privacy_ll:
                if (privacyDialog != null) {
                    privacyDialog.show();
                }
                break;

            case R.id.type_ll:
                if (typeDialog != null) {
                    typeDialog.show();
                }
                break;

            case R.id.group_ll:
                PeopleChooseGroupFragment.launch(getHostActivity(), "choose_some_groups", groupIds, 1);
                break;
            default:
                break;
        }
    }

    private void loadSourceTypes(final boolean toShowDialog) {
        // The loading view appears only for a user-triggered fetch; the silent fetch from
        // onViewCreated leaves it hidden.
        if (!isLoadingVisible() && toShowDialog) {
            showLoadingView();
        }
        LeadSourceUtil.loadSourceTypes(new LeadSourceUtil.SourceTypeListListener() {
            @Override
            public void onFailed() {
                if (isLoadingVisible()) {
                    hideLoadingView();
                }
            }

            @Override
            public void onLoaded(final ArrayList<LeadSourceType> list) {
                // The result is applied on the UI thread only while the fragment is attached, and
                // it replaces the whole source list.
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (isLoadingVisible()) {
                            hideLoadingView();
                        }
                        sourceTypes.clear();
                        sourceTypes.addAll(list);
                        if (toShowDialog) {
                            showSourceDialog();
                        } else {
                            // On the silent path the first fetched source is preselected,
                            // overriding any choice taken from the cache.
                            if (sourceTypes.size() > 0) {
                                sourceId = sourceTypes.get(0).leadSource;
                                sourceText.setText(sourceTypes.get(0).name);
                            }
                        }
                    }
                });
            }
        });
    }

    final void showSourceDialog() {
        if (sourceTypes == null || sourceTypes.size() <= 0) return;
        // Parallel arrays: items[i] is the label shown and ids[i] is the source id stored when row
        // i is picked.
        final String[] items = new String[sourceTypes.size()];
        final long[] ids = new long[sourceTypes.size()];
        for (int i = 0; i < sourceTypes.size(); i++) {
            items[i] = sourceTypes.get(i).name;
            ids[i] = sourceTypes.get(i).leadSource;
        }
        // The dialog is rebuilt on each call, so it reflects the current sourceTypes and
        // pre-checks the row whose name equals the current label.
        sourceDialogBuilder = new EstateDialog.Builder(VarComponent.getAppActivity());
        int sourceIndex = -1;
        for (int i = 0; i < items.length; i++) {
            if (sourceText.getText().toString().equals(items[i])) {
                sourceIndex = i;
                break;
            }
        }
        sourceDialogBuilder.setCheckedItems(1, new int[]{sourceIndex});
        sourceDialogBuilder.setItems(items, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                sourceId = (int) ids[position];
                sourceText.setText(items[position]);
            }
        });

        sourceDialog = sourceDialogBuilder.create();
        sourceDialog.show();
    }

    @Override
    public String getPageName() {
        return "People_addlead_import";
    }
}

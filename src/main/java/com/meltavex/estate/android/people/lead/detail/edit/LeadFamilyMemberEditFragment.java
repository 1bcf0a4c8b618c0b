/*
 * Edits the contact details of the primary lead ("primary_edit"), a new family member ("add") or
 * an existing one ("edit"), and hands the outcome back to the launching activity through setResult
 * and finish. The static launchers pack the arguments into a Bundle. onEnterCreated copies them
 * into leadDetail, actionName, familyMemberInfo and editPosition, and onCreateView then fills the
 * form according to actionName. The Done button requires a first name and checks emails and phones
 * against the other people in leadDetail. When there is a lead and at least one email, it also
 * asks the server through checkLeadEmail before one of the three submit methods builds the result
 * Intent. Email and phone rows are limited to maxContactCount each, and the add, delete and
 * primary handlers keep one row marked primary.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMemberSubscriptionsModel;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadEmailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.DatePickerUtil;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.rey.material.app.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 人详情模块 Lead editing/delete of family members
 */
public class LeadFamilyMemberEditFragment extends BaseFragment {

    /**
     * Request code handed to the subscriptions page in onViewClicked and matched in
     * onActivityResult. Only a RESULT_OK result carrying this code updates the subscription flags.
     */
    private static final int REQUEST_CODE_SUBSCRIPTIONS = 7;


    /**
     * The views below are bound by ButterKnife.bind in onCreateView and stay null until then.
     * collectEmails and collectPhones check their containers for null for that reason.
     */
    @BindView(R.id.edtText_lead_family_member_relationship)
    EditText edtTextLeadFamilyMemberRelationship;
    @BindView(R.id.edtText_lead_family_member_firstName)
    EditText edtTextLeadFamilyMemberFirstName;
    @BindView(R.id.edtText_lead_family_member_lastName)
    EditText edtTextLeadFamilyMemberLastName;
    @BindView(R.id.rl_relation)
    RelativeLayout rlRelation;
    @BindView(R.id.ll_lead_family_member_edit_emails)
    LinearLayout llLeadFamilyMemberEditEmails;
    @BindView(R.id.tv_lead_family_member_edit_add_email)
    TextView tvLeadFamilyMemberEditAddEmail;
    @BindView(R.id.ll_lead_family_member_edit_phones)
    LinearLayout llLeadFamilyMemberEditPhones;
    @BindView(R.id.tv_lead_family_member_edit_add_phone)
    TextView tvLeadFamilyMemberEditAddPhone;
    @BindView(R.id.rl_lead_family_member_edit_birthday)
    RelativeLayout rlLeadFamilyMemberEditBirthday;
    @BindView(R.id.tv_lead_family_member_edit_birthday)
    TextView tvLeadFamilyMemberEditBirthday;
    @BindView(R.id.rl_lead_family_member_edit_subscription)
    RelativeLayout rlLeadFamilyMemberEditSubscription;
    @BindView(R.id.tv_lead_family_member_edit_subscription)
    TextView tvLeadFamilyMemberEditSubscription;
    @BindView(R.id.tv_delete_family_member)
    TextView tvDeleteFamilyMember;


    /**
     * Separate cap on email rows and on phone rows. addEmailRow and addPhoneRow hide the matching
     * add button once a container reaches this many children, and the delete handlers show it
     * again when the count drops below it.
     */
    private final int maxContactCount = 5;
    /**
     * The lead being edited, replaced from the "leadInfo" argument in onEnterCreated. The
     * duplicate checks also use it to gather the emails and phones of every other person. Most
     * methods that read it check it and its lead for null first.
     */
    LeadDetailInfo leadDetail = new LeadDetailInfo();
    /**
     * The member shown in "edit" mode, taken from the "familyMemberInfo" argument. The submit
     * methods never write into it; they build a fresh FamilyMembersInfo from the form.
     */
    private FamilyMembersInfo familyMemberInfo = new FamilyMembersInfo();

    // To identify which family member to edit
    private int editPosition = -1;
    // Action name
    String actionName = "";

    /**
     * Holds two kinds of data. The enabled flags are copied into every result. The three state
     * ints read from cache or network feed getSubscriptionsSummary. The flags come from the person
     * being filled in, from the "add" defaults or from the subscriptions page.
     */
    FamilyMemberSubscriptionsModel subscriptions = new FamilyMemberSubscriptionsModel();

    /**
     * Launches without "familyMemberInfo" or "position", so editPosition stays -1. With that value
     * submitEditFamilyMember returns without a result, and the duplicate checks include every
     * family member.
     */
    public static void launchLeadEdit(Context context, String actionName, LeadDetailInfo leadDetailInfo, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("leadInfo", leadDetailInfo);
        bundle.putString("action", actionName);
        // The caller gets back whatever the page sets: a submit method's Intent, the delete
        // dialog's Intent, or RESULT_CANCELED with no data from the back arrow or the back key.
        TerminalIAcitvity.launchPageForResult(context, LeadFamilyMemberEditFragment.class, bundle, requestCode);
    }


    /**
     * position is the index of the member inside leadDetail.familyMembers. It is returned with
     * edit and delete results, and validateEmails and validatePhones skip that index.
     */
    public static void launchFamilyMemberEdit(Context context, String actionName, LeadDetailInfo leadDetailInfo,
                                              FamilyMembersInfo familyMembersInfo, int position, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("leadInfo", leadDetailInfo);
        bundle.putParcelable("familyMemberInfo", familyMembersInfo);
        bundle.putString("action", actionName);
        bundle.putInt("position", position);
        TerminalIAcitvity.launchPageForResult(context, LeadFamilyMemberEditFragment.class, bundle, requestCode);
    }

    /**
     * 编辑人的时候，标记邮箱
     */
    public void markDuplicateEmails(List<String> mExistEmailList) {
        // A null or empty list marks nothing, so the form stays unchanged.
        if (mExistEmailList == null || mExistEmailList.size() <= 0) {
            return;
        }
        // Uses List.contains, so a row is flagged only when its text equals an entry exactly.
        // Every matching row is flagged, not just the first.
        for (int i = 0; i < llLeadFamilyMemberEditEmails.getChildCount(); i++) {
            LeadEditEmail llEditEmail = (LeadEditEmail) llLeadFamilyMemberEditEmails.getChildAt(i);
            if (mExistEmailList.contains(llEditEmail.getContent())) {
                llEditEmail.setErrorView();
            }
        }
    }

    /**
     * Each constant's string is what actionName holds and what equals compares against. It is also
     * the extra key under which a result carries its payload; for example, an "add" result stores
     * the new FamilyMembersInfo under the key "add".
     */
    public enum Action {
        PRIMARY_EDIT("primary_edit"), EDIT("edit"), ADD("add"), DELETE("delete");
        String action;

        Action(String action) {
            this.action = action;
        }
    }

    /**
     * Runs after onCreateView has bound the views, so loadSubscriptionState can write the summary
     * text directly.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadSubscriptionState();
    }

    /**
     * The back arrow drops every edit: it sets RESULT_CANCELED with no Intent, the same as the
     * hardware back key in onKeyEvent.
     */
    @Override
    public View createLeftTitleView(Context container, ViewGroup parent) {
        View titleView = super.createLeftTitleView(container, parent);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getHostActivity().setResult(Activity.RESULT_CANCELED, null);
                getHostActivity().finish();

            }
        });
        return titleView;
    }

    @Override
    public View createTitleView(Context container, ViewGroup parent) {
        // Done button. It runs, in order, the first-name check, the local duplicate checks, the
        // optional server email check and then the submit that matches actionName.
        View view = TitleBarUtils.createLeftTextButton(container, "Done");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The first name is required in every mode. It is trimmed first, so a name of only
                // spaces counts as empty and only a toast is shown.
                String firName = edtTextLeadFamilyMemberFirstName.getText().toString().trim();
                if (TextUtils.isEmpty(firName)) {
                    Methods.showToast(getHostResources().getString(R.string.lead_edit_empty_first_name_toast), false);
                    return;
                }

                /**
                 * 先判断当前人详情 编辑时 邮箱、电话与其它人的邮箱、电话是否重复
                 * 主邮箱编辑时不对邮箱做同步验证判断是否其它人的邮箱
                 */
                if (validateEmails()) {
                    // validateEmails and validatePhones return true once they have flagged a row
                    // and shown a toast. Saving stops there and the page stays open for
                    // correction.
                    return;
                }
                if (validatePhones()) {
                    return;
                }

                // With no lead, or no non-empty email rows, there is nothing to send to the
                // server, so the result is submitted at once without the loading view.
                // collectEmails rebuilds its list from the rows on every call.
                if (leadDetail == null || leadDetail.lead == null
                        || collectEmails() == null || collectEmails().size() == 0) {
                    // An actionName that matches none of these three, such as an empty one, falls
                    // through without setting a result.
                    if (Action.PRIMARY_EDIT.action.equals(actionName)) {
                        submitPrimaryEdit();
                    } else if (Action.ADD.action.equals(actionName)) {
                        submitAddFamilyMember();
                    } else if (Action.EDIT.action.equals(actionName)) {
                        submitEditFamilyMember();
                    }
                    return;
                }

                // Disabling the tapped view stops a second checkLeadEmail from starting while one
                // is pending. The callback enables it again on both success and failure.
                showLoadingView();
                v.setEnabled(false);
                if (Action.ADD.action.equals(actionName)) {
                    // "add" is tracked as a new member. Every other action, including
                    // "primary_edit", is tracked as a member edit.
                    GaProvider.trackEventWithLabel("Lead Details_Profile Edit", "Family Members", "Add New Family Member_Done");
                } else {
                    GaProvider.trackEventWithLabel("Lead Details_Profile Edit", "Family Members", "Edit Family Member_Done");

                }
                GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadprofile_familymember_done");
                // Builds a JSON array with one element per collected email, in row order, and
                // sends it with the lead id.
                final String emailJsonArray = emailsToJson(collectEmails());
                ServiceProvider.checkLeadEmail(emailJsonArray, leadDetail.lead.leadId, new INetResponse() {
                    @Override
                    protected void handleResult(INetRequest request, JsonValue response) {

                        // The loading view is hidden straight from the callback. The view changes
                        // that follow are posted through runOnUiThreadIfAttached.
                        hideLoadingView();
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                v.setEnabled(true);
                            }
                        });
                        // On success the same three-way dispatch as above runs, but posted to the
                        // UI thread.
                        if (Methods.noError(response)) {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    if (Action.PRIMARY_EDIT.action.equals(actionName)) {
                                        submitPrimaryEdit();
                                    } else if (Action.ADD.action.equals(actionName)) {
                                        submitAddFamilyMember();
                                    } else if (Action.EDIT.action.equals(actionName)) {
                                        submitEditFamilyMember();
                                    }
                                }
                            });
                        } else {
                            // On failure the response is read as a JsonObject and its status code
                            // checked. Only the two codes tested here are treated as carrying a
                            // "data" array of conflicting emails to mark. Any other code leaves
                            // the form as it is with no message.
                            JsonObject obj = (JsonObject) response;
                            int code = (int) obj.getJsonObject("status").getNum("code");
                            if (code == 700001 || code == 330012) {
                                JsonArray emailArray = obj.getJsonArray("data");
                                final List<String> mExistEmailList = new ArrayList<>();
                                for (int i = 0; i < emailArray.size(); i++) {
                                    // Each element is turned into text with String.valueOf, and
                                    // markDuplicateEmails compares that text with the row
                                    // contents.
                                    String email = String.valueOf(emailArray.get(i));
                                    mExistEmailList.add(email);
                                }
                                runOnUiThreadIfAttached(new Runnable() {
                                    @Override
                                    public void run() {
                                        markDuplicateEmails(mExistEmailList);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
        return view;
    }

    @Override
    public String getPageName() {
        // Only "add" gets the new-member page name. "edit" and "primary_edit" both report the edit
        // page.
        return Action.ADD.action.equals(actionName)
                ? "leaddetail_profile_newfamilymember"
                : "leaddetail_profile_editfamilymember";
    }

    /**
     * 添加人，确定
     */
    final void submitAddFamilyMember() {
        // A fresh object built from the form. Relation and names are trimmed. The birthday is
        // copied exactly as displayed, such as "Jan 5, 2010", or as an empty string when none is
        // set.
        FamilyMembersInfo familyMemberInfo = new FamilyMembersInfo();
        familyMemberInfo.relation = edtTextLeadFamilyMemberRelationship.getText().toString().trim();
        familyMemberInfo.firstName = edtTextLeadFamilyMemberFirstName.getText().toString().trim();
        familyMemberInfo.lastName = edtTextLeadFamilyMemberLastName.getText().toString().trim();
        familyMemberInfo.emailList = collectEmails();
        familyMemberInfo.phoneList = collectPhones();
        familyMemberInfo.birthday = tvLeadFamilyMemberEditBirthday.getText().toString();
        familyMemberInfo.sendSmartPlanEmail = subscriptions.smartPlanEnabled;
        familyMemberInfo.sendAlertEmail = subscriptions.alertEnabled;
        familyMemberInfo.sendMarketReportEmail = subscriptions.marketReportsEnabled;

        // The result carries "action" plus the payload under a key equal to actionName, so a
        // reader needs both extras to find the member.
        Intent intent = new Intent();
        intent.putExtra("action", actionName);
        intent.putExtra(actionName, familyMemberInfo);
        getHostActivity().setResult(Activity.RESULT_OK, intent);
        getHostActivity().finish();
    }

    /**
     * example:
     * Jan 5, 2010
     */
    private void showBirthdayPicker() {
        // calendar only supplies the current year to the picker. initCalendar starts at today and
        // is moved to the stored birthday when one is shown.
        Calendar calendar = Calendar.getInstance();
        Calendar initCalendar = Calendar.getInstance();
        String birthday = tvLeadFamilyMemberEditBirthday.getText().toString();
        if (!TextUtils.isEmpty(birthday)) {
            // Parses the displayed layout. For "Jan 5, 2010", the month is "Jan" (up to the first
            // space), the day is "5" (between that space and ", ") and the year is "2010" (after
            // the last space). If a number fails to parse, initCalendar keeps today.
            String monthAbb = birthday.substring(0, birthday.indexOf(" "));
            String dayString = birthday.substring(birthday.indexOf(" ") + 1, birthday.indexOf(", "));
            String yearString = birthday.substring(birthday.lastIndexOf(" ") + 1);
            try {
                initCalendar.set(Integer.parseInt(yearString), DateFormat.parseMonthIndex(monthAbb),
                        Integer.parseInt(dayString));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        final DatePickerDialog dialog = DatePickerUtil.createDatePickerDialogFromYear(getHostActivity(), initCalendar, 1,
                calendar.get(Calendar.YEAR));
        dialog.positiveActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int year = dialog.getYear();
                int month = dialog.getMonth();
                int day = dialog.getDay();
                // A value of -1 in any part means no complete date was picked, so the shown
                // birthday stays as it was. The dialog is dismissed in both cases.
                if (year != -1 && month != -1 && day != -1) {
                    // Writes the same "Mon D, YYYY" layout that the parsing above expects, so
                    // reopening the picker starts on the chosen date.
                    String dateString = DateFormat.getMonthAbbreviation(month) + " " + day + ", " + year;
                    tvLeadFamilyMemberEditBirthday.setText(dateString);
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 删除人对话框提示
     */
    private void showDeleteConfirmDialog() {
        // The delete button is hidden in "add" and "primary_edit" modes, so this dialog only runs
        // for an existing member.
        CommonCenterDialog deleteEmailDialog = new CommonCenterDialog(getHostActivity());
        deleteEmailDialog.setTitle(getHostResources().getString(R.string.lead_edit_delete_family_member_dialog_body));
        deleteEmailDialog.setOkText("Yes");
        deleteEmailDialog.setCancelText("No");
        deleteEmailDialog.setBodyVisible(false);
        deleteEmailDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                // No member data is returned, only the "delete" action and the index received at
                // launch.
                Intent intent = new Intent();
                intent.putExtra("action", Action.DELETE.action);
                intent.putExtra("position", editPosition);
                getHostActivity().setResult(Activity.RESULT_OK, intent);
                getHostActivity().finish();
            }
        });
        deleteEmailDialog.show();
    }


    /**
     * 编辑人，确定
     */
    final void submitEditFamilyMember() {
        // Without a valid index the method returns without a result and without finishing, so the
        // page stays open.
        if (editPosition < 0) {
            return;
        }
        FamilyMembersInfo familyMemberInfo = new FamilyMembersInfo();
        familyMemberInfo.relation = edtTextLeadFamilyMemberRelationship.getText().toString().trim();
        familyMemberInfo.firstName = edtTextLeadFamilyMemberFirstName.getText().toString().trim();
        familyMemberInfo.lastName = edtTextLeadFamilyMemberLastName.getText().toString().trim();
        familyMemberInfo.emailList = collectEmails();
        familyMemberInfo.phoneList = collectPhones();
        familyMemberInfo.birthday = tvLeadFamilyMemberEditBirthday.getText().toString();
        familyMemberInfo.sendSmartPlanEmail = subscriptions.smartPlanEnabled;
        familyMemberInfo.sendAlertEmail = subscriptions.alertEnabled;
        familyMemberInfo.sendMarketReportEmail = subscriptions.marketReportsEnabled;

        Intent intent = new Intent();
        intent.putExtra("action", actionName);
        intent.putExtra(actionName, familyMemberInfo);
        // The index from launch goes back with the edited member so the result can be tied to that
        // entry of familyMembers.
        intent.putExtra("position", editPosition);
        getHostActivity().setResult(Activity.RESULT_OK, intent);
        getHostActivity().finish();
    }

    /**
     * 编辑主要联系人，确定
     */
    final void submitPrimaryEdit() {
        // Writes straight into the leadDetail parcelled from the arguments and returns that whole
        // object, so its familyMembers and other fields go back as received. Relation is hidden in
        // this mode and not copied.
        if (leadDetail == null || leadDetail.lead == null) {
            return;
        }
        leadDetail.lead.firstName = edtTextLeadFamilyMemberFirstName.getText().toString().trim();
        leadDetail.lead.lastName = edtTextLeadFamilyMemberLastName.getText().toString().trim();
        leadDetail.emails = collectEmails();
        leadDetail.phones = collectPhones();
        leadDetail.lead.birthday = tvLeadFamilyMemberEditBirthday.getText().toString();
        leadDetail.lead.sendSmartPlanEmail = subscriptions.smartPlanEnabled;
        leadDetail.lead.sendAlertEmail = subscriptions.alertEnabled;
        leadDetail.lead.sendMarketReportEmail = subscriptions.marketReportsEnabled;

        Intent intent = new Intent();
        intent.putExtra("action", actionName);
        intent.putExtra(actionName, leadDetail);
        getHostActivity().setResult(Activity.RESULT_OK, intent);
        getHostActivity().finish();
    }

    /**
     * 编辑新增邮箱
     */
    private void addEmailRow(String emailStr, String descStr, boolean isPrimary) {
        // The row is added to the container before its data is set. An empty emailStr, as from the
        // add button, also opens the keyboard for typing.
        final LeadEditEmail llEditEmail = new LeadEditEmail(getHostActivity());
        llLeadFamilyMemberEditEmails.addView(llEditEmail, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (TextUtils.isEmpty(emailStr)) {
            llEditEmail.showKeyboard();
        }
        llEditEmail.setEmailData(emailStr, descStr, isPrimary);
        llEditEmail.setDeleteListener(new LeadEditEmailPhone.OnDeleteListener() {

            @Override
            public void onDelete() {
                // The confirm dialog and its strings use VarComponent.getAppActivity() rather than
                // the host activity.
                CommonCenterDialog deleteEmailDialog = new CommonCenterDialog(VarComponent.getAppActivity());
                deleteEmailDialog.setBody(VarComponent.getAppActivity().getResources().getString(R.string.lead_edit_delete_email));
                deleteEmailDialog.setTitleVisible(false);
                deleteEmailDialog.setOkText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_delete_btn));
                deleteEmailDialog.setCancelText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_cancel_btn));
                deleteEmailDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

                    @Override
                    public void onOk() {
                        // If the removed row was primary, the first remaining row takes over. For
                        // example, deleting A from rows A (primary), B, C leaves B as primary.
                        llLeadFamilyMemberEditEmails.removeView(llEditEmail);
                        if (llEditEmail.getPrimaryStatus() && llLeadFamilyMemberEditEmails.getChildCount() > 0) {
                            LeadEditEmailPhone removedEditEmail = (LeadEditEmailPhone)llLeadFamilyMemberEditEmails.getChildAt(0);
                            removedEditEmail.setPrimaryStatus(true);
                        }
                        // Removing a row from a full container brings the add button back.
                        if (llLeadFamilyMemberEditEmails.getChildCount() < maxContactCount) {
                            tvLeadFamilyMemberEditAddEmail.setVisibility(View.VISIBLE);
                        }
                    }
                });
                deleteEmailDialog.show();
            }
        });

        llEditEmail.setPrimaryChangedListener(new LeadEditEmailPhone.OnPrimaryChangedListener() {

            @Override
            public void onPrimaryChanged(boolean isChecked) {
                // Checking a row first clears primary on every row, itself included, and then sets
                // it again on this row, so only one row stays checked. Unchecking leaves no row
                // marked in the form; collectEmails then makes the first kept email primary on
                // save.
                if (isChecked) { // If user checked primary flag
                    for (int i = 0; i < llLeadFamilyMemberEditEmails.getChildCount(); i++) {
                        LeadEditEmail templEditEmail = (LeadEditEmail)llLeadFamilyMemberEditEmails.getChildAt(i);
                        if (templEditEmail.getPrimaryStatus()) {
                            templEditEmail.setPrimaryStatus(false);
                        }
                    }
                    llEditEmail.setPrimaryStatus(isChecked);
                }
                // Called for both checking and unchecking, with the new state.
                llEditEmail.setPrimary(VarComponent.getAppActivity(),isChecked);
            }
        });
        // Reaching the cap hides the add button. With four rows, tapping add makes five and hides
        // it. Rows filled from existing data are all added even beyond five; only the button is
        // hidden.
        if (llLeadFamilyMemberEditEmails.getChildCount() >= maxContactCount) { // The most display is 5 rows
            tvLeadFamilyMemberEditAddEmail.setVisibility(View.GONE);
        }
    }

    /**
     * 添加手机
     */
    private void addPhoneRow(String phoneStr, String descStr, String typeStr, int stateInt, boolean isPrimary) {
        // Phone rows follow the same add, delete, primary and cap rules as email rows, and also
        // carry a type and a state.
        final LeadEditPhone llEditPhone = new LeadEditPhone(VarComponent.getAppActivity());
        llLeadFamilyMemberEditPhones.addView(llEditPhone, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (TextUtils.isEmpty(phoneStr)) {
            llEditPhone.showKeyboard();
        }
        llEditPhone.setPhoneData(phoneStr, descStr, typeStr, stateInt, isPrimary);
        llEditPhone.setDeleteListener(new LeadEditEmailPhone.OnDeleteListener() {

            @Override
            public void onDelete() {
                CommonCenterDialog deleteEmailDialog = new CommonCenterDialog(VarComponent.getAppActivity());
                deleteEmailDialog.setBody(VarComponent.getAppActivity().getResources().getString(R.string.lead_edit_delete_phone));
                deleteEmailDialog.setTitleVisible(false);
                deleteEmailDialog.setOkText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_delete_btn));
                deleteEmailDialog.setCancelText(VarComponent.getAppActivity().getResources().getString(R.string.dialog_cancel_btn));
                deleteEmailDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

                    @Override
                    public void onOk() {
                        llLeadFamilyMemberEditPhones.removeView(llEditPhone);
                        // Same hand-over as for emails: if the deleted phone was primary, the
                        // first remaining phone becomes primary.
                        if (llEditPhone.getPrimaryStatus() && llLeadFamilyMemberEditPhones.getChildCount() > 0) {
                            LeadEditEmailPhone removedEditPhone = (LeadEditEmailPhone)llLeadFamilyMemberEditPhones.getChildAt(0);
                            removedEditPhone.setPrimaryStatus(true);
                        }

                        if (llLeadFamilyMemberEditPhones.getChildCount() < maxContactCount) {
                            tvLeadFamilyMemberEditAddPhone.setVisibility(View.VISIBLE);
                        }
                    }
                });
                deleteEmailDialog.show();
            }
        });

        llEditPhone.setPrimaryChangedListener(new LeadEditEmailPhone.OnPrimaryChangedListener() {

            @Override
            public void onPrimaryChanged(boolean isChecked) {
                // Clears primary on every phone row before setting this one, so at most one phone
                // is checked.
                if (isChecked) {
                    for (int i = 0; i < llLeadFamilyMemberEditPhones.getChildCount(); i++) {
                        LeadEditPhone temllEditPhone = (LeadEditPhone)llLeadFamilyMemberEditPhones.getChildAt(i);
                        if (temllEditPhone.getPrimaryStatus()) {
                            temllEditPhone.setPrimaryStatus(false);
                        }
                    }
                    llEditPhone.setPrimaryStatus(isChecked);
                }
                llEditPhone.setPrimary(VarComponent.getAppActivity(),isChecked);
            }
        });
        if (llLeadFamilyMemberEditPhones.getChildCount() >= maxContactCount) { // The most display is 5 rows
            tvLeadFamilyMemberEditAddPhone.setVisibility(View.GONE);
        }
    }

    /**
     * 保存前验证邮箱是否正确
     */
    final boolean validateEmails() {
        // Gathers the emails of everyone in leadDetail other than the person being edited. It
        // returns true at the first form row found among them; that row is flagged and any later
        // duplicate rows are not.
        if (leadDetail == null) {
            return false;
        }
        ArrayList<LeadEmailInfo> allEmailList = new ArrayList<>();
        // In "primary_edit" the lead's own emails are the ones being edited, so they are left out.
        // In the other modes they count as another person's and a member may not reuse them.
        if (!actionName.equals(LeadFamilyMemberEditFragment.Action.PRIMARY_EDIT.action)
                && leadDetail.emails != null) { //主联系人联系方式
            allEmailList.addAll(leadDetail.emails);
        }
        if (leadDetail.familyMembers != null) {
            for (int i = 0; i < leadDetail.familyMembers.size(); i++) {
                if (leadDetail.familyMembers.get(i) == null) { //当前所改的家庭成员不算在所有联系方式内
                    continue;
                }
                // A negative editPosition ("add", or "primary_edit" as launched) checks every
                // member. Otherwise the member being edited is skipped; for example, editPosition
                // 1 with three members checks members 0 and 2.
                if (editPosition < 0 || editPosition != i) {
                    allEmailList.addAll(leadDetail.familyMembers.get(i).emailList);
                }
            }
        }
        List<String> allEmails = new ArrayList<>();
        for (LeadEmailInfo lei : allEmailList) {
            allEmails.add(lei.email);
        }
        // When no other person has emails, the row loop is skipped and the check passes.
        if (allEmails.size() > 0) {
            for (int i = 0; i < llLeadFamilyMemberEditEmails.getChildCount(); i++) {
                LeadEditEmail llEditEmail = (LeadEditEmail)llLeadFamilyMemberEditEmails.getChildAt(i);
                if (allEmails.contains(llEditEmail.getContent())) { //设置 邮箱和其它家庭成员重叠了
                    llEditEmail.setErrorView();
                    Methods.showToast(R.string.email_belong_other_family_member, false);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 保存前验证电话是否正确
     */
    final boolean validatePhones() {
        // Same rules as validateEmails, applied to phone numbers and the phone rows.
        if (leadDetail == null) {
            return false;
        }
        ArrayList<LeadPhoneInfo> allPhoneList = new ArrayList<>();
        if (!actionName.equals(LeadFamilyMemberEditFragment.Action.PRIMARY_EDIT.action)
                && leadDetail.phones != null) {
            allPhoneList.addAll(leadDetail.phones);
        }
        //先判断当前人联系方式中的联系人 邮箱、电话 是否在其它人中存在了
        if (leadDetail.familyMembers != null) {
            for (int i = 0; i < leadDetail.familyMembers.size(); i++) {
                if (leadDetail.familyMembers.get(i) == null) { //当前所改的家庭成员不算在所有联系方式内
                    continue;
                }
                if (editPosition < 0 || editPosition != i) {
                    allPhoneList.addAll(leadDetail.familyMembers.get(i).phoneList);
                }
            }
        }
        List<String> allPhones = new ArrayList<>();
        for (LeadPhoneInfo lpi : allPhoneList) {
            allPhones.add(lpi.phone);
        }
        if (allPhones.size() > 0) {
            for (int i = 0; i < llLeadFamilyMemberEditPhones.getChildCount(); i++) {
                LeadEditPhone llEditPhone = (LeadEditPhone)llLeadFamilyMemberEditPhones.getChildAt(i);
                if (allPhones.contains(llEditPhone.getContent())) { //设置 电话和其它家庭成员重叠了
                    llEditPhone.setErrorView();
                    Methods.showToast(R.string.phone_belong_other_family_member, false);
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 加载邮件订阅状态，本地有缓存则先显示缓存并静默刷新，
     * 本地没有缓存则带loading请求
     */
    private void loadSubscriptionState() {
        // The cache is keyed by "leadEmailSubscribeState" and the lead id as text. A cached entry
        // is shown at once and refreshed quietly; without one, the fetch shows the loading view.
        if (leadDetail == null) {
            return;
        }
        if (leadDetail.lead == null) {
            return;
        }
        JsonObject jsonObject = (JsonObject)JsonCache.getCachedJsonById("leadEmailSubscribeState", String.valueOf(leadDetail.lead.leadId));
        if (jsonObject != null) {
            // Only the three state values are read here. The enabled flags are left as the fill
            // methods or defaults set them.
            subscriptions.smartPlanState = (int)jsonObject.getNum("smartPlanState");
            subscriptions.alertState = (int)jsonObject.getNum("alertState");
            subscriptions.marketReportsState = (int)jsonObject.getNum("marketReportState");
            tvLeadFamilyMemberEditSubscription.setText(subscriptions.getSubscriptionsSummary());
            fetchSubscriptionState(false);
        } else {
            fetchSubscriptionState(true);
        }
    }

    final ArrayList<LeadEmailInfo> collectEmails() {
        // Skips empty rows and repeated addresses, keeping the first occurrence and the row order.
        // If nothing kept is primary, the first kept email becomes primary. For example, rows a@x
        // (not primary), empty, a@x (primary) and b@x give a@x and b@x, and a@x is forced primary
        // because the checked duplicate was dropped.
        ArrayList<LeadEmailInfo> emails = new ArrayList<>();
        if (llLeadFamilyMemberEditEmails == null) {
            // Before the views are bound this returns an empty list, which the Done handler treats
            // as having no emails.
            return emails;
        }
        final ArrayList<String> emailList = new ArrayList<>();
        boolean hasPrimary = false;
        for (int i = 0; i < llLeadFamilyMemberEditEmails.getChildCount(); i++) {
            LeadEditEmail llEditEmail = (LeadEditEmail)llLeadFamilyMemberEditEmails.getChildAt(i);
            if (TextUtils.isEmpty(llEditEmail.getContent()) || emailList.contains(llEditEmail.getContent())) {
                continue;
            }
            LeadEmailInfo emailInfo = new LeadEmailInfo();
            emailInfo.email = llEditEmail.getContent();
            emailInfo.description = llEditEmail.getDesc();
            emailInfo.isPrimary = llEditEmail.getPrimaryStatus();
            if (!hasPrimary && emailInfo.isPrimary) {
                hasPrimary = true;
            }
            emails.add(emailInfo);
            emailList.add(llEditEmail.getContent());
        }

        if (!hasPrimary && emails.size() > 0) {
            emails.get(0).isPrimary = true;
        }
        return emails;
    }

    /**
     * 获取邮件订阅状态，本地无缓存时显示loading
     *
     * @param loading 是否附带loading动画
     */
    private void fetchSubscriptionState(boolean loading) {
        // Does nothing without a lead. The lead is captured in a final local so the callback saves
        // under the same id.
        if (leadDetail == null) {
            return;
        }
        if (leadDetail.lead == null) {
            return;
        }
        final LeadInfo lead = leadDetail.lead;
        if (loading) {
            showLoadingView();
        }
        ServiceProvider.getEmailSubscribeState(lead.leadId, new INetResponse() {

            @Override
            protected void handleResult(INetRequest request, JsonValue response) {
                // hideLoadingView runs even when loading was false. A failed response changes
                // nothing, so any cached states stay on screen.
                hideLoadingView();
                if (Methods.noError(response)) {
                    JsonObject root = (JsonObject)response;
                    if (root != null) {
                        final JsonObject data = root.getJsonObject("data");
                        if (data != null) {
                            // Saves under the same key and id that loadSubscriptionState reads, so
                            // the next opening of the page can show these states at once.
                            JsonCache.saveJsonById("leadEmailSubscribeState", String.valueOf(lead.leadId), data);
                            subscriptions.smartPlanState = (int) data.getNum("smartPlanState");
                            subscriptions.alertState = (int) data.getNum("alertState");
                            subscriptions.marketReportsState = (int) data.getNum("marketReportState");
                            // The state fields are written on the callback's thread, and only the
                            // text update is posted to the UI thread.
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    tvLeadFamilyMemberEditSubscription.setText(subscriptions.getSubscriptionsSummary());
                                }
                            });
                        }
                    }
                }
            }
        });

    }

    private ArrayList<LeadPhoneInfo> collectPhones() {
        // Same filtering and primary fallback as collectEmails: empty and repeated numbers are
        // skipped and the first kept phone becomes primary if none is. Each phone also keeps its
        // state and type.
        ArrayList<LeadPhoneInfo> phones = new ArrayList<>();
        if (llLeadFamilyMemberEditPhones == null) {
            return phones;
        }
        final ArrayList<String> phoneList = new ArrayList<>();
        boolean hasPrimary = false;
        for (int i = 0; i < llLeadFamilyMemberEditPhones.getChildCount(); i++) {
            LeadEditPhone llEditPhone = (LeadEditPhone)llLeadFamilyMemberEditPhones.getChildAt(i);
            if (TextUtils.isEmpty(llEditPhone.getContent()) || phoneList.contains(llEditPhone.getContent())) {
                continue;
            }
            LeadPhoneInfo leadPhoneInfo = new LeadPhoneInfo();
            leadPhoneInfo.phone = llEditPhone.getContent();
            leadPhoneInfo.description = llEditPhone.getDesc();
            leadPhoneInfo.isPrimary = llEditPhone.getPrimaryStatus();
            leadPhoneInfo.state = llEditPhone.getState();
            leadPhoneInfo.type = llEditPhone.getType();
            if (!hasPrimary && leadPhoneInfo.isPrimary) {
                hasPrimary = true;
            }
            phones.add(leadPhoneInfo);
            phoneList.add(llEditPhone.getContent());
        }

        if (!hasPrimary && phones.size() > 0) {
            phones.get(0).isPrimary = true;
        }
        return phones;
    }

    /**
     * 初始化编辑的家庭成员信息
     */
    private void fillFromFamilyMember() {
        // Used in "edit" mode. Copies the member's subscription flags, then fills only the
        // non-empty text fields, so blank values leave the layout defaults. Rows go through
        // addEmailRow and addPhoneRow, so the cap and listeners apply.
        if (familyMemberInfo == null) {
            return;
        }
        subscriptions.smartPlanEnabled = familyMemberInfo.sendSmartPlanEmail;
        subscriptions.alertEnabled = familyMemberInfo.sendAlertEmail;
        subscriptions.marketReportsEnabled = familyMemberInfo.sendMarketReportEmail;
        if (!TextUtils.isEmpty(familyMemberInfo.relation)) {
            edtTextLeadFamilyMemberRelationship.setText(familyMemberInfo.relation);
        }
        if (!TextUtils.isEmpty(familyMemberInfo.firstName)) {
            edtTextLeadFamilyMemberFirstName.setText(familyMemberInfo.firstName);
        }
        if (!TextUtils.isEmpty(familyMemberInfo.lastName)) {
            edtTextLeadFamilyMemberLastName.setText(familyMemberInfo.lastName);
        }

        if (familyMemberInfo.emailList != null && familyMemberInfo.emailList.size() > 0) {
            ArrayList<LeadEmailInfo> emails = familyMemberInfo.emailList;
            for (int i = 0; i < emails.size(); i++) {
                addEmailRow(emails.get(i).email, emails.get(i).description, emails.get(i).isPrimary);
            }
        }

        if (familyMemberInfo.phoneList != null && familyMemberInfo.phoneList.size() > 0) {
            ArrayList<LeadPhoneInfo> phones = familyMemberInfo.phoneList;
            for (int i = 0; i < phones.size(); i++) {
                addPhoneRow(phones.get(i).phone, phones.get(i).description, phones.get(i).type, phones.get(i).state, phones.get(i).isPrimary);
            }
        }
        tvLeadFamilyMemberEditBirthday
                .setText(!TextUtils.isEmpty(familyMemberInfo.birthday) ? familyMemberInfo.birthday : "");
    }

    /**
     * 初始化编辑的主联系人信息
     */
    private void fillFromLeadInfo() {
        // Used in "primary_edit" mode. Works like fillFromFamilyMember but takes the names,
        // birthday and flags from leadDetail.lead and the rows from leadDetail.emails and phones.
        // There is no relation to fill.
        if (leadDetail == null) {
            return;
        }
        if (leadDetail.lead == null) {
            return;
        }
        LeadInfo leadInfo = leadDetail.lead;
        subscriptions.smartPlanEnabled = leadInfo.sendSmartPlanEmail;
        subscriptions.alertEnabled = leadInfo.sendAlertEmail;
        subscriptions.marketReportsEnabled = leadInfo.sendMarketReportEmail;
        if (!TextUtils.isEmpty(leadInfo.firstName)) {
            edtTextLeadFamilyMemberFirstName.setText(leadInfo.firstName);
        }
        if (!TextUtils.isEmpty(leadInfo.lastName)) {
            edtTextLeadFamilyMemberLastName.setText(leadInfo.lastName);
        }

        if (leadDetail.emails != null && leadDetail.emails.size() > 0) {
            ArrayList<LeadEmailInfo> emails = leadDetail.emails;
            for (int i = 0; i < emails.size(); i++) {
                addEmailRow(emails.get(i).email, emails.get(i).description, emails.get(i).isPrimary);
            }
        }

        if (leadDetail.phones != null && leadDetail.phones.size() > 0) {
            ArrayList<LeadPhoneInfo> phones = leadDetail.phones;
            for (int i = 0; i < phones.size(); i++) {
                addPhoneRow(phones.get(i).phone, phones.get(i).description, phones.get(i).type, phones.get(i).state, phones.get(i).isPrimary);
            }
        }
        tvLeadFamilyMemberEditBirthday
                .setText(!TextUtils.isEmpty(leadInfo.birthday) ? leadInfo.birthday : "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other pages, cancelled results and null data are ignored.
        if (resultCode == Activity.RESULT_OK
                && requestCode == REQUEST_CODE_SUBSCRIPTIONS
                && data != null) {
            // A missing extra keeps the current flag, because each current value is passed as the
            // default.
            subscriptions.smartPlanEnabled = data.getBooleanExtra("smart_plan", subscriptions.smartPlanEnabled);
            subscriptions.alertEnabled = data.getBooleanExtra("alert", subscriptions.alertEnabled);
            subscriptions.marketReportsEnabled = data.getBooleanExtra("market_report", subscriptions.marketReportsEnabled);
            tvLeadFamilyMemberEditSubscription.setText(subscriptions.getSubscriptionsSummary());
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. It relies on actionName already being set by onEnterCreated;
        // if it is still empty, the title is the edit one and none of the fill branches below run.
        rootView = inflater.inflate(R.layout.lead_family_member_edit_layout, null);
        showLoading((ViewGroup) rootView);
        if (Action.ADD.action.equals(actionName)) {
            setTitle(getHostResources().getString(R.string.lead_family_member_add_title));
        } else {
            setTitle(getHostResources().getString(R.string.lead_family_member_edit_title));
        }

        ButterKnife.bind(this, rootView);

        if (Action.PRIMARY_EDIT.action.equals(actionName)) {
            rlRelation.setVisibility(View.GONE);
            tvDeleteFamilyMember.setVisibility(View.GONE);
            fillFromLeadInfo();
        } else if (Action.ADD.action.equals(actionName)) {
            tvDeleteFamilyMember.setVisibility(View.GONE);
            // A new member starts with all three subscriptions enabled, and the form starts empty.
            subscriptions.smartPlanEnabled = true;
            subscriptions.alertEnabled = true;
            subscriptions.marketReportsEnabled = true;

        } else if (Action.EDIT.action.equals(actionName)) {
            // "edit" keeps the relation field and the delete button visible.
            fillFromFamilyMember();
        }
        return rootView;
    }

    @OnClick({R.id.rl_lead_family_member_edit_birthday, R.id.tv_lead_family_member_edit_add_email,
            R.id.tv_lead_family_member_edit_add_phone, R.id.rl_lead_family_member_edit_subscription,
            R.id.tv_delete_family_member})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_lead_family_member_edit_birthday:
                showBirthdayPicker();
                break;

            case R.id.tv_lead_family_member_edit_add_email:
                // The first row added to an empty container is primary; later rows start
                // unchecked.
                if (llLeadFamilyMemberEditEmails.getChildCount() > 0) {
                    addEmailRow(null, null, false);

                } else {
                    addEmailRow(null, null, true);
                }
                break;

            case R.id.tv_lead_family_member_edit_add_phone:
                if (llLeadFamilyMemberEditPhones.getChildCount() > 0) {
                    // New phone rows default to type "Mobile" and the TALKED state.
                    addPhoneRow(null, null, "Mobile", LeadPhoneState.TALKED.getValue(), false);
                } else {
                    addPhoneRow(null, null, "Mobile", LeadPhoneState.TALKED.getValue(), true);
                }
                break;

            case R.id.rl_lead_family_member_edit_subscription:
                // Sends the current subscriptions to the subscriptions page. Its answer comes back
                // in onActivityResult under REQUEST_CODE_SUBSCRIPTIONS.
                LeadFamilyMemberEditSubscriptionsFragment.start(getHostActivity(), subscriptions, REQUEST_CODE_SUBSCRIPTIONS);
                break;
            case R.id.tv_delete_family_member:
                showDeleteConfirmDialog();
                break;

        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Every argument is optional. A missing key keeps the field's initial value: a new
        // LeadDetailInfo, an empty action, a new FamilyMembersInfo and a position of -1.
        if (arguments != null) {
            if (arguments.containsKey("leadInfo")) {
                leadDetail = (LeadDetailInfo)arguments.getParcelable("leadInfo");
            }

            if (arguments.containsKey("action")) {
                actionName = arguments.getString("action");
            }

            if (arguments.containsKey("familyMemberInfo")) {
                familyMemberInfo = (FamilyMembersInfo)arguments.getParcelable("familyMemberInfo");
            }

            if (arguments.containsKey("position")) {
                editPosition = arguments.getInt("position");
            }
        }
    }

    /**
     * Serialises each email with LeadEmailInfo.toJson, keeping list order, into the text sent to
     * checkLeadEmail.
     */
    public String emailsToJson(ArrayList<LeadEmailInfo> emails) {
        JsonArray array = new JsonArray();
        for (int i = 0; i < emails.size(); i++) {
            array.add(emails.get(i).toJson());
        }
        return array.toJsonString();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back cancels with no data, like the title arrow, and returns true so the key is consumed
        // here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getHostActivity().setResult(Activity.RESULT_CANCELED, null);
            getHostActivity().finish();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Hides the soft keyboard each time the page becomes visible. rootView is null before
        // onCreateView runs.
        if (rootView != null) {
            Methods.hideSoftInput(rootView);
        }
    }

    /**
     * Set in onCreateView and read by onEnterVisible.
     */
    private View rootView;
}

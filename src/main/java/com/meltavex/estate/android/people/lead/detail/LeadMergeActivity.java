/*
 * Shows two leads side by side and merges them once the user marks one as primary. The merge mode
 * and both lead ids arrive as intent extras and are read in initContent, which fetches both leads
 * in one request. showLeads fills the left and right columns and only then attaches the merge
 * click handler, so no merge can be sent before both leads are on screen. The choice lives in the
 * selected state of the two select buttons: the select handlers keep at most one set, and
 * submitMerge reads it. submitMerge turns that choice into primary and second ids and calls the
 * merge API. On success the screen closes and a broadcast carries both ids.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.api.LeadApi;
import com.meltavex.estate.android.network.entity.MergingLeadInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

public class LeadMergeActivity extends BaseActivityV2 {

    @BindView(R.id.tv_lead_name_left)
    TextView tvLeadNameLeft;
    @BindView(R.id.tv_lead_name_right)
    TextView tvLeadNameRight;
    @BindView(R.id.tv_reg_date_left)
    TextView mRegDateLeftTv;
    @BindView(R.id.tv_reg_date_right)
    TextView mRegDateRightTv;
    @BindView(R.id.tv_source_left)
    TextView mSourceLeftTv;
    @BindView(R.id.tv_source_right)
    TextView mSourceRightTv;
    @BindView(R.id.tv_assigned_agent_left)
    TextView mAssignedAgentLeftTv;
    @BindView(R.id.tv_assigned_agent_right)
    TextView mAssignedAgentRightTv;
    @BindView(R.id.tv_privacy_left)
    TextView tvPrivacyLeft;
    @BindView(R.id.tv_privacy_right)
    TextView tvPrivacyRight;
    @BindView(R.id.tv_phone_left)
    TextView mPhoneLeftTv;
    @BindView(R.id.tv_phone_right)
    TextView mPhoneRightTv;
    @BindView(R.id.tv_email_address_left)
    TextView mEmailAddressLeftTv;
    @BindView(R.id.tv_email_address_right)
    TextView mEmailAddressRightTv;
    @BindView(R.id.tv_call_left)
    TextView mCallLeftTv;
    @BindView(R.id.tv_call_right)
    TextView mCallRightTv;
    @BindView(R.id.tv_email_left)
    TextView mEmailLeftTv;
    @BindView(R.id.tv_email_right)
    TextView mEmailRightTv;
    @BindView(R.id.tv_text_left)
    TextView mTextLeftTv;
    @BindView(R.id.tv_text_right)
    TextView mTextRightTv;
    @BindView(R.id.tv_website_activities_left)
    TextView mWebsiteActivitiesLeftTv;
    @BindView(R.id.tv_website_activities_right)
    TextView mWebsiteActivitiesRightTv;
    @BindView(R.id.btn_select_left_as_primary)
    TextView mSelectLeftAsPrimaryBtn;
    @BindView(R.id.btn_select_right_as_primary)
    TextView mSelectRightAsPrimaryBtn;
    @BindView(R.id.btn_merge)
    Button mMergeBtn;

    @Inject
    LeadApi leadApi;

    /**
     * Defaults to 1 when the launching intent has no mergeMode extra; it is passed unchanged to
     * mergeLead.
     */
    private int mergeMode;
    /**
     * Both ids default to 0 when the extras are missing; they are only used to build the query
     * string.
     */
    private long leadId1;
    private long leadId2;
    /**
     * Returns "-" for null or empty text and the value itself otherwise, e.g. "" gives "-" and
     * "Web" gives "Web".
     */
    private String valueOrDash(String value) {
        if (TextUtils.isEmpty(value)) {
            return "-";
        }
        return value;
    }


    /**
     * Broadcast action sent after a successful merge; receivers filter on this string, so it must
     * not change without them.
     */
    public static String actionLeadMerged = "action_lead_merged";

    /**
     * The extra keys "mergeMode", "id1" and "id2" must match the keys initContent reads, or the
     * defaults are used silently.
     */
    public static void start(Context context, int mergeMode, long id1, long id2) {
        Intent intent = new Intent(context, LeadMergeActivity.class);
        intent.putExtra("mergeMode", mergeMode);
        intent.putExtra("id1", id1);
        intent.putExtra("id2", id2);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_lead_merge;
    }

    @Override
    protected void initContent() {
        mergeMode = getIntent().getIntExtra("mergeMode", 1);
        leadId1 = getIntent().getLongExtra("id1", 0);
        leadId2 = getIntent().getLongExtra("id2", 0);
        // The two ids are joined with a comma, e.g. 12 and 34 give "12,34". Work runs on the io
        // scheduler and results come back on the main thread because showLeads touches views.
        // doFinally dismisses the progress after success, error or disposal alike. Errors only
        // show a toast, so the screen stays open with empty columns.
        addDisposable(leadApi.queryMergingLeadById(leadId1 + "," + leadId2)
                .compose(new APIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showQueryLoading)
                .doFinally(this::dismissProgressOnMain)
                .subscribe(this::showLeads, new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
        // The selection handlers are attached before data arrives, but a choice has no effect
        // until the merge button gets its listener in showLeads.
        mSelectLeftAsPrimaryBtn.setOnClickListener(this::selectLeftAsPrimary);
        mSelectRightAsPrimaryBtn.setOnClickListener(this::selectRightAsPrimary);
    }

    /**
     * Matches the Consumer<Disposable> shape that doOnSubscribe needs; the disposable itself is
     * ignored.
     */
    private void showQueryLoading(Disposable disposable) throws Exception {
        showProgressOnMain();
    }

    /**
     * Setting one flag and clearing the other keeps the two choices exclusive; submitMerge depends
     * on that.
     */
    private void selectLeftAsPrimary(View view) {
        mSelectLeftAsPrimaryBtn.setSelected(true);
        mSelectRightAsPrimaryBtn.setSelected(false);
    }

    private void selectRightAsPrimary(View view) {
        mSelectRightAsPrimaryBtn.setSelected(true);
        mSelectLeftAsPrimaryBtn.setSelected(false);
    }

    private void showMergeLoading(Disposable progressOnMain) throws Exception {
        showProgressOnMain();
    }

    /**
     * Declared to throw Exception so it fits an RxJava Action. The broadcast carries both ids
     * under "primaryLeadId" and "secondLeadId" so listeners know which lead was kept.
     */
    private void onMergeSucceeded(long primaryLeadId, long secondLeadId) throws Exception {
        finish();
        Methods.showToast("Merged successfully", true);
        Intent intent = new Intent();
        intent.setAction(LeadMergeActivity.actionLeadMerged);
        intent.putExtra("primaryLeadId", primaryLeadId);
        intent.putExtra("secondLeadId", secondLeadId);
        sendBroadcast(intent);

    }


    /**
     * Needs at least two entries: index 0 fills the left column and index 1 the right. A shorter
     * list makes get fail before any view is set.
     */
    private void showLeads(List<MergingLeadInfo> leads) {
        // US locale with a short month name, day and four-digit year, so the text does not follow
        // the device language.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("LLL d, yyyy", Locale.US);
        MergingLeadInfo leftLead = leads.get(0);
        MergingLeadInfo rightLead = leads.get(1);

        // The name is set as is, without the dash fallback used for the other fields.
        tvLeadNameLeft.setText(leftLead.getLeadName());
        // regDate is read as epoch milliseconds and shown in UTC, not the device zone, so 0 shows
        // 1 January 1970. A formatted date is never empty, so valueOrDash always passes it
        // through.
        LocalDateTime leftRegDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(leftLead.getRegDate()), ZoneOffset.UTC);
        mRegDateLeftTv.setText(valueOrDash(formatter.format(leftRegDate)));
        mSourceLeftTv.setText(valueOrDash(leftLead.getSource()));
        mAssignedAgentLeftTv.setText(valueOrDash(leftLead.getAssignedAgent()));
        tvPrivacyLeft.setText(valueOrDash(leftLead.getPrivacy()));
        // The phone is formatted only when present; null or empty becomes null and then shows "-".
        mPhoneLeftTv.setText(valueOrDash(TextUtils.isEmpty(leftLead.getPhone()) ? null : StringUtils.formatPhone(leftLead.getPhone())));
        mEmailAddressLeftTv.setText(valueOrDash(leftLead.getEmailAddress()));
        mCallLeftTv.setText(valueOrDash(leftLead.getCallNum()));
        mEmailLeftTv.setText(valueOrDash(leftLead.getEmailNum()));
        mTextLeftTv.setText(valueOrDash(leftLead.getTextNum()));
        mWebsiteActivitiesLeftTv.setText(valueOrDash(leftLead.getWebsiteActivities()));


        tvLeadNameRight.setText(rightLead.getLeadName());
        LocalDateTime rightRegDate = LocalDateTime.ofInstant(Instant.ofEpochMilli(rightLead.getRegDate()), ZoneOffset.UTC);
        mRegDateRightTv.setText(valueOrDash(formatter.format(rightRegDate)));
        mSourceRightTv.setText(valueOrDash(rightLead.getSource()));
        mAssignedAgentRightTv.setText(valueOrDash(rightLead.getAssignedAgent()));
        tvPrivacyRight.setText(valueOrDash(rightLead.getPrivacy()));
        mPhoneRightTv.setText(valueOrDash(TextUtils.isEmpty(rightLead.getPhone()) ? null : StringUtils.formatPhone(rightLead.getPhone())));
        mEmailAddressRightTv.setText(valueOrDash(rightLead.getEmailAddress()));
        mCallRightTv.setText(valueOrDash(rightLead.getCallNum()));
        mEmailRightTv.setText(valueOrDash(rightLead.getEmailNum()));
        mTextRightTv.setText(valueOrDash(rightLead.getTextNum()));
        mWebsiteActivitiesRightTv.setText(valueOrDash(rightLead.getWebsiteActivities()));

        // Enabling these only here means they turn usable only after both leads are filled in.
        mSelectLeftAsPrimaryBtn.setEnabled(true);
        mSelectRightAsPrimaryBtn.setEnabled(true);
        mMergeBtn.setEnabled(true);
        // The lambda captures this pair of leads, so submitMerge uses the ids that were shown
        // rather than the intent extras.
        mMergeBtn.setOnClickListener(view -> submitMerge(leftLead, rightLead, view));
    }

    private void submitMerge(MergingLeadInfo leftLead, MergingLeadInfo rightLead, View view) {
        // With neither side chosen, a toast asks for a choice and no request is sent.
        if (!mSelectLeftAsPrimaryBtn.isSelected() && !mSelectRightAsPrimaryBtn.isSelected()) {
            Methods.showToast("Please select one lead as Primary first.", true);
            return;
        }
        long primaryLeadId;
        long secondLeadId;
        // Left selected makes left the primary. Otherwise the guard above means right is selected,
        // so right becomes primary.
        if (mSelectLeftAsPrimaryBtn.isSelected()) {
            primaryLeadId = leftLead.getId();
            secondLeadId = rightLead.getId();
        } else {
            primaryLeadId = rightLead.getId();
            secondLeadId = leftLead.getId();
        }

        // ignoreElement drops the response body so only completion matters. Success passes the
        // chosen ids to onMergeSucceeded, and any failure ends in a toast while the screen stays
        // open for a retry.
        addDisposable(leadApi.mergeLead(mergeMode, primaryLeadId, secondLeadId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(new SafeAPIResultTransformer<>())
                .ignoreElement()
                .doOnSubscribe(this::showMergeLoading)
                .doFinally(this::dismissProgressOnMain)
                .subscribe(() -> onMergeSucceeded(primaryLeadId, secondLeadId), new APIErrorConsumer() {
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
    }

    @Override
    public String getTitleText() {
        return "Merge";
    }
}

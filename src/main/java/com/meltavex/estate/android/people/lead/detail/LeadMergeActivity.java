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

/**
 * Shows two leads side by side and merges them once the user picks which one is primary.
 */
public class LeadMergeActivity extends BaseActivityV2 {

    @BindView
    TextView tvLeadNameLeft;
    @BindView
    TextView tvLeadNameRight;
    @BindView
    TextView mRegDateLeftTv;
    @BindView
    TextView mRegDateRightTv;
    @BindView
    TextView mSourceLeftTv;
    @BindView
    TextView mSourceRightTv;
    @BindView
    TextView mAssignedAgentLeftTv;
    @BindView
    TextView mAssignedAgentRightTv;
    @BindView
    TextView tvPrivacyLeft;
    @BindView
    TextView tvPrivacyRight;
    @BindView
    TextView mPhoneLeftTv;
    @BindView
    TextView mPhoneRightTv;
    @BindView
    TextView mEmailAddressLeftTv;
    @BindView
    TextView mEmailAddressRightTv;
    @BindView
    TextView mCallLeftTv;
    @BindView
    TextView mCallRightTv;
    @BindView
    TextView mEmailLeftTv;
    @BindView
    TextView mEmailRightTv;
    @BindView
    TextView mTextLeftTv;
    @BindView
    TextView mTextRightTv;
    @BindView
    TextView mWebsiteActivitiesLeftTv;
    @BindView
    TextView mWebsiteActivitiesRightTv;
    @BindView
    TextView mSelectLeftAsPrimaryBtn;
    @BindView
    TextView mSelectRightAsPrimaryBtn;
    @BindView
    Button mMergeBtn;

    @Inject
    LeadApi leadApi;

    private int mergeMode;
    private long leadId1;
    private long leadId2;
    /**
     * Returns "-" for null or empty text so every row shows a placeholder; other values pass
     * through unchanged.
     */
    private String valueOrDash(String value) {
        if (TextUtils.isEmpty(value)) {
            return "-";
        }
        return value;
    }


    /**
     * Broadcast action sent after a merge succeeds; its intent carries the long extras
     * "primaryLeadId" and "secondLeadId".
     */
    public static String actionLeadMerged = "action_lead_merged";

    /**
     * These extra keys must match the ones read in initContent.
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
        // Missing extras fall back to mode 1 and id 0.
        mergeMode = getIntent().getIntExtra("mergeMode", 1);
        leadId1 = getIntent().getLongExtra("id1", 0);
        leadId2 = getIntent().getLongExtra("id2", 0);
        // Both ids are sent as one comma-joined string, e.g. 12 and 34 become "12,34". showLeads
        // puts the first returned lead on the left.
        addDisposable(leadApi.queryMergingLeadById(leadId1 + "," + leadId2)
                .f(new APIResultTransformer<>())
                .G(Schedulers.b())
                .y(AndroidSchedulers.mainThread())
                .l(this::showQueryLoading)
                .j(this::dismissProgressOnMain)
                .E(this::showLeads, new APIErrorConsumer() {
                    // On a query error only the message is shown; showLeads does not run, so
                    // nothing here enables the selectors or the merge button.
                    @Override
                    protected void handleError(APIException e) {
                        Methods.showToast(e.getMsg(), true);
                    }
                })
        );
        mSelectLeftAsPrimaryBtn.setOnClickListener(this::selectLeftAsPrimary);
        mSelectRightAsPrimaryBtn.setOnClickListener(this::selectRightAsPrimary);
    }

    private void showQueryLoading(Disposable disposable) throws Exception {
        showProgressOnMain();
    }

    /**
     * Keeps the two selectors mutually exclusive; submitMerge relies on at most one being
     * selected.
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
     * Closes the screen, then tells listeners through actionLeadMerged which lead was kept and
     * which was merged into it.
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


    private void showLeads(List<MergingLeadInfo> leads) {
        // Abbreviated month, unpadded day and four-digit year, with Locale.US so month names stay
        // English on every device.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("LLL d, yyyy", Locale.US);
        // Throws if fewer than two leads come back; any entries after the second are ignored.
        MergingLeadInfo leadInfo1 = leads.get(0);
        MergingLeadInfo leadInfo2 = leads.get(1);

        // The name skips valueOrDash, so an empty name shows blank instead of "-".
        tvLeadNameLeft.setText(leadInfo1.h());
        // The value is read as epoch milliseconds and shown in UTC rather than the device zone, so
        // the shown day can differ from local time near midnight.
        LocalDateTime dateTime1 = LocalDateTime.ofInstant(Instant.ofEpochMilli(leadInfo1.k()), ZoneOffset.UTC);
        mRegDateLeftTv.setText(valueOrDash(formatter.format(dateTime1)));
        mSourceLeftTv.setText(valueOrDash(leadInfo1.l()));
        mAssignedAgentLeftTv.setText(valueOrDash(leadInfo1.b()));
        tvPrivacyLeft.setText(valueOrDash(leadInfo1.j()));
        mPhoneLeftTv.setText(valueOrDash(StringUtils.c(leadInfo1.i())));
        mEmailAddressLeftTv.setText(valueOrDash(leadInfo1.d()));
        mCallLeftTv.setText(valueOrDash(leadInfo1.c()));
        mEmailLeftTv.setText(valueOrDash(leadInfo1.e()));
        mTextLeftTv.setText(valueOrDash(leadInfo1.m()));
        mWebsiteActivitiesLeftTv.setText(valueOrDash(leadInfo1.n()));


        tvLeadNameRight.setText(leadInfo2.h());
        LocalDateTime dateTime2 = LocalDateTime.ofInstant(Instant.ofEpochMilli(leadInfo2.k()), ZoneOffset.UTC);
        mRegDateRightTv.setText(valueOrDash(formatter.format(dateTime2)));
        mSourceRightTv.setText(valueOrDash(leadInfo2.l()));
        mAssignedAgentRightTv.setText(valueOrDash(leadInfo2.b()));
        tvPrivacyRight.setText(valueOrDash(leadInfo2.j()));
        mPhoneRightTv.setText(valueOrDash(StringUtils.c(leadInfo2.i())));
        mEmailAddressRightTv.setText(valueOrDash(leadInfo2.d()));
        mCallRightTv.setText(valueOrDash(leadInfo2.c()));
        mEmailRightTv.setText(valueOrDash(leadInfo2.e()));
        mTextRightTv.setText(valueOrDash(leadInfo2.m()));
        mWebsiteActivitiesRightTv.setText(valueOrDash(leadInfo2.n()));

        // Selection and merge are enabled only after both leads are on screen. The merge click
        // captures these two lead objects, and submitMerge reads their ids from them.
        mSelectLeftAsPrimaryBtn.setEnabled(true);
        mSelectRightAsPrimaryBtn.setEnabled(true);
        mMergeBtn.setEnabled(true);
        mMergeBtn.setOnClickListener(view -> submitMerge(leadInfo1, leadInfo2, view));
    }

    /**
     * At least one selector must be selected. If the left one is selected it becomes primary;
     * otherwise the right one does.
     */
    private void submitMerge(MergingLeadInfo leadInfo1, MergingLeadInfo leadInfo2, View view) {
        if (!mSelectLeftAsPrimaryBtn.isSelected() && !mSelectRightAsPrimaryBtn.isSelected()) {
            Methods.showToast("Please select one lead as Primary first.", true);
            return;
        }
        long primaryLeadId;
        long secondLeadId;
        if (mSelectLeftAsPrimaryBtn.isSelected()) {
            primaryLeadId = leadInfo1.g();
            secondLeadId = leadInfo2.g();
        } else {
            primaryLeadId = leadInfo2.g();
            secondLeadId = leadInfo1.g();
        }

        // mergeMode goes to the server exactly as it came from the intent. On error only a toast
        // is shown and the screen stays open, so the user can retry.
        addDisposable(leadApi.mergeLead(mergeMode, primaryLeadId, secondLeadId)
                .G(Schedulers.b())
                .y(AndroidSchedulers.mainThread())
                .f(new SafeAPIResultTransformer<>())
                .u()
                .k(this::showMergeLoading)
                .g(this::dismissProgressOnMain)
                .r(() -> onMergeSucceeded(primaryLeadId, secondLeadId), new APIErrorConsumer() {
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

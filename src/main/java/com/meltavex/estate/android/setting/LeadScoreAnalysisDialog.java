/*
 * Shows a lead's score analysis in a full-screen dialog. bindData fills in a score badge coloured
 * by score band, a signed change line, a relative last-update time and a list from
 * LeadScoreDescsAdapter built from the lead's score descriptions and smart suggestions. A tap on
 * the layout root dismisses the dialog. show and dismiss apply the same Activity checks as
 * CommonCenterDialog.
 */
package com.meltavex.estate.android.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.adapter.LeadScoreDescsAdapter;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadScoreInfo;
import com.meltavex.estate.android.people.model.LeadScoreAnalysisEnum;
import com.meltavex.estate.utils.DateFormat;

public class LeadScoreAnalysisDialog extends Dialog {
    private View dialogView;
    private TextView titleView;
    /**
     * Public, and replaced on each bindData call, including by null.
     */
    public LeadDetailInfo leadDetail;
    private TextView scoreView;
    private TextView changeDescView;
    private TextView updateTimeView;
    private ListView descsListView;
    private LeadScoreDescsAdapter descsAdapter;
    private Context context;


    public LeadScoreAnalysisDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    public LeadScoreAnalysisDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    /**
     * Picks one of four backgrounds from the score's LeadScoreAnalysisEnum band. If the score's
     * band is none of the four compared here, the 0 to 40 background is used.
     */
    @DrawableRes
    private int getScoreBackground(int score) {
        if (LeadScoreAnalysisEnum.getTypeByLeadScore(score) == LeadScoreAnalysisEnum.S_0_TO_40) {
            return R.drawable.suggestion_score_bg_0_40;
        } else if (LeadScoreAnalysisEnum.getTypeByLeadScore(score) == LeadScoreAnalysisEnum.S_41_TO_60) {
            return R.drawable.suggestion_score_bg_41_60;
        } else if (LeadScoreAnalysisEnum.getTypeByLeadScore(score) == LeadScoreAnalysisEnum.S_61_TO_80) {
            return R.drawable.suggestion_score_bg_61_80;
        } else if (LeadScoreAnalysisEnum.getTypeByLeadScore(score) == LeadScoreAnalysisEnum.S_81_TO_100) {
            return R.drawable.suggestion_score_bg_81_100;
        }
        return R.drawable.suggestion_score_bg_0_40;
    }

    /**
     * Builds the change line: the plus text is coloured over its full length, then a space and the
     * description follow. With plus "+5" and desc "more visits" the result is "+5 more visits"
     * with only "+5" coloured. An empty plus still leaves the leading space before the
     * description.
     */
    private SpannableStringBuilder buildChangeDesc(String plus, String desc, int plusColor) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(plus)) {
            SpannableString spannableString = new SpannableString(plus);
            // SPAN_INCLUSIVE_EXCLUSIVE puts text later inserted at the start inside the colour and
            // text appended at the end outside it.
            spannableString.setSpan(new ForegroundColorSpan(plusColor), 0, plus.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            stringBuilder.append(spannableString);
        }
        if (!TextUtils.isEmpty(desc)) {
            stringBuilder.append(" ").append(desc);
        }
        return stringBuilder;
    }

    private void initViews() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.lead_score_analysis_layout, null);
        titleView = dialogView.findViewById(R.id.title);
        scoreView = dialogView.findViewById(R.id.analysis_lead_score);
        changeDescView = dialogView.findViewById(R.id.change_desc);
        updateTimeView = dialogView.findViewById(R.id.update_time);
        descsListView = dialogView.findViewById(R.id.score_descs_list);
        // A tap anywhere on the root view that no clickable child consumes dismisses the dialog.
        dialogView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //处理这个点击,防止点击激活dismiss
        dialogView.findViewById(R.id.score_dialog_scollview).setClickable(true);
    }


    /**
     * A null leadDetail leaves every view as it was. Otherwise leadDetail.leadScore must be
     * non-null, because its fields are read without a check.
     */
    public void bindData(LeadDetailInfo leadDetail, LeadScoreAnalysisDialog dialog) {
        this.leadDetail = leadDetail;
        if (leadDetail != null) {
            // A new adapter is made on each call, so rebinding replaces the list contents instead
            // of adding to them.
            descsAdapter = new LeadScoreDescsAdapter(this.leadDetail.lead, context, dialog);

            descsAdapter.setIndicators(this.leadDetail.leadScore.scoreDescs);
            descsAdapter.setSmartPlans(this.leadDetail.smartSuggestions);
            descsListView.setAdapter(descsAdapter);

            final LeadScoreInfo leadScoreInfo = this.leadDetail.leadScore;
            final int increment = leadScoreInfo.increment;
            final String lastUpdate = DateFormat.formatRelativeDate(leadScoreInfo.lastUpdate);

            scoreView.setBackgroundResource(getScoreBackground(leadScoreInfo.score));
            scoreView.setText(String.valueOf(leadScoreInfo.score));

            // The line is hidden when there is no description or the score did not change. In the
            // else branch increment is non-zero, so one of the two branches below always sets
            // partOneString.
            if (TextUtils.isEmpty(leadScoreInfo.scoreChangeDesc) || increment == 0) {
                changeDescView.setVisibility(View.GONE);
            } else {
                changeDescView.setVisibility(View.VISIBLE);
                SpannableStringBuilder partOneString = null;
                if (increment > 0) {
                    // Positive increments are formatted through the plus string resource and take
                    // one colour. Negative ones already carry their minus sign from
                    // String.valueOf, so -3 shows as "-3" in the other colour.
                    final String partOneShow = context.getResources().getString(R.string.plus, String.valueOf(increment));
                    partOneString = buildChangeDesc(partOneShow, leadScoreInfo.scoreChangeDesc, context.getResources().getColor(R.color.common_color_2CD781));
                } else if (increment < 0) {
                    final String partOneShow = String.valueOf(increment);
                    partOneString = buildChangeDesc(partOneShow, leadScoreInfo.scoreChangeDesc, context.getResources().getColor(R.color.common_color_fb6f67));
                }
                changeDescView.setText(partOneString);
            }

            // The formatted date decides visibility: an empty result hides the line, otherwise it
            // is put into the last_update string resource.
            if (TextUtils.isEmpty(lastUpdate)) {
                updateTimeView.setVisibility(View.GONE);
            } else {
                updateTimeView.setVisibility(View.VISIBLE);
                updateTimeView.setText(context.getResources().getString(R.string.last_update, lastUpdate));
            }
        }
    }


    @Override
    public void dismiss() {
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            super.dismiss();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, params);
    }

    @Override
    public void show() {
        // Ignored unless the context is a live Activity.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            super.show();

            Window window = getWindow();
            window.setGravity(Gravity.CENTER);

            Display d = window.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = d.getWidth();
            lp.height = d.getHeight();
            window.setAttributes(lp);
        }
    }
}

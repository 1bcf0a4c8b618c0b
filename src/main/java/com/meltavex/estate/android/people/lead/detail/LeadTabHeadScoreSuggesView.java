/*
 * Fills the score area of the lead detail header from a LeadDetailInfo. bindData sets the score
 * number, its color and a trend icon, then makes one of four panels visible: smart suggestion,
 * score change, score reason or a no-score message. Views are looked up once in the constructor,
 * so the header layout must contain every id used in findViews. Tapping the score container opens
 * a lazily created analysis dialog bound to the latest data, or shows a toast when there is
 * nothing to analyse.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadScoreDescs;
import com.meltavex.estate.android.people.lead.detail.model.LeadScoreInfo;
import com.meltavex.estate.android.people.model.LeadScoreAnalysisEnum;
import com.meltavex.estate.android.setting.LeadScoreAnalysisDialog;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;

public class LeadTabHeadScoreSuggesView implements View.OnClickListener {

    private LinearLayout scoreContainer;
    private TextView noScoreText;

    private TextView scoreText;
    private ImageView scoreIcon;

    private LinearLayout smartSuggestContainer;
    private TextView suggestText;

    private RelativeLayout scoreChangeContainer;
    private TextView scoreChangeText;
    private TextView scoreChangeDescText;
    private TextView lastUpdateText;

    private LinearLayout scoreDescContainer;
    private TextView scoreDescText;

    private View rootView;
    private Context context;
    /**
     * Last info passed to bindData; the click handler and the analysis dialog read it.
     */
    private LeadDetailInfo detailInfo;
    private LeadScoreAnalysisDialog analysisDialog;

    public LeadTabHeadScoreSuggesView(Context context, View headContentView) {
        this.context = context;
        this.rootView = headContentView;

        findViews();
        setListeners();
    }

    private void setListeners() {
        scoreContainer.setOnClickListener(this);
    }

    private void findViews() {
        scoreContainer = rootView.findViewById(R.id.ll__score_sugges_container);
        scoreText = rootView.findViewById(R.id.tv_lead_score);
        scoreIcon = rootView.findViewById(R.id.iv_lead_score);

        smartSuggestContainer = rootView.findViewById(R.id.ll_lead_head_smart_sugges);
        suggestText = rootView.findViewById(R.id.tv_lead_sugges);

        scoreChangeContainer = rootView.findViewById(R.id.rl_lead_tab_head_score_change);
        scoreChangeText = rootView.findViewById(R.id.tv_lead_tab_head_score_change);
        scoreChangeDescText = rootView.findViewById(R.id.tv_lead_tab_head_score_change_desc);
        lastUpdateText = rootView.findViewById(R.id.tv_lead_tab_head_score_lastUpdate);

        scoreDescContainer = rootView.findViewById(R.id.ll_lead_tab_head_score_desc);
        scoreDescText = rootView.findViewById(R.id.tv_lead_tab_head_score_desc);

        noScoreText = rootView.findViewById(R.id.tv_lead_tab_head_no_score);
    }

    private void showAnalysisDialog() {
        // Created once and reused, but rebound with the current detailInfo before every show so it
        // reflects the latest bindData.
        if(analysisDialog == null) {
            analysisDialog = new LeadScoreAnalysisDialog(context);
        }
        analysisDialog.bindData(detailInfo,analysisDialog);
        analysisDialog.show();
    }

    public void bindData(LeadDetailInfo info) {
        this.detailInfo = info;
        // A null info leaves every view as it was.
        if (detailInfo == null) {
            return;
        }

        if (detailInfo.leadScore != null) {
            LeadScoreInfo score = detailInfo.leadScore;

            scoreText.setText(String.valueOf(score.score));
            scoreText.setTextColor(LeadScoreAnalysisEnum.getTextColorByLeadScore(score.score));

            // A score with no matching type falls back to the 0–40 bucket. The bucket picks the
            // icon set and the sign of increment picks up, down or unchanged; for example,
            // S_61_TO_80 with increment -3 gives the down 60_80 icon.
            LeadScoreAnalysisEnum type = LeadScoreAnalysisEnum.getTypeByLeadScore(score.score);
            if(type==null){
                type = LeadScoreAnalysisEnum.S_0_TO_40;
            }
            switch (type) {
                case S_81_TO_100:
                    if(score.increment > 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_up_80_100);
                    } else if(score.increment < 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_down_80_100);
                    } else {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_ori_80_100);
                    }
                    break;
                case S_61_TO_80:
                    if(score.increment > 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_up_60_80);
                    } else if(score.increment < 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_down_60_80);
                    } else {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_ori_60_80);
                    }
                    break;
                case S_41_TO_60:
                    if(score.increment > 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_up_40_60);
                    } else if(score.increment < 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_down_40_60);
                    } else {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_ori_40_60);
                    }
                    break;
                case S_0_TO_40:
                    if(score.increment > 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_up_0_40);
                    } else if(score.increment < 0) {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_down_0_40);
                    } else {
                        scoreIcon.setImageResource(R.drawable.ic_lead_tab_score_ori_0_40);
                    }
                    break;
            }
        }


        // Panels follow a fixed priority: a smart suggestion wins, then a non-zero score change,
        // then the first score description, and otherwise the no-score text. Each branch sets all
        // four visibilities, so a rebind never leaves two panels showing.
        if (detailInfo.smartSuggestions != null &&  detailInfo.smartSuggestions.size() > 0) {
            smartSuggestContainer.setVisibility(View.VISIBLE);
            scoreChangeContainer.setVisibility(View.GONE);
            scoreDescContainer.setVisibility(View.GONE);
            noScoreText.setVisibility(View.GONE);

            // Only the first suggestion's plan name is shown, formatted into the
            // lead_tab_head_sugges string.
            suggestText.setText(EstateApplication.getContext().getString(R.string.lead_tab_head_sugges,detailInfo.smartSuggestions.get(0).planName));

        } else if( detailInfo.leadScore != null  && detailInfo.leadScore.increment != 0) {
            smartSuggestContainer.setVisibility(View.GONE);
            scoreChangeContainer.setVisibility(View.VISIBLE);
            scoreDescContainer.setVisibility(View.GONE);
            noScoreText.setVisibility(View.GONE);

            LeadScoreInfo score = detailInfo.leadScore;
            // Positive changes get an explicit plus sign, so 5 shows "+5" and -5 shows "-5"; zero
            // cannot reach here because of the branch condition.
            scoreChangeText.setText((score.increment > 0 ? "+" : "") + score.increment);
            scoreChangeText.setTextColor(LeadScoreAnalysisEnum.getTextColorByLeadScore(score.score));

            // An empty description or a lastUpdate of 0 or less leaves the view's existing text
            // untouched.
            if(!TextUtils.isEmpty(score.scoreChangeDesc)) {
                scoreChangeDescText.setText(score.scoreChangeDesc);
            }

            if(score.lastUpdate > 0) {
                lastUpdateText.setText(DateFormat.formatRelativeDate(score.lastUpdate));
            }

        } else if( detailInfo.leadScore != null  && detailInfo.leadScore.scoreDescs != null && detailInfo.leadScore.scoreDescs.size() > 0) {
            smartSuggestContainer.setVisibility(View.GONE);
            scoreChangeContainer.setVisibility(View.GONE);
            scoreDescContainer.setVisibility(View.VISIBLE);
            noScoreText.setVisibility(View.GONE);

            // Only the first description is used; its boolean value picks the up or down arrow,
            // drawn to the left of the text with 2dp padding.
            LeadScoreDescs descs = detailInfo.leadScore.scoreDescs.get(0);
            Drawable topDrawable = null;

            if(descs.value) {
                topDrawable = context.getResources().getDrawable(R.drawable.ic_lead_tab_head_score_desc_up);
            } else {
                topDrawable = context.getResources().getDrawable(R.drawable.ic_lead_tab_head_score_desc_down);
            }
            if(topDrawable != null) {
                // setCompoundDrawables draws nothing without bounds, so the drawable's intrinsic
                // size is applied first.
                topDrawable.setBounds(0, 0, topDrawable.getIntrinsicWidth(), topDrawable.getIntrinsicHeight());
                scoreDescText.setCompoundDrawablePadding(Methods.dpToPx(2));
                scoreDescText.setCompoundDrawables(topDrawable, null, null, null);
            }
            scoreDescText.setText(descs.key);

        } else {
            smartSuggestContainer.setVisibility(View.GONE);
            scoreChangeContainer.setVisibility(View.GONE);
            scoreDescContainer.setVisibility(View.GONE);
            noScoreText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll__score_sugges_container) {
            // The fast-click guard applies only after the id matches.
            if (ClickUtil.isFastClick()) {
                return;
            }
            // No score, a score of 0 or an empty description list shows a toast instead of the
            // dialog, and the analytics events are logged either way.
            if(detailInfo == null || detailInfo.leadScore==null
                ||  detailInfo.leadScore.score == 0 || detailInfo.leadScore.scoreDescs.size() == 0) {
                Methods.showToast(R.string.lead_score_null, false);
            } else {
                showAnalysisDialog();
            }
            GaProvider.trackEvent("Lead Details_Lead Score","Click Lead Score");
            GaProvider.logFirebaseEvent("Leaddetail_top","Detail_leadscore");
        }

    }
}

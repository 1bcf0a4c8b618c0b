/*
 * Backs a ListView in the lead score analysis dialog that puts two sections in one list: score
 * indicator rows first, then smart plan suggestion rows. getCount stores the indicator list size
 * in indicatorCount, and getItem, getItemViewType and getView use it to decide which list a
 * position falls into and which offset to use. Indicator rows show an up or down arrow and the
 * indicator text, with a heading on the first row. Suggestion rows can show a tappable address
 * that opens a web page, and a plan button that opens the plan's steps for this lead and dismisses
 * the dialog.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadScoreDescs;
import com.meltavex.estate.android.people.lead.detail.model.SmartPlanPreview;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanStepListFragment;
import com.meltavex.estate.android.setting.LeadScoreAnalysisDialog;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.webview.BaseWebViewFragment;

import java.util.ArrayList;
import java.util.List;

public class LeadScoreDescsAdapter extends BaseAdapter {

    private List<LeadScoreDescs> indicators = new ArrayList<>();
    private List<SmartPlanPreview> plans = new ArrayList<>();

    /**
     * Holds the indicator count as of the last getCount call. Positions below it are indicators,
     * and the rest index into plans. With 3 indicators and 2 plans, getCount is 5 and position 4
     * maps to plans.get(1).
     */
    private int indicatorCount = 0;

    /**
     * Only leadId is read, when the plan button opens a suggestion.
     */
    private LeadInfo leadInfo;
    private LeadScoreAnalysisDialog analysisDialog;
    private Context context;

    public LeadScoreDescsAdapter(LeadInfo info, Context context, LeadScoreAnalysisDialog dialog) {
        leadInfo = info;
        analysisDialog = dialog;
        this.context = context;
    }

    /**
     * Copies the given plans, and null just empties the list. Calling notifyDataSetChanged makes
     * the ListView call getCount again, which updates indicatorCount.
     */
    public void setSmartPlans(ArrayList<SmartPlanPreview> plans) {
        this.plans.clear();
        if (plans != null) {
            this.plans.addAll(plans);
        }
        notifyDataSetChanged();
    }

    /**
     * Same copy-and-notify rule as setSmartPlans, for the indicator section.
     */
    public void setIndicators(ArrayList<LeadScoreDescs> indicators) {
        this.indicators.clear();
        if (indicators != null) {
            this.indicators.addAll(indicators);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count = 0;
        if (indicators != null) {
            indicatorCount = indicators.size();
            count += indicatorCount;
        }

        if (plans != null) {
            count += plans.size();
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        Object o = null;
        // Calls getCount before splitting, so indicatorCount is current. Out-of-range positions
        // give null.
        if (position >= 0 && position < getCount()) {
            if (position < indicatorCount) {
                o = indicators.get(position);
            } else {
                position = position - indicatorCount;
                o = plans.get(position);
            }
        }
        return o;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Declaring two types makes the ListView recycle indicator views and plan views in
        // separate pools. That way convertView always matches the position's type, and the cached
        // holder has the right fields set.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < indicatorCount ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new ViewHolder();
            if (getItemViewType(position) == 0) {
                // Inflated with no parent, so the root layout params from the XML are not applied
                // against the list.
                convertView = inflater.inflate(R.layout.lead_score_descs_layout, null);
                holder.topIndicatorsText = (TextView) convertView.findViewById(R.id.top_indicators);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.indicator_tag);
                holder.indicatorInfo = (TextView) convertView.findViewById(R.id.indicator_info);

                convertView.setTag(holder);

            } else if (getItemViewType(position) == 1) {
                convertView = inflater.inflate(R.layout.smart_action_plan_layout, null);
                holder.suggestionText = (TextView) convertView.findViewById(R.id.suggestion_info);
                holder.addPlanText = (TextView) convertView.findViewById(R.id.add_action_plan);
                holder.suggestText = (TextView) convertView.findViewById(R.id.suggest);
                convertView.setTag(holder);

            }
        }
        if (getItemViewType(position) == 0) {

            // The "top indicators" heading shows only above the first row. Recycled rows must hide
            // it again.
            if (position == 0) {
                holder.topIndicatorsText.setVisibility(View.VISIBLE);
                holder.topIndicatorsText.setText(context.getResources().getString(R.string.top_indicators));
            } else {
                holder.topIndicatorsText.setVisibility(View.GONE);
            }
            final LeadScoreDescs item = indicators.get(position);
            // A true value shows the up arrow, and false shows the red down arrow.
            if (item.value) {
                holder.arrowIcon.setImageResource(R.drawable.score_up_arrow_1);
            } else {
                holder.arrowIcon.setImageResource(R.drawable.score_down_arrow_red);
            }
            holder.indicatorInfo.setText(item.key);
        } else if (getItemViewType(position) == 1) {
            // Turns the list position into a plan index, e.g. position 4 with 3 indicators gives
            // plan 1.
            int top = position - indicatorCount;
            final SmartPlanPreview plan = plans.get(top);
            if (TextUtils.isEmpty(plan.content)) {
                holder.suggestionText.setVisibility(View.GONE);
            } else {
                holder.suggestionText.setVisibility(View.VISIBLE);
                // For suggestionType 1 with an address, the text comes from the
                // smart_suggestion_url format. The span runs from the end of the content over one
                // more character plus the address. This takes the formatted text to start with the
                // content, followed by a single character and then the address. With a 5-character
                // content and a 9-character address, the span covers offsets 5 to 15.
                if (plan.suggestionType == 1) {
                    if (!TextUtils.isEmpty(plan.address)) {
                        final int start = plan.content.length();
                        final int end = start + 1 + plan.address.length();
                        SpannableString spannable = new SpannableString(context.getResources().getString(R.string.smart_suggestion_url, plan.content, plan.address));
                        spannable.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // The link is drawn in blue with no underline.
                                ds.setColor(Color.parseColor("#2492Fc"));
                                ds.setUnderlineText(false);
                            }

                            @Override
                            public void onClick(View widget) {
                                // A tap with no url does nothing. Otherwise it opens the url in
                                // the in-app web view and logs the analytics event.
                                if (!TextUtils.isEmpty(plan.url)) {
                                    BaseWebViewFragment.openTitledUrlWithMode(context, "", plan.url, true);

                                    GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadscore_address");
                                }
                            }
                        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // A ClickableSpan only gets taps when the TextView uses a link movement
                        // method.
                        holder.suggestionText.setMovementMethod(LinkMovementMethod.getInstance());
                        holder.suggestionText.setText(spannable);
                    } else {
                        holder.suggestionText.setText(plan.content);
                    }
                } else {
                    holder.suggestionText.setText(plan.content);
                }
            }

            // With no plan name, the label and the plan button are both hidden.
            if (TextUtils.isEmpty(plan.planName)) {
                holder.suggestText.setVisibility(View.GONE);
                holder.addPlanText.setVisibility(View.GONE);
            } else {
                holder.suggestText.setVisibility(View.VISIBLE);
                holder.addPlanText.setVisibility(View.VISIBLE);
                holder.addPlanText.setText(context.getString(R.string.smart_plan) + plan.planName);
                holder.addPlanText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the plan's suggestion steps for this lead, closes the analysis
                        // dialog, then logs the click to both analytics calls.
                        SmartPlanStepListFragment.startSuggestion(context, plan.planId, leadInfo.leadId, true);
                        analysisDialog.dismiss();

                        GaProvider.trackEventWithLabel("Lead Details_Lead Score", "Smart Plan Button", "Click Smart Plan Button");

                        GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadscore_suggest");
                    }
                });
            }
        }
        return convertView;
    }


    /**
     * One holder class serves both row types. Only the fields for the inflated layout are
     * assigned, and the others stay null.
     */
    private class ViewHolder {
        private ImageView arrowIcon;
        private TextView indicatorInfo;
        private TextView topIndicatorsText;
        private TextView suggestionText;
        private TextView addPlanText;
        private TextView suggestText;
    }
}

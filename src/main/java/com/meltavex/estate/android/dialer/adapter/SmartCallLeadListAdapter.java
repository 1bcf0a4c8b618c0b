/*
 * Feeds a RecyclerView with lead-task rows, all built from one layout and one holder type. The
 * constructor loads colors, icons and strings once. addLeads appends to the adapter's own list and
 * replaceLeads swaps its contents, and both then trigger a full refresh. onBindViewHolder reads
 * one LeadListBean per position, picks faded or full colors by its contacted state, and fills in
 * the task title, the related lead and the deadline text.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.LeadCallList;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Smart Call List Detail Tab - List adapter
 */
public class SmartCallLeadListAdapter extends RecyclerView.Adapter {

    String unavailableLeadText;
    String talkedText;
    String noTouchText;
    String emptyText;
    Drawable notAvailableIcon;
    Drawable successIcon;
    /**
     * The plain text colors style rows not yet contacted, and the transparent pair below fades
     * rows that were contacted.
     */
    int grayTextColor;
    int darkTextColor;
    int grayTransparentColor;
    int darkTransparentColor;
    private Context context;
    /**
     * The adapter owns this list. Incoming lists are copied in with addAll, so later changes to a
     * caller's list don't show until the next add or replace.
     */
    private ArrayList<LeadCallList.LeadListBean> leadList;

    public SmartCallLeadListAdapter(Context context) {
        this.context = context;
        if (leadList == null) {
            leadList = new ArrayList<>();
        }
        loadResources();
    }

    private void loadResources() {
        grayTextColor = ContextCompat.getColor(context, R.color.common_color_a0a3af);
        darkTextColor = ContextCompat.getColor(context, R.color.common_color_515666);
        grayTransparentColor = ContextCompat.getColor(context, R.color.common_color_a0a3af_transparent_40);
        darkTransparentColor = ContextCompat.getColor(context, R.color.common_color_515666_trans_30);
        notAvailableIcon = ContextCompat.getDrawable(context, R.drawable.call_not_available_vector);
        successIcon = ContextCompat.getDrawable(context, R.drawable.call_success_vector);

        noTouchText = EstateApplication.getContext().getResources().getString(R.string.call_list_detail_no_touch);
        unavailableLeadText = EstateApplication.getContext().getResources().getString(R.string.call_list_detail_unavailable_lead);
        talkedText = EstateApplication.getContext().getResources().getString(R.string.call_list_detail_talked);

        emptyText = "";
    }

    @Override
    public int getItemCount() {
        return leadList == null ? 0 : leadList.size();
    }

    /**
     * Appends after the current rows. A null or empty argument adds nothing but still triggers a
     * full refresh.
     */
    public void addLeads(List<LeadCallList.LeadListBean> leads) {
        if (leads != null && leads.size() > 0) {
            leadList.addAll(leads);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list, then copies the new leads in. Passing null or an empty list leaves the
     * list empty.
     */
    public void replaceLeads(List<LeadCallList.LeadListBean> leads) {
        if (leadList.size() > 0) {
            leadList.clear();
        }
        if (leads != null && leads.size() > 0) {
            leadList.addAll(leads);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a ViewHolderWithTime, the only type onCreateViewHolder makes. Each view
        // property is set on both sides of the contacted test because holders are recycled.
        // Otherwise a row once bound as contacted would keep its faded colors and success icon
        // when reused for an uncontacted lead.
        LeadCallList.LeadListBean leadListBean = leadList.get(position);

        // Is Contacted?
        if (leadListBean.isContacted()) {
            ((ViewHolderWithTime) holder).callName.setTextColor(darkTransparentColor);
            ((ViewHolderWithTime) holder).callTime.setTextColor(grayTransparentColor);
            ((ViewHolderWithTime) holder).callType.setTextColor(grayTransparentColor);
            ((ViewHolderWithTime) holder).callTypeIv.setVisibility(View.VISIBLE);
            ((ViewHolderWithTime) holder).callTypeIv.setImageDrawable(successIcon);
        } else {
            ((ViewHolderWithTime) holder).callName.setTextColor(darkTextColor);
            ((ViewHolderWithTime) holder).callTime.setTextColor(grayTextColor);
            ((ViewHolderWithTime) holder).callType.setTextColor(grayTextColor);
            ((ViewHolderWithTime) holder).callTypeIv.setVisibility(View.GONE);
        }

        ((ViewHolderWithTime) holder).callName.setText(TextUtils.isEmpty(leadListBean.getLeadTaskTitle()) ? emptyText : leadListBean.getLeadTaskTitle());
        ((ViewHolderWithTime) holder).callTime.setText(TextUtils.isEmpty(leadListBean.getLeadName()) ? emptyText :
                EstateApplication.getContext().getString(R.string.smart_call_list_detail_related_lead, leadListBean.getLeadName()));
        // An all-day task shows "Today" when Methods.isToday accepts the deadline. Otherwise a
        // zero deadline shows nothing and any other deadline is formatted with the all-day flag
        // true. Timed tasks skip the today test and format with false. Because isToday is tested
        // first, a zero all-day deadline is blank only when isToday rejects zero.
        if (leadListBean.isAllDay()) {
            ((ViewHolderWithTime) holder).callType.setText(Methods.isToday(leadListBean.getLeadTaskDeadline()) ? "Today" :
                    (leadListBean.getLeadTaskDeadline() == 0 ? emptyText : DateFormat.formatDeadline(leadListBean.getLeadTaskDeadline(), true)));
        } else {
            ((ViewHolderWithTime) holder).callType.setText(leadListBean.getLeadTaskDeadline() == 0 ? emptyText : DateFormat.formatDeadline(leadListBean.getLeadTaskDeadline(), false));
        }

        // The first row hides its top divider so no line sits above the list. Both branches set
        // visibility, so a recycled holder moved to position 0 loses its line and one moved away
        // gets it back.
        if (position == 0) {
            ((ViewHolderWithTime) holder).topDividerLine.setVisibility(View.GONE);
        } else {
            ((ViewHolderWithTime) holder).topDividerLine.setVisibility(View.VISIBLE);
        }

    }

    /**
     * viewType is ignored because there is a single row type. Inflating with the parent but not
     * attaching gives the row the parent's layout params and leaves attachment to RecyclerView.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderWithTime(LayoutInflater.from(context).inflate(R.layout.dialer_call_list_detail_with_time, parent, false));
    }

    /**
     * Inner holder. ButterKnife.bind in its constructor fills the annotated fields through the
     * matching ViewBinding class, which throws if any id is absent from the row layout.
     */
    class ViewHolderWithTime extends RecyclerView.ViewHolder {
        @BindView(R.id.call_name)
        TextView callName;
        @BindView(R.id.call_type_iv)
        ImageView callTypeIv;
        @BindView(R.id.call_type)
        TextView callType;
        @BindView(R.id.call_time)
        TextView callTime;
        @BindView(R.id.top_divider_line)
        View topDividerLine;

        ViewHolderWithTime(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

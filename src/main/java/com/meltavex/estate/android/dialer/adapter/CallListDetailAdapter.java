/*
 * Shows the leads of one call list in a RecyclerView with two row layouts: a plain name-and-status
 * row for available leads not yet contacted, and a richer row with outcome, status icon and
 * last-touch date for all other leads. getItemViewType picks the layout from the lead's
 * isAvailable and isContacted flags, createHolder inflates the matching holder, and
 * onBindViewHolder recomputes the same type to cast the holder and fill it. Colours, icons and
 * strings are read once in the constructor and reused for every bind, and setItems replaces the
 * list contents and redraws every row.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.LeadCallList;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class CallListDetailAdapter extends RecyclerView.Adapter {

    /**
     * Created in the constructor and never replaced, so setItems changes its contents in place
     * rather than keeping the caller's list.
     */
    private ArrayList<LeadCallList.LeadListBean> items;
    private Context context;
    /**
     * Colours loaded by loadResources; the plain pair styles not-yet-contacted rows and the
     * transparent pair styles all other rows.
     */
    int grayColor;
    int blackColor;
    int transGrayColor;
    int transBlackColor;
    Drawable callNotAvailableIcon;
    Drawable callSuccessIcon;

    /**
     * Status and fallback texts; naText is shown wherever a lead name or outcome is empty.
     */
    String noTouchText;
    String unavailableText;
    String talkedText;
    String naText;

    public CallListDetailAdapter(Context context) {
        this.context = context;
        // The field has no initializer, so items is always null at this point and this line always
        // creates the list.
        if (items == null) items = new ArrayList<>();
        loadResources();
    }

    /**
     * Colours and icons are read through the adapter's context, while the four strings are read
     * through the application context.
     */
    private void loadResources(){
        grayColor = ContextCompat.getColor(context, R.color.common_color_a0a3af);
        blackColor = ContextCompat.getColor(context, R.color.common_color_515666);
        transGrayColor = ContextCompat.getColor(context, R.color.common_color_a0a3af_transparent_40);
        transBlackColor = ContextCompat.getColor(context, R.color.common_color_515666_trans_30);
        callNotAvailableIcon = ContextCompat.getDrawable(context, R.drawable.call_not_available_vector);
        callSuccessIcon = ContextCompat.getDrawable(context, R.drawable.call_success_vector);
        noTouchText = EstateApplication.getContext().getResources().getString(R.string.call_list_detail_no_touch);
        unavailableText = EstateApplication.getContext().getResources().getString(R.string.call_list_detail_unavailable_lead);
        talkedText = EstateApplication.getContext().getResources().getString(R.string.call_list_detail_talked);
        naText = EstateApplication.getContext().getResources().getString(R.string.N_A);
    }

    /**
     * Any type other than 0 or 1 falls back to the plain ViewHolder; getItemViewType itself only
     * returns 0 or 1.
     */
    private RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case 0: // 未拨打
                holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dialer_call_list_detail_item, parent, false));
                break;
            case 1: // 拨打，时间
                holder = new ViewHolderWithTime(LayoutInflater.from(context).inflate(R.layout.dialer_call_list_detail_with_time, parent, false));
                break;
            default:
                holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dialer_call_list_detail_item, parent, false));
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns 1 for unavailable leads and for available, contacted ones, and 0 only for available
     * leads not yet contacted. onBindViewHolder casts the holder by this value, so it must stay in
     * step with createHolder.
     */
    @Override
    public int getItemViewType(int position) {
        LeadCallList.LeadListBean item = items.get(position);

        if (!item.isAvailable()) {
            return 1;
        } else if (item.isAvailable() && item.isContacted()) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * Copies the given leads into the adapter's own list, so later changes to the caller's list do
     * not reach the adapter. A null or empty argument leaves the adapter empty, and
     * notifyDataSetChanged rebinds every row either way.
     */
    public void setItems(List<LeadCallList.LeadListBean> items) {
        if (this.items.size() > 0) {
            this.items.clear();
        }

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the same item that decided the holder's type at creation,
        // which is what makes the casts below hold.
        LeadCallList.LeadListBean item = items.get(position);
        int viewType = getItemViewType(position);

        switch (viewType) {
            case 0: // 未拨打
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.nameTv.setText(TextUtils.isEmpty(item.getLeadName()) ? naText : item.getLeadName());
                viewHolder.nameTv.setTextColor(blackColor);
                viewHolder.typeTv.setText(noTouchText);
                viewHolder.typeTv.setTextColor(grayColor);
                // The first row hides its top divider, so lines only appear between rows.
                if (position == 0){
                    viewHolder.topDividerLine.setVisibility(View.GONE);
                } else {
                    viewHolder.topDividerLine.setVisibility(View.VISIBLE);
                }
                break;
            case 1: // 拨打，时间
                ViewHolderWithTime withTime = (ViewHolderWithTime) holder;
                withTime.callName.setText(TextUtils.isEmpty(item.getLeadName()) ? naText : item.getLeadName());
                withTime.callName.setTextColor(transBlackColor);
                // Unavailable leads always show unavailableText whatever their outcome; available,
                // contacted ones show the outcome, or talkedText when it is empty.
                if (item.isAvailable()) {
                    if (item.isContacted()) {
                        withTime.callType.setText(TextUtils.isEmpty(item.getOutcome()) ? talkedText: item.getOutcome());
                    } else {
                        withTime.callType.setText(TextUtils.isEmpty(item.getOutcome()) ? naText: item.getOutcome());
                    }
                } else {
                    withTime.callType.setText(unavailableText);
                }
                withTime.callType.setTextColor(transGrayColor);
                // A createTime of 0 is treated as no recorded touch and hides the date line; any
                // other value is formatted as month, day and year inside the last-touch string.
                if (0 != item.getCreateTime()) {
                    withTime.callTime.setVisibility(View.VISIBLE);
                    withTime.callTime.setText(context.getResources().getString(R.string.call_list_detail_last_touch, DateFormat.formatMonthDayYear(item.getCreateTime())));
                } else {
                    withTime.callTime.setVisibility(View.GONE);
                }
                withTime.callTime.setTextColor(transGrayColor);
                // Every item that reaches type 1 is either unavailable or available and contacted,
                // so one of the two icons is set on each bind.
                if (item.isAvailable()) {
                    if (item.isContacted()) {
                        withTime.callTypeIv.setImageDrawable(callSuccessIcon);
                    }
                } else {
                    withTime.callTypeIv.setImageDrawable(callNotAvailableIcon);
                }
                if (position == 0){
                    withTime.topDividerLine.setVisibility(View.GONE);
                } else {
                    withTime.topDividerLine.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    /**
     * Holder for type 0 rows; ButterKnife.bind fills the annotated fields from the item view by
     * id.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name_tv)
        TextView nameTv;
        @BindView(R.id.type_tv)
        TextView typeTv;
        @BindView(R.id.top_divider_line)
        View topDividerLine;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for type 1 rows, adding the status icon and last-touch time to the name, status text
     * and divider.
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

        ViewHolderWithTime(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}

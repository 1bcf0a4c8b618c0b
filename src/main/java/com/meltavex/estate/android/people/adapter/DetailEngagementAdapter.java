package com.meltavex.estate.android.people.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.alert.PeopleAlertItem;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * The lead's Engagement tab: the market report row (when there is one) and then the lead's
 * property alerts.
 */
public class DetailEngagementAdapter extends RecyclerView.Adapter<DetailEngagementAdapter.ViewHolder> {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final BaseActivity activity;
    private final int leadType;
    private final List<PeopleAlertItem> items = new ArrayList<>();
    private boolean subscribed;
    private boolean lackData;
    private int emailStatus;
    private OnItemClickListener onItemClickListener;

    public DetailEngagementAdapter(BaseActivity activity, int leadType) {
        this.activity = activity;
        this.leadType = leadType;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }

    public void setLackData(boolean lackData) {
        this.lackData = lackData;
    }

    public void setEmailStatus(int emailStatus) {
        this.emailStatus = emailStatus;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Replaces the rows: the market report first, then the alerts. Either may be null.
     */
    public void setData(List<PeopleAlertItem> alerts, PeopleAlertItem marketReport) {
        items.clear();
        if (marketReport != null) {
            items.add(marketReport);
        }
        if (alerts != null) {
            items.addAll(alerts);
        }
        notifyDataSetChanged();
    }

    public PeopleAlertItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_alert, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PeopleAlertItem item = items.get(position);
        // The market report row names the areas it covers.
        boolean market = item.alertType == PeopleAlertItem.PEOPLE_ALERT_TYPE_MARKET;
        holder.locationView.setText(market ? item.areaStr : item.alertName != null ? item.alertName : item.alertCity);
        // Its frequency and opened/sent mails; it has no creation time, so its row shows none.
        holder.dailyView.setText(market ? item.frequencyStr : item.alertRate);
        holder.openValueView.setText(" " + (market ? item.emailOpenCount + "/" + item.emailCount : item.alertOpenValue));
        holder.registTimeView.setText(" " + DateFormat.formatMonthDayYearNoTime(item.alertCreateTime));
        holder.registTimeView.setVisibility(market ? View.GONE : View.VISIBLE);
        holder.registTimeLabel.setVisibility(market ? View.GONE : View.VISIBLE);
        holder.dividerView.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
        holder.itemView.setOnClickListener(v -> {
            OnItemClickListener listener = onItemClickListener;
            if (listener != null) {
                // The row's own index: the engagement list wraps this adapter under its refresh
                // header, so the holder's adapter position counts that header too.
                listener.onItemClick(v, position);
            }
        });
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView locationView;
        final TextView dailyView;
        final TextView openValueView;
        final TextView registTimeView;
        final View registTimeLabel;
        final View dividerView;

        ViewHolder(View itemView) {
            super(itemView);
            locationView = itemView.findViewById(R.id.alert_location);
            dailyView = itemView.findViewById(R.id.alert_daily);
            openValueView = itemView.findViewById(R.id.alert_open_value);
            registTimeView = itemView.findViewById(R.id.alert_regist_time_value);
            registTimeLabel = itemView.findViewById(R.id.alert_regist_time_label);
            dividerView = itemView.findViewById(R.id.line);
        }
    }
}

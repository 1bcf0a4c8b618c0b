/*
 * Lists the lead statuses as filter rows, marking the selected one with a check and blue text and,
 * once counts are set, appending each status's count to its name. Adapter position equals the
 * status's enum ordinal, since rows are read from LeadStatus.values() in order. A click stores the
 * new selection, redraws every row and then reports the status to the listener.
 */
package com.meltavex.estate.android.doorknock;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.doorknock.model.DoorKnockCount;
import com.meltavex.estate.android.doorknock.model.LeadStatus;
import com.meltavex.estate.android.view.RoundCornerLayout;

public class LeadStatusFilterAdapter extends RecyclerView.Adapter<LeadStatusFilterAdapter.ViewHolder> {

    /**
     * Matched by identity against each row's status; if null, no row gets the check.
     */
    private LeadStatus selectedStatus;
    private DoorKnockCount doorKnockCount;
    private final Context context;

    private OnItemClickListener onItemClickListener;

    public LeadStatusFilterAdapter(Context context, LeadStatus selectedStatus) {
        this.selectedStatus = selectedStatus;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lead_status_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Row 0 is the first declared constant, row 1 the second; getItemCount keeps the index
        // short of the last one.
        LeadStatus item = LeadStatus.values()[position];
        // INVISIBLE rather than GONE keeps the badge's space in the row for ALL.
        holder.rclLeadStatus.setVisibility(item == LeadStatus.ALL ? View.INVISIBLE : View.VISIBLE);
        holder.rclLeadStatus.setBackgroundResource(LeadStatus.getLeadStatusColor(item));
        if (selectedStatus == item) {
            holder.ivCheck.setVisibility(View.VISIBLE);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.common_blue_text_color));
        } else {
            holder.ivCheck.setVisibility(View.INVISIBLE);
            holder.tvName.setTextColor(ContextCompat.getColor(context, R.color.common_color_515666));
        }

        // Passing the holder lets the click read its position when tapped, not the position bound
        // now.
        holder.itemView.setOnClickListener(v -> onStatusClicked(holder, v));

        // Only the last shown row loses its divider: with six constants, five rows show and row 4
        // has none.
        holder.line.setVisibility(position == (getItemCount() - 1) ? View.GONE : View.VISIBLE);
        if (doorKnockCount != null) {
            int count;
            switch (item) {
                case ALL:
                    count = doorKnockCount.getAllCount();
                    break;
                case NOT_VISITED:
                    count = doorKnockCount.getNotVisitedCount();
                    break;
                case NOT_INTERESTED:
                    count = doorKnockCount.getNotInterestedCount();
                    break;
                case NOT_HOME:
                    count = doorKnockCount.getNotHomeCount();
                    break;
                case NURTURING:
                    count = doorKnockCount.getNurturingCount();
                    break;
                default:
                    count = 0;
                    break;
            }
            // A status named Not Home with a count of 3 reads "Not Home(3)"; statuses outside the
            // switch show (0).
            holder.tvName.setText(String.format("%s(%d)", item.getName(), count));
        } else {
            holder.tvName.setText(item.getName());
        }

    }

    private void onStatusClicked(ViewHolder holder, View v) {
        int position = holder.getAdapterPosition();
        // NO_POSITION (-1) comes back while the holder is being removed or a data change awaits
        // layout; returning avoids indexing values() with -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        this.selectedStatus = LeadStatus.values()[position];
        // Rebinds all rows so the check and blue text move from the old row to the new one.
        this.notifyDataSetChanged();
        final OnItemClickListener onItemClickListener = this.onItemClickListener;
        if (onItemClickListener != null) {
            onItemClickListener.onStatusSelected(selectedStatus);
        }
    }

    @Override
    public int getItemCount() {
        //The last status is not shown in the filter.
        return LeadStatus.values().length - 1;
    }

    /**
     * Rebinds every row so names gain counts, or lose them when null is passed.
     */
    public void setDoorKnockCount(DoorKnockCount doorKnockCount) {
        this.doorKnockCount = doorKnockCount;
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onStatusSelected(LeadStatus status);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.rcl_lead_status)
        RoundCornerLayout rclLeadStatus;

        @BindView(R.id.tv_name)
        TextView tvName;

        @BindView(R.id.iv_check)
        ImageView ivCheck;

        @BindView(R.id.line)
        View line;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

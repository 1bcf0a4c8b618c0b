/*
 * Shows a list of call lists in a RecyclerView, each row with a circular progress of contacted
 * leads against list size, a title, the last call date, and call and archive buttons. The list can
 * be appended to with addItems, replaced with replaceItems or shortened with removeItem, and each
 * change redraws every row. Row clicks and button taps go to two optional listeners set by the
 * owner, and the archive tap also passes the row's position so the owner can act on that row.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.CallListEntity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RoundProgressBar;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class DialerCallListAdapter extends RecyclerView.Adapter<DialerCallListAdapter.ViewHolder> {
    private Context context;
    /**
     * Public and also changed in place by the adapter's own methods; a change made directly from
     * outside appears only after a notify call.
     */
    public List<CallListEntity> items = new ArrayList<>();

    /**
     * Both listeners may be null, and taps are then ignored.
     */
    OnArchivedClickListener archivedClickListener;

    OnCallClickListener callClickListener;

    public DialerCallListAdapter(Context context) {
        this.context = context;
    }

    private void notifyArchived(CallListEntity item, int position){
        if (null != archivedClickListener){
            archivedClickListener.onArchived(item, position);
        }
    }

    /**
     * New listeners are set on each bind, replacing those of whatever item a recycled holder
     * showed before. The position is captured at bind time; every list change here calls
     * notifyDataSetChanged, so rows are rebound and the captured positions match the list again.
     */
    private void bindClickListeners(ViewHolder holder, int position, CallListEntity item) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callClickListener) {
                    callClickListener.onItemClick(item);
                }
            }
        });
        holder.callIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != callClickListener) {
                    callClickListener.onCallClick(item);
                }
            }
        });
        holder.archiveIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyArchived(item, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends rather than replaces, and redraws even when the given list is null or empty.
     */
    public void addItems(List<CallListEntity> mItem) {
        if (mItem != null && mItem.size() > 0){
            items.addAll(mItem);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull DialerCallListAdapter.ViewHolder holder, int position) {

        // The first row hides its divider, so lines appear only between rows.
        if(position == 0) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
        CallListEntity item = items.get(position);
        // The text size is converted from 11 dp to pixels before the progress bar gets it.
        holder.progressBar.setTextSize(Methods.dpToPx(EstateApplication.getContext(), 11));
        holder.progressBar.setTextColor(EstateApplication.getContext().getResources().getColor(R.color.common_color_515666));
        // The bar's maximum is the list size and its progress the number of contacts, so a list of
        // 10 with 3 contacts reads 3/10 and fills 3 of 10 steps.
        holder.progressBar.setMax(item.getSize());
        holder.progressBar.setText(item.getNumberOfContacts() + "/" + item.getSize());
        // A list counts as done once contacts reach or pass its size: 10/10 shows the green colour
        // and disables the call button, while 9/10 shows blue and enables it. Both branches set
        // colour and enabled state, so a recycled row never keeps stale values for these.
        if (item.getSize() <= item.getNumberOfContacts()) {
            holder.progressBar.setCricleProgressColor(context.getResources().getColor(R.color.common_color_4fe599));
            holder.callIv.setEnabled(false);
        } else {
            holder.progressBar.setCricleProgressColor(context.getResources().getColor(R.color.common_color_6bcbff));
            holder.callIv.setEnabled(true);
        }
        holder.progressBar.setProgress(item.getNumberOfContacts());
        // The name is only written when the title is non-empty; otherwise the view keeps whatever
        // text it already had.
        if (!TextUtils.isEmpty(item.getTitle())) {
            holder.nameTv.setText(item.getTitle());
        }
        // An end time of 0 or below is treated as never called and shows the not-called text
        // instead of a date.
        if (0 < item.getEndTime()) {
            holder.lastCallTv.setText(context.getResources().getString(R.string.call_list_last_call_time, DateFormat.formatMonthDayYear(item.getEndTime())));
        } else {
            holder.lastCallTv.setText(context.getResources().getString(R.string.call_list_not_call));
        }
        bindClickListeners(holder, position, item);
    }

    @NonNull
    @Override
    public DialerCallListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dialer_call_list_item_layout, parent, false));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        public RoundProgressBar progressBar;
        public TextView nameTv;
        public TextView lastCallTv;
        public ImageView callIv;
        public ImageView archiveIv;
        public View dividerLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar =  itemView.findViewById(R.id.round_dialer_list_precess);
            nameTv = itemView.findViewById(R.id.tv_call_list_name);
            lastCallTv = itemView.findViewById(R.id.tv_call_list_last_call);
            callIv = itemView.findViewById(R.id.iv_call_list_call);
            archiveIv = itemView.findViewById(R.id.iv_call_list_archive);
            dividerLine = itemView.findViewById(R.id.top_divider_line);
        }
    }

    public interface OnArchivedClickListener {
        void onArchived(CallListEntity item, int position);
    }

    public interface OnCallClickListener {
        void onItemClick(CallListEntity item);

        void onCallClick(CallListEntity item);
    }

    /**
     * A position at or past the end is ignored, but the list is redrawn anyway.
     */
    public void removeItem(int position) {
        if (position < items.size()) {
            items.remove(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Unlike addItems, this clears the current items first, so a null or empty list leaves the
     * adapter empty.
     */
    public void replaceItems(List<CallListEntity> items) {
        this.items.clear();

        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    public void setArchivedClickListener(OnArchivedClickListener archivedClickListener) {
        this.archivedClickListener = archivedClickListener;
    }

    public void setCallClickListener(OnCallClickListener callClickListener) {
        this.callClickListener = callClickListener;
    }

}

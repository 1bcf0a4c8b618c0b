/*
 * Lists smart plans in a RecyclerView; each row has a status icon, the plan name, a status line
 * with sent and total counts, a type tag and a divider. setItems copies plans into an owned list
 * and refreshes. onBindViewHolder maps the plan's state and access flag to icon, text and tag
 * style, then rebinds click and long-click handlers. Both handlers pass only the position to
 * listeners the caller sets, and the caller can read the plan back with getItem.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.lead.SmartPlanStatusEnum;
import com.meltavex.estate.android.network.entity.SmartPlanInfo;

import java.util.ArrayList;
import java.util.List;

public class SmartPlanAdapter extends RecyclerView.Adapter<SmartPlanAdapter.ViewHolder> {

    private List<SmartPlanInfo> items = new ArrayList<>();
    private Context context;
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(int position);
    }
    /**
     * Both listeners are null until set, and taps are ignored while they are null.
     */
    OnItemClickListener clickListener;
    OnItemLongClickListener longClickListener;

    public SmartPlanAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.smart_plan_item_layout, parent, false);
        return new ViewHolder(view);
    }
    @Override
    public long getItemId(int i){
        // The position doubles as the item id, so ids follow list order.
        return i;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SmartPlanInfo info = items.get(position);
        // The last row hides its divider with INVISIBLE, keeping its space.
        if (position == getItemCount() - 1)
            holder.lineView.setVisibility(View.INVISIBLE);
        else
            holder.lineView.setVisibility(View.VISIBLE);

        // The state picks the icon; PAUSE, FINISH, TERMINATED or DELETE, and RUNNING or LOADING
        // each map to one drawable. Any other state leaves the icon the holder last showed.
        if (info.getState() == SmartPlanStatusEnum.PAUSE.getValue()) {
            holder.statusIcon.setImageResource(R.drawable.ic_smart_plan_pause);
        } else if (info.getState() == SmartPlanStatusEnum.FINISH.getValue()) {
            holder.statusIcon.setImageResource(R.drawable.ic_smart_plan_check);
        } else if (info.getState() == SmartPlanStatusEnum.TERMINATED.getValue() ||
                info.getState() == SmartPlanStatusEnum.DELETE.getValue()) {
            holder.statusIcon.setImageResource(R.drawable.ic_smart_plan_cancel);
        } else if (info.getState() == SmartPlanStatusEnum.RUNNING.getValue() ||
                info.getState() == SmartPlanStatusEnum.LOADING.getValue()) {
            holder.statusIcon.setImageResource(R.drawable.ic_smart_plan_play);
        }
        // The plan name goes straight into the title.
        holder.titleTv.setText(info.getSmartPlanName());

        // A plan with 3 of 10 sent reads "<state name> - 3/10 completed", where the name comes
        // from the enum lookup by state value.
        String statusDesc = String.format("%s - %d/%d completed", SmartPlanStatusEnum.getNameByValue(info.getState()), info.getSendCount(),info.getTotalCount());

        holder.statusTv.setText(statusDesc);

        // Access flag 0 gives the own-plan tag only when a creator name is present. Flags 1 and 2
        // pick the team and office strings but share one background. Anything else clears both
        // text and background, so a recycled row shows no tag.
        if (info.getAccessFlag() == 0 && !TextUtils.isEmpty(info.getCreatorName())) {
            holder.typeTv.setText(context.getResources().getString(R.string.smart_plan_type_my));
            holder.typeTv.setBackgroundResource(R.drawable.smart_plan_my_plan_tag_bg);
        } else if (1 == info.getAccessFlag()){//团队
            holder.typeTv.setText(context.getResources().getString(R.string.smart_plan_type_team));
            holder.typeTv.setBackgroundResource(R.drawable.smart_plan_team_plan_tag_bg);
        } else if (2 == info.getAccessFlag()) {
            holder.typeTv.setText(context.getResources().getString(R.string.smart_plan_type_office));
            holder.typeTv.setBackgroundResource(R.drawable.smart_plan_team_plan_tag_bg);
        } else {
            holder.typeTv.setText("");
            holder.typeTv.setBackground(null);
        }

        bindListeners(holder, info, position);
    }

    @Override
    public int getItemCount() {
        // items is set at declaration and only cleared and refilled, never reassigned, so no null
        // check is needed here.
        return items.size();
    }

    public SmartPlanInfo getItem(int position){
        // Positions out of range throw from List.get.
        return items!=null ? items.get(position) : null;
    }

    /**
     * The plans are copied in, so later changes to the caller's list don't reach the adapter.
     */
    public void setItems(List<SmartPlanInfo> plans) {
        items.clear();
        if (plans != null) {
            items.addAll(plans);
        }

        notifyDataSetChanged();
    }

    /**
     * This listener receives single taps on a row.
     */
    public void setOnDetailClickListener(OnItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * This listener receives long presses on a row.
     */
    public void setOnMoreClickListener(OnItemLongClickListener longClickListener){
        this.longClickListener = longClickListener;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView statusIcon;
        private TextView titleTv;
        private TextView statusTv;
        private TextView typeTv;
        private View lineView;
        public ViewHolder(View convertView) {
            super(convertView);
            statusIcon = (ImageView) convertView.findViewById(R.id.iv_status);
            titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            typeTv = (TextView) convertView.findViewById(R.id.type_tv);
            lineView = convertView.findViewById(R.id.line);
        }
    }

    /**
     * Handlers are replaced on every bind so they report the position the holder now shows.
     */
    private void bindListeners(ViewHolder holder, final  SmartPlanInfo info, final int position){
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null){
                    clickListener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (longClickListener != null){
                    longClickListener.onItemLongClick(position);
                }
                // Returning true consumes the long press, so a click doesn't also fire for it.
                return true;
            }
        });
    }
}

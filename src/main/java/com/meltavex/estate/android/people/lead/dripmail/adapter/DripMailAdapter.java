/*
 * Backs a list of drip mail groups. setGroups copies a caller's list into the adapter's own list
 * and refreshes. getView inflates a row only when no recycled view is given, and caches its child
 * views in a ViewHolder stored as the view's tag. bindGroup then fills that holder from the group
 * at the position. removeItem deletes one entry in place and refreshes, so the new last row is
 * rebound and drops its divider.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.dripmail.model.DripMailGroup;
import com.meltavex.estate.android.people.model.DripMailStatusEnum;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class DripMailAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Owned list: setGroups clears and refills it instead of keeping the caller's list, so later
     * edits to that list don't show until setGroups is called again.
     */
    private List<DripMailGroup> groups = new ArrayList<>();

    public DripMailAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Out-of-range positions such as -1 or size are ignored and send no refresh. A valid removal
     * shifts later rows up by one and notifies, so every row rebinds, including the divider of the
     * new last row.
     */
    public void removeItem(int position) {
        if (position >= 0 && groups != null && position  < groups.size()) {
            groups.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public DripMailGroup getItem(int i) {

        if (groups != null) {
            return  groups.get(i);
        }

        return null;
    }

    public void setGroups(List<DripMailGroup> groups) {
        if (this.groups == null) {
            this.groups = new ArrayList<>();
        }
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(groups);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (groups != null) {
            return groups.size();
        }

        return 0;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when removeItem drops an earlier row.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        // A new row is inflated only when no recycled view is given, so the holder is built once
        // per row view and reused through the tag on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drip_mail_item_layout,null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // A recycled view may have shown another group, so bindGroup sets every child state it can
        // change, including divider visibility and status colour.
        bindGroup(i,getItem(i), (ViewHolder) convertView.getTag());
        return convertView;
    }

    /**
     * Caches child view lookups so findViewById runs once per inflated row, not on every bind.
     */
    protected class ViewHolder {
        private TextView titleTv;
        private TextView countTv;
        private TextView tipTv;
        private TextView statusTv;
        private View lineView;

        public ViewHolder(View convertView) {
            titleTv = (TextView) convertView.findViewById(R.id.title_tv);
            countTv = (TextView) convertView.findViewById(R.id.count_tv);
            tipTv = (TextView) convertView.findViewById(R.id.tip_tv);
            statusTv = (TextView) convertView.findViewById(R.id.status_tv);
            lineView = convertView.findViewById(R.id.line);
        }
    }

    /**
     * A null group or holder leaves the row exactly as it was.
     */
    private void bindGroup(int position, DripMailGroup group, ViewHolder holder) {
        if (group != null && holder != null) {
            // The last row, at position count-1, hides its divider; INVISIBLE keeps the divider's
            // space, so every row keeps the same height.
            if (position == getCount() - 1) {
                holder.lineView.setVisibility(View.INVISIBLE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
            holder.titleTv.setText(group.name);
            // The sent count and the template number fill the count string's two format arguments
            // in that order.
            holder.countTv.setText(context.getResources().getString(R.string.drip_mail_item_count, group.sendCount, group.templateNum));

            // The start date is formatted first and then placed into the localized start-time
            // string.
            String startTime = context.getResources().getString(R.string.drip_email_start_time, DateFormat.formatMonthDayYear(group.startTime));

            SpannableString spannableString = new SpannableString(startTime);
            // Only the text after the first colon is coloured. For "Start:X" (length 7), indexOf
            // gives 5, so the span covers 6..7. With no colon, indexOf is -1 and the whole string
            // is coloured.
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_color_787878)), startTime.indexOf(":") + 1,startTime.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            holder.tipTv.setText(spannableString);

            // The status text comes from the enum lookup by the raw state value. The chain below
            // gives four known states their own colour and any other value a fallback, so a
            // recycled row never keeps the previous colour.
            holder.statusTv.setText(DripMailStatusEnum.getNameByValue(group.state));
            if (group.state == DripMailStatusEnum.TERMINATED.getValue()) {
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.common_color_7f848f));
            } else if (group.state == DripMailStatusEnum.FINISH.getValue()) {
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.common_color_2491fc));
            } else if (group.state == DripMailStatusEnum.RUNNING.getValue()) {
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.common_color_20c472));
            } else if (group.state == DripMailStatusEnum.PAUSE.getValue()) {
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.common_color_ef454c));
            } else {
                holder.statusTv.setTextColor(context.getResources().getColor(R.color.common_color_787878));
            }
        }
    }
}

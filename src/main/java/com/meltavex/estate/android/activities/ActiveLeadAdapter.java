/*
 * Backs the active-lead list: each row shows a lead's name, three counts (viewed, saved, emails
 * opened), and a line with the added and last-tracking times. setData copies items into the
 * adapter's own list and notifies the list view. getView reuses rows through a ViewHolder kept in
 * the view's tag, sets the bottom divider for the row's position, and passes the item to
 * bindHolder. bindHolder styles each count through setCountText and shows both times in a grey
 * color.
 */
package com.meltavex.estate.android.activities;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.activities.modle.ActiveLeadModel;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class ActiveLeadAdapter extends BaseAdapter {

    /**
     * Owned by the adapter: setData copies the caller's elements in, so the caller can clear its
     * own list without emptying this one until the next setData.
     */
    private List<ActiveLeadModel> leadModels = new ArrayList<>();
    private Context context;
    private int textColor;
    private LayoutInflater inflater;

    public ActiveLeadAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Resolved once here so every count span in setCountText reuses the same color.
        textColor = context.getResources().getColor(R.color.common_color_282828);
    }

    private void bindHolder(ActiveLeadModel model, ViewHolder holder) {
        if (model == null || holder == null) return;
        holder.nameTv.setText(model.fullName);
        setCountText(String.valueOf(model.viewedHouseCount), "Viewed", holder.viewedTv);
        setCountText(String.valueOf(model.favoriteHouseCount), "Saved", holder.savedTv);
        setCountText(String.valueOf(model.openedEmailCount), "Email Opened", holder.emailOpenTv);
        // Only the added time is trimmed; both strings must appear verbatim in the formatted text,
        // because the spans below find them by searching that text.
        String addedText = DateFormat.formatTime(model.createTime).trim();
        String trackingText = DateFormat.formatTime(model.lastClientTrackingTime);
        String format = context.getResources().getString(R.string.active_lead_added_at, addedText, trackingText);
        SpannableString ss = new SpannableString(format);
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_color_787878)),
                format.indexOf(addedText), format.indexOf(addedText) + addedText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // lastIndexOf is used so that when both times format to the same text, this span can fall
        // on a later copy rather than the same one as the added time.
        ss.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.common_color_787878)),
                format.lastIndexOf(trackingText), format.lastIndexOf(trackingText) + trackingText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.addedTimeTv.setText(ss);
    }

    /**
     * Builds "<value> <suffix>" with the number and its trailing space at 15dip and the label at
     * 12dip, both in textColor; for example count 3 with "Viewed" shows "3 Viewed". Returns
     * without touching the view if any argument is null.
     */
    private void setCountText(String value, String suffix, TextView textView) {
        if (value == null || suffix == null || textView == null) {
            return;
        }
        SpannableString countNumSpanable = new SpannableString(value + " ");
        countNumSpanable.setSpan(new AbsoluteSizeSpan(15, true), 0, countNumSpanable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countNumSpanable.setSpan(new ForegroundColorSpan(textColor), 0, countNumSpanable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString countStringSpanable = new SpannableString(suffix);
        countStringSpanable.setSpan(new AbsoluteSizeSpan(12, true), 0, countStringSpanable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        countStringSpanable.setSpan(new ForegroundColorSpan(textColor), 0, countStringSpanable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder countSpan = new SpannableStringBuilder();
        countSpan.append(countNumSpanable).append(countStringSpanable);
        textView.setText(countSpan);
    }

    @Override
    public int getCount() {
        // Guards against a null list, although the field is initialised and never reassigned.
        return leadModels == null ? 0 : leadModels.size();
    }

    @Override
    public ActiveLeadModel getItem(int position) {
        return leadModels.get(position);
    }

    /**
     * Replaces the whole contents; a null list leaves the adapter empty, and the list view is
     * notified in every case.
     */
    public void setData(List<ActiveLeadModel> list){
        if(leadModels.size()>0){
            leadModels.clear();
        }
        if(list!=null){
            leadModels.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.activity_lead_item_layout,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // Both branches are needed because a recycled row keeps the visibility set when it last
        // showed another position; only the final row hides its divider.
        if(position == leadModels.size()-1){
            holder.bottomDivider.setVisibility(View.GONE);
        } else {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        }
        ActiveLeadModel model = getItem(position);
        bindHolder(model,holder);
        return convertView;
    }

    /**
     * Caches the row's child views once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    protected static class ViewHolder {

        public TextView nameTv;
        public LinearLayout activityLayout;
        public TextView viewedTv;
        public TextView savedTv;
        public TextView emailOpenTv;
        public TextView addedTimeTv;
        public View bottomDivider;

        public ViewHolder(View convertView){
            nameTv = (TextView) convertView.findViewById(R.id.name_tv);
            activityLayout = (LinearLayout) convertView.findViewById(R.id.activity_ll);
            viewedTv = ((TextView) convertView.findViewById(R.id.viewed_tv));
            savedTv = ((TextView) convertView.findViewById(R.id.saved_tv));
            emailOpenTv = ((TextView) convertView.findViewById(R.id.email_open_tv));
            addedTimeTv = ((TextView) convertView.findViewById(R.id.added_time_tv));
            bottomDivider = convertView.findViewById(R.id.bottom_divider);
        }
    }
}

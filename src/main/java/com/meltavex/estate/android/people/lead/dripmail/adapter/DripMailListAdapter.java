/*
 * Backs a list of single drip messages, each row showing a type icon, the subject, a send date or
 * an opened marker, and a divider. setMails copies items into an owned list and refreshes. getView
 * inflates a row only when no recycled view is given and keeps a ViewHolder in its tag; bindMail
 * then sets every child from the message at that position. getMails returns the adapter's own list
 * object, so edits made through it change the backing data without a notifyDataSetChanged call.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.dripmail.model.DripMail;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class DripMailListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<DripMail> mails = new ArrayList<>();

    public ArrayList<DripMail> getMails() {
        return mails;
    }

    public DripMailListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public DripMail getItem(int i) {
        // Unlike getCount there is no null or range check, so a position out of range throws.
        return  mails.get(i);
    }

    /**
     * The list is cleared and refilled, not replaced, so a list obtained earlier from getMails
     * stays the one the adapter reads.
     */
    public void setMails(List<DripMail> items) {
        if (this.mails == null) {
            this.mails = new ArrayList<>();
        }
        this.mails.clear();

        if (items != null) {
            this.mails.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        if (mails != null) {
            return mails.size();
        }

        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.drip_mail_list_item_layout,null);
            ViewHolder viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        bindMail(getItem(i), (ViewHolder) convertView.getTag(), i);
        return convertView;
    }

    protected class ViewHolder {
        private ImageView typeIcon;
        private TextView subjectTv;
        private TextView timeTv;
        private View dividerLine;

        public ViewHolder(View convertView) {
            typeIcon = (ImageView) convertView.findViewById(R.id.type_iv);
            subjectTv = (TextView) convertView.findViewById(R.id.subject_tv);
            timeTv = (TextView) convertView.findViewById(R.id.time_tv);
            dividerLine = convertView.findViewById(R.id.divider_line);
        }
    }

    private void bindMail(DripMail mail, ViewHolder holder, int position) {
        // A null or empty subject falls back to the no-subject string.
        holder.subjectTv.setText(!TextUtils.isEmpty(mail.subject) ? mail.subject : context.getResources().getString(R.string.lead_time_line_no_subject));

        // Sent and unsent messages take different colour resources, set on every bind so a
        // recycled row doesn't keep the old colour.
        if (mail.hasSend) {
            holder.subjectTv.setTextColor(context.getResources().getColor(R.color.common_color_787878));
        } else {
            holder.subjectTv.setTextColor(context.getResources().getColor(R.color.common_color_282828));
        }

        // type 0 is an e-mail, type 1 an SMS
        if (mail.type == 0) {
            // The e-mail icon switches between its sent and not-sent drawables.
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(mail.hasSend ? R.drawable.drip_mail_sent : R.drawable.drip_mail_not_sent));

            // An opened e-mail shows the opened label with a 12dp icon left of the text.
            // setCompoundDrawables draws using the drawable's own bounds, which is why setBounds
            // runs first.
            if (mail.hasOpen) {
                holder.timeTv.setText(context.getResources().getString(R.string.drip_mail_has_opened));


                holder.timeTv.setCompoundDrawablePadding(Methods.dpToPx(3));
                Drawable drawable = context.getResources().getDrawable(R.drawable.drip_mail_opened);
                drawable.setBounds(0 , 0 , Methods.dpToPx(12) , Methods.dpToPx(12));

                holder.timeTv.setCompoundDrawables(drawable,null,null,null);
            } else {
                // A mail that isn't opened shows its send date. The icon is cleared because the
                // recycled row may have shown an opened mail.
                holder.timeTv.setText(DateFormat.formatMonthDayOptional(mail.sendDate, true, false));
                holder.timeTv.setCompoundDrawables(null,null,null,null);
            }
        } else if (mail.type == 1) {
            holder.typeIcon.setImageDrawable(context.getResources().getDrawable(mail.hasSend ? R.drawable.drip_sms_sent : R.drawable.drip_sms_not_sent));
            holder.timeTv.setText(DateFormat.formatMonthDayOptional(mail.sendDate, true, false));
            holder.timeTv.setCompoundDrawables(null,null,null,null);
        }

        // GONE on the last row frees the divider's space, unlike the INVISIBLE used by the group
        // list.
        if (position == getCount() -1) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }
    }
}

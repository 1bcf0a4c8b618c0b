/*
 * Lists the emails sent for an alert, one row per email with its subject, send date and an opened
 * or unopened marker. setItems copies the given emails into a list the adapter owns and refreshes.
 * getView inflates a single row layout, caches its views in a ViewHolder stored as the view's tag,
 * and rebinds every field on each call so recycled rows show the right data.
 */
package com.meltavex.estate.android.people.alert;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class PeopleAlertEmailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private BaseActivity activity;


    public static class ViewHolder {
        public View layout;

        public TextView titleView;
        public TextView sendDateView;
        public TextView openedView;
        public ImageView openedImageView;

        public View dividerView;
    }

    /**
     * Created once and filled in place by setItems, so the caller's list is copied rather than
     * kept.
     */
    private List<PeopleAlertEmailItem> items = new ArrayList<>();

    public PeopleAlertEmailAdapter(BaseActivity aAct) {
        inflater = (LayoutInflater)aAct.getSystemService(aAct.LAYOUT_INFLATER_SERVICE);
        activity=aAct;
    }

    @Override
    public PeopleAlertEmailItem getItem(int position) {
        // No bounds check is made; position must be a valid index into items.
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * A null argument just clears the list, so the adapter then reports zero rows.
     */
    public void setItems(List<PeopleAlertEmailItem> emails) {
        items.clear();

        if (emails != null) {
            items.addAll(emails);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        PeopleAlertEmailItem item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_alert_email, null);

            viewHolder = new ViewHolder();
            viewHolder.layout = convertView.findViewById(R.id.alert_email_layout);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.alert_email_title);
            viewHolder.sendDateView = (TextView) convertView.findViewById(R.id.alert_email_send_date);
            viewHolder.openedView = (TextView) convertView.findViewById(R.id.alert_email_opened);
            viewHolder.openedImageView = (ImageView) convertView.findViewById(R.id.alert_email_opened_image);
            viewHolder.dividerView = convertView.findViewById(R.id.item_division_line);


            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // recycled views must update the divider for their new position
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }


        viewHolder.titleView.setText(item.subject);
        // sendDate is passed as a long to formatChatDate for display.
        viewHolder.sendDateView.setText(DateFormat.formatChatDate(item.sendDate));
        // A readCount above 0 marks the email opened; zero or below shows the unopened text and
        // icon. Both branches set text and icon, so a recycled row never keeps the marker of its
        // previous email.
        if (item.readCount > 0) {
            viewHolder.openedView.setText(activity.getResources().getString(R.string.alert_email_stage_opened));
            viewHolder.openedImageView.setBackgroundResource(R.drawable.alert_email_opened);
        } else {
            viewHolder.openedView.setText(activity.getResources().getString(R.string.alert_email_stage_unopened));
            viewHolder.openedImageView.setBackgroundResource(R.drawable.alert_email_unopened);
        }

        return convertView;

    }
}

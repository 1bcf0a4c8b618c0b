/*
 * ListView adapter that renders each ContactedLeadItem as a row with an avatar, the member's full
 * name and a progress bar of contacted versus total leads. Rows reuse convertView with a
 * ViewHolder kept in the view's tag. Each item's progress animation plays only on its first bind.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.ReportProgressView;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class ContactedBarAdapter extends BaseAdapter {
    Context context;
    LoadOptions imageOptions;
    /**
     * Holds the caller's own list rather than a copy; while it is null, getCount reports 0.
     */
    ArrayList<ContactedLeadItem> items;

    ContactedBarAdapter(Context context) {
        super();
        this.context = context;
        imageOptions = new LoadOptions();
    }

    public void setItems(ArrayList<ContactedLeadItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        RoundedImageView avatar;
        TextView nameView;
        ReportProgressView progressView;

        ViewHolder(View view) {
            avatar = (RoundedImageView) view.findViewById(R.id.lead_head);
            nameView = (TextView) view.findViewById(R.id.lead_name);
            progressView = (ReportProgressView) view.findViewById(R.id.lead_contacted_progress);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout and stores its holder in the tag, while a recycled row
        // takes the holder back, so view lookups happen once per row view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.report_contact_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The default head image shows while the avatar loads and again if loading fails.
        imageOptions.imageOnFail = R.drawable.default_head_image;
        imageOptions.stubImage = R.drawable.default_head_image;

        ContactedLeadItem item = items.get(position);
        viewHolder.avatar.loadImage(item.headUrl, imageOptions, null);
        viewHolder.nameView.setText(item.firstName + " " + item.lastName);
        // The text reads contacted/all, for example 3/12, and the rate is scaled to a percentage,
        // so 0.25 becomes 25.
        viewHolder.progressView.setText(item.contactedLeadNum + "/" + item.allLeadNum,
                item.contactedRate * 100, item.animate);
        // Clearing animate after the first bind means a row scrolled back into view shows its bar
        // without replaying the animation; a new list from parseList starts animated again.
        if (item.animate) {
            item.animate = false;
        }
        return convertView;
    }
}

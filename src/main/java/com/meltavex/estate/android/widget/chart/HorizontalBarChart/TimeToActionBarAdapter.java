/*
 * Binds TimeToActionLeadItem entries to rows showing an avatar, the lead's full name and a
 * progress bar labelled with average response minutes and lead count. Unlike the funnel adapter,
 * every element is shown with no offset. setItems swaps the list and triggers a redraw, and
 * getView reuses rows through a ViewHolder tag. Drawing a row passes its hasReport flag to the bar
 * and then clears it.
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
import java.util.concurrent.TimeUnit;

/**
 * 
 * 联系适配器
 * 
 */
public class TimeToActionBarAdapter extends BaseAdapter
{
    Context context;
    ArrayList<TimeToActionLeadItem> items;
    LoadOptions imageOptions;

    TimeToActionBarAdapter(Context context) {
        this.context = context;
        imageOptions = new LoadOptions();
    }

    public void setItems(ArrayList<TimeToActionLeadItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.report_contact_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A single LoadOptions instance shared by all rows uses the default head drawable as both
        // placeholder and failure image.
        imageOptions.imageOnFail = R.drawable.default_head_image;
        imageOptions.stubImage = R.drawable.default_head_image;
        TimeToActionLeadItem item = items.get(position);
        viewHolder.avatar.loadImage(item.headUrl, imageOptions, null);
        viewHolder.nameView.setText(item.firstName + " " + item.lastName);
        // Milliseconds divided by 60000 with truncation, so 150000 ms gives 2 minutes and 30000 ms
        // gives 0.
        int minutes = (int) (item.avgResponseTime / TimeUnit.MINUTES.toMillis(1));
        // Bar length is relative to the last item's response time
        viewHolder.progressView.setText(
                (minutes == 0 ? 1 : minutes) + " Min(s)",
                item.leadNum
                        + " Lead(s)",
                (int) ((double) item.avgResponseTime / items.get(items.size() - 1).avgResponseTime * 100.0),
                item.hasReport);
        // Clearing the flag after use means scrolling back to the row redraws it with false.
        if (item.hasReport) {
            item.hasReport = false;
        }
        return convertView;
    }

    /**
     * Caches the avatar, name and progress views of one inflated row so getView skips the lookups
     * when the row is reused.
     */
    class ViewHolder
    {
        RoundedImageView avatar;
        TextView nameView;
        ReportProgressView progressView;

        ViewHolder(View rootView) {
            avatar = (RoundedImageView) rootView.findViewById(R.id.lead_head);
            nameView = (TextView) rootView.findViewById(R.id.lead_name);
            progressView = (ReportProgressView) rootView
                    .findViewById(R.id.lead_contacted_progress);
        }
    }
}

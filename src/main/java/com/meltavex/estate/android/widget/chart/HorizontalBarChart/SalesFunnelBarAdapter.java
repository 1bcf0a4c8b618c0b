/*
 * Binds a list of LeadSalesFunnelItem entries to list rows, each with an avatar, a title and a
 * progress bar, and skips element 0 of the backing list so that row n shows element n+1. setItems
 * replaces the list and asks the ListView to redraw. getView reuses row views through a ViewHolder
 * kept in the view's tag. The mode passed to the constructor decides whether avatars are loaded or
 * hidden, and drawing a row clears that item's selected flag.
 */
package com.meltavex.estate.android.widget.chart.HorizontalBarChart;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.LeadSalesFunnelItem;
import com.meltavex.estate.android.chime.ReportProgressView;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

/**
 * 
 * 销售漏斗比例适配器
 * 
 */
public class SalesFunnelBarAdapter extends BaseAdapter
{
    Context context;
    ArrayList<LeadSalesFunnelItem> items;
    LoadOptions imageOptions;

    SalesFunnelBarAdapter(Context context, int type) {
        this.context = context;
        viewMode = type;
        imageOptions = new LoadOptions();
    }

    /**
     * Set once in the constructor: 0 shows the avatar and loads it from headUrl, and any other
     * value hides the avatar.
     */
    int viewMode;

    public void setItems(ArrayList<LeadSalesFunnelItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    // The first item is the summary row, so the list shows the remaining ones
    @Override
    public int getCount() {
        return items == null ? 0 : items.size() - 1;
    }

    @Override
    public Object getItem(int position) {
        // Adds the same offset of one as getCount, so position 0 returns the list's second
        // element.
        return items.get(position + 1);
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
        // The one LoadOptions instance is shared by every row, with the default head drawable used
        // both as placeholder and as the failure image.
        imageOptions.imageOnFail = R.drawable.default_head_image;
        imageOptions.stubImage = R.drawable.default_head_image;
        if (viewMode == 0)
        {
            viewHolder.avatar.setVisibility(View.VISIBLE);
            viewHolder.avatar.loadImage(items.get(position + 1).headUrl,
                    imageOptions, null);
        }
        else
        {
            viewHolder.avatar.setVisibility(View.GONE);
        }
        viewHolder.nameView.setText(items.get(position + 1).title);
        // The label is built as "count/sum", so count 3 and sum 10 give "3/10". precent is the bar
        // value and selected is passed as the highlight flag.
        viewHolder.progressView.setText(
                items.get(position + 1).count + "/" + items.get(position + 1).sum,
                items.get(position + 1).precent,
                items.get(position + 1).selected);
        // Clearing the flag after it has been passed means a later redraw of the same row, such as
        // after scrolling back, passes false.
        if (items.get(position + 1).selected) {
            items.get(position + 1).selected = false;
        }
        return convertView;
    }

    /**
     * Holds the three child views found once per inflated row, so recycled rows skip the
     * findViewById lookups.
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

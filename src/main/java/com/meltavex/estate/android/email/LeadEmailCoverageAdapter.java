/*
 * Backs the list of email threads for one lead. The fragment passes parsed items in through
 * setItems or addItems, and getView binds each item into a row whose child views are cached in a
 * ViewHolder. markThreadRead changes read state on the shared items in place. Each bind reattaches
 * the click handlers, so a reused row always acts for its current item. A row click opens the
 * thread using the adapter's enableReply flag, and a sender-name click opens lead details unless
 * the sender role is 1.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class LeadEmailCoverageAdapter extends BaseAdapter
{

    /**
     * The host activity is used to get the inflater, to look up colour resources and to start
     * screens from click handlers.
     */
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * The adapter keeps its own list and copies incoming elements into it, so later adds or
     * removals on a caller's list do not reach the rows.
     */
    private List<LeadEmailCoverageItem> items = new ArrayList<LeadEmailCoverageItem>();

    /**
     * Holds a row's child views and is stored as the row's tag, so a reused row skips the
     * findViewById lookups.
     */
    public static class ViewHolder
    {

        public View root;
        public TextView name;
        public TextView subject;
        public TextView content;
        public TextView time;
        public TextView count;
        public ImageView unreadIcon;

    }

    /**
     * Appends a page after the rows already shown. A null list is ignored and does not redraw.
     */
    public void addItems(List<LeadEmailCoverageItem> items)
    {
        if (items != null)
        {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public LeadEmailCoverageItem getItem(int i)
    {
        return items.get(i);
    }

    public LeadEmailCoverageAdapter(BaseActivity activity)
    {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Replaces all rows. Passing null leaves the list empty, and notifyDataSetChanged runs in both
     * cases so that empty-state checks see the new count.
     */
    public void setItems(List<LeadEmailCoverageItem> items)
    {
        this.items.clear();
        if (items != null)
        {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    /**
     * Clears the flag only on the first item whose id matches. An id of 0 or an empty list returns
     * without redrawing, while an id that matches nothing still redraws with no change.
     */
    public void markThreadRead(long threadId)
    {
        if (threadId == 0 || items.size() <= 0)
            return;
        for(LeadEmailCoverageItem item : items)
        {
            if (item.id == threadId)
            {
                item.unread = false;
                break;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        if (items == null)
        {
            return 0;
        }
        else
        {

            return items.size();
        }
    }

    /**
     * Ids are list positions, so they are not stable across setItems or addItems.
     */
    @Override
    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Runs on every bind and sets or clears both listeners, so a reused row never keeps the
     * handlers of the item it showed before. Role 1 explicitly gets a null name listener for the
     * same reason.
     */
    private void bindClicks(ViewHolder holder, final LeadEmailCoverageItem leadItem)
    {
        if (leadItem.fromRole == 1)
        {
            holder.name.setOnClickListener(null);
        }
        else
        {
            holder.name.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    LeadTabFragment.launchWithDetails(activity, leadItem.fromId, leadItem.fromName, -1, -1L);
                }
            });
        }
        holder.root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // enableReply is read when the click happens, not when the row is bound, so
                // changing it also affects rows already on screen.
                EmailSubjectCoverageFragment.show(activity, leadItem.queryId, enableReply, 4, leadItem.viewerId, leadItem.subject, leadItem.id);
            }
        });

    }

    public boolean enableReply = true;

    @Override
    public View getView(int i, View cachedView, ViewGroup parent)
    {
        LeadEmailCoverageItem item = items.get(i);
        ViewHolder holder;
        if (cachedView == null)
        {
            // The layout is inflated without a parent, and the holder is attached as the tag so
            // that later passes through the else branch can reuse it.
            cachedView = inflater.inflate(R.layout.lead_email_coverage_item, null);
            holder = new ViewHolder();
            holder.root = (View) cachedView.findViewById(R.id.lead_email_coverage_list_layout);
            holder.unreadIcon = (ImageView) cachedView.findViewById(R.id.unread_iv);
            holder.name = (TextView) cachedView.findViewById(R.id.lead_name);

            holder.subject = (TextView) cachedView.findViewById(R.id.email_subject);
            holder.time = (TextView) cachedView.findViewById(R.id.email_time);
            holder.count = (TextView) cachedView.findViewById(R.id.lead_email_count);
            holder.content = (TextView) cachedView.findViewById(R.id.email_content);
            cachedView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) cachedView.getTag();
        }
        // Visibility is set in both directions because a reused row may still show the previous
        // item's unread state.
        if (item.unread)
            holder.unreadIcon.setVisibility(View.VISIBLE);
        else
            holder.unreadIcon.setVisibility(View.GONE);
        if(item.fromRole == 1)
        {
            holder.name.setTextColor(activity.getResources().getColor(R.color.common_color_505050));

        }
        else
        {

            holder.name.setTextColor(activity.getResources().getColor(R.color.common_color_59baf8));
        }
        holder.name.setText(item.fromFirstName);
        // The formatted time is shown with a single leading space.
        holder.time.setText(" " + DateFormat.formatTime(item.time));
        holder.content.setText(item.snippet);
        holder.subject.setText(item.subject);
        // The count badge appears only for a positive count. A count of 0, which is also the
        // parsed value when the key is absent, hides it.
        if (item.count > 0)
        {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(String.valueOf(item.count));
        }
        else
        {
            holder.count.setVisibility(View.GONE);
        }
        bindClicks(holder, items.get(i));

        return cachedView;
    }

}

/*
 * List adapter for a document's history that groups consecutive entries under a date heading.
 * DateFormat.formatShortRelativeTime yields a "heading/time" string per entry; getItemViewType
 * splits it, caches both halves per position in sectionTitles and timeTexts, and returns 0 for a
 * row that starts a group and 1 for a row that continues one. getView and bindItem read that
 * cache, so getItemViewType must have run for a position before it is bound; setItems clears the
 * cache because positions then point at new entries.
 */
package com.meltavex.estate.android.transaction.document;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DocumentHistoryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<DocHistoryItem> items = new ArrayList<>();
    /**
     * Per-position heading text, the part of the formatted time before "/".
     */
    HashMap<Integer, String> sectionTitles = new HashMap<>();
    /**
     * Per-position time text, the part after "/", shown by bindItem in each row.
     */
    HashMap<Integer, String> timeTexts = new HashMap<>();

    public DocumentHistoryAdapter(Context c) {
        super();
        context = c;
    }
    /**
     * Copies the caller's list, so later changes to it show only after another setItems; a null
     * list throws from addAll.
     */
    public void setItems(List<DocHistoryItem> list) {
        items.clear();
        items.addAll(list);
        // cached titles belong to the previous items
        sectionTitles.clear();
        timeTexts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Two layouts matching the 0 and 1 returned by getItemViewType; the list recycles views per
     * type, which keeps the tag casts in getView consistent.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    // 0 starts a new date group with a title, 1 continues the previous group
    @Override
    public int getItemViewType(int position) {
        String timeStamp = DateFormat.formatShortRelativeTime(items.get(position).updateTime);
        // The formatted string must contain a "/" so that both datePair halves exist.
        String[] datePair = timeStamp.split("/");
        // An entry is cached only when the position is not cached yet, so each position is
        // stored once. The comparison below reads position - 1 from the same cache.
        if (!sectionTitles.containsKey(position)) {
            sectionTitles.put(position, datePair[0]);
            timeTexts.put(position, datePair[1]);
        }
        if (position == 0) {
            return 0;
        }
        // The previous row may not have been laid out yet, for example when scrolling upward, so
        // its halves are computed here before the comparison.
        if (!sectionTitles.containsKey(position - 1)) {
            String[] prevPair = DateFormat.formatShortRelativeTime(items.get(position - 1).updateTime).split("/");
            sectionTitles.put(position - 1, prevPair[0]);
            timeTexts.put(position - 1, prevPair[1]);
        }
        // Example: headings "Today" then "Today" give 1, so the row joins the group; a different
        // heading after "Today" gives 0 and starts a new titled group.
        if (sectionTitles.get(position).equals(sectionTitles.get(position - 1))) {
            return 1;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Computing the type first also fills the caches that the binding below reads.
        int viewType = getItemViewType(position);
        ItemHolder holder = null;
        ItemWithTitleHolder itemWithTitleHolder = null;
        if (convertView == null) {
            if (viewType == 0) {
                convertView = View.inflate(context, R.layout.document_history_group_title_layout, null);
                itemWithTitleHolder = new ItemWithTitleHolder(convertView);
                convertView.setTag(itemWithTitleHolder);
            } else {
                convertView = View.inflate(context, R.layout.document_history_item_layout, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            }
        } else {
            if (viewType == 0) {
                itemWithTitleHolder = (ItemWithTitleHolder) convertView.getTag();
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
        }
        if (viewType == 0) {
            // The top group has no row above it, so its separator is hidden.
            if (position == 0) {
                itemWithTitleHolder.separatorView.setVisibility(View.GONE);
            } else {
                itemWithTitleHolder.separatorView.setVisibility(View.VISIBLE);
            }
            itemWithTitleHolder.titleView.setText(sectionTitles.get(position));
            // A title row wraps a normal item view, so the same binding is reused with the bubble
            // background.
            bindItem(itemWithTitleHolder.itemHolder, true, position);
        } else {
            bindItem(holder, false, position);
        }
        return convertView;
    }

    private class ItemHolder {
        private TextView timeText;
        private RoundedImageView userHead;
        private ImageView headBg;
        private TextView userName;
        private TextView userRole;
        private TextView actionText;

        ItemHolder(View convertView) {
            timeText = (TextView) convertView.findViewById(R.id.time_text);
            userHead = (RoundedImageView) convertView.findViewById(R.id.user_head);
            headBg = (ImageView) convertView.findViewById(R.id.head_bg);
            userName = (TextView) convertView.findViewById(R.id.user_name);
            userRole = (TextView) convertView.findViewById(R.id.user_role);
            actionText = (TextView) convertView.findViewById(R.id.action_text);
        }
    }

    /**
     * Builds its ItemHolder from the same view, so the title layout must contain every item id as
     * well as the separator and title ids.
     */
    private class ItemWithTitleHolder {
        private ItemHolder itemHolder;
        private View separatorView;
        private TextView titleView;

        ItemWithTitleHolder(View convertView) {
            itemHolder = new ItemHolder(convertView);
            separatorView = convertView.findViewById(R.id.separator_view);
            titleView = (TextView) convertView.findViewById(R.id.history_title);
        }
    }

    /**
     * Fills a row from cached time text and the entry's fields: avatar from remark with the
     * default head image as stub and failure image, name as operator plus docUrl, role label from
     * roleName(status) and action from docName. Example: first name F, last name L and role 4 show
     * "F L" and "Buyer".
     */
    private void bindItem(ItemHolder holder, boolean isTitleType, int position) {
        holder.timeText.setText(timeTexts.get(position));
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.imageOnFail = R.drawable.default_head_image;
        loadOptions.stubImage = R.drawable.default_head_image;
        holder.userHead.loadImage(items.get(position).remark , loadOptions, null);
        if (isTitleType) {
            holder.headBg.setImageResource(R.drawable.history_line_bubble_bg);
        } else {
            holder.headBg.setImageResource(R.drawable.history_line_bg);
        }
        holder.userName.setText(items.get(position).operator + " " + items.get(position).docUrl);
        holder.userRole.setText(DocumentHelper.roleName(items.get(position).status));
        holder.actionText.setText(items.get(position).docName);
    }
}

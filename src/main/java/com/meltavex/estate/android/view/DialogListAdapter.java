/*
 * Adapts a string array, or a spannable array when the strings are null, into rows for a dialog
 * list. Plain rows show text, an optional leading icon and a check mark that follows the owning
 * ListView's single-choice state. When section data is present, header positions are derived from
 * section sizes and rendered with a separate title layout. setListView must be called before rows
 * are built, because every plain row reads the list's choice mode.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DialogListAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    private int[] icons;

    private SpannableString[] spannableItems;

    /**
     * LIST_LEFT gives left-aligned, vertically centred text; any other value centres the text
     * fully.
     */
    private EstateDialog.ListItemGravity itemGravity = EstateDialog.ListItemGravity.LIST_LEFT;

    public DialogListAdapter(Context context, String[] items, int[] icons, EstateDialog.ListItemGravity gravity) {
        this.context = context;
        this.items = items;
        this.icons = icons;
        this.itemGravity = gravity;
    }

    //0是子项，1是title
    private Map<String, String[]> sectionItems;
    private List<Integer> sectionHeaderPositions;

    private ListView listView;
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * items takes precedence when non-null; otherwise spannableItems supplies both the count and
     * the row text.
     */
    @Override
    public int getCount() {
        return items != null ? items.length : spannableItems.length;
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items[position] : spannableItems[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (sectionItems == null) {
            return 0;
        }
        // Header positions are computed once and cached. Each section takes one header row plus
        // its children, so sections of 2 and 3 children put headers at 0 and 3, and a next section
        // would start at 7. Order follows the map's iteration order.
        if (sectionHeaderPositions == null) {
            sectionHeaderPositions = new ArrayList<Integer>(sectionItems.keySet().size());
            int currentViewType = 0;
            for (Map.Entry<String, String[]> entry : sectionItems.entrySet()) {
                sectionHeaderPositions.add(currentViewType);
                currentViewType += entry.getValue().length + 1;
            }
        }
        return sectionHeaderPositions.contains(position) ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        return getItemViewType(position) == 0 ? getItemView(position, convertView) : getTitleView(position, convertView);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types are declared only when section data exists, matching the 0 and 1 values
        // from getItemViewType, so recycled views return to the right layout.
        return sectionItems == null ? 1 : 2;
    }

    @NonNull
    private View getItemView(int position, View convertView) {
        View view;
        ViewHolder holder;
        // A new row inflates the layout and caches its views in a ViewHolder tag; a recycled row
        // reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.estate_dialog_list_item, null);
            holder.textView = (TextView) view.findViewById(R.id.menu_text);
            holder.checkedIcon = (ImageView) view.findViewById(R.id.menu_checked);
            if (itemGravity == EstateDialog.ListItemGravity.LIST_LEFT) {
                holder.textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else {
                holder.textView.setGravity(Gravity.CENTER);
            }
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Color and check icon are reset on every bind, since a recycled row may carry the
        // previous row's checked state.
        if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            if (listView.isItemChecked(position)) {
                holder.textView.setTextColor(listView.getContext().getResources().getColor(R.color.common_color_2492fc));
                holder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.textView.setTextColor(listView.getContext().getResources().getColor(R.color.common_color_515666));
                holder.checkedIcon.setVisibility(View.GONE);
            }
        } else {
            holder.textView.setTextColor(listView.getContext().getResources().getColor(R.color.common_color_515666));
            holder.checkedIcon.setVisibility(View.GONE);
        }
        if (items != null) {
            holder.textView.setText(items[position]);
            // Icons are applied only when there is exactly one per item, with 15 dp converted to
            // pixels as padding.
            if (icons != null && icons.length == items.length) {
                holder.textView.setCompoundDrawablePadding(Methods.dpToPx(15));
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(
                        context.getResources().getDrawable(icons[position]), null, null, null);
            }
        } else {
            holder.textView.setText(spannableItems[position]);
        }
        return view;
    }

    private View getTitleView(int position, View convertView) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = View.inflate(context, R.layout.estate_dialog_list_title, null);
            holder.textView = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Titles are read from items, so section headers require the string array.
        holder.textView.setText(items[position]);
        return view;
    }

    private class ViewHolder {
        TextView textView;
        ImageView checkedIcon;
    }
}

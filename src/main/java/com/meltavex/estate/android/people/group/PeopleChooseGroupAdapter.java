/*
 * Backs the group chooser list: updateData replaces the rows and the selection mode, and getView
 * binds one recycled row per item. In "choose_a_group" mode the checkbox is hidden and a checked
 * group is marked only by the name color; in "choose_some_groups" mode the checkbox shows each
 * item's check state. Row views are reused through a ViewHolder stored in the view tag.
 */
package com.meltavex.estate.android.people.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public  class PeopleChooseGroupAdapter extends BaseAdapter {
    /**
     * 组列表数据
     */
    private List<PeopleChooseGroupItem> items = new ArrayList<PeopleChooseGroupItem>();
    /**
     * 布局加载器
     */
    private LayoutInflater inflater;

    /**
     * Set on every updateData call; only "choose_a_group" and "choose_some_groups" change how a
     * row looks, and any other value leaves checkbox visibility and name color untouched.
     */
    private String selectMode = "";

    /**
     * Kept so getView can resolve the two name colors from its resources.
     */
    private BaseActivity activity;

    public PeopleChooseGroupAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public PeopleChooseGroupItem getItem(int position) {
        // Returns null for any position outside 0..size-1, so a caller that subtracts header rows,
        // like the fragment's click handler, can pass the result through and check for null.
        if (items != null) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
        }
        return null;
    }

    /**
     * 更新所有数据
     */
    public void updateData(List<PeopleChooseGroupItem> datas,String fromWhere) {
        selectMode = fromWhere;
        // The list is copied, but the item objects are shared, so when the fragment flips isCheck
        // on an item and calls notifyDataSetChanged, the row redraws with the new state.
        items.clear();
        if (datas != null) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Reads the list directly, so position must lie in 0..getCount()-1.
        final PeopleChooseGroupItem item = items.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.choose_group_list_item, parent, false);
            holder = new ViewHolder();
            holder.layout = convertView.findViewById(R.id.choose_group_layout);
            holder.groupNameView = (TextView) convertView.findViewById(R.id.choose_group_name);
            holder.countView = (TextView)convertView.findViewById(R.id.choose_group_count);
            holder.divisionLine = convertView.findViewById(R.id.item_division_line);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.choose_group_check_image);
            // Visibility is set only when a row view is first inflated; recycled rows keep what
            // they got then.
            if(selectMode.equals("choose_a_group")) {
                holder.checkBox.setVisibility(View.GONE);
            }else if(selectMode.equals("choose_some_groups")) {
                holder.checkBox.setVisibility(View.VISIBLE);
            }

             {
                holder.divisionLine.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.groupNameView.setText(item.groupName);
        holder.countView.setText(String.valueOf(item.count));
        // Color and check state are set on every bind, in both branches, because a recycled row
        // still carries the previous item's state.
        if(selectMode.equals("choose_a_group")) {
            if(item.isCheck) {
                holder.groupNameView.setTextColor(activity.getResources().getColor(R.color.common_color_59baf8));
            }else {
        holder.groupNameView.setTextColor(activity.getResources().getColor(R.color.common_color_282828));

            }
        }else if(selectMode.equals("choose_some_groups")) {
            if(item.isCheck) {
                holder.checkBox.setChecked(true);
            }else {
                holder.checkBox.setChecked(false);
            }
        }



        return convertView;
    }

    /**
     * Caches the row's child views in the row tag so a recycled row skips findViewById.
     */
    public static class ViewHolder {

        /**
         * 布局
         */
        public View layout;
        /**
         * 组名称
         */
        public TextView groupNameView;
        /**
         * checkbox
         */
        public CheckBox checkBox;
        /**
         * 组成员数量
         */
        public TextView countView;

        /**
         * 分割线
         */
        public View divisionLine;
    }

}

/*
 * Shows pipeline stages in a ListView, one row per PipeLineStageInfo with its capitalized name,
 * its formatted last-activity time and its member count. Rows are recycled through a ViewHolder
 * kept in the view's tag, so each getView call overwrites every field the row shows. The adapter
 * keeps the caller's list itself rather than a copy, so changes to that list show up once the
 * ListView is told to refresh.
 */
package com.meltavex.estate.android.people.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.PipeLineStageInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.GroupHeadView;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;

public class PipeLineListAdapter extends BaseAdapter {

    private ArrayList<PipeLineStageInfo> stages;
    private Context context;

    public PipeLineListAdapter(Context context, ArrayList<PipeLineStageInfo> stages) {
        this.context = context;
        this.stages = stages;
    }

    @Override
    public int getCount() {
        return stages.size();
    }

    @Override
    public Object getItem(int position) {
        return stages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever stages are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The row is inflated without a parent, so the root layout parameters from the item
            // layout are not applied here.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_pin_group_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PipeLineStageInfo info = stages.get(position);
        holder.stageNameText.setText(Methods.capitalize(info.name));
        holder.stageDateText.setText(DateFormat.formatChatDate(info.lastActivityTime));
        // The head image is hidden on every row but still takes up its space, because INVISIBLE is
        // used rather than GONE.
        holder.headImage.setVisibility(View.INVISIBLE);
        // Appending "" turns the int count into text; passing the int alone would make setText
        // treat it as a string resource id.
        holder.stageCountText.setText(info.count + "");
        return convertView;
    }

    class ViewHolder {
        public ViewHolder(View convertView) {
            headImage = (GroupHeadView) convertView.findViewById(R.id.stage_head_image);
            stageNameText = (TextView) convertView.findViewById(R.id.stage_name_text);
            stageDateText = (TextView) convertView.findViewById(R.id.stage_date_text);
            stageCountText = (TextView) convertView.findViewById(R.id.stage_count);
        }

        GroupHeadView headImage;    // 头像
        TextView stageNameText, stageDateText;    // 阶段名称
        TextView stageCountText;    // 人数
    }
}

/*
 * Shows a lead's notes in a ListView, one row per PeopleLeadNoteInfo with the note text and a
 * short date built from its creation time. Rows are recycled through a ViewHolder kept in the
 * row's tag. The list passed in is read directly, not copied, so outside changes to it show up on
 * the next refresh.
 */
package com.meltavex.estate.android.people.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.PeopleLeadNoteInfo;
import com.meltavex.estate.android.utils.Methods;

import java.util.List;

public class PeopleNoteAdapter extends BaseAdapter {

    private Context context;
    private List<PeopleLeadNoteInfo> notes;

    public PeopleNoteAdapter(Context context, List<PeopleLeadNoteInfo> notes) {
        this.context = context;
        this.notes = notes;
    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The holder's views are looked up only when a new row is inflated; recycled rows reuse
        // the views found then.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.people_note_item_layout, null);
            holder = new ViewHolder();
            holder.contentText = (TextView) convertView.findViewById(R.id.people_note_content_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.people_note_time_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PeopleLeadNoteInfo info = notes.get(position);
        holder.contentText.setText(info.noteContent);
        // Joins the results of Methods.getMonthAbbr and Methods.formatDayOfMonth for the same
        // createTime, with a single space between them.
        String time = Methods.getMonthAbbr(info.createTime) + " "
                + Methods.formatDayOfMonth(info.createTime);
        holder.timeText.setText(time);
        return convertView;
    }
    
    private class ViewHolder {
        TextView contentText;
        TextView timeText;
    }
}

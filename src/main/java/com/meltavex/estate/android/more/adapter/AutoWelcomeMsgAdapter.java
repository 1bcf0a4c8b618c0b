/*
 * ListView adapter for auto welcome messages showing each message's name, start-end time and
 * opened or closed status. Row views are reused through a ViewHolder stored as the view's tag.
 * Tapping a row opens EditAutoWelcomeMsgFragment only when SettingManager reports a company
 * contact, and shows a not-admin toast otherwise.
 */
package com.meltavex.estate.android.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.more.fragment.EditAutoWelcomeMsgFragment;
import com.meltavex.estate.android.more.model.AutoWelcomeMsgInfo;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class AutoWelcomeMsgAdapter extends BaseAdapter {

    private Context context;
    private List<AutoWelcomeMsgInfo> messages = new ArrayList<>();

    /**
     * msgInfos must be non-null here, unlike setMessages, which treats null as an empty list.
     */
    public AutoWelcomeMsgAdapter(Context context,List<AutoWelcomeMsgInfo> msgInfos) {
        this.context = context;
        messages.clear();
        messages.addAll(msgInfos);
    }

    public void setMessages(List<AutoWelcomeMsgInfo> msgInfos) {
        messages.clear();
        if (null != msgInfos) {
            messages.addAll(msgInfos);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids are not stable across setMessages.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A row view is inflated only when none is offered for reuse. A reused view already
        // carries its holder as the tag.
        if (null == convertView) {
             convertView = LayoutInflater.from(context).inflate(R.layout.adapter_auto_welcome_msg, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        AutoWelcomeMsgInfo info = messages.get(position);
        viewHolder.titleText.setText(info.smsName);
        // startTimeS and endTimeS are joined with a single dash.
        viewHolder.timeText.setText(info.startTimeS+"-"+info.endTimeS);
        // Status 1 shows as opened; every other value shows as closed.
        if (info.status == 1) {
            viewHolder.statusText.setText(context.getResources().getString(R.string.auto_welcome_message_opened));
        } else {
            viewHolder.statusText.setText(context.getResources().getString(R.string.auto_welcome_message_closed));
        }

        if (position == 0) {
            viewHolder.dividerLine.setVisibility(View.GONE);
        } else {
            viewHolder.dividerLine.setVisibility(View.VISIBLE);
        }

        // The listener is replaced on each call so it captures the message now at this position.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SettingManager.getInstance().hasCompanyContact()) {
                    EditAutoWelcomeMsgFragment.startEdit(context,info,1);
                } else {
                    Methods.showToast(context.getResources().getString(R.string.not_admin_can_not_edit_auto_welcome_message_toast),false);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {

        public View itemView;
        public TextView titleText;
        public TextView timeText;
        public TextView statusText;
        public View dividerLine;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.auto_welcome_msg_title);
            timeText = (TextView) itemView.findViewById(R.id.auto_welcome_msg_time);
            statusText = (TextView) itemView.findViewById(R.id.auto_welcome_msg_status);
            dividerLine = itemView.findViewById(R.id.top_divider_line);
        }
    }
}

/*
 * Shows saved text templates for editing: each row displays one template's name and content, and
 * tapping it opens TextTemplateEditActivity with that template as the Serializable "text_template"
 * extra and request code 0, so the result returns to the host activity, which must be a
 * BaseActivityV2. setItems copies the given list and redraws all rows; onBindViewHolder fills a
 * row and rebinds its click handler each time.
 */
package com.meltavex.estate.android.text.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.text.TextTemplateEditActivity;
import com.meltavex.estate.android.text.model.TextTemplateInfo;

import java.util.ArrayList;
import java.util.List;

public class TextSettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<TextTemplateInfo> items = new ArrayList<>();
    private LayoutInflater inflater;

    public TextSettingAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Looks the template up by the bind-time position and captures it in the listener, so a row
     * opens that template until it is rebound.
     */
    private void bindClick(ViewHolder holder, int position) {
        TextTemplateInfo info = items.get(position);
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TextTemplateEditActivity.class);
                intent.putExtra("text_template", info);
                ((BaseActivityV2) context).startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    public void setItems(List<TextTemplateInfo> infos) {
        items.clear();
        if (null != infos) {
            items.addAll(infos);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextTemplateInfo info = items.get(position);
        if (null != holder) {
            ((ViewHolder) holder).titleView.setText(info.smsName);
            ((ViewHolder) holder).contentView.setText(info.smsContent);
            // Only the last row shows the bottom divider and hides the inner one; with 3 items,
            // rows 0 and 1 show divider_line and row 2 shows bottom_divider_line. Both branches
            // set both views because holders are recycled between positions.
            if (position == this.getItemCount() - 1) {
                ((ViewHolder) holder).dividerView.setVisibility(View.GONE);
                ((ViewHolder) holder).bottomDividerView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).dividerView.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).bottomDividerView.setVisibility(View.GONE);
            }
            bindClick((ViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is one view type, so viewType is ignored.
        return new ViewHolder(inflater.inflate(R.layout.text_setting_item_layout, parent, false));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout container;
        private TextView titleView;
        private TextView contentView;
        private View dividerView;
        private View bottomDividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.item_rl);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            dividerView = (View) itemView.findViewById(R.id.divider_line);
            bottomDividerView = (View) itemView.findViewById(R.id.bottom_divider_line);
        }
    }
}

/*
 * Lists text templates for picking one: tapping a template row hands its TextTemplateInfo to the
 * ISelectTextListener given at construction. When the footer is on, the last list position is
 * drawn as a footer that opens TextTemplateEditActivity to create a template. setItems replaces
 * the list, getItemViewType picks the footer row, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it and attaches clicks through bindClick. The context must be a
 * BaseActivityV2, since the footer click casts to it.
 */
package com.meltavex.estate.android.text.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.text.TextTemplateEditActivity;
import com.meltavex.estate.android.text.model.TextTemplateInfo;

import java.util.ArrayList;
import java.util.List;

public class TextSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Owned list; setItems copies into it, so later changes to the caller's list do not show here.
     */
    private List<TextTemplateInfo> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ISelectTextListener listener;
    private boolean showFooter = true;

    /**
     * @param showFooter 是否显示footer（配置text模板）
     */
    public TextSelectAdapter(Context context, boolean showFooter, ISelectTextListener listener) {
        this.context = context;
        this.showFooter = showFooter;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    /**
     * Called on every bind, so a recycled holder's old listener is replaced and clicks report the
     * template the row now shows.
     */
    private void bindClick(RecyclerView.ViewHolder holder, TextTemplateInfo info) {
        if (holder instanceof CommonHolder) {
            ((CommonHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        listener.onSelect(info);
                    }
                }
            });
        } else if (holder instanceof FootHolder) {
            ((FootHolder) holder).container.setOnClickListener(new View.OnClickListener() {
                // Starts the editor with request code 0 and no extra, unlike TextSettingAdapter,
                // which passes the template to edit; the result reaches the host activity.
                @Override
                public void onClick(View view) {
                    ((BaseActivityV2) context).startActivityForResult(new Intent(context, TextTemplateEditActivity.class), 0);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With the footer on, position size()-1 gets type 1 and earlier ones type 0; e.g. 3 items
        // give types 0, 0, 1. The footer takes the slot of the last list entry rather than adding
        // a row.
        return showFooter && position >= items.size() - 1 ? 1 : 0;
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
        // Reads items even at the footer position, since the footer shares an index with the last
        // list entry; that info goes to bindClick but is not shown.
        TextTemplateInfo info = items.get(position);
        if (holder instanceof CommonHolder && null != info) {
            ((CommonHolder) holder).titleView.setText(info.smsName);
            ((CommonHolder) holder).contentView.setText(info.smsContent);
            // The first row hides its top divider so the list starts without a line above it.
            if (position == 0) {
                ((CommonHolder) holder).dividerView.setVisibility(View.GONE);
            } else {
                ((CommonHolder) holder).dividerView.setVisibility(View.VISIBLE);
            }
        }
        bindClick(holder, info);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is a template row; any other type, in practice 1, is the footer.
        if (viewType == 0) {
            return new CommonHolder(inflater.inflate(R.layout.text_select_item_layout, parent, false));
        } else {
            return new FootHolder(inflater.inflate(R.layout.text_select_footer_layout, parent, false));
        }
    }

    protected class CommonHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView titleView;
        private TextView contentView;
        private View dividerView;

        public CommonHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.item_rl);
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            contentView = (TextView) itemView.findViewById(R.id.content_tv);
            dividerView = (View) itemView.findViewById(R.id.item_top_divide);
        }
    }

    protected class FootHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;

        public FootHolder(View itemView) {
            super(itemView);
            container = (LinearLayout) itemView.findViewById(R.id.item_rl);
        }
    }

    public interface ISelectTextListener {
        void onSelect(TextTemplateInfo info);
    }

}

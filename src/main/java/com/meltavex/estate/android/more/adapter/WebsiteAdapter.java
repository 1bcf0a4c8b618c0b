/*
 * Lists website entries in a RecyclerView. Each row shows a type label and icon chosen from the
 * entry's siteType, the URL underlined, and a divider under every row but the last. The
 * constructor copies the given entries into the adapter's own list. An optional listener set
 * through setOnItemClickListener receives taps and long presses with the row position.
 */
package com.meltavex.estate.android.more.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.model.WebsiteInfo;

import java.util.ArrayList;

public class WebsiteAdapter extends RecyclerView.Adapter<WebsiteAdapter.ViewHolder> {

    public ArrayList<WebsiteInfo> websites = new ArrayList<>();
    public Context context;
    private final int siteType = 0;
    private OnItemClickLitener itemClickListener;

    /**
     * A null list leaves the adapter empty. Otherwise the entries are copied, so later changes to
     * the caller's list do not reach the adapter.
     */
    public WebsiteAdapter(ArrayList<WebsiteInfo> webSiteList, Context ctx) {
        if (null != webSiteList) {
            websites.clear();
            websites.addAll(webSiteList);
        }
        context = ctx;
    }

    @Override
    public int getItemCount() {
        return websites.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        // Only siteType 0 counts as a basic site; every other value gets the IDX label and icon.
        if (websites.get(position).siteType == 0) {
            viewHolder.typeView.setText(context.getResources().getString(R.string.website_item_basic_site));
            viewHolder.iconView.setImageResource(R.drawable.icon_basic_site);
        } else {
            viewHolder.typeView.setText(context.getResources().getString(R.string.website_item_idx_site));
            viewHolder.iconView.setImageResource(R.drawable.icon_idx_site);
        }

        viewHolder.urlView.setText(websites.get(position).siteUrl);
        // The underline flag is added to the paint's existing flags, which are kept.
        viewHolder.urlView.setPaintFlags(viewHolder.urlView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); //下划线
        // The divider is hidden only on the last row: with three sites, positions 0 and 1 show it
        // and 2 hides it. It is set on every bind because holders are reused.
        if (position == websites.size() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        // Listeners are attached only if one was set before this row was bound, so setting it
        // later affects only rows bound afterwards. Both callbacks receive the position captured
        // at bind time.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(viewHolder.itemView, position);
                }
            });

            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemClickListener.onItemLongClick(viewHolder.itemView, position);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_website_item, parent, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickLitener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView typeView;
        public TextView urlView;
        public ImageView iconView;
        public View dividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            typeView = itemView.findViewById(R.id.tv_websiteType);
            urlView = itemView.findViewById(R.id.tv_websiteUrl);
            iconView = itemView.findViewById(R.id.iv_websiteIcon);
            dividerView = itemView.findViewById(R.id.website_divider);
        }
    }

    /**
     * Receives the row view and its bound position, for taps and for long presses.
     */
    public interface OnItemClickLitener {

        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

}

/*
 * ListView adapter for choosing the sender address. It copies the given items into its own list
 * and renders each row's email and user name. It marks the row at selectedPosition with the
 * highlight colour and a visible check icon.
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

import java.util.ArrayList;

public class FromEmailListAdapter extends BaseAdapter {
    public ArrayList<FromEmailInfo> items = new ArrayList<>();
    private Context context;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FromEmailInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * A null list leaves the current items in place, but the context is still replaced. getView
     * needs a context, so setData must be called before the list is drawn.
     */
    public void setData(ArrayList<FromEmailInfo> arrayList, Context context) {
        if (arrayList != null) {
            this.items.clear();
            this.items.addAll(arrayList);
        }
        this.context = context;
    }

    /**
     * Nothing is redrawn here; the caller must refresh the list for the highlight to move.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get a ViewHolder stored as the tag, and recycled rows reuse it instead of
        // looking up their views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.edit_email_from_email_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.emailText.setText(items.get(position).email);
        holder.nameText.setText(items.get(position).userName);
        if (this.selectedPosition == position) {
            holder.emailText.setTextColor(this.context.getResources().getColor(R.color.common_color_2492fc));
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.emailText.setTextColor(this.context.getResources().getColor(R.color.common_color_515666));
            holder.nameText.setTextColor(this.context.getResources().getColor(R.color.common_color_515666));
            holder.selectIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    public class ViewHolder {
        public TextView emailText;
        private TextView nameText;
        private ImageView selectIcon;

        public ViewHolder(View contentView) {
            emailText = contentView.findViewById(R.id.tv_from_email);
            nameText = contentView.findViewById(R.id.from_name_tv);
            selectIcon = contentView.findViewById(R.id.iv_select);
        }
    }
}

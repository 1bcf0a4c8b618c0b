/*
 * Shows a list of strings, one per row, in the common_first_letter_item layout. setKeys copies the
 * given list into the adapter's own list and notifies the view. getView binds each string into a
 * recycled row through its ViewHolder.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class FirstKeyAdapter extends BaseAdapter {

    private BaseActivity activity;

    private LayoutInflater inflater;

    private List<String> keys;

    public FirstKeyAdapter(BaseActivity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * keys must not be null. Its contents are copied, so later changes to the caller's list show
     * only after setKeys is called again.
     */
    public void setKeys(List<String> keys) {
        if (this.keys == null) {
            this.keys = new ArrayList<>();
        }
        if (this.keys.size() > 0) {
            this.keys.clear();
        }
        this.keys.addAll(keys);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero rows until the first setKeys call.
        if (keys != null) {
            return keys.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return keys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A row is inflated without a parent only when there is no view to recycle. The holder
        // stored in the tag avoids repeated lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.common_first_letter_item, null);

            holder = new ViewHolder();
            holder.keyText = convertView.findViewById(R.id.first_key_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.keyText.setText(keys.get(position));

        return convertView;
    }

    public class ViewHolder {

        public TextView keyText;

    }


}

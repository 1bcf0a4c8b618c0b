/*
 * Renders template rows for the selection page, with a system or user icon and a preview button on
 * each row. The page pushes its list in through setTemplates. The preview button first selects its
 * row through the list's own item-click listener, then opens the preview. When actionType is 1 it
 * opens the preview for the transaction; otherwise it opens the preview for a new template.
 */
package com.meltavex.estate.android.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.TransactionManager;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter's own list. setTemplates clears and refills it, so the caller's list is not
     * shared.
     */
    private List<TemplateModel> templates = new ArrayList<TemplateModel>();
    private long transactionId;
    private String transactionName;
    private int actionType;

    public TemplateAdapter(Context context, long transactionId, String transactionName, int actionType) {
        this.context = context;
        this.transactionId = transactionId;
        this.transactionName = transactionName;
        this.actionType = actionType;
    }

    public void setTemplates(List<TemplateModel> list) {
        templates.clear();
        templates.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the template id as the row id, unlike the position-based id in DocTemplateAdapter.
        return templates.get(position).id;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.estate_template_list_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A final reference is needed for the anonymous listener. The listener is replaced on
        // every getView call, so a recycled row always previews the position it currently shows.
        final ViewHolder selectedHolder = holder;
        // Type 1 gets the system icon, and every other type gets the user icon.
        if (templates.get(position).type == 1) {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sys_template_icon, 0, 0, 0);
        } else {
            holder.nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.user_template_icon, 0, 0, 0);
        }
        holder.nameView.setText(templates.get(position).templateName);
        holder.previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In single-choice mode the checked row is activated. The click is replayed only
                // when the row is not already selected, because a second click on a selected row
                // would deselect it in the page's handler.
                if (!selectedHolder.rootLayout.isActivated()) {
                    ListView listView = (ListView) parent;
                    listView.getOnItemClickListener().onItemClick(((ListView) parent), selectedHolder.rootLayout, position, 0);
                }
                // Mode 1 opens the preview tied to the transaction, with the "transactionTask"
                // tag. Other modes open the new-template preview.
                if (actionType == 1) {
                    TransactionManager.openPreviewAndEditTemplate(context, transactionId, transactionName, templates.get(position), false, "transactionTask");
                } else {
                    TransactionManager.openPreviewAndEditNewTemplate(context, transactionName, templates.get(position), false);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private LinearLayout rootLayout;
        private TextView nameView;
        private LinearLayout previewButton;

        ViewHolder(View rootView) {
            this.rootLayout = (LinearLayout) rootView;
            nameView = (TextView) rootView.findViewById(R.id.template_name);
            previewButton = (LinearLayout) rootView.findViewById(R.id.preview_btn);
        }
    }
}

/*
 * Shows document templates in a list, one row per entry with its name, inflated from
 * doc_templete_item. The adapter works from its own copy of the list, so the caller's list can
 * change without affecting the rows. Rows are recycled through a view holder, so each row's lookup
 * runs only once.
 */
package com.meltavex.estate.android.templates;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.document.DocTempletes;

import java.util.ArrayList;

public class DocTemplateAdapter extends BaseAdapter {

    public ArrayList<DocTempletes.DocTemplete> templates = new ArrayList<DocTempletes.DocTemplete>();
    private Context context;

    public DocTemplateAdapter(Context context) {
        this.context = context;
    }

    public void setTemplates(ArrayList<DocTempletes.DocTemplete> templates) {
        if (templates == null) return;
        // Later edits to the caller's list stay hidden until setTemplates is called again. A null
        // argument keeps the current rows and skips the refresh.
        this.templates = new ArrayList(templates);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int i) {
        return templates.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so an id does not follow a template when the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DocTempletes.DocTemplete docTemplete = templates.get(i);
        ViewHolder holder ;
        if (view == null) {
            view = View.inflate(context, R.layout.doc_templete_item, null);
            holder = new ViewHolder(view);
            // Keeping the holder in the view's tag lets a recycled row skip both inflation and
            // findViewById.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(docTemplete.name);
        return view;
    }

    private static class ViewHolder {
        private LinearLayout rootLayout;
        private TextView nameView;
        ViewHolder(View rootView) {
            this.rootLayout  = (LinearLayout) rootView;
            this.nameView = (TextView) rootView.findViewById(R.id.doc_template_name);
        }
    }
}

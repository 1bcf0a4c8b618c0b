/*
 * A ListView adapter shows document templates, each with a checkbox, and tracks which template ids
 * the user has ticked. getView reuses rows through ViewHolder, and bindView fills them from items
 * and re-applies the check state from selectedIds, so ticks survive row recycling and item
 * reloads. Tapping a row adds or removes its id. getSelectedIdsText turns the selection into the
 * comma-separated string that the hosting fragment submits.
 */
package com.meltavex.estate.android.transaction.document;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class DocTemplateListAdapter extends BaseAdapter {
    public ArrayList<DocTempleteLists.DocTempleteModle> items = new ArrayList<>();
    private Context context;
    /**
     * Selection is keyed by templateId rather than position, so it stays correct when rows are
     * recycled or items are replaced.
     */
    private ArrayList<Long> selectedIds = new ArrayList<>();

    public DocTemplateListAdapter(Context context) {
        this.context = context;
    }

    private void bindView(final ViewHolder holder, int positon) {
        final DocTempleteLists.DocTempleteModle model = items.get(positon);

        holder.checkBox.setVisibility(View.VISIBLE);
        // contains boxes templateId to a Long, and Long.equals compares values, so matching works
        // for any id.
        if (selectedIds.contains(model.templateId)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.bottomText.setVisibility(View.GONE);
        holder.rightIcon.setVisibility(View.GONE);
        // Only "pdf" and "png" (case-insensitive) set an icon; other types clear the recycled
        // view's icon. A null docType throws here.
        if (model.docType.equalsIgnoreCase(DocType.PDF.name)) {
            holder.docTypeIcon.setImageResource(R.drawable.document_pdf_icon);
        } else if (model.docType.equalsIgnoreCase(DocType.PNG.name)) {
            holder.docTypeIcon.setImageResource(R.drawable.document_pic_icon);
        } else {
            holder.docTypeIcon.setImageDrawable(null);
        }
        holder.topText.setText(model.docName);
        holder.middleText.setText(model.roleName);

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is read before it is toggled: a ticked row removes its id and
                // an unticked one adds it, then the box flips to match. Swapping these steps would
                // invert the selection.
                if (holder.checkBox.isChecked()) {
                    removeSelected(model.templateId);
                } else {
                    selectedIds.add(model.templateId);
                }
                holder.checkBox.toggle();
            }
        });
    }

    /**
     * Compares each unboxed Long with id by value and removes matching entries by index.
     */
    private void removeSelected(long id) {
        for (int i = 0; i < selectedIds.size(); i++) {
            if (selectedIds.get(i) == id) {
                selectedIds.remove(i);
            }
        }
    }

    enum DocType {
        PDF("pdf", 0), PNG("png", 1);

        DocType(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String name;
        public int type;
    }

    /**
     * Joins the ids in selection order with commas and no spaces: ticking 3, then 12, then 7 gives
     * "3,12,7". An empty selection gives "", which the caller treats as nothing chosen.
     */
    public String getSelectedIdsText() {
        String text = "";
        for (Iterator<Long> iterator = selectedIds.iterator(); iterator.hasNext(); ) {
            long id = iterator.next();
            text += id;
            if (iterator.hasNext()) {
                text += ",";
            }
        }
        return text;
    }

    /**
     * A null list is ignored and keeps the current rows. Otherwise the list is copied, so the
     * caller's later changes do not reach the adapter until setItems runs again; the selection is
     * kept across calls.
     */
    public void setItems(ArrayList<DocTempleteLists.DocTempleteModle> items) {
        if (items == null) {
            return;
        }
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The row position doubles as the item id.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.doc_templete_list_item_layout, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindView(viewHolder, position);
        return convertView;
    }

    public static class ViewHolder {
        View rootView, separatorLine;
        ImageView docTypeIcon, rightIcon;
        TextView topText, middleText, bottomText;
        CheckBox checkBox;

        /**
         * The view found as right_icon is cast to AutoAttachRecyclingImageView, so the row layout
         * must use that type there.
         */
        public ViewHolder(View v) {
            rootView = v;
            checkBox = (CheckBox) rootView.findViewById(R.id.checkBox);
            docTypeIcon = (ImageView) rootView.findViewById(R.id.head_imgs);
            topText = (TextView) rootView.findViewById(R.id.top_text);
            middleText = (TextView) rootView.findViewById(R.id.middle_text);
            bottomText = (TextView) rootView.findViewById(R.id.bottom_text);
            rightIcon = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.right_icon);
            separatorLine = rootView.findViewById(R.id.separator_line);
        }
    }
}

/*
 * Shows a RecyclerView checklist of templates the user can pick from. setData loads the templates
 * and a set of preselected ids. onBindViewHolder checks a row when its template is already applied
 * or its id is selected, and disables the box for applied templates. Tapping a row toggles its box
 * and adds or removes the id, and getSelectedIds exposes the resulting set.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.dripmail.model.TemplateModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DripMailTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    private List<TemplateModel> templates = new ArrayList<>();
    /**
     * Holds ids picked by tapping plus those passed to setData. Applied templates are shown
     * checked but aren't added here unless they were passed in.
     */
    private Set<Long> selectedIds = new HashSet<>();

    public DripMailTemplateAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Acts only for an in-range index and an enabled box, so applied templates can't be toggled.
     * The set then follows the box's new checked state.
     */
    private void toggleSelection(ViewHolder viewHolder, int i) {

        if (templates != null && i >= 0 && i < templates.size() && viewHolder.checkBox.isEnabled()) {
            viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());

            if (viewHolder.checkBox.isChecked()) {
                selectedIds.add(templates.get(i).id);
            } else {
                selectedIds.remove(templates.get(i).id);
            }
        }
    }

    @Override
    public int getItemCount() {

        if (templates != null) {
            return templates.size();
        }

        return 0;
    }

    /**
     * Returns the live set itself, or null instead of an empty set when nothing is picked, so
     * callers must handle null.
     */
    public Set<Long> getSelectedIds() {
        if (selectedIds != null && selectedIds.size() > 0) {
            return selectedIds;
        }
        return null;
    }

    /**
     * Both arguments are copied into owned collections, and passing null for either one simply
     * empties it.
     */
    public void setData(List<TemplateModel> dripMails, Set<Long> selectedIds) {
        if (templates == null) {
            templates = new ArrayList<>();
        }
        templates.clear();

        if (dripMails != null) {
            templates.addAll(dripMails);
        }

        this.selectedIds.clear();
        if (selectedIds != null) {
            this.selectedIds.addAll(selectedIds);
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        TemplateModel mail = templates.get(i);

        // Checked when applied or selected; applied rows are also disabled so toggleSelection
        // skips them. Both properties are set on every bind to reset a recycled holder.
        if (mail != null && viewHolder instanceof ViewHolder) {
            ((ViewHolder) viewHolder).checkBox.setChecked(mail.applyFlag || selectedIds.contains(mail.id));
            ((ViewHolder) viewHolder).checkBox.setEnabled(!mail.applyFlag);

            ((ViewHolder) viewHolder).nameTv.setText(mail.name);

            // Only the last item hides its divider, with GONE.
            if (i == getItemCount() -1) {
                ((ViewHolder) viewHolder).dividerLine.setVisibility(View.GONE);
            } else {
                ((ViewHolder) viewHolder).dividerLine.setVisibility(View.VISIBLE);
            }

            // The listener is rebound on every bind with the current position, replacing the one
            // left from the holder's earlier item.
            bindClickListener((ViewHolder) viewHolder, i);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent with attachToRoot false, so the RecyclerView's layout params
        // apply and RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.dripmail_template_item, viewGroup, false);

        ViewHolder viewHolder =  new ViewHolder(view);
        return viewHolder;
    }

    private void bindClickListener(ViewHolder viewHolder, int i) {
        if (viewHolder != null) {
            viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelection(viewHolder, i);
                }
            });
        }
    }

    /**
     * rootView is kept as the click target for the whole row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {

        private View rootView;
        private CheckBox checkBox;
        private TextView nameTv;
        private View dividerLine;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.select_iv);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            dividerLine = itemView.findViewById(R.id.divider_line);
        }
    }
}

/*
 * RecyclerView adapter that lists email templates by name for one lead. Tapping a row opens the
 * email editor with that template's id, plus the lead id and addresses kept from the constructor.
 * setTemplates keeps the caller's list by reference, so the fragment's in-place sorting acts on
 * the very list shown here.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.network.entity.EmailTemplateInfo;
import com.meltavex.estate.android.utils.GaProvider;

import java.util.List;

public class EmailTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView subjectText;
        public View divider;

        LinearLayout itemLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            subjectText = itemView.findViewById(R.id.subject_txt);
            divider = itemView.findViewById(R.id.divider);
            itemLayout = itemView.findViewById(R.id.email_template_item_layout);
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private List<EmailTemplateInfo> templates;

    /**
     * leadId is only passed on when a row is tapped, not shown.
     */
    private long leadId;//后续发送邮件需要
    private String[] emails;//后续发送邮件需要

    EmailTemplateAdapter(Context context, long leadId, String[] emails) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.leadId = leadId;
        this.emails = emails;

    }

    private void onItemClick(int position, View v) {
        EmailTemplateInfo info = templates.get(position);
        // The lead id is sent as a one-element string array, as the editor expects.
        EmailEditFragment.startWithTemplate(context, new String[]{leadId + ""}, emails, info.getId());
        GaProvider.trackEvent("Leaddetail_bottom", "Detaill_email_template");

    }

    private void bindItemClick(final ViewHolder holder, final int position) {
        // The lambda captures the position from bind time; notifyDataSetChanged rebinds every row,
        // so positions stay current after a re-sort.
        holder.itemLayout.setOnClickListener(v -> onItemClick(position, v));
    }

    @Override
    public int getItemCount() {
        // Before setTemplates is first called the list is null, and the adapter reports no rows.
        return null == templates ? 0 : templates.size();
    }

    @Override
    public long getItemId(final int position) {
        // Any index outside 0..size-1 gives -1 instead of a template id.
        if (position >= 0 && position < templates.size()) {
            return templates.get(position).getId();
        } else {
            return -1L;
        }
    }

    public List<EmailTemplateInfo> getTemplates() {
        return templates;
    }

    public void setTemplates(List<EmailTemplateInfo> templates) {
        this.templates = templates;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final EmailTemplateInfo info = templates.get(position);
        final ViewHolder viewHolder = (ViewHolder) holder;
        if (info != null) {
            viewHolder.subjectText.setText(info.getName());
            // Only the last row drops its divider; with 3 templates only position 2 hides it. The
            // else branch matters because holders are recycled.
            if (position == templates.size() - 1) {
                viewHolder.divider.setVisibility(View.GONE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
        }
        bindItemClick(viewHolder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.email_template_item, parent, false));
    }
}

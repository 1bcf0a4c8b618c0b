/*
 * Backs a RecyclerView of smart plan templates, each row with a check box, a name and, for
 * category 2, recurrence lines. Choices live in selectedIds as template ids rather than positions,
 * so setData can keep them across reloads by dropping only ids missing from the new list. A row
 * tap flips its box, updates the set and tells the static
 * SmartPlanTemplateFragment.templateListener whether anything is selected. After
 * setEditable(true), boxes mirror each template's applyFlag instead, and applied rows are disabled
 * so taps on them are ignored.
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
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanTemplateFragment;
import com.meltavex.estate.android.people.lead.dripmail.model.SmartPlanTemplateInfo;
import com.meltavex.estate.android.people.model.SmartPlanRepeatTypeEnum;
import com.meltavex.estate.android.people.model.SmartPlanTimeBasedTypeEnum;
import com.meltavex.estate.android.utils.GaProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选择smart plan的adapter
 */
public class SmartPlanTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<SmartPlanTemplateInfo> templates = new ArrayList<>();

    /**
     * Ids of the ticked templates, kept by id so a choice survives reordering and reloads; read
     * back by getSelectedIds and getSelectedTemplates.
     */
    private Set<Long> selectedIds = new HashSet<>();

    /**
     * When true, binding shows applyFlag instead of selectedIds and disables already-applied rows;
     * set through setEditable.
     */
    private boolean preselectedLocked;

    public SmartPlanTemplateAdapter(Context context) {
        this.context = context;
    }

    /**
     * Called from a row's click listener with the position captured at bind time; out-of-range
     * positions and disabled boxes return without change. The box is flipped first and its new
     * state then decides whether the id is added or removed, so the set follows what the user
     * sees.
     */
    private void toggleSelection(ViewHolder holder, int position) {
        if (templates != null) {
            if (position < 0 || position >= templates.size()) {
                return;
            }
            if (!holder.selectCheckBox.isEnabled()) {
                return;
            }
            holder.selectCheckBox.setChecked(!holder.selectCheckBox.isChecked());
            if (holder.selectCheckBox.isChecked()) {
                selectedIds.add(templates.get(position).id);
                GaProvider.trackEventWithLabel("Lead Details Page_Add", "Smart Pan", "Select Smart Plan");
            } else {
                selectedIds.remove(templates.get(position).id);
            }
            // True only when the list is non-empty and at least one id is selected: ticking one
            // row of three sends true, unticking it again sends false.
            if (SmartPlanTemplateFragment.templateListener != null) {
                SmartPlanTemplateFragment.templateListener.onHasTemplateChanged(getItemCount() > 0 && hasSelection());
            }
        }
    }

    private void bindClickListener(final ViewHolder holder, final int position) {
        if (holder != null) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(holder, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return templates != null ? templates.size() : 0;
    }

    /**
     * Hands out the adapter's own set, so callers see later toggles; null rather than an empty set
     * when nothing is chosen.
     */
    public Set<Long> getSelectedIds() {
        if (selectedIds != null && selectedIds.size() > 0) {
            return selectedIds;
        }
        return null;
    }

    @NonNull
    public List<SmartPlanTemplateInfo> getSelectedTemplates() {
        Set<Long> ids = getSelectedIds();
        if (ids != null) {
            List<SmartPlanTemplateInfo> templateInfos = new ArrayList<>();
            for (SmartPlanTemplateInfo info : templates) {
                if (ids.contains(info.id)) {
                    templateInfos.add(info);
                }
            }
            return templateInfos;
        }
        return Collections.emptyList();
    }

    public boolean hasSelection() {
        return selectedIds != null && selectedIds.size() > 0;
    }

    /**
     * Prunes the selection to ids still present: with {3, 7} selected and a new list holding ids 7
     * and 9, the set becomes {7}. A null list clears the rows but leaves the selection untouched.
     */
    public void setData(List<SmartPlanTemplateInfo> templates) {
        if (this.templates == null) {
            this.templates = new ArrayList<>();
            selectedIds.clear();
        }
        this.templates.clear();
        if (templates != null) {
            this.templates.addAll(templates);
            // 更新selectedIds的内容
            Set<Long> tempIds = new HashSet<>();
            for (SmartPlanTemplateInfo info : templates) {
                // 只保留仍在新列表中的已选项
                if (selectedIds.contains(info.id)) {
                    tempIds.add(info.id);
                }
            }
            selectedIds.clear();
            selectedIds.addAll(tempIds);
        }
        notifyDataSetChanged();
    }

    /**
     * Overwrites the selection with these ids but triggers no redraw, so the boxes change only at
     * the next bind, such as the one setData causes.
     */
    public void setSelectedTemplates(List<SmartPlanTemplateInfo> templates) {
        selectedIds.clear();
        for (SmartPlanTemplateInfo info : templates) {
            selectedIds.add(info.id);
        }
    }

    public void setEditable(boolean preselectedLocked) {
        this.preselectedLocked = preselectedLocked;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SmartPlanTemplateInfo templateInfo = templates.get(position);
        if (templateInfo != null && holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Locked mode disables applied rows, which toggleSelection then skips; the unlocked
            // branch re-enables every box because a recycled holder may still carry the disabled
            // state.
            if (preselectedLocked) {
                viewHolder.selectCheckBox.setChecked(templateInfo.applyFlag);
                viewHolder.selectCheckBox.setEnabled(!templateInfo.applyFlag);
            } else {
                viewHolder.selectCheckBox.setChecked(selectedIds.contains(templateInfo.id));
                viewHolder.selectCheckBox.setEnabled(true);
            }

            viewHolder.nameText.setText(templateInfo.name);
            // Only category 2 gets recurrence text: recurringTimes -1 picks the never-ending
            // string, 1 the singular form, above 1 the plural form with the count (4 gives the
            // plural string with 4), and 0 or other negatives hide the line. The repeat type line
            // shows for every category 2 row.
            if (2 == templateInfo.category) {
                if (templateInfo.recurringTimes == -1) {
                    viewHolder.typeText.setVisibility(View.VISIBLE);
                    viewHolder.typeText.setText(context.getResources().getString(R.string.smart_plan_step_template_never_end, SmartPlanTimeBasedTypeEnum.getNameByValue(templateInfo.timeBasedType, templateInfo.specificMonth, templateInfo.specificDay, templateInfo.customFieldName)));
                } else if (templateInfo.recurringTimes == 1) {
                    viewHolder.typeText.setVisibility(View.VISIBLE);
                    viewHolder.typeText.setText(context.getResources().getString(R.string.smart_plan_step_template_recurring_occurrence, SmartPlanTimeBasedTypeEnum.getNameByValue(templateInfo.timeBasedType, templateInfo.specificMonth, templateInfo.specificDay, templateInfo.customFieldName), templateInfo.recurringTimes));
                } else if (templateInfo.recurringTimes > 1) {
                    viewHolder.typeText.setVisibility(View.VISIBLE);
                    viewHolder.typeText.setText(context.getResources().getString(R.string.smart_plan_step_template_recurring_occurrences, SmartPlanTimeBasedTypeEnum.getNameByValue(templateInfo.timeBasedType, templateInfo.specificMonth, templateInfo.specificDay, templateInfo.customFieldName), templateInfo.recurringTimes));
                } else {
                    viewHolder.typeText.setVisibility(View.GONE);
                }
                viewHolder.repeatTypeText.setVisibility(View.VISIBLE);
                viewHolder.repeatTypeText.setText(SmartPlanRepeatTypeEnum.getNameByValue(templateInfo.recurringType));
            } else {
                viewHolder.typeText.setVisibility(View.GONE);
                viewHolder.repeatTypeText.setVisibility(View.GONE);
            }
            // With 5 rows, position 4 hides its divider and positions 0 to 3 show theirs.
            if (position == getItemCount() - 1) {
                viewHolder.dividerLine.setVisibility(View.GONE);
            } else {
                viewHolder.dividerLine.setVisibility(View.VISIBLE);
            }

            bindClickListener(viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.smart_plan_template_item, parent, false));
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private TextView typeText;
        private CheckBox selectCheckBox;
        private TextView nameText;
        private View rootView;
        private View dividerLine;
        private TextView repeatTypeText;

        public ViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            selectCheckBox = (CheckBox) itemView.findViewById(R.id.select_iv);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            dividerLine = itemView.findViewById(R.id.divider_line);
            typeText = (TextView) itemView.findViewById(R.id.type_tv);
            repeatTypeText = (TextView) itemView.findViewById(R.id.tv_repeat_type);
        }
    }

}

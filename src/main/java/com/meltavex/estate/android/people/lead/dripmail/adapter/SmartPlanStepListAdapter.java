/*
 * Shows a plan's steps as list rows. Each row has an icon for the step's left action type, a
 * subject line, a timing line, and a divider that is hidden on the last row. setData copies the
 * steps into an owned list and redraws the list. setRecurringInfo stores time-based settings, and
 * only the first row's timing text reads them. Tapping a row opens a SmartPlanStepViewDialog built
 * from the same list and the tapped position. The dialogShowing flag, cleared by the builder's
 * dismiss listener, stops a second dialog from opening while one is already up.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.network.entity.ActionTemplate;
import com.meltavex.estate.android.network.entity.ActionTemplateItem;
import com.meltavex.estate.android.network.entity.CheckListPack;
import com.meltavex.estate.android.network.entity.PlanStepPack;
import com.meltavex.estate.android.people.lead.dripmail.detail.SmartPlanStepViewDialog;
import com.meltavex.estate.android.people.model.SmartPlanTimeBasedTypeEnum;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;

import java.util.ArrayList;
import java.util.List;

public class SmartPlanStepListAdapter extends RecyclerView.Adapter<SmartPlanStepListAdapter.ViewHolder>{

    private Context context;

    /**
     * Time-based settings stored by setRecurringInfo. A timeBasedType above zero switches row 0 to
     * wait text relative to the name that SmartPlanTimeBasedTypeEnum.getNameByValue builds from
     * all four values.
     */
    private int timeBasedType;
    private int timeBasedUnit;
    private int timeBasedOption;
    private String timeBasedLabel;

    /**
     * Only this declaration assigns the field, so it is never null. setData clears and refills it,
     * and the same list object is passed to the dialog builder on every tap.
     */
    private ArrayList<PlanStepPack> planSteps = new ArrayList<>();

    /**
     * Created once in the constructor and reused for every tap. dialogShowing is true from show()
     * until the builder's dismiss listener runs.
     */
    private SmartPlanStepViewDialog.Builder dialogBuilder;
    private boolean dialogShowing;

    public SmartPlanStepListAdapter(Context context) {
        this.context = context;
        dialogBuilder = new SmartPlanStepViewDialog.Builder(context)
                .setDismissListener(new SmartPlanStepViewDialog.IDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clearing the flag here is what lets the next row tap open a dialog
                        // again; without it only one dialog could ever be shown.
                        dialogShowing = false;
                    }
                });
    }

    /**
     * Joins item names with ", " in array order, and the first flag skips the separator before the
     * first name. Names A, B, C give "A, B, C"; a null or empty array gives "".
     */
    private String joinItemNames(ActionTemplateItem[] items) {
        if (items == null || items.length == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (ActionTemplateItem item : items) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            sb.append(item.name);
        }
        return sb.toString();
    }

    /**
     * Builds a fresh dialog from the shared builder with the whole step list and the tapped
     * position. While a dialog is open the call does nothing, so a quick double tap opens only one
     * dialog.
     */
    private void showStepDialog(int position, View view){
        if (dialogBuilder != null && !dialogShowing) {
            dialogBuilder.setSteps(planSteps, position)
                    .build().show();
            dialogShowing = true;
        }
    }

    @Override
    public int getItemCount() {
        return planSteps != null ? planSteps.size() : 0;
    }

    /**
     * Maps a finish way to a drawable. EMAIL, AUTOEmail and UNASSIGNED share the email icon, and
     * TEXT and AUTOTEXT share the message icon. Any way without a case keeps the starting -1,
     * which the caller treats as no icon. The caller passes only non-null ways, as a switch on a
     * null enum would throw.
     */
    int getWayIconRes(LeadTaskFinishWay way) {
        int resId = -1;
        switch (way) {
            case EMAIL:
            case AUTOEmail:
            case UNASSIGNED:
                resId = R.drawable.ic_email_selector;
                break;
            case TEXT:
            case AUTOTEXT:
                resId = R.drawable.ic_message_selector;
                break;
            case CHECKLIST:
                resId = R.drawable.ic_checklist_selector;
                break;
            case CALL:
                resId = R.drawable.ic_call_selector;
                break;
            case POSTCARD:
                resId = R.drawable.ic_smartplan_postcard;
                break;
            case SLYBROADCAST:
                resId = R.drawable.ic_timeline_call_vm_success;
                break;
            case SMART_PLAN:
                resId = R.drawable.ic_smartplan_startsmartplan;
                break;
            case AUTO_ALERT:
                resId = R.drawable.ic_smartplan_alert;
                break;
            case TAG:
                resId = R.drawable.ic_smartplan_changetag;
                break;
            case GROUP:
                resId = R.drawable.ic_smartplan_changegroup;
                break;
            case PIPELINE:
                resId = R.drawable.ic_smartplan_changepipeline;
                break;
        }
        return resId;
    }

    public PlanStepPack getItem(int position) {
        return planSteps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the row position.
        return position;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        PlanStepPack pack = getItem(position);
        // Rows are recycled, so the subject color is reset on every bind.
        holder.subjectText.setTextColor(context.getResources().getColor(R.color.common_color_282828));
        
        ActionTemplate leftAction = pack.getLeftAction();
        CheckListPack checkListPack = pack.getLeftChecklistPack();
        // The subject is chosen in order: the decision title if it is non-empty, else the left
        // action's name, else the checklist's name.
        String title = pack.getDecision() != null ? pack.getDecision().getTitle() : "";
        
        if (TextUtils.isEmpty(title)) {
            if (leftAction != null) {
                holder.subjectText.setText(leftAction.getName());
            } else if (checkListPack != null) {
                holder.subjectText.setText(checkListPack.getName());
            }
        }else {
            holder.subjectText.setText(title);
        }

        // -100 marks a step with no left action. It is compared against the way values below and
        // passed to getLeadTaskFinishWay, whose result is null-checked.
        int type = -100;
        if (leftAction != null) {
            type = leftAction.getType();
        }
        
        // For PIPELINE, GROUP, TAG and SMART_PLAN the subject set above is replaced with a prefix
        // plus the joined add item names, or the delete item names if there are no add items. Add
        // wins when both exist. Example: GROUP with add items X and Y shows "Automatically add
        // these leads to/from the following group(s): X, Y". With neither list filled, the earlier
        // subject stays.
        if (type == LeadTaskFinishWay.PIPELINE.value) {
            if (leftAction != null && leftAction.getAddItems() != null && leftAction.getAddItems().length > 0) {
                holder.subjectText.setText("Automatically move leads to pipeline(s): "
                        + joinItemNames(leftAction.getAddItems()));
            } else if (leftAction != null && leftAction.getDelItems() != null && leftAction.getDelItems().length > 0) {
                holder.subjectText.setText("Automatically remove pipeline(s): "
                        + joinItemNames(leftAction.getDelItems()));
            }
        }
        if (type == LeadTaskFinishWay.GROUP.value) {
            if (leftAction != null && leftAction.getAddItems() != null && leftAction.getAddItems().length > 0) {
                holder.subjectText.setText("Automatically add these leads to/from the following group(s): "
                        + joinItemNames(leftAction.getAddItems()));
            } else if (leftAction != null && leftAction.getDelItems() != null && leftAction.getDelItems().length > 0) {
                holder.subjectText.setText("Automatically remove these leads to/from the following group(s): "
                        + joinItemNames(leftAction.getDelItems()));
            }
        }
        if (type == LeadTaskFinishWay.TAG.value) {
            if (leftAction != null && leftAction.getAddItems() != null && leftAction.getAddItems().length > 0) {
                holder.subjectText.setText("Automatically add these leads to/from the following tag(s): "
                        + joinItemNames(leftAction.getAddItems()));
            } else if (leftAction != null && leftAction.getDelItems() != null && leftAction.getDelItems().length > 0) {
                holder.subjectText.setText("Automatically remove these leads to/from the following tag(s): "
                        + joinItemNames(leftAction.getDelItems()));
            }
        }
        if (type == LeadTaskFinishWay.SMART_PLAN.value) {
            if (leftAction != null && leftAction.getAddItems() != null && leftAction.getAddItems().length > 0) {
                holder.subjectText.setText("Automatically start the following Smart Plan(s): "
                        + joinItemNames(leftAction.getAddItems()));
            } else if (leftAction != null && leftAction.getDelItems() != null && leftAction.getDelItems().length > 0) {
                holder.subjectText.setText("Automatically remove the following Smart Plan(s): "
                        + joinItemNames(leftAction.getDelItems()));
            }
        }
        // AUTO_ALERT always shows fixed text, even over a decision title.
        if (type == LeadTaskFinishWay.AUTO_ALERT.value) {
            holder.subjectText.setText("Auto Alert.");
        }
        // Cleared first so a recycled holder does not keep the previous row's icon when no way or
        // icon matches.
        holder.typeIcon.setImageDrawable(null);
        LeadTaskFinishWay leadTaskFinishWay = LeadTaskFinishWay.getLeadTaskFinishWay(type);
        if (leadTaskFinishWay != null) {
            int resId = getWayIconRes(leadTaskFinishWay);
            // Only a positive id is a real resource. The -1 from getWayIconRes leaves the row
            // with no icon.
            if (resId > 0) {
                holder.typeIcon.setImageDrawable(context.getResources().getDrawable(resId));
            }
        }

        // Wait values pick the string: below -1 is plural "before" using the absolute value, -1 is
        // singular "before", 0 is "on", 1 is singular "after", and 2 or more is plural "after".
        // Example: a wait of -3 formats days_before with 3.
        if (timeBasedType > 0 && position == 0) {
            if (pack.getWait() < -1) {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_list_days_before,
                        Math.abs(pack.getWait()), SmartPlanTimeBasedTypeEnum.getNameByValue(timeBasedType,
                                timeBasedUnit, timeBasedOption, timeBasedLabel)));
            } else if (pack.getWait() == -1) {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_list_day_before,
                        Math.abs(pack.getWait()), SmartPlanTimeBasedTypeEnum.getNameByValue(timeBasedType,
                                timeBasedUnit, timeBasedOption, timeBasedLabel)));
            } else if (pack.getWait() == 0) {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_list_day_on,
                        SmartPlanTimeBasedTypeEnum.getNameByValue(timeBasedType, timeBasedUnit, timeBasedOption,
                                timeBasedLabel)));
            } else if (pack.getWait() == 1) {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_list_day_after,
                        pack.getWait(), SmartPlanTimeBasedTypeEnum.getNameByValue(timeBasedType, timeBasedUnit,
                                timeBasedOption, timeBasedLabel)));
            } else {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_list_days_after,
                        pack.getWait(), SmartPlanTimeBasedTypeEnum.getNameByValue(timeBasedType, timeBasedUnit,
                                timeBasedOption, timeBasedLabel)));
            }
        } else if (pack.getType() == 1) {
            holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_act_immediately));
        } else if (pack.getType() == 2) {
            StringBuilder stringBuilder = new StringBuilder();
            // timing is in milliseconds; convert to total minutes
            int timing = pack.getTiming() / 1000 / 60;
            // Total minutes split into hours and remainder. Example: 5,400,000 ms is 90 minutes,
            // giving hour 1 and minute 30, so the text is "Wait 1 hour 30 minutes". Integer
            // division drops leftover seconds.
            int hour = timing / 60;
            int minute = timing % 60;
            stringBuilder.append("Wait");
            if (hour == 1) {
                stringBuilder.append(" " + hour + " hour");
            } else if (hour > 1) {
                stringBuilder.append(" " + hour + " hours");
            }
            if (minute == 1) {
                stringBuilder.append(" " + minute + " minute");
            } else if (minute > 1) {
                stringBuilder.append(" " + minute + " minutes");
            }
            
            // Under one minute both parts are zero, so the act-immediately text replaces a bare
            // "Wait".
            if (hour == 0 && minute == 0) {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_act_immediately));
            } else {
                holder.timeText.setText(stringBuilder);
            }
        } else {
            // Other step types show whole days: above 1 is plural, 0 or 1 is singular. A negative
            // wait sets no text, so the recycled holder keeps its earlier timing text.
            if (pack.getWait() > 1) {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_list_days,
                        pack.getWait()));
            } else if (pack.getWait() >= 0) {
                holder.timeText.setText(context.getResources().getString(R.string.smart_plan_step_list_day,
                        pack.getWait()));
            }
        }

        // The last row hides its divider, and all other rows must set it visible again because
        // holders are reused.
        if (position == getItemCount() - 1) {
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
        }

        // The listener captures the position passed to this bind.
        holder.itemView.setOnClickListener(v -> {
            showStepDialog(position, v);
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drip_mail_list_item_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }


    /**
     * Caches the four row views found once per inflated row.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView typeIcon;
        private TextView subjectText;
        private TextView timeText;
        private View dividerLine;
        public ViewHolder(View itemView) {
            super(itemView);
            typeIcon = itemView.findViewById(R.id.type_iv);
            subjectText = itemView.findViewById(R.id.subject_tv);
            timeText = itemView.findViewById(R.id.time_tv);
            dividerLine = itemView.findViewById(R.id.divider_line);
        }
    }

    /**
     * Copies the given steps into the owned list, and a null list just empties it. The whole list
     * is then redrawn.
     */
    public void setData(List<PlanStepPack> planSteps) {
        this.planSteps.clear();
        if (planSteps != null) {
            this.planSteps.addAll(planSteps);
        }
        notifyDataSetChanged();
    }

    /**
     * Does not redraw. Call it before setData, or refresh afterwards, so the first row picks
     * these values up.
     */
    public void setRecurringInfo(int timeBasedType, int timeBasedUnit, int timeBasedOption, String timeBasedLabel){
        this.timeBasedType = timeBasedType;
        this.timeBasedUnit = timeBasedUnit;
        this.timeBasedOption = timeBasedOption;
        this.timeBasedLabel = timeBasedLabel;
    }
}

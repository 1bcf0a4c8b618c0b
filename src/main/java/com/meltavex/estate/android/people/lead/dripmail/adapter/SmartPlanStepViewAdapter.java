/*
 * Builds one pager page per plan step from a list copied in the constructor. instantiateItem
 * inflates a checklist page when the step's left action type string is "CHECKLIST": the checklist
 * name plus a nested list driven by SmartPlanChecklistAdapter. Any other step gets a page with
 * left and right action panels. Steps with a decision title label the panels yes and no and fill
 * both; other steps fill only the left panel, with summary text for pipeline, group, tag, smart
 * plan and auto alert actions. The inflated view is the page key: it is added in instantiateItem,
 * removed in destroyItem and matched by identity in isViewFromObject.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.network.entity.ActionTemplate;
import com.meltavex.estate.android.network.entity.ActionTemplateItem;
import com.meltavex.estate.android.network.entity.CheckListPack;
import com.meltavex.estate.android.network.entity.PlanStepPack;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;
import com.meltavex.estate.utils.WebViewUtil;

import java.util.ArrayList;
import java.util.List;

public class SmartPlanStepViewAdapter extends PagerAdapter {
    /**
     * A copy made in the constructor. The adapter has no setter, so a new step list needs a new
     * adapter.
     */
    private ArrayList<PlanStepPack> planSteps;
    private Context context;

    public SmartPlanStepViewAdapter(Context context, ArrayList<PlanStepPack> planSteps) {
        this.context = context;
        this.planSteps = new ArrayList<>();
        if (planSteps != null) {
            this.planSteps.addAll(planSteps);
        }
    }

    /**
     * Joins item names with ", " in array order, giving "" for a null or empty array. Example:
     * names A and B give "A, B".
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

    @NonNull
    private String buildActionSummary(ActionTemplate action, String addPrefix, String delPrefix) {
        String text = "";
        boolean hasAddItems = action != null && action.getAddItems() != null && action.getAddItems().length > 0;
        boolean hasDelItems = action != null && action.getDelItems() != null && action.getDelItems().length > 0;
        if (hasAddItems) {
            text = addPrefix + joinItemNames(action.getAddItems());
        } else if (hasDelItems) {
            text = delPrefix + joinItemNames(action.getDelItems());
        }
        return text;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the page view that instantiateItem added and returned as its key.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return planSteps == null ? 0 : planSteps.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = null;

        PlanStepPack planStep = planSteps.get(position);
        // The branch is chosen by the string type from getLeftActionType, not by the int type.
        // Putting the literal first keeps a null type out of this branch without throwing.
        if (planStep != null && "CHECKLIST".equals(planStep.getLeftActionType())) {
            // CHECKLIST 类型，显示简化布局
            view = View.inflate(context, R.layout.smart_plan_step_checklist_layout, null);
            CheckListPack checklist = planStep.getLeftChecklistPack();
            // With no checklist the page shows the bare layout.
            if (checklist != null) {
                TextView tvName = view.findViewById(R.id.tv_checklist_name);
                tvName.setText(checklist.getName());
                List<ActionTemplate> templates = checklist.getActions();
                RecyclerView rvChecklist = view.findViewById(R.id.rv_checklist);
                // Each page gets its own checklist adapter, with a vertical layout, and its
                // templates are set after it is attached.
                SmartPlanChecklistAdapter checklistAdapter = new SmartPlanChecklistAdapter();
                rvChecklist.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
                rvChecklist.setAdapter(checklistAdapter);
                checklistAdapter.setTemplates(templates);
            }
        } else {
            // 其他类型，显示原有布局
            view = View.inflate(context, R.layout.smart_plan_step_view_content_layout, null);
            if (view != null && planSteps != null && position >= 0 && position < planSteps.size()) {
                TextView tv_leftAction_title = view.findViewById(R.id.tv_leftAction_title);
                WebView leftWebView = view.findViewById(R.id.web_leftAction_email_content);
                // Both web views get the link handler before any content is loaded.
                WebViewUtil.setLinkHandler(context, leftWebView);
                TextView tv_leftAction_desc = view.findViewById(R.id.tv_leftAction_desc);
                TextView tv_rightAction_title = view.findViewById(R.id.tv_rightAction_title);
                WebView rightWebView = view.findViewById(R.id.web_rightAction_email_content);
                WebViewUtil.setLinkHandler(context, rightWebView);
                TextView tv_rightAction_desc = view.findViewById(R.id.tv_rightAction_desc);
                ActionTemplate leftAction = planStep.getLeftAction();
                ActionTemplate rightAction = planStep.getRightAction();
                // Defaults used when an action is missing: type 0 and empty strings.
                String leftContent = "";
                String leftSubject = "";
                String leftDesc = "";
                int leftType = 0;
                String rightContent = "";
                String rightSubject = "";
                String rightDesc = "";
                int rightType = 0;
                if (leftAction != null) {
                    leftType = leftAction.getType();
                    leftContent = leftAction.getBody();
                    leftSubject = leftAction.getSubject() != null ? leftAction.getSubject() : "";
                    leftDesc = leftAction.getName();

                }
                if (rightAction != null) {
                    rightType = rightAction.getType();
                    rightDesc = rightAction.getName();
                    if (rightAction.getSubject() != null) {
                        rightSubject = rightAction.getSubject();
                    }
                    rightContent = rightAction.getBody();
                }
                //是否为决策路径功能
                boolean isDecision = planStep.getDecision() != null && !TextUtils.isEmpty(planStep.getDecision().getTitle());

                // Decision steps fill both panels. The left panel is titled through the yes string
                // and the right through the no string, each with the action's type description.
                if (isDecision) {
                    //YES
                    tv_leftAction_title.setText(context.getResources().getString(R.string.smart_plan_step_view_yes, LeadTaskFinishWay.getLeadTaskDesc(leftType)));
                    // AUTOTEXT and AUTOEmail render the subject and body as HTML in the web view
                    // and hide the text view; every other type shows the action name as plain text
                    // instead.
                    if (leftType == LeadTaskFinishWay.AUTOTEXT.value || leftType ==
                            LeadTaskFinishWay.AUTOEmail.value) {
                        leftWebView.setVisibility(View.VISIBLE);
                        leftWebView.loadDataWithBaseURL(null, leftSubject + "\n" + leftContent, "text/html", "utf-8", null);
                        tv_leftAction_desc.setVisibility(View.GONE);
                    } else {
                        leftWebView.setVisibility(View.GONE);
                        tv_leftAction_desc.setText(leftDesc);
                        tv_leftAction_desc.setVisibility(View.VISIBLE);
                    }
                    //NO
                    tv_rightAction_title.setText(context.getResources().getString(R.string.smart_plan_step_view_no, LeadTaskFinishWay.getLeadTaskDesc(rightType)));
                    // The right panel follows the same rule as the left one, using the right
                    // action's type, subject, body and name.
                    if (rightType == LeadTaskFinishWay.AUTOTEXT.value || rightType == LeadTaskFinishWay.AUTOEmail.value) {
                        rightWebView.setVisibility(View.VISIBLE);
                        rightWebView.loadDataWithBaseURL(null, rightSubject + "\n" + rightContent, "text/html", "utf-8", null);
                        tv_rightAction_desc.setVisibility(View.GONE);
                    } else {
                        rightWebView.setVisibility(View.GONE);
                        tv_rightAction_desc.setText(rightDesc);
                        tv_rightAction_desc.setVisibility(View.VISIBLE);
                    }
                } else {
                    //普通路径
                    tv_leftAction_title.setText(LeadTaskFinishWay.getLeadTaskDesc(leftType));
                    // Non-decision steps set only the left panel, so the right panel keeps its
                    // inflated state.
                    if (leftType == LeadTaskFinishWay.AUTOTEXT.value || leftType == LeadTaskFinishWay.AUTOEmail.value) {
                        leftWebView.setVisibility(View.VISIBLE);
                        leftWebView.loadDataWithBaseURL(null, leftSubject + "\n" + leftContent, "text/html", "utf-8", null);
                        tv_leftAction_desc.setVisibility(View.GONE);
                    } else {
                        leftWebView.setVisibility(View.GONE);
                        tv_leftAction_desc.setText(leftDesc);
                        tv_leftAction_desc.setVisibility(View.VISIBLE);
                    }
                    // These checks run after the generic branch has already set the left panel.
                    // For these types they replace the name with the summary and force the text
                    // view on and the web view off. Example: a TAG action with add items A and B
                    // shows "Automatically add these leads to/from the following tag(s): A, B".
                    if (leftType == LeadTaskFinishWay.PIPELINE.value) {
                        tv_leftAction_desc.setText(buildActionSummary(leftAction,
                                "Automatically move leads to pipeline(s): ",
                                "Automatically remove pipeline(s): "));
                        tv_leftAction_desc.setVisibility(View.VISIBLE);
                        leftWebView.setVisibility(View.GONE);
                    }
                    if (leftType == LeadTaskFinishWay.GROUP.value) {
                        tv_leftAction_desc.setText(buildActionSummary(leftAction,
                                "Automatically add these leads to/from the following group(s): ",
                                "Automatically remove these leads to/from the following group(s): "));
                        tv_leftAction_desc.setVisibility(View.VISIBLE);
                        leftWebView.setVisibility(View.GONE);
                    }
                    if (leftType == LeadTaskFinishWay.TAG.value) {
                        tv_leftAction_desc.setText(buildActionSummary(leftAction,
                                "Automatically add these leads to/from the following tag(s): ",
                                "Automatically remove these leads to/from the following tag(s): "));
                        tv_leftAction_desc.setVisibility(View.VISIBLE);
                        leftWebView.setVisibility(View.GONE);
                    }
                    if (leftType == LeadTaskFinishWay.SMART_PLAN.value) {
                        tv_leftAction_desc.setText(buildActionSummary(leftAction,
                                "Automatically start the following Smart Plan(s): ",
                                "Automatically remove the following Smart Plan(s): "));
                        tv_leftAction_desc.setVisibility(View.VISIBLE);
                        leftWebView.setVisibility(View.GONE);
                    }
                    // AUTO_ALERT always shows the fixed text in the left panel.
                    if (leftType == LeadTaskFinishWay.AUTO_ALERT.value) {
                        tv_leftAction_desc.setText("Auto Alert.");
                        tv_leftAction_desc.setVisibility(View.VISIBLE);
                        leftWebView.setVisibility(View.GONE);
                    }
                }
            }
        }
        // The page must be added to the container here, and the same view is returned so
        // destroyItem and isViewFromObject can match it.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the view itself, so reference equality identifies it.
        return view == object;
    }
}

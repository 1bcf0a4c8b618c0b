/*
 * Shows a plan's action templates as rows with a subject and a type line naming the task kind and
 * the role it is assigned to. setTemplates keeps the caller's list itself. Each bind shows the
 * subject, clears the type line, tags the row with its template and asks the lead API for the
 * assigned roles on an io thread. On the main thread the result replaces the shared assignedRoles
 * list and fills the type line only if the row still carries that template. Errors are dropped,
 * leaving the type line blank.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.entity.ActionTemplate;
import com.meltavex.estate.android.network.entity.AssignedRole;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;
import com.meltavex.estate.utils.Optional;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SmartPlanChecklistAdapter extends RecyclerView.Adapter<SmartPlanChecklistAdapter.ViewHolder>{


    private List<ActionTemplate> templates = new ArrayList<>();
    private List<AssignedRole> assignedRoles = new ArrayList<>();

    public void setTemplates(List<ActionTemplate> list){
        // Stores the reference, not a copy. A null list is allowed and counts as zero items.
        this.templates = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if(templates==null){
            return 0;
        }
        return templates.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // templates is read without a null check, which holds because getItemCount reports zero
        // for null.
        ActionTemplate template = templates.get(position);
        bindTemplate(holder, template, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smartplan_checklist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public long getItemId(int i){
        return i;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder{
        private TextView subjectTv;
        private TextView typeTv;

        public ViewHolder(View view) {
            super(view);
            subjectTv = (TextView) view.findViewById(R.id.tv_sub_task_name);
            typeTv = (TextView) view.findViewById(R.id.tv_sub_task_type);
        }
    }

    private void bindTemplate(final ViewHolder holder, final ActionTemplate template, int position){
        holder.subjectTv.setText(template.getSubject());
        // The type line is cleared first so a recycled holder never shows the previous template's
        // role while the request runs.
        holder.typeTv.setText("");
        // The tag records which template this holder shows now; onRolesLoaded compares against it
        // when the async result arrives.
        holder.itemView.setTag(template);

        // A roles request is issued on every bind, including rebinds of recycled holders, and
        // results come back on the main thread.
        ModuleProvider.getInstance().getLeadApi().getAssignedRoles()
                .compose(new SafeAPIResultTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rolesOp -> onRolesLoaded(template, holder, rolesOp),
                        new APIErrorConsumer() {
                            // An error leaves the type line as the empty text set before the
                            // request.
                            @Override
                            protected void handleError(APIException e) {
                            }
                        });
    }

    /**
     * The roles are stored before the tag check, so even a result for a row that has since been
     * rebound updates the list getRoleName searches.
     */
    private void onRolesLoaded(ActionTemplate template, final ViewHolder holder, Optional roles) throws Exception {
        assignedRoles = (List<AssignedRole>)roles.get();
        // This is a reference comparison: a holder rebound to another template has a different
        // tag, so the stale result doesn't overwrite its text.
        if (holder.itemView.getTag() != template) {
            return;
        }
        int rolesId = template.getAssignToRole();
        String roleName = getRoleName(rolesId);
        // 子任务的类型
        String typeAssignRole = LeadTaskFinishWay.getLeadTaskDesc(template.getType()) + " Task - " + roleName;
        // A task description D and role name R give "D Task - R"; an unmatched role gives "D Task
        // - ".
        holder.typeTv.setText(typeAssignRole);
    }

    /**
     * A linear search returns the name of the first role whose id matches. No match, or no roles
     * loaded, gives an empty string.
     */
    private String getRoleName(int roleId) {
        if (assignedRoles != null && assignedRoles.size() > 0) {
            int roleCount = assignedRoles.size();
            String retName = "";
            AssignedRole item;
            for (int i = 0; i < roleCount; i++) {
                item = assignedRoles.get(i);
                if (roleId == item.id) {
                    retName = item.roleName;
                    break;
                }
            }
            return retName;
        } else {
            return "";
        }
    }

}

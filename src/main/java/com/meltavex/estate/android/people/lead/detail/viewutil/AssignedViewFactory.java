/*
 * Builds a small row view showing a name and a content string from the assigned-item layout. One
 * shared instance is created lazily behind a double-checked lock, and callers get it through
 * getInstance.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

/**
 * 分配活动记录View
 */
public class AssignedViewFactory {

    private static AssignedViewFactory instance;

    private AssignedViewFactory() {
    }

    public static AssignedViewFactory getInstance() {
        if (instance == null) {
            synchronized (AssignedViewFactory.class) {
                if (instance == null) {
                    instance = new AssignedViewFactory();
                }
            }
        }
        return instance;
    }

    public View createAssignedView(String name, String content) {
        // No parent is passed, so the caller must attach the view, and the layout root's own
        // layout parameters are not applied.
        View assignedView = LayoutInflater.from(EstateApplication.getContext()).inflate(R.layout.assigned_item_layout, null);
        TextView tvName = assignedView.findViewById(R.id.assign_name_tv);
        TextView tvOrgName = assignedView.findViewById(R.id.assigned_type_tv);
        // Callers must handle null: if either string is null or empty, the inflated view is
        // dropped and null is returned.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(content)) {
            return null;
        }
        tvName.setText(name);
        tvOrgName.setText(content);
        return assignedView;
    }

}

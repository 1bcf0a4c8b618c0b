/*
 * Shows every permission from Permission.getAllPermissions as a checkable row and tracks the
 * ticked ones in a set seeded from the constructor's array. Check changes, whether from the
 * checkbox or a tap anywhere on the row, add to or remove from that set. getSelectedPermissions
 * returns the set as an array ordered by sort factor, independent of row order.
 */
package com.meltavex.estate.android.team.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChoosePermissionListAdapter extends RecyclerView.Adapter<ChoosePermissionListAdapter.ViewHolder> {
    private final Permission[] permissions;
    /**
     * Holds the ticked permissions; being a set, duplicates in the input array collapse to one
     * entry.
     */
    private Set<Permission> selectedPermissions = new HashSet<>();

    public ChoosePermissionListAdapter(Permission[] checkedPermissions) {
        selectedPermissions.clear();
        // checkedPermissions must not be null, or Arrays.asList throws.
        selectedPermissions.addAll(Arrays.asList(checkedPermissions));
        permissions = Permission.getAllPermissions();
    }

    /**
     * Keeps the set in step with the checkbox; adding an entry already present or removing an
     * absent one leaves the set unchanged.
     */
    private void updateSelection(Permission permission, CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
            selectedPermissions.add(permission);
        } else {
            selectedPermissions.remove(permission);
        }
    }

    @Override
    public int getItemCount() {
        return permissions.length;
    }

    public Permission[] getSelectedPermissions() {
        // sorted ascending by sort factor
        Observable<Permission> permissionObservable = Observable.fromIterable(selectedPermissions);
        // fromIterable over an in-memory set emits at once, so blockingGet returns without
        // waiting; the comparator subtracts sort factors, so factors 3 and 7 give -4 and the 3
        // comes first.
        List<Permission> result = (List<Permission>) permissionObservable
                .toSortedList((p1, p2) -> p1.getSortFactor() - p2.getSortFactor()).blockingGet();
        return result.toArray(new Permission[0]);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Permission permission = permissions[position];
        holder.tvName.setText(permission.getLabel());
        // The listener is detached before setChecked so restoring a recycled row's state does not
        // fire the previous row's listener and alter its selection.
        holder.cbPermission.setOnCheckedChangeListener(null);
        if (selectedPermissions.contains(permission)) {
            holder.cbPermission.setChecked(true);
        } else {
            holder.cbPermission.setChecked(false);
        }
        holder.cbPermission.setOnCheckedChangeListener((compoundButton, isChecked) -> updateSelection(permission, compoundButton, isChecked));
        // performClick toggles the checkbox, which in turn runs the check listener set just above.
        holder.itemView.setOnClickListener(v -> holder.cbPermission.performClick());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_choose_permission, parent, false);
        return new ViewHolder(itemView);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb_permission)
        CheckBox cbPermission;
        @BindView(R.id.tv_name)
        TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

/*
 * Adapter for a checkable list of people found at an address. Each row shows a name, optional
 * gender and age range, and an optional phone number. The checked state lives in a set of item ids
 * rather than in the rows, so it survives view recycling and list replacement. Callers set the
 * items, then the preselected items, and later read the checked items back. Tapping a row toggles
 * its checkbox. Tapping the phone icon or number asks for confirmation before dialing.
 */
package com.meltavex.estate.android.doorknock;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.doorknock.model.AddressReverseLookupInfo;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddressReverseLookupAdapter extends RecyclerView.Adapter<AddressReverseLookupAdapter.ViewHolder> {

    /**
     * The fields are filled by ButterKnife through the generated binding class, so their names
     * must match it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cb)
        CheckBox cb;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_gender_age)
        TextView tvGenderAge;
        @BindView(R.id.iv_phone)
        ImageView ivPhone;
        @BindView(R.id.tv_phonenumber)
        TextView tvPhonenumber;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private List<AddressReverseLookupInfo> items;
    /**
     * Ids of the checked items. It is not cleared by setItems, so an id whose item has left the
     * list stays in the set but is skipped by getSelectedItems.
     */
    private Set<Long> selectedIds = new HashSet<>();

    /**
     * Runs only for user changes, because binding detaches the listener before restoring the
     * checked state.
     */
    private void onCheckChanged(AddressReverseLookupInfo item, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            selectedIds.add(item.getId());
        } else {
            selectedIds.remove(item.getId());
        }
    }

    @Override
    public int getItemCount() {
        // Zero rows until setItems has been given a list.
        return (items == null)? 0 : items.size();
    }

    /**
     * Maps each selected id back to the first item with that id, so the order follows the hash set
     * rather than the list. Ids with no matching item are dropped. Expects the item list to be
     * non-null whenever any id is selected.
     */
    public List<AddressReverseLookupInfo> getSelectedItems() {
        List<AddressReverseLookupInfo> returnValue = new ArrayList<>(selectedIds.size());
        for (Long id : selectedIds) {
            for (AddressReverseLookupInfo item : items) {
                if (item.getId() == id) {
                    returnValue.add(item);
                    break;
                }
            }
        }
        return returnValue;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AddressReverseLookupInfo item = items.get(position);

        // First name plus a space, then last name. Only a last name gives "Smith", only a first
        // gives "Ann " with a trailing space, and neither gives the "No Name" placeholder.
        String fullName = "";
        if (item.getFirstName() != null) {
            fullName += item.getFirstName() + " ";
        }
        if (item.getLastName() != null) {
            fullName += item.getLastName();
        }
        holder.tvName.setText(TextUtils.isEmpty(fullName)? "No Name" : fullName);

        // selected?
        CheckBox cb = holder.cb;
        // Detached first so that setting the checked state on a recycled row cannot fire the
        // listener of the item it showed before, which would add or remove the wrong id.
        cb.setOnCheckedChangeListener(null);
        if (selectedIds.contains(item.getId())) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
        
        // phone number
        if (TextUtils.isEmpty(item.getPhoneNumber())) {
            holder.ivPhone.setVisibility(View.GONE);
            holder.tvPhonenumber.setVisibility(View.GONE);
        } else {
            holder.ivPhone.setVisibility(View.VISIBLE);
            holder.tvPhonenumber.setVisibility(View.VISIBLE);
            holder.tvPhonenumber.setText(item.getPhoneNumber());
        }

        // gender and age range
        String gender = item.getGender();
        String ageRange = item.getAgeRange();
        if (TextUtils.isEmpty(gender) && TextUtils.isEmpty(ageRange)) {
            holder.tvGenderAge.setVisibility(View.GONE);
        } else {
            holder.tvGenderAge.setVisibility(View.VISIBLE);
            // Null parts become empty strings joined by four spaces. For example, gender "F" with
            // no age range shows "F" followed by four spaces.
            holder.tvGenderAge.setText((gender == null ? "" : gender) + "    " + (ageRange == null ? "" : ageRange));
        }

        // click listeners
        cb.setOnCheckedChangeListener((button, isChecked) -> {
            onCheckChanged(item, button, isChecked);
        });
        holder.itemView.setOnClickListener((view) -> {
            // A tap anywhere on the row clicks the checkbox, which toggles it and runs the
            // listener above.
            cb.performClick();
        });

        Context context = holder.itemView.getContext();
        // Dialing happens only when the dialog's OK button is pressed; cancelling does nothing.
        holder.tvPhonenumber.setOnClickListener((view) -> {
            CommonCenterDialog dialog = new CommonCenterDialog(context);
            dialog.setTitleVisible(false);
            dialog.setBody(String.format("Call %s ?", item.getPhoneNumber()));
            dialog.setOkText(context.getResources().getString(R.string.confirm_btn_yes));
            dialog.setCancelText(context.getResources().getString(R.string.confirm_btn_No));
            dialog.setOnOkClickListener(() -> {
                Methods.dialPhone(context, item.getPhoneNumber());
            });
            dialog.show();
        });
        holder.ivPhone.setOnClickListener((view) -> {
            // The icon reuses the number's click handler, so both open the same confirmation.
            holder.tvPhonenumber.performClick();
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_address_reverse_lookup, parent, false);

        return new ViewHolder(itemView);
    }

    /**
     * Replaces the list and redraws every row, keeping the current selection ids.
     */
    public void setItems(List<AddressReverseLookupInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Replaces the whole selection with the ids of the given items. Expects a non-null list.
     */
    public void setSelectedItems(List<AddressReverseLookupInfo> data) {
        selectedIds.clear();

        for (AddressReverseLookupInfo info : data) {
            selectedIds.add(info.getId());
        }

        notifyDataSetChanged();
    }
}

/*
 * Binds phone contacts into RecyclerView rows with letter headers, the name, and the first phone
 * number or email. In multi-select mode each row toggles a checkbox and a shared selection list.
 * In single-select mode only an add button is active, and it hands the contact straight to the
 * listener. Selection is matched by contact id, not by row, and setContacts does not clear it, so
 * checks persist across search results. Headers appear wherever a row's label differs from the row
 * before, so the list must arrive grouped by label.
 */
package com.meltavex.estate.android.people.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.deprecate.model.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class PhoneContactAdapter extends RecyclerView.Adapter<PhoneContactAdapter.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    private List<ContactInfo> contacts = new ArrayList<>();
    /**
     * The same list object is handed out by getSelectedContacts and read by the host. The click
     * handler caps it at 50 entries.
     */
    private ArrayList<ContactInfo> selectedContacts = new ArrayList<>();
    private boolean singleSelect;
    private ItemClickListener itemClickListener;

    public PhoneContactAdapter(Context context, boolean singleSelect, ItemClickListener itemClickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.singleSelect = singleSelect;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    public ArrayList<ContactInfo> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public void onBindViewHolder(final PhoneContactAdapter.ViewHolder holder, int position) {
        final ContactInfo contact = contacts.get(position);
        if(null == contact){
            return;
        }

        // The first row always shows its label as a header. A later row shows a header only when
        // its label is non-null and differs from the previous row's label, so labels A, A, B give
        // header, divider, header. Rows with a header hide the divider line.
        if(position == 0){
            holder.keyText.setVisibility(View.VISIBLE);
            holder.keyText.setText(contact.label);
            holder.dividerLine.setVisibility(View.GONE);
        } else if(position > 0 && null != contact.label && !contact.label.equals(contacts.get(position - 1).label)){
            holder.keyText.setVisibility(View.VISIBLE);
            holder.keyText.setText(contact.label);
            holder.dividerLine.setVisibility(View.GONE);
        } else {
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.keyText.setVisibility(View.GONE);
        }

        // Names that are null, empty or only spaces fall back to the no_name string.
        if(contact.displayName != null && !TextUtils.isEmpty(contact.displayName.trim()))
            holder.nameText.setText(contact.displayName.trim());
        else
            holder.nameText.setText(context.getResources().getString(R.string.no_name));

        // A phone number is preferred over an email, and in each case the first element in
        // iteration order is used. Both lists must be non-null.
        if(contact.phoneList.size() > 0) {
            ContactInfo.ContactPhone contactPhone = contact.phoneList.iterator().next();
            holder.phoneEmailText.setText(PhoneUtils.formatPhoneNumber(contactPhone.phone));
        }else if(contact.emailList.size() > 0){
            ContactInfo.ContactEmail contactEmail = contact.emailList.iterator().next();
            holder.phoneEmailText.setText(contactEmail.email);
        } else {
            holder.phoneEmailText.setText(context.getResources().getString(R.string.no_info));
        }

        if(!singleSelect) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.addButton.setVisibility(View.GONE);
            // Reset before the lookup because recycled holders keep the previous row's checked
            // state.
            holder.checkBox.setChecked(false);
            for(ContactInfo info : selectedContacts){
                if(info.id == contact.id){
                    holder.checkBox.setChecked(true);
                    break;
                }
            }

            // A click on the row toggles its check. The 51st selection is refused: the toast
            // appears, the box stays unchecked, and the listener is still notified.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(holder.checkBox.isChecked()){
                        holder.checkBox.setChecked(false);
                        // Removes the first entry with a matching id and then stops. Breaking
                        // right after remove also ends the for-each loop over the list it just
                        // changed.
                        for(ContactInfo info : selectedContacts){
                            if(info.id == contact.id){
                                selectedContacts.remove(info);
                                break;
                            }
                        }
                    } else {
                        if(selectedContacts.size() < 50) {
                            holder.checkBox.setChecked(true);
                            selectedContacts.add(contact);
                        } else {
                            Methods.showToast(context.getResources().getString(R.string.contact_over), false);
                        }
                    }
                    if(null != itemClickListener){
                        itemClickListener.onSelectionChanged();
                    }
                }
            });

        } else {
            holder.addButton.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            // Clears the row click so that in this mode only the add button reports a contact.
            holder.contentLayout.setOnClickListener(null);

            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(null != itemClickListener){
                        itemClickListener.onContactClicked(contact);
                    }
                }
            });
        }


    }

    @Override
    public PhoneContactAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.phone_contact_item, parent, false);
        return new ViewHolder(itemView);
    }

    /**
     * Copies the list, with null meaning empty, and redraws every row. The selection list is left
     * untouched.
     */
    public void setContacts(List<ContactInfo> contacts){
        this.contacts.clear();
        if(null != contacts){
            this.contacts.addAll(contacts);
        }
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView keyText;
        private View dividerLine;
        private RelativeLayout contentLayout;
        private CheckBox checkBox;
        private TextView nameText;
        private TextView phoneEmailText;
        private TextView addButton;

        public ViewHolder(View itemView) {
            super(itemView);
            keyText = (TextView)itemView.findViewById(R.id.key_tv);
            dividerLine = itemView.findViewById(R.id.divider_line);
            contentLayout = (RelativeLayout)itemView.findViewById(R.id.content_rl);
            checkBox = (CheckBox)itemView.findViewById(R.id.check_box);
            nameText = (TextView)itemView.findViewById(R.id.name_tv);
            phoneEmailText = (TextView)itemView.findViewById(R.id.phone_email_tv);
            addButton = (TextView)itemView.findViewById(R.id.add_btn);
        }
    }

    public interface ItemClickListener {
        void onSelectionChanged();
        void onContactClicked(ContactInfo contactInfo);
    }
}

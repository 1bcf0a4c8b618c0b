/*
 * Shows contacts as a list of names and returns the tapped contact to the screen that opened this
 * list. setContacts replaces the backing list and redraws, and onBindViewHolder fills each row
 * from it. A tap puts the contact in the "data" extra, sets RESULT_OK on the activity from
 * VarComponent.getAppActivity() and finishes that activity.
 */
package com.meltavex.estate.uikit.session.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class AgentAdapter extends RecyclerView.Adapter<AgentAdapter.ViewHolder> {

    /**
     * Never null: setContacts empties and refills this same list instead of replacing it, so a
     * null argument just leaves it empty.
     */
    private List<ContactItem> contacts = new ArrayList<>();

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ContactItem contact = contacts.get(position);
        holder.nameView.setText(contact.getFullName());

        // The last row hides its divider so no line shows under the final name; with 3 contacts,
        // position 2 gets GONE while 0 and 1 get VISIBLE. VISIBLE is set explicitly because a
        // recycled holder may still carry GONE from an earlier bind as the last row.
        if (position == getItemCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", contact);
                // The result is set before finish() so the caller receives the chosen contact when
                // this activity closes.
                VarComponent.getAppActivity().setResult(Activity.RESULT_OK, intent);
                VarComponent.getAppActivity().finish();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_agent_for_chat_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view) {};
        return viewHolder;
    }

    public void setContacts(List<ContactItem> contacts) {
        this.contacts.clear();
        if (contacts != null) this.contacts.addAll(contacts);
        // A full refresh, since the whole list is swapped rather than changed item by item.
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View dividerView;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.agent_name_tv);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}

/*
 * Popup dialog listing contacts for assignment, in which tapping a row makes it the single
 * selected contact. Selection lives in each ContactItem's isPinned flag. The adapter mirrors that
 * flag into each row's selected state and into the selectedContact field. A tap on an unpinned row
 * clears the flag on every other contact before refreshing, and every tap is forwarded to the
 * AssignItemClicked listener. setContacts fills the list and caps its height for long lists, and
 * showAt places the window from the top-left corner unless the host activity is finishing.
 */
package com.meltavex.estate.android.chime;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.uikit.contact.core.item.ContactItem;

import java.util.ArrayList;
import java.util.List;

public class TaskAndApptsAssignPop extends Dialog {


    private XRecyclerView listView;
    private AssignAdapter adapter;
    private View contentView;
    private Context context;
    /**
     * The contact whose isPinned flag is set, updated both when rows bind and when a row is
     * tapped.
     */
    private ContactItem selectedContact;

    interface AssignItemClicked {
        void onItemClicked(ContactItem item);
    }

    private AssignItemClicked itemClickListener;

    /**
     * Built on the themed constructor below, then keeps the listener that hears every row tap.
     */
    public TaskAndApptsAssignPop(@NonNull final Context context, AssignItemClicked clicked) {
        this(context, R.style.MenusDialog);
        this.itemClickListener = clicked;
    }

    class AssignViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View divider;
        public AssignViewHolder(final View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.assign_name_tv);
            divider = view.findViewById(R.id.divider);
        }
    }

    class AssignAdapter extends RecyclerView.Adapter<AssignViewHolder>{

        private List<ContactItem> contacts = new ArrayList<>();

        @Override
        public int getItemCount() {
            return contacts.size();
        }

        @Override
        public void onBindViewHolder(final AssignViewHolder holder, final int position) {

            final ContactItem contact = contacts.get(position);
            if (contact != null) {
                holder.nameView.setText(contact.getFullName());
            }
            // A row's selected state follows isPinned, so binding a pinned contact also records it
            // as the current selection.
            holder.nameView.setSelected(contact.isPinned);
            if (contact.isPinned) selectedContact = contact;

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Tapping the already pinned row leaves the list unchanged but still notifies
                    // the listener. Example with rows A (pinned) and B: tapping B pins B, unpins A
                    // and redraws both rows.
                    if (!contact.isPinned) {
                        contact.isPinned = !contact.isPinned;
                        for (ContactItem other : contacts) {
                            if (other != null && other != contact) {
                                other.isPinned = false;
                            }
                        }
                        selectedContact = contact;

                        notifyDataSetChanged();
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClicked(contact);
                    }
                }
            });

            // Only the last row drops its divider, so the list has no trailing line; the other
            // rows show theirs, since holders are reused.
            if(position == contacts.size() - 1){
                holder.divider.setVisibility(View.GONE);
            }
            else {
                holder.divider.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public AssignViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_appt_assign_item,parent,false);
            return new AssignViewHolder(view);
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        /**
         * Copies into the adapter's own list, so structural changes to the caller's list don't
         * show until the next call; null leaves the list empty.
         */
        public void replaceContacts(List<ContactItem> list) {
            contacts.clear();
            if(list!=null) {
                contacts.addAll(list);
            }
            notifyDataSetChanged();
        }

    }

    /**
     * Number of contacts the adapter currently holds.
     */
    public int getAdapterCount() {
        return adapter.getItemCount();
    }

    @Override
    public void dismiss() {
        // Skipped once the Activity is destroyed; its window went with it.
        if ((context == null) || !(context instanceof Activity) || ((Activity) context).isDestroyed()) {
            return;
        }
        super.dismiss();
    }

    public void scrollTo(int pos) {
        listView.scrollToPosition(pos);
    }

    /**
     * A list of six or fewer keeps whatever height the view already had.
     */
    public void setContacts(List<ContactItem> items) {
        adapter.replaceContacts(items);

        // more than 6 items: cap the list height at 320dp
        if (items != null && items.size() > 6) {
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = Methods.dpToPx(320);
            listView.setLayoutParams(params);
        }
    }


    /**
     * @param x Coordinates x
     * @param y Coordinates y
     */
    public void showAt(int x, int y) {
        // Shows only over an Activity that isn't finishing; the window then sits at offset x from
        // the left and y from the top.
        if ((context == null) || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.LEFT | Gravity.TOP);
        params.x = x;
        params.y = y;
        window.setAttributes(params);
    }

    /**
     * Attaches the inflated content with wrap-content params when the dialog is first created; the
     * constructor only inflates and wires it.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflates the list layout and sets up a vertical list with pull-to-refresh and load-more both
     * turned off. Contacts arrive later through setContacts.
     */
    public TaskAndApptsAssignPop(@NonNull final Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;

        contentView = LayoutInflater.from(context).inflate(R.layout.task_appt_assign_dialog, null);
        listView = (XRecyclerView) contentView.findViewById(R.id.dialog_list);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new AssignAdapter();
        listView.setAdapter(adapter);
        listView.setPullRefreshEnabled(false);
        listView.setLoadingMoreEnabled(false);

        setCanceledOnTouchOutside(true);

    }
}

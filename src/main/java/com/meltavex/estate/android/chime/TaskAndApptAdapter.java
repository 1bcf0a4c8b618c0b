/*
 * RecyclerView adapter for a mixed task and appointment list in which every row uses one layout
 * and pluggable renderers do the binding. Items are kept as ItemBase. At bind time, the first
 * registered renderer whose event class matches the item's class draws the row, and rows with no
 * match keep the bare inflated layout. Every change to the list refreshes all rows through
 * notifyDataSetChanged.
 */
package com.meltavex.estate.android.chime;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.recyclerView.RvEvent;
import com.meltavex.estate.android.view.recyclerView.RvEventRender;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TaskAndApptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<ItemBase> items = new ArrayList<>();
    //register render view
    private List<RvEventRender<?>> renders = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Appends after the existing items; a null list adds nothing but still triggers a refresh.
     */
    public void addItems(List<TaskApptModel> list) {
        if(list!=null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addRender(@NonNull RvEventRender<?> render) {
        renders.add(render);
    }

    public ItemBase getItem(int position) {
        return items.get(position);
    }

    /**
     * Walks the renderers in registration order and returns the first whose event class is the
     * event's own class or a subclass of it. Returns null when none match, and the caller then
     * skips binding.
     */
    public RvEventRender findRender(RvEvent event) {
        Iterator iterator = this.renders.iterator();

        RvEventRender render;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            render = (RvEventRender) iterator.next();
        } while (!event.getClass().isAssignableFrom(render.getEventClass()));

        return render;
    }


    public void removeItem(int pos) {
        // NO_POSITION and any index at or past the end are ignored, with no refresh.
        if(pos == RecyclerView.NO_POSITION || pos >= items.size()) return;
        items.remove(pos);
        notifyDataSetChanged();
    }

    public void replaceItems(List<TaskApptModel> ts) {
        items.clear();
        if(ts!=null) {
            items.addAll(ts);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        RvEvent item = getItem(position);
        RvEventRender render = findRender(item);
        if (render != null) {
            render.bindView(viewHolder.itemView, position, this, items);
        }
    }

    /**
     * The view type is ignored: every row inflates task_appt_item into a bare holder, and all
     * per-row work is left to the renderer.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.task_appt_item, parent, false);
        return new RecyclerView.ViewHolder(v) {
        };
    }

}

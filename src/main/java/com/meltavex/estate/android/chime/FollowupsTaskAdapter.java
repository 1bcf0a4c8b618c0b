/*
 * Shows a list of follow-up task items in a RecyclerView and hands the drawing of each row to a
 * registered render object. Callers register renders with addRender and supply data with setItems.
 * When a row is bound, the adapter looks up the first render whose event class matches that item's
 * class and lets it fill the shared row layout.
 */
package com.meltavex.estate.android.chime;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.view.recyclerView.RvEvent;
import com.meltavex.estate.android.view.recyclerView.RvEventRender;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;

import java.util.ArrayList;
import java.util.List;

public class FollowupsTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Owned by the adapter; setItems copies into it rather than keeping the caller's list.
     */
    private ArrayList<ItemBase> items = new ArrayList<>();
    private List<RvEventRender<?>> renders = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chime_task_item, parent, false);
        // Every view type gets the same layout, so viewType is ignored here; the empty anonymous
        // body is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view)
        {};
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // With no matching render, the row keeps whatever the inflated layout or a recycled view
        // already shows.
        RvEventRender render = findRender(getItem(position));
        if (render != null) {
            render.bindView(holder.itemView, position, this, this.items);
        }

    }


    public ItemBase getItem(int position) {
        return items.get(position);
    }
    /**
     * Returns the first registered render whose event class is the item's runtime class or a
     * subtype of it, so registration order decides ties; returns null when none match.
     */
    public RvEventRender findRender(RvEvent event) {
        for(RvEventRender<?> e : renders) {
            if (event.getClass().isAssignableFrom(e.getEventClass())) {
                return e;
            }
        }
        return null;
    }
    public void addRender(@NonNull RvEventRender<?> render) {
        this.renders.add(render);
    }
    @Override
    public int getItemViewType(int position) {
        // Non-TaskInfo items all map to the UNASSIGNED value.
        if(items.get(position) instanceof TaskInfo){
            return ((TaskInfo) items.get(position)).way;
        }else{
            return LeadTaskFinishWay.UNASSIGNED.value;
        }
    }
    /**
     * A null argument leaves the list empty, and the whole list is redrawn either way.
     */
    public void setItems(ArrayList<ItemBase> ITEMS) {
        this.items.clear();
        if (ITEMS != null) {
            this.items.addAll(ITEMS);
        }
        notifyDataSetChanged();
    }
}

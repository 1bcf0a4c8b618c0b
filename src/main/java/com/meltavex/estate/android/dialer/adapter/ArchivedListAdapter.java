/*
 * Binds archived call lists to rows showing a progress ring, a title and an archive date. The
 * adapter works in two modes. Outside select mode, a tap opens the list's detail screen. In select
 * mode, a tap toggles the row's checkbox and updates three pieces of shared state: a
 * position-keyed checked map and two parallel lists of selected ids and entities. Callers read
 * that state through the getters. setStatusView must be called before any select-mode tap, because
 * the click handler enables or disables that view.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.CallListEntity;
import com.meltavex.estate.android.dialer.view.CallListDetailTabFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.view.RoundProgressBar;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArchivedListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater layoutInflater;

    private ArrayList<CallListEntity> entities;

    private int finishedColor;

    private int terminatedColor;

    private int unselectedColor;

    /**
     * Written only by onCreateViewHolder, so it holds the most recently inflated row.
     */
    private View currentView = null;

    private ViewHolder holder;

    private Drawable itemSelector;

    private boolean selectMode = false;

    /**
     * Kept in step with selectedEntities by the click handler, and an id is added only if it is
     * not already present.
     */
    List<Long> selectedIds = new ArrayList<>();
    List<CallListEntity> selectedEntities = new ArrayList<>();

    /**
     * Keys are adapter positions, not ids, and setEntities leaves this map as it is, so an entry
     * follows whichever row later sits at that position.
     */
    private Map<Integer, Boolean> checkedStates = new HashMap<>();

    private TextView statusView;

    String finishedStatus;

    String terminatedStatus;

    String notAvailableText;

    /**
     * Does not notify the adapter, so checkboxes already on screen keep their look until they are
     * next bound.
     */
    public void clearSelections() {
        checkedStates.clear();
        selectedIds.clear();
        selectedEntities.clear();
    }

    /**
     * Returns the live list, so changes made by the caller also change the adapter's selection.
     */
    public List<Long> getSelectedIds() {
        return selectedIds;
    }

    public List<CallListEntity> getSelectedEntities() {
        return selectedEntities;
    }

    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public ArchivedListAdapter(BaseActivity context) {
        this.context = context;
        this.layoutInflater = context.getLayoutInflater();
        // The field has no initializer, so this branch always runs and the adapter always starts
        // with an empty list.
        if (entities == null) {
            entities = new ArrayList<>();
        }
        initResources();
    }

    private void initResources() {
        finishedColor = ContextCompat.getColor(context, R.color.common_color_4fe599);
        terminatedColor = ContextCompat.getColor(context, R.color.common_color_6bcbff);
        unselectedColor = ContextCompat.getColor(context, R.color.common_color_ebecf1);
        itemSelector = context.getResources().getDrawable(R.drawable.nim_common_list_item_selector);
        // Strings are read through the application context, while colors and the drawable use the
        // activity passed in.
        finishedStatus = EstateApplication.getContext().getResources().getString(R.string.archived_list_status_finished);
        terminatedStatus = EstateApplication.getContext().getResources().getString(R.string.archived_list_status_terminated);
        notAvailableText = EstateApplication.getContext().getResources().getString(R.string.N_A);

    }

    @Override
    public int getItemCount() {
        if (entities != null) {
            return entities.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final CallListEntity entity = entities.get(position);

        final ViewHolder viewHolder = (ViewHolder) holder;

        // The first row hides its top divider so no line appears above the list.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.GONE);
        } else {
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }

        int size = entity.getSize();
        int progressSize = entity.getNumberOfContacts();

        // The ring max is the list size and its label is contacted/size; for example, 7 of 10
        // shows "7/10" in the terminated color, and 10 of 10 shows the finished color.
        viewHolder.progressBar.setMax(size);
        viewHolder.progressBar.setText(progressSize + "/" + size);
        // A size of 0 with 0 contacts also counts as finished here.
        if (size <= progressSize) {
            viewHolder.progressBar.setCricleProgressColor(finishedColor);
        } else {
            viewHolder.progressBar.setCricleProgressColor(terminatedColor);
        }
        viewHolder.progressBar.setProgress(progressSize);

        viewHolder.nameText.setText(TextUtils.isEmpty(entity.getTitle()) ? notAvailableText : entity.getTitle());

        if (!TextUtils.isEmpty(entity.getStatus())) {
            // Any status other than the localized finished string, as long as it is non-empty,
            // gets the terminated wording; an empty status shows N/A instead of a date.
            if (entity.getStatus().equals(finishedStatus)) {
                viewHolder.archivedTimeText.setText(context.getResources().getString(R.string.archived_list_finished,
                        DateFormat.formatMonthDayYear(entity.getArchivedTime())));
            } else {
                viewHolder.archivedTimeText.setText(context.getResources().getString(R.string.archived_list_terminated,
                        DateFormat.formatMonthDayYear(entity.getArchivedTime())));
            }
        } else {
            viewHolder.archivedTimeText.setText(notAvailableText);
        }

        if (selectMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }

        // A new listener is made on every bind and captures the position and entity from that
        // bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectMode) {
                    if (viewHolder.checkBox.isChecked()) {
                        viewHolder.checkBox.setChecked(false);
                        checkedStates.put(position, false);
                        // The outer check keeps selectedIds and selectedEntities from being
                        // changed when the id was never recorded.
                        if (selectedIds.contains(entity.getCallListId())) {
                            // Boxing with Long.valueOf selects remove(Object), so the id is
                            // removed by value rather than treated as an index.
                            selectedIds.remove(Long.valueOf(entity.getCallListId()));
                            selectedEntities.remove(entity);
                        }
                    } else {
                        viewHolder.checkBox.setChecked(true);
                        checkedStates.put(position, true);
                        if (!selectedIds.contains(entity.getCallListId())) {
                            selectedIds.add(entity.getCallListId());
                            selectedEntities.add(entity);
                        }
                    }
                    // The status view is enabled only while at least one id is selected.
                    if (selectedIds.size() <= 0) {
                        statusView.setEnabled(false);
                    } else {
                        statusView.setEnabled(true);
                    }
                    // Rebinds every row so the archiveItem highlight follows the new checked
                    // state.
                    notifyDataSetChanged();
                } else {
                    // The detail screen receives the result of clone rather than the bound entity.
                    CallListEntity entityCopy = (CallListEntity) entity.clone();
                    CallListDetailTabFragment.startFrom(context, entityCopy, CallListDetailTabFragment.FROM_ARCHIVED);
                }
                // The event is logged on every tap, in both modes.
                GaProvider.logFirebaseEvent("Call","Call_more_archivedList_list");
            }
        });

        // Missing positions default to false, so the unboxing reads below never see null.
        if (checkedStates.get(position) == null) {
            checkedStates.put(position, false);
        }
        viewHolder.checkBox.setChecked(checkedStates.get(position));

        // The row highlight shows only in select mode, even when the map marks the position as
        // checked.
        if (selectMode && checkedStates.get(position)) {
            viewHolder.archiveItem.setSelected(true);
        } else {
            viewHolder.archiveItem.setSelected(false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = layoutInflater.inflate(R.layout.dialer_archived_list_item, parent, false);
        holder = new ViewHolder(currentView);
        return holder;
    }

    public void setStatusView(TextView statusView) {
        this.statusView = statusView;
    }

    /**
     * Copies the elements into the adapter's own list; a null or empty argument leaves the list
     * empty, and the selection state is kept.
     */
    public void setEntities(List<CallListEntity> entities) {
        if (this.entities.size() > 0) {
            this.entities.clear();
        }
        if (entities != null && entities.size() > 0) {
            this.entities.addAll(entities);
        }
        notifyDataSetChanged();
    }

    /**
     * Rebinds all rows so checkboxes appear or disappear; the current selection is not cleared.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        RoundProgressBar progressBar;

        TextView nameText;

        TextView archivedTimeText;

        CheckBox checkBox;

        View topLine;

        RelativeLayout archiveItem;

        public ViewHolder(View view) {
            super(view);
            progressBar = (RoundProgressBar) view.findViewById(R.id.list_finished_status);
            nameText = (TextView) view.findViewById(R.id.call_list_name);
            archivedTimeText = (TextView) view.findViewById(R.id.list_archived_time);
            checkBox = (CheckBox) view.findViewById(R.id.check_delete);
            topLine = view.findViewById(R.id.top_line);
            archiveItem = (RelativeLayout) view.findViewById(R.id.archive_item);
        }

    }

}

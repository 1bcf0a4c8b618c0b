/*
 * Lists the lead sort options as tappable rows in a RecyclerView. The selected option is drawn in
 * the highlight color and every other option in the normal color. The option list is fixed in the
 * constructor from SettingManager, so Score appears only when lead scores are shown. A tap is only
 * passed on to the PeopleSorter given to setSorter. The highlight moves only when setSelectedSort
 * is called, which stores the choice and rebinds every row.
 */
package com.meltavex.estate.android.people.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.people.model.LeadSortEnum;

import java.util.Arrays;
import java.util.List;

public class PeopleSortAdapter extends RecyclerView.Adapter<PeopleSortAdapter.ViewHolder>{
    private Context context;
    private List<LeadSortEnum> sortTypes;
    /**
     * Null until setSelectedSort is called; while null, no row is highlighted.
     */
    private LeadSortEnum selectedSort;
    private final int normalColor;
    private final int selectedColor;
    private PeopleSorter sorter;

    public PeopleSortAdapter(Context context){
        this.context = context;
        this.normalColor = this.context.getResources().getColor(R.color.common_color_515666);
        this.selectedColor = this.context.getResources().getColor(R.color.common_color_2492Fc);
        // With scores shown there are six options, otherwise five; the order in these arrays is
        // the row order on screen.
        if(SettingManager.getInstance().isShowLeadScore()){
            sortTypes = Arrays.asList(new LeadSortEnum[]{
                    LeadSortEnum.CreateTime, LeadSortEnum.AssignTime, LeadSortEnum.LastContact,
                    LeadSortEnum.Score, LeadSortEnum.A2Z, LeadSortEnum.LastActivity});
        }else {
            sortTypes = Arrays.asList(new LeadSortEnum[]{
                    LeadSortEnum.CreateTime, LeadSortEnum.AssignTime,
                    LeadSortEnum.LastContact, LeadSortEnum.A2Z,LeadSortEnum.LastActivity});
        }
    }

    @Override
    public int getItemCount() {
        return sortTypes.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LeadSortEnum sortType = sortTypes.get(position);
        // A new listener is set on every bind, so a recycled row reports the option at its current
        // position. With no sorter set, the tap does nothing, and the tap never changes
        // selectedSort by itself.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sorter != null) {
                    sorter.onSortSelected(sortType);
                }
            }
        });
        holder.sortTypeText.setText(sortType.getDescription());
        if (selectedSort != null && sortType == selectedSort){
            holder.sortTypeText.setTextColor(selectedColor);
        }else {
            holder.sortTypeText.setTextColor(normalColor);
        }
        // Only the first row hides its divider, so lines appear between rows but not above the top
        // one.
        if (position == 0){
            holder.dividedLine.setVisibility(View.GONE);
        } else {
            holder.dividedLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.people_sort_popup_item, parent, false));
    }

    public void setSelectedSort(LeadSortEnum selectedSort) {
        this.selectedSort = selectedSort;
        // Every row's text color depends on selectedSort, so the whole list is rebound rather than
        // just the old and new rows.
        notifyDataSetChanged();
    }

    public void setSorter(PeopleSorter sorter) {
        this.sorter = sorter;
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        private View dividedLine;
        private TextView sortTypeText;
        private LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root view must be a LinearLayout, or this cast throws
            // ClassCastException.
            this.container = (LinearLayout) itemView;
            this.dividedLine = itemView.findViewById(R.id.divided_line);
            this.sortTypeText = (TextView) itemView.findViewById(R.id.sort_type);
        }
    }

    public interface PeopleSorter{
        void onSortSelected(LeadSortEnum sortType);
    }
}

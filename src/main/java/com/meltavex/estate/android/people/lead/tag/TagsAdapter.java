/*
 * Shows tag rows in a RecyclerView, each bound through LeadTagItemBinding to a LeadTagInfo, and
 * flips a tag's selected flag when its row is clicked. setTags replaces the whole list and records
 * the search keyword, which decides whether the adapter writes the plain tag name itself.
 */
package com.meltavex.estate.android.people.lead.tag;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.databinding.LeadTagItemBinding;
import com.meltavex.estate.android.people.model.LeadTagInfo;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagsAdapter.ViewHolder> {

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public LeadTagItemBinding getBinding() {
            return binding;
        }

        public void setBinding(LeadTagItemBinding binding) {
            this.binding = binding;
        }

        private LeadTagItemBinding binding;
    }

    /**
     * Holds references to the caller's LeadTagInfo objects rather than copies, so a selection
     * toggled here is what TagViewModel.getSelectedTags later reads.
     */
    private List<LeadTagInfo> items = new ArrayList<>();

    private String searchKeyword;

    private Context context;

    public TagsAdapter(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LeadTagInfo item = items.get(position);
        LeadTagItemBinding binding = holder.getBinding();
        if (binding != null) {
            binding.setInfo(item);
            // A fresh listener is bound on each bind and captures this position's item, so a
            // recycled row toggles the tag it now shows.
            binding.setListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                    } else {
                        item.setSelected(true);
                    }
                }
            });

            // With no keyword the plain name is written directly; while searching, the text is
            // left to whatever the binding set from the item.
            if (TextUtils.isEmpty(searchKeyword)) {
                binding.nameText.setText(item.getTagName());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LeadTagItemBinding bd = DataBindingUtil.inflate(
                LayoutInflater.from(context), R.layout.lead_tag_item_layout, parent, false);
        ViewHolder holder = new ViewHolder(bd.getRoot());
        holder.setBinding(bd);
        return holder;
    }


    public void setTags(List<LeadTagInfo> tags, String keyword) {
        items.clear();
        searchKeyword = keyword;
        if (tags != null && tags.size() > 0) {
            items.addAll(tags);
        }
        // Redraws every row, since the list may be replaced wholesale on each keystroke.
        notifyDataSetChanged();
    }
}

/*
 * Shows a flat list of section headers and contact rows as a grid, where each header fills a whole
 * row and each contact takes one column. The items list is kept by reference, so the caller edits
 * it and then calls a notify method to redraw. Contact rows look different in three select modes,
 * and a search keyword, when set, is highlighted in the names. Clicks and header toggle changes
 * are passed straight to the two listeners given in the constructor, and the adapter holds no
 * selection state of its own.
 */
package com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Section;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.contact.core.item.ChatContactItem;
import com.meltavex.estate.uikit.contact.core.item.GroupTextLeadItem;
import com.meltavex.estate.uikit.recent.Entity.ChatContactSection;

import java.util.ArrayList;

/**
 * The view type of each row is its layout resource id, so onCreateViewHolder can inflate it
 * directly and the ViewHolder can tell which child views to look up.
 */
public class ChatContactSelectAdapter extends RecyclerView.Adapter<ChatContactSelectAdapter.ViewHolder> {
    private final Context context;
    private final ItemClickListener itemClickListener;
    private final SectionStateChangeListener sectionStateListener;
    /**
     * Each entry must be a Section or a ChatContactItem. Headers must also be ChatContactSection,
     * because binding casts them without checking.
     */
    private ArrayList<Object> items;
    private LoadOptions loadOptions;
    /**
     * An empty or null keyword shows plain names. Any other value is highlighted on the next bind.
     */
    private String keyword;
    /**
     * 1 shows checkboxes for multi-select, 0 hides them, and 2 adds lead icons and stage text. Any
     * other value leaves the checkbox as the recycled view had it.
     */
    private int selectMode;

    public ChatContactSelectAdapter(final Context context, ArrayList<Object> items, final GridLayoutManager layoutManager, ItemClickListener itemClickListener, SectionStateChangeListener sectionStateListener, int selectMode) {
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.sectionStateListener = sectionStateListener;
        this.items = items;
        loadOptions = new LoadOptions();
        loadOptions.imageOnFail = R.drawable.ic_chat_contact_avatar_default;
        loadOptions.stubImage = R.drawable.ic_chat_contact_avatar_default;
        // Sections take the whole row, items take a single column
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With a span count of 3, a header returns 3 and fills the row, while contacts
                // return 1, so three of them share a row.
                return isSectionAt(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        this.selectMode = selectMode;
    }

    private boolean isSectionAt(int index) {
        return items.get(index) instanceof Section;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionAt(position) ? R.layout.layout_sectioned_expandable_section : R.layout.layout_sectioned_expandable_item;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Uses the type saved in the holder rather than asking again, so the cast below always
        // matches the views that were looked up.
        int viewType = holder.viewType;
        switch (viewType) {
            case R.layout.layout_sectioned_expandable_item: {
                final ChatContactItem contactItem = (ChatContactItem) items.get(position);
                // highlightKeyword gets the color resource id, not a resolved color. A null or
                // empty result falls back to an empty string.
                if (!TextUtils.isEmpty(keyword)) {
                    SpannableString spannableString = StringUtil.highlightKeyword(contactItem.name, keyword, R.color.common_color_2c9af7);
                    holder.nameText.setText(TextUtils.isEmpty(spannableString) ? "" : spannableString);
                } else {
                    holder.nameText.setText(TextUtils.isEmpty(contactItem.name) ? "" : contactItem.name);
                }
                // An empty headUrl loads the default avatar drawable through the drawable scheme,
                // so a recycled view never keeps the last contact's photo.
                if (!TextUtils.isEmpty(contactItem.headUrl)) {
                    holder.headImage.loadImage(contactItem.headUrl, loadOptions, null);
                } else {
                    holder.headImage.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.ic_chat_contact_avatar_default)));
                }
                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The checkbox's enabled state, set further down, decides whether the row
                        // can be picked. Already selected or excluded contacts reach the else
                        // branch.
                        if (holder.checkBox.isEnabled()) {
                            itemClickListener.onItemClick(contactItem, position);
                            // Reads isCandidate after the listener has run, so the box shows
                            // whatever state the listener left on the item.
                            holder.checkBox.setChecked(contactItem.isCandidate);
                        } else {
                            // The toast is only shown for excluded contacts that are not already
                            // selected. Clicks on selected rows do nothing.
                            if (contactItem.isExcluded && !contactItem.isSelected) {
                                Methods.showToast(R.string.tip_can_not_contact_without_virtual_number, false);
                            }
                        }
                    }
                });

                if (selectMode == 1) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(contactItem.isCandidate || contactItem.isSelected);
                    // A contact that is already selected shows as checked but is locked, so it
                    // can't be unticked from here.
                    holder.checkBox.setEnabled(!contactItem.isSelected && !contactItem.isExcluded);
                    holder.nameText.setEnabled(!contactItem.isExcluded);
                } else if (selectMode == 0) {
                    holder.checkBox.setVisibility(View.GONE);
                    holder.nameText.setEnabled(!contactItem.isExcluded);
                    holder.checkBox.setEnabled(!contactItem.isExcluded);
                } else if (selectMode == 2) {
                    // In mode 2 every contact must be a GroupTextLeadItem. Any other
                    // ChatContactItem throws a ClassCastException here.
                    GroupTextLeadItem groupTextLeadItem = (GroupTextLeadItem) contactItem;
                    bindLeadState(groupTextLeadItem, holder);
                }
                // Hides the divider only under the final entry of the whole list, not at the end
                // of each section.
                if (position == getItemCount() - 1) {
                    holder.bottomLine.setVisibility(View.GONE);
                } else {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
            }
            break;
            case R.layout.layout_sectioned_expandable_section: {
                // The position captured here is passed to onSectionClick, so a listener that uses
                // it gets the position from the time of binding.
                final ChatContactSection section = (ChatContactSection) items.get(position);
                holder.sectionTitle.setText(section.title);
                // The title shows as enabled when the section is open or has expandable set.
                holder.sectionTitle.setEnabled(section.expandable || section.expanded);

                holder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClickListener.onSectionClick(section, position);
                    }
                });

                // expandable decides whether the toggle can be used at all. expanded is its checked
                // state.
                holder.sectionToggle.setEnabled(section.expandable);
                // The old listener is removed first so that setChecked during recycling doesn't
                // report a state change for this section, or for the section the view showed
                // before.
                holder.sectionToggle.setOnCheckedChangeListener(null);
                holder.sectionToggle.setChecked(section.expanded);

                holder.sectionToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The toggle only reports the new state. The helper listening here changes
                        // expanded and rebuilds the list.
                        sectionStateListener.onSectionStateChanged(section, isChecked);
                    }
                });
                // count is used as a drawable resource id. Zero clears the image, and any other
                // value is shown with the same enabled rule as the title.
                if (section.count != 0) {
                    holder.sectionImage.setImageResource(section.count);
                    holder.sectionImage.setEnabled(section.expandable || section.expanded);
                } else {
                    holder.sectionImage.setImageDrawable(null);
                }
            }
            break;
        }
    }

    /**
     * Sets which lead icons show, the stage text, and the checkbox for mode 2. Unlike mode 1,
     * excluded contacts can still be ticked here.
     */
    private void bindLeadState(GroupTextLeadItem item, ViewHolder holder) {
        // BUYER_AND_SELLER shows two icons at once. A leadType that matches no branch leaves all
        // three icons as the recycled view had them.
        if (item.leadType == LeadTypeEnum.OTHER.getId()) {
            holder.buyerIcon.setVisibility(View.GONE);
            holder.sellerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.GONE);
        } else if (item.leadType == LeadTypeEnum.BUYER.getId()) {
            holder.buyerIcon.setVisibility(View.VISIBLE);
            holder.sellerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.GONE);
        } else if (item.leadType == LeadTypeEnum.SELLER.getId()) {
            holder.buyerIcon.setVisibility(View.GONE);
            holder.sellerIcon.setVisibility(View.VISIBLE);
            holder.renterIcon.setVisibility(View.GONE);
        } else if (item.leadType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
            holder.buyerIcon.setVisibility(View.VISIBLE);
            holder.sellerIcon.setVisibility(View.VISIBLE);
            holder.renterIcon.setVisibility(View.GONE);
        } else if (item.leadType == LeadTypeEnum.RENTER.getId()) {
            holder.buyerIcon.setVisibility(View.GONE);
            holder.sellerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(item.stage)) {
            holder.pipelineText.setText(item.stage);
            holder.pipelineText.setVisibility(View.VISIBLE);
        } else {
            holder.pipelineText.setVisibility(View.GONE);
        }

        // Checked when the item is a candidate or already selected, but only locked when selected,
        // the same as mode 1 without the exclusion rule.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(item.isCandidate || item.isSelected);
        holder.checkBox.setEnabled(!item.isSelected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout id from getItemViewType, and the holder also keeps it for binding.
        return new ViewHolder(LayoutInflater.from(context).inflate(viewType, parent, false), viewType);
    }

    /**
     * Only saved here. The caller has to trigger a rebind for the change to show.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * One holder class serves both row kinds. The fields for the other kind stay null, so binding
     * code must check viewType before touching them.
     */
    protected static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView sectionTitle;
        public TextView nameText;
        public RoundedImageView headImage;
        public CheckBox checkBox;
        public ImageView sellerIcon;
        public ImageView renterIcon;
        public ImageView buyerIcon;
        public TextView pipelineText;
        public View bottomLine;
        public ToggleButton sectionToggle;
        public int viewType;
        public View rootView;
        public ImageView sectionImage;

        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            this.viewType = viewType;
            this.rootView = itemView;
            // Any view type other than the item layout is treated as a header.
            if (viewType == R.layout.layout_sectioned_expandable_item) {
                nameText = (TextView) itemView.findViewById(R.id.tv_name);
                headImage = (RoundedImageView) itemView.findViewById(R.id.img_head);
                checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
                buyerIcon = (ImageView) itemView.findViewById(R.id.lead_type_buyer);
                sellerIcon = (ImageView) itemView.findViewById(R.id.lead_type_seller);
                renterIcon = (ImageView) itemView.findViewById(R.id.lead_type_renter);
                pipelineText = (TextView) itemView.findViewById(R.id.tv_lead_pipeline);
                bottomLine = itemView.findViewById(R.id.bottom_line);
            } else {
                sectionTitle = (TextView) itemView.findViewById(R.id.text_section);
                sectionToggle = (ToggleButton) itemView.findViewById(R.id.toggle_button_section);
                sectionImage = (ImageView) itemView.findViewById(R.id.type_img_section);

            }
        }
    }
}

/*
 * Backs a contact picker list of ChatContactItem rows. setItems or setItemsWithKeyword fill the
 * list. onBindViewHolder draws each row with a name (highlighted when a keyword is set), an avatar
 * and a checkbox whose behaviour depends on the displayMode fixed at construction. A tap goes
 * through handleContactClick, which refuses leads whose phone is missing, a landline, or marked
 * bad or do-not-contact, and otherwise forwards the item to the ItemClickListener when the row's
 * checkbox is enabled. findItemById looks up a row by id, and clearItems empties the list.
 */
package com.meltavex.estate.uikit.contact.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneType;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.adapters.ItemClickListener;
import com.meltavex.estate.android.ui.sectionedExpandableGridLayout.models.Item;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.contact.core.item.ChatContactItem;
import com.meltavex.estate.uikit.contact.core.item.GroupTextLeadItem;

import java.util.ArrayList;

public class SelectContactAapter extends RecyclerView.Adapter<SelectContactAapter.ViewHolder> {

    /**
     * Entries are typed as Object, but onBindViewHolder casts each one to ChatContactItem, so
     * every entry must be of that type.
     */
    private ArrayList<Object> items = null;
    private String searchKeyword;
    private Context context;
    private LoadOptions imageOptions;
    private final ItemClickListener itemClickListener;
    /**
     * Set once in the constructor and read on every bind; a value other than 0, 1 or 2 leaves the
     * checkbox and icons as the layout or a reused holder had them.
     */
    private int displayMode;

    public SelectContactAapter(Context context, ItemClickListener itemClickListener, int displayMode) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.context = context;
        this.imageOptions = new LoadOptions();
        this.itemClickListener = itemClickListener;
        this.imageOptions.imageOnFail = R.drawable.ic_chat_contact_avatar_default;
        this.imageOptions.stubImage = R.drawable.ic_chat_contact_avatar_default;
        this.displayMode = displayMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Always notifies, even when the list was already empty, so the view redraws in either case.
     */
    public void clearItems() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Linear scan that skips non-contact entries and returns the first ChatContactItem whose id
     * matches, or null if none does; TextUtils.equals treats a null id and a null argument as
     * equal.
     */
    public Object findItemById(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof ChatContactItem && TextUtils.equals(((ChatContactItem) items.get(i)).id,id)) {
                return items.get(i);
            }
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ChatContactItem item = (ChatContactItem) items.get(position);
        // With a null or empty keyword the plain name is shown; a null highlight result or name
        // shows as empty text.
        if (!TextUtils.isEmpty(searchKeyword)) {
            SpannableString string = StringUtil.highlightKeyword(item.name, searchKeyword, R.color.common_color_2492Fc);
            holder.nameText.setText(TextUtils.isEmpty(string) ? "" : string);
        } else {
            holder.nameText.setText(TextUtils.isEmpty(item.name) ? "" : item.name);
        }
        if (!TextUtils.isEmpty(item.headUrl)) {
            holder.headImage.loadImage(item.headUrl, imageOptions, null);
        } else {
            holder.headImage.loadImage(RecyclingUtils.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.ic_chat_contact_avatar_default)));
        }
        // The lambda captures this bind's item and holder, so the click handler works with the
        // checkbox state set further down.
        holder.rootView.setOnClickListener((View view) -> {
            handleContactClick(item, holder, position, view);
        });

        // displayMode: 1 = selectable with checkbox, 0 = no checkbox, 2 = lead item with type icons
        if (displayMode == 1) {
            // A row is checked when it is a candidate or already selected, and it is disabled when
            // selected or excluded. So an already selected contact shows a checked box that cannot
            // be toggled.
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.isCandidate || item.isSelected);
            holder.checkBox.setEnabled(!item.isSelected && !item.isExcluded);
            holder.nameText.setEnabled(!item.isExcluded);
        } else if (displayMode == 0) {
            holder.checkBox.setVisibility(View.GONE);
            holder.nameText.setEnabled(!item.isExcluded);
            holder.checkBox.setEnabled(!item.isExcluded);
        } else if (displayMode == 2) {
            // In this mode every item must be a GroupTextLeadItem for the cast; the lead binder
            // also shows and sets the checkbox itself.
            bindLeadType((GroupTextLeadItem) item, holder);
        }
        // Only the last row hides its bottom line; with 4 items, position 3 hides it.
        if (position == getItemCount()-1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_sectioned_expandable_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces the contents with the given list, which must be non-null because addAll is called
     * on it directly. It resets the keyword to empty, so names show unhighlighted.
     */
    public void setItems(ArrayList<Item> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        if (this.items.size() > 0) {
            this.items.clear();
        }
        this.items.addAll(items);
        setSearchKeyword("");
        notifyDataSetChanged();
    }

    /**
     * A null or empty list leaves the adapter empty, but the keyword is still stored and the view
     * redraws.
     */
    public void setItemsWithKeyword(ArrayList<Item> items, String key) {
        this.items.clear();
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        setSearchKeyword(key);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the keyword only takes effect at the next bind or when a set method
     * redraws.
     */
    public void setSearchKeyword(String key) {
        searchKeyword = key;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView nameText;
        public RoundedImageView headImage;
        public CheckBox checkBox;
        public ImageView buyerIcon, sellerIcon, renterIcon;
        public TextView pipelineText;
        public View bottomLine;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.nameText = (TextView) itemView.findViewById(R.id.tv_name);
            this.headImage = (RoundedImageView) itemView.findViewById(R.id.img_head);
            this.checkBox = (CheckBox) itemView.findViewById(R.id.check_box);
            this.buyerIcon = (ImageView) itemView.findViewById(R.id.lead_type_buyer);
            this.sellerIcon = (ImageView) itemView.findViewById(R.id.lead_type_seller);
            this.renterIcon = (ImageView) itemView.findViewById(R.id.lead_type_renter);
            this.pipelineText = (TextView) itemView.findViewById(R.id.tv_lead_pipeline);
            this.bottomLine = itemView.findViewById(R.id.bottom_line);
        }
    }

    private void bindLeadType(GroupTextLeadItem item, ViewHolder holder) {
        // Each matched type sets all three icons; buyer-and-seller is the only type that shows
        // two.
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

        // An empty stage makes the text INVISIBLE rather than GONE, so it keeps its space and rows
        // stay aligned.
        if (!TextUtils.isEmpty(item.stage)) {
            holder.pipelineText.setText(item.stage);
            holder.pipelineText.setVisibility(View.VISIBLE);
        } else {
            holder.pipelineText.setVisibility(View.INVISIBLE);
        }

        // Unlike mode 1, the box here is disabled only for selected items; isExcluded is not
        // checked.
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(item.isCandidate || item.isSelected);
        holder.checkBox.setEnabled(!item.isSelected);
    }

    /**
     * The phone checks run in order, and the first match shows a toast and stops, so a lead with
     * no phone only gets the no-number message even if its state is also bad.
     */
    private void handleContactClick(ChatContactItem item, ViewHolder holder, int position, View view) {
        if (TextUtils.isEmpty(item.phone)) {
            Methods.showToast("The lead has no phone numbers.", false);
        } else if(LeadPhoneType.LANDLINE.getName().equalsIgnoreCase(item.phoneType)){
            Methods.showToast("The lead’s number is listed as Landline. Avoid sending texts to this number.", false);
        } else if (LeadPhoneState.BAD.getValue() == item.phoneState) {
            Methods.showToast("The lead’s number is listed as Bad Number. Avoid sending texts to this number.", false);
        } else if(LeadPhoneState.NDCNUM.getValue() == item.phoneState) {
            Methods.showToast("The lead’s number is listed as DNC Number. Avoid sending texts to this number.", false);
        } else if(LeadPhoneState.DNCCONT.getValue() == item.phoneState) {
            Methods.showToast("The lead’s number is listed as DNC Contact. Avoid sending texts to this number.", false);
        } else if(holder.checkBox.isEnabled()) {
            itemClickListener.onItemClick(item, position);
            // Reads isCandidate after the listener returns, so the box shows whatever candidate
            // state the listener left on the item.
            holder.checkBox.setChecked(item.isCandidate);
        } else if(item.isExcluded && !item.isSelected) {
            Methods.showToast(R.string.tip_can_not_contact_without_virtual_number, false);
        }
    }
}

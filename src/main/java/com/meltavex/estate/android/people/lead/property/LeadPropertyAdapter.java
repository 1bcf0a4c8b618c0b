/*
 * Renders a lead's properties as list rows. Each bind fills the address, label, status, price,
 * type, a beds/baths/sqft/lot summary, a note and a mailing-address marker, hiding the parts that
 * have no data. The fragment supplies the list and a name label through setProperties, which
 * redraws every row. Row taps go to the OnClickListener registered with setOnItemClickListener.
 */
package com.meltavex.estate.android.people.lead.property;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.property.LeadPropertyLabel;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.entity.PropertyInfos;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;
import com.meltavex.estate.android.utils.NumFormatUtil;
import com.meltavex.estate.android.utils.StringUtils;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

public class LeadPropertyAdapter extends RecyclerView.Adapter<LeadPropertyAdapter.ViewHolder> {
    /**
     * Starts empty, so the adapter shows zero rows until setProperties is called.
     */
    private List<PropertyInfos.PropertyInfo> properties = Collections.emptyList();

    private OnClickListener listener;

    /**
     * Used only as input to the note fallback in onBindViewHolder, and may be null.
     */
    private String labelText;

    public void setProperties(List<PropertyInfos.PropertyInfo> properties, String labelText) {
        this.properties = properties;
        this.labelText = labelText;
        // Rebinds every row with no diffing; the given list is stored as is and read on every
        // later bind.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lead_property, parent, false));
    }

    @Override
    public int getItemCount() {
        return properties.size();
    }

    private void onItemClick(PropertyInfos.PropertyInfo propertyInfo, View view) {
        // Taps are ignored until a listener is set.
        if (listener != null) listener.onPropertyClick(propertyInfo);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String mNoeLabel;

        PropertyInfos.PropertyInfo property = properties.get(position);
        holder.mTvStreetAddress.setText(ModuleProvider.getInstance().getLeadPropertyRepo().buildListingTitle(property));
        holder.mTvAddress.setText(ModuleProvider.getInstance().getLeadPropertyRepo().formatAddress(property));
        holder.mLayoutLabel.setVisibility(TextUtils.isEmpty(property.getLabel()) ? View.GONE : View.VISIBLE);
        holder.mTvLabel.setText(property.getLabel());
        holder.mTvStatus.setText(property.getListingStatus());
        // A price of zero or less gives empty text and hides the view; otherwise the price is
        // formatted with a leading "$".
        String price = property.getPrice() <= 0 ? "" :
                "$" + StringUtils.formatNumber(new BigDecimal(property.getPrice()));
        holder.mTvPrice.setText(price);
        holder.mTvPrice.setVisibility(property.getPrice() <= 0 ? View.GONE : View.VISIBLE);
        holder.mTvPropertyType.setText(property.getPropertyType());
        holder.mTvPropertyType.setVisibility(TextUtils.isEmpty(property.getPropertyType()) ? View.GONE : View.VISIBLE);

        // Each figure becomes "-" when it is zero or less. Example: 3 beds, 0 baths, 0 sqft and 0
        // lot gives "3 beds | - baths | - sqft | - lot".
        String info = String.format("%s beds | %s baths | %s sqft | %s lot",
                property.getBedRooms() > 0 ? property.getBedRooms() + "" : "-",
                property.getBathRooms() <= 0 ? "-" :  LeadDetailUtil.trimTrailingZeros(String.valueOf(property.getBathRooms())),
                property.getSquareFeet() > 0 ? NumFormatUtil.formatLong(property.getSquareFeet()) : "-",
                property.getLotSize() > 0 ? LeadDetailUtil.trimTrailingZeros(NumFormatUtil.formatDouble(property.getLotSize())) : "-");


        SpannableStringBuilder spannable = new SpannableStringBuilder(info);

        // Starting at -1 makes the first search begin at index 0. Each pass colors one "|" with a
        // fixed color and searches again just past it, and the loop stops when indexOf returns -1.
        int fromIndex = -1;
        while (true) {
            fromIndex = info.indexOf("|", fromIndex + 1);
            if (fromIndex == -1) {
                break;
            }
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFE1E2E6);
            spannable.setSpan(colorSpan, fromIndex, fromIndex + 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        holder.mTvRoomss.setText(spannable);

        // A note the user entered wins. Otherwise a note is built from the property, the
        // fragment's name label and the creation time, and the view is hidden if that note is
        // empty.
        if (TextUtils.isEmpty(property.getNote())) {
            mNoeLabel = LeadPropertyLabel.getNoteLabel(property, labelText, property.getCreatedTime());
            if (!TextUtils.isEmpty(mNoeLabel)) {
                holder.mTvNote.setVisibility(View.VISIBLE);
                holder.mTvNote.setText(mNoeLabel);
            } else {
                holder.mTvNote.setVisibility(View.GONE);
            }
        } else {
            holder.mTvNote.setText(property.getNote());
            holder.mTvNote.setVisibility(View.VISIBLE);
        }
        // The lambda captures this position's property, so a recycled row reports the property it
        // was last bound to.
        holder.itemView.setOnClickListener(view -> onItemClick(property, view));

        // The marker shows only when the property is a mailing address and its label is not itself
        // a mailing label.
        if (!LeadPropertyLabel.isMailingLabel(property.getLabel()) && property.isMailingAddress()) {
            holder.mLayoutMailingAddress.setVisibility(View.VISIBLE);
        } else {
            holder.mLayoutMailingAddress.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_note)
        TextView mTvStreetAddress, mTvLabel, mTvStatus, mTvAddress, mTvPrice, mTvPropertyType, mTvRoomss, mTvNote;
        @BindView(R.id.view)
        View mView;
        @BindView(R.id.layout_mailing_address)
        View mLayoutMailingAddress;
        @BindView(R.id.layout_label)
        View mLayoutLabel;

        public ViewHolder(View view) {
            super(view);
            // Fills the annotated fields from the row view through the matching ViewHolder
            // binding.
            ButterKnife.bind(this, view);
        }
    }

    public interface OnClickListener {
        void onPropertyClick(PropertyInfos.PropertyInfo propertyInfo);
    }
}

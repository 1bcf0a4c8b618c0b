/*
 * Binds outbound-call numbers into the rows of a BaseQuickAdapter list. Each row shows the
 * formatted number, a type badge styled by the number's type, and a check mark with highlight when
 * the item is checked. Because rows are reused, each bind sets the number colour, the check icon
 * and the badge's text, background and colour.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.people.lead.detail.model.OutboundCallNumMode;
import com.meltavex.estate.android.utils.PhoneUtils;

import java.util.List;

public class OutboundCallAdapter extends BaseQuickAdapter<OutboundCallNumMode, BaseViewHolder> {

    public OutboundCallAdapter(List<OutboundCallNumMode> data) {
        super(R.layout.item_outbound_call_num, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder baseViewHolder, OutboundCallNumMode number) {
        baseViewHolder.setText(R.id.tv_num, PhoneUtils.formatPhoneNumber(number.getNum()));
        // Fallbacks for a type that is neither the virtual nor the company number: empty badge
        // text, resource 0 and colour 0.
        String typeText = "";
        int bgResources = 0;
        int typeTextColor = 0;
        // A virtual number gets the personal badge and background in blue, and a company number
        // gets the company badge with its own background and colour; both make the badge visible.
        if (number.getType() == DefaultPhoneEnum.VIRTUAL_NUMBER.getId()) {
            typeText = EstateApplication.getContext().getResources().getString(R.string.personal);
            bgResources = R.drawable.lead_call_phone_dialog_num_personal_bg;
            typeTextColor = EstateApplication.getContext().getResources().getColor(R.color.common_color_2492fc);
            baseViewHolder.setGone(R.id.tv_type, false);
        } else if (number.getType() == DefaultPhoneEnum.COMPANY_NUMBER.getId()) {
            typeText = EstateApplication.getContext().getResources().getString(R.string.company);
            bgResources = R.drawable.lead_call_phone_dialog_num_company_bg;
            typeTextColor = EstateApplication.getContext().getResources().getColor(R.color.common_color_FFA600);
            baseViewHolder.setGone(R.id.tv_type, false);
        } else {
            // A real number hides the badge; any other unmatched type leaves the badge's
            // visibility as it was.
            if (number.getType() == DefaultPhoneEnum.REAL_NUMBER.getId())
                baseViewHolder.setGone(R.id.tv_type, true);
        }
        // Checked numbers are drawn in the highlight colour with the check icon shown; all others
        // revert to the normal colour with the icon hidden.
        if (number.isChecked()) {
            baseViewHolder.setTextColor(R.id.tv_num, EstateApplication.getContext().getResources().getColor(R.color.common_color_2492fc));
            baseViewHolder.setGone(R.id.iv_checked, false);
        } else {
            baseViewHolder.setTextColor(R.id.tv_num, EstateApplication.getContext().getResources().getColor(R.color.common_color_515666));
            baseViewHolder.setGone(R.id.iv_checked, true);
        }
        // Badge text, background and colour are applied last for every type, using the fallbacks
        // when no branch set them.
        baseViewHolder.setText(R.id.tv_type, typeText);
        baseViewHolder.setBackgroundResource(R.id.tv_type, bgResources);
        baseViewHolder.setTextColor(R.id.tv_type, typeTextColor);
    }
}

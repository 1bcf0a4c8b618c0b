/*
 * Renders a property listing card from a ListingMsgAttachment: a preview picture, an optional
 * coloured flag label, a price, a joined address line and a beds, baths and area summary with
 * greyed separators. findViews caches the five child views, bindContent fills them from the
 * attachment, and a tap opens the listing's detail link in a web page. bindContent dereferences
 * fields that only findViews assigns, so findViews must run first.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.NumFormatUtil;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.im.session.extension.ListingMsgAttachment;

/**
 * 列表消息的展示
 */

public class MsgViewHolderListing extends MsgViewHolderBase {

    /**
     * Maps a flag label to its background colour resource; the label match ignores case, so "hot"
     * and "HOT" both select the yellow entry.
     */
    public enum ListingFlagEnum {

        OPEN_HOUSE(R.color.color_flag_red,"Open House"),
        HOT(R.color.color_flag_yellow,"Hot"),
        NEW(R.color.color_flag_green,"New"),
        REDUCED(R.color.color_flag_purple,"Reduced")
        ;

        private int id;
        private String type;

        ListingFlagEnum(int id,String type) {
            this.id = id;
            this.type = type;
        }

        public static int getColorByFlag(String flag){
            for (ListingFlagEnum value : ListingFlagEnum.values()) {
                if(value.type != null && value.type.equalsIgnoreCase(flag)){
                    return value.id;
                }
            }

            // Any flag that matches none of the four labels, such as "Pending", gets the blue
            // background.
            return R.color.color_flag_blue;
        }
    }

    private ImageView imageView;
    private TextView flagView;
    private TextView priceView;
    private TextView addressView;
    private TextView infoView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.nim_message_item_listing;
    }

    @Override
    protected void onItemClick() {
        if (message.getAttachment() != null) {
            ListingMsgAttachment listingMsgAttachment = (ListingMsgAttachment) message.getAttachment();
            String link = listingMsgAttachment.getDetailLink();
            if (link != null) {
                // Every "html-app/" segment is removed from the link before opening; a null link
                // or a missing attachment makes the tap do nothing.
                BaseWebViewFragment.openWebPageResetTitle(context, "Listing", link.replace("html-app/", ""),
                        true,false,false);
            }
        }
    }

    @Override
    protected void bindContent() {
        if (message.getAttachment() != null) {
            ListingMsgAttachment listingMsgAttachment = (ListingMsgAttachment) message.getAttachment();
            if (!TextUtils.isEmpty(listingMsgAttachment.getFlag())) {
                flagView.setText(listingMsgAttachment.getFlag());
                flagView.setBackgroundResource(ListingFlagEnum.getColorByFlag(listingMsgAttachment.getFlag()));
                flagView.setVisibility(View.VISIBLE);
            } else {
                flagView.setVisibility(View.GONE);
            }

            Glide.with(context).load(listingMsgAttachment.getPreviewPicture())
                    .into(imageView);
            long price = listingMsgAttachment.getPrice();
            long soldPrice = listingMsgAttachment.getSoldPrice();
            long soldDate = listingMsgAttachment.getSoldDate();

            // The sold price is shown only when both the sold price and the sold date are nonzero;
            // otherwise the asking price is shown, even when it is zero.
            if (soldPrice != 0 && soldDate != 0) {
                priceView.setText("$ " + StringUtils.formatLong(soldPrice));
            } else {
                priceView.setText("$ " + StringUtils.formatLong(price));
            }

            addressView.setText(
                    StringUtils.joinNonEmpty(listingMsgAttachment.getStreetAddress(),
                    listingMsgAttachment.getCity(),
                    listingMsgAttachment.getState(),
                    listingMsgAttachment.getZipCode(),
                    listingMsgAttachment.getCounty()));
            // Each missing figure prints as "-": bedrooms and area when not above zero, bathrooms
            // when zero or less. Example: 3 bedrooms and nothing else give "3 BD | - BA | - SQFT
            // ".
            String content = String.format("%s BD | %s BA | %s SQFT ",
                    listingMsgAttachment.getBedrooms() > 0 ? listingMsgAttachment.getBedrooms() + "" : "-",
                    listingMsgAttachment.getBathrooms() <= 0 ? "-" : StringUtils.trimTrailingZeros(
                            String.valueOf(listingMsgAttachment.getBathrooms())),
                    listingMsgAttachment.getSqft() > 0 ? NumFormatUtil.formatLong(
                            listingMsgAttachment.getSqft()) : "-");
            SpannableString spannableString = new SpannableString(content);
            int color = ContextCompat.getColor(context, R.color.silver);
            // Starting at -1 makes the first search begin at index 0, and each pass resumes one
            // past the last pipe. For "3 BD | - BA | - SQFT " the loop greys the pipes at indices
            // 5 and 12 and then stops.
            int fromIndex = -1;
            while ((fromIndex = content.indexOf("|", fromIndex + 1)) != -1) {
                spannableString.setSpan(new ForegroundColorSpan(color), fromIndex, fromIndex + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            infoView.setText(spannableString);
        }
    }

    @Override
    protected void findViews() {
        imageView = (ImageView) findView(R.id.iv_image);
        flagView = (TextView) findView(R.id.tv_listing_tag);
        priceView = (TextView) findView(R.id.tv_price);
        addressView = (TextView) findView(R.id.tv_address);
        infoView = (TextView) findView(R.id.tv_house_info);
    }

}

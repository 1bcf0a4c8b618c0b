/*
 * Shows a lead's listing details (address, price, property type, square feet, bedrooms, bathrooms,
 * lot size, parking spaces and floors) in a section of an existing layout. The constructor finds
 * every row, value text and divider once from the root view. bindData then fills or hides each row
 * from data.listingInfo, recording shown rows as bits in visibilityFlags. Once all rows are
 * decided, those bits choose which divider lines show and whether the whole section hides.
 * setContainerVisibility lets callers change the section's visibility afterwards; a later bindData
 * decides it again.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadListingInfo;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.NumFormatUtil;

public class LeadDetailListingInfoView {

    private LinearLayout container;

    private RelativeLayout addressRow;
    private TextView addressText;

    private RelativeLayout priceRow;
    private TextView priceText;
    private View priceLine;

    private RelativeLayout propertyTypeRow;
    private TextView propertyTypeText;
    private View propertyTypeLine;

    private RelativeLayout squareFeetRow;
    private TextView squareFeetText;
    private View squareFeetLine;

    private RelativeLayout bedroomRow;
    private TextView bedroomsText;
    private View bedroomLine;

    private RelativeLayout bathRoomRow;
    private TextView bathRoomsText;
    private View bathRoomLine;

    private RelativeLayout lotSizeRow;
    private TextView lotSizeText;
    private View lotSizeLine;

    private RelativeLayout parkSpaceRow;
    private TextView parkSpacesText;
    private View parkSpaceLine;

    private RelativeLayout floorRow;
    private TextView floorsText;
    private View floorLine;

    private View rootView;
    private Context context;
    /**
     * Bits of shown rows: 0x01 address, 0x02 price, 0x04 property type, 0x08 bedrooms, 0x10
     * bathrooms, 0x20 square feet, 0x40 lot size, 0x80 parking, 0x100 floors. Each row branch sets
     * or clears only its own bit, so the value stays in step with the rows across repeated binds.
     * A null-data return or an early hide leaves the bits as the previous bind set them.
     */
    private int visibilityFlags = 0x00000000;

    /**
     * rootV must already contain the listing-info views, because they are looked up immediately.
     * ctx supplies the N/A, less-than and more-than strings.
     */
    public LeadDetailListingInfoView(View rootV, Context ctx) {
        this.rootView = rootV;
        this.context = ctx;
        initViews();
    }

    private void initViews() {
        this.container = (LinearLayout) this.rootView.findViewById(R.id.ll_lead_listingInfo);
        this.addressRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_address_rl);
        this.addressText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_address);
        this.priceRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_price_rl);
        this.priceText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_price);
        this.priceLine = (View) this.rootView.findViewById(R.id.listing_info_price_line);
        this.propertyTypeRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_property_type_rl);
        this.propertyTypeText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_property);
        this.propertyTypeLine = (View) this.rootView.findViewById(R.id.listing_info_property_type_line);
        this.squareFeetRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_square_feet_rl);
        this.squareFeetText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_sqft);
        this.squareFeetLine = (View) this.rootView.findViewById(R.id.listing_info_square_feet_line);
        this.bedroomRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_bedroom_rl);
        this.bedroomsText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_bedrooms);
        this.bedroomLine = (View) this.rootView.findViewById(R.id.listing_info_bedroom_line);
        this.bathRoomRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_bath_room_rl);
        this.bathRoomsText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_bathrooms);
        this.bathRoomLine = (View) this.rootView.findViewById(R.id.listing_info_bath_room_line);
        this.lotSizeRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_lot_size_rl);
        this.lotSizeText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_lotSize);
        this.lotSizeLine = (View) this.rootView.findViewById(R.id.listing_info_lot_size_line);
        this.parkSpaceRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_park_space_rl);
        this.parkSpacesText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_parkingSpaces);
        this.parkSpaceLine = (View) this.rootView.findViewById(R.id.listing_info_park_space_line);
        this.floorRow = (RelativeLayout) this.rootView.findViewById(R.id.listing_info_floor_rl);
        this.floorsText = (TextView) this.rootView.findViewById(R.id.tv_lead_listingInfo_floors);
        this.floorLine = (View) this.rootView.findViewById(R.id.listing_info_floor_line);
    }

    /**
     * Null data leaves every view and the flags as they were.
     */
    public void bindData(LeadDetailInfo data) {
        if (data == null) {
            return;
        }

        LeadListingInfo listingInfo = data.listingInfo;
        // Seller and buyer-and-seller leads always reach the row code, even with no listing info.
        // Other lead types need listing info with a positive id. A seller with null listingInfo
        // therefore gets every row hidden and flags at 0, so the container is hidden again at the
        // end.
        if (data.lead.leadListingType != LeadTypeEnum.SELLER.getId() && data.lead.leadListingType != LeadTypeEnum.BUYER_AND_SELLER.getId() &&
                (listingInfo == null || listingInfo.id <= 0)) {
            this.container.setVisibility(View.GONE);

        } else {
            this.container.setVisibility(View.VISIBLE);
            //地址

            StringBuffer address = new StringBuffer();
            // Address parts are appended in street, city, state, zip order, with ", " added only
            // after existing text, so empty parts leave no stray separators. An empty street, city
            // "Austin", state "TX" and empty zip give "Austin, TX". The repeated null checks exist
            // because seller leads can arrive here with listingInfo null.
            if (listingInfo != null && !TextUtils.isEmpty(listingInfo.streetAddress)) {
                address.append(listingInfo.streetAddress);
            }
            if (listingInfo != null && !TextUtils.isEmpty(listingInfo.city)) {
                if (!TextUtils.isEmpty(address)) {
                    address.append(", ");
                }
                address.append(listingInfo.city);
            }
            if (listingInfo != null && !TextUtils.isEmpty(listingInfo.state)) {
                if (!TextUtils.isEmpty(address)) {
                    address.append(", ");
                }
                address.append(listingInfo.state);
            }
            if (listingInfo != null && !TextUtils.isEmpty(listingInfo.zipcode)) {
                if (!TextUtils.isEmpty(address)) {
                    address.append(", ");
                }
                address.append(listingInfo.zipcode);
            }
            // Sets or clears bit 0x01. The mask test before the XOR keeps it from flipping a bit
            // that already has the right value.
            if (!TextUtils.isEmpty(address)) {
                this.addressRow.setVisibility(View.VISIBLE);
                this.addressText.setText(address);
                if ((this.visibilityFlags & 0x00000001) == 0) {
                    this.visibilityFlags ^= 0x00000001;
                }
            } else {
                this.addressRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000001) != 0) {
                    this.visibilityFlags ^= 0x00000001;
                }
            }
            //价格
            StringBuffer priceStr = new StringBuffer();
            if (listingInfo != null) {
                // Both bounds -1 yield the N/A string, which the comparison below turns into a
                // hidden row. Otherwise the wording follows the bound that exists. Min 200000 with
                // max -1 gives the more-than text, a space, "$" and formatCount(200000). Min
                // 200000 with max 300000 gives "$", the formatted min, " - ", "$" and the
                // formatted max.
                if (listingInfo.priceMin == -1 && listingInfo.priceMax == -1) {
                    priceStr.append(context.getResources().getString(R.string.empty_na_string));
                } else if (listingInfo.priceMin == -1) {
                    priceStr.append(context.getResources().getString(R.string.less_than));
                    priceStr.append(" ");
                    priceStr.append("$").append(LeadDetailUtil.formatCount(listingInfo.priceMax));
                } else if (listingInfo.priceMax == -1) {
                    priceStr.append(context.getResources().getString(R.string.more_than));
                    priceStr.append(" ");
                    priceStr.append("$").append(LeadDetailUtil.formatCount(listingInfo.priceMin));
                } else if (listingInfo.priceMin == listingInfo.priceMax) {
                    priceStr.append("$").append(LeadDetailUtil.formatCount(listingInfo.priceMin));
                } else {
                    priceStr.append("$").append(LeadDetailUtil.formatCount(listingInfo.priceMin));
                    priceStr.append(" - ");
                    priceStr.append("$").append(LeadDetailUtil.formatCount(listingInfo.priceMax));
                }
                // The all-missing case is detected by comparing the built text with the N/A
                // resource string, so the row and bit 0x02 follow only real prices.
                if(priceStr.toString().equals(context.getResources().getString(R.string.empty_na_string))){
                    this.priceRow.setVisibility(View.GONE);
                    if ((this.visibilityFlags & 0x00000002) != 0) {
                        this.visibilityFlags ^= 0x00000002;
                    }
                } else{
                    this.priceText.setText(priceStr);
                    this.priceRow.setVisibility(View.VISIBLE);
                    if ((this.visibilityFlags & 0x00000002) == 0) {
                        this.visibilityFlags ^= 0x00000002;
                    }
                }
            } else {
                this.priceRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000002) != 0) {
                    this.visibilityFlags ^= 0x00000002;
                }
            }

            //propertyType
            if (listingInfo != null && !TextUtils.isEmpty(listingInfo.propertyType)) {
                // Property type text passes through Methods.normalizeSeparators. Null or empty
                // text hides the row and clears bit 0x04.
                this.propertyTypeText.setText(Methods.normalizeSeparators(listingInfo.propertyType));
                this.propertyTypeRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000004) == 0) {
                    this.visibilityFlags ^= 0x00000004;
                }
            } else {
                this.propertyTypeRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000004) != 0) {
                    this.visibilityFlags ^= 0x00000004;
                }
            }
            // 面积
            if (listingInfo != null && listingInfo.squareFeet != -1) {
                // -1 marks an unknown size. Other values are shown via NumFormatUtil.formatLong
                // and use bit 0x20, a higher bit than the bedroom and bathroom rows handled after
                // it.
                this.squareFeetText.setText("" + NumFormatUtil.formatLong(listingInfo.squareFeet));
                this.squareFeetRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000020) == 0) {
                    this.visibilityFlags ^= 0x00000020;
                }
            } else {
                this.squareFeetRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000020) != 0) {
                    this.visibilityFlags ^= 0x00000020;
                }
            }
            // 卧室
            if (listingInfo != null && listingInfo.bedrooms != -1) {
                // -1 marks unknown bedrooms. Other values are shown via NumFormatUtil.formatLong
                // under bit 0x08, with no "+" suffix.
                this.bedroomsText.setText("" + NumFormatUtil.formatLong(listingInfo.bedrooms));
                this.bedroomRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000008) == 0) {
                    this.visibilityFlags ^= 0x00000008;
                }
            } else {
                this.bedroomRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000008) != 0) {
                    this.visibilityFlags ^= 0x00000008;
                }
            }
            // 浴室
            if (listingInfo != null && LeadDetailUtil.isValidValue(listingInfo.bathrooms)) {
                // Bathrooms are checked with LeadDetailUtil.isValidValue instead of a -1 test, and
                // set on the text as stored, without number formatting.
                this.bathRoomsText.setText(listingInfo.bathrooms);
                this.bathRoomRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000010) == 0) {
                    this.visibilityFlags ^= 0x00000010;
                }
            } else {
                this.bathRoomRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000010) != 0) {
                    this.visibilityFlags ^= 0x00000010;
                }
            }
            // 地产大小
            if (listingInfo != null && listingInfo.lotSize != -1) {
                // Lot size is formatted by NumFormatUtil.formatDouble and then passed through
                // LeadDetailUtil.trimTrailingZeros before display. A value of -1 hides the row and
                // clears bit 0x40.
                String str = NumFormatUtil.formatDouble(listingInfo.lotSize);
                this.lotSizeText.setText(LeadDetailUtil.trimTrailingZeros(str));
                this.lotSizeRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000040) == 0) {
                    this.visibilityFlags ^= 0x00000040;
                }
            } else {
                this.lotSizeRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000040) != 0) {
                    this.visibilityFlags ^= 0x00000040;
                }
            }
            //停车位
            if (listingInfo != null && listingInfo.parkingSpace != -1) {
                // A value of -1 hides the parking row. Other values are shown through formatLong
                // and set bit 0x80.
                this.parkSpacesText.setText("" + NumFormatUtil.formatLong(listingInfo.parkingSpace));
                this.parkSpaceRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000080) == 0) {
                    this.visibilityFlags ^= 0x00000080;
                }
            } else {
                this.parkSpaceRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000080) != 0) {
                    this.visibilityFlags ^= 0x00000080;
                }
            }
            // 楼层
            if (listingInfo != null && listingInfo.floors != -1) {
                // A value of -1 hides the floors row. Other values are shown through formatLong
                // and set bit 0x100.
                this.floorsText.setText("" + NumFormatUtil.formatLong(listingInfo.floors));
                this.floorRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000100) == 0) {
                    this.visibilityFlags ^= 0x00000100;
                }
            } else {
                this.floorRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000100) != 0) {
                    this.visibilityFlags ^= 0x00000100;
                }
            }
            // A divider shows when any row with a lower bit is shown, since flags % 2^k is zero
            // exactly when all bits below 2^k are clear. The moduli follow bit values, not the
            // order of these statements: the square-feet line uses % 32, so the bedroom and
            // bathroom rows count for it. With only price and floors shown, flags is 0x102 = 258,
            // so the price line hides (258 % 2 == 0) while the property-type line shows (258 % 4
            // == 2).
            this.priceLine.setVisibility((this.visibilityFlags % 2 == 0) ? View.GONE : View.VISIBLE);
            this.propertyTypeLine.setVisibility((this.visibilityFlags % 4 == 0) ? View.GONE : View.VISIBLE);
            this.squareFeetLine.setVisibility((this.visibilityFlags % 32 == 0) ? View.GONE : View.VISIBLE);
            this.bedroomLine.setVisibility((this.visibilityFlags % 8 == 0) ? View.GONE : View.VISIBLE);
            this.bathRoomLine.setVisibility((this.visibilityFlags % 16 == 0) ? View.GONE : View.VISIBLE);
            this.lotSizeLine.setVisibility((this.visibilityFlags % 64 == 0) ? View.GONE : View.VISIBLE);
            this.parkSpaceLine.setVisibility((this.visibilityFlags % 128 == 0) ? View.GONE : View.VISIBLE);
            this.floorLine.setVisibility((this.visibilityFlags % 256 == 0) ? View.GONE : View.VISIBLE);
            // With no row shown the container hides, even though it was made visible above.
            if (this.visibilityFlags == 0) {
                this.container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes the container's visibility without touching any row or the flags. The null check
     * covers a container that was not found in the root view.
     */
    public void setContainerVisibility(int visibility){
        if(this.container != null){
            this.container.setVisibility(visibility);
        }
    }
}

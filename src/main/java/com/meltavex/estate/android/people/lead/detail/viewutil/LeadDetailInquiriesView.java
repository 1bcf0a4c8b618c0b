/*
 * Shows a lead's inquiry criteria (price range, locations, property type, minimum bedrooms and
 * bathrooms) inside a section of an existing layout. The constructor looks up every row, value
 * text and divider line from the root view once, so bindData can be called again on the same
 * object. bindData fills or hides each row and records each shown row as a bit in visibilityFlags.
 * It then uses those bits to decide which divider lines show and whether the whole section hides.
 * The flags persist between calls, and each row branch sets or clears only its own bit.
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
import com.meltavex.estate.android.people.lead.detail.model.LeadInquiriesInfo;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.utils.Methods;

public class LeadDetailInquiriesView {

    private RelativeLayout priceRow;
    private RelativeLayout locationRow;
    private RelativeLayout propertyTypeRow;
    private RelativeLayout bedroomRow;
    private RelativeLayout bathRoomRow;
    private RelativeLayout squareFeetRow;
    private TextView priceText;
    private TextView locationText;
    private TextView propertyText;
    private TextView bedroomsText;
    private TextView bathRoomsText;
    private TextView squareFeetText;
    private LinearLayout container;
    private View locationLine;
    private View propertyTypeLine;
    private View bedroomLine;
    private View bathRoomLine;
    private View squareFeetLine;

    private View rootView;
    private Context context;
    /**
     * Bits of rows currently shown: 0x01 price, 0x02 location, 0x04 property type, 0x08 bedrooms,
     * 0x10 bathrooms. Bit 0x20 is never set in this class. When bindData hides the container
     * early, the flags keep the values from the previous full bind.
     */
    private int visibilityFlags = 0x00000000;

    /**
     * All child views are looked up immediately, so rootV must already contain the inquiry rows.
     * ctx is used later only to read the less-than and more-than strings.
     */
    public LeadDetailInquiriesView(View rootV, Context ctx) {
        this.rootView = rootV;
        this.context = ctx;
        initViews();
    }

    private void initViews() {
        this.priceRow = (RelativeLayout) this.rootView.findViewById(R.id.inquiry_price_rl);
        this.locationRow = (RelativeLayout) this.rootView.findViewById(R.id.inquiry_location_rl);
        this.propertyTypeRow = (RelativeLayout) this.rootView.findViewById(R.id.inquiry_property_type_rl);
        this.bedroomRow = (RelativeLayout) this.rootView.findViewById(R.id.inquiry_bedroom_rl);
        this.bathRoomRow = (RelativeLayout) this.rootView.findViewById(R.id.inquiry_bath_room_rl);
        this.squareFeetRow = (RelativeLayout) this.rootView.findViewById(R.id.inquiry_square_feet_rl);

        this.container = (LinearLayout) this.rootView.findViewById(R.id.ll_lead_inquiries);
        this.priceText = (TextView) this.rootView.findViewById(R.id.tv_lead_inquiries_price);
        this.locationText = (TextView) this.rootView.findViewById(R.id.tv_lead_inquiries_location);
        this.propertyText = (TextView) this.rootView.findViewById(R.id.tv_lead_inquiries_property);
        this.bedroomsText = (TextView) this.rootView.findViewById(R.id.tv_lead_inquiries_bedrooms);
        this.bathRoomsText = (TextView) this.rootView.findViewById(R.id.tv_lead_inquiries_bathrooms);
        this.squareFeetText = (TextView) this.rootView.findViewById(R.id.tv_lead_inquiries_squareFeet);
        this.locationLine = (View) this.rootView.findViewById(R.id.inquiry_location_line);
        this.propertyTypeLine = (View) this.rootView.findViewById(R.id.inquiry_property_type_line);
        this.bedroomLine = (View) this.rootView.findViewById(R.id.inquiry_bedroom_line);
        this.bathRoomLine = (View) this.rootView.findViewById(R.id.inquiry_bath_room_line);
        this.squareFeetLine = (View) this.rootView.findViewById(R.id.inquiry_square_feet_line);
    }

    /**
     * A seller lead, or a lead with no inquiries, hides the section. Otherwise every row is
     * re-evaluated, so a reused instance drops rows that were shown for earlier data.
     */
    public void bindData(LeadDetailInfo data) {
        LeadInquiriesInfo leadInquiries = data.leadInquiries;
        if (data.lead.leadListingType == LeadTypeEnum.SELLER.getId() || leadInquiries == null) {
            this.container.setVisibility(View.GONE);

        } else {
            this.container.setVisibility(View.VISIBLE);
            StringBuffer priceStr = new StringBuffer();
            // -1 marks a missing price bound, and both missing hides the row. The mask test before
            // each XOR turns the toggle into a plain clear here, because XOR on an already-clear
            // bit would set it.
            if (leadInquiries.priceMin == -1 && leadInquiries.priceMax == -1) {
                if ((this.visibilityFlags & 0x00000001) != 0) {
                    this.visibilityFlags ^= 0x00000001;
                }
                this.priceRow.setVisibility(View.GONE);
            } else {
                // Wording follows whichever bound exists. Min -1 with max 500000 gives the
                // less-than text, a space, then "$" and formatCount(500000). Max -1 uses the
                // more-than text with the minimum. Equal bounds show one amount; otherwise the
                // text is "$min - $max".
                if (leadInquiries.priceMin == -1) {
                    priceStr.append(context.getResources().getString(R.string.less_than)).append(" ");
                    priceStr.append("$").append(LeadDetailUtil.formatCount(leadInquiries.priceMax));
                } else if (leadInquiries.priceMax == -1) {
                    priceStr.append(context.getResources().getString(R.string.more_than)).append(" ");
                    priceStr.append("$").append(LeadDetailUtil.formatCount(leadInquiries.priceMin));
                } else if (leadInquiries.priceMin == leadInquiries.priceMax) {
                    priceStr.append("$").append(LeadDetailUtil.formatCount(leadInquiries.priceMin));
                } else {
                    priceStr.append("$").append(LeadDetailUtil.formatCount(leadInquiries.priceMin));
                    priceStr.append(" - ").append("$").append(LeadDetailUtil.formatCount(leadInquiries.priceMax));
                }
                this.priceText.setText(priceStr);
                this.priceRow.setVisibility(View.VISIBLE);
                // Sets bit 0x01 only if it is clear, so repeated binds with a price leave it set
                // rather than toggling it off.
                if ((this.visibilityFlags & 0x00000001) == 0) {
                    this.visibilityFlags ^= 0x00000001;
                }
            }
            // Joins locations with ", " and appends " County" to values whose type is exactly
            // "county" (case-sensitive), so a county "Orange" followed by a city "Irvine" becomes
            // "Orange County, Irvine". A null or empty list hides the row and clears bit 0x02.
            if (leadInquiries.locations != null && leadInquiries.locations.size() > 0) {
                StringBuilder locations = new StringBuilder();
                for (int i = 0; i < leadInquiries.locations.size(); i++) {
                    if (i > 0) {
                        locations.append(", ");
                    }
                    if(leadInquiries.locations.get(i).locationType.equals("county")) {
                        locations.append(leadInquiries.locations.get(i).locationValue).append(" County");
                    }else {
                        locations.append(leadInquiries.locations.get(i).locationValue);
                    }
                }
                this.locationText.setText(locations.toString());
                this.locationRow.setVisibility(View.VISIBLE);
                if ((this.visibilityFlags & 0x00000002) == 0) {
                    this.visibilityFlags ^= 0x00000002;
                }
            } else {
                this.locationRow.setVisibility(View.GONE);
                if ((this.visibilityFlags & 0x00000002) != 0) {
                    this.visibilityFlags ^= 0x00000002;
                }
            }
            // TextUtils.isEmpty treats null and "" alike, so either one hides the row. Shown text
            // first passes through Methods.normalizeSeparators.
            if (!TextUtils.isEmpty(leadInquiries.propertyType)) {
                this.propertyText.setText(Methods.normalizeSeparators(leadInquiries.propertyType));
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
            // A minimum of -1 means no bedroom criterion. Any other value shows as the number
            // followed by "+", so 3 becomes "3+".
            if (leadInquiries.bedroomsMin == -1) {
                this.bedroomRow.setVisibility(View.GONE);
                if((this.visibilityFlags & 0x00000008) != 0) {
                    this.visibilityFlags ^= 0x00000008;
                }
            } else {
                this.bedroomsText.setText(leadInquiries.bedroomsMin + "+");
                this.bedroomRow.setVisibility(View.VISIBLE);
                if((this.visibilityFlags & 0x00000008) == 0) {
                    this.visibilityFlags ^= 0x00000008;
                }
            }
            // Whether the bathroom minimum is shown is decided by LeadDetailUtil.isValidValue
            // rather than a -1 test. A valid minimum is shown with "+" appended.
            if (!LeadDetailUtil.isValidValue(leadInquiries.bathroomsMin)) {
                this.bathRoomRow.setVisibility(View.GONE);
                if((this.visibilityFlags & 0x00000010) != 0) {
                    this.visibilityFlags ^= 0x00000010;
                }
            } else {
                this.bathRoomsText.setText(leadInquiries.bathroomsMin + "+");
                this.bathRoomRow.setVisibility(View.VISIBLE);
                if((this.visibilityFlags & 0x00000010) == 0) {
                    this.visibilityFlags ^= 0x00000010;
                }
            }
            // The square-feet row is always hidden in this view.
            this.squareFeetRow.setVisibility(View.GONE);
            // A divider shows only when some row with a lower bit is shown, since flags % 2^k is
            // zero exactly when every bit below 2^k is clear. With price hidden and location
            // shown, flags is 2: the location line hides (2 % 2 == 0) and the property-type line
            // shows (2 % 4 == 2).
            this.locationLine.setVisibility((this.visibilityFlags % 2 == 0) ? View.GONE : View.VISIBLE);
            this.propertyTypeLine.setVisibility((this.visibilityFlags % 4 == 0) ? View.GONE : View.VISIBLE);
            this.bedroomLine.setVisibility((this.visibilityFlags % 8 == 0) ? View.GONE : View.VISIBLE);
            this.bathRoomLine.setVisibility((this.visibilityFlags % 16 == 0) ? View.GONE : View.VISIBLE);
            this.squareFeetLine.setVisibility((this.visibilityFlags % 32 == 0) ? View.GONE : View.VISIBLE);
            // With no row shown the flags are 0, so the container hides even though it was made
            // visible above.
            if (this.visibilityFlags == 0) {
                this.container.setVisibility(View.GONE);
            }
            // Requests a redraw of the section after its children changed.
            this.container.invalidate();
        }
    }
}

/*
 * Fills an already inflated lead-detail section from a LeadDetailInfo. The constructor looks up
 * every row, text and divider view once through initViews, and bindData, which may run many times,
 * sets the texts and shows or hides each row. Alongside view visibility it keeps visibilityFlags,
 * one bit per row, which persists between binds and is updated by testing a bit before toggling it
 * with XOR. Once every bit is settled, each divider line is shown only when some row with a lower
 * bit is shown, and the root is hidden when no bit is set. Family members, phones, emails and
 * custom fields are rebuilt as child views from the lists in the model.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.team.TenantInstanceEnum;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.edit.LeadDetailFamilyMember;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadCustomFieldInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadEmailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInquiriesInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadListingInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;

/**
 * Holds references to the rows of one lead detail section and binds them; the caller creates it
 * with the inflated root and calls bindData whenever new data arrives.
 */
public class LeadDetailDetailsView {

    /**
     * Inflated container passed in by the caller; every lookup in initViews searches inside it, so
     * it must contain all the ids used there.
     */
    private View view;
    /**
     * Used to create child row views and to read string and string-array resources.
     */
    private Context context;

    private RelativeLayout phoneLayout;
    private LinearLayout phoneListLayout;
    /**
     * Divider views, one above each row; their visibility is decided at the end of bindData from
     * visibilityFlags, not from the row they sit above.
     */
    private View emailLine, addressLine, birthdayLine, privacyLine, regDateLine, sourceLine, tagLine;
    private View preQualLine, timeFrameLine, houseToSellLine, firstTimeLine, withAgentLine;
    private View listingTimeFrameLine, listingMortgageLine, listingBuyHouseLine, listingWithAgentLine;
    // 要显示的 view 标记，每一位代表一个 view
    // 1 电话，2 email，4 地址，8 生日，16 隐私，32 注册日期，64 来源，128 tag
    // 256 inquiry time frame，512 pre qual，1024 house to sell，2048 first time，4096 with agent
    // 8192 listing time frame，16384 mortgage，32768 buy house，65536 listing with agent
    private int visibilityFlags = 0;

    /**
     * Resolves all child views immediately, so the view must already be inflated; nothing is shown
     * until bindData is called.
     */
    public LeadDetailDetailsView(Context context, View view) {
        this.context = context;
        this.view = view;
        initViews();
    }

    /**
     * Row containers shown or hidden by bindData, each paired with a value text view and a bit in
     * visibilityFlags.
     */
    private RelativeLayout privacyLayout, sourceLayout, tagLayout, initialDateLayout, emailLayout, addressLayout, birthdayLayout;
    private RelativeLayout preQualLayout, timeFrameLayout, houseToSellLayout, firstTimeLayout, withAgentLayout;
    private RelativeLayout listingTimeFrameLayout, listingMortgageLayout, listingBuyHouseLayout, listingWithAgentLayout;
    /**
     * Rebuilt on each bind with one child per custom field that has a non-empty value; it has no
     * bit in visibilityFlags, so it never affects dividers or root visibility.
     */
    private LinearLayout customFieldLayout;
    /**
     * Cleared on every bind that passes the null check, and filled only when the lead has family
     * members.
     */
    private LinearLayout familyMemberLayout;
    private LinearLayout emailListLayout;

    /**
     * Value texts are set only when their row is shown, so a hidden row keeps the text from an
     * earlier bind.
     */
    private TextView sourceContentText, initialDateText, tagText, addressText, privacyText, birthdayText;
    private TextView preQualText, timeFrameText, houseToSellText, firstTimeText, withAgentText;
    private TextView listingTimeFrameText, listingMortgageText, listingBuyHouseText, listingWithAgentText;

    /**
     * Outer container, hidden when the info is missing and, at the end of bindData, when no row
     * bit is set.
     */
    private LinearLayout rootLayout;

    /**
     * Each cast assumes the layout declares that id with the matching widget type; a mismatch
     * throws ClassCastException at construction, and a missing id leaves the field null, so
     * bindData throws when it first uses that field.
     */
    private void initViews() {
        rootLayout = (LinearLayout) view.findViewById(R.id.lead_detail_ll);

        sourceContentText = (TextView) view.findViewById(R.id.lead_detail_main_fragment_source_content_tv);
        sourceLayout = (RelativeLayout) view.findViewById(R.id.lead_detail_main_fragment_source_rl);
        initialDateText = (TextView) view.findViewById(R.id.lead_detail_main_fragment_initial_date_content_tv);
        initialDateLayout = (RelativeLayout) view.findViewById(R.id.lead_detail_main_fragment_initial_date_rl);
        tagLayout = (RelativeLayout) view.findViewById(R.id.lead_detail_main_fragment_tag_rl);
        tagText = (TextView) view.findViewById(R.id.lead_detail_tag_tv);
        birthdayLayout = (RelativeLayout) view.findViewById(R.id.rl_lead_detail_detail_birthday);
        birthdayText = (TextView) view.findViewById(R.id.tv_lead_detail_detail_birthday);
        addressLayout = (RelativeLayout) view.findViewById(R.id.lead_detail_main_fragment_address_rl);
        addressText = (TextView) view.findViewById(R.id.lead_detail_address_tv);
        emailLayout = (RelativeLayout) view.findViewById(R.id.email_rl);
        phoneListLayout = (LinearLayout) view.findViewById(R.id.ll_lead_detail_phone);
        phoneLayout = (RelativeLayout) view.findViewById(R.id.phone_rl);
        emailListLayout = (LinearLayout) view.findViewById(R.id.ll_lead_detail_email);
        privacyLayout = (RelativeLayout) view.findViewById(R.id.rl_lead_detail_detail_privacy);
        privacyText = (TextView) view.findViewById(R.id.tv_lead_detail_detail_privacy);
        emailLine = view.findViewById(R.id.email_line);
        addressLine = view.findViewById(R.id.address_line);
        birthdayLine = view.findViewById(R.id.birthday_line);
        privacyLine = view.findViewById(R.id.privacy_line);
        regDateLine = view.findViewById(R.id.reg_date_line);
        sourceLine = view.findViewById(R.id.source_line);
        tagLine = view.findViewById(R.id.tag_line);
        customFieldLayout = (LinearLayout) view.findViewById(R.id.ll_customer_field);


        familyMemberLayout = (LinearLayout) view.findViewById(R.id.ll_family_member);

        // inquiry 相关
        preQualLayout = (RelativeLayout) view.findViewById(R.id.inquiry_pre_qual_rl);
        timeFrameLayout = (RelativeLayout) view.findViewById(R.id.inquiry_time_frame_rl);
        houseToSellLayout = (RelativeLayout) view.findViewById(R.id.inquiry_house_to_sell_rl);
        firstTimeLayout = (RelativeLayout) view.findViewById(R.id.inquiry_first_time_rl);
        withAgentLayout = (RelativeLayout) view.findViewById(R.id.inquiry_with_agent_rl);
        preQualText = (TextView) view.findViewById(R.id.tv_lead_inquiries_preQual);
        timeFrameText = (TextView) view.findViewById(R.id.tv_lead_inquiries_timeFrame);
        houseToSellText = (TextView) view.findViewById(R.id.tv_lead_inquiries_sellHouse);
        firstTimeText = (TextView) view.findViewById(R.id.tv_lead_inquiries_FTHB);
        withAgentText = (TextView) view.findViewById(R.id.tv_lead_inquiries_agent);
        preQualLine = view.findViewById(R.id.inquiry_pre_qual_line);
        timeFrameLine = view.findViewById(R.id.inquiry_time_frame_line);
        houseToSellLine = view.findViewById(R.id.inquiry_house_to_sell_line);
        firstTimeLine = view.findViewById(R.id.inquiry_first_time_line);
        withAgentLine = view.findViewById(R.id.inquiry_with_agent_line);

        // listing 相关
        listingTimeFrameLayout = (RelativeLayout) view.findViewById(R.id.listing_info_time_frame_rl);
        listingTimeFrameText = (TextView) view.findViewById(R.id.tv_lead_listingInfo_timeFrame);
        listingTimeFrameLine = view.findViewById(R.id.listing_info_time_frame_line);
        listingMortgageLayout = (RelativeLayout) view.findViewById(R.id.listing_info_mortgage_rl);
        listingMortgageText = (TextView) view.findViewById(R.id.tv_lead_listingInfo_mortgage);
        listingMortgageLine = view.findViewById(R.id.listing_info_mortgage_line);
        listingBuyHouseLayout = (RelativeLayout) view.findViewById(R.id.listing_info_buy_house_rl);
        listingBuyHouseText = (TextView) view.findViewById(R.id.tv_lead_listingInfo_buyHouse);
        listingBuyHouseLine = view.findViewById(R.id.listing_info_buy_house_line);
        listingWithAgentLayout = (RelativeLayout) view.findViewById(R.id.listing_info_with_agent_rl);
        listingWithAgentText = (TextView) view.findViewById(R.id.tv_lead_listingInfo_agent);
        listingWithAgentLine = view.findViewById(R.id.listing_info_with_agent_line);
    }

    /**
     * Binds one lead in a fixed order: address, privacy, registration date, source, tag, custom
     * fields, then either family members or phone, email and birthday, then inquiry rows and
     * listing rows. Each row sets its bit when shown and clears it when hidden, and dividers and
     * root visibility are computed only after all bits are settled.
     */
    public void bindData(LeadDetailInfo info) {
        // Returning early leaves visibilityFlags and the row contents from the previous bind
        // untouched; only the root is hidden.
        if (info == null || info.lead == null) {
            rootLayout.setVisibility(View.GONE);
            return;
        } else {
            rootLayout.setVisibility(View.VISIBLE);
        }
        // TextUtils.isEmpty treats null and empty alike, so a null address also hides the row.
        if (!TextUtils.isEmpty(info.lead.getFullAddress())) {
            addressText.setText(info.lead.getFullAddress());
            addressLayout.setVisibility(View.VISIBLE);
            // The flags are never negative, so visibilityFlags % 8 keeps the lowest three bits,
            // and a result below 4 means the address bit (4) is clear; XOR then sets it. Example:
            // flags 3 gives 3 % 8 = 3 < 4, so 3 ^ 4 = 7. Testing before toggling keeps the bit
            // right when bindData runs again with the same data.
            if ((visibilityFlags % 8 < 4)) {
                visibilityFlags ^= 4;
            }
        } else {
            addressLayout.setVisibility(View.GONE);
            // Clears the address bit only when it is set, because an unconditional XOR would turn
            // a cleared bit back on. Example: 7 % 8 = 7 > 3, so 7 ^ 4 = 3.
            if ((visibilityFlags % 8 > 3)) {
                visibilityFlags ^= 4;
            }
        }

        // The tenant name picks which privacy labels apply, compared without regard to case.
        String tenantName = SettingManager.getInstance().getTenantInstance();
        // 根据租户类型选择对应的 lead 隐私数组
        String[] leadPrivacyArray = null;
        // Any other tenant name, including null, falls through to the team array.
        if (TenantInstanceEnum.COMPANY_INSTANCE.getName().equalsIgnoreCase(tenantName)) {
            leadPrivacyArray = context.getResources().getStringArray(R.array.lead_privacy_type);
        } else {
            leadPrivacyArray = context.getResources().getStringArray(R.array.team_lead_privacy_type);
        }
        // Both arrays need at least two entries: index 1 labels a private lead, index 0 a
        // non-private one.
        if (info.lead.privateFlag) {
            privacyText.setText(leadPrivacyArray[1]);
        } else {
            privacyText.setText(leadPrivacyArray[0]);
        }
        // Registration date has no empty case here, so its bit is only ever set, never cleared.
        // The privacy bit is cleared for a single-user team, where the row is hidden below.
        boolean showPrivacy = !SettingManager.getInstance().isSingleUserTeam();
        // visibilityFlags % 32 > 15 reads whether bit 16 is set, and XOR runs only when that
        // differs from showPrivacy, so the bit ends up equal to showPrivacy. Example: flags 31 on
        // a single-user team gives true != false, so 31 ^ 16 = 15.
        if ((visibilityFlags % 32 > 15) != showPrivacy) {
            visibilityFlags ^= 16;
        }

        // Creation time is formatted by DateFormat.formatMonthDayOptional with both options turned
        // on.
        initialDateText.setText(DateFormat.formatMonthDayOptional(info.lead.createTime, true, true));
        if (!(visibilityFlags % 64 > 31)) {
            visibilityFlags ^= 32;
        }

        if (!TextUtils.isEmpty(info.lead.source)) {
            sourceContentText.setText(info.lead.source);
            sourceLayout.setVisibility(View.VISIBLE);
            // Source uses bit 64; % 128 keeps the bits up to 64, and a result above 63 means it is
            // set.
            if (!(visibilityFlags % 128 > 63)) {
                visibilityFlags ^= 64;
            }
        } else {
            sourceLayout.setVisibility(View.GONE);
            if (visibilityFlags % 128 > 63) {
                visibilityFlags ^= 64;
            }
        }

        // 关闭了 Tag 时 Lead detail 不显示 Tag
        boolean closedMobile = ModuleProvider.getInstance().getUserRepo().getCurrentUser().isCloseTag();
        // closedMobile comes from the current user's tag setting, read on every bind; when true
        // the tag row is hidden whatever tags the lead has.
        if (closedMobile) {
            tagLayout.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(info.lead.tagNames)) {
                // tag 每个逗号后加空格
                String[] splits = info.lead.tagNames.split(",");
                // Rejoins the comma-separated names with ", ". Example: "vip,cash," splits to
                // ["vip","cash"] because String.split drops trailing empty strings, giving "vip,
                // cash"; an empty middle item as in "a,,b" gives "a, , b".
                StringBuilder tagBuilder = new StringBuilder();
                for (int i = 0; i < splits.length; i++) {
                    if (i == 0) {
                        tagBuilder.append(splits[i]);
                    } else {
                        tagBuilder.append(",").append(" ").append(splits[i]);
                    }
                }
                tagText.setText(tagBuilder);
                tagLayout.setVisibility(View.VISIBLE);
                if (!(visibilityFlags % 256 > 127))
                    visibilityFlags ^= 128;
            } else {
                tagLayout.setVisibility(View.GONE);
                if (visibilityFlags % 256 > 127)
                    visibilityFlags ^= 128;
            }
        }

        // Only fields with a non-empty value get a view, so the section can stay hidden even when
        // the list is not empty. Example: three fields, two of them with empty values, produce one
        // child, and the layout is shown.
        if (info.customFields != null && info.customFields.size() > 0) {
            // Old children are removed first so that repeated binds do not stack duplicate rows.
            customFieldLayout.removeAllViews();
            for (int i = 0; i < info.customFields.size(); i++) {
                if (!TextUtils.isEmpty(info.customFields.get(i).value)) {
                    LeadDetailCustomFieldView customFieldView = new LeadDetailCustomFieldView(context);
                    customFieldView.setData(info.customFields.get(i));
                    customFieldLayout.addView(customFieldView);
                }
            }
            customFieldLayout.setVisibility(customFieldLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        } else {
            customFieldLayout.setVisibility(View.GONE);
        }

        // With at least one family member, the phone, email and birthday rows are hidden and their
        // bits 1, 2 and 8 cleared; the family list shows the lead itself followed by each member.
        if (info.familyMembers != null && info.familyMembers.size() > 0) {
            // 家庭成员和电话、邮件、生日是互斥的关系
            phoneLayout.setVisibility(View.GONE);
            if ((visibilityFlags % 2 != 0)) {
                visibilityFlags ^= 1;
            }
            emailLayout.setVisibility(View.GONE);
            if ((visibilityFlags % 4 > 1)) {
                visibilityFlags ^= 2;
            }
            birthdayLayout.setVisibility(View.GONE);
            if ((visibilityFlags % 16 > 7)) {
                visibilityFlags ^= 8;
            }

            familyMemberLayout.removeAllViews();
            // The primary entry is built from the whole info object and comes first; members
            // follow numbered from 1, so the first family member gets index 1.
            LeadDetailFamilyMember primaryFamilyMember = new LeadDetailFamilyMember(context);
            primaryFamilyMember.setPrimaryViewData(info);
            familyMemberLayout.addView(primaryFamilyMember);

            for (int i = 0; i < info.familyMembers.size(); i++) {
                LeadDetailFamilyMember familyMember = new LeadDetailFamilyMember(context);
                familyMember.setDataView(info.familyMembers.get(i), i + 1);
                familyMemberLayout.addView(familyMember);
            }

        } else {
            // Clearing here removes family entries left from an earlier bind that had members.
            familyMemberLayout.removeAllViews();
            if (info.phones != null && info.phones.size() > 0) {
                phoneLayout.setVisibility(View.VISIBLE);
                // Old phone rows are removed before one row is added per phone, in list order.
                phoneListLayout.removeAllViews();
                for (int i = 0; i < info.phones.size(); i++) {
                    LeadDetailEmailPhone phoneView = new LeadDetailEmailPhone(context);
                    phoneView.setPhoneData(context, info.phones.get(i).state, info.phones.get(i).phone,
                            info.phones.get(i).description);
                    // The anonymous listener captures phoneView, which is effectively final inside
                    // the loop body, so each copy popup appears on its own row with the copy_phone
                    // text.
                    phoneView.setCopyListener(new LeadDetailEmailPhone.OnCopyListener() {
                        @Override
                        public void onCopy() {
                            String hintText = context.getResources().getString(R.string.copy_phone);
                            phoneView.showCopyPopup(hintText);
                        }
                    });
                    phoneListLayout.addView(phoneView);
                }
                // Sets bit 1 only when it is clear; % 2 > 0 means the lowest bit is set.
                if (!(visibilityFlags % 2 > 0)) {
                    visibilityFlags ^= 1;
                }
            } else {
                phoneLayout.setVisibility(View.GONE);
                if ((visibilityFlags % 2 != 0)) {
                    visibilityFlags ^= 1;
                }
            }

            if (info.emails != null && info.emails.size() > 0) {
                emailLayout.setVisibility(View.VISIBLE);
                emailListLayout.removeAllViews();
                for (int i = 0; i < info.emails.size(); i++) {
                    LeadDetailEmailPhone emailView = new LeadDetailEmailPhone(context);
                    // Each email row also receives the address's valid and bounced flags along
                    // with the text and description.
                    emailView.setEmailData(context, info.emails.get(i).valid,
                            info.emails.get(i).bounced, info.emails.get(i).email, info.emails.get(i).description);
                    emailView.setCopyListener(new LeadDetailEmailPhone.OnCopyListener() {
                        @Override
                        public void onCopy() {
                            String hintText = context.getResources().getString(R.string.copy_email);
                            emailView.showCopyPopup(hintText);
                        }
                    });
                    emailListLayout.addView(emailView);
                }
                if (!(visibilityFlags % 4 > 1)) {
                    visibilityFlags ^= 2;
                }
            } else {
                emailLayout.setVisibility(View.GONE);
                if ((visibilityFlags % 4 > 1)) {
                    visibilityFlags ^= 2;
                }
            }

            // Birthday is shown as the raw string from the lead, without date formatting.
            if (!TextUtils.isEmpty(info.lead.birthday)) {
                birthdayText.setText(info.lead.birthday);
                birthdayLayout.setVisibility(View.VISIBLE);
                if (!(visibilityFlags % 16 > 7)) {
                    visibilityFlags ^= 8;
                }
            } else {
                birthdayLayout.setVisibility(View.GONE);
                if (visibilityFlags % 16 > 7) {
                    visibilityFlags ^= 8;
                }
            }
        }


        LeadInquiriesInfo leadInquiriesInfo = info.leadInquiries;
        LeadListingInfo leadListingInfo = info.listingInfo;
        // Inquiry rows need a lead that is not a seller and non-null inquiry data. Listing rows
        // need a seller or buyer-and-seller lead, or any lead whose listing info has a positive
        // id. Example: a buyer with listingInfo.id 5 shows listing rows as well as inquiry rows.
        boolean canShowInquiries = info.lead.leadListingType != LeadTypeEnum.SELLER.getId()
                && info.leadInquiries != null;
        boolean canShowListings = info.lead.leadListingType == LeadTypeEnum.SELLER.getId()
                || info.lead.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()
                || (leadListingInfo != null && leadListingInfo.id > 0);
        // preQualification
        if (leadInquiriesInfo != null && !TextUtils.isEmpty(leadInquiriesInfo.preQual) && canShowInquiries) {
            preQualText.setText(leadInquiriesInfo.preQual);
            preQualLayout.setVisibility(View.VISIBLE);
            // Pre-qualification uses bit 512; % 1024 > 511 tests it.
            if (!(visibilityFlags % 1024 > 511)) {
                visibilityFlags ^= 512;
            }
        } else {
            preQualLayout.setVisibility(View.GONE);
            if (visibilityFlags % 1024 > 511) {
                visibilityFlags ^= 512;
            }
        }
        // time frame
        if (leadInquiriesInfo != null && !TextUtils.isEmpty(leadInquiriesInfo.timeFrame) && canShowInquiries) {
            // isValidDurationRange decides whether the text is a range that gets a month unit:
            // "0-1" takes the singular string and every other valid range the plural, so "3-6"
            // shows "3-6" followed by the plural unit. Text that fails the check is shown
            // unchanged.
            if (LeadDetailUtil.isValidDurationRange(leadInquiriesInfo.timeFrame)) {
                if (leadInquiriesInfo.timeFrame.equals("0-1")) {
                    timeFrameText.setText(leadInquiriesInfo.timeFrame + " " +
                            context.getResources().getString(R.string.lead_timeFrame_month));
                } else {
                    timeFrameText.setText(leadInquiriesInfo.timeFrame + " " +
                            context.getResources().getString(R.string.lead_timeFrame_months));
                }
            } else {
                timeFrameText.setText(leadInquiriesInfo.timeFrame);
            }
            timeFrameLayout.setVisibility(View.VISIBLE);
            // Time frame is bit 256, below pre-qualification's 512 even though it is checked
            // later; dividers go by bit values, not by the order of these checks.
            if (!(visibilityFlags % 512 > 255)) {
                visibilityFlags ^= 256;
            }
        } else {
            timeFrameLayout.setVisibility(View.GONE);
            if (visibilityFlags % 512 > 255) {
                visibilityFlags ^= 256;
            }
        }
        // House to sell
        if (leadInquiriesInfo != null && !TextUtils.isEmpty(leadInquiriesInfo.sellHouse) && canShowInquiries) {
            houseToSellText.setText(leadInquiriesInfo.sellHouse);
            houseToSellLayout.setVisibility(View.VISIBLE);
            if (!(visibilityFlags % 2048 > 1023)) {
                visibilityFlags ^= 1024;
            }
        } else {
            houseToSellLayout.setVisibility(View.GONE);
            if (visibilityFlags % 2048 > 1023) {
                visibilityFlags ^= 1024;
            }
        }
        // First time home buyer
        if (leadInquiriesInfo != null && !TextUtils.isEmpty(leadInquiriesInfo.fthb) && canShowInquiries) {
            firstTimeText.setText(leadInquiriesInfo.fthb);
            firstTimeLayout.setVisibility(View.VISIBLE);
            if (!(visibilityFlags % 4096 > 2047)) {
                visibilityFlags ^= 2048;
            }
        } else {
            firstTimeLayout.setVisibility(View.GONE);
            if (visibilityFlags % 4096 > 2047) {
                visibilityFlags ^= 2048;
            }
        }
        // with agent
        if (leadInquiriesInfo != null && !TextUtils.isEmpty(leadInquiriesInfo.hasAgent) && canShowInquiries) {
            withAgentText.setText(leadInquiriesInfo.hasAgent);
            withAgentLine.setVisibility((visibilityFlags % 2048) == 0 ? View.GONE:View.VISIBLE);
            withAgentLayout.setVisibility(View.VISIBLE);
            // With agent uses bit 4096; % 8192 > 4095 tests it.
            if (!(visibilityFlags % 8192 > 4095)) {
                visibilityFlags ^= 4096;
            }
        } else {
            withAgentLayout.setVisibility(View.GONE);
            if (visibilityFlags % 8192 > 4095) {
                visibilityFlags ^= 4096;
            }
        }

        // Desired Time Frame
        if (leadListingInfo != null && !TextUtils.isEmpty(leadListingInfo.timeFrame) && canShowListings) {
            // Same month-unit rule as the inquiry time frame, applied to the listing info text.
            if (LeadDetailUtil.isValidDurationRange(leadListingInfo.timeFrame)) {
                if (leadListingInfo.timeFrame.equals("0-1")) {
                    listingTimeFrameText.setText(leadListingInfo.timeFrame + " " +
                            context.getResources().getString(R.string.lead_timeFrame_month));
                } else {
                    listingTimeFrameText.setText(leadListingInfo.timeFrame + " " +
                            context.getResources().getString(R.string.lead_timeFrame_months));
                }
            } else {
                listingTimeFrameText.setText(leadListingInfo.timeFrame);
            }
            listingTimeFrameLayout.setVisibility(View.VISIBLE);
            // Listing time frame is bit 8192, tested with % 16384.
            if (!(visibilityFlags % 16384 > 8191)) {
                visibilityFlags ^= 8192;
            }
        } else {
            listingTimeFrameLayout.setVisibility(View.GONE);
            if (visibilityFlags % 16384 > 8191) {
                visibilityFlags ^= 8192;
            }
        }
        // buy house
        if (leadListingInfo != null && !TextUtils.isEmpty(leadListingInfo.buyHouse) && canShowListings) {
            listingBuyHouseText.setText(leadListingInfo.buyHouse);
            listingBuyHouseLayout.setVisibility(View.VISIBLE);
            // Buy house is bit 32768, so it is tested with % 65536.
            if (!(visibilityFlags % 65536 > 32767)) {
                visibilityFlags ^= 32768;
            }
        } else {
            listingBuyHouseLayout.setVisibility(View.GONE);
            if (visibilityFlags % 65536 > 32767) {
                visibilityFlags ^= 32768;
            }
        }
        // with agent
        if (leadListingInfo != null && !TextUtils.isEmpty(leadListingInfo.hasAgent) && canShowListings) {
            listingWithAgentText.setText(leadListingInfo.hasAgent);
            listingWithAgentLayout.setVisibility(View.VISIBLE);
            // Listing with agent is the highest bit, 65536; % 131072 keeps the bits up to it. In
            // the hidden branch the bit is updated before the row is hidden, which changes nothing
            // because dividers are computed later.
            if (!(visibilityFlags % 131072 > 65535)) {
                visibilityFlags ^= 65536;
            }
        } else {
            if (visibilityFlags % 131072 > 65535) {
                visibilityFlags ^= 65536;
            }
            listingWithAgentLayout.setVisibility(View.GONE);
        }
        // Mortgage
        if (leadListingInfo != null && !TextUtils.isEmpty(leadListingInfo.mortgage) && canShowListings) {
            listingMortgageText.setText(leadListingInfo.mortgage);
            listingMortgageLayout.setVisibility(View.VISIBLE);
            // Mortgage is bit 16384, checked last but lower than buy house and listing with agent,
            // so its bit still counts toward their dividers.
            if (!(visibilityFlags % 32768 > 16383)) {
                visibilityFlags ^= 16384;
            }
        } else {
            listingMortgageLayout.setVisibility(View.GONE);
            if (visibilityFlags % 32768 > 16383) {
                visibilityFlags ^= 16384;
            }
        }
        // line
        emailLine.setVisibility((visibilityFlags % 2) == 0 ? View.GONE:View.VISIBLE);
        addressLine.setVisibility((visibilityFlags % 4) == 0 ? View.GONE:View.VISIBLE);
        birthdayLine.setVisibility((visibilityFlags % 8) == 0 ? View.GONE:View.VISIBLE);
        privacyLine.setVisibility((visibilityFlags % 16) == 0 ? View.GONE:View.VISIBLE);
        regDateLine.setVisibility((visibilityFlags % 32) == 0 ? View.GONE:View.VISIBLE);
        sourceLine.setVisibility((visibilityFlags % 64) == 0 ? View.GONE:View.VISIBLE);
        tagLine.setVisibility((visibilityFlags % 128) == 0 ? View.GONE:View.VISIBLE);
        // The pre-qualification and time frame dividers use 512 and 256, their own bits, rather
        // than the order in which the rows are checked above.
        preQualLine.setVisibility((visibilityFlags % 512) == 0 ? View.GONE:View.VISIBLE);
        timeFrameLine.setVisibility((visibilityFlags % 256) == 0 ? View.GONE:View.VISIBLE);
        houseToSellLine.setVisibility((visibilityFlags % 1024) == 0 ? View.GONE:View.VISIBLE);
        firstTimeLine.setVisibility((visibilityFlags % 2048) == 0 ? View.GONE:View.VISIBLE);
        withAgentLine.setVisibility((visibilityFlags % 4096) == 0 ? View.GONE:View.VISIBLE);
        listingTimeFrameLine.setVisibility((visibilityFlags % 256) == 0 ? View.GONE:View.VISIBLE);
        // The mortgage divider uses 16384, so any shown row with a lower bit, including the
        // listing time frame at 8192, makes it visible.
        listingMortgageLine.setVisibility((visibilityFlags % 16384) == 0 ? View.GONE:View.VISIBLE);
        listingBuyHouseLine.setVisibility((visibilityFlags % 32768) == 0 ? View.GONE:View.VISIBLE);
        listingWithAgentLine.setVisibility((visibilityFlags % 4096) == 0 ? View.GONE:View.VISIBLE);

        // Checked only after every bit has been updated for this bind, so it reflects the current
        // data rather than an earlier call.
        if (visibilityFlags == 0) {
            rootLayout.setVisibility(View.GONE);
        }else{
            rootLayout.setVisibility(View.VISIBLE);
        }

        // Bit 16 was already cleared for a single-user team, so dividers below treat privacy as
        // hidden.
        if(SettingManager.getInstance().isSingleUserTeam()){
            privacyLayout.setVisibility(View.GONE);
        }

    }

}

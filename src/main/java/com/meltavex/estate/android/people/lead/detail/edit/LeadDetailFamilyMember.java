/*
 * Shows one person's read-only card: an icon, the name with an optional relationship label, the
 * lists of emails and phones, and the birthday. The constructor inflates the layout into this
 * view, binds the child views, and queues a one-time width check that limits how much of the name
 * row the name and the relationship may each take. Callers then fill the card with setDataView for
 * a family member or setPrimaryViewData for the lead itself. Both follow the same steps: they
 * rebuild the email and phone rows from scratch and hide any section that has no data.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailEmailPhone;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;

public class LeadDetailFamilyMember extends LinearLayout {
    /**
     * ButterKnife.bind fills these fields in the constructor. They must stay package-visible, not
     * private, because LeadDetailFamilyMember_ViewBinding assigns them directly.
     */
    @BindView(R.id.iv_lead_detail_family_member_icon)
    ImageButton ivFamilyMemberIcon;
    @BindView(R.id.tv_lead_detail_family_member_name)
    TextView tvFamilyMemberName;
    @BindView(R.id.ll_name_relation)
    LinearLayout llNameRelation;
    @BindView(R.id.tv_lead_detail_family_member_relationship)
    TextView tvFamilyMemberRelationship;
    /**
     * This container holds one child row per email address, while rlFamilyMemberEmail is the whole
     * email section that gets shown or hidden; the phone pair below works the same way.
     */
    @BindView(R.id.ll_lead_detail_family_member_email_container)
    LinearLayout llFamilyMemberEmailContainer;
    @BindView(R.id.rl_lead_family_member_email)
    RelativeLayout rlFamilyMemberEmail;
    @BindView(R.id.ll_lead_detail_family_member_phone_container)
    LinearLayout llFamilyMemberPhoneContainer;
    @BindView(R.id.rl_lead_family_member_phone)
    RelativeLayout rlFamilyMemberPhone;
    @BindView(R.id.tv_lead_detail_family_member_birthday)
    TextView tvFamilyMemberBirthday;
    @BindView(R.id.rl_lead_detail_family_member_birthday)
    RelativeLayout rlFamilyMemberBirthday;

    public LeadDetailFamilyMember(Context context) {
        super(context);
        // With this view as root, inflate attaches the layout and returns the root, which is this
        // view itself, so the cast holds only because the class is a LinearLayout.
        LinearLayout llFamilyMember = (LinearLayout) (inflate(context, R.layout.lead_detail_family_member_layout,
                this));
        // Binding has to happen before anything touches the annotated fields, including the posted
        // runnable.
        ButterKnife.bind(this, llFamilyMember);

        // The check is posted so it runs after the view is attached and laid out. Only then does
        // llNameRelation report its real width; in the constructor that width is still 0.
        llNameRelation.post(new Runnable() {
            @Override
            public void run() {
                // measure(0, 0) passes an unspecified spec, so each text view reports the width
                // its whole text would need on one line.
                tvFamilyMemberName.measure(0, 0);
                tvFamilyMemberRelationship.measure(0, 0);
                int name_length = tvFamilyMemberName.getMeasuredWidth() + tvFamilyMemberRelationship
                        .getMeasuredWidth();
                // The widths are capped only when the two texts together would not fit in the row,
                // at two thirds for the name and one third for the relation. For example, a 300 px
                // row gives limits of 200 and 100. The division drops the remainder first, so a
                // 301 px row also gives 200 and 100.
                if (name_length >= llNameRelation.getWidth()) {
                    tvFamilyMemberName.setMaxWidth(llNameRelation.getWidth() / 3 * 2);
                    tvFamilyMemberRelationship.setMaxWidth(llNameRelation.getWidth() / 3 * 1);
                }
            }
        });
    }

    /**
     * photoIndex picks the icon through LeadDetailUtil.setMemberIcon, and the name is the first
     * and last names passed through LeadDetailUtil.joinNonEmpty.
     */
    public void setDataView(FamilyMembersInfo familyMemberInfo, int photoIndex) {
        LeadDetailUtil.setMemberIcon(ivFamilyMemberIcon, photoIndex);
        tvFamilyMemberName.setText(LeadDetailUtil.joinNonEmpty(familyMemberInfo.firstName, familyMemberInfo.lastName));
        // A null or empty relation hides the label, so it takes no space in the name row.
        if (TextUtils.isEmpty(familyMemberInfo.relation)) {
            tvFamilyMemberRelationship.setVisibility(GONE);
        } else {
            tvFamilyMemberRelationship.setVisibility(VISIBLE);
            tvFamilyMemberRelationship.setText(familyMemberInfo.relation);
        }

        // A null or empty list hides the whole email section. Otherwise the old rows are removed
        // first, so calling this method again does not stack duplicate entries.
        if (null != familyMemberInfo.emailList && familyMemberInfo.emailList.size() > 0) {
            rlFamilyMemberEmail.setVisibility(VISIBLE);
            llFamilyMemberEmailContainer.removeAllViews();
            for (int i = 0; i < familyMemberInfo.emailList.size(); i++) {
                LeadDetailEmailPhone leadDetailEmail = new LeadDetailEmailPhone(getContext());
                // Each row gets the address with its valid and bounced flags and its description.
                // The copy listener captures this row, so the copy popup appears on the row that
                // was copied.
                leadDetailEmail.setEmailData(getContext(), familyMemberInfo.emailList.get(i).valid, familyMemberInfo.emailList.get(i).bounced ,familyMemberInfo
                        .emailList.get(i).email, familyMemberInfo.emailList
                        .get(i).description);
                leadDetailEmail.setCopyListener(new LeadDetailEmailPhone.OnCopyListener() {
                    @Override
                    public void onCopy() {
                        leadDetailEmail.showCopyPopup(getContext().getResources().getString(R.string.copy_email));
                    }
                });
                llFamilyMemberEmailContainer.addView(leadDetailEmail);
            }
        } else {
            rlFamilyMemberEmail.setVisibility(GONE);
        }

        // Phones follow the same steps as emails, but each row is given the phone's state in place
        // of the email flags.
        if (null != familyMemberInfo.phoneList && familyMemberInfo.phoneList.size() > 0) {
            rlFamilyMemberPhone.setVisibility(VISIBLE);
            llFamilyMemberPhoneContainer.removeAllViews();
            for (int i = 0; i < familyMemberInfo.phoneList.size(); i++) {
                LeadDetailEmailPhone leadDetailPhone = new LeadDetailEmailPhone(getContext());
                leadDetailPhone.setPhoneData(getContext(), familyMemberInfo.phoneList.get(i).state, familyMemberInfo.phoneList
                        .get(i).phone, familyMemberInfo.phoneList.get(i).description);
                leadDetailPhone.setCopyListener(new LeadDetailEmailPhone.OnCopyListener() {
                    @Override
                    public void onCopy() {
                        leadDetailPhone.showCopyPopup(getContext().getResources().getString(R.string.copy_phone));
                    }
                });
                llFamilyMemberPhoneContainer.addView(leadDetailPhone);
            }
        } else {
            rlFamilyMemberPhone.setVisibility(GONE);
        }

        // The birthday text is shown exactly as stored, and a null or empty value hides its row.
        if (TextUtils.isEmpty(familyMemberInfo.birthday)) {
            rlFamilyMemberBirthday.setVisibility(GONE);
        } else {
            rlFamilyMemberBirthday.setVisibility(VISIBLE);
            tvFamilyMemberBirthday.setText(familyMemberInfo.birthday);
        }
    }

    /**
     * Fills the same card from the lead's own record: icon index 0, the lead's name, and a fixed
     * relationship string from resources.
     */
    public void setPrimaryViewData(LeadDetailInfo leadDetailInfo) {
        LeadDetailUtil.setMemberIcon(ivFamilyMemberIcon, 0);
        // leadDetailInfo.lead must be non-null, because it is dereferenced here and again for the
        // birthday.
        tvFamilyMemberName.setText(LeadDetailUtil.joinNonEmpty(leadDetailInfo.lead.firstName, leadDetailInfo.lead.lastName));
        tvFamilyMemberRelationship.setText(getContext().getString(R.string.family_member_primary_relation));

        if (null != leadDetailInfo.emails && leadDetailInfo.emails.size() > 0) {
            rlFamilyMemberEmail.setVisibility(VISIBLE);
            llFamilyMemberEmailContainer.removeAllViews();
            for (int i = 0; i < leadDetailInfo.emails.size(); i++) {
                LeadDetailEmailPhone leadDetailEmail = new LeadDetailEmailPhone(getContext());
                leadDetailEmail.setEmailData(getContext(), leadDetailInfo.emails.get(i).valid, leadDetailInfo.emails.get(i).bounced, leadDetailInfo.emails.get(i)
                        .email, leadDetailInfo.emails
                        .get(i).description);
                leadDetailEmail.setCopyListener(new LeadDetailEmailPhone.OnCopyListener() {
                    @Override
                    public void onCopy() {
                        leadDetailEmail.showCopyPopup(getContext().getResources().getString(R.string.copy_email));
                    }
                });
                llFamilyMemberEmailContainer.addView(leadDetailEmail);
            }
        } else {
            rlFamilyMemberEmail.setVisibility(GONE);
        }

        if (null != leadDetailInfo.phones && leadDetailInfo.phones.size() > 0) {
            rlFamilyMemberPhone.setVisibility(VISIBLE);
            llFamilyMemberPhoneContainer.removeAllViews();
            for (int i = 0; i < leadDetailInfo.phones.size(); i++) {
                LeadDetailEmailPhone leadDetailPhone = new LeadDetailEmailPhone(getContext());
                leadDetailPhone.setPhoneData(getContext(), leadDetailInfo.phones.get(i).state, leadDetailInfo.phones
                        .get(i).phone, leadDetailInfo.phones.get(i).description);
                leadDetailPhone.setCopyListener(new LeadDetailEmailPhone.OnCopyListener() {
                    @Override
                    public void onCopy() {
                        leadDetailPhone.showCopyPopup(getContext().getResources().getString(R.string.copy_phone));
                    }
                });
                llFamilyMemberPhoneContainer.addView(leadDetailPhone);
            }
        } else {
            rlFamilyMemberPhone.setVisibility(GONE);
        }

        if (TextUtils.isEmpty(leadDetailInfo.lead.birthday)) {
            rlFamilyMemberBirthday.setVisibility(GONE);
        } else {
            rlFamilyMemberBirthday.setVisibility(VISIBLE);
            tvFamilyMemberBirthday.setText(leadDetailInfo.lead.birthday);
        }
    }
}

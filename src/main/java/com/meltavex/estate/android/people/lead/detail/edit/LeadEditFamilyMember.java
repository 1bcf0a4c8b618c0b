/*
 * Compact entry for a family member in the edit screen, showing only an icon, the name and the
 * relationship. The constructor inflates and binds the views, then posts a one-time check that
 * splits the name row two thirds to one third when the two texts would overflow it. setViewData
 * fills all three parts from a FamilyMembersInfo, while setFamilyMemberIcon changes only the icon.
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
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;

public class LeadEditFamilyMember extends RelativeLayout {
    @BindView(R.id.iv_lead_edit_family_member_icon)
    ImageButton ivLeadEditFamilyMemberIcon;
    @BindView(R.id.tv_lead_edit_family_member_name)
    TextView tvLeadEditFamilyMemberName;
    @BindView(R.id.ll_name_relation)
    LinearLayout llNameRelation;
    @BindView(R.id.tv_lead_edit_family_member_relationship)
    TextView tvLeadEditFamilyMemberRelationship;

    public LeadEditFamilyMember(Context context) {
        super(context);
        // With this view as root, inflate returns this view, so the cast holds only because the
        // class is a RelativeLayout.
        RelativeLayout llAddFamilyMember = (RelativeLayout) inflate(context, R.layout.lead_edit_family_member_layout,
                this);
        ButterKnife.bind(this, llAddFamilyMember);

        // Runs after layout so the row width is real. For example, a 240 px row caps the name at
        // 160 and the relation at 80, and only if the two measured texts together reach 240.
        llNameRelation.post(new Runnable() {
            @Override
            public void run() {
                tvLeadEditFamilyMemberName.measure(0, 0);
                tvLeadEditFamilyMemberRelationship.measure(0, 0);
                int name_length = tvLeadEditFamilyMemberName.getMeasuredWidth() + tvLeadEditFamilyMemberRelationship.getMeasuredWidth();
                if (name_length >= llNameRelation.getWidth()) {
                    tvLeadEditFamilyMemberName.setMaxWidth(llNameRelation.getWidth() / 3 * 2);
                    tvLeadEditFamilyMemberRelationship.setMaxWidth(llNameRelation.getWidth() / 3 * 1);
                }
            }
        });
    }

    public void setFamilyMemberIcon(int photoIndex) {
        LeadDetailUtil.setMemberIcon(ivLeadEditFamilyMemberIcon, photoIndex);
    }

    public void setViewData(FamilyMembersInfo familyMemberInfo, int photoIndex) {
        // A null member leaves whatever the views already show.
        if (null == familyMemberInfo) {
            return;
        }

        LeadDetailUtil.setMemberIcon(ivLeadEditFamilyMemberIcon, photoIndex);
        tvLeadEditFamilyMemberName.setText(LeadDetailUtil.joinNonEmpty(familyMemberInfo.firstName, familyMemberInfo.lastName));
        // A null or empty relation hides the label, so the name can use the whole row up to any
        // cap already set.
        if (TextUtils.isEmpty(familyMemberInfo.relation)) {
            tvLeadEditFamilyMemberRelationship.setVisibility(GONE);
        } else {
            tvLeadEditFamilyMemberRelationship.setVisibility(VISIBLE);
            tvLeadEditFamilyMemberRelationship.setText(familyMemberInfo.relation);
        }
    }
}

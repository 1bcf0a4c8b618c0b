/*
 * Fills a "more information" section of a lead detail screen from the lead's tower data, which
 * holds nine optional text fields, each shown in its own row. The constructor looks up all views
 * once in the given root view. After that, bindInfo can be called again and again to show, hide
 * and fill the rows. A bit mask kept across calls records which fields are non-empty. The same
 * mask decides which divider lines appear and whether the whole section is visible.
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
import com.meltavex.estate.android.people.lead.detail.model.TowerDataInfo;

public class LeadDetailMoreInformationView {

	private TextView ageText;
	private TextView genderText;
	private TextView nationalityText;
	private TextView maritalText;
	private TextView childrenText;
	private TextView occupationText;
	private TextView organizationText;
	private TextView jobText;
	private TextView incomeText;
	
	private RelativeLayout ageRow;
	private RelativeLayout genderRow;
	private RelativeLayout nationalityRow;
	private RelativeLayout maritalRow;
	private RelativeLayout childrenRow;
	private RelativeLayout occupationRow;
	private RelativeLayout organizationRow;
	private RelativeLayout jobRow;
	private RelativeLayout incomeRow;
	
	private View genderLine;
	private View nationalityLine;
	private View maritalLine;
	private View childrenLine;
	private View occupationLine;
	private View organizationLine;
	private View jobLine;
	private View incomeLine;
	
	private LinearLayout moreInformationLayout;
	
	private View rootView;
	
	/**
	 * Holds one bit per field in display order: age 1, gender 2, nationality 4, marital 8,
	 * children 16, occupation 32, organization 64, job 128 and income 256. Each bindInfo that gets
	 * past its null check sets or clears every bit, so afterwards the mask holds exactly the
	 * non-empty fields of that data.
	 */
	private int visibleMask;
	
	/**
	 * The context argument is not stored. Views are resolved right away, so view must already
	 * contain the inflated section layout.
	 */
	public LeadDetailMoreInformationView(View view, Context context) {
		this.rootView = view;
		findViews();
	}
	
	private void findViews() {
		
		ageText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_age);
		genderText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_gender);
		nationalityText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_nationality);
	    maritalText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_marital);
		childrenText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_children);
		occupationText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_occupation);
		organizationText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_organization);
		jobText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_job);
		incomeText = (TextView)rootView.findViewById(R.id.tv_lead_moreInformation_income);
		
		ageRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_age);
		genderRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_gender);
		nationalityRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_nationality);
		maritalRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_marital);
		childrenRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_children);
		occupationRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_occupation);
		organizationRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_organization);
		jobRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_job);
		incomeRow = (RelativeLayout)rootView.findViewById(R.id.rl_lead_moreInformation_income);
		
		genderLine = rootView.findViewById(R.id.gender_line);
		nationalityLine = rootView.findViewById(R.id.nationality_line);
		maritalLine = rootView.findViewById(R.id.marital_status_line);
		childrenLine = rootView.findViewById(R.id.children_line);
		occupationLine = rootView.findViewById(R.id.occupation_line);
		organizationLine = rootView.findViewById(R.id.organization_line);
		jobLine = rootView.findViewById(R.id.job_title_line);
		incomeLine = rootView.findViewById(R.id.income_line);
		
		moreInformationLayout = (LinearLayout)rootView.findViewById(R.id.ll_lead_more_information);
	}

	/**
	 * info must be non-null. When its tower data is null the method returns at once, and rows,
	 * dividers and the section stay as the previous call left them.
	 */
	public void bindInfo(LeadDetailInfo info) {
		TowerDataInfo towerdata = info.towerData;
		
		if(towerdata == null) {
			 return;
		 }
		
		// Counts the fields shown in this call; it is used only in the final show/hide decision.
		int totalCount = 0;
		
		if(!TextUtils.isEmpty(towerdata.age)) {
			totalCount += 1;
			ageText.setText(towerdata.age);
			ageRow.setVisibility(View.VISIBLE);
			
			// Each bit is added only when it is clear and subtracted only when it is set. The add
			// and subtract therefore act as set and clear, so repeated binds never push the mask
			// outside 0 to 511.
			if((visibleMask&1)==0){
				visibleMask += 1;
			}
			
		}else{
			ageRow.setVisibility(View.GONE);
			if((visibleMask&1)!=0){
				visibleMask -= 1;
			}
		}
		
		if(!TextUtils.isEmpty(towerdata.gender)) {
			totalCount += 1;
			genderText.setText(towerdata.gender);
			genderRow.setVisibility(View.VISIBLE);
			if((visibleMask&2)==0){
				visibleMask += 2;
			}
		}else{
			genderRow.setVisibility(View.GONE);
			if((visibleMask&2)!=0){
				visibleMask -= 2;
			}
		}
		if(!TextUtils.isEmpty(towerdata.nationality)) {
			totalCount += 1;
			nationalityText.setText(towerdata.nationality);
			nationalityRow.setVisibility(View.VISIBLE);
			if((visibleMask&4)==0){
				visibleMask += 4;
			}
	    }else{
	    	nationalityRow.setVisibility(View.GONE);
	    	if((visibleMask&4)!=0){
				visibleMask -= 4;
			}
		}
		
		if(!TextUtils.isEmpty(towerdata.marital)) {
			totalCount += 1;
			maritalText.setText(towerdata.marital);
			maritalRow.setVisibility(View.VISIBLE);
			if((visibleMask&8)==0){
				visibleMask += 8;
			}
	    }else{
	    	maritalRow.setVisibility(View.GONE);
	    	if((visibleMask&8)!=0){
				visibleMask -= 8;
			}
		}
		
		if(!TextUtils.isEmpty(towerdata.children)) {
			totalCount += 1;
			childrenText.setText(towerdata.children);
			childrenRow.setVisibility(View.VISIBLE);
			if((visibleMask&16)==0){
				visibleMask += 16;
			}
	    }else{
	    	childrenRow.setVisibility(View.GONE);
	    	if((visibleMask&16)!=0){
				visibleMask -= 16;
			}
		}
		
		if(!TextUtils.isEmpty(towerdata.occupation)) {
			totalCount += 1;
			occupationText.setText(towerdata.occupation);
			occupationRow.setVisibility(View.VISIBLE);
			if((visibleMask&32)==0){
				visibleMask += 32;
			}
	    }else{
	    	occupationRow.setVisibility(View.GONE);
	    	if((visibleMask&32)!=0){
				visibleMask -= 32;
			}
		}
		
		if(!TextUtils.isEmpty(towerdata.organization)) {
			totalCount += 1;
			organizationText.setText(towerdata.organization);
			organizationRow.setVisibility(View.VISIBLE);
			if((visibleMask&64)==0){
				visibleMask += 64;
			}
	    }else{
	    	organizationRow.setVisibility(View.GONE);
	    	if((visibleMask&64)!=0){
				visibleMask -= 64;
			}
		}
		
		if(!TextUtils.isEmpty(towerdata.job)) {
			totalCount += 1;
			jobText.setText(towerdata.job);
			jobRow.setVisibility(View.VISIBLE);
			if((visibleMask&128)==0){
				visibleMask += 128;
			}
	    }else{
	    	jobRow.setVisibility(View.GONE);
	    	if((visibleMask&128)!=0){
				visibleMask -= 128;
			}
		}
		
		if(!TextUtils.isEmpty(towerdata.income)) {
			totalCount += 1;
			incomeText.setText(towerdata.income);
			incomeRow.setVisibility(View.VISIBLE);
			if((visibleMask&256)==0){
				visibleMask += 256;
			}
	    }else{
	    	incomeRow.setVisibility(View.GONE);
	    	if((visibleMask&256)!=0){
				visibleMask -= 256;
			}
		}
		
		// The divider line named for a field shows when any field above it is visible, because
		// visibleMask % 2^k keeps only the bits of the first k fields. Example: with age empty and
		// gender and marital set, the mask is 2+8=10. genderLine gets 10%2=0 and is hidden, while
		// nationalityLine gets 10%4=2 and is shown, as is every later line.
		genderLine.setVisibility(visibleMask%2==0?View.GONE:View.VISIBLE);
		nationalityLine.setVisibility(visibleMask%4==0?View.GONE:View.VISIBLE);
		maritalLine.setVisibility(visibleMask%8==0?View.GONE:View.VISIBLE);
		childrenLine.setVisibility(visibleMask%16==0?View.GONE:View.VISIBLE);
		occupationLine.setVisibility(visibleMask%32==0?View.GONE:View.VISIBLE);
		organizationLine.setVisibility(visibleMask%64==0?View.GONE:View.VISIBLE);
		jobLine.setVisibility(visibleMask%128==0?View.GONE:View.VISIBLE);
		incomeLine.setVisibility(visibleMask%256==0?View.GONE:View.VISIBLE);
		
		// The section is hidden when no field is non-empty and shown otherwise.
		if(totalCount == 0 || visibleMask == 0) {
			moreInformationLayout.setVisibility(View.GONE);
		}else {
			moreInformationLayout.setVisibility(View.VISIBLE);
		}
		
	}

}

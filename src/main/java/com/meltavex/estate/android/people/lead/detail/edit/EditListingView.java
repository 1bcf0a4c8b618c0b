/*
 * An edit form for a lead's listing: address, city, state, zip, property type, price range,
 * bedrooms, bathrooms, square feet, lot size, parking spaces and floors. ButterKnife fills the
 * annotated fields through EditListingView_ViewBinding when the layout is inflated. setViewData
 * keeps the LeadDetailInfo and fills the widgets from its listingInfo. The city and property-type
 * rows open pickers with request codes 5 and 4, and the host feeds their results back to
 * applyCityResult and applyPropertyTypeResult. getViewData then writes every widget back into the
 * stored detailInfo, with -1 for blank or unparsable numbers.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadSelectRequestTypeFragment;
import com.meltavex.estate.android.people.lead.detail.SelectCitiesFragment;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadListingInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;
import com.meltavex.estate.android.people.lead.detail.virtualsms.BeforeAfterDotWatcher;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.NumFormatUtil;

public class EditListingView extends LinearLayout implements View.OnClickListener   {
	Context context;
    @BindView(R.id.lead_profile_edit_address_rl)
	RelativeLayout mStreetAddressRL;
	@BindView(R.id.lead_profile_edit_fragment_address_et)
	EditText mStreetAddressET;
	/** city 状态 */
    @BindView(R.id.lead_profile_edit_fragment_city_rl)
	RelativeLayout mLeadCityRL;
	@BindView(R.id.lead_profile_edit_fragment_city_tv)
	TextView mLeadCityTV;
    @BindView(R.id.rl_lead_profile_edit_state)
	RelativeLayout rlState;
	@BindView(R.id.edtTxt_lead_profile_edit_state)
	EditText edtTxtState;
    @BindView(R.id.lead_profile_edit_fragment_zipcode_et)
	EditText mZipcodeET;



    @BindView(R.id.lead_profile_edit_fragment_property_type_rl)
	RelativeLayout mPropertyTypeRL;
	@BindView(R.id.lead_profile_edit_fragment_property_type_tv)
	TextView mPropertyTypeTV;

    @BindView(R.id.lead_profile_edit_fragment_min_price_et)
	EditText mMinPriceEt;
	@BindView(R.id.lead_profile_edit_fragment_max_price_et)
	EditText mMaxPriceEt;

	@BindView(R.id.edtTxt_lead_profile_edit_seller_bedRooms)
	EditText edtTxtSellerBedRooms ;
    @BindView(R.id.edtTxt_lead_profile_edit_seller_bathRooms)
	EditText edtTxtSellerBathRooms ;
	@BindView(R.id.edtTxt_lead_profile_edit_seller_squareFeet)
	EditText edtTxtSellerSquareFeet ;
	@BindView(R.id.edtTxt_lead_profile_edit_lotSize)
	EditText edtTxtLotSize ;
	@BindView(R.id.edtTxt_lead_profile_edit_parkingSpace)
    EditText edtTxtParkingSpace  ;
	@BindView(R.id.edtTxt_lead_profile_edit_floors)
    EditText edtTxtFloors  ;

	LayoutInflater layoutInflater;
	View rootView;
	LeadDetailInfo detailInfo = new LeadDetailInfo();

    public final int maxCount = 1000;

	public EditListingView(Context context) {
		this(context,null);
	}

	public EditListingView(Context context, AttributeSet attrs) {
		this(context, attrs,-1);
	}

	/**
	 * initViews inflates the layout, binds the fields and only then adds listeners; the bound
	 * fields are null until ButterKnife.bind runs.
	 */
	public EditListingView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        Log.d("EditListingView","EditListingView");
		this.context = context;
		initViews();
	}

	private void initListeners() {
		mLeadCityRL.setOnClickListener(this);
		mPropertyTypeRL.setOnClickListener(this);
        // Bathrooms and lot size get BeforeAfterDotWatcher with different limit pairs. Both keep
        // decimal text, which getViewData reads as a string and as a double.
        edtTxtSellerBathRooms.addTextChangedListener(new BeforeAfterDotWatcher(2, 2));
        edtTxtLotSize.addTextChangedListener(new BeforeAfterDotWatcher(6, 3));
        // Grouping is added to price, square feet, parking and floors, and readLongValue strips it
        // before parsing. Lot size is not grouped, because readDoubleValue parses the raw text.
        NumFormatUtil.addThousandsFormatter( mMinPriceEt );
		NumFormatUtil.addThousandsFormatter( mMaxPriceEt );
		NumFormatUtil.addThousandsFormatter( edtTxtSellerSquareFeet );
		NumFormatUtil.addThousandsFormatter( edtTxtParkingSpace );
		NumFormatUtil.addThousandsFormatter( edtTxtFloors );
	}

	private void initViews() {
		layoutInflater = LayoutInflater.from(context);
		rootView = layoutInflater.inflate(R.layout.lead_edit_listing_view, this);
		// Creates EditListingView_ViewBinding, which assigns every @BindView field from rootView.
		ButterKnife.bind(this, rootView);

		initListeners();
	}



	/**
	 * Only updates the city and state widgets, not detailInfo. The values reach the model when
	 * getViewData reads these widgets. A missing extra passes null to setText.
	 */
	public void applyCityResult(Intent data) {
		if (data == null) {
			return;
		}
		String cityStr = data.getStringExtra("city");
		mLeadCityTV.setText( cityStr );
        String state = data.getStringExtra("state");
        edtTxtState.setText( state );
	}


	/**
	 * Same rules as the inquiry form, but on listingInfo: empty or missing "data" clears the type
	 * to "", and a non-empty value is stored raw and shown normalized.
	 */
	public void applyPropertyTypeResult(Intent data, LeadDetailInfo detailInfo){
        if(data == null || detailInfo == null){
            return;
        }
        String selectedPropertyType = data.getStringExtra("data");
        if(selectedPropertyType != null && !selectedPropertyType.equals("")){
            if(detailInfo.listingInfo == null){
                detailInfo.listingInfo = new LeadListingInfo();
            }
            detailInfo.listingInfo.propertyType = selectedPropertyType;
            mPropertyTypeTV.setText( Methods.normalizeSeparators(selectedPropertyType) );
        }else{
            if(detailInfo.listingInfo == null){
                detailInfo.listingInfo = new LeadListingInfo();
            }
            detailInfo.listingInfo.propertyType = "";
            mPropertyTypeTV.setText( "" );
        }
    }

	/**
	 * Text fields are copied verbatim, empty strings included. Bedrooms, parking and floors are
	 * long values cast to int: -1 stays -1, but a value above the int range keeps only its low 32
	 * bits, so 4294967297 becomes 1.
	 */
	public void getViewData() {
		if(detailInfo == null){
			return;
		}
		if(detailInfo.listingInfo == null){
			detailInfo.listingInfo = new LeadListingInfo();
		}
		detailInfo.listingInfo.streetAddress = mStreetAddressET.getText().toString();
		detailInfo.listingInfo.city = mLeadCityTV.getText().toString();
        detailInfo.listingInfo.state = edtTxtState.getText().toString();
        detailInfo.listingInfo.zipcode = mZipcodeET.getText().toString();

        if(readLongValue(mMinPriceEt) == -1){
			detailInfo.listingInfo.priceMin = readLongValue(mMinPriceEt);
		}else{
			detailInfo.listingInfo.priceMin = readLongValue(mMinPriceEt);
		}
		if(readLongValue(mMaxPriceEt) == -1){
			detailInfo.listingInfo.priceMax = readLongValue(mMaxPriceEt);
		}else{
			detailInfo.listingInfo.priceMax = readLongValue(mMaxPriceEt);
		}

		detailInfo.listingInfo.bedrooms = (int)readLongValue(edtTxtSellerBedRooms);
		detailInfo.listingInfo.bathrooms = edtTxtSellerBathRooms.getText().toString();
		detailInfo.listingInfo.squareFeet = readLongValue(edtTxtSellerSquareFeet);
		detailInfo.listingInfo.lotSize = readDoubleValue(edtTxtLotSize);
		detailInfo.listingInfo.parkingSpace = (int)readLongValue(edtTxtParkingSpace);
		detailInfo.listingInfo.floors = (int)readLongValue(edtTxtFloors);
	}


	/**
	 * 设置数字，值为-1时设置成空字符串
	 */
	private void setLongText(long longNum, EditText view){
		if(longNum == -1){
			view.setText("");
		}else{
			view.setText(""+NumFormatUtil.formatLong(longNum));
		}
	}

	/**
	 * 设置数字，值为-1时设置成空字符串
	 */
	private void setDoubleText(double num, EditText view){
		// The exact comparison with -1 works because readDoubleValue stores exactly -1 for blank
		// input. Other values go through String.valueOf and then trimTrailingZeros, so 2.5 starts
		// as "2.5".
		if(num == -1){
			view.setText("");
		}else{
		    String numString = String.valueOf(num);
		    numString = LeadDetailUtil.trimTrailingZeros(numString);
			view.setText(numString);
		}
	}

	/**
	 * The city case reads detailInfo.lead.leadListingType without null checks. It therefore needs
	 * a setViewData call with a detailInfo whose lead is set.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case  R.id.lead_profile_edit_fragment_city_rl:
				SelectCitiesFragment.startForResult(context,
					    detailInfo.lead.leadListingType,
                        5);
				break;
			case  R.id.lead_profile_edit_fragment_property_type_rl:
			    if(detailInfo.listingInfo == null || TextUtils.isEmpty(detailInfo.listingInfo.propertyType)){
                    LeadSelectRequestTypeFragment.start(context, "", 4);
                }else{
                    LeadSelectRequestTypeFragment.start(context, detailInfo.listingInfo.propertyType, 4);
                }
				break;
			default:
				break;
		}
	}

	private long readLongValue(EditText etView) {
		if(TextUtils.isEmpty(etView.getText().toString())){
			return -1;
		}else {
			try {
				return Long.valueOf(NumFormatUtil.removeThousandsSeparators(etView.getText().toString()));
			} catch (NumberFormatException e) {
				Logger.e(e, "number parse failed");
				return -1;
			}
		}
	}

	/**
	 * Unlike readLongValue, this parses the text as typed, without removing separators. Empty text
	 * or text Double.parseDouble rejects gives -1.
	 */
	private double readDoubleValue(EditText etView) {
		if(TextUtils.isEmpty(etView.getText().toString())){
			return -1;
		}else {
			try {
				return Double.parseDouble(etView.getText().toString());
			} catch (NumberFormatException e) {
				Logger.e(e, "number parse failed");
				return -1;
			}
		}
	}

	/**
	 * A null or empty string leaves its widget unchanged, so this fills the form but never clears
	 * text typed earlier.
	 */
	public void setViewData(LeadDetailInfo detailInfo){
		this.detailInfo = detailInfo;
		if(detailInfo == null){
			return;
		}
		LeadListingInfo listingInfo = detailInfo.listingInfo;
		if(listingInfo == null){
			return;
		}

		if(!TextUtils.isEmpty(listingInfo.streetAddress)){
			mStreetAddressET.setText(listingInfo.streetAddress);
		}
        if(!TextUtils.isEmpty(listingInfo.city)){
            mLeadCityTV.setText(listingInfo.city);
        }

        if(!TextUtils.isEmpty(listingInfo.state)){
            edtTxtState.setText(listingInfo.state);
        }
        if(!TextUtils.isEmpty(listingInfo.zipcode)){
            mZipcodeET.setText(listingInfo.zipcode);
        }


		if(!TextUtils.isEmpty(listingInfo.propertyType)){
			mPropertyTypeTV.setText(Methods.normalizeSeparators(listingInfo.propertyType));
		}
		if(listingInfo.priceMin == -1){
			mMinPriceEt.setText("");
		}else{
			mMinPriceEt.setText(""+NumFormatUtil.formatLong(listingInfo.priceMin));
		}
		if(listingInfo.priceMax == -1){
			mMaxPriceEt.setText("");
		}else{
			mMaxPriceEt.setText(""+NumFormatUtil.formatLong(listingInfo.priceMax));
		}
		setLongText(listingInfo.bedrooms, edtTxtSellerBedRooms);
		if(LeadDetailUtil.isValidValue(listingInfo.bathrooms)){
			edtTxtSellerBathRooms.setText(listingInfo.bathrooms);
		}
		setLongText(listingInfo.squareFeet,edtTxtSellerSquareFeet);
		setDoubleText(listingInfo.lotSize,edtTxtLotSize);
		setLongText(listingInfo.parkingSpace,edtTxtParkingSpace);
		setLongText(listingInfo.floors,edtTxtFloors);
	}
	public void setEditFragment(LeadEditFragment editFragment) {
	}

}

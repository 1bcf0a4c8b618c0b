/*
 * An edit form for a lead's buying inquiry: location, property type, price range, minimum bedrooms
 * and minimum bathrooms. setViewData keeps the LeadDetailInfo it is given and fills the widgets
 * from its leadInquiries. Taps on the location and property-type rows open pickers with request
 * codes 2 and 3, and the host hands their result Intents to applyLocationResult or
 * applyPropertyTypeResult. getViewData copies the widgets back into the stored detailInfo, so
 * setViewData has to run first for edits to reach the caller's object. Blank or unparsable numbers
 * are stored as -1.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadSelectRequestTypeFragment;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInquiriesInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadLocationInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.NumFormatUtil;

import java.util.List;

public class EditInquiriesView extends LinearLayout implements View.OnClickListener{
	Context context;

	LayoutInflater layoutInflater;
	View rootView;
	/**编辑的inquiries 所在部分view*/
	RelativeLayout locationRl;
	TextView locationTv;
	RelativeLayout propertyTypeRl;
	TextView propertyTypeTv;
	EditText minPriceEt;
	EditText maxPriceEt;
	EditText minBedroomsEt;
	EditText minBathroomsEt;
	/**
	 * Starts as an empty LeadDetailInfo so getViewData and onClick have an object before
	 * setViewData runs. setViewData replaces it, even with null, and after that getViewData does
	 * nothing.
	 */
	LeadDetailInfo detailInfo = new LeadDetailInfo();

	public EditInquiriesView(Context context) {
		this(context,null);
	}

	public EditInquiriesView(Context context, AttributeSet attrs) {
		this(context, attrs,-1);
	}

	/**
	 * The layout is inflated into this LinearLayout before initViews looks up its children.
	 * initViews must finish before initListeners attaches to those children, or the listeners
	 * would be set on null fields.
	 */
	public EditInquiriesView(Context context, AttributeSet attrs,int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		layoutInflater = LayoutInflater.from(context);
		rootView = layoutInflater.inflate(R.layout.lead_edit_inquiries_view, this);
		this.context = context;
		initViews();
		initListeners();
	}

	/**
	 * 限制小数点后2位
	 */
	private void limitDecimalInput(final EditText editText){
		// Rewrites the text while it is typed. With a dot, it keeps at most two characters after
		// the first dot, so "1.234" becomes "1.23". Without a dot, it keeps at most two
		// characters, so "123" becomes "12". A lone "." becomes "0.", and "05" becomes "0". Each
		// setText re-enters this watcher with text that already passes every check, so the nesting
		// stops after one level.
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence s,
										  int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// 判断小数点后只能输入两位
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0,
								s.toString().indexOf(".") + 3);
						editText.setText(s);
						editText.setSelection(s.length());
					}
				} else {
					// 没有小数点时最多输入两位
					if (s.length() > 2) {
						s = s.toString().subSequence(0, 2);
						editText.setText(s);
						editText.setSelection(s.length());
					}
				}
				// 第一个小数点前面弱没有数字，应该在小数点前面加一个零
				if (s.toString().trim().equals(".")) {
					s = "0" + s;
					editText.setText(s);
					editText.setSelection(2);
				}
				// 如果0开头的数字，应该先输入小数点再输入数字
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						editText.setText(s.subSequence(0, 1));
						editText.setSelection(1);
						return;
					}
				}

			}
		});
	}

	/**
	 * Only the bathrooms field gets the decimal limiter, and bedrooms gets no watcher. The price
	 * fields show grouped digits, which readLongValue strips again before parsing.
	 */
	private void initListeners() {
		locationRl.setOnClickListener(this);
		propertyTypeRl.setOnClickListener(this);
		// 限制小数点后2位
		limitDecimalInput(minBathroomsEt);
		NumFormatUtil.addThousandsFormatter(minPriceEt);
		NumFormatUtil.addThousandsFormatter(maxPriceEt);
	}

	private void initViews() {
		locationRl = (RelativeLayout) rootView.findViewById(R.id.lead_profile_edit_fragment_location_rl);
		locationTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_location_tv);
		propertyTypeRl = (RelativeLayout) rootView.findViewById(R.id.lead_profile_edit_fragment_property_type_rl);
		propertyTypeTv = (TextView) rootView.findViewById(R.id.lead_profile_edit_fragment_property_type_tv);

		minPriceEt = (EditText) rootView.findViewById(R.id.lead_profile_edit_fragment_min_price_et);
		maxPriceEt = (EditText) rootView.findViewById(R.id.lead_profile_edit_fragment_max_price_et);
		minBedroomsEt = (EditText) rootView.findViewById(R.id.lead_profile_edit_fragment_min_bedrooms_et);
		minBathroomsEt = (EditText) rootView.findViewById(R.id.lead_profile_edit_fragment_min_bathrooms_et);
	}



	/**
	 * Builds a label separated by ", " and adds " County" to county entries. For example, a county
	 * "Orange" and a city "Irvine" give "Orange County, Irvine". The result is written into the
	 * detailInfo argument, not the field, and that argument must be non-null whenever the Intent
	 * carries a list. A missing extra leaves both the label and the data untouched.
	 */
	public void applyLocationResult(Intent intent, LeadDetailInfo detailInfo) {
		if (intent == null) {
			return;
		}
		List<LeadLocationInfo> locationList = intent.getParcelableArrayListExtra("selectedLocationInfo");
		if(locationList != null){
			StringBuilder sb = new StringBuilder();
			for(int i = 0 ; i <locationList.size();i++){
				if(i > 0){
					sb.append(", ");
				}
				if(locationList.get(i).locationType.equals("county")){
					sb.append(locationList.get(i).locationValue);
					sb.append(" County");
				}else{
					sb.append(locationList.get(i).locationValue);
				}
			}
			locationTv.setText(sb.toString());
			if(detailInfo.leadInquiries == null){
				detailInfo.leadInquiries = new LeadInquiriesInfo();
			}
			// The existing locations list is emptied and refilled in place rather than replaced,
			// so anything holding a reference to it sees the new selection.
			detailInfo.leadInquiries.locations.clear();
			detailInfo.leadInquiries.locations.addAll(locationList);
		}
	}
	/**
	 * A missing or empty "data" extra clears the property type to "" in both the model and the
	 * label. A non-empty value is stored raw and shown through normalizeSeparators.
	 */
	public void applyPropertyTypeResult(Intent intent,LeadDetailInfo detailInfo){
		if(intent == null || detailInfo == null){
			return;
		}
		String selectedPropertyType = intent.getStringExtra("data");
		if(selectedPropertyType != null && !selectedPropertyType.equals("")){
			if(detailInfo.leadInquiries == null){
				detailInfo.leadInquiries = new LeadInquiriesInfo();
			}
			detailInfo.leadInquiries.propertyType = selectedPropertyType;
			propertyTypeTv.setText(Methods.normalizeSeparators(selectedPropertyType));
		}else{
			if(detailInfo.leadInquiries == null){
				detailInfo.leadInquiries = new LeadInquiriesInfo();
			}
			detailInfo.leadInquiries.propertyType = "";
			propertyTypeTv.setText("");
		}
	}

	/**
	 * Prices and bedrooms go through readLongValue, so an empty field becomes -1. Bathrooms are
	 * kept as the raw string, such as "1.5", because the limiter lets them hold decimals.
	 */
	public void getViewData() {
		if(detailInfo == null){
			return;
		}
		if(detailInfo.leadInquiries == null){
			detailInfo.leadInquiries = new LeadInquiriesInfo();
		}

		if(readLongValue(minPriceEt) == -1){
			detailInfo.leadInquiries.priceMin = readLongValue(minPriceEt);
		}else{
			detailInfo.leadInquiries.priceMin = readLongValue(minPriceEt);
		}
		if(readLongValue(maxPriceEt) == -1){
			detailInfo.leadInquiries.priceMax = readLongValue(maxPriceEt);
		}else{
			detailInfo.leadInquiries.priceMax = readLongValue(maxPriceEt);
		}

		detailInfo.leadInquiries.bedroomsMin = readLongValue(minBedroomsEt);
		detailInfo.leadInquiries.bathroomsMin = minBathroomsEt.getText().toString();
	}


	/**
	 * 设置数字，值为-1时设置成空字符串
	 */
	private void setLongText(long longNum, EditText view){
		// Inverse of readLongValue: -1 shows as an empty field, and any other value is shown
		// formatted by NumFormatUtil.
		if(longNum == -1){
			view.setText("");
		}else{
			view.setText(""+NumFormatUtil.formatLong(longNum));
		}
	}

	/**
	 * The location picker opens only when detailInfo, its leadInquiries and the locations list all
	 * exist; otherwise the tap does nothing. The property-type picker always opens, with "" when
	 * nothing is chosen yet.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case  R.id.lead_profile_edit_fragment_location_rl:
				if(detailInfo == null || detailInfo.leadInquiries == null || detailInfo.leadInquiries.locations == null){
					return;
				}
				SelectLocationFragment.launch(context, detailInfo.leadInquiries.locations, 2);
				break;
			case  R.id.lead_profile_edit_fragment_property_type_rl:
				if(detailInfo == null || detailInfo.leadInquiries == null || TextUtils.isEmpty(detailInfo.leadInquiries.propertyType)){
					LeadSelectRequestTypeFragment.start(context, "", 3);
				}else{
					LeadSelectRequestTypeFragment.start(context, detailInfo.leadInquiries.propertyType, 3);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Returns -1 for empty text and for anything Long.valueOf rejects after the separators are
	 * removed. That includes values past Long.MAX_VALUE, so -1 stands for "not set" throughout
	 * this form.
	 */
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
	 * The reference is stored before the null checks, so a null argument also disables
	 * getViewData. An empty property type or an invalid bathrooms value leaves its widget as it
	 * was rather than clearing it. The prices use the same -1-to-empty mapping as setLongText.
	 */
	public void setViewData(LeadDetailInfo detailInfo){
		this.detailInfo = detailInfo;
		if(detailInfo == null){
			return;
		}
		LeadInquiriesInfo leadInquiries = detailInfo.leadInquiries;
		if(leadInquiries == null){
			return;
		}
		if(leadInquiries.locations != null){
			StringBuilder sb = new StringBuilder();
			for(int i = 0 ; i <leadInquiries.locations.size();i++){
				if(i > 0){
					sb.append(", ");
				}
				if(leadInquiries.locations.get(i).locationType.equals("county")){
					sb.append(leadInquiries.locations.get(i).locationValue);
					sb.append(" County");
				}else{
					sb.append(leadInquiries.locations.get(i).locationValue);
				}
			}
			locationTv.setText(sb.toString());
		}
		if(!TextUtils.isEmpty(leadInquiries.propertyType)){
			propertyTypeTv.setText(Methods.normalizeSeparators(leadInquiries.propertyType));
		}
		if(leadInquiries.priceMin == -1){
			minPriceEt.setText("");
		}else{
			minPriceEt.setText(""+NumFormatUtil.formatLong(leadInquiries.priceMin));
		}
		if(leadInquiries.priceMax == -1){
			maxPriceEt.setText("");
		}else{
			maxPriceEt.setText(""+NumFormatUtil.formatLong(leadInquiries.priceMax));
		}

		setLongText(leadInquiries.bedroomsMin, minBedroomsEt);
		if(LeadDetailUtil.isValidValue(leadInquiries.bathroomsMin)){
			minBathroomsEt.setText(leadInquiries.bathroomsMin);
		}

	}
	private LeadEditFragment editFragment;
	public void setEditFragment(LeadEditFragment editFragment) {
		this.editFragment = editFragment;
	}


}

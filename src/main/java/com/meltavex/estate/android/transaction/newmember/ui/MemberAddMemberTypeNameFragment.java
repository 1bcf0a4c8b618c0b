/*
 * Shows a single text field for one piece of a new member's data and hands back what was typed.
 * The int given to the constructor picks the field's hint when the layout is inflated. Entering
 * the page pops up the soft keyboard after a short delay, and a caller collects the text through
 * getInputText.
 */
package com.meltavex.estate.android.transaction.newmember.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.Methods;

public class MemberAddMemberTypeNameFragment extends BaseFragment {
	
	private int memberType;
	private EditText editText;
	private View rootView;
	
	/**
	 * With the no-argument constructor memberType stays 0, which matches no case, so the field
	 * gets no hint.
	 */
	public MemberAddMemberTypeNameFragment(){}
	
	public MemberAddMemberTypeNameFragment(int memberType){
		this.memberType = memberType;
	}
	
	private void initEditText() {
		// Called from onCreateView right after inflation, so rootView is already set; editText
		// stays null until then.
		editText = (EditText)rootView.findViewById(R.id.add_member_edit);
		// the hint depends on which field this page asks for
		switch (memberType) {
		case 436:
			editText.setHint(getHostResources().getString(R.string.type_member_email));
			break;
		case 872:
			editText.setHint(getHostResources().getString(R.string.type_member_first_name));
			break;
		case 1744:
			editText.setHint(getHostResources().getString(R.string.type_member_last_name));
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onEnterStarted() {
		super.onEnterStarted();
		// The keyboard is requested 300 ms after the page starts entering, through the host
		// activity's handler, rather than at once.
		getHostActivity().getHandler().postDelayed(new Runnable() {
			public void run() {
				Methods.showSoftInput(editText);
			}
		}, 300);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Reads editText directly, so it must not be called before onCreateView has run.
	 */
	public String getInputText() {
		if (editText.getText().toString() != null) {
			Log.d("memberinput", editText.getText().toString());
		}
		return editText.getText().toString();
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.member_add_member_add_name_fragment_layout, null);
		showTitleBar = false;
		initEditText();
		return rootView;
	}
	
	@Override
	public void onEnterAnimation(Animation animation) {
		super.onEnterAnimation(animation);
	}
}

/*
 * Lets the user record a call, email, text or note entry against one lead and send it to the
 * server. The four type labels act as a single-choice group: selecting one swaps which rows are
 * visible and resets whether the save button starts enabled, and text watchers then re-enable it
 * as input becomes valid. Typing "@" opens a picker whose result is inserted as a coloured mention
 * and kept in a list. Saving first drops mentions whose coloured text is gone, then sends a note
 * or a timeline entry. On success it broadcasts a reload action, returns RESULT_OK and finishes.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.BaseActivityV2;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.communication.CommunicationTypeEnum;
import com.meltavex.estate.android.people.lead.communication.OutcomeEnum;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneDialog;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadPhoneDialogAdapter;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.view.AtEditText;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 发布Log Note界面
 *
 */
public class AddLogNoteActivity extends BaseActivityV2 implements View.OnClickListener{

	private TextView                callTypeView,emailTypeView,textTypeView,noteTypeView;      //四个log类型标签 分别为call,email,text,note
	private AtEditText              noteEditText;	//log详细输入框
	private RelativeLayout          phoneNumberLayout;    //拨打电话号码控件
	private RelativeLayout			stickyLayout;    //Stick Settting
	private RelativeLayout			lenderLayout;    //分享给贷款员
	private TextView 				shareTipView;	  //分享选项提示文字
	private TextView                selectedTypeView;    //当前选中的log类型 点击log类型标签时的处理对象
	private SlipButton              stickySwitch;    //Stick Setting 右侧的开关
	private SlipButton              shareSwitch;    //分享给贷款员 右侧的开关
	private TextView    			saveButton;    //右上角发布按钮
	private TextView 				phoneNumberView; //电话号码显示
	private String					noNumberText;	   //没有电话号码提示
	/**
	 * Default text of the call label, loaded from resources; while the label still shows it, no
	 * call outcome has been chosen yet.
	 */
	private String					callTypeText;
	private long					leadId; 	  //leadId
	private boolean					canShare; //是否能够分享给Lender
	/**
	 * Last share state confirmed by the server; the switch is reset to this value after a
	 * successful update.
	 */
	private boolean 				isShareNote;	  // 开关按钮分享给lender状态
	private ArrayList<FamilyMembersInfo> familyMembers = new ArrayList<FamilyMembersInfo>(); //leadOwner身份 手机号列表
	private EstateDialog			outcomeDialog;
	private EstateDialog.Builder	outcomeDialogBuilder;
	/**
	 * Ensures the "Input Note" analytics event is sent at most once per screen.
	 */
	private boolean                inputTracked = false;

	/**
	 * Comma-style joins of the agents in atAgents, rebuilt in prepareAndSave just before each save
	 * and passed to every save request.
	 */
	private String                 mentionedAgents;
	private String                 mentionedAgentDetails;
	private SpannableStringBuilder noteSpannable;
	/**
	 * Agents picked through the "@" picker, without duplicate agentIds; entries may be removed at
	 * save time.
	 */
	private List<AtAgentBean> atAgents = new ArrayList<AtAgentBean>();

	/**
	 * 启动发布log activity
	 * @param context
	 */
	public static void start(Context context, long leadId, ArrayList<FamilyMembersInfo> phoneInfoList, boolean canShare){
		// Packs the lead id, share permission and phone list under the keys that readIntentExtras
		// reads back.
		Bundle bundle = new Bundle();
		bundle.putLong("lead_id", leadId);
		bundle.putBoolean("can_share", canShare);
		bundle.putParcelableArrayList("family_member_list", phoneInfoList);
		Intent intent = new Intent(context, AddLogNoteActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * 传递leadId参数启动发布log activity 完成后有result 能刷新上一级
	 * @param context
	 * @param leadId
	 * @param phoneInfoList 电话号码列表
	 * @param canShare 是否能够分享
	 * @param requestCode 启动标示
	 */
    public static void startForResult(Context context,long leadId, ArrayList<FamilyMembersInfo> phoneInfoList, boolean canShare, int requestCode) {
    	Bundle bundle = new Bundle();
		bundle.putLong("lead_id", leadId);
		bundle.putBoolean("can_share", canShare);
		bundle.putParcelableArrayList("family_member_list", phoneInfoList);
		Intent intent = new Intent(context, AddLogNoteActivity.class);
		intent.putExtras(bundle);
		// Only an Activity context launches anything here, since startActivityForResult exists
		// only on Activity; any other context is ignored.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, requestCode);
		}
    }


    /**
     * 显示当前选中call log情况下显示第一个联系人拥有电话个数
     */
    private void refreshPhoneNumber() {
    	// Posts the update to the UI thread because it changes view state.
    	runOnUiThread(()->refreshPhoneDisplay()); //显示框显示电话，或者显示默认noteNumber： 手机号
    }

    /**
     * 判断是否已选择通话结果
     */
    private boolean isOptypeChanged(){
        String optype = callTypeView.getText().toString();
    	if(TextUtils.isEmpty(optype)){
    	    return false;
        }
    	// Once an outcome has been picked, the label holds that outcome instead of the default
    	// call text, so any other non-empty text counts as a choice.
    	return !callTypeText.equals(optype);
    }

    /**
     * 判断log note输入是否合规：
     * 1、不能为空和全部是空格
     */
    private boolean isNoteTextValid(){
        String text = noteEditText.getText().toString();
    	if(TextUtils.isEmpty(text)){
            return false;
        }
        // Rejects text made only of whitespace, e.g. "   " has a trimmed length of 0.
        if(TextUtils.getTrimmedLength(text)<=0){
            return false;
        }
    	return true;
    }

    /**
     * 判断输入框合规：
     * 1、选中log类型，不能为空
     * 2、note框，不能为空和全部是空格
     */
    private boolean isInputValid(){
    	if(selectedTypeView==noteTypeView){
    	    return isNoteTextValid();
        }
        if(selectedTypeView==callTypeView){
    	    return isOptypeChanged();
        }
    	// Email and text entries need no input, so they are always valid.
    	return true;
    }

    /**
     * 切换选中log类型 电话/邮件/短信/note
     * @param next 切换后的类型标签
     */
    private void selectOptype(TextView next){
    	// Reselecting the current type keeps the visible rows and the save button state as they
    	// are.
    	if(next==selectedTypeView){
    	    return;
        }

    	if(selectedTypeView!=null){
    		selectedTypeView.setSelected(false);
    	}
    	selectedTypeView = next;
    	selectedTypeView.setSelected(true);

        updateOptypeViews();
    }

    /**
     * 切换log类型 显示内容变换
     */
    private void updateOptypeViews()
    {
    	if(selectedTypeView==callTypeView){
    		// 当前call状态
    		lenderLayout.setVisibility(View.GONE);
    		phoneNumberLayout.setVisibility(View.VISIBLE);

    		// Call starts disabled; the call label watcher enables it once an outcome replaces the
    		// default label.
    		saveButton.setEnabled(false);
    	}else if(selectedTypeView==emailTypeView){
    		// 当前email状态
    		lenderLayout.setVisibility(View.GONE);
    		phoneNumberLayout.setVisibility(View.GONE);

    		saveButton.setEnabled(true);
    	}else if(selectedTypeView==textTypeView){
    		// 当前text状态
    		lenderLayout.setVisibility(View.GONE);
    		phoneNumberLayout.setVisibility(View.GONE);
    		saveButton.setEnabled(true);


    	}else if(selectedTypeView==noteTypeView){
    	    //当前note状态
    		phoneNumberLayout.setVisibility(View.GONE);
    		// The lender share row is shown only for notes, and only when the caller passed
    		// canShare.
    		lenderLayout.setVisibility(canShare ? View.VISIBLE : View.GONE);
    		//如果用户为贷款员，分享选项显示【分享给agent】
    		if(ModuleProvider.getInstance().getUserRepo().getCurrentUser().isLender()){
				shareTipView.setText(R.string.share_with_agent);
			}
    		shareSwitch.setStatus(isShareNote);

    		// Disabled until the note text watcher finds non-blank text.
    		saveButton.setEnabled(false);
    	}

    	// Leaving the call type discards any chosen outcome, so coming back to call asks for it
    	// again.
    	if(selectedTypeView!=callTypeView){
    		// 其他log类型 call标签恢复默认文字
    		callTypeView.setText(callTypeText);
    	}
    }

    /**
     * 处理@高亮字体颜色
     */
	private void highlightAtMention(int start, int end){
		// Callers pass start as the index of "@" and end as the end of the inserted name. For
		// example, with "Hi @" and the cursor at 4, inserting "Bob " gives start 3 and end 7, and
		// "@Bob" is coloured.
		if (noteEditText.getText() != null) {
			if (noteEditText.getText() instanceof SpannableStringBuilder) {
				noteSpannable = (SpannableStringBuilder)noteEditText.getText();
			} else {
				noteSpannable = new SpannableStringBuilder(noteEditText.getText().toString());
			}
			String contentText = noteEditText.getText().toString();
			if (TextUtils.isEmpty(contentText)){
				return;
			}
			int length = contentText.length();
			if (start < length && end <= length) {
				// Colours the range only if it really begins with "@", so a shifted cursor does
				// not colour plain text.
				if ("@".equals(contentText.substring(start, start+1))) {
					// 加上@高亮字体
					noteSpannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2285da")),start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					noteEditText.setText(noteSpannable);
					// Resetting the text moves the cursor to the start, so it is put back at the
					// end.
					noteEditText.setSelection(noteEditText.getText().length());
				}
			}
		}

	}

	/**
     * 读取传来的intent
     */
    private void readIntentExtras(){
    	if(getIntent()!=null){
    		Bundle bundle = getIntent().getExtras();
    		leadId = bundle.getLong("lead_id");
    		canShare = bundle.getBoolean("can_share");
    		if(bundle.containsKey("family_member_list")){
    			ArrayList<FamilyMembersInfo> fmInfoList = bundle.getParcelableArrayList("family_member_list");
    			// The list is read again as Parcelable entries so that null items and items of
    			// another type can be skipped.
    			if(fmInfoList != null){
    				familyMembers.clear();
    				ArrayList<Parcelable> list = bundle.getParcelableArrayList("family_member_list");
    				for(int p=0; p<list.size(); p++){
    					if(list.get(p) != null){
    						if(list.get(p) instanceof FamilyMembersInfo){
    							familyMembers.add((FamilyMembersInfo) list.get(p));
    						}
    					}
    				}
    			}
    		}
    	}
    }

    /**
     * 加载分享给lender设置
     */
    private void loadShareState(){
    	// The share state is fetched only when sharing is allowed; otherwise isShareNote stays
    	// false.
    	if(canShare){
    		requestShareState();
    	}
    }

    /**
	 * 查询lender设置
	 */
	private void requestShareState(){
		showProgressOnMain();
		ServiceProvider.getNoteShareStatus(leadId, new INetResponse() {
			@Override
			public void handleResult(INetRequest req, JsonValue result) {
				dismissProgressOnMain();
				if (result != null && result instanceof JsonObject) {
					JsonObject json = (JsonObject)result;
					if (Methods.noError(json)) {
						JsonObject dataJson = json.getJsonObject("data");
						// Only the exact string "true" turns sharing on; a missing or other value
						// reads as false.
						isShareNote = "true".equals(dataJson.getString("isShareNote"));
						// The switch is updated through the UI thread because this callback may
						// not run on it.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								shareSwitch.setStatus(isShareNote);
							}
						});
					}
				}

			}
		});
	}

	/**
     * 默认选note标签
     */
    private void selectNoteType(){
		selectOptype(noteTypeView);
    }

	@Override
    public String getDynamicTitle() {
		return EstateApplication.getContext().getString(R.string.note_log_add_title);
	}

	@Override
	public View createLeftTitleView(Context context, ViewGroup parent) {
		View view =  super.createLeftTitleView(context, parent);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow cancels without saving, in the same way as the hardware back key.
				setResult(RESULT_CANCELED, null);
				finish();
			}
		});
		return view;
	}

	@Override
	public View createTitleView(Context context, ViewGroup parent) {
		   saveButton = TitleBarUtils.createRightTextButton(EstateApplication.getContext(), EstateApplication.getContext().getString(R.string.note_log_add_rightbtn_text));
		   // Starts disabled; updateOptypeViews and the text watchers decide when it becomes
		   // enabled.
		   saveButton.setEnabled(false);
		   saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Save
				prepareAndSave();

                // Analytics are logged on every click, even when the save stops early on a
                // validation toast.
                GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Save Note/Log");
                GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_addnote_pintop_save");
			}
		});
		return saveButton;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 1001 is the request code used by the "@" listener in bindListeners for the agent picker.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			AtAgentBean atAgent = (AtAgentBean) data.getSerializableExtra("atAgent");
			boolean contain = false;
			if (atAgents != null) {
				int size = atAgents.size();
				for (int i = 0; i < size; i++) {
					// The loop does not stop at the first match; contain only records whether this
					// agentId is already in the list.
					if (atAgents.get(i).agentId != null && atAgents.get(i).agentId.equals(atAgent.agentId)) {
						contain = true;
					}
				}
			}
			if (!contain) {
				atAgents.add(atAgent);
			}

			int editTextSelectionStart = noteEditText.getSelectionStart();
			Editable editable = noteEditText.getEditableText();

			// A cursor inside the text inserts the name there; a cursor at the end, or an invalid
			// one, appends it.
			if (editTextSelectionStart >= 0 && editTextSelectionStart < editable.length()) {
				editable.insert(editTextSelectionStart, atAgent.agentName+" ");
			} else {
				editable.append(atAgent.agentName+" ");
			}

			// start points at the "@" typed just before the cursor; end covers "@" plus the name
			// but not the trailing space.
			int start = editTextSelectionStart - 1;
			int end = editTextSelectionStart + atAgent.agentName.length();

			highlightAtMention(start, end);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.note_log_add_optype_call: {
				// 电话
				selectOptype(callTypeView);
				// Picking call also opens the outcome list, because a call entry cannot be saved
				// without an outcome.
				showOutcomeDialog();
				GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Select Call Log");
				break;
			}
			case R.id.note_log_add_optype_email: {
				// 邮件
				selectOptype(emailTypeView);
				GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Select Email Log");
				break;
			}
			case R.id.note_log_add_optype_text: {
				// 短信
				selectOptype(textTypeView);
				GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Select Text Log");
				break;
			}
			case R.id.note_log_add_optype_note: {
				// note
				selectOptype(noteTypeView);
				GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Select Note");
				break;
			}
			//目前仅拨打电话显示选择电话号码
			case R.id.note_log_add_number_tx: {
				//显示电话号码
				showPhoneNumberDialog();

				break;
			}
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// Extras are read before the base class runs. The steps after it use view fields that must
		// already be bound. loadDefaultTexts must come before selectNoteType, because
		// updateOptypeViews writes callTypeText into the call label.
		readIntentExtras();
		super.onCreate(savedInstanceState);
		bindListeners();
		loadDefaultTexts();
		selectNoteType();
		refreshPhoneNumber();
		loadShareState();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always cancels here, so the parent receives RESULT_CANCELED.
		if(keyCode == KeyEvent.KEYCODE_BACK){//监控/拦截/屏蔽返回键
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}


	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard so it does not stay open over the next screen.
		Methods.hideSoftInput(noteEditText);
	}

	@Override
	protected void initContent() {
		callTypeView = (TextView) findViewById(R.id.note_log_add_optype_call);
		emailTypeView = (TextView) findViewById(R.id.note_log_add_optype_email);
		textTypeView = (TextView) findViewById(R.id.note_log_add_optype_text);
		noteTypeView = (TextView) findViewById(R.id.note_log_add_optype_note);
		noteEditText = (AtEditText) findViewById(R.id.note_log_add_info);
		phoneNumberLayout = (RelativeLayout) findViewById(R.id.note_log_add_number);
		shareTipView = (TextView) findViewById(R.id.share_with_tip_tv);
		stickyLayout = (RelativeLayout) findViewById(R.id.note_log_sticky);
		stickySwitch = (SlipButton) findViewById(R.id.note_log_sticky_slipbutton);
		stickySwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View v, boolean state) {
				if (state) {
					GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Open Pin to top");
					GaProvider.logFirebaseEvent("Leaddetail_bottom", "Detail_addnote_pintop");
				}
			}
		});
		lenderLayout = (RelativeLayout) findViewById(R.id.note_log_add_lender);
		phoneNumberView = (TextView) findViewById(R.id.note_log_add_number_tx);
		shareSwitch = (SlipButton) findViewById(R.id.note_log_add_lender_slipbutton);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.note_log_add_layout;
	}

	@Override
	public String getGaPageName() {
		return "Lead Details Page_Add_Add a Note/Log";
	}

	private void bindListeners(){
		callTypeView.setOnClickListener(this);
		emailTypeView.setOnClickListener(this);
		textTypeView.setOnClickListener(this);
		noteTypeView.setOnClickListener(this);

		phoneNumberView.setOnClickListener(this);

		// Shared by the phone number and call labels, so choosing an outcome or a number checks
		// again whether saving is allowed.
		TextWatcher textWatcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

				if(isInputValid()){
					saveButton.setEnabled(true);
					// The input event is sent only the first time input becomes valid.
					if(inputTracked != true){
						GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Input Note");
						inputTracked = true;
					}
				}else{
					saveButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		};

		phoneNumberView.addTextChangedListener(textWatcher);

		callTypeView.addTextChangedListener(textWatcher);

		noteEditText.setInputAtListener(new AtEditText.InputAtListener() {
			@Override
			public void onInputAt() {

				// Each "@" typed opens the picker; its choice comes back through onActivityResult
				// with code 1001.
				Intent intent = new Intent(AddLogNoteActivity.this, AtAgentOrLenderActivity.class);
				intent.putExtra("leadId", leadId);
				startActivityForResult(intent, 1001);
			}
		});
		noteEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// This watcher does the same enabling as the shared one but sends no analytics
				// event.
				if(isInputValid()){
					saveButton.setEnabled(true);
				}else{
					saveButton.setEnabled(false);
				}

			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		noteEditText.setPasteListener(new AtEditText.PasteListener() {
			@Override
			public void beforePaste() {
				// Adds a space before pasted text so it stays separate from any mention that ends
				// the current text.
				noteEditText.append(" ");
			}

			@Override
			public void afterPaste() {

			}
		});

		shareSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(View v, boolean state) {
				onShareSwitchChanged(v, state);
			}
		});
	}

	private void loadDefaultTexts(){
		noNumberText = getResources().getString(R.string.lead_log_communication_number_na);
		callTypeText = getResources().getString(R.string.note_log_add_optype_call);
	}

	/**
     * 点击分享给贷款员切换开关
     *
     * @param v
     * @param state
     */
    private void onShareSwitchChanged(View v, boolean state){
		// The server is called only when the requested state differs from the last confirmed one.
		// Changes made while a request is running are compared against the old value.
		if(!isShareNote&state){
			setShareWithLender(true);
            GaProvider.trackEventWithLabel("Lead Details Page_Add", "Note/Log", "Share with Lender");
		}else if(isShareNote&!state){
			setShareWithLender(false);
		}
    }

	private void refreshPhoneDisplay(){
		// Four cases: no members shows the no-number text; one member with one phone shows it but
		// it cannot be tapped; one member with several phones shows the first one and can be
		// tapped; several members show the first member's first phone, if any, and can be tapped.
		if(familyMembers == null || familyMembers.size()==0){
			/** 没有电话 添加默认提示*/
			phoneNumberView.setText(R.string.lead_log_communication_number_na);
			phoneNumberView.setCompoundDrawables(null, null, null, null);
			phoneNumberView.setClickable(false);
		}else{
			/** 有电话的时候 */
			if(familyMembers.size()==1){
				/** 只有一个联系人 */
				FamilyMembersInfo cmInfo = familyMembers.get(0);
				if(cmInfo.phoneList==null||cmInfo.phoneList.size()==0){
					phoneNumberView.setText(R.string.lead_log_communication_number_na);
					phoneNumberView.setCompoundDrawables(null, null, null, null);
					phoneNumberView.setClickable(false);
				}else if(cmInfo.phoneList.size()==1){
					/** 拥有一个号码 显示并设置不可点击 */
					setPhoneNumber(cmInfo.phoneList.get(0).phone);
					// Clearing the drawables removes the indicator that the number can be changed,
					// because there is nothing else to pick.
					phoneNumberView.setCompoundDrawables(null, null, null, null);
					phoneNumberView.setClickable(false);
				}else{
					/** 拥有多个号码 默认显示第一个 并为可点击 */
					setPhoneNumber(cmInfo.phoneList.get(0).phone);
					phoneNumberView.setClickable(true);
				}

			}else{
				/** 有多个联系人 默认显示第一个 可点击 */
				FamilyMembersInfo cmInfo = familyMembers.get(0);
				// With several members, if the first one has no phones the label keeps whatever
				// text it already has.
				if(cmInfo.phoneList!=null&&cmInfo.phoneList.size()>0){
					setPhoneNumber(cmInfo.phoneList.get(0).phone);
				}

				phoneNumberView.setClickable(true);
			}

		}
	}

    private void saveCallLog()
    {
    	String phoneNO = phoneNumberView.getText().toString();
    	String outcome = callTypeView.getText().toString();
    	// The no-number text means no phone was found, so the call entry is rejected before
    	// normalizing.
    	if(noNumberText.equals(phoneNO)){
    		Methods.showToast(R.string.communication_uncomplete_phone_number, false);
    		return;
    	}

    	// Normalizing may still give an empty result, for example for text with no digits; that is
    	// rejected with the same toast.
    	phoneNO = PhoneUtils.normalizePhoneNumber(phoneNO);
    	if(TextUtils.isEmpty(phoneNO)){
    		Methods.showToast(R.string.communication_uncomplete_phone_number, false);
    		return;
    	}

    	String noteText = TextUtils.isEmpty(noteEditText.getText().toString())?"":noteEditText.getText().toString();
    	// Save is disabled while the request runs and enabled again only when it fails.
    	saveButton.setEnabled(false);
    	showProgressOnMain();
    	ServiceProvider.addManualTimeline(new INetResponse() {

			@Override
			public void handleResult(INetRequest req, JsonValue result) {
				dismissProgressOnMain();
				final JsonObject json = (JsonObject)result;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(Methods.noError(json, false)){
							Methods.showToast(R.string.save_note_success_toast, false);
							Intent intent = new Intent("action_load_note_data");
							sendBroadcast(intent);
							setResult(RESULT_OK, null);
							finish();
						}else{
							Methods.showToast(R.string.communication_add_failed_toast, false);
							saveButton.setEnabled(true);
						}
					}
				});
			}
		}, leadId, CommunicationTypeEnum.CALL.index, System.currentTimeMillis(), noteText, phoneNO, outcome, stickySwitch.isChecked(), mentionedAgents, mentionedAgentDetails);
    }

	private void saveOptypeLog() {
		String noteText = TextUtils.isEmpty(noteEditText.getText().toString())?"":noteEditText.getText().toString();
		// The entry type comes from the selected label's trimmed text, so the label text must
		// match a CommunicationTypeEnum description.
		int type = CommunicationTypeEnum.getIndexByDes(selectedTypeView.getText().toString().trim());
		saveButton.setEnabled(false);
		showProgressOnMain();
		ServiceProvider.addManualTimeline(new INetResponse() {

			@Override
			public void handleResult(INetRequest req, JsonValue result) {
				dismissProgressOnMain();
				final JsonObject json = (JsonObject)result;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(Methods.noError(json, false)){
							Methods.showToast(R.string.save_note_success_toast, false);
							Intent intent = new Intent("action_load_note_data");
							sendBroadcast(intent);
							setResult(RESULT_OK, null);
							finish();
						}else{
							Methods.showToast(R.string.communication_add_failed_toast, false);
							saveButton.setEnabled(true);
						}
					}
				});
			}
		}, leadId, type, System.currentTimeMillis(), noteText, null, null, stickySwitch.isChecked(), mentionedAgents, mentionedAgentDetails);
	}

	/**
	 * 保存log：置顶时内容不能为空，call类型单独处理
	 */
	private void saveLog() {
		String noteText = TextUtils.isEmpty(noteEditText.getText().toString())?"":noteEditText.getText().toString();
		// A pinned entry must have note text. This check uses isEmpty, so text made only of spaces
		// passes.
		if(stickySwitch.isChecked() && TextUtils.isEmpty(noteText)){
			Methods.showToast(R.string.note_log_cannot_be_empty, false);
			return;
		}
		// Call entries also send the phone number and outcome; other types send null for both.
		if(selectedTypeView==callTypeView){
			saveCallLog();
		}else{
			saveOptypeLog();
		}
	}

    private void saveNote() {
		saveButton.setEnabled(false);
		showProgressOnMain();
		// Notes go through a separate endpoint with no type, timestamp or phone fields. The
		// mention fields were set by prepareAndSave just before this call.
		ServiceProvider.addLeadNote(leadId, noteEditText.getText().toString(), mentionedAgents, mentionedAgentDetails, stickySwitch.isChecked(), new INetResponse() {
			@Override
			public void handleResult(INetRequest req, JsonValue result) {
				dismissProgressOnMain();
				final JsonObject json = (JsonObject)result;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(Methods.noError(json, true)){
							Methods.showToast(getResources().getString(R.string.save_note_success_toast), true);
							Intent intent = new Intent("action_load_note_data");
							sendBroadcast(intent);
							setResult(RESULT_OK, null);
							finish();
						}else{
							// On failure this path shows no toast of its own and only lets the
							// user try again.
							saveButton.setEnabled(true);
						}
					}
				});
			}
		});
    }

	private void prepareAndSave() {
		// Drops mentioned agents whose "@name" no longer matches any coloured span, so mentions
		// removed from the text are not sent. When the text holds no coloured spans at all, every
		// agent is dropped.
		if (atAgents != null && atAgents.size() > 0) {
			Iterator<AtAgentBean> atAgentBeanIterator = atAgents.iterator();
			while (atAgentBeanIterator.hasNext()){
				AtAgentBean atAgentBean = atAgentBeanIterator.next();
				if (noteEditText.getText() != null) {
					if (noteEditText.getText() instanceof SpannableStringBuilder) {
						noteSpannable = (SpannableStringBuilder)noteEditText.getText();
					} else {
						noteSpannable = new SpannableStringBuilder(noteEditText.getText().toString());
					}

					int len = noteEditText.getText().length();
					boolean have = false;
					ForegroundColorSpan[] colorSpans = noteSpannable.getSpans(0, len, ForegroundColorSpan.class);
					if (colorSpans != null && colorSpans.length > 0) {
						for (int i = 0; i < colorSpans.length; i++) {
							ForegroundColorSpan colorSpan = colorSpans[i];
							int start = noteSpannable.getSpanStart(colorSpan);
							int end = noteSpannable.getSpanEnd(colorSpan);
							String sub = noteEditText.getText().toString().substring(start, end);
							if (sub.equals("@" + atAgentBean.agentName)) {
								have = true;
							}
						}
					}
					if (!have) {
						atAgentBeanIterator.remove();
					}
				}
			}
		}
		// Recomputed after the filtering above, so deleted mentions are not sent.
		mentionedAgents = Methods.joinAgentIds(atAgents);
		mentionedAgentDetails = Methods.joinAgentNames(atAgents);

    	// Note entries and log entries use different requests.
    	if(selectedTypeView==noteTypeView){
    		//保存note
    		saveNote();
    	}else{
    		//保存log
    		saveLog();
    	}
	}

	private void setShareWithLender(final boolean shareToLender){
		showProgressOnMain();
		ServiceProvider.updateLeadState(leadId, "note", shareToLender, new INetResponse() {

			@Override
			public void handleResult(INetRequest req, JsonValue result) {
			dismissProgressOnMain();
				final JsonObject json = (JsonObject)result;
				// On success the confirmed state becomes the requested one and the switch shows
				// it.
				if(Methods.noError(json, true)){
					isShareNote = shareToLender;

					//刷新开关状态
					runOnUiThread(()-> restoreShareStatus());
				}else{
					//设置失败
					runOnUiThread(()->applyShareStatus(shareToLender));
				}
			}

			private void applyShareStatus(boolean tobeShared) {
				// On failure the switch shows the opposite of the request; for example, a failed
				// request to share puts the switch back to off.
				if(tobeShared){
					shareSwitch.setStatus(false);
				}else{
					shareSwitch.setStatus(true);
				}
			}

			private void restoreShareStatus() {
				shareSwitch.setStatus(isShareNote);
			}
		});

	}

	/**
     * 设置当前log中显示的电话号码
     * @param phoneNum
     */
    private void setPhoneNumber(String phoneNum){
    		// The number is stored formatted, which is why comparisons elsewhere format the raw
    		// phone first.
    		phoneNumberView.setText(PhoneUtils.formatPhoneNumber(phoneNum));
    }

    /**
     * call后需要激活员工选择拨打电话后得结果
     */
    private void showOutcomeDialog(){
    	final String[] options = OutcomeEnum.getDescription();
		if (options != null) {
			if (outcomeDialogBuilder == null) {
				outcomeDialogBuilder = new EstateDialog.Builder(this);
			}
			// Stays -1 while the label shows the default call text, so no item appears checked.
			int selectedIdx = -1;
			for (int i = 0; i < options.length; i++) {
				if (callTypeView.getText().toString().equals(options[i])) {
					selectedIdx = i;
					break;
				}
			}
			outcomeDialogBuilder.setCheckedItems(1,
					new int[] { selectedIdx });
			outcomeDialog = outcomeDialogBuilder.setItems(options,new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
										int position, long id) {
					// Setting the label text triggers the call label watcher, which enables
					// saving.
					callTypeView.setText(options[position]);

				}
			}).setCancelText(R.string.cancel, new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (outcomeDialog != null) {
						outcomeDialog.dismiss();
					}
					// Cancelling with no outcome chosen still selects the first option, so the
					// call type always ends up with an outcome.
					if (callTypeText.equals(callTypeView.getText().toString())) {
						callTypeView.setText(options[0]);
					}

				}
			}).create();

			outcomeDialog.show();
		}
	}

	/**
     * 显示电话号码
     */
    private void showPhoneNumberDialog(){
    	// Nothing opens when there are no members; refreshPhoneDisplay also makes the label not
    	// tappable in that case.
    	if(familyMembers != null && familyMembers.size() >= 1){
    		LeadPhoneDialog.Builder builder = new LeadPhoneDialog.Builder(this);
    		for(int i=0; i<familyMembers.size(); i++){
    			FamilyMembersInfo displayCmInfo = familyMembers.get(i);
    			if(displayCmInfo!=null){
    				if(displayCmInfo.phoneList != null){
        				for(int k=0; k<displayCmInfo.phoneList.size(); k++){
        					// Marks each phone whose formatted value equals the shown number, so
        					// the list can show the current choice. All other phones are unmarked.
        					displayCmInfo.phoneList.get(k).extraFlag = phoneNumberView.getText().toString().equals(PhoneUtils.formatPhoneNumber(displayCmInfo.phoneList.get(k).phone));

        				}
        			}
    			}
    		}

    		builder.setAdapter(new LeadPhoneDialogAdapter(this, familyMembers), new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
					// Positions are bounds-checked so an out-of-range tap leaves the number
					// unchanged.
					if(groupPosition >= 0 && groupPosition < familyMembers.size()){
	    				FamilyMembersInfo familyInfo = familyMembers.get(groupPosition);
	    				if(familyInfo != null){
	    					if(familyInfo.phoneList != null && childPosition >= 0 && childPosition < familyInfo.phoneList.size()){

	    						setPhoneNumber(familyMembers.get(groupPosition).phoneList.get(childPosition).phone);
	    					}
	    				}
	    			}
					// Returning false reports the click as not consumed.
					return false;
				}
			});
    		builder.build().show();
    	}
    }
}

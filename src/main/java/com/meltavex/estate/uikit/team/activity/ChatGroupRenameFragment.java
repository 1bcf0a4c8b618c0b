/*
 * Edits one team field in a single text box, under the group-name title, and returns the new text
 * to the caller. startRename packs the team id, the field and the current name into arguments.
 * onViewCreated wires the input listeners, then reads the arguments and shows the initial text.
 * The Done title button is enabled only for non-blank input. Submitting from the button or the
 * keyboard validates the text, logs an analytics event and calls updateTeam. Success finishes the
 * page with RESULT_OK, while failure or an exception clears loading and re-enables Done so the
 * user can retry.
 */
package com.meltavex.estate.uikit.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;

/**
 * 修改群名称页面
 */
public class ChatGroupRenameFragment extends BaseFragment {
	private View rootView;
	// 群id
	private String teamId;
	// 修改项
	private TeamFieldEnum teamField;
	// 初始名称
	private String originName;
	// 群名称输入框
	private EditTextWithClearButton nameInput;

	/**
	 * This is the application context, used for the title string and the empty-name toast.
	 */
	private Context appContext = EstateApplication.getContext();
	
	private TextView doneButton;

	private void showInitialData() {
		// Setting originName fires the text watcher, which enables Done. Done is therefore
		// disabled afterwards and stays off until the user edits the text.
		this.setTitle(appContext
				.getString(R.string.group_name));
		if (!TextUtils.isEmpty(originName)) {
			nameInput.setText(originName);
		}
		
		if(doneButton != null){
			doneButton.setEnabled(false);
		}
	}

	private void setupListeners() {
		nameInput = (EditTextWithClearButton) rootView.findViewById(R.id.discussion_name);
		nameInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				// The Enter key-up is consumed here, while the editor-action listener handles
				// submission.
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_UP)) {
					return true;
				}
				return false;
			}
		});
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId,KeyEvent event) {
				// The event is null for plain IME actions, so it is checked before its key code is
				// read.
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					onDoneClick();
					return true;
				}
				return false;
			}
		});
		nameInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				// The text is trimmed, so whitespace-only input keeps Done disabled.
				String name = nameInput.getText().toString().trim();
				if(!TextUtils.isEmpty(name)){
					
					doneButton.setEnabled(true);
				}else{
					doneButton.setEnabled(false);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
	}

	private void onDoneClick() {
		// The text is validated here too, because the keyboard action reaches this method even
		// while Done is disabled.
		String name = nameInput.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Methods.showToast(appContext,R.string.empty_group_name,true);
			return;
		}
		GaProvider.logFirebaseEvent("Chat_mass_detail", "Details_group_done");
		updateTeamName();
	}

	private void updateTeamName() {
		// Done is disabled while the request runs, which blocks repeated submissions. Each of the
		// three callback paths re-enables it.
		if (!this.isLoadingVisible()){
			this.showLoadingView();
		}
		doneButton.setEnabled(false);
		// The trimmed text is sent for whatever field arrived as EXTRA_FIELD.
		NIMClient
				.getService(TeamService.class)
				.updateTeam(teamId, teamField,
						nameInput.getText().toString().trim())
				.setCallback(new RequestCallback<Void>() {
					@Override
					public void onSuccess(Void v) {
						// The toast and loading cleanup come before returnResult, which finishes
						// the host activity.
						Methods.showToast(R.string.update_success,false);
						if (isLoadingVisible()) {
							hideLoadingView();
						}
						doneButton.setEnabled(true);
						returnResult();
					}

					@Override
					public void onFailed(int code) {
						if (isLoadingVisible()) {
							hideLoadingView();
						}
						doneButton.setEnabled(true);
						if (code == 802){
							// 802
							// 没有权限
							Methods.showToast(R.string.no_permission,false);
						} else {
							// Every code other than 802 is formatted into the update_failed
							// string, so the user sees the numeric code.
							Methods.showToast(getHostResources().getString(R.string.update_failed,code),false);
						}
					}

					@Override
					public void onException(Throwable exception) {
						// Exceptions clear the loading state and show the no-response text.
						if (isLoadingVisible()){
							hideLoadingView();
						}
						doneButton.setEnabled(true);
						Methods.showToast(R.string.get_data_from_net_no_back,false);
					}
				});
	}
	
	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		// Asks for a visible keyboard with window resize. onEnterStarted sets the same mode, and
		// onEnterVisible instead sets always-hidden.
		super.onEnterCreated(savedInstanceState);
		// 输入面板
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	private void returnResult() {
		// 返回结果给前一页面
		Intent intent = new Intent();
		// EXTRA_DATA is the same key startRename uses for the initial name, so the caller reads
		// the result under that key.
		intent.putExtra("EXTRA_DATA", nameInput.getText().toString());
		getHostActivity().setResult(Activity.RESULT_OK, intent);
		getHostActivity().finish();
	}

	private void readArguments() {
		// 读取页面参数
		Bundle arguments = this.arguments;
		if (arguments != null) {
			if (arguments.containsKey("EXTRA_TID"))
				this.teamId = arguments.getString("EXTRA_TID");
			if (arguments.containsKey("EXTRA_FIELD"))
				this.teamField = (TeamFieldEnum) arguments.getSerializable("EXTRA_FIELD");
			if (arguments.containsKey("EXTRA_DATA"))
				this.originName = arguments.getString("EXTRA_DATA");
		}
		showInitialData();
	}

	public static void startRename(Context context, String teamId, TeamFieldEnum field, String name, int requestCode) {
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_TID", teamId);
		bundle.putString("EXTRA_DATA", name);
		bundle.putSerializable("EXTRA_FIELD", field);
		// requestCode goes to the host launcher, so the caller can match the RESULT_OK that
		// returnResult sets.
		TerminalIAcitvity.launchPageForResult(context, ChatGroupRenameFragment.class, bundle, requestCode);	
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Order matters here. setupListeners finds nameInput and installs the watcher, and the
		// initial text that readArguments writes depends on both.
		setupListeners();
		readArguments();
	}
	
	@Override
	public View createTitleView(Context context, ViewGroup parent) {
		// Done starts disabled; the text watcher enables it only for non-blank input.
		doneButton = TitleBarUtils.createLeftTextButton(context,  "Done");
		doneButton.setEnabled(false);

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The keyboard is hidden before onDoneClick, even if validation then rejects the
				// input.
				Methods.hideSoftInput(rootView);
				onDoneClick();
			}
		});
		return doneButton;
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.chat_group_rename_layout, container);
		showLoading((ViewGroup)rootView);
		return rootView;
	}

	@Override
	public void onEnterStarted() {
		super.onEnterStarted();
		// 输入面板
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onEnterAnimation(Animation enter) {
		super.onEnterAnimation(enter);
		// nameInput is null until setupListeners runs, and then focus and the keyboard are
		// skipped.
		if(null != nameInput){
			nameInput.requestFocus();
			Methods.showSoftInput(nameInput);
		}
	}

	@Override
	public void onEnterVisible() {
		super.onEnterVisible();
		// Besides switching to always-hidden, this also hides the keyboard directly through
		// nameInput when it exists.
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if(null != nameInput){
			Methods.hideSoftInput(nameInput);
		}
	}
}

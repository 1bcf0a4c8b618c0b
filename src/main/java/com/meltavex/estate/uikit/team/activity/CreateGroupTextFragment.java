/*
 * Names a lead group, either by creating a new team from a list of leads or by renaming an
 * existing team. It reuses the rename layout with a relabeled heading. launchForLeads passes the
 * leads with no team id, while launchForEdit passes team_id and origin_name and expects a result.
 * submit chooses the path by whether teamId is empty. onCreateView reads the arguments and finds
 * nameInput before onViewCreated fills the initial text and installs the listeners. An
 * EnableTextWatcher links Done's state to the input and the original name.
 */
package com.meltavex.estate.uikit.team.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.im.team.TeamCreateHelper;
import com.meltavex.estate.uikit.contact.core.item.GroupTextLeadItem;
import com.meltavex.estate.utils.EnableTextWatcher;

import java.util.ArrayList;

public class CreateGroupTextFragment extends BaseFragment {
	
	/**
	 * Done is created, disabled, in createTitleView; after that the EnableTextWatcher from
	 * setupListeners controls it.
	 */
	private TextView doneButton;
	
	private View rootView;
	
	private EditTextWithClearButton nameInput;
	
	/**
	 * An empty or null value selects the create path, and a set value selects the edit path.
	 */
	private String teamId;
	
	private String originName;
	
	private void submit() {
		String name = nameInput.getText().toString().trim();
		// The text is validated here too, because the keyboard action calls submit even while Done
		// is disabled.
		if (TextUtils.isEmpty(name)) {
			Methods.showToast(R.string.empty_lead_team_name_toast,false);
			return;
		}
		GaProvider.logFirebaseEvent("Chat_mass_detail", "Details_group_done");
		showLoadingView();
		// One callback serves both paths. Success and failure act only in edit mode, while an
		// exception shows a toast in either mode.
		RequestCallback<Void> callback = new RequestCallback<Void>() {
			
			@Override
			public void onSuccess(Void param) {
				hideLoadingView();
				// In create mode a success leaves the page open, because this callback only
				// finishes it when teamId is set.
				if (!TextUtils.isEmpty(teamId)) {
					Intent extra = new Intent();
					extra.putExtra("EXTRA_DATA", nameInput.getText().toString());
					getHostActivity().setResult(Activity.RESULT_OK, extra);
					getHostActivity().finish(); 
				}
			}
			
			@Override
			public void onFailed(int code) {
				hideLoadingView();
				// The create path has already shown TeamCreateHelper's own failure message.
				if (!TextUtils.isEmpty(teamId)) {
					Toast.makeText(getHostActivity(), "Failed, please try again (" + code + ")", Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onException(Throwable exception) {
				hideLoadingView();
				Toast.makeText(getHostActivity(), "Failed, please try again", Toast.LENGTH_SHORT).show();
			}
		};
		if (TextUtils.isEmpty(teamId)) {
			// The leads come from the list launchForLeads stored under "leads". Both paths pass
			// the input text as typed, not the trimmed copy validated above.
			ArrayList<GroupTextLeadItem> leads = (ArrayList<GroupTextLeadItem>) (this.arguments.getSerializable("leads"));
			TeamCreateHelper.createTeamWithLeads(getHostActivity(), nameInput.getText().toString(), leads, true, callback);
		} else {
			// Edit mode always updates the Name field, unlike the rename page, which takes the
			// field as an argument.
			NIMClient.getService(TeamService.class)
        			.updateTeam(teamId, TeamFieldEnum.Name, nameInput.getText().toString())
        			.setCallback(callback);
		}
	}
	
	private void readArguments() {
		Bundle arguments = this.arguments;
		if (arguments != null) {
			// getString returns null for absent keys. A launchForLeads page therefore has both
			// values null, and submit takes the create path.
			teamId = arguments.getString("team_id");
			originName = arguments.getString("origin_name");
		}
	}
	
	private void setupListeners() {
		if (!TextUtils.isEmpty(originName)) {
			// The text is set before the watcher is added, so filling in the original name does
			// not change Done's state.
			nameInput.setText(originName);
		}
		nameInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(android.view.View view, int keyCode, android.view.KeyEvent event) {
				// The Enter key-up is consumed here, while the editor-action listener handles
				// submission.
				if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_UP)) {
					return true;
				}
				return false;
			}
		});
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
					submit();
					return true;
				}
				return false;
			}
		});
		// Static state in EnableTextWatcher is reset before this page registers its new watcher.
		EnableTextWatcher.reset();
		// The watcher receives the original name along with the input and the Done button.
		nameInput.addTextChangedListener(new EnableTextWatcher(nameInput, doneButton, originName));
	}

	public static void launchForLeads(Context context, ArrayList<GroupTextLeadItem> leads) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("leads", leads);
		// The page is launched without a request code, so create mode returns no result.
		TerminalIAcitvity.launchPage(context, CreateGroupTextFragment.class, arguments);
	}
	
	public static void launchForEdit(Context context, String teamId, String originName, int requestCode) {
		Bundle arguments = new Bundle();
		arguments.putString("team_id", teamId);
		arguments.putString("origin_name", originName);
		// The page is launched for a result; a successful edit sets RESULT_OK with the entered
		// name under EXTRA_DATA.
		TerminalIAcitvity.launchPageForResult(context, CreateGroupTextFragment.class, arguments, requestCode);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// setupListeners depends on readArguments and the nameInput lookup in onCreateView having
		// already run.
		setupListeners();
	}
	
	@Override
	public void onEnterStarted() {
		super.onEnterStarted();
		// 输入面板
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		// Sets the same keyboard mode as onEnterStarted; onEnterVisible switches to always-hidden.
		super.onEnterCreated(savedInstanceState);
		// 输入面板
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void onEnterAnimation(Animation enter) {
		super.onEnterAnimation(enter);
		// This is skipped while nameInput has not been looked up yet.
		if(null != nameInput){
			nameInput.requestFocus();
			Methods.showSoftInput(nameInput);
		}
	}
	
	@Override
	public void onEnterVisible() {
		super.onEnterVisible();
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		if(null != nameInput){
			Methods.hideSoftInput(nameInput);
		}
	}
	
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		readArguments();
		rootView = inflater.inflate(R.layout.chat_group_rename_layout, container);
		// The shared layout's heading is relabeled for lead groups.
		TextView name = (TextView) rootView.findViewById(R.id.tv_group_name);
		name.setText(R.string.lead_group_name);
		nameInput = (EditTextWithClearButton) rootView.findViewById(R.id.discussion_name);
		showLoading((ViewGroup)rootView);
		return rootView;
	}
	
	@Override
	public View createTitleView(Context context, ViewGroup parent) {
		doneButton = TitleBarUtils.createLeftTextButton(context,  "Done");
		doneButton.setEnabled(false);

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Methods.hideSoftInput(rootView);
				submit();
			}
		});
		return doneButton;
	}
	
	@Override
	public String getPageTitle() {
		// The title comes from the lead_group_text resource rather than a string passed to
		// setTitle.
		return getHostResources().getString(R.string.lead_group_text);
	}
	
}

/*
 * Shows one transaction member's details, lets the user edit name, phone, company and role, and
 * toggles two per-member permissions. onEnterCreated reads the ids from the arguments built by
 * openMemberDetail, and onCreateView inflates the layout, wires the views, starts loadMemberDetail
 * and binds listeners. The server reply replaces memberInfo and members, and fillViews copies them
 * into the views on the UI thread. The Save title button sends the edited fields through
 * saveMember, while each permission switch calls the server at once. Both broadcast
 * update_member_list_action on success so a listening list can reload.
 */
package com.meltavex.estate.android.transaction.newmember.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.newmember.adapter.MemberDetailHListAdapter;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.SlipButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.publisher.NoScrollGridView;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailFragment extends BaseFragment implements View.OnClickListener {
	private View rootView;
	// parameters from arguments
	private long memberId;
	private long transactionId;
	private String transactionName;
	private int fromSource;

	// views
	private EditText firstNameEt;
	private EditText lastNameEt;
	private TextView roleTv;
	private EditText phoneEt;
	private EditText companyEt;
	private TextView emailTv;
	private NoScrollGridView memberGridView;
	private MemberDetailHListAdapter memberAdapter;
	private SlipButton docSwitch;
	private SlipButton taskSwitch;
	private ScrollView scrollView;
	private RelativeLayout callLayout;
	private LinearLayout visibleLayout;
	// variables
	private MemberInfo memberInfo = new MemberInfo();
	/**
	 * Backs the grid adapter; loadMemberDetail swaps in a fresh list copied from
	 * memberInfo.shareMemList, and fillViews hands it to the adapter again.
	 */
	private List<MemberInfo> members = new ArrayList<MemberInfo>();
	// SAVE
	TextView saveButton;
	
	

	/**
	 * Fetches the member by memberId and transactionId. memberInfo and members are replaced and
	 * the views refilled only when Methods.noError accepts the reply, status.status is 0 and data
	 * is non-null; any other reply just hides the loading view and leaves the page as it was.
	 */
	private void loadMemberDetail() {
		showLoadingView();
		ServiceProvider.getTransactionMemberDetail(memberId, transactionId, new INetResponse() {
			@Override
			public void handleResult(INetRequest request, JsonValue jsonValue) {
				hideLoadingView();
				if (Methods.noError(jsonValue)) {
					JsonObject json = (JsonObject) jsonValue;
					int status = (int) json.getJsonObject("status").getNum("status");
					if (status == 0) {
						JsonObject jsonObject = json.getJsonObject("data");
						if (jsonObject != null) {
							memberInfo = MemberInfo.parse(jsonObject);
							members = new ArrayList<MemberInfo>();
							members.addAll(memberInfo.shareMemList);
							// View updates go through runOnUiThreadIfAttached rather than touching
							// the views from the callback.
							runOnUiThreadIfAttached(new Runnable() {
								public void run() {
									fillViews();
								}
							});
						}
					}
				}
			}
		});
	}
	
	
	
	private void bindListeners(){
		// The switch is updated optimistically: memberInfo takes the new state before the request,
		// and before is kept so the change can be undone.
		docSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			public void onChanged(View v, boolean checkState) {
				final boolean before = memberInfo.docSwitch;
				memberInfo.docSwitch = checkState;
				showLoadingView();
				ServiceProvider.authDocTransactionMember(transactionId, memberInfo.memberUserId, memberInfo.id,
						memberInfo.docSwitch, new INetResponse() {
							@Override
							public void handleResult(INetRequest request, JsonValue jsonValue) {
								hideLoadingView();
								if (Methods.noError(jsonValue)) {
									JsonObject json = (JsonObject) jsonValue;
									int code = (int) json.getJsonObject("status").getNum("code");
									// Only a status.code of 0 counts as success: it shows a toast
									// for the new state, broadcasts update_member_list_action,
									// then returns so the rollback below is skipped.
									if (code == 0) {
										if (memberInfo.docSwitch) {
											Methods.showToast(R.string.member_detail_turn_on_permission, false);
										} else {
											Methods.showToast(R.string.member_detail_turn_off_permission, false);
										}
										getHostActivity().sendBroadcast(new Intent("update_member_list_action"));
										return;
									}
								}
								// An error reply or a non-zero code restores both
								// memberInfo.docSwitch and the switch's displayed state to their
								// values before the toggle.
								runOnUiThreadIfAttached(new Runnable() {
									public void run() {
										memberInfo.docSwitch = before;
										docSwitch.setStatus(before);
									}
								});
							}
						});
			}
		});
		// Same flow as the document switch, but for taskSwitch and authTaskTransactionMember.
		taskSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			public void onChanged(View v, boolean checkState) {
				final boolean before = memberInfo.taskSwitch;
				memberInfo.taskSwitch = checkState;
				showLoadingView();
				ServiceProvider.authTaskTransactionMember(transactionId, memberInfo.memberUserId, memberInfo.id,
						memberInfo.taskSwitch, new INetResponse() {
							@Override
							public void handleResult(INetRequest request, JsonValue jsonValue) {
								hideLoadingView();
								if (Methods.noError(jsonValue)) {
									JsonObject json = (JsonObject) jsonValue;
									int code = (int) json.getJsonObject("status").getNum("code");
									if (code == 0) {
										if (memberInfo.taskSwitch) {
											Methods.showToast(R.string.member_detail_turn_on_permission, false);
										} else {
											Methods.showToast(R.string.member_detail_turn_off_permission, false);
										}
										getHostActivity().sendBroadcast(new Intent("update_member_list_action"));
										return;
									}
								}
								runOnUiThreadIfAttached(new Runnable() {
									public void run() {
										memberInfo.taskSwitch = before;
										taskSwitch.setStatus(before);
									}
								});
							}
						});
			}
		});
		roleTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showRoleDialog();
			}
		});
		// Regroups the digits with dashes as the user types; see PhoneETWatcher.
		phoneEt.addTextChangedListener(new PhoneETWatcher());
		callLayout.setOnClickListener(this);
	}

	/**
	 * The adapter is built over the still-empty members list and refilled once loadMemberDetail
	 * returns.
	 */
	private void initViews() {
		firstNameEt = (EditText) rootView.findViewById(R.id.member_detail_first_name_et);
		lastNameEt = (EditText) rootView.findViewById(R.id.member_detail_last_name_et);
		roleTv = (TextView) rootView.findViewById(R.id.member_detail_role_tv);
		emailTv = (TextView) rootView.findViewById(R.id.member_detail_email_et);
		phoneEt = (EditText) rootView.findViewById(R.id.member_detail_phone_et);
		companyEt = (EditText) rootView.findViewById(R.id.member_detail_company_et);
		docSwitch = (SlipButton) rootView.findViewById(R.id.member_detail_doc_sp);
		taskSwitch = (SlipButton) rootView.findViewById(R.id.member_detail_task_sp);
		memberGridView = (NoScrollGridView) rootView.findViewById(R.id.member_detail_noscroll_gridview);
		memberAdapter = new MemberDetailHListAdapter(members, getHostActivity());
		memberGridView.setAdapter(memberAdapter);
		scrollView = (ScrollView) rootView.findViewById(R.id.member_detail_scroll_view);
		scrollView.smoothScrollTo(0, 0);
		callLayout = (RelativeLayout) rootView.findViewById(R.id.member_detail_call_rl);
		visibleLayout = (LinearLayout) rootView.findViewById(R.id.visibel_ll);
		// The request starts here, before bindListeners runs, but its results reach the views only
		// through fillViews.
		loadMemberDetail();
	}

	private void callMember() {
		// Dials whatever the phone field shows, dashes included; an empty field shows a toast
		// instead.
		if ((phoneEt.getText() != null) && (!phoneEt.getText().toString().equals(""))) {
			Methods.dialPhone(getHostActivity(), phoneEt.getText().toString());
		} else {
			Methods.showToast(R.string.member_detail_have_no_num, false);
		}
	}

	private EstateDialog.Builder roleDialogBuilder;

	/**
	 * A new builder is created on each tap, always offering this fixed list of seven roles.
	 */
	private void showRoleDialog() {
		final String[] roles = { MemberInfo.RoleType.SELLAGENT.SVALUE, MemberInfo.RoleType.BUYAGENT.SVALUE,
				MemberInfo.RoleType.BROKER.SVALUE, MemberInfo.RoleType.TC.SVALUE, MemberInfo.RoleType.BUYER.SVALUE,
				MemberInfo.RoleType.SELLER.SVALUE, MemberInfo.RoleType.OTHER.SVALUE };
		roleDialogBuilder = new EstateDialog.Builder(getHostActivity());
		roleDialogBuilder.setItems(roles, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The role id is the list position plus one: the first entry stores 1 and the
				// seventh stores 7. The choice stays local until saveMember sends memberInfo.role.
				memberInfo.role = position + 1;
				memberInfo.roleName = roles[position];
				roleTv.setText(memberInfo.roleName);
			}
		});
		roleDialogBuilder.create().show();
	}

	/**
	 * Copies memberInfo into the views. Focus goes to the first name with the cursor after its
	 * text, so a five-letter name puts the selection at 5.
	 */
	private void fillViews() {
		firstNameEt.setText(memberInfo.firstName);
		firstNameEt.requestFocus();
		if (memberInfo.firstName != null && memberInfo.firstName.length() > 0) {
			firstNameEt.setSelection(memberInfo.firstName.length());
		}
		lastNameEt.setText(memberInfo.lastName);
		// An EMPTY role shows a placeholder hint instead of a role name.
		if (memberInfo.role == MemberInfo.RoleType.EMPTY.VALUE) {
			roleTv.setHint("Select a role");
		} else {
			roleTv.setText(memberInfo.roleName);
		}
		emailTv.setText(memberInfo.email);
		phoneEt.setText(memberInfo.phoneNumber);
		companyEt.setText(memberInfo.company);
		memberAdapter.setMembers(members);
		if (memberInfo.docSwitch) {
			docSwitch.setStatus(true);
		} else {
			docSwitch.setStatus(false);
		}
		if (memberInfo.taskSwitch) {
			taskSwitch.setStatus(true);
		} else {
			taskSwitch.setStatus(false);
		}
		// showAuthInfo shows or hides the permission area and the call row together.
		if (memberInfo.showAuthInfo) {
			visibleLayout.setVisibility(View.VISIBLE);
			callLayout.setVisibility(View.VISIBLE);
		} else {
			visibleLayout.setVisibility(View.GONE);
			callLayout.setVisibility(View.GONE);
		}
		// setFieldsEnabled touches saveButton, which is only assigned in createTitleView, so the
		// title bar must be built before this runs.
		setFieldsEnabled(memberInfo.canEdit);
	}

	/**
	 * Only the four edit fields, the role picker and Save are switched; emailTv, the grid and the
	 * permission switches are left as they are.
	 */
	private void setFieldsEnabled(boolean isEditAble) {
		if (isEditAble) {
			firstNameEt.setEnabled(true);
			lastNameEt.setEnabled(true);
			phoneEt.setEnabled(true);
			companyEt.setEnabled(true);
			saveButton.setVisibility(View.VISIBLE);
			roleTv.setEnabled(true);
		} else {
			firstNameEt.setEnabled(false);
			lastNameEt.setEnabled(false);
			phoneEt.setEnabled(false);
			companyEt.setEnabled(false);
			saveButton.setVisibility(View.GONE);
			roleTv.setEnabled(false);
		}
	}

	/**
	 * Packs the launch arguments under the keys onEnterCreated reads back; the two methods must
	 * keep those keys in step.
	 */
	public static void openMemberDetail(Context context, long memberId, long transactionId, String transactionName, int fromSource) {
		Bundle bundle = new Bundle();
		bundle.putLong("member_id", memberId);
		bundle.putLong("transaction_id", transactionId);
		bundle.putString("transaction_name", transactionName);
		bundle.putInt("from", fromSource);
		TerminalIAcitvity.launchPage(context, MemberDetailFragment.class, bundle);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 用于显示左边的标题
	 */
	@Override
	public View createLeftTitleView(Context ctx, ViewGroup parent) {
		ImageView btn = TitleBarUtils.createBackButton(ctx);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the keyboard and closes the host activity without saving edits.
				Methods.hideSoftInput(rootView);
				getHostActivity().finish();
			}
		});
		return btn;
	}

	@Override
	public View createTitleView(Context ctx, ViewGroup parent) {
		// The title view is the Save button itself; keeping it in saveButton lets setFieldsEnabled
		// hide it when editing isn't allowed.
		saveButton = TitleBarUtils.createLeftTextButton(ctx, "Save");
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Methods.hideSoftInput(rootView);
				saveMember();
			}
		});

		return saveButton;
	}

	@Override
	public void onClick(View v) {
		// callLayout is the only view given this listener, in bindListeners.
		if (v.getId() == R.id.member_detail_call_rl) {
			callMember();
		}
	}

	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		Bundle bundle = this.arguments;
		// Arguments are read only when member_id is present; otherwise the ids stay 0 and the
		// detail request goes out with them.
		if (bundle != null && bundle.containsKey("member_id")) {
			memberId = arguments.getLong("member_id");
			transactionId = arguments.getLong("transaction_id");
			transactionName = arguments.getString("transaction_name");
			fromSource = arguments.getInt("from");
		}
	}

	/**
	 * Copies the edited text fields into memberInfo first, so the request carries them along with
	 * any role picked in the dialog. On status.code 0 it shows a toast, broadcasts
	 * update_member_list_action and closes the page; any other code shows the server's msg text.
	 */
	public void saveMember() {
		showLoadingView();
		memberInfo.company = companyEt.getText().toString();
		memberInfo.firstName = firstNameEt.getText().toString();
		memberInfo.lastName = lastNameEt.getText().toString();

		memberInfo.phoneNumber = phoneEt.getText().toString();
		ServiceProvider.editTransactionMember(transactionId, (int) memberId, memberInfo.role, memberInfo.phoneNumber,
				memberInfo.firstName, memberInfo.lastName, memberInfo.company, new INetResponse() {
					@Override
					public void handleResult(INetRequest request, JsonValue jsonValue) {
						hideLoadingView();
						JsonObject json = (JsonObject) jsonValue;
						if (Methods.noError(json, true)) {
							JsonObject jsonObject = json.getJsonObject("status");
							int status = (int) jsonObject.getNum("code");
							String msg = jsonObject.getString("msg");
							if (status == 0) {
								Methods.showToast(R.string.member_detail_edit_success, false);
								runOnUiThreadIfAttached(new Runnable() {
									@Override
									public void run() {
										getHostActivity().sendBroadcast(new Intent("update_member_list_action"));
										getHostActivity().finish();
									}
								});
							} else {
								Methods.showToast(msg, false);
							}
						}
					}
				});
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the keyboard hidden on entry and pans the window rather than resizing it when the
		// keyboard appears.
		getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		rootView = inflater.inflate(R.layout.member_detail_fragment_layout, null);
		// showLoading is given rootView before initViews starts the first request.
		showLoading((ViewGroup) rootView);
		initViews();
		bindListeners();
		// Uses the transactionName read from the arguments in onEnterCreated.
		setTitle(transactionName);
		return rootView;
	}
	
	
	@Override
	public void onEnterAnimation(Animation animation) {
		super.onEnterAnimation(animation);
	}
	
	
	private String phoneText;
	
	// formats the typed phone number into groups of three digits separated by '-'
	private class PhoneETWatcher implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			phoneText = s.toString().trim();
			// Only a single inserted character triggers regrouping; deletions, pastes and this
			// watcher's own setText, which replaces the whole text, just move the cursor to the
			// end. That stops the setText below from looping back into another regroup.
			if(count == 1){
				// Dashes are stripped first, so grouping always starts from the raw digits.
				String digits = s.toString().replace("-", "");
				String showText = "";
				int lengthCount = digits.length() / 3;
				// Grouping applies to 3 to 9 digits; shorter or longer input is left as typed. No
				// trailing dash is added, so when the length is a multiple of three one fewer
				// group gets a dash.
				if(digits.length() >= 3 && digits.length() < 10){
						if(digits.length() % 3 == 0){
							lengthCount = (digits.length() / 3) -1;
						}
					// Example: the 7 digits 1234567 give lengthCount 2 and 123-456-7, while the 6
					// digits 123456 give lengthCount 1 and 123-456.
					for(int index = 0; index < lengthCount; index++){
						showText += digits.substring(0, 3) + "-";
						digits = digits.substring(3, digits.length());
					}
					showText += digits;
					phoneEt.setText(showText);
					phoneEt.setSelection(phoneEt.getText().length());
				}
				phoneEt.setSelection(phoneEt.getText().length());
			}else{
				phoneEt.setSelection(phoneEt.getText().length());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}

}

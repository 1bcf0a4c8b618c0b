/*
 * Lets the user pick transaction members, either to add them as document signers (action 0,
 * multiple choice) or to chat with one of them (action 1, single choice). On creation it reads the
 * launch arguments, builds the views and starts two separate requests: one for the document's
 * current signers and one for the transaction's members. Each reply posts a message to the
 * handler. The handler rebuilds checkedPositions by matching member user ids against both signer
 * lists, so the right rows end up checked whichever reply arrives last. The ok button then either
 * sends the newly chosen members as signers or opens a chat with the picked member.
 */
package com.meltavex.estate.android.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.DocumentHelper;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.transaction.document.signature.IDocumentAssignListener;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberFragment extends BaseFragment implements
		View.OnClickListener {
	private BaseActivity activity;
	private View rootView;
	private LinearLayout headLayout;
	private TextView transactionNameView;
	private TextView docNameView;
	private TextView actionNameView;
	private ListView listView;
	private TextView okButton;

	// 根据action判断用户的目的：0 添加签署人，1 与成员讨论文件
	private int action = 0;

	private long transactionId;
	private String transactionName;
	private long docId;
	private String docName;

	SelectMemberAdapter adapter;
	/**
	 * Replaced as a whole by each member reply. List view row positions index into this list, so
	 * chosenPositions and checkedPositions only mean something against its current contents.
	 */
	List<MemberInfo> members = new ArrayList<MemberInfo>();
	/**
	 * Rebuilt from chosenPositions on each assignment, and this is the list that gets serialized
	 * and sent.
	 */
	private List<MemberInfo> selectedMembers = new ArrayList<MemberInfo>();
	// position 数据传递处
	private List<Integer> chosenPositions = new ArrayList<Integer>();
	/**
	 * Rows of members who are already signing or have signed. They are forced checked and can't be
	 * toggled off, and they are never sent again because assignment only reads chosenPositions,
	 * which holds the rows newly tapped in this session.
	 */
	private List<Integer> checkedPositions = new ArrayList<Integer>();
	/**
	 * Filled by loadSigners, which appends to both signer lists without clearing them.
	 */
	private ArrayList<DocumentModel.Signer> signingSigners = new ArrayList<DocumentModel.Signer>();
	private ArrayList<DocumentModel.Signer> signedSigners = new ArrayList<DocumentModel.Signer>();

	/**
	 * Created with the no-argument constructor, so handleMessage runs on the thread that called
	 * initHandler. It must exist before loadData, because both replies send messages to it.
	 */
	private Handler handler;

	/**
	 * Needs action, transactionName and docName already set from the arguments, since it picks the
	 * choice mode and header text from them and starts both loads.
	 */
	private void initViews(View rootView) {
		headLayout = (LinearLayout) rootView.findViewById(R.id.head_layout);
		transactionNameView = (TextView) rootView
				.findViewById(R.id.select_member_transaction_name);
		transactionNameView.setText(transactionName);
		docNameView = (TextView) rootView.findViewById(R.id.select_member_doc_name);
		docNameView.setText(docName);
		actionNameView = (TextView) rootView
				.findViewById(R.id.select_member_action_name);
		listView = (ListView) rootView.findViewById(R.id.select_member_list_view);
		okButton = (TextView) rootView.findViewById(R.id.select_member_ok_button);

		// An action other than 0 or 1 leaves the list's default choice mode and no action label.
		if (action == 0) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			actionNameView.setText("Add Signer");
		} else if (action == 1) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			actionNameView.setText("Discuss Document with");
		}
		adapter = new SelectMemberAdapter(activity, action, listView);
		listView.setAdapter(adapter);

		// 数据加载
		loadData();

		setListeners();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Both codes do the same work: 0 comes from the signer reply, and 1 comes from the
				// member reply after the adapter has the new members. Clearing first keeps
				// positions from piling up when both replies run the check.
				switch (msg.what) {
				case 0:
					checkedPositions.clear();
					checkSelectedMembers();
					break;
				case 1:
					checkedPositions.clear();
					checkSelectedMembers();
				}
			}
		};
	}

	/**
	 * Checks and records each row whose member user id equals a signer's user id, first against
	 * signers still signing and then against those who have signed. While either side is not
	 * loaded yet the loops find nothing, which is why both replies trigger this check. Example:
	 * members with user ids [7, 9, 12], signing ids [9] and signed ids [12] check rows 1 and 2.
	 */
	private void checkSelectedMembers() {
		if (signingSigners != null && members != null) {
			for (int i = 0; i < members.size(); i++) {
				for (int j = 0; j < signingSigners.size(); j++) {
					Log.d("SelectMember", "memberId:" + members.get(i).id);

					Log.d("SelectMember", "memberUserId:" + members.get(i).memberUserId);
					Log.d("SelectMember", "signingListId:" + signingSigners.get(j).userId);

					if (members.get(i).memberUserId == signingSigners.get(j).userId) {
						Log.d("SelectMember", "signingListId == memberUserId : true");
						listView.setItemChecked(i, true);
						checkedPositions.add(i);
					}
				}
			}

		}
		if (signedSigners != null && members != null) {
			for (int i = 0; i < members.size(); i++) {
				for (int j = 0; j < signedSigners.size(); j++) {

					Log.d("SelectMember", "memberId:" + members.get(i).id);

					Log.d("SelectMember", "memberUserId:" + members.get(i).memberUserId);
					Log.d("SelectMember", "signedListId:" + signedSigners.get(j).userId);

					if (members.get(i).memberUserId == signedSigners.get(j).userId) {

						Log.d("SelectMember", "signedListId == memberUserId : true");
						listView.setItemChecked(i, true);
						checkedPositions.add(i);
					}
				}
			}

		}

	}

	private void setListeners() {
		okButton.setOnClickListener(this);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (action == 0
						&& listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
					// A row of an existing signer: in multiple mode the list has just toggled it,
					// so it is set back to checked and nothing is recorded.
					if (checkedPositions.contains(position)) {
						// 需要拦截，再tab一次，还是处于选中状态
						Log.d("SelectMember", "Already selected!!!!!!!!!!!");
						listView.setItemChecked(position, true);
						return;
					}

					// Newly chosen rows toggle through chosenPositions, the only record
					// assignDocument reads, and the check state is set explicitly so the view
					// follows that list. Integer.valueOf makes remove drop that value rather than
					// the element at that index.
					if (chosenPositions.contains(position)) {

						listView.setItemChecked(position, false);

						chosenPositions.remove(Integer.valueOf(position));
					} else {

						listView.setItemChecked(position, true);

						chosenPositions.add(position);

					}
					Log.d("SelectMember", "choosePositions:" + chosenPositions.toString());
				} else if (action == 1
						&& listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
					// chosenPositions is only filled in action 0, so this branch always checks the
					// tapped row. In single mode that unchecks the previous row, and
					// startChatWithMember later reads the pick from getCheckedItemPosition.
					if (chosenPositions.contains(position)) {

						listView.setItemChecked(position, false);

					} else {
						listView.setItemChecked(position, true);
					}
				}
			}

		});
	}

	/**
	 * Both requests start together and may finish in either order.
	 */
	private void loadData() {
		loadSigners();
		loadMembers();
	}

	/**
	 * Fetches the transaction's visible members. On status code 0 it replaces members, drops the
	 * current user when the action is discussing a document, then gives the list to the adapter on
	 * the UI thread before asking the handler to re-check the signers. A non-zero code shows the
	 * server message as a toast.
	 */
	private void loadMembers() {
		super.showLoadingView();
		ServiceProvider.listTransactionMembers(transactionId,
				new INetResponse() {

					@Override
					public void handleResult(INetRequest req, JsonValue jsonValue) {
						// Each of the two replies hides the loading view on its own.
						hideLoadingView();
						JsonObject jsonObject = (JsonObject) jsonValue;
						if (Methods.noError(jsonObject, true)) {
							JsonObject status = jsonObject.getJsonObject("status");
							int errorCode = (int) status.getNum("code");
							String errorMessage = status.getString("msg");
							if (errorCode == 0) {
								JsonObject jsonObj = jsonObject.getJsonObject("data");
								JsonArray jsonArr = jsonObj.getJsonArray("visible");
								members = new ArrayList<MemberInfo>(
										MemberInfo.parseList(jsonArr));
								// 当用来讨论文件时，需要去除自己
								if (action == 1) {
									removeSelf();
								}
								// 获取到数据后，申请刷新界面
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										adapter.setMembers(members);
										// 在adapter填数据完毕后，再发消息
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								});

							} else {
								Methods.showToast(errorMessage, true);
							}
						}
					}
				});
	}

	/**
	 * Fetches the document's signers and splits them into those still signing and those who have
	 * signed, each entry a Signer with id, names, avatar url and role. A missing array is skipped.
	 * Message 0 is sent straight from the reply, and the handler runs the check on its own thread.
	 */
	private void loadSigners() {
		super.showLoadingView();
		ServiceProvider.signUserDoc(transactionId, docId, new INetResponse() {
			@Override
			public void handleResult(INetRequest req, JsonValue jsonValue) {
				hideLoadingView();
				JsonObject jsonObject = (JsonObject) jsonValue;
				if (Methods.noError(jsonObject, true)) {
					JsonObject status = jsonObject.getJsonObject("status");
					int errorCode = (int) status.getNum("code");
					String errorMessage = status.getString("msg");
					if (errorCode == 0) {
						JsonObject jsonObj = jsonObject.getJsonObject("data");
						JsonArray signingUserArray = jsonObj
								.getJsonArray("SigningUsers");
						JsonArray signedUserArray = jsonObj
								.getJsonArray("SignedUsers");

						if (signingUserArray != null) {
							for (int j = 0; j < signingUserArray.size(); j++) {
								JsonObject signingUser = (JsonObject) signingUserArray
										.get(j);
								// Signer is an inner class, so each entry is created from a fresh
								// DocumentModel instance.
								DocumentModel.Signer signer = new DocumentModel().new Signer();
								signer.userId = signingUser.getNum("userId");
								signer.firstName = signingUser.getString("firstName");
								signer.lastName = signingUser.getString("lastName");
								signer.headUrl = signingUser.getString("headUrl");
								signer.roleName = signingUser.getString("roleName");
								signingSigners.add(signer);
							}
						}
						if (signedUserArray != null) {
							for (int j = 0; j < signedUserArray.size(); j++) {
								JsonObject signedUser = (JsonObject) signedUserArray
										.get(j);
								DocumentModel.Signer signer = new DocumentModel().new Signer();
								signer.userId = signedUser.getNum("userId");
								signer.firstName = signedUser.getString("firstName");
								signer.lastName = signedUser.getString("lastName");
								signer.headUrl = signedUser.getString("headUrl");
								signer.roleName = signedUser.getString("roleName");
								signedSigners.add(signer);
							}
						}

						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);

					} else {
						Methods.showToast(errorMessage, true);
					}
				}
			}
		});
	}

	/**
	 * Only acts for action 0. Maps each chosen row to its member in tap order; for example,
	 * chosenPositions [3, 1] sends member 3 and then member 1. With nothing chosen the page just
	 * closes. Otherwise it sends the members as JSON and closes only on success, so the page stays
	 * open for the failure, login and sign-url outcomes.
	 */
	private void assignDocument() {
		if (action == 0) {
			selectedMembers.clear();
			Log.d("SelectMember", chosenPositions.toString());
			if (chosenPositions != null && chosenPositions.size() > 0) {
				for (int i = 0; i < chosenPositions.size(); i++) {
					selectedMembers.add(members.get(chosenPositions.get(i)));
				}
			}
			if (selectedMembers.size() <= 0) {
				// 没有选中的member时直接关闭页面
				activity.finish();
			} else {
				super.showLoadingView();
				ServiceProvider.assignSignature(transactionId, docId,
						DocumentHelper.membersToJson(selectedMembers), new INetResponse() {

							@Override
							public void handleResult(INetRequest req, JsonValue jsonValue) {
								hideLoadingView();
								DocumentHelper.dispatchAssignResult(getHostActivity(),
										jsonValue, new IDocumentAssignListener() {

											@Override
											public void onNeedLogin() {

											}

											@Override
											public void onAssignFailed(String errorMessage,
													long errorCode) {

											}

											@Override
											public void onSignUrlReady(String url) {

											}

											@Override
											public void onAssignSuccess() {
												activity.finish();
											}
										});
							}
						});
			}

		}
	}

	/**
	 * Uses the list's single checked row, and closes the page if no row is checked. Picking the
	 * signed-in user shows a toast and keeps the page open. The name is the trimmed parts joined
	 * by one space, so " Ann " and "Lee " become "Ann Lee".
	 */
	private void startChatWithMember() {
		int checkItemPosition = listView.getCheckedItemPosition();
		Log.d("SelectMember", "checkItemPosition:" + listView.getCheckedItemPosition());
		if (checkItemPosition == AdapterView.INVALID_POSITION) {
			getHostActivity().finish();
			return;
		}

		MemberInfo m = (MemberInfo) adapter.getItem(checkItemPosition);
		if (m.memberUserId != ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()) {
			StringBuffer memberName = new StringBuffer();
			memberName.append(m.firstName.trim()).append(" ").append(m.lastName.trim());
			SessionHelper.startP2PChat(
					getHostActivity(),
					m.nimAccid,
					memberName.toString(),
					ChatSessionEnum.AGENT_TO_AGENT.ordinal());
			getHostActivity().finish();
		} else {
			Methods.showToast(com.meltavex.estate.android.R.string.member_cannot_chat_toast,
					true);
		}
	}

	/**
	 * Removes the first member whose user id equals the signed-in user and stops there, so later
	 * rows shift up by one before the adapter sees the list.
	 */
	private void removeSelf() {
		if (members != null) {
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).memberUserId == ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId()) {
					members.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Opens this fragment for a result. The bundle keys must match the ones read in
	 * onEnterCreated, and the code handles only action values 0 and 1.
	 */
	public static void start(Context context, long transactionId,
			String transactionName, long docId, String docName, int action,
			int requestCode) {
		Bundle onResultBundle = new Bundle();
		onResultBundle.putLong("transactionId", transactionId);
		onResultBundle.putString("transactionName", transactionName);
		onResultBundle.putLong("docId", docId);
		onResultBundle.putString("docName", docName);
		onResultBundle.putInt("action", action);
		TerminalIAcitvity.launchPageForResult(context, SelectMemberFragment.class,
				onResultBundle, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 3 with RESULT_OK runs the assignment again using the current chosen
			// rows.
			case 3:
				assignDocument();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The ok button dispatches on action; other views and other actions do nothing.
		switch (v.getId()) {
		case R.id.select_member_ok_button:
			switch (action) {
			case 0:
				assignDocument();
				break;
			case 1:
				startChatWithMember();
				break;
			}
			break;
		}
	}

	@Override
	public void onEnterCreated(Bundle savedInstanceState) {
		super.onEnterCreated(savedInstanceState);
		activity = getHostActivity();
		initHandler();
		if (arguments != null) {
			if (arguments.containsKey("transactionId")) {
				transactionId = arguments.getLong("transactionId");
			}
			if (arguments.containsKey("transactionName")) {
				transactionName = arguments.getString("transactionName");
			}
			if (arguments.containsKey("docId")) {
				docId = arguments.getLong("docId");
			}
			if (arguments.containsKey("docName")) {
				docName = arguments.getString("docName");
			}
			if (arguments.containsKey("action")) {
				action = arguments.getInt("action");
			}
		}
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.fragment_select_member_layout, null);
		showLoading((ViewGroup) rootView);
		initViews(rootView);
		this.blueTitleBar = true;
		return rootView;
	}

}

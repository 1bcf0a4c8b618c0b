/*
 * Runs a one-to-one chat screen whose behaviour depends on who the other account is: a lead, an
 * agent, a website visitor or another user, as read from the chat user's extension data. After the
 * view is created, user info is fetched, and each successful fetch reruns refreshOperationModes.
 * That method rebuilds the input panel's operation buttons, starts the AI assistant info load and,
 * in a lead chat, loads the lead's phones and lead details. The phone answer sets canSendText and
 * leadStatus, which checkSendMessage later reads to refuse text messages or messages to a lead
 * that is not the user's own. Assistant state drives the mute button, the keyboard-triggered AI
 * tip and the forwarding of sent visitor texts. Observers and a broadcast receiver are registered
 * in onEnterCreated and released, together with the Rx subscriptions, in onEnterDestroyed.
 */
package com.meltavex.estate.uikit.session.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.network.entity.AiAssistantInfo;
import com.meltavex.estate.android.people.adapter.detail.LeadPhonePopWindowAdapter;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneType;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;
import com.meltavex.estate.android.people.ui.LeadSelectPhonePopWindowView;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.team.detail.TeamDetailFragment;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.text.model.TextTemplateInfo;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.main.model.ExtensionUserType;
import com.meltavex.estate.uikit.cache.FriendDataCache;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.session.module.ChatUserInfo;
import com.meltavex.estate.uikit.session.module.input.OperationMode;
import com.meltavex.estate.uikit.uinfo.UserInfoHelper;
import com.meltavex.estate.uikit.uinfo.UserInfoObservable;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Most methods work on inherited state. container, inputPanel, account, chatType and the AI views
 * muteButton, muteLayout, aiTipView and numberInsightView all come from MessageFragment.
 */
public class P2PMessageFragment extends MessageFragment {
    private ChatUserInfo chatUserInfo;
    private ImageView chatDetailButton;
    private String displayName;
    /**
     * Display labels for the phone picker. They are kept in the same order as the phone list given
     * to setupPhoneList, so a clicked position maps to the same phone.
     */
    private List<String> phoneLabels;
    /**
     * Gates text messages in checkSendMessage. It starts true, is cleared by hidePhoneView and is
     * set again when a non-empty phone list is shown.
     */
    private boolean canSendText;
    private LeadDetailInfo leadDetailInfo;
    /**
     * This flag and the next make refreshOperationModes ask the cache for user info at most once
     * and the server for the extension at most once, even though the method reruns after each
     * fetch.
     */
    private boolean userInfoRequested;
    private boolean extensionRequested;
    /**
     * Holds the assistant's agent SMS flag. While it is false, an opening keyboard may show the AI
     * tip. A status change of a message in this session sets it back to true.
     */
    private boolean aiEnabled;
    /**
     * Visitor assistant id. 0 means it has not been loaded yet, in which case
     * resolveVisitorAiAssistantId fetches it.
     */
    private long aiAssistantId;
    private View middleView;
    private TextView leadNameView;
    private TextView selectPhoneView;
    private ImageView selectPhoneArrow;
    private LeadSelectPhonePopWindowView phonePopWindow;
    private LeadPhonePopWindowAdapter phonePopAdapter;
    private List<OperationMode> operationModes;
    /**
     * Lead access state. It is -2 before anything is known, 1 once a phone list was parsed or for
     * agent chats, 0 when the server answers with either of the two codes checked in
     * loadLeadPhones, and -1 on other failures. Only 0 makes isNotMyLead block sending.
     */
    private int leadStatus;
    /**
     * Holds the assistant info and mute requests. Each loadAiAssistantInfo call clears it, and
     * onEnterDestroyed disposes it.
     */
    private CompositeDisposable disposables;
    /**
     * Registered through observeMsgStatus, so it fires on status changes of messages and not only
     * when a message first appears.
     */
    Observer<IMMessage> messageObserver;
    private BroadcastReceiver leadInfoReceiver;
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener;
    FriendDataCache.FriendDataChangedObserver friendDataObserver;
    private UserInfoObservable.UserInfoObserver userInfoObserver;

    /**
     * Sets defaults before any view exists: an empty display name, canSendText and aiEnabled true,
     * and leadStatus -2. It also builds the listeners that registerObservers and
     * refreshOperationModes later attach.
     */
    public P2PMessageFragment() {
        this.chatUserInfo = new ChatUserInfo();
        this.displayName = "";
        this.phoneLabels = new ArrayList<String>();
        this.operationModes = new ArrayList<OperationMode>();
        this.leadStatus = -2;
        this.canSendText = true;
        this.disposables = new CompositeDisposable();
        this.messageObserver = message -> this.onIncomingMessage(message);
        this.aiEnabled = true;
        this.leadInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String typeName = intent.getStringExtra("type_name");
                // Only phone updates matter, and only in a lead chat, where the phone list is then
                // reloaded from the server.
                if (typeName != null && typeName.equals("type_update_lead_phone") && P2PMessageFragment.this.isLeadChat()) {
                    P2PMessageFragment.this.loadLeadPhones();
                }
            }
        };
        // A friend or blacklist change may alter the shown name, so all four callbacks simply
        // redraw the title.
        this.friendDataObserver = new FriendDataCache.FriendDataChangedObserver() {
            @Override
            public void onFriendsUpdated(final List<String> list) {
                P2PMessageFragment.this.refreshTitle();
            }

            @Override
            public void onFriendsDeleted(final List<String> list) {
                P2PMessageFragment.this.refreshTitle();
            }

            @Override
            public void onBlackListAdded(final List<String> list) {
                P2PMessageFragment.this.refreshTitle();
            }

            @Override
            public void onBlackListRemoved(final List<String> list) {
                P2PMessageFragment.this.refreshTitle();
            }
        };
    }

    /**
     * Loads the lead's details to learn whether the lead belongs to the lead pond, and passes that
     * flag on to the input panel.
     */
    private void loadLeadDetail(final long leadId) {
        ServiceProvider.getLeadDetail(leadId, new INetResponse() {
            @Override
            public void handleResult(final INetRequest netRequest, final JsonValue jsonValue) {
                // The loading view is hidden whatever the result, before the error check is made.
                P2PMessageFragment.this.hideLoadingView();
                if (Methods.noError(jsonValue, true)) {
                    final JsonObject jsonObject = ((JsonObject)jsonValue).getJsonObject("data");
                    P2PMessageFragment.this.runOnUiThreadIfAttached(() -> {
                        P2PMessageFragment.this.leadDetailInfo = LeadDetailInfo.fromJson(jsonObject);
                        if (P2PMessageFragment.this.leadDetailInfo != null) {
                            // The pond flag is copied to the inherited field and to the input
                            // panel only when parsing gave a result. A null parse keeps the
                            // previous flag.
                            P2PMessageFragment.this.belongsToLeadPond = P2PMessageFragment.this.leadDetailInfo.belongLeadPond;
                            P2PMessageFragment.this.inputPanel.setBelongsToLeadPond(P2PMessageFragment.this.belongsToLeadPond);
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Fetches the phones of the lead identified by chatUserInfo.lastTime. The answer updates
     * leadStatus, container.isMyLead and the phone view.
     */
    private void loadLeadPhones() {
        ServiceProvider.getLeadPhoneList(this.chatUserInfo.lastTime, new INetResponse() {
            @Override
            public void handleResult(final INetRequest netRequest, final JsonValue jsonValue) {
                // When the check passes with these two codes supplied, the body is parsed as a
                // phone list. Otherwise the status code decides between the not-my-lead case and a
                // general failure.
                if (Methods.checkResponseCodes(jsonValue, true, new int[]{700013, 700003})) {
                    P2PMessageFragment.this.parsePhoneList(jsonValue);
                }
                else {
                    final JsonObject jsonObject = (JsonObject)jsonValue;
                    if (jsonObject.containsKey("status")) {
                        final JsonObject status = jsonObject.getJsonObject("status");
                        if (status.containsKey("code")) {
                            final int code = (int)status.getNum("code");
                            // Either code marks the lead as not the user's. leadStatus 0 makes
                            // isNotMyLead block sending, and isMyLead is cleared on the container.
                            if (code == 700013 || code == 700003) {
                                P2PMessageFragment.this.leadStatus = 0;
                                P2PMessageFragment.this.container.isMyLead = false;
                                P2PMessageFragment.this.hidePhoneView();
                                return;
                            }
                        }
                    }
                    // A missing status, a missing code or any other code counts as a failure.
                    // leadStatus -1 does not block sending, but hidePhoneView still clears
                    // canSendText, so text messages are refused.
                    P2PMessageFragment.this.leadStatus = -1;
                    P2PMessageFragment.this.hidePhoneView();
                }
            }
        });
    }
    
    /**
     * Asks the server to render the chosen text template for the lead in container.lastTime, then
     * puts the result in the input box and replaces what was typed. An empty or missing smsContent
     * leaves the box unchanged.
     */
    private void loadSmsTemplate(final TextTemplateInfo textTemplateInfo) {
        ServiceProvider.getRealVsmsTemplate(this.container.lastTime, textTemplateInfo.id, new INetResponse() {
            @Override
            public void handleResult(final INetRequest netRequest, final JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    final JsonObject jsonObject = ((JsonObject)jsonValue).getJsonObject("data");
                    String smsContent = "";
                    if (jsonObject != null) {
                        smsContent = jsonObject.getString("smsContent");
                    }
                    if (!TextUtils.isEmpty(smsContent)) {
                        final String templateText = smsContent;
                        // The text is set through the activity's runOnUiThread rather than
                        // directly inside the response callback.
                        P2PMessageFragment.this.container.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                P2PMessageFragment.this.inputPanel.getEditText().setText(templateText);
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Server fallback used when the cached NIM user info has no extension. The returned data is
     * parsed into chatUserInfo and the chat type is updated. The buttons are then rebuilt on the
     * UI thread, which starts the lead-specific loads if the user now counts as a lead.
     */
    private void loadUserExtension() {
        ServiceProvider.fetchNimInfo(this.account, new INetResponse() {
            @Override
            public void handleResult(final INetRequest netRequest, final JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    final JsonObject jsonObject = ((JsonObject)jsonValue).getJsonObject("data");
                    if (jsonObject != null) {
                        P2PMessageFragment.this.chatUserInfo.parseExtension(jsonObject.toJsonString());
                        P2PMessageFragment.this.updateChatType();
                        P2PMessageFragment.this.runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                P2PMessageFragment.this.refreshOperationModes();
                            }
                        });
                    }
                }
            }
        });
    }
    
    /**
     * Mutes the AI assistant for this lead. The mute button is disabled on subscribe and
     * re-enabled in doFinally, so it comes back after success, error or disposal. On success
     * resetAiStatus hides the mute layout, and on error the API message is shown as a toast.
     */
    private void muteAiForLead(final View view) {
        this.disposables.add(ModuleProvider.getInstance().getLeadApi().muteAiToLead(this.chatUserInfo.lastTime).compose(new SafeAPIResultTransformer<>()).ignoreElement().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> this.disableSendButton(disposable)).doFinally(() -> this.enableSendButton())
                .subscribe(() -> this.resetAiStatus(), new APIErrorConsumer() {
            @Override
            protected void handleError(final APIException ex) {
                Methods.showToast(ex.getMsg(), true);
            }
        }));
    }
    
    /**
     * Same flow for a visitor, keyed by aiAssistantId, which onVisitorAiInfoLoaded sets before it
     * wires this button. An analytics event is logged first.
     */
    private void muteAiForVisitor(final View view) {
        GaProvider.logFirebaseEvent("Chat_top", "Chat_AI_select_mute");
        this.disposables.add(ModuleProvider.getInstance().getLeadApi().muteAiToVisitor(this.aiAssistantId).compose(new SafeAPIResultTransformer<>())
                .ignoreElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> this.disableVisitorAiButton(disposable)).doFinally(() -> this.enableVisitorAiButton())
                .subscribe(() -> this.resetAiStatus(), new APIErrorConsumer() {
            @Override
            protected void handleError(final APIException ex) {
                Methods.showToast(ex.getMsg(), true);
            }
        }));
    }
    
    /**
     * Creates the phone picker. On dismiss the arrow points down again, undoing
     * showPhonePopWindow, which points it up when the picker opens.
     */
    private void initPhonePopWindow() {
        (this.phonePopWindow = new LeadSelectPhonePopWindowView(this.getHostActivity())).setDismissListener(new LeadSelectPhonePopWindowView.OnSortPopWindowDismissListener() {
            @Override
            public void onDismiss() {
                P2PMessageFragment.this.runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        if (P2PMessageFragment.this.selectPhoneArrow != null) {
                            P2PMessageFragment.this.selectPhoneArrow.setImageDrawable(P2PMessageFragment.this.getHostActivity().getResources()
                                    .getDrawable(com.meltavex.estate.android.R.drawable.arrow_down_selector));
                        }
                    }
                });
            }
        });
    }
    
    /**
     * canSendText is cleared at once on the calling thread, while the label is hidden later on the
     * UI thread. checkSendMessage therefore refuses text even before the view has changed.
     */
    private void hidePhoneView() {
        this.canSendText = false;
        this.runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (P2PMessageFragment.this.selectPhoneView != null) {
                    P2PMessageFragment.this.selectPhoneView.setVisibility(View.GONE);
                }
            }
        });
    }
    
    /**
     * Does nothing when the picker is already open. Otherwise the picker is shown at middleView's
     * on-screen y plus 14 dp. For example, a title view at y 200 px on a density-3 screen gives
     * 200 + 42 = 242.
     */
    private void showPhonePopWindow(final View view) {
        if (!this.phonePopWindow.isShowing()) {
            this.selectPhoneArrow.setImageDrawable(this.getHostActivity().getResources().getDrawable(com.meltavex.estate.android.R.drawable.arrow_up_selector));
            final int[] location = new int[2];
            this.middleView.getLocationOnScreen(location);
            this.phonePopWindow.showAt(location[1] + Methods.dpToPx(14));
        }
    }
    
    /**
     * position indexes the same list that built phoneLabels, so the clicked label and the phone
     * match. The chosen phone is shown, stored on the container and made the send target.
     */
    private void onPhoneItemSelected(final ArrayList<LeadPhoneInfo> list, final AdapterView adapterView, final View view, final int position, final long id) {
        this.phonePopWindow.dismiss();
        final String number = list.get(position).phone;
        this.showPhoneStatus(list.get(position), number);
        this.container.phoneNumber = number;
        this.setToNumber(number);
    }
    
    /**
     * Clearing the composite first cancels any assistant info or mute request still pending.
     * Visitors are then looked up by account and leads by chatUserInfo.lastTime, and other user
     * types load nothing.
     */
    private void loadAiAssistantInfo() {
        this.disposables.clear();
        if (ExtensionUserType.isVisitor(this.chatUserInfo.userType)) {
            this.disposables.add(ModuleProvider.getInstance().getLeadApi().getVisitorAiAssistantInfoByAccId(this.account)
                    .compose(new APIResultTransformer<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> this.onVisitorAiInfoLoaded(info)));
        }
        else if (ExtensionUserType.isLeadType(this.chatUserInfo.userType)) {
            this.disposables.add(ModuleProvider.getInstance().getLeadApi().getLeadAiAssistantInfo(this.chatUserInfo.lastTime)
                    .compose(new APIResultTransformer<>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(info -> this.onLeadAiInfoLoaded(info)));
        }
    }
    
    /**
     * aiEnabled follows the agent SMS flag. The mute button is shown and wired only when the
     * qualify status is exactly "running"; any other status leaves the layout as it was.
     */
    private void onLeadAiInfoLoaded(final AiAssistantInfo aiAssistantInfo) throws Exception {
        this.aiEnabled = aiAssistantInfo.isAgentSmsFlag();
        if ("running".equals(aiAssistantInfo.getAiQualifyStatus())) {
            this.muteLayout.setVisibility(View.VISIBLE);
            this.muteButton.setOnClickListener(view -> this.muteAiForLead(view));
        }
    }

    /**
     * Also stores the assistant id, so a later forwarded visitor message need not fetch it again.
     */
    private void onVisitorAiInfoLoaded(final AiAssistantInfo aiAssistantInfo) throws Exception{
        this.aiAssistantId = aiAssistantInfo.getId();
        this.aiEnabled = aiAssistantInfo.isAgentSmsFlag();
        if ("running".equals(aiAssistantInfo.getAiQualifyStatus())) {
            this.muteLayout.setVisibility(View.VISIBLE);
            this.muteButton.setOnClickListener(view -> this.muteAiForVisitor(view));
        }
    }
    
    /**
     * Called when the keyboard closes, and also after a message status change in this chat.
     */
    private void hideAiTip() {
        this.aiTipView.setVisibility(View.GONE);
    }
    
    /**
     * Reacts only to messages of this chat, matched by session type and session id. Such a change
     * hides the mute layout and the AI tip and treats the assistant as on again. It may also
     * forward the message to the visitor.
     */
    private void onIncomingMessage(final IMMessage imMessage) {
        if (imMessage != null && imMessage.getSessionType() == this.container.sessionType && imMessage.getSessionId() != null && imMessage.getSessionId().equals(this.container.sessionId)) {
            this.resetAiStatus();
            this.aiTipView.setVisibility(View.GONE);
            this.aiEnabled = true;
            this.sendMessageToVisitor(imMessage);
        }
    }
    
    /**
     * Hides the mute controls and refreshes this account's remote user info without waiting for
     * the result. It then posts an AiQualifyStatusChanged event for this account on the app bus.
     */
    private void resetAiStatus() {
        this.muteLayout.setVisibility(View.GONE);
        NimUserInfoCache.getInstance().getUserInfoFromRemote(this.account, null);
        BusProvider.getInstance().post(new Events.AiQualifyStatusChanged(this.account));
    }
    
    /**
     * Returns the cached id when it is non-zero; otherwise it fetches the visitor's assistant info
     * by account and maps it to its id. It is called inside Single.defer, so the cache is read
     * when the chain is subscribed, not when it is built.
     */
    private SingleSource<Long> resolveVisitorAiAssistantId() throws Exception{
        final long id = this.aiAssistantId;
        if (id != 0L) {
            return Single.just(id);
        }
        return ModuleProvider.getInstance().getLeadApi().getVisitorAiAssistantInfoByAccId(this.account)
                .compose(new APIResultTransformer<>()).map(AiAssistantInfo::getId);
    }
    
    private void sendMessageToVisitor(final IMMessage imMessage) {
        // Any null among status, type, session id, content or session type ends the method early,
        // so the equals calls below never run on null.
        if (imMessage.getStatus() == null || imMessage.getMsgType() == null || imMessage.getSessionId() == null || imMessage.getContent() == null || imMessage.getSessionType() == null) {
            return;
        }
        // Only a successfully sent P2P text to a visitor is forwarded. The current user's id, the
        // assistant id and the message text go to sendCloudMsgToVisitor, and on completion the
        // remote user info is refreshed.
        if (imMessage.getStatus().equals(MsgStatusEnum.success) && imMessage.getMsgType().equals(MsgTypeEnum.text) && imMessage.getSessionType().equals(SessionTypeEnum.P2P) && ExtensionUserType.isVisitor(this.chatUserInfo.userType)) {
            Single.defer(() -> this.resolveVisitorAiAssistantId())
                    .flatMap(id -> ModuleProvider.getInstance().getLeadApi()
                            .sendCloudMsgToVisitor(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId(), id, imMessage.getContent()))
                    .compose(new SafeAPIResultTransformer<>()).ignoreElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> this.refreshNimUserInfo());
        }
    }
    
    private void refreshNimUserInfo() throws Exception{
        NimUserInfoCache.getInstance().getUserInfoFromRemote(this.account, null);
    }
    
    /**
     * Fills the title-bar phone picker and returns early if the picker was never created. Two or
     * more phones get labels, a preselected entry and a click handler on middleView. Exactly one
     * phone hides the arrow and removes the click. An empty list changes nothing.
     */
    private void setupPhoneList(final ArrayList<LeadPhoneInfo> list) {
        if (this.phonePopWindow == null) {
            return;
        }
        this.phoneLabels.clear();
        // The click listener below captures this copy, so later changes to the caller's list
        // cannot shift the positions.
        final ArrayList<LeadPhoneInfo> phones = new ArrayList<LeadPhoneInfo>();
        phones.addAll(list);
        if (phones.size() > 1) {
            this.selectPhoneArrow.setVisibility(View.VISIBLE);
            this.selectPhoneArrow.setImageDrawable(this.getHostActivity().getResources().getDrawable(com.meltavex.estate.android.R.drawable.arrow_down_selector));
            int checkedIndex = 0;
            LeadPhoneInfo leadPhoneInfo = null;
            for (int i = 0; i < phones.size(); ++i) {
                String formatPhoneNumber;
                // Ten-digit numbers get phone formatting; any other number is shown as stored.
                if (LeadDetailUtil.isTenDigitNumber(phones.get(i).phone)) {
                    formatPhoneNumber = PhoneUtils.formatPhoneNumber(phones.get(i).phone);
                }
                else {
                    formatPhoneNumber = phones.get(i).phone;
                }
                // The phone equal to toNumber is preselected. For example, a match on the third
                // phone gives checkedIndex 2; with no match the index stays 0 and the first phone
                // is used.
                if (this.toNumber != null && this.toNumber.equals(phones.get(i).phone)) {
                    leadPhoneInfo = phones.get(i);
                    checkedIndex = i;
                }
                final StringBuilder sb = new StringBuilder();
                sb.append(formatPhoneNumber);
                // A non-empty description is appended in parentheses, so a phone described as Home
                // is labelled as the number followed by " (Home)".
                if (!TextUtils.isEmpty(phones.get(i).description)) {
                    sb.append(" (" + phones.get(i).description + ")");
                }
                this.phoneLabels.add(sb.toString());
            }
            if (leadPhoneInfo == null) {
                leadPhoneInfo = phones.get(0);
            }
            this.showPhoneStatus(leadPhoneInfo, leadPhoneInfo.phone);
            this.container.phoneNumber = leadPhoneInfo.phone;
            // container.phoneNumber is always updated, but the send target is set only when the
            // inherited phone field is empty, so a number already chosen is kept.
            if (TextUtils.isEmpty(this.phone)) {
                this.setToNumber(this.container.phoneNumber);
            }
            this.phonePopAdapter = new LeadPhonePopWindowAdapter(this.getHostActivity(), this.phoneLabels, this.phonePopWindow.getListView());
            this.phonePopWindow.setAdapter(this.phonePopAdapter);
            this.phonePopWindow.getListView().setItemChecked(checkedIndex, true);
            this.middleView.setOnClickListener(view -> this.showPhonePopWindow(view));
            this.phonePopWindow.setItemClickListener((adapterView, view, position, id) -> this.onPhoneItemSelected(phones, adapterView, view, position, id));
        }
        else if (phones.size() == 1) {
            this.showPhoneStatus(phones.get(0), phones.get(0).phone);
            this.container.phoneNumber = phones.get(0).phone;
            this.selectPhoneArrow.setVisibility(View.GONE);
            this.middleView.setOnClickListener(null);
            if (TextUtils.isEmpty(this.phone)) {
                this.setToNumber(this.container.phoneNumber);
            }
        }
    }
    
    /**
     * Rebuilds the input panel's operation buttons from the current user type. Each button pairs
     * an icon with the integer code passed to OperationMode. The method runs again after each user
     * info or extension fetch, so the list is cleared first instead of being appended to.
     */
    private void refreshOperationModes() {
        this.operationModes.clear();
        final Resources resources = this.container.activity.getResources();
        final Drawable voiceIcon = resources.getDrawable(com.meltavex.estate.android.R.drawable.nim_message_input_voice_normal, null);
        final Drawable cameraIcon = resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_camera_selector, null);
        final Drawable photoIcon = resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_photo_selector, null);
        final Drawable smsIcon = resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_sms_selector, null);
        final Drawable taskIcon = resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_task_selector, null);
        final Drawable apptIcon = resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_appt_selector, null);
        resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_tag_selector, null);
        resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_location_selector, null);
        resources.getDrawable(com.meltavex.estate.android.R.drawable.chat_publisher_doc_selector, null);
        // Runs on every rebuild, so each call cancels and restarts the assistant requests.
        this.loadAiAssistantInfo();
        // Lead-side chats are those that are neither an agent chat nor already typed
        // AGENT_TO_AGENT.
        if (!this.isAgentChat() && this.chatType != ChatSessionEnum.AGENT_TO_AGENT.ordinal()) {
            // Visitors get camera and photo only, and no detail button. The phone label is reused
            // to read Website Visitor.
            if (ExtensionUserType.isVisitor(this.chatUserInfo.userType)) {
                if (this.chatDetailButton != null) {
                    this.chatDetailButton.setVisibility(View.GONE);
                }
                this.selectPhoneView.setText("Website Visitor");
                this.selectPhoneView.setVisibility(View.VISIBLE);
                this.operationModes.add(new OperationMode(cameraIcon, 10));
                this.operationModes.add(new OperationMode(photoIcon, 9));
            }
            else if (this.chatUserInfo.userType == ExtensionUserType.OTHER.getValue()) {
                if (this.chatDetailButton != null) {
                    this.chatDetailButton.setVisibility(View.GONE);
                }
                this.operationModes.add(new OperationMode(cameraIcon, 10));
                this.operationModes.add(new OperationMode(photoIcon, 9));
            }
            else {
                // Remaining types get camera, photo and SMS, plus task and appointment when the
                // user may access all team leads.
                this.operationModes.add(new OperationMode(cameraIcon, 10));
                this.operationModes.add(new OperationMode(photoIcon, 9));
                this.operationModes.add(new OperationMode(smsIcon, 5));
                if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
                    this.operationModes.add(new OperationMode(taskIcon, 6));
                    this.operationModes.add(new OperationMode(apptIcon, 7));
                }
                // Lead-specific setup runs only when the type is a lead type and lastTime is
                // positive. lastTime and userType are copied to the container, where
                // loadSmsTemplate reads lastTime.
                if (this.isLeadChat()) {
                    this.container.lastTime = this.chatUserInfo.lastTime;
                    this.container.userType = this.chatUserInfo.userType;
                    this.initPhonePopWindow();
                    this.loadLeadPhones();
                    this.loadLeadDetail(this.chatUserInfo.lastTime);
                    this.getHostActivity().registerReceiver(this.leadInfoReceiver, new IntentFilter("action_lead_detail_info_update"));
                }
            }
        }
        else {
            // Agent chats get voice, camera and photo, plus optional task and appointment.
            // leadStatus 1 means isNotMyLead never blocks sending here.
            this.operationModes.add(new OperationMode(voiceIcon, 0));
            this.operationModes.add(new OperationMode(cameraIcon, 1));
            this.operationModes.add(new OperationMode(photoIcon, 2));
            if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
                this.operationModes.add(new OperationMode(taskIcon, 6));
                this.operationModes.add(new OperationMode(apptIcon, 7));
            }
            this.leadStatus = 1;
        }
        final NimUserInfo userInfo = this.chatUserInfo.userInfo;
        // When the user info or its extension is missing, the cache is asked once. If the answer
        // has an extension, the buttons are rebuilt and the chat type updated; otherwise the
        // server extension is fetched once through loadUserExtension.
        if ((userInfo == null || TextUtils.isEmpty(userInfo.getExtension())) && !this.userInfoRequested) {
            this.userInfoRequested = true;
            this.chatUserInfo.fetchUserInfoFromCache(this.account, new ChatUserInfo.GetChatUserInfoCallback() {
                @Override
                public void onComplete() {
                    if (P2PMessageFragment.this.chatUserInfo.userInfo != null && !TextUtils.isEmpty(P2PMessageFragment.this.chatUserInfo.userInfo.getExtension())) {
                        P2PMessageFragment.this.refreshOperationModes();
                        P2PMessageFragment.this.updateChatType();
                    }
                    else if (P2PMessageFragment.this.userInfoRequested && !P2PMessageFragment.this.extensionRequested) {
                        P2PMessageFragment.this.extensionRequested = true;
                        P2PMessageFragment.this.loadUserExtension();
                    }
                }
            });
        }
        // An empty list hides the operation bar instead of handing the adapter nothing.
        if (this.operationModes.size() > 0) {
            this.inputPanel.getOperationAdapter().setList(this.operationModes);
        }
        else {
            this.inputPanel.setOperationBarVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the number in the title, formatted when it has ten digits, and picks at most one
     * warning, checked in the order landline type, bad number, DNC number, DNC contact. A null
     * phone info leaves the warning as it was, and any other state hides it.
     */
    private void showPhoneStatus(final LeadPhoneInfo leadPhoneInfo, final String number) {
        if (LeadDetailUtil.isTenDigitNumber(number)) {
            this.selectPhoneView.setText(PhoneUtils.formatPhoneNumber(number));
        }
        else {
            this.selectPhoneView.setText(number);
        }
        if (leadPhoneInfo != null) {
            if (LeadPhoneType.LANDLINE.getName().equalsIgnoreCase(leadPhoneInfo.type)) {
                this.numberInsightView.setVisibility(View.VISIBLE);
                this.numberInsightView.setText("The number is a landline. The lead will only receive website chat messages, not text messages.");
            }
            else if (LeadPhoneState.BAD.getValue() == leadPhoneInfo.state) {
                this.numberInsightView.setVisibility(View.VISIBLE);
                this.numberInsightView.setText("The number is a bad number. The lead will only receive website chat messages, not text messages.");
            }
            else if (LeadPhoneState.NDCNUM.getValue() == leadPhoneInfo.state) {
                this.numberInsightView.setVisibility(View.VISIBLE);
                this.numberInsightView.setText("The number is a DNC number. The lead will only receive website chat messages, not text messages.");
            }
            else if (LeadPhoneState.DNCCONT.getValue() == leadPhoneInfo.state) {
                this.numberInsightView.setVisibility(View.VISIBLE);
                this.numberInsightView.setText("This lead is marked as Do Not Contact (DNC). Any messages you send will only be sent as website chats messages, not texts messages.");
            }
            else {
                this.numberInsightView.setVisibility(View.GONE);
            }
        }
    }
    
    // Detects the soft keyboard opening or closing from changes of the visible window height.
    private void registerKeyboardListener() {
        // The listener is added to this decor view, and onDestroyView removes it from the same
        // decor view.
        final View decorView = this.container.activity.getWindow().getDecorView();
        this.keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int previousHeight = 0;
            
            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(this.visibleFrame);
                final int height = this.visibleFrame.height();
                // The first layout pass only records the height, since there is nothing yet to
                // compare it with.
                if (this.previousHeight != 0) {
                    // A drop of more than 80 dp means the keyboard opened. At density 3, 80 dp is
                    // 240 px: a fall from 1800 px to 1000 px exceeds 1000 + 240. The height passed
                    // on is the decor height minus the visible bottom.
                    if (this.previousHeight > height + Methods.dpToPx(P2PMessageFragment.this.container.activity, 80)) {
                        P2PMessageFragment.this.onKeyboardOpened(decorView.getHeight() - this.visibleFrame.bottom);
                    }
                    else if (this.previousHeight + Methods.dpToPx(P2PMessageFragment.this.container.activity, 80) < height) {
                        P2PMessageFragment.this.hideAiTip();
                    }
                }
                this.previousHeight = height;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(this.keyboardLayoutListener);
    }
    
    private void onKeyboardOpened(final int keyboardHeight) {
        // The AI tip appears only while the assistant is disabled, and never together with a phone
        // warning in numberInsightView.
        if (!this.aiEnabled) {
            if (this.numberInsightView != null && this.numberInsightView.getVisibility() != View.VISIBLE) {
                this.aiTipView.setVisibility(View.VISIBLE);
            }
            else {
                this.aiTipView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Entries in data that are not objects are skipped. Any data array, even an empty one, sets
     * leadStatus 1 and goes to onPhoneListLoaded, which hides the phone view when the list is
     * empty. A missing array or body sets -1 and hides it.
     */
    private void parsePhoneList(final JsonValue jsonValue) {
        final JsonObject json = (JsonObject)jsonValue;
        if (json != null) {
            final ArrayList<LeadPhoneInfo> list = new ArrayList<LeadPhoneInfo>();
            final JsonArray jsonArray = json.getJsonArray("data");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.size(); ++i) {
                    final JsonValue value = jsonArray.get(i);
                    if (value != null && value instanceof JsonObject) {
                        list.add(LeadPhoneInfo.fromJson((JsonObject)value));
                    }
                }
                this.leadStatus = 1;
                this.onPhoneListLoaded(list);
                return;
            }
        }
        this.leadStatus = -1;
        this.hidePhoneView();
    }
    
    private boolean isAgentChat() {
        // An agent chat needs an agent user type and a positive timeMark, which openChatDetail
        // uses as the team member id.
        return ExtensionUserType.isAgent(this.chatUserInfo.userType) && this.chatUserInfo.timeMark > 0L;
    }
    
    /**
     * Starts two independent lookups, a remote NIM user info fetch and a ChatUserInfo fetch. Each
     * success reruns refreshOperationModes, so the buttons may be rebuilt twice. Failures of the
     * remote fetch are ignored.
     */
    private void loadUserInfo() {
        NimUserInfoCache.getInstance().getUserInfoFromRemote(this.account, new RequestCallback<NimUserInfo>() {
            @Override
            public void onSuccess(final NimUserInfo nimUserInfo) {
                P2PMessageFragment.this.refreshOperationModes();
            }
            
            @Override
            public void onFailed(final int code) {
            }
            
            @Override
            public void onException(final Throwable t) {
            }
        });
        this.chatUserInfo.fetchUserInfo(this.account, new ChatUserInfo.GetChatUserInfoCallback() {
            @Override
            public void onComplete() {
                P2PMessageFragment.this.refreshOperationModes();
            }
        });
    }
    
    private boolean isLeadChat() {
        // A lead chat needs a lead user type and a positive lastTime, which is passed as the lead
        // id to loadLeadDetail and LeadTabFragment.
        return ExtensionUserType.isLeadType(this.chatUserInfo.userType) && this.chatUserInfo.lastTime > 0L;
    }
    
    /**
     * A non-empty list shows the phone label, fills the picker and re-enables text sending on the
     * UI thread. A null or empty list clears canSendText through hidePhoneView.
     */
    private void onPhoneListLoaded(final ArrayList<LeadPhoneInfo> list) {
        if (list != null && list.size() > 0) {
            this.runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    if (P2PMessageFragment.this.selectPhoneView != null) {
                        P2PMessageFragment.this.selectPhoneView.setVisibility(View.VISIBLE);
                    }
                    P2PMessageFragment.this.setupPhoneList(list);
                    P2PMessageFragment.this.canSendText = true;
                }
            });
        }
        else {
            this.hidePhoneView();
        }
    }
    
    /**
     * Logs the AI detail event only when the user is both AI qualified and has replied; otherwise
     * it logs the chat list event. A lead chat opens the lead details, an agent chat opens the
     * team member page, and any other chat opens nothing.
     */
    private void openChatDetail() {
        if (this.chatUserInfo.aiQualified && this.chatUserInfo.replied) {
            GaProvider.logFirebaseEvent("Chat_top", "Chat_AI_select_detail");
        }
        else {
            GaProvider.logFirebaseEvent("Chat_list", "Chat_chatlist_detail");
        }
        if (this.isLeadChat()) {
            String displayName = this.displayName;
            // When the display name is only the account id, an empty name is passed instead.
            if (this.account.equals(this.displayName)) {
                displayName = "";
            }
            LeadTabFragment.launchWithDetails(this.getHostActivity(), this.chatUserInfo.lastTime, displayName, -1, -1L);
        }
        else if (this.isAgentChat()) {
            final TeamMemberInfo teamMemberInfo = new TeamMemberInfo();
            teamMemberInfo.teamMemberId = this.chatUserInfo.timeMark;
            TeamDetailFragment.start(this.getHostActivity(), teamMemberInfo);
        }
    }
    
    /**
     * The four enable and disable methods all toggle the same muteButton. The disable pair takes a
     * Disposable only to fit doOnSubscribe.
     */
    private void enableSendButton() throws Exception{
        this.muteButton.setEnabled(true);
    }
    
    private void enableVisitorAiButton() throws Exception{
        this.muteButton.setEnabled(true);
    }
    
    private void disableSendButton(final Disposable disposable) throws Exception{
        this.muteButton.setEnabled(false);
    }
    
    private void disableVisitorAiButton(final Disposable disposable) throws Exception{
        this.muteButton.setEnabled(false);
    }
    
    /**
     * A lead chat is checked first, then an agent chat. The type changes, and an
     * update_recent_contact_chat_type broadcast carrying the account and the new type is sent,
     * only when the type really changes, so repeated calls send nothing.
     */
    private void updateChatType() {
        if (this.isLeadChat() && this.chatType != ChatSessionEnum.AGENT_TO_LEAD.ordinal()) {
            this.chatType = ChatSessionEnum.AGENT_TO_LEAD.ordinal();
            final Intent intent = new Intent("update_recent_contact_chat_type");
            intent.putExtra("account", this.account);
            intent.putExtra("chatType", ChatSessionEnum.AGENT_TO_LEAD.ordinal());
            this.container.activity.sendBroadcast(intent);
        }
        else if (this.isAgentChat() && this.chatType != ChatSessionEnum.AGENT_TO_AGENT.ordinal()) {
            this.chatType = ChatSessionEnum.AGENT_TO_AGENT.ordinal();
            final Intent intent = new Intent("update_recent_contact_chat_type");
            intent.putExtra("account", this.account);
            intent.putExtra("chatType", ChatSessionEnum.AGENT_TO_AGENT.ordinal());
            this.container.activity.sendBroadcast(intent);
        }
    }
    
    private void registerUserInfoObserver() {
        // The observer is created once and reused, so unregistering removes the same instance. It
        // redraws the title only when the changed accounts include this one.
        if (this.userInfoObserver == null) {
            this.userInfoObserver = new UserInfoObservable.UserInfoObserver() {
                @Override
                public void onUserInfoChanged(final List<String> list) {
                    if (list.contains(P2PMessageFragment.this.account)) {
                        P2PMessageFragment.this.refreshTitle();
                    }
                }
            };
        }
        UserInfoHelper.registerObserver(this.userInfoObserver);
    }
    
    private void unregisterUserInfoObserver() {
        if (this.userInfoObserver != null) {
            UserInfoHelper.unregisterObserver(this.userInfoObserver);
        }
    }
    
    /**
     * One flag registers or unregisters all three observers: user info, friend data and NIM
     * message status.
     */
    private void registerObservers(final boolean register) {
        if (register) {
            this.registerUserInfoObserver();
        }
        else {
            this.unregisterUserInfoObserver();
        }
        FriendDataCache.getInstance().registerFriendDataChangedObserver(this.friendDataObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this.messageObserver, register);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        // middleView exists only after createRightTitleView, so the title is refreshed only then.
        // Loading user info starts the chain that sets up the buttons.
        if (this.middleView != null) {
            this.refreshTitle();
        }
        this.loadUserInfo();
        this.registerKeyboardListener();
    }

    @Override
    public void onDestroyView() {
        // The listener sits on the activity's decor view rather than on this fragment's view, so
        // it is removed here. The field is cleared so that a repeated call does nothing.
        if (this.keyboardLayoutListener != null) {
            this.container.activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.keyboardLayoutListener);
            this.keyboardLayoutListener = null;
        }
        super.onDestroyView();
    }
    
    @Override
    public View createRightTitleView(final Context context, final ViewGroup viewGroup) {
        // Inflated with no parent and returned to the caller. The name, phone label and arrow
        // found here are used by refreshTitle, setupPhoneList and showPhoneStatus.
        this.middleView = LayoutInflater.from(context).inflate(com.meltavex.estate.android.R.layout.lead_chat_middle_view, (ViewGroup) null);
        this.leadNameView = (TextView) this.middleView.findViewById(com.meltavex.estate.android.R.id.lead_chat_lead_name);
        this.selectPhoneView = (TextView) this.middleView.findViewById(com.meltavex.estate.android.R.id.lead_chat_select_phone);
        this.selectPhoneArrow = (ImageView) this.middleView.findViewById(com.meltavex.estate.android.R.id.iv_lead_chat_select_phone_right_icon);
        return this.middleView;
    }
    
    public void refreshTitle() {
        // displayName is kept for openChatDetail, which compares it with the account in the same
        // way.
        this.displayName = UserInfoHelper.getDisplayName(this.account, SessionTypeEnum.P2P);
        // No friendly name was found, because the helper returned the account id, so name is
        // shown instead.
        if (this.account.equals(this.displayName)) {
            this.leadNameView.setText(this.name);
        }
        else {
            this.leadNameView.setText(this.displayName);
        }
    }
    
    @Override
    public View createTitleView(final Context context, final ViewGroup viewGroup) {
        // No detail button is made when the screen was opened from lender detail or team detail.
        if (!TextUtils.isEmpty(this.from) && (this.from.equals("from_lender_detail") || this.from.equals("from_team_detail_fragment"))) {
            return null;
        }
        (this.chatDetailButton = TitleBarUtils.createImageButton(context, com.meltavex.estate.android.R.drawable.chat_detail_selector)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Known lead or agent chats open details directly. An unknown chat first rereads
                // the cache and, if it is still unknown, fetches the extension from the server
                // before opening.
                if (!P2PMessageFragment.this.isLeadChat() && !P2PMessageFragment.this.isAgentChat()) {
                    P2PMessageFragment.this.chatUserInfo.fetchUserInfoFromCache(P2PMessageFragment.this.account, new ChatUserInfo.GetChatUserInfoCallback() {
                        @Override
                        public void onComplete() {
                            if (!P2PMessageFragment.this.isLeadChat() && !P2PMessageFragment.this.isAgentChat()) {
                                LogUtil.i(P2PMessageFragment.this.tag, "go to user detail");
                                ServiceProvider.fetchNimInfo(P2PMessageFragment.this.account, new INetResponse() {
                                    @Override
                                    public void handleResult(final INetRequest netRequest, final JsonValue jsonValue) {
                                        if (Methods.noError(jsonValue)) {
                                            final JsonObject jsonObject = (JsonObject)jsonValue;
                                            final JsonObject data = jsonObject.getJsonObject("data");
                                            if (data != null) {
                                                LogUtil.i(P2PMessageFragment.this.tag, "get user ext info from crm server:" + data.toJsonString());
                                                // After parsing, openChatDetail may still open
                                                // nothing if the user is neither a lead nor an
                                                // agent. The chat type and the buttons are updated
                                                // either way.
                                                P2PMessageFragment.this.chatUserInfo.parseExtension(data.toJsonString());
                                                P2PMessageFragment.this.openChatDetail();
                                                P2PMessageFragment.this.updateChatType();
                                                P2PMessageFragment.this.runOnUiThreadIfAttached(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        P2PMessageFragment.this.refreshOperationModes();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }
                            else {
                                P2PMessageFragment.this.openChatDetail();
                                P2PMessageFragment.this.refreshOperationModes();
                                P2PMessageFragment.this.updateChatType();
                            }
                        }
                    });
                }
                else {
                    P2PMessageFragment.this.openChatDetail();
                }
            }
        });
        return withOptionButtons(context, this.chatDetailButton);
    }
    
    @Override
    public String getPageName() {
        // Any filterIndex other than -1 uses the superclass name. Only -1 picks a name from chatType.
        if (this.filterIndex != -1) {
            return super.getPageName();
        }
        if (this.chatType == ChatSessionEnum.AGENT_TO_LEAD.ordinal()) {
            return "Lead Details Page_Chat Page";
        }
        if (this.chatType == ChatSessionEnum.AGENT_TO_AGENT.ordinal()) {
            return "Chats_Contact_Team Members_Chat page";
        }
        if (this.chatType == ChatSessionEnum.AGENT_TO_LEAD.ordinal()) {
            return "Chats_Lead Chat_Lead Chat Page";
        }
        if (this.chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
            return "Chats_Lead Mass Chat_Lead Mass Chat Page";
        }
        // Any chatType not matched above falls back to this name.
        return "Lead Details Page_Chat";
    }
    
    private boolean isNotMyLead() {
        // Blocks only P2P sessions whose lead was reported as not the user's (leadStatus 0).
        // Returning true also shows a toast.
        if (this.sessionType.equals(SessionTypeEnum.P2P) && this.leadStatus == 0) {
            Methods.showToast(EstateApplication.getContext().getString(com.meltavex.estate.android.R.string.is_not_my_lead), false);
            return true;
        }
        return false;
    }
    
    @Override
    protected boolean checkSendMessage(final IMMessage imMessage) {
        // The lead ownership check runs first. After it, only text messages need a phone, so
        // images and other types pass even when canSendText is false.
        if (this.isNotMyLead()) {
            return false;
        }
        if (imMessage.getMsgType().equals(MsgTypeEnum.text) && !this.canSendText) {
            Methods.showToast(EstateApplication.getContext().getString(com.meltavex.estate.android.R.string.not_have_phone_number), false);
            return false;
        }
        return true;
    }
    
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only the low byte of the request code is compared. For example 0x10A & 0xFF = 0x0A
        // matches, just as 0x0A does. A result other than RESULT_OK, or a missing intent, goes to
        // the superclass.
        if ((requestCode & 0xFF) != 0xA || resultCode != Activity.RESULT_OK || intent == null) {
            super.onActivityResult(requestCode, resultCode, intent);
            return;
        }
        // The chosen template arrives as a serializable extra, and a missing one is ignored.
        final TextTemplateInfo textTemplateInfo = (TextTemplateInfo)intent.getSerializableExtra("text_select");
        if (textTemplateInfo != null) {
            this.loadSmsTemplate(textTemplateInfo);
        }
    }
    
    @Override
    public void onEnterCreated(final Bundle bundle) {
        super.onEnterCreated(bundle);
        // Observers are registered after the superclass setup, and onEnterDestroyed undoes the
        // registration.
        this.registerObservers(true);
    }
    
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Disposing the composite cancels pending requests. Any later add to it disposes the added
        // item at once.
        this.disposables.dispose();
        this.registerObservers(false);
        if (this.leadInfoReceiver != null) {
            this.getHostActivity().unregisterReceiver(this.leadInfoReceiver);
        }
    }
}

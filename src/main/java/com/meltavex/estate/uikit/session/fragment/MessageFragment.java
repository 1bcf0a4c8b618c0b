package com.meltavex.estate.uikit.session.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.more.model.DefaultPhoneEnum;
import com.meltavex.estate.android.network.entity.DialerInfoEntity;
import com.meltavex.estate.android.network.entity.SMSTemplateTags;
import com.meltavex.estate.android.people.lead.detail.model.OutboundCallNumMode;
import com.meltavex.estate.android.people.lead.detail.viewutil.OutboundCallAdapter;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.widget.LoadingDialog;
import com.meltavex.estate.android.widget.MaxHeightRecyclerView;
import com.meltavex.estate.android.widget.img.recycling.FailReason;
import com.meltavex.estate.android.widget.img.recycling.ImageLoadingListener;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.im.config.preference.Preferences;
import com.meltavex.estate.im.session.extension.CustomAttachment;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.common.util.log.LogUtil;
import com.meltavex.estate.uikit.recent.util.RecentUtil;
import com.meltavex.estate.uikit.session.SessionCustomization;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.session.module.Container;
import com.meltavex.estate.uikit.session.module.ModuleProxy;
import com.meltavex.estate.uikit.session.module.input.InputPanel;
import com.meltavex.estate.uikit.session.module.list.MessageListPanel;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面基类
 */
public abstract class MessageFragment extends BaseFragment implements ModuleProxy {

    /**
     * Log tag shared by every log call in this class and its subclasses.
     */
    protected static final String TAG = MessageFragment.class.getSimpleName();
    /**
     * Root view inflated in onCreateView; both panels are built on it, and the soft keyboard is
     * hidden from it when the page leaves.
     */
    private View contentView;
    //从哪里来 from_recentcontact_fragment:来自会话界面
    protected String from = "";
    //联系对象
    protected String account;
    /**
     * Display name from the arguments, defaulting to an empty string.
     */
    protected String name;
    //联系对象的类型，单聊或群聊
    protected SessionTypeEnum sessionType;
    //锚点消息
    protected IMMessage anchorMessage;
    //会话聊天类型
    protected int chatType;
    //左上角返回的消息数
    protected TextView unreadCountView;
    /**
     * Title text view built by createRightTitleView; it starts empty and is left for subclasses to
     * fill.
     */
    protected TextView titleView;
    //消息列表面板
    protected MessageListPanel messageListPanel;
    //输入面板
    protected InputPanel inputPanel;
    /**
     * Shared state handed to both panels; setupPanels replaces it with a new Container on every
     * call, so panels must not hold an older one.
     */
    protected Container container;

    /**
     * Optional per-session setup from the arguments; null means default input actions, no extra
     * title buttons and no custom background.
     */
    private SessionCustomization customization;
    /**
     * Type id of the chosen outbound number, compared against DefaultPhoneEnum ids;
     * resolveOutboundNumber and clicks in the number list overwrite it.
     */
    private int fromNumberType;
    /**
     * Chosen outbound number; it goes into each outgoing message's remote extension and is saved
     * on the recent contact when the page leaves.
     */
    private String fromNumber;

    // 传进来的目前所在列表的类型，use GA
    protected int filterIndex = -1;

    //是否属于PublicLeadPond
    protected boolean belongsToLeadPond = false;

    /**
     * Lead phone number from the arguments; after parseArguments it may be null, because that read
     * has no default.
     */
    protected String phone = "";

    /**
     * Number the messages are addressed to; it starts as phone and can be changed through
     * setToNumber.
     */
    public String toNumber;

    /**
     * Mute area looked up in onViewCreated; it is only stored here for subclasses.
     */
    protected ViewGroup muteLayout;
    protected View aiTipView;
    protected View muteButton;
    protected TextView numberInsightView;

    /**
     * Subscription for the dialer info request, kept so onEnterDestroyed can dispose it if it is
     * still running.
     */
    private Disposable loadDisposable;

    /**
     * 初始化参数
     */
    private void parseArguments() {
        // Reads the fragment arguments the base class holds. With no arguments every field keeps
        // its default (from empty, filterIndex -1, phone empty), so account stays null and
        // canSendMessage will refuse to send. A missing chatType reads as 0, and a missing
        // fromNumberType reads as 0.
        Bundle arguments = this.arguments;
        if (arguments == null) {
            return;
        }
        account = arguments.getString("account", "");
        name = arguments.getString("name", "");
        sessionType = (SessionTypeEnum) arguments.getSerializable("type");
        chatType = arguments.getInt("chatType");
        anchorMessage = (IMMessage) arguments.getSerializable("anchor");
        // The containsKey check keeps from at "" rather than null when the key is absent, because
        // later code calls from.equals directly.
        if (arguments.containsKey("from")) {
            from = arguments.getString("from");
        }
        customization = (SessionCustomization) arguments.getSerializable("customization");
        filterIndex = arguments.getInt("filterIndex", -1);
        belongsToLeadPond = arguments.getBoolean("belongLeadPond", false);
        phone = arguments.getString("phone");
        fromNumberType = arguments.getInt("fromNumberType");
        fromNumber = arguments.getString("fromNumber");
        // The destination number starts as the lead's phone; the page can replace it later.
        toNumber = phone;
    }

    /**
     * ************************* 生命周期 ****************************
     */

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        // Arguments are parsed here, before any view exists, because setupPanels in onViewCreated
        // needs account, sessionType and customization.
        super.onEnterCreated(savedInstanceState);
        parseArguments();
    }

    /**
     * Builds the panels first, since they take contentView from onCreateView, then looks up the
     * mute and tip views. The layout must contain layout_mute, or the findViewById on muteLayout
     * fails.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupPanels();
        // 群发短信时预先加载短信模板标签
        if (chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
            // For the multi-lead chat type the fresh template tags are requested in the background
            // and the result is dropped, so this only warms the repository ahead of onMessageSent.
            ModuleProvider.getInstance().getVsmsRepo().getFreshTemplateTags().subscribeOn(Schedulers.io()).subscribe();
        }
        muteLayout = (ViewGroup) view.findViewById(R.id.layout_mute);
        muteButton = muteLayout.findViewById(R.id.btn_mute);
        aiTipView = view.findViewById(R.id.tv_ai_tip);
        numberInsightView = (TextView) view.findViewById(R.id.tv_number_insight);
    }

    /**
     * Resumes the list, retries the IM login once when the SDK is not logged in and the network is
     * up, marks this session as the one being chatted in, and makes the volume keys control the
     * voice-call stream.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        messageListPanel.onResume();
        if (NIMClient.getStatus() != StatusCode.LOGINED && Methods.isNetworkAvailable(container.activity, false)) {
            LogUtil.info(TAG, "yunxin message fragment onResume retry login");
            IMManager.INSTANCE.talkLogin(false);
        }
        //注册当前聊天人
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
        getHostActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Undoes onEnterStarted: clears the chatting account, stops any voice recording, pauses the
     * list and hides the keyboard. It then saves the current from and to numbers on the recent
     * contact, where resolveOutboundNumber reads them back the next time this chat opens.
     */
    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        //注册当前聊天人为NONE类型
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
        inputPanel.cancelRecording();
        messageListPanel.onPause();
        Methods.hideSoftInput(contentView);
        Map<String, Object> extension = new HashMap<>();
        extension.put("contactSenderIdType", fromNumberType);
        extension.put("contactSenderId", fromNumber);
        extension.put("contactToNum", toNumber);
        RecentUtil.updateRecentExtension(account, sessionType, extension);
    }

    /**
     * Inflates the chat layout and prepares one non-cancelable loading dialog that showLoading and
     * hideLoading reuse; before this runs, showLoading does nothing.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        loadingDialog = new LoadingDialog();
        loadingDialog.setStyle(3, 0);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        return contentView;
    }

    /**
     * Stops a pending dialer info request, releases the list panel, and removes the three
     * observers that setupPanels registered.
     */
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        if (loadDisposable != null)
            loadDisposable.dispose();
        messageListPanel.onDestroy();
        registerObservers(false);
    }

    /**
     * When the input panel opens, the list is prepared and scrolled so the newest message stays in
     * sight.
     */
    @Override
    public void onInputPanelExpand() {
        messageListPanel.prepareForInputExpand();
        messageListPanel.scrollToBottom();
    }

    /**
     * Long clicks on messages are off while a voice message is being recorded.
     */
    @Override
    public boolean isLongClickEnabled() {
        return !inputPanel.isRecording();
    }

    /**
     * The back button shows the total unread count across all sessions, but only when the page was
     * opened from the recent contact list and the count is not zero. Counts above 999 are capped,
     * so 1200 shows "999+" and 42 shows "42". recentContactObserver repeats this rule for later
     * updates, so the two must be changed together.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup viewGroup) {
        int unreadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
        if (from.equals("from_recentcontact_fragment") && unreadCount != 0) {
            if (unreadCount > 999) {
                unreadCountView = TitleBarUtils.createLeftTextButton(context, getHostResources().getString(R.string.p2p_left_unread_count, "999+"));
            } else
                unreadCountView = TitleBarUtils.createLeftTextButton(context, getHostResources().getString(R.string.p2p_left_unread_count, String.valueOf(unreadCount)));
        } else {
            unreadCountView = TitleBarUtils.createLeftTextButton(context, "");
        }
        unreadCountView.setTextColor(getHostResources().getColor(R.color.common_color_0084ff));
        Drawable drawable = getHostResources().getDrawable(R.drawable.common_btn_back);
        // A drawable has no bounds until they are set, so without this setCompoundDrawables would
        // draw nothing.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        unreadCountView.setCompoundDrawables(drawable, null, null, null);
        unreadCountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        return unreadCountView;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup viewGroup) {
        titleView = TitleBarUtils.createTitleTextView(context);
        return titleView;
    }

    /**
     * The customization's option buttons (the history and clear menu ...) ahead of the page's own title button,
     * each 40dp wide, so the chat's name keeps room beside them.
     */
    protected View withOptionButtons(Context context, View own) {
        if (customization == null || customization.buttons == null || customization.buttons.isEmpty()) {
            return own;
        }
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        for (final SessionCustomization.OptionsButton button : customization.buttons) {
            ImageView icon = TitleBarUtils.createImageButton(context, button.iconId);
            // Each click passes the host activity, the tapped view and this chat's account to that
            // button's own handler.
            icon.setOnClickListener(v -> button.onClick(getHostActivity(), v, account));
            icon.getLayoutParams().width = Methods.dpToPx(40);
            bar.addView(icon);
        }
        if (own != null) {
            own.getLayoutParams().width = Methods.dpToPx(40);
            bar.addView(own);
        }
        return bar;
    }

    @Override
    public void collapseInputPanel() {
        inputPanel.collapse(false);
    }

    /**
     * An empty account refuses the send with a toast; otherwise the subclass's checkSendMessage
     * gives the answer.
     */
    private boolean canSendMessage(IMMessage attachMessage) {
        if (TextUtils.isEmpty(account)) {
            Methods.showToast(EstateApplication.getContext().getString(R.string.get_data_from_net_no_back), false);
            return false;
        }
        return checkSendMessage(attachMessage);
    }

    protected abstract boolean checkSendMessage(IMMessage attachMessage);


    /**
     * Returns true once the message has been handed to the SDK, not when it is delivered. A
     * failure or exception in the callback is only logged, and onMessageSent runs only on success.
     */
    @Override
    public boolean sendMessage(IMMessage msg) {
        // Fills in the sender from the stored user account when the message has none, before the
        // checks and the push setup that read it.
        if (msg != null && TextUtils.isEmpty(msg.getFromAccount()) && !TextUtils.isEmpty(Preferences.getUserAccount())) {
            msg.setFromAccount(Preferences.getUserAccount());
        }
        if (!canSendMessage(msg)) {
            return false;
        }
        // Extensions, push payload and push text must be set before sendMessage, because they
        // travel with the message.
        prepareOutgoingMessage(msg);

        NIMClient.getService(MsgService.class).sendMessage(msg, false).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                LogUtil.info(TAG, "yunxin : send onSuccess");
                onMessageSent(msg);
            }

            @Override
            public void onFailed(int code) {
                if (code == ResponseCode.RES_FORBIDDEN) {
                    LogUtil.info(TAG, "yunxin : send Message ERROR .Code = " + code + "no rights");
                } else {
                    LogUtil.info(TAG, "yunxin : send onFailed " + code);
                }
            }

            @Override
            public void onException(Throwable throwable) {
                LogUtil.error(TAG, "yunxin : send onException ");
                throwable.printStackTrace();
            }
        });
        LogUtil.info(TAG, "yunxin : sendMessage ==> sessionId = " + msg.getSessionId() + " ; fromId = " + msg.getFromAccount());


        // The message is added to the list right away, without waiting for the send callback.
        messageListPanel.onMsgSend(msg);
        return true;
    }

    // MMS
    @Override
    public boolean sendMms(String msgSendBody, String imaageUrl) {
        GaProvider.logFirebaseEvent("Chat_Detail", "Click_MMS");

        INetResponse getTotalCallResponse = new INetResponse() {//成功处理
            @Override
            protected void handleResult(INetRequest request, JsonValue result) {
                hideLoading();
                inputPanel.getMmsZoomLayout().setVisibility(View.GONE);
            }
        };

        showLoading();
        DefaultPhoneEnum phoneEnum = DefaultPhoneEnum.getEnumById(SettingManager.getInstance().getDefaultPhoneFlag());
        String fromNumber = phoneEnum == DefaultPhoneEnum.VIRTUAL_NUMBER ? SettingManager.getInstance().getVirtualNumberString() : SettingManager.getInstance().getCompanyNumber();
        ServiceProvider.sendSmsWithImages(container.lastTime, container.phoneNumber, fromNumber, imaageUrl, msgSendBody, getTotalCallResponse);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the input panel can take results of screens it started, such as pickers.
        super.onActivityResult(requestCode, resultCode, data);
        inputPanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on each view creation. Existing panels are reloaded with the new Container and anchor
     * rather than rebuilt. requestDialerInfo is called only after inputPanel exists, because both
     * of its paths touch the input panel.
     */
    private void setupPanels() {
        container = new Container(getHostActivity(), account, sessionType, this);
        if (messageListPanel == null) {
            messageListPanel = new MessageListPanel(container, contentView, anchorMessage,
                    false, false);
        } else {
            messageListPanel.reload(container, anchorMessage);
        }
        // Messages the list panel sends itself go through the same onMessageSent step as those
        // sent from here; its failures are ignored.
        messageListPanel.setMessageSentCallback(new RequestCallback<IMMessage>() {
            @Override
            public void onSuccess(IMMessage param) {
                onMessageSent(param);
            }

            @Override
            public void onFailed(int code) {

            }

            @Override
            public void onException(Throwable exception) {

            }
        });

        if(inputPanel == null) {
            if (customization != null) {
                // The customization's actions fill the input panel's extra action list; without
                // one the panel gets null.
                inputPanel = new InputPanel(container, contentView, customization.actions);
            } else {
                inputPanel = new InputPanel(container, contentView, null);
            }
            inputPanel.setCustomization(this.customization);
        } else {
            inputPanel.reload(container, this.customization);
        }
        inputPanel.setBelongsToLeadPond(belongsToLeadPond);
        requestDialerInfo();
        registerObservers(true);
        if (customization != null) {
            messageListPanel.setChattingBackground(customization.backgroundUri, customization.backgroundColor);
        }
    }

    /**
     * Adds the three observers when register is true and removes them when it is false. Removal
     * only works because the same field instances are passed each time.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
        service.observeRecentContact(recentContactObserver, register);
    }

    /**
     * 消息接收观察者
     */
    Observer<List<IMMessage>> incomingMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            LogUtil.info(TAG, "yunxin : incomingMessageObserver");
            if (messages == null || messages.isEmpty()) {
                return;
            }

            messageListPanel.onIncomingMessage(messages);
            onIncomingMessages();
        }
    };

    private void onIncomingMessages() {
        messageListPanel.notifyIncomingMessages();
    }

    /**
     * 消息回执观察者
     */
    private Observer<List<MessageReceipt>> messageReceiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            onMessageReceiptChanged();
        }
    };

    public void onMessageReceiptChanged() {
        messageListPanel.receiptReceived();
    }


    /**
     * 会话 观察者
     */

    Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> messages) {
            int unReadCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
            if (unreadCountView != null) {
                if (from.equals("from_recentcontact_fragment") && unReadCount != 0) {
                    if (unReadCount > 999) {
                        unreadCountView.setText(getHostResources().getString(R.string.p2p_left_unread_count, "999+"));
                    } else
                        unreadCountView.setText(getHostResources().getString(R.string.p2p_left_unread_count, String.valueOf(unReadCount)));
                } else {
                    unreadCountView.setText("");
                }
            }
        }
    };

    /**
     * Asks the list panel to refresh what it shows.
     */
    public void onMessageListUpdated() {
        messageListPanel.refreshMessageList();
    }

    /**
     * Back goes first to the input panel, which returns true if it had something to collapse, and
     * then to the list panel; true means one of them used it.
     */
    public boolean handleBackPress() {
        // 先尝试交给inputPanel处理
        if (inputPanel.collapse(true)) {
            return true;
        }

        // 再尝试交给messageListPanel处理
        return messageListPanel.onBackPressed();
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // A back key press that neither panel uses closes the host activity. When a panel does use
        // it, the event still goes on to super.onKeyEvent.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!handleBackPress()) {
                    // 退出系统对话界面
                    getHostActivity().finish();
                    return true;
                }
            }
        }
        return super.onKeyEvent(keyCode, event);
    }

    /**
     * Sets everything the SDK sends along with the message: the push payload, the remote and local
     * extensions, the push text and the message config. Each map and the config are new objects,
     * so anything set on them earlier is replaced.
     */
    public void prepareOutgoingMessage(IMMessage msg) {
        Map map = new HashMap();
        map.put("sessionType", msg.getSessionType().getValue());
        // In a one-to-one chat the receiver's session is keyed by the sender, so the payload
        // carries the sender's account; in a team chat it carries the team session id.
        if (msg.getSessionType().equals(SessionTypeEnum.P2P)) {
            map.put("sessionId", msg.getFromAccount());
        } else {
            map.put("sessionId", msg.getSessionId());
        }
        map.put("pushTitle", getHostResources().getString(R.string.new_message));

        // set extensions info
        Map remoteExtension = new HashMap();
        // The chat type and both numbers travel with the message to the other side.
        remoteExtension.put("chatType", chatType);
        remoteExtension.put("fromNum", fromNumber);
        remoteExtension.put("toNum", toNumber);
        msg.setRemoteExtension(remoteExtension);

        // set local extension
        Map localExtension = new HashMap();
        // The local extension stays on this device only, and tells the list not to show the from
        // and to numbers for this message.
        localExtension.put("msgIsShowFromToNum", false);
        msg.setLocalExtension(localExtension);

        msg.setPushPayload(map);
        buildPushContent(msg);
        CustomMessageConfig config = new CustomMessageConfig();
        // The sender's nickname is already inside the push text that buildPushContent writes.
        config.enablePushNick = false;
        msg.setConfig(config);
    }

    /**
     * The tag subscription's Disposable is not kept, and the annotation silences the lint warning
     * about that.
     */
    @SuppressLint("CheckResult")
    private void onMessageSent(IMMessage msg) {
        // Only for the multi-lead chat type and non-empty text. Agent and lead tags are merged,
        // and the text is checked against each tag value as written, in lower case and in upper
        // case. For a tag value "Ab", "ab" and "AB" match, but "aB" does not.
        if (chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal() && !TextUtils.isEmpty(msg.getContent())) {
            ModuleProvider.getInstance().getVsmsRepo().getTemplateTags().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(smsTemplateTags -> {
                        List<SMSTemplateTags.Tag> tags = new ArrayList<>();
                        if (smsTemplateTags.getAgentTags() != null)
                            tags.addAll(smsTemplateTags.getAgentTags());
                        if (smsTemplateTags.getLeadTags() != null)
                            tags.addAll(smsTemplateTags.getLeadTags());
                        for (SMSTemplateTags.Tag tag : tags) {
                            if (msg.getContent().contains(tag.getValue()) ||
                                    msg.getContent().contains(tag.getValue().toLowerCase()) ||
                                    msg.getContent().contains(tag.getValue().toUpperCase())) {
                                // At the first match a local tip message is built, marked
                                // successful and kept out of the unread count, sent, and added to
                                // the list; the break means a message adds at most one tip.
                                IMMessage imMessage = MessageBuilder.createTipMessage(msg.getSessionId(), msg.getSessionType());
                                imMessage.setContent(EstateApplication.getContext().getString(R.string.lead_mass_send_sms_tips));
                                imMessage.setStatus(MsgStatusEnum.success);
                                imMessage.setFromAccount(Preferences.getUserAccount());
                                CustomMessageConfig config = new CustomMessageConfig();
                                config.enableUnreadCount = false;
                                imMessage.setConfig(config);
                                NIMClient.getService(MsgService.class).sendMessage(imMessage, false);
                                messageListPanel.onMsgSend(imMessage);
                                break;
                            }
                        }
                    });
        }
    }

    // 发消息的 push 配置信息
    private void buildPushContent(IMMessage message) {
        // The sender's nickname comes from the user info cache, or is an empty string when the
        // current account is not cached.
        UserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(Preferences.getUserAccount()); // 当前用户
        String nickName = userInfo != null ? userInfo.getName() : "";
        // 单聊
        if (message.getSessionType().equals(SessionTypeEnum.P2P)) {

            // One-to-one push text depends on the message type. Only the default case, which
            // covers text and any type without its own case, includes the message content.
            switch (message.getMsgType()) {
                default:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_text_content, nickName, message.getContent()));
                    break;
                case audio:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_audio_content, nickName));
                    break;
                case image:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_image_content, nickName));
                    break;
                case location:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_location_content, nickName));
                    break;
                case file:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_document_content, nickName));
                    break;
                case custom:
                    CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                    int customAttachmentType = customAttachment.getType();
                    // The custom attachment's type picks the text: 2 uses the appointment string,
                    // 1 the task string, and any other value the generic custom string. The cast
                    // assumes every custom message carries a CustomAttachment.
                    if (customAttachmentType == 2)
                        message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_custom_appt_content, nickName));
                    else if (customAttachmentType == 1)
                        message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_custom_task_content, nickName));
                    else
                        message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_custom_content, nickName));
                    break;
                case notification:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_notify_content, nickName));
                    break;
                case undef:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_unsupported_content, nickName));
                    break;
            }
        }
        // 群聊
        else {

            // Team chats use the same choices as above, each with the group chat label and a space
            // put in front.
            switch (message.getMsgType()) {
                default:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                            + EstateApplication.getContext().getResources().getString(R.string.nim_push_text_content, nickName, message.getContent()));
                    break;
                case audio:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                            + EstateApplication.getContext().getResources().getString(R.string.nim_push_audio_content, nickName));
                    break;
                case image:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                            + EstateApplication.getContext().getResources().getString(R.string.nim_push_image_content, nickName));
                    break;
                case location:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                            + EstateApplication.getContext().getResources().getString(R.string.nim_push_location_content, nickName));
                    break;
                case file:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                            + EstateApplication.getContext().getResources().getString(R.string.nim_push_document_content, nickName));
                    break;
                case custom:
                    CustomAttachment customAttachment = (CustomAttachment) message.getAttachment();
                    int customAttachmentType = customAttachment.getType();
                    if (customAttachmentType == 2)
                        message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                                + EstateApplication.getContext().getResources().getString(R.string.nim_push_custom_appt_content, nickName));
                    else if (customAttachmentType == 1)
                        message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                                + EstateApplication.getContext().getResources().getString(R.string.nim_push_custom_task_content, nickName));
                    else
                        message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                                + EstateApplication.getContext().getResources().getString(R.string.nim_push_custom_content, nickName));
                    break;
                case notification:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                            + EstateApplication.getContext().getResources().getString(R.string.nim_push_notify_content, nickName));
                    break;
                case undef:
                    message.setPushContent(EstateApplication.getContext().getResources().getString(R.string.nim_push_group_chat_string) + " "
                            + EstateApplication.getContext().getResources().getString(R.string.nim_push_unsupported_content, nickName));
                    break;
            }
        }
    }

    /**
     * Only the two agent-to-lead chat types fetch dialer info, off the main thread, and resolve
     * the outbound number back on it; any error, or any other chat type, hides the sender row in
     * the input panel.
     */
    public void requestDialerInfo () {
        if (chatType == ChatSessionEnum.AGENT_TO_LEAD.ordinal() || chatType == ChatSessionEnum.AGENT_TO_LEADS.ordinal()) {
            loadDisposable = ModuleProvider.getInstance().getUserRepo().fetchDialerInfo()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::resolveOutboundNumber, this::onDialerInfoError);
        } else {
            inputPanel.setSenderIdVisibility(View.GONE);
        }
    }

    /**
     * Virtual numbers get the personal label with blue text, and company numbers the company label
     * with orange text. Any other type clears the label, removes the background (resource 0) and
     * sets the text color to 0, which is transparent.
     */
    private void updateNumberTag(TextView outboundCallTypeDefault, int type) {
        String tag = "";
        int mainColor = 0;
        int selectColor = 0;
        if (type == DefaultPhoneEnum.VIRTUAL_NUMBER.getId()) {
            tag = EstateApplication.getContext().getResources().getString(R.string.personal);
            selectColor = R.drawable.lead_call_phone_dialog_num_personal_bg;
            mainColor = EstateApplication.getContext().getResources().getColor(R.color.common_color_2492fc);
        } else if (type == DefaultPhoneEnum.COMPANY_NUMBER.getId()) {
            tag = EstateApplication.getContext().getResources().getString(R.string.company);
            selectColor = R.drawable.lead_call_phone_dialog_num_company_bg;
            mainColor = EstateApplication.getContext().getResources().getColor(R.color.common_color_FFA600);
        }
        outboundCallTypeDefault.setText(tag);
        outboundCallTypeDefault.setBackgroundResource(selectColor);
        outboundCallTypeDefault.setTextColor(mainColor);
    }

    /**
     * Chooses the outbound number and its type, then shows them. The saved sender is read only
     * when the recent contact's extension holds all three keys that onEnterVisible writes.
     */
    private void resolveOutboundNumber(DialerInfoEntity dialerInfoEntity) throws Exception {
        RecentContact contact = RecentUtil.queryRecentContact2(account, sessionType);
        int recentSenderType = -1;
        String recentSender = "";
        String recentToNum = "";
        boolean isVirtual = false;
        boolean isCompany = false;
        if (contact != null) {
            Map<String, Object> extension = contact.getExtension();
            if (extension != null) {
                boolean contactSenderIdType = extension.containsKey("contactSenderIdType");
                boolean contactSenderId = extension.containsKey("contactSenderId");
                boolean contactToNum = extension.containsKey("contactToNum");
                if (contactSenderIdType && contactSenderId && contactToNum) {
                    recentSenderType = (int) extension.get("contactSenderIdType");
                    recentSender = (String) extension.get("contactSenderId");
                    recentToNum = (String) extension.get("contactToNum");
                }
            }
        }
        String personalNumber = SettingManager.getInstance().getVirtualNumberString();
        String companyNumber = SettingManager.getInstance().getCompanyNumber();
        String senderId = SettingManager.getInstance().getSenderId();
        // A number passed in the arguments wins: it counts as company only when its type is the
        // company id, and as virtual for any other type.
        if (!TextUtils.isEmpty(fromNumber)) {
            if (fromNumberType == DefaultPhoneEnum.COMPANY_NUMBER.getId()) {
                isCompany = true;
            } else {
                isVirtual = true;
            }
        } else {
            // With a saved sender, company is chosen when both numbers exist and the saved type is
            // company, or when there is no virtual number. Otherwise virtual is chosen: with
            // virtual "A", no company number and a saved company type, the result is virtual "A".
            if (!TextUtils.isEmpty(recentSender)) {
                if (!TextUtils.isEmpty(personalNumber) && !TextUtils.isEmpty(companyNumber) && recentSenderType == DefaultPhoneEnum.COMPANY_NUMBER.getId()) {
                    isCompany = true;
                    fromNumberType = DefaultPhoneEnum.COMPANY_NUMBER.getId();
                    fromNumber = companyNumber;
                } else if (TextUtils.isEmpty(personalNumber)){
                    isCompany = true;
                    fromNumberType = DefaultPhoneEnum.COMPANY_NUMBER.getId();
                    fromNumber = companyNumber;
                } else {
                    isVirtual = true;
                    fromNumberType = DefaultPhoneEnum.VIRTUAL_NUMBER.getId();
                    fromNumber = personalNumber;
                }
            } else if (TextUtils.isEmpty(senderId)) {
                if (TextUtils.isEmpty(personalNumber)) {
                    isCompany = true;
                    fromNumberType = DefaultPhoneEnum.COMPANY_NUMBER.getId();
                    fromNumber = companyNumber;
                } else {
                    isVirtual = true;
                    fromNumberType = DefaultPhoneEnum.VIRTUAL_NUMBER.getId();
                    fromNumber = personalNumber;
                }
            } else {
                // number
                if (senderId.equals(personalNumber)) {
                    isVirtual = true;
                    fromNumberType = DefaultPhoneEnum.VIRTUAL_NUMBER.getId();
                    fromNumber = personalNumber;
                } else {
                    isCompany = true;
                    fromNumberType = DefaultPhoneEnum.COMPANY_NUMBER.getId();
                    fromNumber = companyNumber;
                }
            }
        }

        showOutboundCallDialog(fromNumberType, fromNumber, isVirtual, isCompany);
    }

    /**
     * Fills the input panel's sender row: the chosen number, formatted, and its label. The
     * dropdown list holds only the configured numbers, each marked checked from the flags passed
     * in.
     */
    private void showOutboundCallDialog(int fromNumberType, String fromNumber, boolean isPrivate, boolean isCompany) {
        TextView outboundCallNumDefault = inputPanel.getOutboundCallNumDefault();
        TextView outboundCallTypeDefault = inputPanel.getOutboundCallTypeDefault();
        CardView numContainer = inputPanel.getNumContainer();
        MaxHeightRecyclerView recyclerNum = inputPanel.getRecyclerNum();

        outboundCallNumDefault.setText(PhoneUtils.formatPhoneNumber(fromNumber));
        updateNumberTag(outboundCallTypeDefault, fromNumberType);

        String personalNumber = SettingManager.getInstance().getVirtualNumberString();
        String companyNumber = SettingManager.getInstance().getCompanyNumber();

        List<OutboundCallNumMode> list = new ArrayList<>();
        if (!TextUtils.isEmpty(personalNumber)) {
            list.add(new OutboundCallNumMode(personalNumber, DefaultPhoneEnum.VIRTUAL_NUMBER.getId(), isPrivate));
        }
        if (!TextUtils.isEmpty(companyNumber)) {
            list.add(new OutboundCallNumMode(companyNumber, DefaultPhoneEnum.COMPANY_NUMBER.getId(), isCompany));
        }
        if (list.size() > 3)
            recyclerNum.setMaxHeight(Methods.dpToPx(EstateApplication.getContext(), 150));

        recyclerNum.setLayoutManager(new LinearLayoutManager(EstateApplication.getContext()));

        OutboundCallAdapter numberAdapter = new OutboundCallAdapter(list);
        recyclerNum.setAdapter(numberAdapter);

        // The click handler needs the adapter and the row views, so they are captured here.
        numberAdapter.setOnItemClickListener((adapter, view1, position) -> onOutboundNumberClick(numberAdapter, outboundCallNumDefault, outboundCallTypeDefault, numContainer, adapter, view1, position));
        inputPanel.setSenderIdVisibility(View.VISIBLE);
    }

    /**
     * Makes the clicked row the only checked one and stores its number and type as the current
     * sender. The label is rewritten only when the row was not already checked. The list is then
     * collapsed and the send button refreshed.
     */
    private void onOutboundNumberClick(OutboundCallAdapter numberAdapter, TextView outboundCallNumDefault, TextView outboundCallTypeDefault, CardView numContainer, BaseQuickAdapter adapter, View view1, int position) {
        List<OutboundCallNumMode> outboundCallNumModes = numberAdapter.getData();
        for (int index = 0; index < outboundCallNumModes.size(); index++) {
            OutboundCallNumMode outboundCallNumMode = outboundCallNumModes.get(index);
            if (position == index) {
                fromNumberType = outboundCallNumMode.getType();
                fromNumber = outboundCallNumMode.getNum();
                if (!outboundCallNumMode.isChecked()) {
                    outboundCallNumMode.setChecked(true);
                    outboundCallNumDefault.setText(PhoneUtils.formatPhoneNumber(outboundCallNumMode.getNum()));
                    updateNumberTag(outboundCallTypeDefault, outboundCallNumMode.getType());
                }
            } else {
                outboundCallNumMode.setChecked(false);
            }
        }
        // The same list objects, now with changed checked flags, are given back so the adapter
        // redraws them.
        numberAdapter.setList(outboundCallNumModes);
        numContainer.setVisibility(View.GONE);
        inputPanel.updateSendButton();
    }

    private void onDialerInfoError(Throwable e) throws Exception {
        // A failed dialer info request leaves no number to choose, so the sender row is hidden.
        inputPanel.setSenderIdVisibility(View.GONE);
    }

    /**
     * Changes the destination number that later messages carry and that the recent contact saves
     * when the page leaves.
     */
    public void setToNumber (String toNumber) {
        this.toNumber = toNumber;
    }

    @Override
    public void uploadMmsImage (String account, File file) {
        inputPanel.getMmsZoomLayout().setVisibility(View.GONE);
        showLoading();
        ModuleProvider.getInstance().getUploader().upload(account, file, new Uploader.UploadListener() {
            @Override
            public void onSuccess(String url) {
                String imageUrl = "https://cdn.example/" + account.replace("file-storage/", "");
                loadMmsImage(imageUrl);
            }

            @Override
            public void onFailure(Throwable t, String msg) {
                hideLoading();
                Log.e(TAG, msg, t);
                Methods.showToast(msg, true);
            }

            @Override
            public void onProgress(long progress, long total) {

            }
        });
    }

    /**
     * Loads the MMS preview at 50dp wide and 50sp high, with the default image both as placeholder
     * and on failure. The loading dialog is hidden on every outcome except progress.
     */
    public void loadMmsImage(String url) {
        LoadOptions options = new LoadOptions();
        options.stubImage = R.drawable.image_default;
        options.imageOnFail = R.drawable.image_default;
        options.setSize(Methods.dpToPx(50), Methods.spToPx(50));

        inputPanel.getMmsZoomImage().loadImage(url, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, RecyclingImageView view, LoadOptions options) {
            }

            @Override
            public void onLoadingFailed(String uri, RecyclingImageView view, LoadOptions options, FailReason failReason) {
                // The failure image is set above, so the first branch applies; a value of 0 would
                // clear the image instead.
                if (view != null) {
                    if (options.imageOnFail > 0) {
                        view.setImageResource(options, options.imageOnFail);
                    } else if (options.imageOnFail == 0) {
                        view.setImageBitmap(null);
                    }
                }
                hideLoading();
                Methods.showToast(FailReason.getFailMessage(EstateApplication.getContext(), failReason), true);
                Log.e(TAG, "MMS failed: " + FailReason.getFailMessage(EstateApplication.getContext(), failReason));
            }

            @SuppressLint("ResourceAsColor")
            @Override
            public void onLoadingComplete(String imageUrl, RecyclingImageView view, LoadOptions options, Drawable drawable, boolean fromMemoryCache) {
                // Nothing is replaced when the view already shows this drawable.
                if (view != null && drawable != view.getDrawable()) {
                    if (options.animationForAsync && !fromMemoryCache) {
                        Drawable currentDrawable = view.getDrawable();
                        // TransitionDrawable is itself a LayerDrawable, so a current image of that
                        // kind is swapped for a transparent one, which keeps transitions from
                        // nesting.
                        if (currentDrawable == null ||
                                currentDrawable instanceof LayerDrawable) {
                            currentDrawable = new ColorDrawable(android.graphics.Color.TRANSPARENT);
                        }
                        Drawable[] layers = new Drawable[2];
                        layers[0] = currentDrawable;
                        layers[1] = drawable;
                        Drawable newDrawable = new TransitionDrawable(layers);
                        view.setImageDrawable(newDrawable);
                        Drawable drawable_transition = view.getDrawable();
                        if (drawable_transition instanceof TransitionDrawable) {
                            ((TransitionDrawable) drawable_transition).startTransition(150);
                        }
                    } else {
                        view.setImageDrawable(drawable);
                    }
                }
                hideLoading();
                // Only a finished load shows the preview and lets the send button reflect the
                // attached image.
                inputPanel.getMmsZoomLayout().setVisibility(View.VISIBLE);
                inputPanel.updateSendButton();
                Log.i(TAG, "MMS completed.");
            }

            @Override
            public void onLoadingCancelled(String imageUrl, RecyclingImageView view, LoadOptions options) {
                hideLoading();
                Log.i(TAG, "MMS canceled.");
            }

            @Override
            public void onLoadingProgress(int current, long total) {
            }
        });
    }

    /**
     * 记录PageName GA
     */
    @Override
    public String getPageName() {
        // The list filter from the arguments gives the page name: 0 all leads, 1 team chat, 2 lead
        // chat, 3 lead mass chat; any other value, including the default -1, gives null.
        if (filterIndex == 0) {
            return "Chats_All_Lead Chat Page";
        } else if (filterIndex == 1) {
            return "Chats_Team Chat_Team Chat Page";
        } else if (filterIndex == 2) {
            return "Chats_Lead Chat_Lead Chat Page";
        } else if (filterIndex == 3) {
            return "Chats_Lead Mass Chat_Lead Mass Chat Page";
        }
        return null;
    }


    /**
     * Dialog
     */
    private LoadingDialog loadingDialog;

    /**
     * Does nothing until onCreateView has created the dialog.
     */
    public void showLoading() {
        if (loadingDialog != null) {
            loadingDialog.show(getHostActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Any exception from dismiss is logged, not thrown, so hiding the dialog can never crash the
     * page.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }



}

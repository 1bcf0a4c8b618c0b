/*
 * Base class for chat message rows. The shared layout holds the time bar, both portraits, the
 * nickname, the status alert and spinner, the from/to number strip, and a FrameLayout content
 * area. initViews runs once per holder: it finds the common views, inflates the subclass's
 * getContentLayoutId into contentContainer, then calls findViews. bindData runs for each item: it
 * stores the message and runs a fixed sequence of updates ending with the subclass's bindContent,
 * so subclasses can override visibility the base already set. Subclasses adjust behaviour through
 * the overridable hooks and use helpers such as setColoredText and setViewGravity. The local
 * extension flag msgIsShowFromToNum, initialised by updateFromToNum and flipped by
 * toggleFromToNum, decides whether the number strip appears.
 */
package com.meltavex.estate.uikit.session.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.im.session.extension.CustomAttachment;
import com.meltavex.estate.uikit.NimUIKit;
import com.meltavex.estate.uikit.cache.TeamDataCache;
import com.meltavex.estate.uikit.common.adapter.TViewHolder;
import com.meltavex.estate.uikit.common.ui.imageview.HeadImageView;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.uikit.session.module.list.MsgAdapter;
import com.meltavex.estate.utils.DateFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * 消息项的显示基类
 */
public abstract class MsgViewHolderBase extends TViewHolder {
    /**
     * alignBody can move this container to another index inside the message body, depending on
     * message direction.
     */
    protected FrameLayout contentContainer;
    protected LinearLayout nameLayout;
    protected TextView fromNumView;
    protected TextView toNumView;
    protected TextView timeView;


    protected TextView alreadyReadView;

    private HeadImageView leftPortrait;
    private HeadImageView rightPortrait;
    protected TextView nicknameView;
    protected LinearLayout fromToNumContainer;
    protected View alertView;
    protected ProgressBar progressBar;
    public ImageView nameIcon;

    /**
     * Set by bindData and read by every update method and subclass. It is null until the first
     * bind, which rebind checks.
     */
    protected IMMessage message;

    /**
     * Both listeners are created again on every bind so they capture the current holder state.
     */
    protected View.OnClickListener clickListener;
    protected View.OnLongClickListener longClickListener;


    // 消息项的公共布局
    @Override
    protected final int getBaseLayoutId() {
        // This method is final so every message type shares the outer row layout; subclasses only
        // supply the content area.
        return R.layout.nim_message_item;
    }

    // 构建ViewHolder的子视图
    @Override
    protected final void initViews() {
        timeView = (TextView) findView(R.id.message_item_time);
        leftPortrait = (HeadImageView) findView(R.id.message_item_portrait_left);
        rightPortrait = (HeadImageView) findView(R.id.message_item_portrait_right);
        alertView = findView(R.id.message_item_alert);
        progressBar = (ProgressBar) findView(R.id.message_item_progress);
        nicknameView = (TextView) findView(R.id.message_item_nickname);
        contentContainer = (FrameLayout) findView(R.id.message_item_content);
        fromToNumContainer = (LinearLayout) findView(R.id.message_item_from_to_num_container);
        fromNumView = (TextView) findView(R.id.message_item_from_num);
        toNumView = (TextView) findView(R.id.message_item_to_num);
        nameIcon = (ImageView) findView(R.id.message_item_name_icon);
        nameLayout = (LinearLayout) findView(R.id.message_item_name_layout);
        alreadyReadView = (TextView) findViewById(R.id.textViewAlreadyRead);
        // 填充内容区
        View.inflate(view.getContext(), getContentLayoutId(), contentContainer); // 每个子类传递自己的资源文件
        findViews(); // 找内容区的界面元素
    }

    @Override
    protected void bindData(Object item) {
        // The adapter items bound to these holders must be IMMessage instances.
        message = (IMMessage) item;

        updateAvatars();
        updateNickname();
        updateTime();
        updateStatus();
        setupClick();
        setupLongClick();
        alignBody();
        hideAlreadyRead();
        updateFromToNum();
        // bindContent comes last so subclass binding sees, and can override, the avatar, status
        // and alignment state set above.
        bindContent();
    }

    private void updateAvatars() {
        // The avatar is chosen by direction, and the portrait on the opposite side is always
        // hidden.
        HeadImageView avatar = isIncoming() ? leftPortrait : rightPortrait;
        HeadImageView invisibleAvatar = isIncoming() ? rightPortrait : leftPortrait;
        invisibleAvatar.setVisibility(View.GONE);
        if (!showAvatar()) {
            avatar.setVisibility(View.GONE);
            return;
        }
        if (isCenteredMessage()) {
            avatar.setVisibility(View.GONE);
        } else if (avatar == leftPortrait) {
            // for incoming message
            avatar.setVisibility(View.VISIBLE);
            // Incoming messages show the sender's avatar, loaded by account.
            avatar.loadAvatar(message.getFromAccount());
        } else if (avatar == rightPortrait) {
            // for outgoing message
            Map<String,Object> remoteExtension = message.getRemoteExtension();
            // Outgoing messages show the robot image only when the remote extension maps
            // aiQualifyStatus to "running"; otherwise the right portrait stays hidden.
            if (remoteExtension != null && "running".equals(remoteExtension.get("aiQualifyStatus"))) {
                // 显示机器人头像
                avatar.setVisibility(View.VISIBLE);
                avatar.setImageResource(R.drawable.ic_robot_with_color);
            } else {
                avatar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新呢称
     */
    public void updateNickname() {
        // Nicknames appear only for incoming, non-centred messages in team sessions. The display
        // name comes from TeamDataCache by session id and sender account.
        if (message.getSessionType() == SessionTypeEnum.Team && isIncoming() && !isCenteredMessage()) {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(TeamDataCache.getInstance().getTeamMemberDisplayName(message.getSessionId(), message.getFromAccount()));
        } else {
            nicknameView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新时间条
     */
    private void updateTime() {
        // 是否显示时间条，每个消息项视图都有时间条，根据当前消息的时间，判断决定是否显示时间条，以及显示时间
        if (getAdapter().isTimeShown(message)) {
            timeView.setVisibility(View.VISIBLE);
            String time = DateFormat.formatTodayOrDate(message.getTime());
            timeView.setText(time);
        } else {
            timeView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新消息状态（已发送/发送失败/正在发送）
     */
    private void updateStatus() {

        MsgStatusEnum status = message.getStatus();
        switch (status) {
            case fail:  // 消息状态失败
                progressBar.setVisibility(View.GONE);
                // For type-101 custom attachments a failure keeps alertView hidden.
                if (!isCustomType101()) {
                    alertView.setVisibility(View.VISIBLE);
                } else {
                    alertView.setVisibility(View.GONE);
                }
                break;
            case sending:  //消息状态，正在发送
                progressBar.setVisibility(View.VISIBLE);
                alertView.setVisibility(View.GONE);
                break;
            // Any other status hides both the spinner and the alert.
            default:
                progressBar.setVisibility(View.GONE);
                alertView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 点击事件响应处理
     */
    private void setupClick() {
        // 重发/重收按钮响应事件
        if (getAdapter().getEventListener() != null) {
            // The alert button sends a retry request for this message to the adapter's event
            // listener.
            alertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getAdapter().getEventListener().onFailedBtnClick(message);
                }
            });
        }

        // 内容区域点击事件响应处理
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content taps go to the onItemClick hook, which does nothing by default.
                onItemClick();
            }
        };
        contentContainer.setOnClickListener(clickListener);

        // 头像点击事件响应处理
        if (NimUIKit.getSessionListener() != null) {
            // Both portraits share one listener that reports the current message to the session
            // listener.
            View.OnClickListener avatarListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NimUIKit.getSessionListener().onMessageClick(context, message);
                }
            };
            leftPortrait.setOnClickListener(avatarListener);
            rightPortrait.setOnClickListener(avatarListener);
        }
    }

    /**
     * 点击事件响应，子类若要响应点击事件重写此函数即可。
     */
    protected void onItemClick() {
    }

    /**
     * 长按事件响应处理
     */
    private void setupLongClick() {
        // 内容区域长按事件响应处理
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 子类不处理长按事件且adapter的事件监听不为空时，交给adapter的事件监听处理
                if (!isLongClickEnabled() && getAdapter().getEventListener() != null) {
                    getAdapter().getEventListener().onViewHolderLongClick(contentContainer, view, message);
                    // Returning true consumes the long press, so the view does not also treat it
                    // as a click.
                    return true;
                }
                return false;
            }
        };
        contentContainer.setOnLongClickListener(longClickListener);

        // 头像长按事件响应处理
        if (NimUIKit.getSessionListener() != null) {
            View.OnLongClickListener avatarListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    NimUIKit.getSessionListener().onMessageLongClick(context, message);
                    return true;
                }
            };
            leftPortrait.setOnLongClickListener(avatarListener);
            rightPortrait.setOnLongClickListener(avatarListener);
        }
    }

    /**
     * Subclasses return true to handle long presses themselves; the content listener then returns
     * false without calling the adapter.
     */
    protected boolean isLongClickEnabled() {
        return false;
    }

    protected final MsgAdapter getAdapter() {
        // The cast assumes the holder's adapter is a MsgAdapter.
        return (MsgAdapter) this.adapter;
    }

    protected boolean isIncoming() {
        return message.getDirect() == MsgDirectionEnum.In;
    }

    private void hideAlreadyRead() {
        alreadyReadView.setVisibility(View.GONE);
    }

    /**
     * 判断是否为类型101的自定义消息
     */
    private boolean isCustomType101() {
        // Returns true only for a CustomAttachment whose getType() is 101. A null message or any
        // other attachment class returns false.
        if (message != null
                && (message.getAttachment() instanceof CustomAttachment)) {
            CustomAttachment attachment = (CustomAttachment) message
                    .getAttachment();
            if (attachment != null && attachment.getType() == 101) {
                return true;
            }
        }
        return false;
    }

    /**
     * 重新加载内容
     */
    public void rebind(){
        // Reruns the whole bind sequence with the current message; it does nothing before the
        // first bind.
        if(message != null){
            bindData(message);
        }
    }

    /**
     * 将左右两条信息进行对齐
     */
    private void alignBody() {
        // Returns early only when alignment is unsupported and the message is not centred, so
        // centred messages are always realigned.
        if (!supportsBodyAlignment() && !isCenteredMessage()) {
            return;
        }
        LinearLayout body = (LinearLayout) view.findViewById(R.id.message_item_body);
        // Incoming content goes to child index 0 of the body and outgoing content to index 3. The
        // container is moved only when it is not already at that index.
        int index = isIncoming() ? 0 : 3;
        View currentContentContainer = body.getChildAt(index);
        if (currentContentContainer != contentContainer) {
            body.removeView(contentContainer);
            body.addView(contentContainer, index);
        }

        if (isCenteredMessage()) { // 居中显示
            // setViewGravity casts the body's layout params to FrameLayout.LayoutParams, so the
            // body must sit directly in a FrameLayout.
            setViewGravity(body, Gravity.CENTER);
        } else if (isIncoming()) { // 靠左显示
            setViewGravity(body, Gravity.LEFT);
            contentContainer.setBackgroundResource(getIncomingBackgroundRes()); // 不同方向消息内容区背景不同
        } else { // 靠右显示
            setViewGravity(body, Gravity.RIGHT);
            contentContainer.setBackgroundResource(getOutgoingBackgroundRes());
        }
    }

    /**
     * 外发消息的扩展字段chatType为AGENT_TO_LEAD时，根据本地扩展字段显示或隐藏"fromNum"和"toNum"号码信息
     */
    private void updateFromToNum() {
        // The strip is hidden first so every path that fails a check below leaves it hidden.
        fromToNumContainer.setVisibility(View.GONE);
        if (MsgDirectionEnum.Out.getValue() == message.getDirect().getValue()) {
            // 外发消息，检查扩展字段“chatType”，符合时解析并显示号码
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension != null) {
                // chatType is compared as an Integer, so a missing key simply does not match.
                if (Integer.valueOf(ChatSessionEnum.AGENT_TO_LEAD.ordinal()).equals(remoteExtension.get("chatType"))) {
                    Map<String, Object> localExtension = message.getLocalExtension();
                    if (localExtension != null) {
                        // When the flag exists, true shows the strip with both numbers formatted
                        // by PhoneUtils, and false keeps it hidden.
                        if (localExtension.containsKey("msgIsShowFromToNum")) {
                            // MsgIsShowFromToNum字段用来控制该条消息是否显示对应的Num信息，默认为false，当用户需要改变时手动设置
                            if (!(boolean) localExtension.get("msgIsShowFromToNum")) {
                                fromToNumContainer.setVisibility(View.GONE);
                            } else {
                                fromToNumContainer.setVisibility(View.VISIBLE);
                                String fromNum = (String) remoteExtension.get("fromNum");
                                String toNum = (String) remoteExtension.get("toNum");
                                fromNumView.setText(String.format(context.getString(R.string.message_item_from_num), PhoneUtils.formatPhoneNumber(fromNum)));
                                toNumView.setText(String.format(context.getString(R.string.message_item_to_num), PhoneUtils.formatPhoneNumber(toNum)));
                            }
                        } else {
                            fromToNumContainer.setVisibility(View.GONE); // 同时需要设置MsgIsShowFromToNum标志为false
                            localExtension.put("msgIsShowFromToNum", false);
                            message.setLocalExtension(localExtension);
                        }
                    } else {
                        fromToNumContainer.setVisibility(View.GONE); // 同时需要设置MsgIsShowFromToNum标志为false
                        // On a first bind with no local extension, a new map holding false is
                        // stored, so later toggles find the flag.
                        localExtension = new HashMap<>();
                        localExtension.put("msgIsShowFromToNum", false);
                        message.setLocalExtension(localExtension);
                    }
                }
            }
        }
    }

    /**
     * 切换MsgIsShowFromToNum字段，控制是否显示号码信息
     */
    public void toggleFromToNum(){
        // Uses the same direction and chatType conditions as updateFromToNum. A stored flag is
        // flipped, while a missing flag or a missing map is set to false, so the first toggle on
        // such a message leaves the strip hidden.
        if (MsgDirectionEnum.Out.getValue() == message.getDirect().getValue()) { // 外发消息，且扩展字段“chatType”为AGENT_TO_LEAD时才切换
            Map<String, Object> remoteExtension = message.getRemoteExtension();
            if (remoteExtension != null) {
                if(ChatSessionEnum.AGENT_TO_LEAD.ordinal() == (int) remoteExtension.get("chatType")){
                    Map<String, Object>  localExtension = message.getLocalExtension();
                    if (localExtension != null) {
                        if(localExtension.containsKey("msgIsShowFromToNum")){
                            if((boolean) localExtension.get("msgIsShowFromToNum")){
                                localExtension.put("msgIsShowFromToNum", false);
                            } else {
                                localExtension.put("msgIsShowFromToNum", true);
                            }
                        } else {
                            localExtension.put("msgIsShowFromToNum", false);
                        }
                    } else {
                        localExtension = new HashMap<>();
                        localExtension.put("msgIsShowFromToNum", false);
                    }
                    // The map is written back before rebind, so updateFromToNum reads the new flag
                    // value.
                    message.setLocalExtension(localExtension);
                    rebind();  // 重新加载整个视图
                }
            }
        }
    }

    // ---------------------以下为供子类调用的工具方法------------------------

    /**
     * *************** 消息方向：接收 ****************
     */

    /**
     * 获取接收消息时内容区的气泡背景
     */
    protected int getIncomingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_from;
    }

    /**************** 消息方向：发送 ****************/
    /**
     * 获取发送消息时内容区的气泡背景
     */
    protected int getOutgoingBackgroundRes() {
        return R.drawable.vc_0_0_1_chat_item_to;
    }

    protected  <T extends View> T findView(int resId) {
        // The cast is unchecked, so a wrong expected type fails with ClassCastException at the
        // caller's assignment.
        return (T) view.findViewById(resId);
    }

    /**
     * **************** 基本方法 ****************
     */

    protected final void setViewGravity(View view, int gravity) {
        // The view's layout params must be FrameLayout.LayoutParams. The gravity is changed in
        // place without calling setLayoutParams.
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) view.getLayoutParams();
        param.gravity = gravity;
    }

    /**
     * Applies the same width and height to every view passed.
     */
    protected void setViewSize(int width, int height, View... views) {
        for (View view : views) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = width;
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Formats stringId with text, colours [firstStart, firstEnd) with color1 and [firstEnd+1, end)
     * with color2, and leaves the character at firstEnd in the default colour. For example, with
     * offsets 0 and 5 and a 12-character result, characters 0–4 take color1, character 5 is
     * uncoloured and characters 6–11 take color2. firstEnd must not exceed the formatted text
     * length.
     */
    public void setColoredText(TextView textView, int color1, int color2, int stringId, String text, int firstStart, int firstEnd) {
        // 创建一个 SpannableString对象
        String displayText = EstateApplication.getContext().getResources().getString(stringId, text);
        SpannableString sb = new SpannableString(displayText);

        // 设置前段文字的颜色
        sb.setSpan(new ForegroundColorSpan(EstateApplication.getContext().getResources().getColor(color1)), firstStart, firstEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // When nothing follows the uncoloured character, the value span is skipped.
        if (sb.length() > firstEnd + 1)
            // 设置其余文字的颜色
            sb.setSpan(new ForegroundColorSpan(EstateApplication.getContext().getResources().getColor(color2)), firstEnd + 1, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置到TextView中
        textView.setText(sb);
    }

    public void setTextColorRes(TextView textView, int color) {
        // Colour ids are resolved through the application context's resources, not the holder's
        // context.
        textView.setTextColor(EstateApplication.getContext().getResources().getColor(color));
    }

    // -----------------------以下为派生类实现的方法-----------------------

    /**
     * 查找内容区的视图组件
     */
    protected abstract void findViews();

    // 返回内容区域id，由子类提供具体的样式,也就是子类用来填充内容区域的资源文件
    protected abstract int getContentLayoutId();

    // 绑定数据到ViewHolder
    protected abstract void bindContent();

    /**
     * *************** 配置 ****************
     */


    protected boolean isCenteredMessage() {
        // Subclasses return true to hide the avatar and nickname and to centre the body.
        return false;
    }

    protected boolean supportsBodyAlignment() {
        // Returning false skips body alignment for non-centred messages, leaving the content
        // position and background unchanged.
        return true;
    }

    // 消息item中是否显示头像
    protected boolean showAvatar() {
        // Returning false hides both portraits.
        return true;
    }

    /**
     * 开始下载附件
     */
    protected void downloadAttachmentIfNeeded() {
        // Only FileAttachment subclasses are downloaded; other attachment types and messages
        // without attachments are skipped.
        if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
            NIMClient.getService(MsgService.class).downloadAttachment(message, true);
        }
    }

}

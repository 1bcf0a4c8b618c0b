/*
 * Full-screen pager for the images of one chat session. onCreate reads the tapped image message
 * from the launch Intent and shows it alone, so something is on screen at once. It also registers
 * a status observer that forwards message updates to the adapter. After the enter animation ends,
 * or on window focus before Lollipop, the session's image messages are queried once. The list is
 * refilled in place with the result reversed, and the launching message instance is swapped back
 * in so the pager can jump to its position. onDestroy releases the adapter, detaches it and
 * unregisters the observer, undoing what onCreate set up.
 */
package com.meltavex.estate.uikit.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.viewpager.widget.ViewPager;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.RenrenPhotoViewPager;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.uikit.session.adapter.PhotoPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WatchMessagePictureActivity extends BaseActivity
{
    private PhotoPagerAdapter adapter;
    private IMMessage message;
    private ArrayList<IMMessage> imageMessages;
    /**
     * Set to true in the constructor and cleared after the first query, so the history is loaded
     * at most once per activity instance.
     */
    private boolean needQueryHistory;
    private RenrenPhotoViewPager viewPager;
    private Observer<IMMessage> messageObserver;
    
    public WatchMessagePictureActivity() {
        super();
        this.imageMessages = new ArrayList<IMMessage>();
        this.needQueryHistory = true;
        this.messageObserver = new Observer<IMMessage>() {
            @Override
            public void onEvent(final IMMessage message) {
                // Updates that arrive while the activity is finishing, or before the adapter
                // exists, are dropped.
                if (!WatchMessagePictureActivity.this.isFinishing()) {
                    if (WatchMessagePictureActivity.this.adapter != null) {
                        WatchMessagePictureActivity.this.adapter.onMessageUpdated(message);
                    }
                }
            }
        };
    }
    
    private void initViewPager() {
        this.viewPager = (RenrenPhotoViewPager) this.findViewById(R.id.view_pager_image);
        // The pager starts with only the launching message, and setpagerCount(1) below matches
        // that single entry until refreshPager replaces both.
        this.imageMessages.add(this.message);
        this.adapter = new PhotoPagerAdapter(this, this.imageMessages);
        this.viewPager.setAdapter(this.adapter);
        this.viewPager.setpagerCount(1);
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
            }
            
            @Override
            public void onPageSelected(final int position) {
                // Passes each selected position to the custom pager through setCurrentIndex.
                WatchMessagePictureActivity.this.viewPager.setCurrentIndex(position);
            }
            
            @Override
            public void onPageScrollStateChanged(final int state) {
            }
        });
    }
    
    private void queryImageMessages() {
        // The anchor is an empty message in the same session with time 0. Together with the
        // Integer.MAX_VALUE limit, the query asks for all image messages of the session in one
        // call.
        final IMMessage anchor = MessageBuilder.createEmptyMessage(this.message.getSessionId(), this.message.getSessionType(), 0L);
        NIMClient.getService(MsgService.class).queryMessageListByType(MsgTypeEnum.image, anchor, Integer.MAX_VALUE).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(final List<IMMessage> messages) {
                // The list is changed in place, not replaced, because the adapter was constructed
                // with this same list object. refreshPager then notifies the adapter.
                WatchMessagePictureActivity.this.imageMessages.clear();
                WatchMessagePictureActivity.this.imageMessages.addAll(messages);
                Collections.reverse(WatchMessagePictureActivity.this.imageMessages);
                // Must run before refreshPager, which looks up the launching message by indexOf in
                // the refilled list.
                WatchMessagePictureActivity.this.replaceWithCurrentMessage();
                WatchMessagePictureActivity.this.refreshPager();
            }
            
            // On failure or exception the pager keeps showing the single launching message.
            @Override
            public void onFailed(final int code) {
            }
            
            @Override
            public void onException(final Throwable exception) {
            }
        });
    }
    
    private void observeMessageStatus(final boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(this.messageObserver, register);
    }
    
    /**
     * Only the first uuid match is replaced. For example, with [A, B, C] where B has the launching
     * message's uuid, index 1 becomes this.message, so indexOf(this.message) returns 1.
     */
    private void replaceWithCurrentMessage() {
        for (int i = 0; i < this.imageMessages.size(); ++i) {
            final IMMessage msg = this.imageMessages.get(i);
            if (this.isSameMessage(this.message, msg)) {
                this.imageMessages.set(i, this.message);
                break;
            }
        }
    }
    
    /**
     * The image message travels as a serializable extra under "INTENT_EXTRA_IMAGE", the key that
     * onCreate reads back.
     */
    public static void start(final Context context, final IMMessage imageMessage) {
        final Intent intent = new Intent();
        intent.putExtra("INTENT_EXTRA_IMAGE", imageMessage);
        intent.setClass(context, WatchMessagePictureActivity.class);
        context.startActivity(intent);
    }
    
    private void refreshPager() {
        this.adapter.notifyDataSetChanged();
        this.viewPager.setpagerCount(this.imageMessages.size());
        this.viewPager.setCurrentItem(this.imageMessages.indexOf(this.message));
    }
    
    /**
     * Messages are matched by uuid alone, so a queried copy and the launching instance count as
     * the same message. Subclasses can override this.
     */
    protected boolean isSameMessage(final IMMessage msg1, final IMMessage msg2) {
        return msg1.getUuid().equals(msg2.getUuid());
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.nim_watch_picture_activity);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.message = (IMMessage)this.getIntent().getSerializableExtra("INTENT_EXTRA_IMAGE");
        this.initViewPager();
        // Registered here and unregistered in onDestroy. The same observer instance is passed to
        // both calls.
        this.observeMessageStatus(true);
    }
    
    @Override
    protected void onDestroy() {
        if (this.adapter != null) {
            this.adapter.releaseResources();
        }
        // Detaches the adapter after it has released its resources, so the pager stops using it
        // before the observer is unregistered.
        this.viewPager.setAdapter(null);
        this.observeMessageStatus(false);
        super.onDestroy();
    }
    
    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // The query is deferred until the entry transition has finished. The flag stops a later
        // call from reloading the list.
        if (this.needQueryHistory) {
            this.queryImageMessages();
            this.needQueryHistory = false;
        }
    }
    
    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Fallback for API levels where onEnterAnimationComplete is not delivered
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Shares needQueryHistory with onEnterAnimationComplete, so the query runs only once,
            // and only when the window actually gains focus.
            if (this.needQueryHistory && hasFocus) {
                this.queryImageMessages();
                this.needQueryHistory = false;
            }
        }
    }
}

package com.meltavex.estate.im.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.session.helper.TeamNotificationHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import java.util.ArrayList;
import java.util.List;

/** A session's whole message history, oldest first, one line per message, under the title bar with its back control. */
public class MessageHistoryActivity extends Activity implements ITitleBar {
    static final String EXTRA_ACCOUNT = "account";
    static final String EXTRA_TYPE = "type";

    public static void start(Context context, String account, SessionTypeEnum type) {
        Intent intent = new Intent(context, MessageHistoryActivity.class);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    protected final List<String> lines = new ArrayList<>();
    protected final List<IMMessage> messages = new ArrayList<>();
    protected ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_history_layout);
        ((TitleBar) findViewById(R.id.message_history_title)).setTitleBarListener(this);
        ListView list = findViewById(R.id.message_history_list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        list.setAdapter(adapter);
        String account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        SessionTypeEnum type = (SessionTypeEnum) getIntent().getSerializableExtra(EXTRA_TYPE);
        NIMClient.getService(MsgService.class)
                .queryMessageListEx(MessageBuilder.createEmptyMessage(account, type, 0), QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> result) {
                        messages.clear();
                        messages.addAll(result);
                        show(result);
                    }

                    @Override
                    public void onFailed(int code) {
                        Toast.makeText(MessageHistoryActivity.this, "Failed to load messages (" + code + ")", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(MessageHistoryActivity.this, "Failed to load messages", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /** The page's name in the title bar. */
    protected int titleId() {
        return R.string.message_history_query;
    }

    @Override
    public void attachTitleBar(ViewGroup parent) {
    }

    @Override
    public void detachTitleBar(ViewGroup parent) {
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        ImageView back = TitleBarUtils.createBackButton(context);
        back.setOnClickListener(v -> finish());
        return back;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        TextView title = TitleBarUtils.createTitleTextView(context);
        title.setText(titleId());
        return title;
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        return null;
    }

    protected void show(List<IMMessage> shown) {
        lines.clear();
        for (IMMessage m : shown) {
            lines.add(DateFormat.format("MM/dd HH:mm", m.getTime()) + "  "
                    + NimUserInfoCache.getInstance().getUserDisplayName(m.getFromAccount()) + ": "
                    + TeamNotificationHelper.getMessageText(m));
        }
        adapter.notifyDataSetChanged();
    }
}

package com.meltavex.estate.im.session.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.im.session.activity.MessageHistoryActivity;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Finds a session's messages whose text holds what is typed. */
public class SearchMessageActivity extends MessageHistoryActivity {
    public static void start(Context context, String account, SessionTypeEnum type) {
        Intent intent = new Intent(context, SearchMessageActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup list = (ViewGroup) findViewById(android.R.id.content);
        android.view.View listView = list.getChildAt(0);
        list.removeView(listView);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(this);
        search.setHint(R.string.search_message_hint);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                keyword = s.toString().trim().toLowerCase(Locale.US);
                show(messages);
            }
        });
        column.addView(search);
        column.addView(listView);
        setContentView(column);
    }

    @Override
    protected void show(List<IMMessage> all) {
        List<IMMessage> found = new ArrayList<>();
        if (keyword != null && keyword.length() > 0) {
            for (IMMessage m : all) {
                if (m.getContent() != null && m.getContent().toLowerCase(Locale.US).contains(keyword)) {
                    found.add(m);
                }
            }
        }
        super.show(found);
    }
}

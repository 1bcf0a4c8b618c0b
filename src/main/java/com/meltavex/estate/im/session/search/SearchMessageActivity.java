package com.meltavex.estate.im.session.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;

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
        // Between the title bar and the list.
        ((ViewGroup) findViewById(R.id.message_history_list).getParent()).addView(search, 1);
    }

    @Override
    protected int titleId() {
        return R.string.message_search;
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

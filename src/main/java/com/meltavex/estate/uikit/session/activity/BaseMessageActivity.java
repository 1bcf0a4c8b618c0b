/*
 * Hosts a message screen: on creation it reads the peer account and an optional
 * SessionCustomization from the launching intent. Activity results go first to the current
 * MessageFragment and then to that customization, and the fragment may consume the back key before
 * the screen closes.
 */
package com.meltavex.estate.uikit.session.activity;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.uikit.session.SessionCustomization;
import com.meltavex.estate.uikit.session.fragment.MessageFragment;

public abstract class BaseMessageActivity extends BaseActivity{

    protected String account;
    private SessionCustomization customization;

    /**
     * Runs from onCreate after super, so both fields stay null until then; a missing extra leaves
     * its field null, which the customization null check below covers.
     */
    private void readIntentExtras() {
        account = getIntent().getStringExtra("account");
        customization = (SessionCustomization) getIntent().getSerializableExtra("customization");
    }

    /**
     * 处理回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (getCurrentFragment() != null && getCurrentFragment() instanceof MessageFragment) {
            MessageFragment fragment = (MessageFragment) getCurrentFragment();
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        if (customization != null) {
            customization.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With no current fragment, or one that is not a MessageFragment, back presses are ignored
        // and the activity stays open.
        if (getCurrentFragment() == null) {
            return;
        }
        if (getCurrentFragment() instanceof MessageFragment) {
            MessageFragment fragment = (MessageFragment) getCurrentFragment();
            // 分页已处理返回键时，不关闭页面
            if (!fragment.handleBackPress()) {
                super.onBackPressed();
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
    }
}

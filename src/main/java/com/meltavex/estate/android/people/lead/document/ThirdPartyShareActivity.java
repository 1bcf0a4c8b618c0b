/*
 * Entry point for content shared from other apps. When a user is logged in it passes the incoming
 * extras to the lead document upload screen. Otherwise it sends the same extras to LoginActivity,
 * marked as ACTION_SEND. It finishes itself in both cases.
 */
package com.meltavex.estate.android.people.lead.document;

import android.content.Intent;
import android.os.Bundle;

import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.ui.base.BaseActivity;

import dagger.android.AndroidInjection;

import javax.inject.Inject;

public class ThirdPartyShareActivity extends BaseActivity {
    @Inject
    LoginRepo loginRepo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection comes before super.onCreate so loginRepo is already set when the base class
        // runs.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        if (loginRepo.isLoggedIn()) {
            LeadUploadDocumentFragment.startForThirdPartyShare(this, getIntent().getExtras(), true);
            finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtras(getIntent().getExtras());
            startActivity(intent);
            finish();
        }
    }
}

/*
 * Sample fragment whose title bar uses a fixed non-empty name and whose body is the about layout.
 * initViews shows the progress dialog, wires one view to open the door-knock tab, logs when the
 * injected repository reports a login, and hides the dialog after a delay.
 */
package com.meltavex.estate.android.base;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.login.LoginRepo;
import com.meltavex.estate.android.doorknock.DoorKnockTabFragment;

import javax.inject.Inject;

public class TestMainFragment extends TitleFragment {

    @Inject
    LoginRepo loginRepo;

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        return super.createTitleView(context, parent);
    }

    @Override
    public String getTitleName() {
        return "fragmenttitle";
    }

    @Override
    public int getLayoutResId() {
        return R.layout.about_layout;
    }

    @Override
    public void initViews() {
        showProgressOnMain();
        findView(R.id.tv_more_tab_setting_about_new_version).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorKnockTabFragment.open(getActivity());
            }
        });
        if (loginRepo != null && loginRepo.isLoggedIn()) {
            Logger.d("signed");
        }
        // The no-argument Handler binds to the calling thread's looper, so the runnable fires 3000
        // ms later on that thread, and dismissProgressOnMain moves the dismiss to the main thread
        // regardless.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressOnMain();
            }
        }, 3000);
    }
}

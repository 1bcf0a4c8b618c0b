/*
 * Shows a registration-complete screen whose only actions, the back text button and the hardware
 * back key, finish the host activity. onEnterCreated hides the title bar and sets the window to
 * pan with the soft keyboard hidden.
 */
package com.meltavex.estate.android.login;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

/**
 * 注册完成界面
 *
 */
public class RegisterCompleteFragment extends BaseFragment {

    private View rootView;
    private TextView backButton;

    private void initViews(View v) {
        backButton = (TextView)v.findViewById(R.id.tv_back_btn);
        backButton.setOnClickListener(v1 -> onBackClick(v1));
    }

    private void onBackClick(View v) {
        getHostActivity().finish();
    }

    public static void start(Context context) {
        TerminalIAcitvity.launchPage(context , RegisterCompleteFragment.class , new Bundle());
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        // Assigned before the super call, so the flag already holds while the base class's
        // onEnterCreated runs.
        showTitleBar = false;
        super.onEnterCreated(savedInstanceState);
        // Pans the window instead of resizing it and starts with the soft keyboard hidden.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater , ViewGroup container , Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_complete_layout , container , false);
        showLoading((ViewGroup) rootView);
        initViews(rootView);
        return rootView;
    }

    @Override
    public boolean onKeyEvent(int keyCode , KeyEvent event) {
        // Back finishes the host activity, but the method still returns whatever the base class
        // returns for the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getHostActivity().finish();
        }
        return super.onKeyEvent(keyCode , event);
    }
}

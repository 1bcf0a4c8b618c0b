package com.meltavex.estate.android.desktop;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;

public class VirtualNumberGuideFragment extends BaseFragment {
    /**
     * Static and shared by all instances. It is true from onEnterStarted until onEnterResumed
     * (the guide's screen stops), so a notification tap, which only pauses that screen, opens no
     * second copy.
     */
    public static boolean isForeground;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.virtual_number_guide_layout, container);
    }

    @Override
    public String getPageTitle() {
        return getHostActivity().getResources().getString(R.string.new_message);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        isForeground = true;
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        isForeground = false;
    }
}

/*
 * Shows the call-script tab as a static layout: it inflates the view, binds it with ButterKnife
 * without declaring any fields, and clears the inherited showTitleBar flag.
 */
package com.meltavex.estate.android.dialer.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;

public class CallListTabCallScriptFragment extends BaseFragment {

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_list_tab_call_script_layout, container, false);
        ButterKnife.bind(this, view);
        showTitleBar = false;
        return view;
    }
}

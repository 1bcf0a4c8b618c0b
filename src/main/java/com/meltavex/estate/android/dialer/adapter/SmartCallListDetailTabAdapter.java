/*
 * Supplies the two tabs of a call-list detail screen: the dial dashboard at position 0 and the
 * task list at position 1. Both fragments are built once in the constructor and share one argument
 * Bundle that carries the call list id. The list fragment is also handed the dashboard fragment.
 * getItem returns those same instances on every call. createTabView styles a title view per tab,
 * while setDialboardEnabled and refreshLeadList forward calls to the held fragments.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.SmartCallListInfo;
import com.meltavex.estate.android.dialer.view.SmartCallListDialboardFragment;
import com.meltavex.estate.android.dialer.view.SmartCallListLeadListFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;

/**
 * Smart Call List Detail Tab adapter
 */
public class SmartCallListDetailTabAdapter extends RRFragmentAdapter {

    public String[] tabTitles;
    /**
     * Parallel to tabTitles: entry i belongs to tab i.
     */
    public int[] tabCodes;

    private SmartCallListDialboardFragment dialboardFragment;
    private SmartCallListLeadListFragment leadListFragment;

    private Context context;
    private SmartCallListInfo.SmartCallListsBaseInfoVosBean callList;

    public SmartCallListDetailTabAdapter(BaseActivity activity, SmartCallListInfo.SmartCallListsBaseInfoVosBean callList) {
        super(activity);

        tabTitles = new String[]{"Dial Dashboard", "Tasks List"};
        tabCodes = new int[]{117, 77};

        this.context = activity;
        this.callList = callList;

        // Both tabs are created up front and share the same arguments
        Bundle bundle = new Bundle();
        // With a null callList the Bundle carries no callListId. Both fragments get the very same
        // Bundle object, so a change made through one is seen by the other.
        if (this.callList != null) {
            bundle.putLong("callListId", this.callList.id);
        }
        dialboardFragment = new SmartCallListDialboardFragment();
        dialboardFragment.arguments = bundle;
        leadListFragment = new SmartCallListLeadListFragment();
        leadListFragment.arguments = bundle;
        leadListFragment.setDialboardFragment(dialboardFragment);
    }


    @Override
    public BaseFragment getItem(int position) {
        if (position == 0) {
            return dialboardFragment;
        }
        if (position == 1) {
            return leadListFragment;
        }
        // Positions other than 0 and 1 yield null, and getCount keeps the pager within 0 to 1.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    /**
     * position must be 0 or 1 because tabTitles has two entries. The color state list lets the
     * title change color with the tab's state, and the typeface is loaded from assets again on
     * every call.
     */
    public TextView createTabView(int position) {
        // Build the tab's title view
        TextView tab = new TextView(context);
        tab.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        tab.setText(tabTitles[position]);
        tab.setTextColor(context.getResources().getColorStateList(R.color.call_list_tab_selector));
        tab.setTextSize(13);
        tab.setTypeface(Typeface.createFromAsset(EstateApplication.getContext().getAssets(), "fonts/SF_Medium.otf"));
        return tab;
    }

    public void setDialboardEnabled(boolean enabled) {
        if (dialboardFragment != null) {
            dialboardFragment.autoLoad = enabled;
        }
    }

    public void refreshLeadList() {
        if (leadListFragment != null) {
            leadListFragment.reload();
        }
    }
}

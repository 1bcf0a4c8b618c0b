/*
 * Supplies the two pages of a call list's detail screen to a fragment pager: a dial dashboard at
 * position 0 and a lead list at position 1. Both fragments are built once in the constructor and
 * share one argument Bundle holding the call list id, and getItem returns those same instances for
 * as long as the adapter lives. createTabView builds the tab label for a position, while
 * setDashboardFlag and refreshFragments forward to the held fragments.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.CallListEntity;
import com.meltavex.estate.android.dialer.view.CallListDetailFragment;
import com.meltavex.estate.android.dialer.view.DialDashboardFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;

public class CallListDetailTabAdapter extends RRFragmentAdapter {

    /**
     * createTabView indexes this array by position, so it needs an entry for each of the getCount
     * pages.
     */
    public String[] tabTitles = new String[]{"Dial Dashboard", "Lead List"};

    public int[] tabWidths = new int[]{117, 77};
    private DialDashboardFragment dashboardFragment;
    private CallListDetailFragment listFragment;
    private CallListEntity callListEntity;
    private Context context;

    public CallListDetailTabAdapter(BaseActivity context, CallListEntity callListEntity) {
        super(context);
        this.context = context;
        this.callListEntity = callListEntity;

        Bundle bundle = new Bundle();
        // With a null entity the Bundle stays empty, so neither fragment receives a callListId.
        if (null != this.callListEntity) {
            bundle.putLong("callListId", this.callListEntity.getCallListId());
        }
        dashboardFragment = new DialDashboardFragment();
        // The same Bundle object goes to both fragments, so a change made to it through one is
        // seen by the other.
        dashboardFragment.arguments = bundle;

        listFragment = new CallListDetailFragment();
        listFragment.arguments = bundle;
    }

    public TextView createTabView(int position) {
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setText(tabTitles[position]);
        textView.setTextColor(context.getResources().getColorStateList(R.color.call_list_tab_selector));
        textView.setTextSize(13);
        // The font is loaded from assets again on every call, once per tab view built.
        Typeface mTypeface = Typeface.createFromAsset(EstateApplication.getContext().getAssets(), "fonts/SF_Medium.otf");
        textView.setTypeface(mTypeface);

        return textView;
    }

    public void setDashboardFlag(boolean postCallEvent) {
        if(this.dashboardFragment != null) {
            this.dashboardFragment.postCallListEvent = postCallEvent;
        }
    }

    /**
     * Reloads both pages in place, without creating new fragments.
     */
    public void refreshFragments() {
        if(this.dashboardFragment != null) {
            this.dashboardFragment.loadDashboard();
        }
        if(this.listFragment != null){
            this.listFragment.requestCallList(false);
        }
    }

    @Override
    public BaseFragment getItem(int position) {
        if (position == 0) {
            //Dial Dashboard
            return this.dashboardFragment;
        } else if(position == 1) {
            return this.listFragment;
        }

        // Positions other than 0 and 1 return null; getCount keeps the pager to those two.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // No page titles are supplied; the tab labels come from createTabView instead.
        return null;
    }
}

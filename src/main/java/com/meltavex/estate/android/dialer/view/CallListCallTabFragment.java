/*
 * Shows a call screen with a title bar that carries a lead name and a call duration, and a tabbed
 * pager below it. launch passes the starting page as the "tab" argument, and onCreateView builds
 * the pager and tabs from it. createRightTitleView binds the title-bar text views, which
 * onViewCreated then fills with placeholder text. The enter lifecycle callbacks are forwarded to
 * the page currently shown, so the adapter set up in onCreateView must exist before they run.
 */
package com.meltavex.estate.android.dialer.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.adapter.CallListCallTabAdapter;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;

public class CallListCallTabFragment extends BaseFragment
{
  @BindView(R.id.tv_call_list_tab_lead_name)
  TextView tvCallListTabLeadName;
  @BindView(R.id.tv_call_list_tab_call_duration)
  TextView tvCallListTabCallDuration;

  /**
   * Page indexes accepted by launch.
   */
  static final int TAB_SCRIPT = 1;
  static final int TAB_QUESTIONNAIRE = 2;

  /**
   * Opens the call tabs on the given page (0 result, 1 script, 2 questionnaire).
   */
  public static void launch(BaseActivity activity, int tab) {
    Bundle bundle = new Bundle();
    bundle.putInt("tab", tab);
    activity.startFragmentInternal(CallListCallTabFragment.class, bundle, null);
  }

  private TabLayout tabLayout;
  private ViewPager viewPager;
  private CallListCallTabAdapter tabAdapter;

  /**
   * The adapter is set before setupWithViewPager so the tab layout creates one tab per adapter
   * page, and custom tab views can be attached only after that; the start page comes from the
   * "tab" argument and defaults to 0 when there are no arguments.
   */
  private void setupTabs(View rootView) {
    tabLayout = rootView.findViewById(R.id.tab_call_list_call);
    viewPager = rootView.findViewById(R.id.viewPage_call_list_call);
    tabAdapter = new CallListCallTabAdapter(getHostActivity());
    viewPager.setAdapter(tabAdapter);
    tabLayout.setupWithViewPager(viewPager);
    viewPager.setCurrentItem(arguments != null ? arguments.getInt("tab", 0) : 0);
    for (int currentNum = 0; currentNum < tabAdapter.getCount(); currentNum++) {
      TabLayout.Tab tab = tabLayout.getTabAt(currentNum);
      if (tab != null) {
        tab.setCustomView(tabAdapter.createTabView(currentNum));
      }
    }
    // Measuring with zero specs, which means unspecified, gives the width the content wants rather
    // than the width on screen.
    rootView.measure(0, 0);
    // each tab takes a third of the measured width; center its text with equal side margins
    int realTabLayoutWidth = rootView.getMeasuredWidth() / 3;
    for (int currentNum = 0; currentNum < tabAdapter.getCount(); currentNum++) {
      TabLayout.Tab tab = tabLayout.getTabAt(currentNum);
      if (tab != null) {
        View tabView = tab.getCustomView();
        if (tabView == null) continue;

        View parent = (View) tabView.getParent();
        if (parent == null) continue;
        TextView tabTextView = tabAdapter.createTabView(currentNum);
        tabTextView.measure(0, 0);
        // A fresh tab view is built only to measure its text; for example, a measured width of 900
        // px gives each tab 300, and a text 120 px wide then gets 90 px on each side.
        int tabMargin = (realTabLayoutWidth - tabTextView.getMeasuredWidth()) / 2;
        // The margins go on the custom view's parent, the tab's container, which is why a view
        // without a parent is skipped.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        layoutParams.rightMargin = tabMargin;
        layoutParams.leftMargin = tabMargin;
        parent.setLayoutParams(layoutParams);
      }
    }
  }

  @Override
  public void onEnterStarted() {
    super.onEnterStarted();
    if (tabAdapter.getItem(viewPager.getCurrentItem()) != null) {
      tabAdapter.getItem(viewPager.getCurrentItem()).onEnterStarted();
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // These views are bound in createRightTitleView, so it must have run before this point or the
    // fields are still null.
    tvCallListTabLeadName.setText("Lead Name");
    tvCallListTabCallDuration.setText("00:00");
  }

  @Override
  public View createLeftTitleView(Context context, ViewGroup parent) {
    return null;
  }

  @Override
  public View createRightTitleView(Context context, ViewGroup parent) {
    View rightView = LayoutInflater.from(context).inflate(R.layout.call_list_tab_middle_view_layout, null);
    ButterKnife.bind(this, rightView);
    return rightView;
  }

  @Override
  protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.call_list_call_tab_layout, container, false);
    setupTabs(view);
    return view;
  }

  @Override
  public void onEnterDestroyed() {
    // All pages are destroyed through the adapter first; the current page then gets
    // onEnterDestroyed only if the adapter still returns an item for it.
    super.onEnterDestroyed();
    if (tabAdapter != null) {
      tabAdapter.destroyAll();
    }
    if (tabAdapter != null && tabAdapter.getItem(viewPager.getCurrentItem()) != null) {
      tabAdapter.getItem(viewPager.getCurrentItem()).onEnterDestroyed();
    }
  }
}

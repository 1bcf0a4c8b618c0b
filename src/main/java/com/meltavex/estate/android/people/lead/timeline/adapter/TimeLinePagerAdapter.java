/*
 * Supplies a given list of fragments to a pager. It also builds one styled tab TextView per title
 * up front, which callers fetch through getTabView. The page count follows the fragment list, not
 * the titles. Before the base class tears all pages down, destroyAll lets each
 * TimeLineDetailFragment run its onEnterDestroyed hook.
 */
package com.meltavex.estate.android.people.lead.timeline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.timeline.detail.TimeLineDetailFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class TimeLinePagerAdapter extends RRFragmentAdapter {

    private Context context;
    private List<BaseFragment> fragments = new ArrayList<>();
    private String[] titles = null;
    private List<TextView> tabViews = new ArrayList<>();

    public TimeLinePagerAdapter(BaseActivity activity, List<BaseFragment> fragments,
                                String[] titles) {
        super(activity);
        context = activity;
        this.fragments = fragments;
        this.titles = titles;
        buildTabViews();
    }

    /**
     * Each tab is 78 by 30 dp, centered and on one line with an ellipsis. Its text color and
     * background come from selector resources, so they change with the view's state. A null titles
     * array gives no tabs.
     */
    private void buildTabViews() {
        tabViews.clear();
        if (titles != null) {
            for (String title : titles) {
                TextView textView = new TextView(context);
                textView.setWidth(Methods.dpToPx(78));
                textView.setHeight(Methods.dpToPx(30));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(12);
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(context.getResources().getColorStateList(R.color.timeline_tab_selector));
                textView.setBackgroundResource(R.drawable.timeline_tab_bg_selector);
                textView.setText(title);

                tabViews.add(textView);
            }
        }
    }

    @Override
    public void destroyAll() {
        // Only TimeLineDetailFragment pages get the hook; other fragment types go straight to the
        // base teardown.
        if (fragments != null && fragments.size() > 0) {
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof TimeLineDetailFragment) {
                    fragments.get(i).onEnterDestroyed();
                }
            }
        }
        super.destroyAll();
    }

    public View getTabView(int index) {
        // An out-of-range index returns null instead of throwing, and so does any index when
        // titles was null.
        if (index >= 0 && index < tabViews.size()) {
            return tabViews.get(index);
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return fragments != null ? fragments.size() : 0;
    }

    @Override
    public BaseFragment getItem(int position) {
        // A null fragment list or a null entry returns null; a position past the end still throws
        // IndexOutOfBoundsException from the list.
        if (fragments != null && fragments.get(position) != null) {
            return fragments.get(position);
        }

        return null;
    }

}

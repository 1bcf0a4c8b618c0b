/*
 * Pages a list of lead-list fragments and builds one tab view per pipeline stage, each showing a
 * stage name and count. The constructor copies both lists, so later edits to the caller's lists
 * have no effect until updateFragments or updateStages is called. Page count follows the fragment
 * list while tabs follow the stage list, and no code keeps the two the same length.
 * getItemPosition answers POSITION_NONE so that notifyDataSetChanged after updateFragments makes
 * the pager drop and re-request every page.
 */
package com.meltavex.estate.android.people.ui;

import android.view.ViewGroup;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.leadlist.LeadListFragment;
import com.meltavex.estate.android.people.model.PipeLineStageInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class PeopleFragmentAdapter extends RRFragmentAdapter {

    List<LeadListFragment> leadListFragments = new ArrayList<>();
    List<PipeLineStageInfo> pipeLineStages = new ArrayList<>();
    private BaseActivity activity;

    private List<MyTabView> tabViews = new ArrayList<>();

    public PeopleFragmentAdapter(BaseActivity activity, List<LeadListFragment> leadListFragments, List<PipeLineStageInfo> pipeLineStages) {
        super(activity);
        this.activity = activity;
        this.leadListFragments = new ArrayList<>(leadListFragments);
        this.pipeLineStages = new ArrayList<>(pipeLineStages);
        initTabViews();
    }

    /**
     * Clears first so that a repeated call replaces the tabs instead of appending to them. A stage
     * with id 0 takes the people_pipeline_all string rather than its own name, so stages [id 0, id
     * 7 named "Hot"] give tabs with that string and "Hot".
     */
    private void initTabViews() {
        tabViews.clear();

        for(int i = 0; i < pipeLineStages.size(); i ++) {
            MyTabView tabView = new MyTabView(activity);
            tabView.setPosition(i);
            if(pipeLineStages.get(i).id == 0){
                tabView.setmStageName(activity.getResources().getString(R.string.people_pipeline_all));
            } else {
                tabView.setmStageName(pipeLineStages.get(i).name);
            }
            tabView.setCount(pipeLineStages.get(i).count);
            tabView.refresh();

            tabViews.add(tabView);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    /**
     * Out-of-range positions return null; with three stages, position 3 or -1 gives null, so
     * callers must check.
     */
    public MyTabView getTabView(int position) {
        if(position >= 0 && position < tabViews.size()){
            return tabViews.get(position);
        }
        return null;
    }

    /**
     * A null list is ignored and the current pages stay. Otherwise the list is copied and the
     * pager is told to refresh.
     */
    public void updateFragments(List<LeadListFragment> leadListFragments) {
        if(leadListFragments == null){
            return;
        }
        this.leadListFragments = new ArrayList<>(leadListFragments);
        notifyDataSetChanged();
    }

    /**
     * Only rebuilds the tab views and does not call notifyDataSetChanged. The old MyTabView
     * objects are discarded, so callers must fetch the new ones through getTabView. A null
     * argument leaves no stages and therefore no tabs.
     */
    public void updateStages(List<PipeLineStageInfo> pipeLineStages) {
        if(this.pipeLineStages == null){
            this.pipeLineStages = new ArrayList<>();
        }
        this.pipeLineStages.clear();
        if(pipeLineStages != null){
            this.pipeLineStages.addAll(pipeLineStages);
        }
        initTabViews();
    }


    /**
     * Reporting every page as gone forces the pager to re-create its pages after any
     * notifyDataSetChanged, which is how swapped fragment lists take effect.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public BaseFragment getItem(int position) {
        // Throws if position is outside the fragment list; the pager only asks for positions below
        // getCount.
        return leadListFragments.get(position);
    }

    @Override
    public int getCount() {
        return leadListFragments.size();
    }
}

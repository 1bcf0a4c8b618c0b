/*
 * Supplies the pages and tab views for the lead detail screen's pager. The constructor builds
 * every page fragment up front and gives each the same arguments Bundle holding the lead id and
 * type. It reads the current user's engagement-hidden flag once. With that flag set, there are
 * five tabs and Documents moves to index 4. Otherwise there are six tabs with Engagement at 4 and
 * Documents at 5. The update methods pass refreshed lead data to the matching fragment, and the
 * rest ignore null.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.LeadDetailFragment;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.SmartPlanPreview;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadTabItem;
import com.meltavex.estate.android.people.lead.document.LeadDocumentsFragment;
import com.meltavex.estate.android.people.lead.property.LeadPropertiesFragment;
import com.meltavex.estate.android.people.lead.timeline.detail.LeadEngagementFragment;
import com.meltavex.estate.android.people.lead.timeline.detail.LeadToDosFragment;
import com.meltavex.estate.android.people.lead.timeline.detail.TimeLineFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.RRFragmentAdapter;

import java.util.ArrayList;

public class LeadTabAdapter extends RRFragmentAdapter {
    private Context context;
    private long leadId;
    /**
     * Title order must match the index mapping in getItem.
     */
    private String[] tabTitles = {"Profile", "Timeline", "To-dos", "Properties", "Engagement", "Documents"};
    private String[] tabTitlesWithoutEngagement = {"Profile", "Timeline", "To-dos", "Properties", "Documents"};
    private LeadDetailFragment detailFragment;
    private TimeLineFragment timelineFragment;
    private LeadToDosFragment toDosFragment;
    private LeadPropertiesFragment propertiesFragment;
    private LeadEngagementFragment engagementFragment;
    private LeadDocumentsFragment documentsFragment;
    /**
     * Read once in the constructor. getTabView, getCount and getItem all branch on it.
     */
    private boolean engagementHidden;

    public LeadTabAdapter(BaseActivity context, long leadId, int leadType) {
        super(context);
        this.context = context;
        this.leadId = leadId;
        // The same Bundle instance is assigned to every fragment below.
        Bundle arguments = new Bundle();
        arguments.putLong("lead_id", this.leadId);
        arguments.putInt("lead_type", leadType);
        detailFragment = new LeadDetailFragment();
        detailFragment.arguments = arguments;

        timelineFragment = new TimeLineFragment();
        timelineFragment.arguments = arguments;

        toDosFragment = new LeadToDosFragment();
        toDosFragment.arguments = arguments;


        // When engagement is hidden, engagementFragment stays null and updateEngagement does
        // nothing.
        engagementHidden = ModuleProvider.getInstance().getUserRepo().getCurrentUser().isEngagementHidden();
        if (!engagementHidden) {
            engagementFragment = new LeadEngagementFragment();
            engagementFragment.arguments = arguments;

        }

        propertiesFragment = new LeadPropertiesFragment();
        propertiesFragment.arguments = arguments;

        documentsFragment = new LeadDocumentsFragment();
        documentsFragment.arguments = arguments;
    }

    public LeadDetailFragment getDetailFragment() {
        return detailFragment;
    }

    /**
     * Builds a new tab view on each call. position must be within the title array in use, 0 to 4
     * or 0 to 5, or the array access throws.
     */
    public View getTabView(int position) {
        LeadTabItem tabItem = new LeadTabItem(context);
        // The hidden flag is the one read at construction, so getTabView, getCount and getItem agree
        // on it for titles and pages to line up, even after the user info is refreshed.
        if (engagementHidden) {
            tabItem.setTitle(tabTitlesWithoutEngagement[position]);
        } else {
            tabItem.setTitle(tabTitles[position]);

        }
        return tabItem;
    }

    public void updateEngagement(LeadDetailInfo info) {
        // Nothing happens when the engagement tab was not created or when info is null.
        if (engagementFragment != null && info != null) {
            engagementFragment.setLeadDetailInfo(info);
        }
    }

    public void updateDetail(LeadDetailInfo info) {
        if (detailFragment != null && info != null) {
            detailFragment.setLeadDetailInfo(info);
        }
    }

    public void updateProperties(LeadDetailInfo info) {
        if (propertiesFragment != null && info != null) {
            propertiesFragment.setDetailInfo(info);
        }
    }

    /**
     * total and plans go straight to the to-dos fragment, and null plans are not filtered here.
     */
    public void updateToDos(int total, ArrayList<SmartPlanPreview> plans) {
        if (toDosFragment != null) {
            toDosFragment.setSmartPlanData(total, plans);
        }
    }


    @Override
    public int getCount() {
        if (engagementHidden) {
            return 5;
        } else {
            return 6;

        }
    }

    @Override
    public BaseFragment getItem(int index) {
        // With engagement hidden, index 4 gives documents, and index 5 is past getCount.
        if (index == 0) {
            return detailFragment;
        } else if (index == 1) {
            return timelineFragment;
        } else if (index == 2) {
            return toDosFragment;
        } else if (index == 3) {
            return propertiesFragment;
        } else if (index == 4) {
            if (engagementHidden) {
                return documentsFragment;
            } else {
                return engagementFragment;
            }
        } else if (index == 5) {
            return documentsFragment;
        }
        // Indices outside 0 to 5 give null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab labels come from getTabView, so the pager gets no page titles.
        return null;
    }


}

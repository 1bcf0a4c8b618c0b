/*
 * Builds the pages of the assign dialog's ViewPager, one per tab title, each page a flow layout of
 * selectable tag views. The lender tab shows the lenders, or else a private-lead, opted-out or
 * upgrade panel depending on flags and settings. Every other tab lists team members for the role
 * at that tab's index, with a "None" tag on all but the agent tab. Tag clicks and panel buttons
 * report through the listener given to the constructor. roles, roleIds and selectedItemIds are
 * indexed by tab position, so they must line up with tabTitles.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.network.entity.AssignedRole;
import com.meltavex.estate.android.people.lead.detail.model.AssignedTypeModel;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailLenderInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.AssignDialog;
import com.meltavex.estate.android.people.lead.detail.viewutil.AssignDialogTabItem;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.FlowLayout;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class AssignPagerAdapter extends PagerAdapter implements View.OnClickListener {
    private Context context;
    private String[] tabTitles;
    /**
     * The selected member id for each tab, indexed by position; a value of -1 marks the "None" tag
     * as selected.
     */
    private Long[] selectedItemIds;

    /**
     * roles, agents and lenderInfos are copied into these lists, so a null or empty input leaves
     * them empty instead of null.
     */
    private List<AssignedRole> roles = new ArrayList<>();
    private List<TeamMemberInfo> agents = new ArrayList<>();

    private Long[] roleIds;

    private List<LeadDetailLenderInfo> lenderInfos = new ArrayList<>();

    private AssignDialog.IAssignDialogActionListener listener;
    /**
     * Lender tags are marked selected when their lenderUserId equals this value; it is also passed
     * as the roleId argument to each lender tag.
     */
    private long mPreferredLenderUserId;
    private boolean mIsPrivateLead;
    private boolean leadOptOut;


    private static final String TAG = AssignPagerAdapter.class.getName();


    /**
     * The three lists are copied, while the three arrays are kept by reference.
     */
    public AssignPagerAdapter(Context context,
                              AssignDialog.IAssignDialogActionListener listener,
                              String[] tabTitles,
                              List<AssignedRole> roles,
                              List<TeamMemberInfo> agents,
                              Long[] selectedItemIds,
                              Long[] roleIds,
                              List<LeadDetailLenderInfo> lenderInfos,
                              long preferredLenderUserId,
                              boolean isPrivateLead,
                              boolean leadOptOut) {
        this.context = context;
        this.listener = listener;

        this.tabTitles = tabTitles;

        this.roles.clear();
        if (roles != null && roles.size() > 0) {
            this.roles.addAll(roles);
        }

        this.agents.clear();
        if (agents != null && agents.size() > 0) {
            this.agents.addAll(agents);
        }

        this.selectedItemIds = selectedItemIds;
        this.roleIds = roleIds;

        this.lenderInfos.clear();
        if (lenderInfos != null && lenderInfos.size() > 0) {
            this.lenderInfos.addAll(lenderInfos);
        }

        this.mPreferredLenderUserId = preferredLenderUserId;

        this.mIsPrivateLead = isPrivateLead;
        this.leadOptOut = leadOptOut;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // Each page object is the view that instantiateItem returns, so identity is enough.
        return view == obj;
    }

    /**
     * Returns null for an out-of-range position; instantiateItem then adds a page with no content
     * filled in.
     */
    private CharSequence getTabTitle(int position) {
        if (this.tabTitles != null && position >= 0 && position < this.tabTitles.length) {
            return this.tabTitles[position];
        }
        return null;
    }

    /**
     * isSelect sets both white text and the selector background's selected state. A click on a
     * team tag calls onAssignedWithDetail with all its ids, while any other tag calls onAssigned
     * with memberUserId alone.
     */
    private TextView createTagView(final long memberUserId, final long roleId, final int role, final long userGroupId, final boolean isPrivateLead, final boolean isTeamItem, String text, boolean isSelect) {
        TextView textView = new TextView(this.context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
        if (isSelect) {
            textView.setTextColor(this.context.getResources().getColor(R.color.white));
        } else {
            textView.setTextColor(this.context.getResources().getColor(R.color.common_color_797e8b));
        }
        textView.setGravity(Gravity.CENTER);

        textView.setText(text);
        int hPadding = Methods.dpToPx(10);
        int vPadding = Methods.dpToPx(8);
        textView.setPadding(hPadding, vPadding, hPadding, vPadding);
        ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(0, 0, Methods.dpToPx(8), Methods.dpToPx(8));
        textView.setLayoutParams(layoutParams);
        textView.setBackgroundResource(R.drawable.assigned_dialog_text_bg_selector);
        textView.setSelected(isSelect);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AssignPagerAdapter.this.listener != null) {
                    if (isTeamItem) {
                        AssignPagerAdapter.this.listener.onAssignedWithDetail(memberUserId, roleId, role, userGroupId);
                    } else {
                        AssignPagerAdapter.this.listener.onAssigned(memberUserId);
                    }
                }
            }
        });
        return textView;
    }

    public View createTabView(int position) {
        AssignDialogTabItem tabItem = new AssignDialogTabItem(this.context);
        // Unlike getTabTitle, this expects position to fall within tabTitles.
        tabItem.setTitle(this.tabTitles[position]);
        return tabItem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Reports no pages when tabTitles is null.
        if (this.tabTitles != null) {
            return this.tabTitles.length;
        }
        return 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page is inflated without a parent and is added to the container only after its
        // content is built.
        View item = View.inflate(this.context, R.layout.assign_pager_item_layout, null);
        FlowLayout contentItem = (FlowLayout) item.findViewById(R.id.content_fv);
        contentItem.setmHorizontalCenter(false);
        contentItem.removeAllViews();

        View upGradeView = item.findViewById(R.id.upgrade_lender_view);
        final TextView bottTv = (TextView) upGradeView.findViewById(R.id.upgrade_bottom_tv);
        final Button requestBtn = (Button) upGradeView.findViewById(R.id.upgrade_request_btn);
        requestBtn.setOnClickListener(this);
        View optOutView = item.findViewById(R.id.lead_lender_opt_out_view);
        TextView optInView = (TextView) item.findViewById(R.id.tv_lender_opt_in);
        optInView.setOnClickListener(this);
        View privateLeadView = item.findViewById(R.id.lead_lender_is_private_view);
        CharSequence title = getTabTitle(position);
        if (title != null) {
            // The tab type is recognised by comparing its title string with AssignedTypeModel
            // titles.
            if (AssignedTypeModel.LENDER.title.equals(title)) {
                // Lenders are enabled when either the free or the shared-cost setting is on.
                // Within that, a private lead takes priority over opt-out, and only a lead that is
                // neither shows the lender list.
                if (SettingManager.getInstance().isShowFreeLender() || SettingManager.getInstance().isShowShareCostLender()) {
                    if (this.mIsPrivateLead) {
                        contentItem.setVisibility(View.GONE);
                        upGradeView.setVisibility(View.GONE);
                        optOutView.setVisibility(View.GONE);
                        privateLeadView.setVisibility(View.VISIBLE);
                    } else if (this.leadOptOut) {
                        contentItem.setVisibility(View.GONE);
                        upGradeView.setVisibility(View.GONE);
                        optOutView.setVisibility(View.VISIBLE);
                        privateLeadView.setVisibility(View.GONE);
                    } else {
                        contentItem.setVisibility(View.VISIBLE);
                        upGradeView.setVisibility(View.GONE);
                        optOutView.setVisibility(View.GONE);
                        privateLeadView.setVisibility(View.GONE);
                        if (this.lenderInfos != null && this.lenderInfos.size() > 0) {
                            for (int i = 0; i < this.lenderInfos.size(); i++) {
                                // For lenders, recordId is the id passed to onAssigned, and a tag
                                // is selected when its lenderUserId matches the preferred lender.
                                contentItem.addView(createTagView(this.lenderInfos.get(i).recordId, this.mPreferredLenderUserId, -1, -1, this.mIsPrivateLead, false, this.lenderInfos.get(i).fullName, this.mPreferredLenderUserId == this.lenderInfos.get(i).lenderUserId));
                            }
                        }
                    }
                } else {
                    contentItem.setVisibility(View.GONE);
                    upGradeView.setVisibility(View.VISIBLE);
                    optOutView.setVisibility(View.GONE);
                    privateLeadView.setVisibility(View.GONE);
                    // An upgrade status of 0 shows the request button; any other value shows the
                    // bottom text instead.
                    if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUpgradeRequestStatus() == 0) {
                        requestBtn.setVisibility(View.VISIBLE);
                        bottTv.setVisibility(View.GONE);
                    } else {
                        requestBtn.setVisibility(View.GONE);
                        bottTv.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                if (!AssignedTypeModel.AGENT.title.equals(title)) {
                    // The "None" tag sends memberUserId -1 and is selected when this tab's
                    // selected id is -1; a stored -1 for role tab 2 highlights "None" there.
                    contentItem.addView(createTagView(-1L, this.roleIds[position].longValue(), this.roles.get(position).id, -1L, this.mIsPrivateLead, true, "None", -1L == this.selectedItemIds[position].longValue()));
                }
                if (this.agents != null && this.agents.size() > 0) {
                    for (int i = 0; i < this.agents.size(); i++) {
                        // The agent tab lists every agent, while other role tabs list only agents
                        // whose agentGroupId is zero or below.
                        if (AssignedTypeModel.AGENT.title.equals(title) || this.agents.get(i).agentGroupId <= 0) {
                            contentItem.addView(createTagView(this.agents.get(i).memberUserId, this.roleIds[position].longValue(), this.roles.get(position).id, this.agents.get(i).agentGroupId, this.mIsPrivateLead, true, this.agents.get(i).userName, this.agents.get(i).memberUserId == this.selectedItemIds[position].longValue()));
                        }
                    }
                }
            }
        }
        container.addView(item);
        return item;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Tapping the opt-in text calls onCancel on the listener.
        if (id == R.id.tv_lender_opt_in) {
            if (this.listener != null) {
                this.listener.onCancel();
            }
        } else if (id == R.id.upgrade_request_btn) {
            // The toast is shown only when the upgrade request returns without error; failures
            // show nothing.
            ServiceProvider.contactSalesUpgrade(20, new INetResponse() {
                @Override
                public void handleResult(INetRequest request, JsonValue jsonValue) {
                    if (Methods.noError(jsonValue)) {
                        Methods.showToast("Our sales rep will reach out to you", false);
                    }
                }
            });
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Tab labels come from createTabView, so no page title is provided here.
        return null;
    }
}

/*
 * Shows a full-screen tabbed dialog for assigning a lead, with one tab per assigned role plus an
 * optional lender tab. Callers fill a Builder with roles, team members, existing assignments,
 * lenders and flags. build() then creates the dialog, passes that data to setupPager and attaches
 * the action and dismiss listeners. setupPager derives the tab titles and per-role id arrays,
 * hands them to AssignPagerAdapter, links the ViewPager to the TabLayout and styles the tabs.
 * Every adapter callback forwards to the action listener, if one is set, and then dismisses the
 * dialog.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.network.entity.AssignedRole;
import com.meltavex.estate.android.people.lead.detail.adapter.AssignPagerAdapter;
import com.meltavex.estate.android.people.lead.detail.model.AssignedTypeModel;
import com.meltavex.estate.android.people.lead.detail.model.LeadAssignModel;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailLenderInfo;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssignDialog extends Dialog implements View.OnClickListener {

    /**
     * Each list setter clears its list and copies the given items, so a second call replaces
     * rather than appends, and a null or empty argument leaves the list empty.
     */
    public static class Builder {
        private List<AssignedRole> roles = new ArrayList<>();
        private List<TeamMemberInfo> teamMembers = new ArrayList<>();
        private List<LeadAssignModel> assignModels = new ArrayList<>();
        private List<LeadDetailLenderInfo> lenders = new ArrayList<>();
        /**
         * Stays 0 unless setLenders receives a non-null second argument.
         */
        private long lenderId;
        private boolean allowAssign;
        private boolean allowNotify;

        private Context context;

        private IAssignDialogActionListener actionListener;
        private IDismissListener dismissListener;

        private AssignDialog dialog;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * setupPager runs before setActionListener. That order works because the adapter's
         * callbacks read actionListener when they fire, not when they are created. Each call makes
         * a new dialog.
         */
        public AssignDialog build() {
            dialog = new AssignDialog(context);
            dialog.setupPager(roles, teamMembers, assignModels, lenders, lenderId, allowAssign, allowNotify);
            dialog.setActionListener(actionListener);
            // The wrapper tolerates a null dismissListener. It reads the Builder field at dismiss
            // time, so a setDismissListener call made after build still takes effect.
            dialog.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss();
                    }

                }
            });

            return dialog;
        }

        public Builder setActionListener(IAssignDialogActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public Builder setRoles(List<AssignedRole> assignedRoles) {
            roles.clear();
            if (assignedRoles != null && assignedRoles.size() > 0) {
                roles.addAll(assignedRoles);
            }

            return this;
        }

        public Builder setFlags(boolean allowAssign, boolean allowNotify) {
            this.allowAssign = allowAssign;
            this.allowNotify = allowNotify;

            return this;
        }

        public Builder setDismissListener(IDismissListener dismissListener) {
            this.dismissListener = dismissListener;

            return this;
        }

        /**
         * lenderId comes from the second argument's lenderUserId; a null second argument keeps the
         * earlier value.
         */
        public Builder setLenders(List<LeadDetailLenderInfo> lenderInfos, LeadDetailLenderInfo lead_detail_lender_leader) {
            lenders.clear();
            if (lenderInfos != null && lenderInfos.size() > 0) {
                lenders.addAll(lenderInfos);
            }

            if (lead_detail_lender_leader != null) {
                lenderId = lead_detail_lender_leader.lenderUserId;
            }

            return this;
        }

        public Builder setTeamMembers(List<TeamMemberInfo> teamMembers) {
            this.teamMembers.clear();
            if (teamMembers != null && teamMembers.size() > 0) {
                this.teamMembers.addAll(teamMembers);
            }

            return this;
        }

        public Builder setAssignModels(List<LeadAssignModel> assignModels) {
            this.assignModels.clear();
            if (assignModels != null && assignModels.size() > 0) {
                this.assignModels.addAll(assignModels);
            }

            return this;
        }
    }

    public interface IDismissListener {
        void onDismiss();
    }

    private Context context;

    private View rootView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView cancelView;

    private AssignPagerAdapter pagerAdapter;
    private IAssignDialogActionListener actionListener;

    private void setActionListener(IAssignDialogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public AssignDialog(@NonNull Context context) {
        this(context, R.style.PeopleGroupDialog);
    }

    /**
     * initViews must run before bindListeners, because the cancel view is looked up there.
     */
    public AssignDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;

        initViews();
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(this);
    }

    /**
     * The tabs already exist because setupWithViewPager ran first. Each tab gets an
     * AssignDialogTabItem from the adapter, and only tab 0 starts highlighted.
     */
    private void setupTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                AssignDialogTabItem item = (AssignDialogTabItem) pagerAdapter.createTabView(i);
                if (i == 0) {
                    item.setSelected();
                }

                tab.setCustomView(item);
            }
        }

        // Margins go on the parent of each custom view, which is the tab's own view: 25dp on the
        // outer edges and 10dp elsewhere. With three tabs, tab 0 gets 25 left and 10 right, tab 1
        // gets 10 and 10, and tab 2 gets 10 and 25. A single tab gets 25 on both sides.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View tabView = tab.getCustomView();
                if (tabView != null) {
                    View tabView_t = (View) tabView.getParent();
                    if (tabView_t != null) {
                        ViewGroup.MarginLayoutParams layoutParams_t = (ViewGroup.MarginLayoutParams) tabView_t.getLayoutParams();
                        if (i == 0) {
                            layoutParams_t.leftMargin = Methods.dpToPx(getContext(), 25);
                        } else {
                            layoutParams_t.leftMargin = Methods.dpToPx(getContext(), 10);
                        }

                        if (i == tabLayout.getTabCount() - 1) {
                            layoutParams_t.rightMargin = Methods.dpToPx(getContext(), 25);
                        } else {
                            layoutParams_t.rightMargin = Methods.dpToPx(getContext(), 10);
                        }

                        tabView_t.setLayoutParams(layoutParams_t);
                    }

                }
            }
        }

        // The listener recolors custom views: setSelected on select and reselect, setUnSelect on unselect. The
        // instanceof checks skip tabs without an AssignDialogTabItem.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof AssignDialogTabItem) {
                    ((AssignDialogTabItem) tab.getCustomView()).setUnSelect();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof AssignDialogTabItem) {
                    ((AssignDialogTabItem) tab.getCustomView()).setSelected();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof AssignDialogTabItem) {
                    ((AssignDialogTabItem) tab.getCustomView()).setSelected();
                }
            }
        });
    }

    private void initViews() {
        // Inflated without a parent; onCreate later installs it as the content view with full
        // width and wrapped height.
        rootView = LayoutInflater.from(context).inflate(R.layout.lead_assign_dialog_layout, null);

        tabLayout = rootView.findViewById(R.id.title_tab_layout);
        viewPager = rootView.findViewById(R.id.content_vp);

        cancelView = rootView.findViewById(R.id.cancel_tv);
    }

    /**
     * Titles follow role order with the lender title last, so for i below roles.size(), tab i
     * belongs to role i.
     */
    private void setupPager(List<AssignedRole> roles, List<TeamMemberInfo> teamMembers, List<LeadAssignModel> assignModels,
                            final List<LeadDetailLenderInfo> lenders, long lenderId, boolean allowAssign, boolean allowNotify) {
        List<String> titles = new ArrayList<>();
        for (AssignedRole assignedRole : roles) {
            titles.add(assignedRole.roleName);
        }

        // The lender tab is added when there are lenders, when neither lender-tab restriction
        // setting is on, or when either flag is set.
        if (lenders.size() > 0 || (!SettingManager.getInstance().isLenderTabRestricted() && !SettingManager.getInstance().isTeamLenderTabRestricted()) || allowAssign || allowNotify) {
            titles.add(AssignedTypeModel.LENDER.title);
        }


        String[] titles_array = new String[titles.size()];
        titles_array = titles.toArray(titles_array);

        // Models are keyed by role; when two share a role, the later one wins.
        Map<Integer, LeadAssignModel> assignModelMap = new HashMap<>();
        for (LeadAssignModel model : assignModels) {
            assignModelMap.put(model.role, model);
        }

        // These arrays run parallel to roles. Index i holds the assigned user id and the
        // assignment record id for role i, or -1 when no model's role equals that role's id. For
        // example, roles with ids 3 and 5 and one model with role 5, userId 42 and id 7 give
        // teamAssignIds [-1, 42] and teamBizIds [-1, 7].
        Long[] teamAssignIds = new Long[roles.size()];
        Long[] teamBizIds = new Long[roles.size()];

        for (int i = 0; i < teamAssignIds.length; i++) {
            if (assignModelMap.containsKey(roles.get(i).id)) {
                teamAssignIds[i] = assignModelMap.get(roles.get(i).id).userId;
                teamBizIds[i] = assignModelMap.get(roles.get(i).id).id;
            } else {
                teamAssignIds[i] = -1L;
                teamBizIds[i] = -1L;
            }
        }

        // Wraps the caller's listener so every outcome, a cancel from inside a page included,
        // closes the dialog after notifying.
        pagerAdapter = new AssignPagerAdapter(context, new IAssignDialogActionListener() {
            @Override
            public void onAssigned(long bizId) {
                if (actionListener != null) {
                    actionListener.onAssigned(bizId);
                }

                dismiss();
            }

            @Override
            public void onAssignedWithDetail(long bizId, long assignId, int type, long lenderId) {
                if (actionListener != null) {
                    actionListener.onAssignedWithDetail(bizId, assignId, type, lenderId);
                }

                dismiss();
            }

            @Override
            public void onCancel() {
                if (actionListener != null) {
                    actionListener.onCancel();
                }

                dismiss();
            }
        }, titles_array, roles, teamMembers, teamAssignIds, teamBizIds, lenders, lenderId, allowAssign, allowNotify);

        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates one tab per adapter page, which setupTabs then customises;
        // setupTabs called before this would find no tabs.
        tabLayout.setupWithViewPager(viewPager);
        setupTabs();
    }

    @Override
    public void onClick(View v) {
        // Only the cancel view registers this listener; it dismisses without calling
        // actionListener.onCancel.
        switch (v.getId()) {
            case R.id.cancel_tv:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void show() {
        // Shows only when the context is a BaseActivity that is not finishing; otherwise the call
        // does nothing. After super.show(), the window is resized to the display's width and
        // height.
        if (context != null && context instanceof BaseActivity && !((BaseActivity) context).isFinishing()) {
            super.show();
            Window dialogWindow = getWindow();
            Display display = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
            WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            lp.width = display.getWidth(); // 宽度
            lp.height = display.getHeight(); // 高度
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Implemented by callers; inside this dialog, each of these calls is followed by dismiss().
     */
    public interface IAssignDialogActionListener {
        void onAssigned(long assignId);

        void onAssignedWithDetail(long assignRoleId, long assignId, int assignBizId, long bizType);

        void onCancel();
    }
}

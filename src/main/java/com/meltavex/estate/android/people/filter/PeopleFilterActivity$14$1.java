package com.meltavex.estate.android.people.filter;

import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.FilterBouncedState;
import com.meltavex.estate.android.people.model.FilterEmailState;
import com.meltavex.estate.android.people.model.FilterPhoneState;
import com.meltavex.estate.android.people.model.RegDateEnum;
import com.meltavex.estate.android.people.ui.detail.LabelFactory;
import com.meltavex.estate.android.utils.Methods;

import java.util.List;
import java.util.Set;

class PeopleFilterActivity$14$1 implements Runnable
{
    final PeopleFilterActivity$14 this$1;
    final List<LinearLayout> val$labels;
    
    PeopleFilterActivity$14$1(final PeopleFilterActivity$14 this$1, final List<LinearLayout> val$labels) {
        this.this$1 = this$1;
        this.val$labels = val$labels;
    }
    
    @Override
    public void run() {
        // With no labels the whole section is hidden (8 is GONE). For filter type 14 the date row
        // also takes a 40dp bottom margin and the last divider is hidden.
        if (this.val$labels.size() <= 0) {
            this.this$1.val$relativeLayout.setVisibility(8);
            if (this.this$1.val$filterType == 14) {
                ((LinearLayout.LayoutParams)this.this$1.this$0.dateLayout.getLayoutParams()).setMargins(0, 0, 0, Methods.dpToPx(40));
                this.this$1.this$0.lastDivider.setVisibility(8);
            }
        }
        else {
            this.this$1.val$relativeLayout.setVisibility(0);
            // Views are cleared before the labels are re-added, so a rebuild does not show
            // duplicates.
            this.this$1.val$flowLayout.removeAllViews();
            if (this.this$1.val$filterType == 14) {
                ((LinearLayout.LayoutParams)this.this$1.this$0.dateLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
                this.this$1.this$0.lastDivider.setVisibility(0);
            }
            // Each label's selected state is taken from the activity's current selection for this
            // filter type, and then its colour is updated to match. Set lookups depend on the
            // tag's equals.
            for (final LinearLayout linearLayout : this.val$labels) {
                switch (this.this$1.val$filterType) {
                    case 2: {
                        linearLayout.setSelected(this.this$1.this$0.selectedOpportunities.contains(linearLayout.getTag()));
                        break;
                    }
                    case 3: {
                        linearLayout.setSelected(this.this$1.this$0.selectedLeadTypes.contains(linearLayout.getTag()));
                        break;
                    }
                    case 5: {
                        linearLayout.setSelected(this.this$1.this$0.selectedSourceIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case 4: {
                        linearLayout.setSelected(this.this$1.this$0.selectedScores.contains(linearLayout.getTag()));
                        break;
                    }
                    case 14: {
                        linearLayout.setSelected(this.this$1.this$0.selectedLenderIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case 1: {
                        linearLayout.setSelected(this.this$1.this$0.selectedAgentIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case 6: {
                        linearLayout.setSelected(this.this$1.this$0.selectedTagIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case 17: {
                        linearLayout.setSelected(this.this$1.this$0.excludedTagIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case 15: {
                        // The tag's text must parse as an int, or this throws.
                        linearLayout.setSelected(this.this$1.this$0.regDateState == RegDateEnum.normalizeRegDate(Integer.parseInt(linearLayout.getTag().toString())));
                        break;
                    }
                    case 18: {
                        // Tags here are role/assignee pairs. Selected assignees are grouped by
                        // role id, and a role with no entry counts as not selected.
                        final TeamMemberAssigneeRoleLabelTag teamMemberAssigneeRoleLabelTag = (TeamMemberAssigneeRoleLabelTag)linearLayout.getTag();
                        final Set<?> set = this.this$1.this$0.teamRoleSelections.get(teamMemberAssigneeRoleLabelTag.getRoleId());
                        linearLayout.setSelected(set != null && set.contains(teamMemberAssigneeRoleLabelTag.getAssigneeToId()));
                        break;
                    }
                    case 7: {
                        final String string = String.valueOf(linearLayout.getTag());
                        final String string2 = this.this$1.this$0.getString(R.string.filter_subscribe_smart_plan);
                        final String string3 = this.this$1.this$0.getString(R.string.filter_unsubscribe_smart_plan);
                        // The subscribe and unsubscribe rows are matched by their localized text.
                        // They map to smartPlanSubscription 1 and -1, and every other tag is
                        // treated as a plan id.
                        if (string.equals(string2)) {
                            linearLayout.setSelected(this.this$1.this$0.smartPlanSubscription == 1);
                            break;
                        }
                        if (string.equals(string3)) {
                            linearLayout.setSelected(this.this$1.this$0.smartPlanSubscription == -1);
                            break;
                        }
                        linearLayout.setSelected(this.this$1.this$0.selectedSmartPlanIds.contains(linearLayout.getTag()));
                        break;
                    }
                    case 16: {
                        if (linearLayout.getTag() instanceof FilterPhoneState) {
                            final FilterPhoneState filterPhoneState = (FilterPhoneState)linearLayout.getTag();
                            linearLayout.setSelected(this.this$1.this$0.phoneState == filterPhoneState.getState());
                            break;
                        }
                        if (linearLayout.getTag() instanceof FilterEmailState) {
                            final FilterEmailState filterEmailState = (FilterEmailState)linearLayout.getTag();
                            linearLayout.setSelected(this.this$1.this$0.emailState == filterEmailState.getState());
                            break;
                        }
                        if (linearLayout.getTag() instanceof FilterBouncedState) {
                            // Any bounced-state tag is selected only when bouncedState is 1,
                            // regardless of the tag's own state.
                            linearLayout.setSelected(this.this$1.this$0.bouncedState == 1);
                            break;
                        }
                        break;
                    }
                    case 9: {
                        // Tags must be Integers for this cast. Tag 10 matches subscription 1 and
                        // tag -10 matches -1, and other tags go through toFilterState.
                        if ((int)linearLayout.getTag() == 10) {
                            linearLayout.setSelected(this.this$1.this$0.marketReportSubscription == 1);
                            break;
                        }
                        if ((int)linearLayout.getTag() == -10) {
                            linearLayout.setSelected(this.this$1.this$0.marketReportSubscription == -1);
                            break;
                        }
                        linearLayout.setSelected(this.this$1.this$0.marketReportState == this.this$1.this$0.toFilterState((int)linearLayout.getTag()));
                        break;
                    }
                    case 8: {
                        // Same 10 and -10 subscription rows as type 9. Other tags are compared as
                        // ints with propertyAlertState.
                        if ((int)linearLayout.getTag() == 10) {
                            linearLayout.setSelected(this.this$1.this$0.alertSubscriptionState == 1);
                            break;
                        }
                        if ((int)linearLayout.getTag() == -10) {
                            linearLayout.setSelected(this.this$1.this$0.alertSubscriptionState == -1);
                            break;
                        }
                        linearLayout.setSelected(this.this$1.this$0.propertyAlertState == Integer.parseInt(linearLayout.getTag().toString()));
                        break;
                    }
                }
                LabelFactory.updateTagColor(this.this$1.this$0, linearLayout);
                this.this$1.val$flowLayout.addView(linearLayout);
            }
        }
    }
}

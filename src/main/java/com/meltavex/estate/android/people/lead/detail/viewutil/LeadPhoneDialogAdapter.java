/*
 * Feeds an expandable list in which each group is a family member and each child is one of that
 * member's phone numbers. A group row shows the joined first and last name plus an optional
 * relation; a child row shows the phone with a state icon and an optional description. The adapter
 * keeps its own list of the members passed in, but the member and phone objects are shared with
 * the caller, so the selection marks that selectChild writes land on those objects. selectChild
 * sets each phone's extraFlag and redraws. getChildView shows the check mark and highlight only
 * when setShowCheck(true) has also been called. setSelection and its getters only store a name and
 * index for the caller to read back.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

public class LeadPhoneDialogAdapter extends BaseExpandableListAdapter {
    /**
     * Starts empty and is filled once in the constructor; a null or empty input leaves zero
     * groups.
     */
    private List<FamilyMembersInfo> members = new ArrayList<>();
    private Context context;
    /**
     * Gates the check mark: while false, no child is highlighted even if its extraFlag is set.
     */
    private boolean showCheck;
    //记录选中的位置下标
    private int index;
    //记录选中的名字
    private String name;
    public LeadPhoneDialogAdapter(Context context, List<FamilyMembersInfo> membersInfos) {
        this.context = context;
        if (membersInfos != null && membersInfos.size() > 0) {
            // addAll copies the references, so later additions or removals in the caller's list do
            // not change the groups here.
            members.addAll(membersInfos);
        }
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only stores the pair for getName and getIndex; it neither touches extraFlag nor redraws the
     * list.
     */
    public void setSelection(String name,int index){
        this.name = name;
        this.index = index;
    }
    /**
     * Leaves at most one phone flagged across all groups: in the matching group only the phone at
     * childPosition becomes true, and every phone in the other groups becomes false. With
     * groupPosition 1 and childPosition 2, member 1's third phone is flagged and all others are
     * cleared; an out-of-range groupPosition or childPosition clears them all.
     */
    public void selectChild(int groupPosition, int childPosition) {
        for (int i = 0; i < members.size(); i++) {
            if (groupPosition == i) {
                FamilyMembersInfo familyMembersInfo = members.get(groupPosition);
                if (familyMembersInfo != null && familyMembersInfo.phoneList != null) {
                    for (int j = 0; j < familyMembersInfo.phoneList.size(); j++) {
                        familyMembersInfo.phoneList.get(j).extraFlag = j == childPosition;
                    }
                }
            } else {
                FamilyMembersInfo familyMembersInfo = members.get(i);
                if (familyMembersInfo != null && familyMembersInfo.phoneList != null) {
                    for (int j = 0; j < familyMembersInfo.phoneList.size(); j++) {
                        familyMembersInfo.phoneList.get(j).extraFlag = false;
                    }
                }
            }
        }
        // Makes the list rebind its visible rows so the new flags show up.
        notifyDataSetChanged();
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // An out-of-range position, a null member or a missing phone list all yield null instead
        // of an exception.
        if (groupPosition < 0 || groupPosition >= members.size()) return null;
        FamilyMembersInfo familyMembersInfo = members.get(groupPosition);
        if (familyMembersInfo != null && familyMembersInfo.phoneList != null) {
            if (childPosition < 0 || childPosition >= familyMembersInfo.phoneList.size()) {
                return null;
            } else {
                return members.get(groupPosition).phoneList.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: after the data
        // changes, an id says nothing about which phone sat there.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHandler childHandler;
        // Row views are recycled: the holder is created once per inflated view and found again
        // through its tag, so each visual property below is set on both branches of its condition.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lead_phone_item_layout, null);
            childHandler = new ChildHandler(convertView);
            convertView.setTag(childHandler);
        } else {
            childHandler = (ChildHandler) convertView.getTag();
        }
        FamilyMembersInfo familyMembersInfo = members.get(groupPosition);
        if (familyMembersInfo != null && familyMembersInfo.phoneList != null && childPosition < familyMembersInfo.phoneList.size()) {
            LeadPhoneInfo leadPhoneInfo = familyMembersInfo.phoneList.get(childPosition);
            if (leadPhoneInfo != null) {
                // The text is the phone followed by the description in parentheses when there is
                // one, e.g. phone 5551234 with description home gives "5551234 (home)".
                StringBuilder phoneSb = new StringBuilder();
                phoneSb.append(leadPhoneInfo.phone);
                if (!TextUtils.isEmpty(leadPhoneInfo.description)) {
                    phoneSb.append(" (");
                    phoneSb.append(leadPhoneInfo.description);
                    phoneSb.append(")");
                }
                childHandler.phoneText.setText(phoneSb.toString());
                Drawable drawable = context.getResources().getDrawable(LeadPhoneState.getIconByValue(leadPhoneInfo.state));
                // setCompoundDrawables uses the drawable's own bounds, so they are fixed here to a
                // 16dp square before the drawable is attached.
                drawable.setBounds(0, 0, Methods.dpToPx(16), Methods.dpToPx(16));
                childHandler.phoneText.setCompoundDrawables(drawable, null, null, null);
                // The highlight needs both the adapter-wide showCheck switch and this phone's own
                // flag from selectChild.
                if (showCheck && leadPhoneInfo.extraFlag) {
                    childHandler.checkIcon.setVisibility(View.VISIBLE);
                    childHandler.phoneText.setTextColor(context.getResources().getColor(R.color.common_color_2492fc));
                } else {
                    childHandler.phoneText.setTextColor(context.getResources().getColor(R.color.common_color_515666));
                    childHandler.checkIcon.setVisibility(View.GONE);
                }
            }
        }
        // The divider under a group's last phone is hidden so the group ends without a trailing
        // line.
        if (isLastChild) {
            childHandler.divider.setVisibility(View.GONE);
        } else {
            childHandler.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same guards as getChild: any invalid group reports zero children, so the list draws
        // none.
        if (groupPosition < 0 || groupPosition >= members.size()) return 0;
        if (members.get(groupPosition) == null || members.get(groupPosition).phoneList == null) {
            return 0;
        } else {
            return members.get(groupPosition).phoneList.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition < 0 || groupPosition >= members.size()) return null;
        return members.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return members.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHandler groupHandler;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.lead_contact_item_group_layout, null);
            groupHandler = new GroupHandler(convertView);
            convertView.setTag(groupHandler);
        } else {
            groupHandler = (GroupHandler) convertView.getTag();
        }
        FamilyMembersInfo familyMembersInfo = members.get(groupPosition);
        if (familyMembersInfo != null) {
            // Joins the names with one space only when both are present: "Ann" and "Lee" give "Ann
            // Lee", a lone last name gives "Lee", and neither gives an empty label.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(familyMembersInfo.firstName)) {
                sb.append(familyMembersInfo.firstName);
            }
            if (!TextUtils.isEmpty(familyMembersInfo.lastName)) {
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(familyMembersInfo.lastName);
            }
            groupHandler.nameText.setText(sb.toString());
            // The relation view is hidden rather than left blank when there is no relation, and
            // shown again on a recycled view whose member has one.
            if (!TextUtils.isEmpty(familyMembersInfo.relation)) {
                groupHandler.relationText.setText(familyMembersInfo.relation);
                groupHandler.relationText.setVisibility(View.VISIBLE);
            } else {
                groupHandler.relationText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Caches the child row's views so findViewById runs once per inflated row.
     */
    private class ChildHandler {
        public TextView phoneText;
        public View divider;
        public AppCompatImageView checkIcon;

        public ChildHandler(View view) {
            phoneText = (TextView) view.findViewById(R.id.phone_tv);
            divider = view.findViewById(R.id.divider_view);
            checkIcon = (AppCompatImageView) view.findViewById(R.id.menu_checked);
        }
    }

    /**
     * Same caching for the group row, filled once per inflated group view.
     */
    private class GroupHandler {
        public TableLayout userLayout;
        public TextView nameText;
        public TextView relationText;

        public GroupHandler(View view) {
            userLayout = (TableLayout) view.findViewById(R.id.user_tl);
            nameText = (TextView) view.findViewById(R.id.name_tv);
            relationText = (TextView) view.findViewById(R.id.relation_tv);
        }
    }
}

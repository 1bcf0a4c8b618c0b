/*
 * Backs an expandable list where each group is a FamilyMembersInfo and its children are that
 * member's LeadEmailInfo addresses, with each address's reserved flag shown as a checkbox. Tapping
 * a child flips its flag and applies the rules that tie the extraFlag group's row to the members'
 * primary addresses. It then gathers every reserved address from the other groups into a
 * newline-separated and a comma-separated string, broadcasts them on the email_edit_to_merge
 * action and redraws. setData has to be called first, because the context it stores is used both
 * to inflate rows and to send the broadcast.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.FamilyMembersInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadEmailInfo;

import java.util.ArrayList;
import java.util.List;

public class ToEmailListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Public list; setData replaces it only with a non-null list, and click handling changes its
     * email entries in place.
     */
    public ArrayList<FamilyMembersInfo> members = new ArrayList<FamilyMembersInfo>();

    /**
     * 设置显示数据
     *
     * @param membersInfo
     */
    public void setData(ArrayList<FamilyMembersInfo> membersInfo, Context con) {
        // A null argument keeps the previous list, while the context is replaced every time.
        if (membersInfo != null) {
            this.members = membersInfo;
        }
        this.context = con;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object result = null;
        // The group index and null entries are guarded, but childPosition goes straight to
        // List.get, which throws IndexOutOfBoundsException when it is out of range.
        if (members != null && groupPosition >= 0 && groupPosition < members.size()) {
            if (members.get(groupPosition) != null) {
                List<LeadEmailInfo> data = members.get(groupPosition).emailList;
                if (data != null) {
                    result = data.get(childPosition);
                }
            }
        }
        return result;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child position stands in as the id; hasStableIds returns false.
        return childPosition;
    }

    /**
     * Caches the row's views in the row's tag, so recycled rows skip findViewById.
     */
    public class ChildHolder {
        private TextView descView;
        public TextView contentView;
        private CheckBox checkBox;
        private View dividerView;

        public ChildHolder(View view) {
            contentView = (TextView) view.findViewById(R.id.tv_to_email_content);
            descView = (TextView) view.findViewById(R.id.tv_to_email_desc);
            checkBox = (CheckBox) view.findViewById(R.id.cb_check);
            dividerView = view.findViewById(R.id.divider_view);
        }
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final ChildHolder holder;
        // A recycled row carries its ChildHolder in its tag; a new row is inflated with the stored
        // context and tagged.
        if (convertView != null) {
            holder = (ChildHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.edit_email_to_email_item, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        }
        final FamilyMembersInfo info = members.get(groupPosition);
        if (info != null) {
            List<LeadEmailInfo> datas = info.emailList;

            if (datas != null && childPosition >= 0 && childPosition < datas.size()) {
                final LeadEmailInfo data = datas.get(childPosition);
                if (data != null) {
                    holder.contentView.setText(data.email);
                    // The description is shown in parentheses, so "Work" becomes "(Work)". It is
                    // cleared for the extraFlag group or an empty description, which also wipes
                    // any text left from a recycled row.
                    if (info.extraFlag || TextUtils.isEmpty(data.description)) {
                        holder.descView.setText(null);
                    } else {
                        StringBuffer sb = new StringBuffer();
                        sb.append("(");
                        sb.append(data.description);
                        sb.append(")");
                        holder.descView.setText(sb.toString());
                    }
                    // The checkbox mirrors the model flag on every bind, so recycled rows never
                    // keep another address's state.
                    holder.checkBox.setChecked(data.reserved);
                    // A fresh listener is set on each bind, capturing this row's data, holder and
                    // group.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flag is set to the opposite of the box before the box itself is
                            // toggled, so both end on the same new value: a checked row becomes
                            // reserved false and unchecked.
                            data.reserved = !holder.checkBox.isChecked();
                            //状态改变
                            holder.checkBox.setChecked(!holder.checkBox.isChecked());
                            boolean isSelect = holder.checkBox.isChecked();
                            // Tapping the extraFlag row sets every primary address in the other
                            // groups to the new state. Selecting it also clears their non-primary
                            // addresses, while deselecting leaves those alone. For example, with a
                            // reserved primary p and a reserved secondary s, selecting gives p
                            // true and s false, and deselecting gives p false and s true.
                            if (info.extraFlag) {
                                for (FamilyMembersInfo memberInfo : members) {
                                    if (memberInfo != null && !memberInfo.extraFlag) {
                                        ArrayList<LeadEmailInfo> mEmailInfo = memberInfo.emailList;
                                        if (mEmailInfo != null) {
                                            for (LeadEmailInfo emailInfo : mEmailInfo) {
                                                if (emailInfo.isPrimary) {
                                                    emailInfo.reserved = isSelect;
                                                }
                                                if (isSelect && !emailInfo.isPrimary) {
                                                    emailInfo.reserved = false;
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (isSelect && !data.isPrimary || !isSelect && data.isPrimary) {
                                if (members.get(0).extraFlag && members.get(0).emailList != null && members.get(0).emailList.size() > 0) {
                                    members.get(0).emailList.get(0).reserved = false;
                                }
                            }
                            //遍历所有数据，将所有选中的数据值记录，并传递个对应的页面
                            StringBuffer sb = new StringBuffer();
                            StringBuffer commaSeparated = new StringBuffer();

                            for (int i = 0; i < members.size(); i++) {
                                FamilyMembersInfo memberInf = members.get(i);
                                if (memberInf != null && !memberInf.extraFlag) {
                                    ArrayList<LeadEmailInfo> emailInfoList = memberInf.emailList;
                                    if (emailInfoList != null && emailInfoList.size() > 0) {
                                        for (int j = 0; j < memberInf.emailList.size(); j++) {

                                            LeadEmailInfo mEmailInfo = memberInf.emailList.get(j);
                                            if (mEmailInfo.reserved) {

                                                sb.append(mEmailInfo.email);
                                                sb.append("\n");
                                                commaSeparated.append(mEmailInfo.email);
                                                commaSeparated.append(",");

                                            }

                                        }
                                    }

                                }
                            }
                            // Removes the trailing separator; when nothing is reserved, both
                            // strings stay empty.
                            if (sb.length() > 0) {
                                sb = sb.delete(sb.lastIndexOf("\n"), sb.length());
                            }
                            if (commaSeparated.length() > 0) {
                                commaSeparated = commaSeparated.delete(commaSeparated.lastIndexOf(","), commaSeparated.length());
                            }
                            Intent intent = new Intent(
                                    "com.meltavex.estate.android.email_edit_to_merge");

                            intent.putExtra("to_email", sb.toString());
                            intent.putExtra("to_email_with_dot", commaSeparated.toString());
                            // addOrDelete carries the tapped row's new state, not the state of
                            // rows changed by the rules above.
                            intent.putExtra("addOrDelete", data.reserved);
                            // Receivers get the full current selection on every tap, not just the
                            // change.
                            context.sendBroadcast(intent);
                            // A redraw is needed because the rules above may have changed the
                            // flags of other visible rows.
                            notifyDataSetChanged();
                        }
                    });
                }


            }
        }
        // The divider shows on every child except the group's last; it is set outside the null
        // checks, so recycled rows are always updated.
        holder.dividerView.setVisibility(isLastChild ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // A child counts as selectable only while reserved; childPosition is unchecked here, as in
        // getChild.
        boolean result = false;
        if (members != null && groupPosition >= 0 && groupPosition < members.size()) {
            if (members.get(groupPosition) != null) {
                List<LeadEmailInfo> data = members.get(groupPosition).emailList;
                if (data != null) {
                    if (data.get(childPosition).reserved) {
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero for an out-of-range group, a null member or a null email list.
        int result = 0;
        if (members != null && groupPosition >= 0 && groupPosition < members.size()) {
            if (members.get(groupPosition) != null) {
                List<LeadEmailInfo> data = members.get(groupPosition).emailList;
                if (data != null) {
                    result = data.size();
                }
            }
        }
        return result;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Out-of-range positions and a null list yield null.
        if (members != null && groupPosition >= 0 && groupPosition < members.size()) {
            return members.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        // A null list counts as no groups.
        if (members == null) {
            return 0;
        } else {
            return members.size();
        }
    }

    /**
     * Caches the group row's views in its tag, as ChildHolder does for child rows.
     */
    public class GroupHolder {
        public TableLayout contentLayout;
        public TextView nameView;
        public TextView relationTypeView;

        public GroupHolder(View view) {
            contentLayout = (TableLayout) view.findViewById(R.id.content_tl);
            nameView = (TextView) view.findViewById(R.id.name_tv);
            relationTypeView = (TextView) view.findViewById(R.id.relation_type_tv);
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView != null) {
            holder = (GroupHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.edit_to_email_group_item, null);
            holder = new GroupHolder(convertView);
            convertView.setTag(holder);
        }
        // members.get is called without a guard, so groupPosition must be below getGroupCount.
        final FamilyMembersInfo data = members.get(groupPosition);
        if (data != null) {

            // The name is firstName, then a space and lastName only when lastName is non-empty:
            // "Ann" and "Lee" give "Ann Lee", and an empty last name gives "Ann".
            StringBuilder builder = new StringBuilder();
            builder.append(data.firstName);

            if (!TextUtils.isEmpty(data.lastName)) {

                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(data.lastName);
            }

            holder.nameView.setText(builder.toString());

            // The relation label shows only when non-empty; otherwise it is hidden, so a recycled
            // row cannot keep an old relation.
            if (!TextUtils.isEmpty(data.relation)) {
                holder.relationTypeView.setText(data.relation);
                holder.relationTypeView.setVisibility(View.VISIBLE);
            } else {
                holder.relationTypeView.setVisibility(View.GONE);
            }

            // extraFlag groups hide their content table, and a null member hides it as well.
            if (data.extraFlag) {
                holder.contentLayout.setVisibility(View.GONE);
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
            }

        } else {
            holder.contentLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group position serves as the id; with hasStableIds false, these ids are not stable
        // across data changes.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }


}

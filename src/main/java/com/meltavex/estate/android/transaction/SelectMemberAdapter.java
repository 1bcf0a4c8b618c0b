/*
 * Shows members as rows of head image, full name, role and a checkbox. The checkbox state is read
 * from the owning ListView's checked items rather than stored here. setMembers replaces the list,
 * getView recycles rows through ViewHolder, and bindView fills each row and shows the footer only
 * on the last one.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class SelectMemberAdapter extends BaseAdapter {
    private Context context;

    private ListView listView;
    private ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
    private int choiceMode;

    /**
     * choiceMode is only stored; listView should be the list this adapter fills, since each row's
     * checked state is looked up there by position.
     */
    public SelectMemberAdapter(final Context context, int choiceMode, ListView listView) {
        this.context = context;
        this.listView = listView;
        this.choiceMode = choiceMode;
    }

    public void setMembers(List<MemberInfo> members) {
        if (members == null) return;
        // A null list is ignored and the current members stay; otherwise the list is copied, so
        // later changes to the caller's list are not shown.
        this.members = new ArrayList<MemberInfo>(members);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.select_member_list_view_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        bindView(holder, position);
        return convertView;
    }

    private void bindView(ViewHolder holder, int position) {
        MemberInfo memberInfo = members.get(position);
        holder.headImage.setCornerRadius(Methods.dpToPx(80));
        Methods.loadUserHeadImage(holder.headImage, memberInfo.headUrl);
        holder.nameText.setText(memberInfo.firstName + " " + memberInfo.lastName);
        holder.toleText.setText(memberInfo.roleName);

        // The checked state is read from the ListView on each bind, so a recycled row never keeps
        // the previous position's tick.
        boolean checked = listView.isItemChecked(position);
        holder.setChecked(checked);

        // Only the last row shows the footer; every other row hides it, which also clears the
        // footer on recycled views.
        if (position == members.size() - 1) {
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            holder.footer.setVisibility(View.GONE);
        }
    }


    /**
     * Implements Checkable by passing each call to the row's CheckBox, so setting the holder's
     * state sets the box.
     */
    class ViewHolder implements Checkable {
        public LinearLayout rootView;
        public RoundedImageView headImage;
        public TextView nameText, toleText;
        public CheckBox checkBox;
        public View footer;
        public ViewHolder(View view) {
            rootView = (LinearLayout)view.findViewById(R.id.root_view);
            headImage = (RoundedImageView)view.findViewById(R.id.item_round_head);
            nameText = (TextView)view.findViewById(R.id.item_name_text_view);
            toleText = (TextView)view.findViewById(R.id.item_tole_text_view);
            checkBox = (CheckBox)view.findViewById(R.id.item_check_box);
            footer = view.findViewById(R.id.footer);
        }

        @Override
        public boolean isChecked() {
            return checkBox.isChecked();
        }

        @Override
        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        @Override
        public void toggle() {
            checkBox.toggle();
        }
    }
}

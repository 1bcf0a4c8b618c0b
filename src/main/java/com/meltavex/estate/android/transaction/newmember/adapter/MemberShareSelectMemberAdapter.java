/*
 * Shows members with avatar, name, role and a checkbox for picking them from a list, where the
 * ListView passed in, not the adapter, owns the checked state. Each bind asks
 * listView.isItemChecked about the position and pushes the answer into the row's CheckBox through
 * the Checkable ViewHolder. The box therefore follows the list's choice state after scrolling or
 * setMembers.
 */
package com.meltavex.estate.android.transaction.newmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberShareSelectMemberAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter owns its own copy of the member list; setMembers replaces it whole.
     */
    private ArrayList<MemberInfo> members = new ArrayList<MemberInfo>();
    private ListView listView;

    /**
     * The ListView must be the one this adapter is attached to, since checked states are looked up
     * on it by position.
     */
    public MemberShareSelectMemberAdapter(Context context, ListView listView, List<MemberInfo> members) {
        this.context = context;
        this.listView = listView;
        this.members.addAll(members);
    }

    /**
     * Null is ignored and the current list kept; otherwise a copy replaces the list and the views
     * are rebound. Check states stay in the ListView keyed by position, so they do not follow
     * members whose position changes.
     */
    public void setMembers(List<MemberInfo> members) {
        if (members == null)
            return;
        this.members = new ArrayList<MemberInfo>(members);
        notifyDataSetChanged();
    }

    /**
     * Ids come from getItemId, which returns the position, so id i is always the row at position
     * i.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.member_share_select_member_list_view_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        bindView(holder, i);
        return view;
    }

    /**
     * Rebinds every field on each call, since a recycled holder still shows the previous row's
     * data.
     */
    private void bindView(ViewHolder holder, int position) {

        MemberInfo member = members.get(position);

        // Corner radius and request size are both 40dp, and the default head drawable covers both
        // loading and failure.
        holder.headImage.setCornerRadius(Methods.dpToPx(40));
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.stubImage = R.drawable.default_head_image;
        loadOptions.imageOnFail = R.drawable.default_head_image;
        loadOptions.setSize(Methods.dpToPx(40), Methods.dpToPx(40)); //默认大小
        holder.headImage.loadImage(member.headUrl, loadOptions, null);

        holder.nameText.setText((member.firstName == null ? "" : member.firstName) + " " + (member.lastName == null ? "" : member.lastName));

        // The role is hidden when null or empty: roleName "" hides it and "Buyer" shows it.
        String role = member.roleName;
        if (role == null || role.equals("")) {
            holder.roleText.setVisibility(View.GONE);
        } else {
            holder.roleText.setVisibility(View.VISIBLE);
            holder.roleText.setText(member.roleName);
        }

        // The ListView holds the real state; this line only copies it into the box.
        holder.setChecked(listView.isItemChecked(position));
    }

    /**
     * Exposes the row's CheckBox as Checkable so callers can query or flip it through the holder;
     * each method only passes the call on to that box.
     */
    public class ViewHolder implements Checkable {
        public RoundedImageView headImage;
        public TextView nameText;
        public TextView roleText;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            headImage = (RoundedImageView) view.findViewById(R.id.item_round_head);
            nameText = (TextView) view.findViewById(R.id.item_name_text_view);
            roleText = (TextView) view.findViewById(R.id.item_tole_text_view);
            checkBox = (CheckBox) view.findViewById(R.id.item_check_box);
        }

        @Override
        public boolean isChecked() {
            return checkBox.isChecked();
        }

        @Override
        public void setChecked(boolean isChecked) {
            checkBox.setChecked(isChecked);
        }

        @Override
        public void toggle() {
            checkBox.toggle();
        }

    }
}

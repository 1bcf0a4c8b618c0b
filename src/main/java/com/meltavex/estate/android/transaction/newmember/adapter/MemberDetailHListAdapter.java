/*
 * Feeds a row of member avatars with names into an AdapterView. The adapter keeps its own copy of
 * the member list. getView reuses item views through a ViewHolder stored as the view's tag and
 * loads each head image with a default drawable.
 */
package com.meltavex.estate.android.transaction.newmember.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MemberDetailHListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The adapter owns this copy, so adding to or removing from the caller's list shows nothing
     * until setMembers is called.
     */
    private List<MemberInfo> members = new ArrayList<MemberInfo>();

    public MemberDetailHListAdapter(List<MemberInfo> members, Context context) {
        this.members.addAll(members);
        this.context = context;
    }

    /**
     * Swaps in a fresh copy instead of changing the old list, then notifies so the view re-reads
     * getCount and rebinds.
     */
    public void setMembers(List<MemberInfo> members) {
        this.members = new ArrayList<MemberInfo>();
        this.members.addAll(members);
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
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a member, once setMembers
        // changes the order.
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a new view is inflated and has its children looked up; a recycled view reuses the
        // holder from its tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.member_detail_head_item_layout, null);
            holder.headImage = (RoundedImageView) view.findViewById(R.id.member_detail_hlist_item_head);
            holder.nameText = (TextView) view.findViewById(R.id.member_detail_hlist_item_name);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Options are rebuilt on every bind with a 40dp square size. The default head drawable
        // covers both the loading state and a failed load.
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.setSize(Methods.dpToPx(context,40), Methods.dpToPx(context,40));//默认大小
        loadOptions.stubImage = R.drawable.default_head_image;
        loadOptions.imageOnFail = R.drawable.default_head_image;
        holder.headImage.loadImage(members.get(i).headUrl, loadOptions, null);

        // Nulls become empty strings, so first "Ann" with no last name shows "Ann " and two nulls
        // show a single space.
        holder.nameText.setText((members.get(i).firstName == null ? "" : members.get(i).firstName) + " " + (members.get(i).lastName == null ? "" : members.get(i).lastName));

        return view;
    }

   class ViewHolder {
        RoundedImageView headImage;
        TextView nameText;
    }
}

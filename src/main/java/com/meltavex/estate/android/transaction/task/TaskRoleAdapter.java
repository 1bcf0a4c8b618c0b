/*
 * Shows a list of transaction members as round avatar cells, each with a role label, for choosing
 * a task's role. setMembers copies the given members into the adapter's own list and refreshes the
 * view. getView binds each row, using a recycled ViewHolder, to the member's selected flag, head
 * image and role name.
 */
package com.meltavex.estate.android.transaction.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.member.MemberFragmentItem;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class TaskRoleAdapter extends BaseAdapter {

    private List<MemberFragmentItem> members;
    private LayoutInflater inflater;
    private Context context;

    public TaskRoleAdapter(Context context) {
        super();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null argument is ignored and the current list is kept. Otherwise the adapter's own list is
     * cleared, or created on first use, and refilled, so later changes to the caller's list do not
     * show until setMembers is called again.
     */
    public void setMembers(List<MemberFragmentItem> members) {
        if (null != members) {
            if (null != this.members && this.members.size() > 0) {
                this.members.clear();
            } else if (null == this.members) {
                this.members = new ArrayList<MemberFragmentItem>();
            }
            this.members.addAll(members);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Reports 0 until setMembers has been called with a non-null list.
        if (null == members) {
            return 0;
        }
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not stable across calls to setMembers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are inflated only when there is no recycled view; recycled rows reuse the views
        // saved in their tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.task_roles_item, null);
            holder.headBackLayout = (RelativeLayout) convertView.findViewById(R.id.head_back_layout);
            holder.headImage = (RoundedImageView) convertView.findViewById(R.id.role_head_url);
            holder.roleName = (TextView) convertView.findViewById(R.id.role_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The flag is set on every bind, because a recycled row would otherwise keep the previous
        // member's selected state.
        if (members.get(position).selected) {
            holder.headBackLayout.setSelected(true);
        } else {
            holder.headBackLayout.setSelected(false);
        }
        // Loads the avatar at 50dp square, showing the default head image while loading and when
        // loading fails.
        int size = Methods.dpToPx(50);
        LoadOptions options = new LoadOptions();
        options.setSize(size, size);
        options.stubImage = R.drawable.default_head_image;
        options.imageOnFail = R.drawable.default_head_image;

        holder.headImage.loadImage(members.get(position).headUrl, options, null);
        // A member is labelled "T.C" when its role name matches exactly or its role is 3; any
        // other member shows its roleName as given.
        if ("Transaction Coordinator".equals(members.get(position).roleName)
                || members.get(position).role == 3) {
            holder.roleName.setText("T.C");
        } else {
            holder.roleName.setText(members.get(position).roleName);
        }

        return convertView;
    }

    public class ViewHolder {
        public RelativeLayout headBackLayout;
        public RoundedImageView headImage;
        public TextView roleName;
    }

}

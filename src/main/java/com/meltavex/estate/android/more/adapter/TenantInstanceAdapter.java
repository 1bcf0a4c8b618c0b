package com.meltavex.estate.android.more.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.more.fragment.MoreTabFragmentV2;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.List;

/**
 * Lists tenant groups. Tapping a group other than the current one asks the fragment to switch to
 * it.
 */
public class TenantInstanceAdapter extends RecyclerView.Adapter<TenantInstanceAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, not copied.
     */
    private List<TenantInstanceItem> items;
    private MoreTabFragmentV2 fragment;
    private long currentGroupId;
    private boolean clickHandled;

    public TenantInstanceAdapter(MoreTabFragmentV2 context, long currentGroupId, List<TenantInstanceItem> instanceItems) {
        this.fragment = context;
        this.items = instanceItems;
        this.currentGroupId = currentGroupId;
        clickHandled = false;
    }


    @Override
    public int getItemCount() {
        if (null == items) {
            return 0;
        }
        return items.size();
    }

    /**
     * Only the first tap on another group is acted on. clickHandled is never reset here, so later
     * taps do nothing for this adapter's lifetime.
     */
    private void handleGroupClick(TenantInstanceItem item, View v) {
        if (!clickHandled) {
            clickHandled = true;
            if (null != fragment) {
                fragment.switchToUser(item.groupId);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        final TenantInstanceItem item = items.get(position);
        LoadOptions loadOptions = new LoadOptions();
        loadOptions.stubImage = R.drawable.ic_more_user_default_head_img;//设置占位图片
        loadOptions.imageOnFail = R.drawable.ic_more_user_default_head_img;//设置加载失败的图片
        loadOptions.setSize(Methods.dpToPx(50), Methods.dpToPx(50));
        viewHolder.avatarView.loadImage(item.headUrl, loadOptions, null);

        // The current group only logs when tapped and never shows an unread badge.
        if (currentGroupId == item.groupId) {
            viewHolder.groupNameView.setText(item.groupName);
            viewHolder.unreadView.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(v -> {
                Log.i("TenantInstanceAdpt", "position:" + position);
            });
        } else {
            viewHolder.groupNameView.setText(item.groupName);
            viewHolder.itemView.setOnClickListener(v -> handleGroupClick(item, v));
            // The badge shows only for a positive count, and counts above 99 show as "99+". For
            // example, 100 shows "99+".
            if (item.numberUnread > 0) {
                viewHolder.unreadView.setVisibility(View.VISIBLE);
                if (item.numberUnread <= 99) {
                    viewHolder.unreadView.setText("" + item.numberUnread);
                } else {
                    viewHolder.unreadView.setText("99+");
                }

            } else {
                viewHolder.unreadView.setVisibility(View.GONE);
            }
        }


    }


    @NonNull
    @Override
    public TenantInstanceAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.more_tab_layout_v9_fragment_tenant_instance_item, parent, false);
        return new TenantInstanceAdapter.ViewHolder(view);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private RoundedImageView avatarView;
        private TextView groupNameView;
        private TextView unreadView;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(R.id.more_setting_tenant_iv);
            groupNameView = itemView.findViewById(R.id.more_setting_tenant_tv);
            unreadView = itemView.findViewById(R.id.more_setting_tenant_unread_tv);

        }
    }


}

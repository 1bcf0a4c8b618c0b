package com.meltavex.estate.android.chime.communicationTab;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.EmailSubjectCoverageFragment;
import com.meltavex.estate.android.email.LeadEmailCoverageFragment;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists communication items. A long press asks for confirmation, deletes the item on the server,
 * and removes the row only after that succeeds.
 */
public class CommunicationAdapter extends RecyclerView.Adapter<CommunicationAdapter.ViewHolder> {
    private List<CommunicationItem> items = new ArrayList<>();
    private CommonCenterDialog mDeleteDialog;
    private BaseActivity mActivity;
    private LayoutInflater inflater;
	private Drawable drawable;
    public boolean isReplyEnabled = true;
    public CommunicationAdapter(BaseActivity activity) {
		mActivity = activity;
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// setCompoundDrawables draws nothing without bounds, so the bubble is sized once here to a
		// space_5dp square.
		drawable = mActivity.getResources().getDrawable(R.drawable.communication_red_bubble);
		drawable.setBounds(0, 0, (int)mActivity.getResources().getDimension(R.dimen.space_5dp),
				(int)mActivity.getResources().getDimension(R.dimen.space_5dp));

	}

    /**
     * A fresh dialog is built on every call, and mDeleteDialog keeps only the latest. Confirming
     * deletes the row at the given position.
     */
    private void showDeleteDialog(final ViewHolder holder, final int position) {
        mDeleteDialog = new CommonCenterDialog(mActivity);
        mDeleteDialog.setBody(mActivity.getResources().getString(R.string.communication_delete_item));
        mDeleteDialog.setTitleVisible(false);
        mDeleteDialog.setOkText(mActivity.getResources().getString(R.string.delete_action));
        mDeleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                deleteItem(holder, position);
            }
        });


    }

    @Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public long getItemId(int position) {
        // Ids are positions, so an item's id shifts whenever an earlier row is removed.
        return position;
	}

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else {
            return 1;
        }

    }

	public void addItems(List<CommunicationItem> _itemList) {
		// A null list is ignored without a refresh.
		if (_itemList != null) {
			items.addAll(_itemList);
			notifyDataSetChanged();
		}
	}

    public void deleteItem(final ViewHolder holder, final int position) {
        // Avoids showing the loading view twice if it is already up.
        if (!mActivity.getCurrentFragment().isLoadingVisible()) {
            mActivity.getCurrentFragment().showLoadingView();
        }
        final CommunicationItem target = getItem(position);
        ServiceProvider.deleteNews(target.nid, new INetResponse() {

            @Override
            public void handleResult(INetRequest request, final JsonValue result) {
                mActivity.getCurrentFragment().hideLoadingView();
                if (Methods.noError(result)) {
                    // List mutation and adapter notification are posted to the UI thread. The
                    // item read before the request is removed, wherever it stands now.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Methods.showToast(R.string.communication_delete_item_success, false);
                            int realPopsition = items.indexOf(target);
                            if (realPopsition >= 0) {
                                items.remove(realPopsition);
                                notifyItemRemoved(realPopsition);
                            }
                            sendDeleteBroadcast();
                        }
                    });
                } else {
                    Methods.showToast(R.string.communication_delete_item_fail, false);
                }

            }

        });
    }
    private void sendDeleteBroadcast() {
        // Receivers must register for this exact action string.
        Intent intent = new Intent("update_ui_after_delete_item");
        EstateApplication.getContext().sendBroadcast(intent);
    }

	public CommunicationItem getItem(int position) {
		return items.get(position);
	}

    public void clearBubble(ViewHolder holder) {
        holder.typeText.setCompoundDrawables(null,null,null,null);

    }

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        CommunicationItem item = items.get(position);
        // The last row hides its divider. INVISIBLE keeps the row's height unchanged. Both
        // branches are set because holders are recycled.
        if (position == getItemCount() - 1) {
            viewHolder.divisionLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.divisionLine.setVisibility(View.VISIBLE);
        }

        viewHolder.leadNameText.setText(item.fromName);
        viewHolder.timeText.setText("" + DateFormat.formatChatDate(item.utcTime));
        // The count label appears only when a lead has more than one email.
        if (item.count > 1) {
            viewHolder.emailCountText.setVisibility(View.VISIBLE);
            viewHolder.emailCountText.setText(mActivity.getResources().getString(R.string.communication_item_email_count, String.valueOf(item.count)));
        } else {
            viewHolder.emailCountText.setVisibility(View.GONE);
        }
        // 1: new mail, 2: replied mail
        if (item.newsType == 1) {
            viewHolder.typeText.setText(mActivity.getResources().getString(R.string.communication_new_email_str));
            if (!TextUtils.isEmpty(item.snippet)) {
                viewHolder.contentText.setText(item.subject + ": " + item.snippet);
            } else {
                viewHolder.contentText.setText(item.subject);
            }

        } else if (items.get(position).newsType == 2) {
            viewHolder.typeText.setText(mActivity.getResources().getString(R.string.communication_reply_email_str));
            if (!TextUtils.isEmpty(item.snippet)) {
                viewHolder.contentText.setText(item.subject + ": " + item.snippet);
            } else {
                viewHolder.contentText.setText(item.subject);
            }
        }
        // The bubble is set or cleared on every bind so a recycled holder does not keep a stale
        // unread mark.
        if (item.hasUnRead) {
            showBubble(viewHolder);
        } else {
            clearBubble(viewHolder);

        }
        bindItemClicks(viewHolder, items.get(position), position);
	}

    private void bindItemClicks(final ViewHolder holder, final CommunicationItem communicationItem, final int position) {
        holder.leadNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeadTabFragment.launchWithDetails(mActivity, communicationItem.fromId, communicationItem.fromName, -1, -1);
            }
        });
        holder.communicationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Several emails open the lead's email list. A single one opens its subject thread
                // directly.
                if (communicationItem.count > 1) {
                    LeadEmailCoverageFragment.start(mActivity, communicationItem.fromId, communicationItem.fromName, (int) communicationItem.count, 1);
                } else {
                    EmailSubjectCoverageFragment.show(mActivity, communicationItem.queryId, isReplyEnabled, 1, communicationItem.fromId, communicationItem.subject, 0L);
                }
            }
        });
        holder.communicationLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // the bound position goes stale once earlier rows are removed; the list's refresh header comes first
                showDeleteDialog(holder, holder.getLayoutPosition() - 1);
                if (mDeleteDialog != null) {
                    mDeleteDialog.show();
                }
                return true;
            }
        });
    }

    @Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.communication_fragment_item, parent, false);
            return new ViewHolder(view);

	}
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView leadNameText;
        public TextView typeText;
        public TextView timeText;
        public TextView contentText;
        public TextView emailCountText;
        public View divisionLine;
        public View communicationLayout;
        public ViewHolder(View v) {
            super(v);
            communicationLayout = v.findViewById(R.id.communication_list_layout);
            leadNameText = (TextView) v.findViewById(R.id.lead_name);
            typeText = (TextView) v.findViewById(R.id.communication_type);
            timeText = (TextView) v.findViewById(R.id.email_time);
            contentText = (TextView) v.findViewById(R.id.email_content);
            divisionLine = v.findViewById(R.id.item_division_line);
            emailCountText = (TextView) v.findViewById(R.id.lead_email_count);

        }


    }
    public void setItems(List<CommunicationItem> _itemList) {
        // A null list leaves the adapter empty but still refreshes it.
        items.clear();
        if (_itemList != null) {
            items.addAll(_itemList);
        }
        notifyDataSetChanged();
    }
    public void showBubble(ViewHolder viewHolder) {
        viewHolder.typeText.setCompoundDrawablePadding((int)mActivity.getResources().getDimension(R.dimen.space_5dp));
        viewHolder.typeText.setCompoundDrawables(drawable,null,null,null);
    }


}

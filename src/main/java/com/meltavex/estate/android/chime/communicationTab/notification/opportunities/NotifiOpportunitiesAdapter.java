/*
 * Shows opportunity notifications from a database cursor. For each row, bindView turns the cursor
 * row into a NotifiOpportunitiesItem, fills the ViewHolder cached on the row view, and attaches
 * click handlers. A tap opens the lead. A long press shows one reused delete dialog, whose confirm
 * button asks the server to delete the notification and, on success, removes the local row. The
 * adapter starts with a null cursor, so no rows appear until a cursor is supplied. A row is
 * highlighted as unread by comparing its id with the last seen id stored in SettingManager for the
 * opportunities header.
 */
package com.meltavex.estate.android.chime.communicationTab.notification.opportunities;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationHeaderTypeEnum;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationUtil;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.lead.timeline.model.UseCalculatorBean;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.view.EllipsizeTextView;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonValue;
import com.meltavex.estate.android.utils.Methods;

public class NotifiOpportunitiesAdapter extends CursorAdapter {
    /**
     * The hosting activity supplies resources, layout inflation, the current fragment's progress
     * indicator and the UI thread used after deletion.
     */
    BaseActivity activity;

    public NotifiOpportunitiesAdapter(BaseActivity context) {
        // No initial cursor and no automatic requery, so the owner must supply and refresh the
        // data.
        super(context, null, false);
        activity = context;
    }

    /**
     * Created lazily on the first long press and then reused. Its listeners are replaced on every
     * show.
     */
    private CommonCenterDialog deleteDialog;


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.notification_opportunities_item_layout, null);
        // The ViewHolder kept as the tag lets bindView skip view lookups when a row view is
        // recycled.
        itemView.setTag(new ViewHolder(itemView));
        return itemView;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final NotifiOpportunitiesItem item = cursorToItem(cursor);
        ViewHolder holder = (ViewHolder) view.getTag();

        final int position = cursor.getPosition();
        // Hides the divider on the last row only. With 5 rows, position 4 hides it and positions 0
        // to 3 show it.
        if (position == cursor.getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.timeView.setText("" + DateFormat.formatChatDate(item.updateTime));

        //名字
        if (TextUtils.isEmpty(item.leadName)) {
            holder.nameView.setText(activity.getResources().getString(R.string.blank_character));
        } else {
            // Long names are shortened to 20 characters plus "...".
            holder.nameView.setText(NotificationUtil.ellipsize(item.leadName));
        }
        //标签
        if (TextUtils.isEmpty(item.tag)) {
            holder.tagView.setVisibility(View.GONE);
        } else {
            holder.tagView.setVisibility(View.VISIBLE);
            holder.tagView.setText(item.tag);
        }
        //行为
        if (item.notificationTypeId == 35) {
            holder.behaviorView.setSingleLine(false);

            holder.behaviorView.setText("This lead " + item.content);

            holder.addressView.setVisibility(View.GONE);
        } else {
            // Single-line mode and address visibility are reset here because recycled views may
            // still carry the type 35 state from an earlier bind.
            holder.behaviorView.setSingleLine(true);
            holder.addressView.setVisibility(View.VISIBLE);

            if (TextUtils.isEmpty(item.behavior)) {
                holder.behaviorView.setText(activity.getResources().getString(R.string.blank_character));
            } else {
                holder.behaviorView.setText(item.behavior);
            }
            if (TextUtils.isEmpty(item.description)) {
                // Text color is set in every branch so a recycled view does not keep the color
                // from its previous row.
                holder.addressView.setTextColor(activity.getResources().getColor(R.color.common_color_c6c8d1));
                holder.addressView.setText(activity.getResources().getString(R.string.blank_character));
            } else {
                //类型40的地址字段为房贷计算器的JSON数据
                if (item.notificationTypeId == 40) {
                    // Gson reads description into UseCalculatorBean. Its homePrice, downPayment
                    // and loanTerm fill the mortgage calculator message.
                    UseCalculatorBean calculatorBean = new Gson().fromJson(item.description, new TypeToken<UseCalculatorBean>() {
                    }.getType());
                    holder.addressView.setTextColor(activity.getResources().getColor(R.color.common_color_a0a3af));

                    holder.addressView.setText(
                            activity.getResources().getString(R.string.time_line_use_mortgage_calculator_message, calculatorBean.homePrice, calculatorBean.downPayment, calculatorBean.loanTerm));
                } else if (TextUtils.isEmpty(item.link)) {
                    holder.addressView.setTextColor(activity.getResources().getColor(R.color.common_color_c6c8d1));
                    holder.addressView.setText(item.description);
                } else {
                    // With a link present, the whole description becomes a clickable, colored,
                    // underlined span.
                    holder.addressView.setText(buildLinkText(item.description, item.link));
                }

                // LinkMovementMethod is needed for a ClickableSpan to receive taps. It is set for
                // every non-empty description.
                holder.addressView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        // A row is drawn as unread only when its id is above the stored max for OPPORTUNITIES and
        // listFlag is 1. With a stored max of 100, id 105 with listFlag 1 is highlighted, while id
        // 95, or id 105 with listFlag 0, is not.
        if (item.notificationId > SettingManager.getInstance().getNotificationBeforeMaxId(
                NotificationHeaderTypeEnum.OPPORTUNITIES.getName())
                && item.listFlag == 1) {
            holder.layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_unread_bg_selector));
        } else {
            holder.layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.notification_layout_bg_selector));
        }

        bindClickListeners(holder, item, position);
    }


    /**
     * Every span covers the full string from 0 to its length. A tap opens the link in an untitled
     * web view and logs an event, and does nothing when the link is empty.
     */
    private SpannableString buildLinkText(String str, final String link) {
        SpannableString builder = new SpannableString(str);

        int textLength = str.length();

        builder.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                if (!TextUtils.isEmpty(link)) {
                    BaseWebViewFragment.openTitledUrlWithMode(activity, "", link, true);
                    GaProvider.logFirebaseEvent("Chime_notification", "Notif_opp_clickaddress");
                }
            }
        }, 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.common_color_2492fc)), 0, textLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new UnderlineSpan(), 0, textLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return builder;
    }


    @Override
    public NotifiOpportunitiesItem getItem(int position) {
        // super.getItem returns the shared cursor after trying to move it to position. Comparing
        // positions confirms the move worked; otherwise, or with no cursor, null is returned.
        Cursor cursor = (Cursor) super.getItem(position);

        if (cursor != null && position == cursor.getPosition()) {
            return cursorToItem(cursor);
        } else {
            return null;
        }
    }


    /**
     * Column lookups sit outside the try, so a missing column throws to the caller. Only
     * value-reading errors are caught, and they return null.
     */
    private NotifiOpportunitiesItem cursorToItem(Cursor cursor) {

        int index_id = cursor.getColumnIndexOrThrow("id");
        int index_newLeadId = cursor.getColumnIndexOrThrow("new_lead_id");
        int index_newLeadName = cursor.getColumnIndexOrThrow("new_lead_name");
        int index_updateTime = cursor.getColumnIndexOrThrow("update_time");
        int index_opportunitiesTag = cursor.getColumnIndexOrThrow("opportunities_tag");
        int index_opportunitiesBehavior = cursor.getColumnIndexOrThrow("opportunities_behavior");
        int index_opportunitiesAddress = cursor.getColumnIndexOrThrow("opportunities_address");
        int index_notificationTypeId = cursor.getColumnIndexOrThrow("notification_type_id");
        int index_opportunitiesLink = cursor.getColumnIndexOrThrow("opportunities_link");
        int index_newLeadUnread = cursor.getColumnIndexOrThrow("task_reminder_unread");
        int index_opportunitiesContent = cursor.getColumnIndexOrThrow("opportunities_content");

        NotifiOpportunitiesItem item;
        try {
            long id = cursor.getLong(index_id);
            long newLeadId = cursor.getLong(index_newLeadId);
            String newLeadName = cursor.getString(index_newLeadName);
            long updateTime = cursor.getLong(index_updateTime);
            String opportunitiesTag = cursor.getString(index_opportunitiesTag);
            String opportunitiesBehavior = cursor.getString(index_opportunitiesBehavior);
            String opportunitiesAddress = cursor.getString(index_opportunitiesAddress);
            int opportunitiesTypeId = cursor.getInt(index_notificationTypeId);
            String opportunitiesLink = cursor.getString(index_opportunitiesLink);
            int opportunitiesUnread = cursor.getInt(index_newLeadUnread);
            String opportunitiesContent = cursor.getString(index_opportunitiesContent);

            item = new NotifiOpportunitiesItem();

            item.notificationId = id;
            item.leadId = newLeadId;
            item.leadName = newLeadName;
            item.updateTime = updateTime;
            item.tag = opportunitiesTag;
            item.behavior = opportunitiesBehavior;
            item.description = opportunitiesAddress;
            item.notificationTypeId = opportunitiesTypeId;
            item.link = opportunitiesLink;
            // listFlag takes the task_reminder_unread column, which drives the unread check in
            // bindView.
            item.listFlag = opportunitiesUnread;
            item.content = opportunitiesContent;

        } catch (Exception e) {
            e.printStackTrace();
            item = null;
        }

        return item;
    }

    private void deleteItem(final int position) {
        // Shows progress only if it is not already showing. The response callback always hides it,
        // whatever the result.
        if (!activity.getCurrentFragment().isProgressVisible()) {
            activity.getCurrentFragment().showProgress();
        }

        // The item is read by position when the user confirms, not at the moment of the long
        // press.
        final NotifiOpportunitiesItem item = getItem(position);
        ServiceProvider.deleteNotification(
                item.notificationId,
                ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId(),
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                        activity.getCurrentFragment().hideProgress();
                        if (Methods.noError(jsonValue)) {
                            // On success, the local row is removed by its id string and a toast is
                            // shown, both run on the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    NotifiOpportunitiesUtil.deleteById(String.valueOf(item.notificationId));
                                    Methods.showToast(R.string.notification_delete_item_success, false);
                                }
                            });
                        } else {
                            Methods.showToast(R.string.notification_delete_item_fail, false);
                        }
                    }
                });
    }

    /*  以下是ClickListener相关 */
    private void bindClickListeners(final ViewHolder holder, final NotifiOpportunitiesItem item, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeadTabFragment.launchWithId(activity, item.leadId);
                GaProvider.logFirebaseEvent("Chime_notification", "Notif_opp_clickname");
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteDialog(position);
                return true;
            }
        });
    }

    private void showDeleteDialog(final int position) {
        if (deleteDialog == null) {
            deleteDialog = new CommonCenterDialog(activity);
            deleteDialog.setBody(activity.getResources().getString(R.string.notification_delete_item));
            deleteDialog.setTitleVisible(false);
            deleteDialog.setOkText(activity.getResources().getString(R.string.delete_action));
        }

        // Replacing the listener on every show makes the reused dialog delete the row that was
        // most recently long-pressed.
        deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

            @Override
            public void onOk() {
                deleteItem(position);
                GaProvider.trackEventWithLabel(
                        "Chime_Notifications", "Opportunities", "Delete Opportunities");
                GaProvider.logFirebaseEvent("Chime_notification", "Notif_opp_delete");
            }
        });

        deleteDialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {

            @Override
            public void onCancel() {
                deleteDialog.dismiss();
                GaProvider.trackEventWithLabel(
                        "Chime_Notifications", "Opportunities", "Delete Opportunities_Cancel");
                GaProvider.logFirebaseEvent("Chime_notification", "Notif_opp_delete_cancel");
            }
        });

        deleteDialog.show();
    }


    /**
     * Holds the row's views, looked up once in the constructor. addressView is an
     * EllipsizeTextView.
     */
    public static class ViewHolder {
        public View itemView;
        public RelativeLayout layout;
        public TextView nameView;
        public TextView tagView;
        public TextView timeView;
        public TextView behaviorView;
        public EllipsizeTextView addressView;
        public View divider;

        public ViewHolder(View view) {
            itemView = view;
            layout = view.findViewById(R.id.notification_opportunities_item_layout);
            nameView = (TextView) view.findViewById(R.id.lead_name);
            tagView = (TextView) view.findViewById(R.id.lead_tag);
            timeView = (TextView) view.findViewById(R.id.lead_time);
            behaviorView = (TextView) view.findViewById(R.id.lead_behavior);
            addressView = view.findViewById(R.id.lead_address);
            divider = view.findViewById(R.id.item_division_line);
        }
    }
}

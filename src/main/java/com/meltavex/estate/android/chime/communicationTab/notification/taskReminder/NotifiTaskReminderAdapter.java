/*
 * Binds rows of a notification cursor to list items and picks one of two layouts from each row's
 * notification_type_id column. bindView reads the current row into a NotifiTaskReminderItem
 * through readItem, asks getItemViewType for the layout, and fills the ViewHolder or ViewHolderOld
 * that newView stored in the view's tag. Type ids 2, 5 and 6 get the older layout; every other id
 * gets the task layout. Tapping a row opens lead detail, and long-pressing opens one shared
 * confirmation dialog. On OK it asks the server to delete the notification and removes the local
 * row once the server reports no error.
 */
package com.meltavex.estate.android.chime.communicationTab.notification.taskReminder;

import android.content.Context;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationHeaderTypeEnum;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationUtil;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * Cursor-backed adapter that starts with no cursor, so it shows no rows until a cursor is supplied
 * through CursorAdapter's changeCursor or swapCursor.
 */
public class NotifiTaskReminderAdapter extends CursorAdapter {

    /**
     * Built lazily on the first long press and reused afterwards; its OK and cancel listeners are
     * replaced on every show so they act on the most recently pressed position.
     */
    private CommonCenterDialog deleteDialog;
    /**
     * Used for resources, for inflating rows, for launching lead detail and for reaching the
     * current fragment's loading view.
     */
    BaseActivity activity;

    /**
     * getItemViewType returns these values, and ListView needs them within
     * 0..getViewTypeCount()-1; resolveViewType only ever returns viewTypeTask or viewTypeLegacy.
     */
    private final int viewTypeTask = 0;
    private final int viewTypeLegacy = 1;
    private final int viewTypeSpare = 2;

    /**
     * Passes a null cursor and false, so CursorAdapter starts without data and without the
     * auto-requery flag.
     */
    public NotifiTaskReminderAdapter(BaseActivity activity) {
        super(activity, null, false);
        this.activity = activity;
    }

    /**
     * Fills the task layout. Row views are recycled, so each branch below sets or clears every
     * view it touches, otherwise text from an earlier row would remain.
     */
    private void bindTaskReminderView(View view, Cursor cursor, NotifiTaskReminderItem item) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The last row hides its divider; INVISIBLE keeps the divider's space, so the row height
        // stays the same as the other rows.
        if (cursor.getPosition() == cursor.getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // formatChatDate turns the update timestamp into display text; prefixing "" makes the
        // result a String for setText.
        holder.updateTime.setText("" + DateFormat.formatChatDate(item.updateTime));
        // An empty title shows the blank placeholder and also clears the notifier suffix, since
        // that suffix only makes sense after a title.
        if (TextUtils.isEmpty(item.notificationTitle)) {
            holder.leadTitle.setText(activity.getResources().getString(R.string.blank_character));
            holder.notifyBySomeoneView.setText("");
        } else {
            // Only type ids 20, 26 and 16 can show the admin's first name. When the name is
            // non-empty, the leading space keeps it apart from the title text.
            if (item.notificationTypeId == 20
                    || item.notificationTypeId == 26
                    || item.notificationTypeId == 16) {
                if (!item.adminFirstName.equals("")) {
                    holder.notifyBySomeoneView
                            .setText(" " + this.mContext.getResources().
                                    getString(R.string.notification_notify_by_someone, item.adminFirstName));
                } else {
                    holder.notifyBySomeoneView.setText("");
                }
            } else{
                holder.notifyBySomeoneView.setText("");
            }
            holder.leadTitle.setText(item.notificationTitle);
        }

        String leadName = "";
        // An empty lead name falls back to the blank placeholder; any other name is shortened by
        // NotificationUtil.ellipsize before it is shown.
        if (TextUtils.isEmpty(item.leadName)) {
            leadName = activity.getResources().getString(R.string.blank_character);
        } else {
            leadName = NotificationUtil.ellipsize(item.leadName);
        }

        // For ids 16 and 21 with a description, the name and description are joined, e.g. "Ann"
        // and "Call back" become "Ann | Call back", and the pipe is tinted by highlightSeparator.
        // Only the name part is ellipsized.
        if (item.notificationTypeId == 16
                || item.notificationTypeId == 21) {
            if(TextUtils.isEmpty(item.description)) {
                holder.leadName.setText(leadName);
            } else{
                String leadNameStr = leadName + " " + "|" + " " + item.description;
                holder.leadName.setText(highlightSeparator(leadNameStr));
            }
        } else {
            holder.leadName.setText(leadName);
        }

        // Ids 16, 21 and 26 show a location label followed by the location. Other ids show the
        // task type with a colon and then the description, e.g. "Call:" followed by " Follow up".
        if (item.notificationTypeId == 16
                || item.notificationTypeId == 21
                || item.notificationTypeId == 26) {
            holder.typeView.setText(EstateApplication.getContext().getString(R.string.notification_task_reminder_location));
            if (TextUtils.isEmpty(item.location)) {
                holder.descView.setText(activity.getResources().getString(R.string.blank_character));
            } else {
                holder.descView.setText(" " + item.location);
            }
        } else {
            if (!TextUtils.isEmpty(item.taskType)) {
                holder.typeView.setText(item.taskType + ":");
            } else {
                holder.typeView.setText("");
            }

            if (TextUtils.isEmpty(item.description)) {
                holder.descView.setText(activity.getResources().getString(R.string.blank_character));
            } else {
                holder.descView.setText(" " + item.description);
            }
        }

        // Both times start as the placeholder. A stored time of 0 keeps the placeholder; otherwise
        // a non-empty preformatted string from the row wins over formatOrdinalDate of the raw
        // value.
        String endTime = activity.getResources().getString(R.string.blank_character);
        String startTime = activity.getResources().getString(R.string.blank_character);
        if (item.startTime != 0) {
            if (item.startTimeStr.equals("")) {
                startTime = DateFormat.formatOrdinalDate(item.startTime);
            } else {
                startTime = item.startTimeStr;
            }
        }

        if (item.taskTime != 0) {
            if (item.taskTimeStr.equals("")) {
                endTime = DateFormat.formatOrdinalDate(item.taskTime);
            } else {
                endTime = item.taskTimeStr;
            }
        }
        // Ids 16 and 21 show the start time, and ids 20, 26 and 22 show the task time (endTime).
        // The two colour resources separate 16, 20 and 26 from 21 and 22.
        if (item.notificationTypeId == 16) {
            holder.timeView.setTextColor(activity.getResources().getColor(R.color.common_color_f0454c));
            holder.timeView.setText(startTime);
        } else if (item.notificationTypeId == 21) {
            holder.timeView.setTextColor(activity.getResources().getColor(R.color.common_color_a0a3af));
            holder.timeView.setText(startTime);
        } else if (item.notificationTypeId == 20
                || item.notificationTypeId == 26) {
            holder.timeView.setTextColor(activity.getResources().getColor(R.color.common_color_f0454c));
            holder.timeView.setText(endTime);
        } else if (item.notificationTypeId == 22) {
            holder.timeView.setTextColor(activity.getResources().getColor(R.color.common_color_a0a3af));
            holder.timeView.setText(endTime);
        }

        // The pipeline is shown only for ids 20 and 22. Its separator is hidden when the pipeline
        // is empty, so no dangling divider appears.
        if (item.notificationTypeId == 20
                || item.notificationTypeId == 22) {
            holder.separator.setVisibility(TextUtils.isEmpty(item.pipeline) ? View.GONE : View.VISIBLE);
            holder.leadPipelineView.setText(item.pipeline);
        } else {
            holder.leadPipelineView.setText("");
            holder.separator.setVisibility(View.GONE);
        }

        // set view background
        if (item.id > SettingManager.getInstance().
                getNotificationBeforeMaxId(NotificationHeaderTypeEnum.REMINDER.getName()) && item.listFlag == 1) {
            // Uses the unread background only when the row id is above the stored max id for the
            // REMINDER header and the task_reminder_unread column is 1. With a stored max of 100,
            // id 105 with flag 1 is unread; id 105 with flag 0, or id 90 with flag 1, is not.
            holder.itemLayout.setBackgroundDrawable(activity.getResources().
                    getDrawable(R.drawable.notification_layout_unread_bg_selector));
        } else {
            holder.itemLayout.setBackgroundDrawable(activity.getResources().
                    getDrawable(R.drawable.notification_layout_bg_selector));
        }

        // Listeners are rebound on every bind because a recycled view now shows a different item
        // and position.
        bindClickListeners(holder, item, cursor.getPosition());
    }

    /**
     * Fills the older layout with title, description and update time, using the same divider and
     * unread rules as the task layout but with no per-type branches.
     */
    private void bindOldView(View view, Cursor cursor, NotifiTaskReminderItem item) {
        ViewHolderOld holder = (ViewHolderOld) view.getTag();

        if (cursor.getPosition() == cursor.getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        holder.timeView.setText("" + DateFormat.formatChatDate(item.updateTime));
        if (TextUtils.isEmpty(item.description)) {
            holder.contentView.setText(activity.getResources().getString(R.string.blank_character));
        } else {
            holder.contentView.setText(item.description);
        }
        if (TextUtils.isEmpty(item.notificationTitle)) {
            holder.titleView.setText(activity.getResources().getString(R.string.blank_character));
        } else {
            holder.titleView.setText(item.notificationTitle);
        }

        // set view background
        if ((item.id > SettingManager.getInstance().getNotificationBeforeMaxId(NotificationHeaderTypeEnum.REMINDER.getName()))
                && item.listFlag == 1) {
            holder.itemLayout.setBackgroundDrawable(activity.getResources().
                    getDrawable(R.drawable.notification_layout_unread_bg_selector));
        } else {
            holder.itemLayout.setBackgroundDrawable(activity.getResources().
                    getDrawable(R.drawable.notification_layout_bg_selector));
        }

        bindOldClickListeners(holder, item, cursor.getPosition());
    }

    /**
     * Rows with type id 26 do nothing on tap; every other id opens lead detail for the row's
     * leadId.
     */
    private void openLeadDetail(NotifiTaskReminderItem item) {
        if (item.notificationTypeId != 26) {
            LeadTabFragment.launchWithId(activity, item.leadId);
        }
    }

    /**
     * Shows the loading view unless it is already visible, then asks the server to delete the
     * notification for the current user. Loading is hidden when the response arrives, whatever the
     * outcome.
     */
    private void deleteTaskReminder(final int position) {
        if (!activity.getCurrentFragment().isLoadingVisible()) {
            activity.getCurrentFragment().showLoadingView();
        }
        // The id is resolved now from the row at the position captured when the row was bound, so
        // the local delete uses the same id that was sent to the server.
        final long itemId = getItem(position).id;
        ServiceProvider.deleteNotification(itemId, ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId(), new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue result) {
                activity.getCurrentFragment().hideLoadingView();
                if (Methods.noError(result)) {
                    // The local row is removed only after the server reports no error, and on the
                    // UI thread. The id captured before the request is used.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            NotifiTaskReminderUtil.deleteById(String.valueOf(itemId));
                            Methods.showToast(R.string.notification_delete_item_success, false);
                        }
                    });
                } else {
                    // An error result leaves the local row in place and only shows the failure
                    // toast.
                    Methods.showToast(R.string.notification_delete_item_fail, false);
                }
            }
        });
    }

    /**
     * Builds an item from the cursor's current row. getColumnIndexOrThrow sits outside the try, so
     * a missing column throws IllegalArgumentException to the caller. A failure while reading
     * values is printed and turns into a null return.
     */
    private NotifiTaskReminderItem readItem(Cursor cursor) {
        int columnIndexId = cursor.getColumnIndexOrThrow("id");
        int columnIndexLeadId = cursor.getColumnIndexOrThrow("new_lead_id");
        int columnIndexLeadName = cursor.getColumnIndexOrThrow("new_lead_name");
        int columnIndexUpdateTime = cursor.getColumnIndexOrThrow("update_time");
        int columnTitle = cursor.getColumnIndexOrThrow("task_reminder_title");
        int columnDesc = cursor.getColumnIndexOrThrow("task_reminder_desc");
        int columnTaskType = cursor.getColumnIndexOrThrow("task_reminder_type");
        int columnNotificationType = cursor.getColumnIndexOrThrow("notification_type_id");
        int columnLocation = cursor.getColumnIndexOrThrow("task_reminder_location");
        int columnListFlag = cursor.getColumnIndexOrThrow("task_reminder_unread");
        int columnTaskTime = cursor.getColumnIndexOrThrow("task_reminder_time");
        int columnStartTime = cursor.getColumnIndexOrThrow("appointment_time");
        int columnAdminFirstName = cursor.getColumnIndexOrThrow("admin_first_name");
        int columnStartTimeStr = cursor.getColumnIndexOrThrow("start_time_str");
        int columnTaskTimeStr = cursor.getColumnIndexOrThrow("task_time_str");
        int columnLeadPipeline = cursor.getColumnIndexOrThrow("lead_pipeline");
        try {
            // Time columns are read as longs; a 0 in task_reminder_time or appointment_time is
            // what bindTaskReminderView treats as no time.
            long itemId = cursor.getLong(columnIndexId);
            long leadId = cursor.getLong(columnIndexLeadId);
            String leadName = cursor.getString(columnIndexLeadName);
            long updateTime = cursor.getLong(columnIndexUpdateTime);
            String title = cursor.getString(columnTitle);
            String desc = cursor.getString(columnDesc);
            String taskType = cursor.getString(columnTaskType);
            int notificationTypeId = cursor.getInt(columnNotificationType);
            String location = cursor.getString(columnLocation);
            int listFlag = cursor.getInt(columnListFlag);
            long taskTime = cursor.getLong(columnTaskTime);
            long startTime = cursor.getLong(columnStartTime);
            String adminFirstName = cursor.getString(columnAdminFirstName);
            String taskTimeStr = cursor.getString(columnTaskTimeStr);
            String startTimeStr = cursor.getString(columnStartTimeStr);
            NotifiTaskReminderItem item = new NotifiTaskReminderItem();
            item.id = itemId;
            item.leadId = leadId;
            item.leadName = leadName;
            item.updateTime = updateTime;
            item.notificationTitle = title;
            item.description = desc;
            item.taskType = taskType;
            item.notificationTypeId = notificationTypeId;
            item.location = location;
            item.listFlag = listFlag;
            item.taskTime = taskTime;
            item.startTime = startTime;
            item.adminFirstName = adminFirstName;
            item.taskTimeStr = taskTimeStr;
            item.startTimeStr = startTimeStr;
            // The pipeline column is read straight into the item, unlike the other fields, which
            // go through locals first.
            item.pipeline = cursor.getString(columnLeadPipeline);
            return item;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Tints only the first '|' by spanning [index, index + 1). In "Ann | Call" the pipe is at
     * index 4, so characters 4 to 5 are coloured. Text without a pipe comes back as an unstyled
     * SpannableString.
     */
    private SpannableString highlightSeparator(String leadName) {
        int separatorIndex = leadName.indexOf("|");
        SpannableString spannable = new SpannableString(leadName);
        if (separatorIndex >= 0) {
            spannable.setSpan(new ForegroundColorSpan(activity.getResources().
                            getColor(R.color.common_color_e1e2e6)), separatorIndex, separatorIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return spannable;
    }

    /**
     * Tap opens lead detail and logs a Firebase event. Long press returns true to consume the
     * gesture, so a normal click does not also fire.
     */
    private void bindClickListeners(ViewHolder holder, final NotifiTaskReminderItem item, final int pos) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLeadDetail(item);
                GaProvider.logFirebaseEvent("Chime_notification", "Notif_taskreminder_clicktask");
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showDeleteConfirm(pos);
                return true;
            }
        });
    }

    /**
     * In the older layout a tap always launches lead detail, with no type-id check and no
     * analytics event.
     */
    private void bindOldClickListeners(ViewHolderOld holder, final NotifiTaskReminderItem item, final int pos) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeadTabFragment.launchWithId(activity, item.leadId);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDeleteConfirm(pos);
                return true;
            }
        });
    }

    /**
     * Body, hidden title and OK text are set only when the dialog is first built. The listeners
     * are set on every call so the OK action deletes the position passed in this time.
     */
    private void showDeleteConfirm(final int pos) {
        if (deleteDialog == null) {
            deleteDialog = new CommonCenterDialog(activity);
            deleteDialog.setBody(activity.getResources().getString(R.string.notification_delete_item));
            deleteDialog.setTitleVisible(false);
            deleteDialog.setOkText(activity.getResources().getString(R.string.delete_action));
        }
        deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                // Deletion runs first, then one Google Analytics event and one Firebase event are
                // logged for the confirmed delete.
                deleteTaskReminder(pos);
                GaProvider.trackEventWithLabel("Chime_Notifications", "Task Reminder", "Delete Task Reminder");
                GaProvider.logFirebaseEvent("Chime_notification", "Notif_taskreminder_delete");
            }
        });
        deleteDialog.setOnCancelClickListener(new CommonCenterDialog.IOnCancelCLickListener() {
            @Override
            public void onCancel() {
                // Cancel dismisses the dialog explicitly and logs a separate cancel event; the
                // dialog object stays cached for the next long press.
                deleteDialog.dismiss();
                GaProvider.trackEventWithLabel("Chime_Notifications", "Task Reminder", "Delete Task Reminder_Cancel");
            }
        });
        deleteDialog.show();
    }

    /**
     * CursorAdapter hands in the cursor already moved to this row, so getItemViewType finds the
     * cursor in place and does not move it.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NotifiTaskReminderItem item = this.readItem(cursor);
        if (getItemViewType(cursor.getPosition()) == viewTypeLegacy) {
            bindOldView(view, cursor, item);
        } else {
            bindTaskReminderView(view, cursor, item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Moves the shared mCursor only when it is on another row, because resolveViewType reads
        // whatever row the cursor currently points at. Calling this for another position therefore
        // changes the cursor's position.
        if (mCursor.getPosition() != position) mCursor.moveToPosition(position);
        return resolveViewType(mCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The holder stored in the tag is the one that bindView later casts. The view type decides
        // both the layout and the holder class, so a view never pairs with the wrong holder.
        int viewType = getItemViewType(cursor.getPosition());
        View retval;

        if (viewType == viewTypeTask) {
            // Inflating with a null root means layout params on the layout's root element are not
            // applied from a parent.
            retval = LayoutInflater.from(activity).inflate(R.layout.notification_task_reminder_item_layout, null);
            retval.setTag(new ViewHolder(retval));
        } else {   // viewTypeLegacy and others
            retval = LayoutInflater.from(activity).inflate(R.layout.notification_fragment_item, null);
            retval.setTag(new ViewHolderOld(retval));
        }
        return retval;
    }

    @Override
    public NotifiTaskReminderItem getItem(int position) {
        // CursorAdapter's getItem moves its cursor to the position and returns it, or returns null
        // when it has no valid data. The position check guards against a move that did not reach
        // the row. Each call builds a new item from the row.
        final Cursor cursor = (Cursor) super.getItem(position);
        if (cursor != null && position == cursor.getPosition()) {
            return readItem(cursor);
        }
        return null;
    }

    /**
     * Caches the views of notification_fragment_item so the older layout is bound without repeated
     * findViewById calls.
     */
    public static class ViewHolderOld {
        public View itemView;
        public RelativeLayout itemLayout;
        public TextView titleView;
        public TextView timeView;
        public TextView contentView;
        public View divider;

        public ViewHolderOld(View view) {
            itemView = view;
            itemLayout = (RelativeLayout) view.findViewById(R.id.notification_item_layout);
            titleView = (TextView) view.findViewById(R.id.notification_title);
            timeView = (TextView) view.findViewById(R.id.notification_time);
            contentView = (TextView) view.findViewById(R.id.notification_text);
            divider = view.findViewById(R.id.item_division_line);
        }
    }

    /**
     * Caches the views of the task reminder layout. The private fields are still reachable from
     * the enclosing adapter because this is a nested class.
     */
    public static class ViewHolder {
        public View itemView;
        public RelativeLayout itemLayout;
        public TextView updateTime;
        public TextView leadTitle;
        public TextView leadName;
        public TextView typeView;
        public TextView descView;
        public TextView timeView;
        public View divider;

        private TextView notifyBySomeoneView;
        private TextView leadPipelineView;
        private View separator;

        public ViewHolder(View view) {
            itemView = view;
            itemLayout = (RelativeLayout) view.findViewById(R.id.notifi_task_reminder_item_layout);
            leadTitle = (TextView) view.findViewById(R.id.lead_title);
            updateTime = (TextView) view.findViewById(R.id.notification_update_time);
            leadName = (TextView) view.findViewById(R.id.notification_lead_name);
            typeView = (TextView) view.findViewById(R.id.notification_type);
            descView = (TextView) view.findViewById(R.id.notification_desc);
            timeView = (TextView) view.findViewById(R.id.notification_time);
            divider = view.findViewById(R.id.item_division_line);
            notifyBySomeoneView = (TextView) view.findViewById(R.id.notification_notify_by_someone);
            leadPipelineView = (TextView) view.findViewById(R.id.notification_lead_pipeline);
            separator = view.findViewById(R.id.separator);
        }
    }

    /**
     * Reads notification_type_id from the cursor's current row. Ids 2, 5 and 6 map to the older
     * layout, and every other value, including any unlisted id, maps to the task layout.
     */
    public int resolveViewType(Cursor cursor) {
        int columnNotificationType = cursor.getColumnIndexOrThrow("notification_type_id");
        int notificationTypeId = cursor.getInt(columnNotificationType);
        if (notificationTypeId == 2 || notificationTypeId == 6 || notificationTypeId == 5) {
            return viewTypeLegacy;
        } else {
            return viewTypeTask;
        }
    }

    /**
     * Two types match the two layouts. ListView keeps a separate recycle pool for each type, so a
     * recycled view always carries the holder its layout expects.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
}

/*
 * Renders TaskInfo rows in the follow-ups list and handles their swipe menu and taps. onBindMenu
 * fills the menu row from FollowUpsUtil.buildMenuItems using the task's way and type, then binds
 * the row content. onMenuClick dispatches on the tapped item's title tag, either to FollowUpsUtil
 * requests or to the email, call, message, chat and edit screens. For reminder-way tasks, email
 * marks the row deleted at once, while call, message and chat do so from their result callbacks.
 * The LogCallFragmentContainer acts as the host for opened screens and as the fragment whose
 * loading view and reload the util methods use.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.people.lead.communication.PeopleActivityUtil;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.DialerCallResultDialog;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallFragmentContainer;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallUtil;
import com.meltavex.estate.android.people.lead.util.CallMsgInterfaceUtil;
import com.meltavex.estate.android.people.lead.util.VirtualNumUtil;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.task.EditLeadTaskFragment;
import com.meltavex.estate.android.transaction.task.LeadTaskFinishWay;
import com.meltavex.estate.android.transaction.task.TaskFromType;
import com.meltavex.estate.android.transaction.task.TaskInfo;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.view.recyclerView.RvBaseEventRender;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemBuilder;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds only TaskInfo items, as getEventClass reports.
 */
public class FollowupsEventRender extends RvBaseEventRender<TaskInfo> {
    private LogCallFragmentContainer logCallContainer;
    private FollowupsTaskAdapter adapter;
    private View rootView;

    /**
     * The container is stored once and serves both as the host activity source and as the
     * BaseFragment passed to FollowUpsUtil.
     */
    public FollowupsEventRender(LogCallFragmentContainer context, View rootView, FollowupsTaskAdapter adapter) {
        this.logCallContainer = context;
        this.adapter = adapter;
        this.rootView = rootView;
    }

    @Override
    public Class<TaskInfo> getEventClass() {
        return TaskInfo.class;
    }

    @Override
    public void onMenuClick(int position, String tag, List<TaskInfo> list) {
        // Each tag is a MenuItemDesc title built by FollowUpsUtil.buildMenuItems, so a renamed
        // title there must be renamed here as well.
        if (tag.equals("FinishTask")) {
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Outside", "Click Finish");
            // Smart-plan tasks use a separate finish request; the other finish request also passes
            // true.
            if (TaskFromType.isSmartPlan(list.get(position).type)) {
                FollowUpsUtil.finishSmartPlanTask(list.get(position), position, adapter, logCallContainer);
            } else {
                FollowUpsUtil.finishTask(list.get(position), position, adapter, logCallContainer);
            }
        } else if (tag.equals("SendEmail")) {
            // Opens the email screen addressed to the lead's single stored email, with the task's
            // template id.
            final TaskInfo info = list.get(position);
            EmailUtil.openEmailEntry(logCallContainer.getHostActivity(), info.leadId, new String[]{info.leadEmail}, info.emailTemplateId);
            // A reminder task is marked deleted as soon as the email screen opens, without waiting
            // for the email to be sent.
            if (info.way == LeadTaskFinishWay.REMINDER.value) {
                markItemDeleted(position);
            }
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Outside", "Click Email");
        } else if (tag.equals("CallAction")) {
            final TaskInfo task = list.get(position);
            // The call starts only if the lead has a first name; otherwise the tap does nothing.
            if (!TextUtils.isEmpty(task.leadFirstName)) {
                VirtualNumUtil.checkPermissionAndCall(logCallContainer.getHostActivity(), rootView, task.leadId, task.toFamilyList(), new CallMsgInterfaceUtil.CallInterface() {
                    @Override
                    public void onCallResult(int callStatus, String phoneNum) {
                        // Builds the logged name from whichever parts exist. For example, "Ann"
                        // and "Lee" give "Ann Lee", while "Ann" alone gives "Ann".
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(task.leadFirstName)) {
                            builder.append(task.leadFirstName);
                        }
                        if (!TextUtils.isEmpty(task.leadLastName)) {
                            builder.append(" ");
                            builder.append(task.leadLastName);
                        }
                        // Every call result is logged against the lead with the dialled number and
                        // status.
                        LogCallUtil.logCall(logCallContainer, task.leadId, builder.toString(), phoneNum, callStatus);
                        if (task.way == LeadTaskFinishWay.REMINDER.value) {
                            markItemDeleted(task);
                        }
                    }

                    @Override
                    public void onCallDataResult(int callStatus, String phoneNum, JsonObject data) {
                        // The result dialog appears only when data came back. A status of "failed"
                        // is passed to the dialog as its flag.
                        if (data != null) {
                            long callRecordId = data.getNum("callRecordId");
                            String status = data.getString("status");
                            DialerCallResultDialog dialog = new DialerCallResultDialog(VarComponent.getAppActivity(),
                                    false, task.leadId, task.leadName, callRecordId, "failed".equals(status));
                            dialog.populateCallRecord();
                            dialog.show();
                        }
                        if (task.way == LeadTaskFinishWay.REMINDER.value) {
                            markItemDeleted(task);
                        }
                    }
                });
            }
        } else if (tag.equals(logCallContainer.getHostActivity().getString(R.string.edit_action))) {
            final TaskInfo info = list.get(position);
            // Rapid repeat taps return before the edit screen opens, so a double tap cannot open
            // two editors.
            if (ClickUtil.isFastClick()) {
                return;
            }
            EditLeadTaskFragment.startWithTask(logCallContainer.getHostActivity(), info, info.leadId);
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Outside", "Click Edit");
        } else if (tag.equals("SendMeaasgeAction")) {
            final TaskInfo task = list.get(position);
            // Like the call action, messaging requires a non-empty first name.
            if (!TextUtils.isEmpty(task.leadFirstName)) {
                VirtualNumUtil.sendLeadMessageWithView(logCallContainer.getHostActivity(), rootView, task.nimAccid, task.leadId, task.leadFirstName, task.leadLastName, task.toFamilyList(),
                        new CallMsgInterfaceUtil.MessageInterface() {
                            @Override
                            public void onMessageResult(int status, String brokenDownTime) {
                                if (task.way == LeadTaskFinishWay.REMINDER.value) {
                                    markItemDeleted(task);
                                }
                            }
                        });
            }
        } else if (tag.equals("SendChatAction")) {
            final TaskInfo task = list.get(position);
            // Builds the chat title from the name parts, adding a space only when a first name
            // came before the last name. "Lee" alone gives "Lee", not " Lee".
            StringBuffer buffer = new StringBuffer();
            if (!TextUtils.isEmpty(task.leadFirstName)) {
                buffer.append(task.leadFirstName);
            }
            if (!TextUtils.isEmpty(task.leadLastName)) {
                buffer.append(buffer.length() > 0 ? (" " + task.leadLastName) : task.leadLastName);
            }
            // Chat opens only when at least one name part exists.
            if (!TextUtils.isEmpty(buffer.toString())) {
                SessionHelper.startP2PChat(logCallContainer.getHostActivity(), task.nimAccid, buffer.toString(), ChatSessionEnum.AGENT_TO_LEAD.ordinal());
                // A chat activity is recorded for the lead. Only success marks a reminder task
                // deleted; failure is ignored.
                PeopleActivityUtil.getInstance().addChatActivity(logCallContainer.getHostActivity(), task.leadId, task.leadFirstName, new PeopleActivityUtil.IAddActivityInterface() {
                    @Override
                    public void onSuccess() {
                        if (task.way == LeadTaskFinishWay.REMINDER.value) {
                            markItemDeleted(task);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        } else if (tag.equals("DelayTime")) {
            // The postpone dialog and request are handled in FollowUpsUtil, which reloads the list
            // on success.
            FollowUpsUtil.postponeTask(position, adapter, logCallContainer);
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Outside", "Click Date");
        } else if (tag.equals("DeleteTask")) {
            FollowUpsUtil.deleteTask(position, adapter, logCallContainer);
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Outside", "Click Delete");
        }
    }

    /**
     * Rebuilds the menu row from scratch on every bind.
     */
    private void fillMenu(Context context, LinearLayout menuLayout, int type, int tasktype) {
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList<MenuItemDesc> items = FollowUpsUtil.buildMenuItems(type, tasktype);
        ArrayList<View> list = new ArrayList<>();
        MenuItemBuilder builder = new MenuItemBuilder();
        // One MenuItemBuilder is reused, with its description replaced before each buildView call.
        for (int i = 0; i < items.size(); i++) {
            builder.setDesc(items.get(i));
            list.add(builder.buildView(context));
        }
        // Zero width with weight 1 makes every menu item take an equal share of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        // Old items are removed first so a rebound row does not accumulate menu items.
        menuLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            menuLayout.addView(list.get(i), params);
        }
    }

    @Override
    public void onBindMenu(View menu, int position, List<TaskInfo> tasks) {
        // The menu is chosen by the task's way and its type, so placeholder rows get a menu from
        // their default field values.
        final TaskInfo task = tasks.get(position);
        fillMenu(logCallContainer.getHostActivity(), (LinearLayout) menu.findViewById(R.id.menuLayout), task.way, task.type);
        // Row content is bound on the same view as the menu, so that view must contain the row's
        // ids as well as menuLayout.
        FollowUpsUtil.bindTaskItem(position, menu, tasks);
    }

    @Override
    public void onItemClick(int position, List<TaskInfo> list) {
        // Only task rows react to taps; the placeholder row ignores them.
        if (list.get(position).itemBaseType == 3) {
            GaProvider.trackEventWithLabel("Chime_Task", "Task List Outside", "Click A Task");
            toggleMenu(position);
        }
    }
}

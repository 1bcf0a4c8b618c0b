/*
 * A task editor screen that runs in one of five modes chosen by the actionType extra. Modes 1 and
 * 2 create or edit a transaction task and its assignee, modes 3 and 5 create or update a task's
 * text only, and mode 4 edits a template task's name and role. onCreate reads the extras, then
 * initViews and initContent set up the screen for that mode. onStart plays the entrance animation,
 * which in turn binds the listeners. Edits go into the shared taskInfo and memberItems. Tapping
 * the finish icon sends the request for the current mode, broadcasts the matching action and
 * closes the screen.
 */
package com.meltavex.estate.android.transaction.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.login.RoleType;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.templates.SelectTemplateFragment;
import com.meltavex.estate.android.templates.TemplateTask;
import com.meltavex.estate.android.transaction.member.MemberFragmentItem;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.AdapterView;
import com.meltavex.estate.android.view.HListView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Each mode decides which views show, what the finish icon submits and which broadcast is sent, so
 * a new mode must be handled in initViews, initContent and onClick.
 */
public class TaskEditActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout selectTemplateView;
    private ImageView finishIcon;
    private RelativeLayout taskEditRoot;
    private FrameLayout viewOver;
    private FrameLayout taskEditFrame;
    private EditText contentEdit;

    /**
     * 1 new transaction task, 2 edit transaction task, 3 createTask, 4 template task, 5
     * updateTaskContent; 0 when the extras are absent.
     */
    private int actionType;

    private LinearLayout assignLayout;
    private TextView assignHintText;
    private TextView assignText;

    private HListView roleMemberListView;
    private TaskRoleAdapter roleAdapter;

    /**
     * The list the role adapter shows. In mode 4 it holds one entry per role. Otherwise it holds
     * the server's visible members, and the click listener and parseVisibleMembers change their
     * selected flags in place.
     */
    private List<MemberFragmentItem> memberItems;
    private long transactionId;
    private String transactionName;
    /**
     * Holds the task being edited. The text watcher keeps content in sync and the member click
     * listener sets the assignee, so the submit methods read from here rather than from the views.
     */
    private TaskInfo taskInfo = new TaskInfo();
    /**
     * The assignee and content passed in at start. Mode 2 compares against them to decide whether
     * anything changed and which action to broadcast.
     */
    private long originalAssignedId;
    private String originalContent;

    /**
     * Set to true by AssignTaskResponse when an assign request succeeds.
     */
    boolean assignSucceeded = false;

    /**
     * Closes this editor when a "finish_self_action" broadcast arrives; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "finish_self_action".equals(intent.getAction())) {
                TaskEditActivity.this.finish();
            }
        }
    };

    /**
     * Mode 3. Sends the transaction id and current text to addLeadTask. A non-object response, an
     * error or a missing "data" object leaves the editor open. On success it parses the new task,
     * broadcasts it in a one-element list under "new_task", hides the keyboard and finishes.
     */
    private void createTask() {
        this.showLoadingView();
        ServiceProvider.addLeadTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                TaskEditActivity.this.hideLoading();
                if (!(response instanceof JsonObject)) {
                    return;
                }
                JsonObject respObject = (JsonObject) response;
                if (Methods.noError(respObject) == false) {
                    return;
                }
                JsonObject dataObj = respObject.getJsonObject("data");
                if (dataObj == null) {
                    return;
                }

                Intent intent = new Intent("add_task_action");
                // This local TaskInfo shadows the field, so the edited taskInfo stays untouched;
                // only the parsed server copy is broadcast.
                TaskInfo taskInfo = new TaskInfo();
                taskInfo.parseInfo(dataObj);
                ArrayList<TaskInfo> newTasks = new ArrayList<TaskInfo>();
                newTasks.add(taskInfo);
                intent.putExtra("new_task", newTasks);
                TaskEditActivity.this.sendBroadcast(intent);
                InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                m.hideSoftInputFromWindow(finishIcon.getWindowToken(), 0);
                finish();
            }
        }, transactionId, contentEdit.getText().toString());
    }

    /**
     * Mode 1. Sends taskInfo.content and taskInfo.assignMemberId, which is 0 when no member was
     * picked. On success it broadcasts "add_task_action" with no extras, so receivers must reload.
     */
    private void submitNewTask() {
        showLoadingView();
        ServiceProvider.addTransactionTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoading();
                if (response instanceof JsonObject && Methods.noError((JsonObject) response)) {
                    Methods.hideSoftInput(contentEdit);
                    Intent i = new Intent();
                    i.setAction("add_task_action");
                    TaskEditActivity.this.sendBroadcast(i);
                    finish();
                }
            }
        }, transactionId, taskInfo.content, taskInfo.assignMemberId);
    }

    /**
     * Mode 2, reached only after onClick finds a change.
     */
    private void submitTaskUpdate() {
        showLoadingView();
        ServiceProvider.editTransactionTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoading();
                if (response instanceof JsonObject && Methods.noError((JsonObject) response)) {
                    Methods.hideSoftInput(contentEdit);
                    Intent i = new Intent();
                    // A changed assignee yields "assign_task_action" with no extras. For example,
                    // an original 12 and a current 12 yield "update_task_action" carrying the new
                    // content and task id.
                    if (taskInfo.assignMemberId != originalAssignedId) {
                        i.setAction("assign_task_action");
                    } else {
                        i.setAction("update_task_action");
                        i.putExtra("task_content", taskInfo.content);
                        i.putExtra("task_id", taskInfo.id);
                    }
                    TaskEditActivity.this.sendBroadcast(i);
                    finish();
                }
            }
        }, taskInfo.id, taskInfo.content, taskInfo.assignMemberId);
    }

    /**
     * Fetches the transaction's members and hands the "data" object to parseVisibleMembers. The
     * loading view is hidden even when the response is not an object or carries an error.
     */
    private void loadAssignableMembers() {
        this.showLoadingView();
        INetResponse loadMembersResponse = new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                TaskEditActivity.this.hideLoading();
                if (!(response instanceof JsonObject)) {
                    return;
                }
                JsonObject root = (JsonObject) response;
                if (Methods.noError(root)) {
                    JsonObject data = root.getJsonObject("data");
                    parseVisibleMembers(data);
                }
            }
        };
        ServiceProvider.listTransactionMembers(transactionId, loadMembersResponse);
    }

    /**
     * Fills the views for the current mode and must run after initViews, because it uses the views
     * that method looks up.
     */
    private void initContent() {
        if (actionType == 4) {
            if (templateTask != null && !TextUtils.isEmpty(templateTask.taskName)) {
                contentEdit.setText(templateTask.taskName);
                // Puts the cursor after the prefilled name.
                contentEdit.setSelection(templateTask.taskName.length());
                finishIcon.setEnabled(true);
            } else {
                finishIcon.setEnabled(false);
            }
            // The adapter and list are reused if present and cleared rather than replaced, so the
            // adapter keeps the same list.
            if (roleAdapter == null) {
                roleAdapter = new TaskRoleAdapter(this);
            }
            if (memberItems == null) {
                memberItems = new ArrayList<MemberFragmentItem>();
            } else {
                memberItems.clear();
            }
            // Roles with a type of 0 or below are skipped and never appear as choices.
            for (RoleType role : RoleType.values()) {
                if (role.type > 0) {
                    MemberFragmentItem item = new MemberFragmentItem();
                    // In this mode memberUserId holds the role's type code, not a user id.
                    item.memberUserId = role.type;
                    item.headUrl = null;
                    item.roleName = role.value;
                    memberItems.add(item);
                }
            }
            roleMemberListView.setAdapter(roleAdapter);
            roleAdapter.setMembers(memberItems);
        } else if (actionType == 3
                || actionType == 5) {
            if (!TextUtils.isEmpty(taskInfo.content)) {
                contentEdit.setText(taskInfo.content);
                finishIcon.setEnabled(true);
            } else {
                finishIcon.setEnabled(false);
            }
        } else {
            // Modes 1 and 2 attach an empty adapter now; it gets its rows later, when
            // refreshAssignText calls setMembers after the members load.
            roleAdapter = new TaskRoleAdapter(TaskEditActivity.this);
            memberItems = new ArrayList<MemberFragmentItem>();
            this.roleMemberListView.setAdapter(roleAdapter);
            loadAssignableMembers();
            // Mode 1 starts with the icon disabled until text is typed. Mode 2 enables it only if
            // the passed content is non-empty, otherwise the state from initViews stays.
            if (actionType == 1) {
                finishIcon.setEnabled(false);
            } else if (actionType == 2) {
                if (!TextUtils.isEmpty(taskInfo.content)) {
                    contentEdit.setText(taskInfo.content);
                    contentEdit.setSelection(taskInfo.content.length());
                    finishIcon.setEnabled(true);
                }
            }
        }
    }

    /**
     * Called from playEntranceAnimation, so it runs on each onStart.
     */
    private void bindListeners() {
        taskEditRoot.setOnClickListener(this);
        assignLayout.setOnClickListener(this);
        selectTemplateView.setOnClickListener(this);
        finishIcon.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon is enabled only while the text is non-empty. The text is copied into
                // taskInfo.content on every change, which the submit methods and the mode 2 change
                // check rely on.
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    finishIcon.setEnabled(false);
                } else {
                    finishIcon.setEnabled(true);
                }
                taskInfo.content = contentEdit.getText().toString();
            }
        });

        roleMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // In modes 1 and 2, tapping the selected member again clears the assignee back to
                // 0 and empty strings. In mode 4 a repeated tap falls to the else branch and the
                // item stays selected.
                if (memberItems.get(position).selected
                        && (actionType == 1 || actionType == 2)) {
                    memberItems.get(position).selected = false;
                    taskInfo.assignedId = 0;
                    taskInfo.assignMemberId = 0;
                    taskInfo.assignedFirstname = "";
                    taskInfo.assignedLastname = "";
                    taskInfo.assignedEmail = "";
                    taskInfo.assignedRole = 0;
                    taskInfo.assignedFlag = false;
                    refreshAssignText();
                } else {//若未选中
                    // Keeps a single selection: only the tapped position ends up selected.
                    for (int i = 0; i < memberItems.size(); i++) {
                        if (i != position) {
                            memberItems.get(i).selected = false;
                        } else {
                            memberItems.get(position).selected = true;
                        }
                    }
                    // Mode 4 records the choice only as the role name shown in assignText, which
                    // finishTemplateEdit later reads; taskInfo is left alone.
                    if (actionType == 4) {
                        assignText.setText(memberItems.get(position).roleName);
                    } else {
                        // The assignee id sent to the server is the member's record id, not the
                        // user id.
                        taskInfo.assignMemberId = memberItems.get(position).memberRecordId;
                        taskInfo.assignedFirstname = memberItems.get(position).firstName;
                        taskInfo.assignedLastname = memberItems.get(position).lastName;
                        taskInfo.assignedEmail = memberItems.get(position).email;
                        refreshAssignText();
                    }
                }
            }
        });
    }

    /**
     * Looks up the views and sets which parts show for the current mode. This runs before
     * initContent, so initContent may still re-enable the finish icon.
     */
    private void initViews() {
        taskEditRoot = (RelativeLayout) this.findViewById(R.id.task_edit_view);
        viewOver = (FrameLayout) this.findViewById(R.id.view_over);
        taskEditFrame = (FrameLayout) this.findViewById(R.id.task_edit_frame_layout);
        contentEdit = (EditText) this.findViewById(R.id.task_content_edit);

        selectTemplateView = (LinearLayout) this.findViewById(R.id.select_template_icon);
        finishIcon = (ImageView) this.findViewById(R.id.task_finish_icon);

        assignLayout = (LinearLayout) this.findViewById(R.id.assign_layout);
        assignHintText = (TextView) this.findViewById(R.id.assign_hint_text);
        assignText = (TextView) this.findViewById(R.id.assign_text);

        roleMemberListView = (HListView) this.findViewById(R.id.role_member_list_view);
        this.showLoadingWithFocus(taskEditRoot);

        taskEditFrame.setVisibility(View.VISIBLE);
        // Modes 3 and 5 hide the assignee picker. Modes 1, 3 and 5 start with the finish icon
        // disabled. Unknown modes hide the picker and leave the icon as laid out.
        switch (actionType) {
            case 4:
                selectTemplateView.setVisibility(View.GONE);
                assignLayout.setVisibility(View.VISIBLE);
                roleMemberListView.setVisibility(View.VISIBLE);
                break;
            case 3:
                assignLayout.setVisibility(View.GONE);
                roleMemberListView.setVisibility(View.GONE);
                finishIcon.setEnabled(false);
                break;
            case 5:
                assignLayout.setVisibility(View.GONE);
                roleMemberListView.setVisibility(View.GONE);
                finishIcon.setEnabled(false);
                break;
            case 1:
                assignLayout.setVisibility(View.VISIBLE);
                roleMemberListView.setVisibility(View.VISIBLE);
                finishIcon.setEnabled(false);
                break;
            case 2:
                assignLayout.setVisibility(View.VISIBLE);
                roleMemberListView.setVisibility(View.VISIBLE);
                break;
            default:
                assignLayout.setVisibility(View.GONE);
                roleMemberListView.setVisibility(View.GONE);
                break;
        }
        viewOver.setVisibility(View.GONE);
    }

    /**
     * Clears memberItems first, so a null data object or a missing "visible" array leaves an empty
     * list. Those two early returns skip refreshAssignText.
     */
    private void parseVisibleMembers(JsonObject data) {
        if (memberItems.size() > 0) memberItems.clear();
        if (data == null) return;
        JsonArray visibleMembers = data.getJsonArray("visible");
        if (visibleMembers == null) {
            return;
        }
        for (int j = 0; j < visibleMembers.size(); j++) {
            // Each array element is cast to JsonObject, so a non-object entry throws here.
            JsonObject memberObj = (JsonObject) visibleMembers.get(j);
            MemberFragmentItem mem = new MemberFragmentItem();
            mem.parseFromJson(memberObj);

            // An assignMemberId of 0 means no assignee, so no row is preselected. The matching row
            // gets selected, and its names and role are copied into taskInfo for display.
            if (taskInfo.assignMemberId > 0 && taskInfo.assignMemberId == mem.memberRecordId) {
                mem.selected = true;
                taskInfo.assignedFirstname = mem.firstName;
                taskInfo.assignedLastname = mem.lastName;
                taskInfo.assignedRole = mem.role;
            }
            memberItems.add(mem);
        }
        refreshAssignText();
    }

    /**
     * Posts to the UI thread, which makes it usable from network callbacks. It also pushes
     * memberItems into the adapter in both branches, so selection changes show up.
     */
    private void refreshAssignText() {
        TaskEditActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (taskInfo.assignMemberId > 0) {
                    assignHintText.setText(TaskEditActivity.this.getResources()
                            .getString(R.string.task_assign_text));
                    // For example, a first name "A" with last name "B" shows "A B", a first name
                    // alone shows "A " with a trailing space, and both empty show nothing under
                    // the assigned hint.
                    StringBuffer realName = new StringBuffer();
                    if (!TextUtils.isEmpty(taskInfo.assignedFirstname)) {
                        realName.append(taskInfo.assignedFirstname).append(" ");
                    }
                    if (!TextUtils.isEmpty(taskInfo.assignedLastname)) {
                        realName.append(taskInfo.assignedLastname);
                    }
                    assignText.setText(realName.toString());
                    roleAdapter.setMembers(memberItems);
                } else {
                    assignHintText.setText(TaskEditActivity.this.getResources()
                            .getString(R.string.task_assign_hint));
                    assignText.setText("");
                    roleAdapter.setMembers(memberItems);
                }
            }
        });
    }

    /**
     * editType 8 edits an existing template task and editType 4 adds one, each answered with its
     * own broadcast.
     */
    private void finishTemplateEdit() {
        if (editType == 8) {
            String name = contentEdit.getText().toString();
            String roleStr = assignText.getText().toString();
            // For example, with a template name "X" and role "R", clearing the name while keeping
            // "R" still counts as a change, because "" differs from "X". The empty name then falls
            // back to "X" in the broadcast below.
            boolean hasChanged = !(name.equals(templateTask.taskName)
                    && roleStr.equals(templateTask.assignedRoleStr));

            if (hasChanged) {
                Intent it = new Intent("intent_action_edit_temp_task");
                it.putExtra("name", TextUtils.isEmpty(name) ? templateTask.taskName
                        : name);
                it.putExtra("roleName", TextUtils.isEmpty(roleStr) ? templateTask.assignedRoleStr
                        : roleStr);
                this.sendBroadcast(it);
                finish();
            } else {
                finish();
            }
        } else if (editType == 4) {
            // Adding always broadcasts the raw text and role, even when they are empty.
            Intent intent = new Intent("intent_action_add_temp_task");
            intent.putExtra("name", contentEdit.getText().toString());
            intent.putExtra("roleName", assignText.getText().toString());
            this.sendBroadcast(intent);
            finish();
        } else {
            Logger.d("unsupport template operate");
        }
    }

    /**
     * Opens the editor for a new task of the transaction (task null, mode 1) or for editing task
     * (mode 2), with the extras onCreate reads.
     */
    public static void start(BaseActivity activity, TaskInfo task, long transactionId) {
        Bundle b = new Bundle();
        b.putInt("actionType", task == null ? 1 : 2);
        b.putLong("businessId", transactionId);
        if (task != null) {
            b.putString("transactionName", task.transactionName);
            b.putLong("taskId", task.id);
            b.putString("content", task.content);
            // Becomes originalAssignedId and the starting assignee in onCreate.
            b.putLong("assignedId", task.assignMemberId);
        }
        Intent it = new Intent(activity, TaskEditActivity.class);
        it.putExtras(b);
        activity.startActivity(it);
    }

    /**
     * Opens mode 4 with an edit type and the template task. It turns off the caller's animation
     * when the caller is a BaseActivity.
     */
    public static void startForTemplate(Context context, int type, TemplateTask tmpTask) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).setAnimationEnabled(false);
        Bundle b = new Bundle();
        b.putInt("actionType", 4);
        b.putInt("editType", type);
        b.putParcelable("tempTaskModel", tmpTask);

        Intent it = new Intent(context, TaskEditActivity.class);
        it.putExtras(b);
        context.startActivity(it);
    }

    private void playEntranceAnimation() {
        // A negative offset starts the frame 80dp above its place, so it slides down.
        final int taskEditViewTranslateY = -Methods.dpToPx(80);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(taskEditFrame, "alpha", 0f, 1f);
        alphaAnimator.setDuration(800);
        alphaAnimator.setInterpolator(new DecelerateInterpolator());

        ObjectAnimator tranlationAnimator = ObjectAnimator.ofFloat(taskEditFrame,
                "translationY", taskEditViewTranslateY, 0);
        tranlationAnimator.setDuration(800);
        tranlationAnimator.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // Fades in and slides down together over 800 ms. Once the animation ends, the text field
        // takes focus.
        animatorSet.play(tranlationAnimator).with(alphaAnimator);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                taskEditFrame.clearAnimation();
                contentEdit.requestFocus();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Listeners are bound only here, so clicks and text changes are not handled until onStart
        // has run.
        bindListeners();
    }

    /**
     * Mode 5. Sends the task id and current text to updateLeadTask, then broadcasts the new
     * content without a task id. Any failure leaves the editor open.
     */
    private void updateTaskContent() {
        showLoadingView();
        ServiceProvider.updateLeadTask(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                hideLoading();
                if (!(response instanceof JsonObject))
                    return;
                JsonObject respObject = (JsonObject) response;
                if (Methods.noError(respObject) == false) {
                    return;
                }
                Intent i = new Intent("update_task_action");
                i.putExtra("task_content", contentEdit.getText().toString());
                TaskEditActivity.this.sendBroadcast(i);
                finish();
            }

        }, taskInfo.id, contentEdit.getText().toString(), 0, 0);
    }

    /**
     * Tapping the root dismisses without saving. The template picker opens only in modes 1 and 2.
     * The finish icon runs the submit method for the current mode, and an unknown mode does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.task_edit_view:
                Methods.hideSoftInput(contentEdit);
                finish();
                break;
            case R.id.select_template_icon:
                if (!(actionType == 1 || actionType == 2))
                    break;
                Bundle bundle = new Bundle();
                bundle.putLong("transactionId", transactionId);
                bundle.putString("transactionName", transactionName);
                bundle.putInt("actionType", 1);
                TerminalIAcitvity.launchPage(this, SelectTemplateFragment.class,
                        bundle);
                break;
            case R.id.task_finish_icon:
                switch (actionType) {
                    case 3:
                        createTask();
                        break;
                    case 1:
                        submitNewTask();
                        break;
                    case 2:
                        //先判断是否修改过任务才能提交
                        if (taskInfo.id > 0
                                && ((null != taskInfo.content && !taskInfo.content.equals(originalContent))
                                || (taskInfo.assignMemberId != originalAssignedId))) {
                            // For example, unchanged text with an original assignee 7 that was
                            // deselected to 0 still submits, and the update broadcasts
                            // "assign_task_action".
                            submitTaskUpdate();
                        } else {
                            finish();
                        }
                        break;
                    case 5:
                        updateTaskContent();
                        break;
                    case 4:
                        finishTemplateEdit();
                        break;
                }
                break;
        }
    }

    /**
     * Set only in mode 4, from the "tempTaskModel" extra.
     */
    private TemplateTask templateTask = null;

    /**
     * Read only in mode 4: 4 adds a template task, 8 edits one, and any other value only logs.
     */
    private int editType;

    /**
     * Reads the mode from the extras before building views, because initViews and initContent
     * branch on actionType.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_edit_layout);
        this.getWindow().setTitle(null);
        this.setAnimationEnabled(false);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras leave every value at its default, so the screen takes the default
            // branch with transaction id 0.
            actionType = b.getInt("actionType", 0);
            if (actionType == 4) {
                editType = b.getInt("editType");
                templateTask = b.getParcelable("tempTaskModel");
            } else {
                transactionId = b.getLong("businessId", 0);
                transactionName = b.getString("transactionName");
                taskInfo.id = b.getLong("taskId", 0);
                // The content and assignee are stored twice, once as the original and once as the
                // editable copy. The mode 2 check compares the two.
                originalContent = b.getString("content");
                taskInfo.content = b.getString("content");
                originalAssignedId = b.getLong("assignedId");
                taskInfo.assignMemberId = originalAssignedId;
            }
        }
        IntentFilter f = new IntentFilter("finish_self_action");
        // Registered as not exported, so only broadcasts from this app close the screen.
        ContextCompat.registerReceiver(this, finishReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
        initViews();
        initContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }

    /**
     * Drops focus and hides the keyboard whenever the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (contentEdit.isFocusable()) {
            contentEdit.clearFocus();
        }
        Methods.hideSoftInput(contentEdit);
    }

    /**
     * Runs each time the screen becomes visible, replaying the animation and showing the keyboard
     * on the text field.
     */
    @Override
    protected void onStart() {
        super.onStart();
        playEntranceAnimation();
        contentEdit.requestFocus();
        contentEdit.findFocus();
        Methods.showSoftInput(contentEdit);
    }
}

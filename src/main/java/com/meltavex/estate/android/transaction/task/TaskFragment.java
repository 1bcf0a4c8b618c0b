/*
 * Shows one transaction's tasks as an expandable list with one group per task time type, and lets
 * the user finish, assign, date, edit or delete a task, or apply a task template. Data goes from
 * fetchTasks through tasksResponse into loadTasks, which builds the groups and child rows and
 * caches the raw JSON for the transaction. showGroups then applies the remembered expansion state
 * and passes both lists to the adapter on the UI thread. The static expandedStates list is written
 * by onEnterResumed and read by showGroups. onCreateView reads the transaction id, builds the
 * adapter the other methods use, and registers the receiver that onEnterDestroyed unregisters.
 */
package com.meltavex.estate.android.transaction.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadTemplate;
import com.meltavex.estate.android.people.lead.detail.model.LeadTemplateParser;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.TransactionActivity;
import com.meltavex.estate.android.transaction.member.MemberFragmentItem;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.AssignDialog;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.parallaxViewPager.EXListViewFragment;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomListViewEx;
import com.meltavex.estate.android.widget.std.ItemExpListHandler;
import com.meltavex.estate.android.widget.std.LineItemExpListAdapter;
import com.meltavex.estate.android.widget.swipetodelete.GroupBase;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.explist.ItemExpListManager;
import com.meltavex.estate.android.widget.swipetodelete.explist.LineItemBaseExpListAdapter;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskFragment extends EXListViewFragment implements View.OnClickListener,ItemExpListHandler.IAction,LineItemExpListAdapter.ICustomGroup,LineItemExpListAdapter.ICustomItem,LineItemBaseExpListAdapter.IMarkListener{
    TextView templateNameView;
    TextView emptyView;
    View footerView;
    /**
     * Read from the arguments in onCreateView with a default of 0. It keys the network requests
     * and the JSON cache, and onEnterStarted only fetches when it is above 0.
     */
    long transactionId;
    /**
     * Created on the UI thread in showAssignDialog and dismissed by its member click listener
     * before the assign request is sent.
     */
    private AssignDialog assignDialog;
    /**
     * Set by onMenuItemClicked before requestAssignees runs, so assignTask sends the id of the
     * task whose menu opened the assign dialog.
     */
    private long selectedTaskId;
    private RelativeLayout rootLayout;
    private ProgressBar loadingIcon;
    public LineItemExpListAdapter taskAdapter;
    public ItemExpListHandler expListHandler;
    /**
     * 摇一摇对象
     */
    private ItemExpListManager itemExpListManager;
    String templateName;
    long templateId;
    /**
     * The task last touched through a menu or a state change. toggleFinish copies it at call time,
     * so its response updates that task even if another task is selected in the meantime.
     */
    TaskInfo selectedTask;
    EstateDialog.Builder templateDialogBuilder;
    /**
     * Kept after the first successful template fetch, so a later tap on the header reopens this
     * dialog instead of requesting the templates again.
     */
    EstateDialog templateDialog;
    private FrameLayout progressContainer;
    /**
     * Static, so it is shared by every instance of this fragment whatever its transaction. Each
     * entry is a one-key map from a group name to whether that group was expanded.
     */
    private static List<Map<String, Boolean>> expandedStates;

    /**
     * On success this renders the list and also stores the raw response under this transaction id.
     * onViewCreated reads that copy back to show the last known tasks before the network answers.
     * Error responses change neither the list nor the cache.
     */
    private INetResponse tasksResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest req, JsonValue resp) {

            if(Methods.noError(resp)){
                loadTasks(resp);
                JsonCache.saveJsonById(JsonCache.JASONCACHETYPE.transactionTaskList, String.valueOf(transactionId), resp);
            }
        }
    };

    /**
     * 请求任务列表
     */
    final void fetchTasks() {

        // reloadTasks, the broadcast receiver, the template and assign responses and
        // onEnterStarted all refresh through here.
        ServiceProvider.listTransactionTasks(tasksResponse, transactionId);
    };

    /**
     * Expects data.template with templateName and id, and data.tasks as a list of wrappers, each
     * with a typeCode and a taskList. A wrapper with a missing or empty taskList makes no group,
     * so groups and childItems stay index-aligned. Example: wrappers with 2, 0 and 1 tasks give
     * two groups at positions 0 and 1, with child lists of sizes 2 and 1.
     */
    private void loadTasks(final JsonValue val) {
        JsonObject result = (JsonObject)val;
        final ArrayList<GroupBase> groups = new ArrayList<GroupBase>();
        final ArrayList<ArrayList<ItemBase>> childItems = new ArrayList<ArrayList<ItemBase>>();
        JsonObject data = result.getJsonObject("data");
        if(data != null){
            JsonObject template = data.getJsonObject("template");
            // Without a template, the previous templateName and templateId are kept rather than
            // cleared.
            if(template != null){
                templateName = template.getString("templateName");
                templateId = template.getNum("id");
            }
        }
        // A missing data object leaves taskArray null, so no groups are built and showGroups shows
        // the empty state.
        JsonArray taskArray = data != null ? data.getJsonArray("tasks") : null;
        if(taskArray != null && taskArray.size() > 0){
            JsonObject[] objects = new JsonObject[taskArray.size()];
            taskArray.copyInto(objects);
            for (int i = 0; i < objects.length; i++) {
                JsonObject taskWrapper  = objects[i];
                int typeCode = (int)taskWrapper.getNum("typeCode");
                JsonArray taskList = taskWrapper.getJsonArray("taskList");
                if(taskList != null && taskList.size() > 0){
                    TaskTimeType type = TaskTimeType.getTaskTimeType(typeCode);
                    // The second argument is the group's index among the groups actually added,
                    // not the wrapper index.
                    TaskGroup group = new TaskGroup(type.desc,groups.size());
                    // Only the first group added starts expanded; showGroups may override this
                    // from saved state.
                    group.setExpanded(groups.size() == 0);
                    groups.add(group);
                    ArrayList<ItemBase> items = new ArrayList<ItemBase>();
                    JsonObject[] taskObjects = new JsonObject[taskList.size()];
                    taskList.copyInto(taskObjects);
                    for (int j = 0; j < taskObjects.length; j++) {
                        JsonObject taskObject = taskObjects[j];
                        TaskInfo taskInfo = new TaskInfo();
                        taskInfo.parseInfo(taskObject);
                        // Finished tasks start marked, which is the state toggleFinish applies
                        // when a task becomes finished. No delete animation is used because this
                        // is a fresh load.
                        taskInfo.setMarkedToDelete(taskInfo.finishFlag);
                        taskInfo.setNeedDeleteAnim(false);
                        items.add(taskInfo);
                    }
                    childItems.add(items);
                }
            }
        }
        // Parsing runs on the calling thread; only the view updates in showGroups are posted to
        // the UI thread.
        showGroups(groups,childItems);
    }

    /**
     * Handles expansion in three cases. With no saved states, it records defaults with only group
     * 0 expanded. With fewer saved states than groups, it applies the saved ones and appends
     * defaults for new names. Otherwise it applies only the names it finds. Lookup is by group
     * name and does not stop at the first match, so with duplicate names the last matching entry
     * wins.
     */
    private void showGroups(final ArrayList<GroupBase> groups,final ArrayList<ArrayList<ItemBase>> childItems) {
        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                // An empty name leaves the header text as it was.
                if(! TextUtils.isEmpty(templateName)){
                    templateNameView.setText(templateName);
                }
                if(groups.size() > 0){
                    emptyView.setVisibility(View.GONE);
                    // With tasks, the footer and the list turn white; the empty branch below turns
                    // the footer grey instead.
                    footerView.setBackgroundColor(getHostResources().getColor(R.color.white));
                    expandableListView.setBackgroundColor(getHostResources().getColor(R.color.white));
                    //控制里面子列表收起和展开状况的记录
                    if(expandedStates == null){
                        expandedStates = new ArrayList<Map<String,Boolean>>();
                    }
                    //设置是否展开状态
                    if(expandedStates.size() > 0){
                        //当初始加载保存了收起的状态，当修改分组状态后，需要进行判断处理
                        if(expandedStates.size() < groups.size()){
                            // Example: saved [Today=false, Overdue=true] and groups [Overdue,
                            // Today, Later] give Overdue expanded and Today collapsed. Later,
                            // found nowhere, gets a new false entry and keeps the collapsed state
                            // set in loadTasks.
                            for (int i = 0; i < groups.size(); i++) {
                                boolean hasValue = false;
                                String groupName = groups.get(i).getName();
                                for(Map<String,Boolean> map : expandedStates){
                                    if(map.containsKey(groupName)){
                                        groups.get(i).setExpanded(map.get(groupName));
                                        hasValue = true;
                                    }
                                }
                                //没有保存之前的状态，默认设置状态
                                if(! hasValue){
                                    Map<String, Boolean> map = new HashMap<String, Boolean>();
                                    // New entries follow loadTasks' default of expanding only
                                    // index 0; the group object itself is not changed here.
                                    if(i ==0){
                                        map.put(groupName, true);
                                    }else{
                                        map.put(groupName, false);
                                    }
                                    expandedStates.add(map);
                                }
                            }
                        }else{
                            // A group whose name has no saved entry keeps the expansion set in
                            // loadTasks.
                            for (int i = 0; i < groups.size(); i++) {
                                String groupName = groups.get(i).getName();
                                for(Map<String,Boolean> map : expandedStates){
                                    if(map.containsKey(groupName)){
                                        groups.get(i).setExpanded(map.get(groupName));
                                    }
                                }
                            }
                        }
                    }else{
                        groups.get(0).setExpanded(true);
                        // Records the same defaults loadTasks set, so the next load takes one of
                        // the branches above.
                        for (int i = 0; i < groups.size(); i++) {
                            TaskGroup group = (TaskGroup) groups.get(i);
                            Map<String, Boolean> map = new HashMap<String, Boolean>();
                            if(i ==0){
                                map.put(group.getName(), true);
                            }else{
                                map.put(group.getName(), false);
                            }
                            expandedStates.add(map);
                        }
                    }
                    // The lists reach the adapter only after the expansion flags are final.
                    taskAdapter.setGroups(groups, true);
                    taskAdapter.setChildItems(childItems, true);
                    taskAdapter.notifyDataSetChanged();
                }else{
                    footerView.setBackgroundColor(getHostResources().getColor(R.color.common_color_f4f4f4));
                    // Empty lists are still passed to the adapter so rows from an earlier load are
                    // removed.
                    taskAdapter.setGroups(groups, true);
                    taskAdapter.setChildItems(childItems, true);
                    taskAdapter.notifyDataSetChanged();
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * onCreateView reads position and transactionId back from these arguments, with transactionId
     * defaulting to 0.
     */
    public static BaseFragment newInstance(int index,long transactionId, String transactionName) {
        BaseFragment f = new TaskFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        args.putLong("transactionId", transactionId);
        args.putString("transactionName", transactionName);
        f.arguments = args;
        return f;
    }

    public void toggleFinish(final long taskId,final boolean todo,final int groupPosition,final int childPosition ) {
        final TaskInfo toggledTask = selectedTask;

        ServiceProvider.finishTransactionTask(new INetResponse() {

            @Override
            public void handleResult(INetRequest req, JsonValue resp) {
                JsonObject result = (JsonObject)resp;
                if(Methods.noError(result)){
                    // The local flag is flipped in the callback itself; only the adapter change is
                    // posted to the UI thread.
                    toggledTask.finishFlag = !todo;
                    runOnUiThreadIfAttached(new Runnable() {

                        @Override
                        public void run() {
                            if(!todo){
                                taskAdapter.markToDelete(groupPosition, childPosition);
                            }else{
                                taskAdapter.cancelMarkToDelete(groupPosition, childPosition);
                            }
                        }
                    });
                }
            }
        }, taskId, !todo);
    }

    private void showAssignDialog(final List<MemberFragmentItem> members ){
        // The builder is prepared on the calling thread, and only create and show run on the UI
        // thread. So assignDialog is set before any member can be clicked.
        final AssignDialog.Builder builder = new AssignDialog.Builder(getHostActivity());
        builder.setTitle(getHostActivity().getResources().getString(R.string.task_assign_to));
        builder.setMembers(members,new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                MemberFragmentItem member = members.get(position);
                assignDialog.dismiss();
                // The member's memberRecordId is the user id that the assign request sends.
                long userId = member.memberRecordId;
                assignTask(userId);
            }
        }, true);
        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                assignDialog = builder.create();
                assignDialog.show();
            }
        });
    }

    /**
     * A successful assignment that returns data reloads the whole list instead of patching the
     * single row.
     */
    private INetResponse assignResponse = new INetResponse() {

        @Override
        public void handleResult(INetRequest req, JsonValue resp) {
            JsonObject result =(JsonObject)resp;
            if(Methods.noError(result)){
                JsonObject data = result.getJsonObject("data");
                if(data != null){
                    TaskInfo newTask = new TaskInfo();
                    newTask.parseInfo(data);
                    fetchTasks();
                }
            }
        }
    };


    /**
     * selectedTaskId must already hold the task chosen in onMenuItemClicked.
     */
    private void assignTask(long userId ) {

        ServiceProvider.assignTransactionTask(assignResponse, selectedTaskId, userId);
    }

    /**
     * 请求Assignees
     */
    private void requestAssignees() {
        // The overlay is shown before the request, and onSuccess hides it first, so it clears
        // whether or not members are parsed.
        showLoading();
        INetResponseWrapper resp = new INetResponseWrapper() {

            @Override
            public void onSuccess(INetRequest req, JsonObject result) {
                hideLoading();
                if (result != null) {
                    if (Methods.noError(result)) {
                        List<MemberFragmentItem> members = new ArrayList<MemberFragmentItem>();
                        JsonObject data = result.getJsonObject("data");
                        // Members come from data.visible. Without that array no dialog opens; an
                        // empty array opens a dialog with no members.
                        JsonArray visible = data.getJsonArray("visible");
                        if(visible != null){
                            for (int i = 0; i < visible.size(); i++) {
                                JsonObject item = (JsonObject)visible.get(i);
                                MemberFragmentItem member = new MemberFragmentItem();
                                member.parseFromJson(item);
                                members.add(member);
                            }
                            showAssignDialog(members);
                        }
                    }
                } else {
                    onError(req, result);
                }

            }

        };
        ServiceProvider.listTransactionMembers(transactionId, resp);
    }

    /**
     * Hides both the overlay container and the spinner, whichever of them were shown. It posts
     * through the host activity's runOnUiThread.
     */
    final void hideLoading()
    {
        getHostActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressContainer.setVisibility(View.GONE);
                loadingIcon.setVisibility(View.GONE);
            }
        });
    }
    /**
     * 显示正在请求标志
     */
    private void showLoading()
    {
        // Goes through runOnUiThreadIfAttached and checks loadingIcon, which is assigned near the
        // end of onCreateView.
        runOnUiThreadIfAttached(new Runnable()
        {
            @Override
            public void run()
            {
                if(loadingIcon!=null)
                {
                    progressContainer.setVisibility(View.VISIBLE);
                    loadingIcon.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void requestTemplates() {
        // Only the spinner is shown here, without the overlay container; hideLoading in the
        // response hides both.
        if(loadingIcon.getVisibility() == View.GONE){
            loadingIcon.setVisibility(View.VISIBLE);
        }
        INetResponse resp = new INetResponse() {

            @Override
            public void handleResult(INetRequest req, JsonValue resp) {
                // The spinner is hidden before the error check, so it also clears on error
                // responses.
                hideLoading();
                if(Methods.noError(resp)){
                    ArrayList<LeadTemplate> templates = LeadTemplateParser.parseList((JsonObject)resp);
                    if(templates != null && templates.size() > 0){
                        showTemplateDialog(templates);
                    }
                }
            }
        };
        ServiceProvider.listSystemTransactionTemplates(resp);
    }

    @SuppressWarnings("deprecation")
    private void showTemplateDialog(final ArrayList<LeadTemplate> templates) {

        // Names are copied in list order, so a clicked position indexes straight back into
        // templates.
        String[] strs = new String[templates.size()];
        for (int i = 0; i < templates.size(); i++) {
            strs[i] = templates.get(i).templateName;
        }

        templateDialogBuilder = new EstateDialog.Builder(getHostActivity());
        AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                // Applying a template is a server call with this transaction's id and the chosen
                // template's id. On success, the header shows the chosen name and the task list is
                // fetched again.
                INetResponse initListener = new INetResponse() {

                    @Override
                    public void handleResult(INetRequest req, JsonValue val) {
                        hideLoading();
                        if(val != null){
                            if(val instanceof JsonObject){
                                if(Methods.noError((JsonObject)val)){
                                    runOnUiThreadIfAttached(new Runnable() {

                                        @Override
                                        public void run() {
                                            templateNameView.setText(templates.get(position).templateName);
                                        }
                                    });
                                    fetchTasks();
                                }
                            }
                        }

                    }
                };
                ServiceProvider.initTransactionTask(initListener, transactionId, templates.get(position).id);
            }
        };
        templateDialogBuilder.setItems(strs, clickListener);
        // Created on the UI thread and stored in templateDialog, so the header tap reopens it
        // later.
        runOnUiThreadIfAttached(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                templateDialog = templateDialogBuilder.create();
                templateDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        // Shake detection stops here and starts again in onEnterResumed.
        if(itemExpListManager != null){
            itemExpListManager.stopShakeDetection();
        }
        // A transaction id of 0, the argument default, skips the fetch. Otherwise every start
        // refreshes from the server after any cached list shown in onViewCreated.
        if(transactionId > 0){
            fetchTasks();
        }
    }

    @Override
    public void onGroupStateChanged(boolean expanded, int groupId, int itemId) {
        // When expanded is true for an unfinished task, a finish request is sent; when it is false
        // for a finished task, a reopen request is sent. When the state already matches the flag,
        // nothing is sent.
        selectedTask = (TaskInfo) taskAdapter.getChild(groupId, itemId);
        if(expanded){
            if(!selectedTask.finishFlag){
                toggleFinish(selectedTask.id,selectedTask.finishFlag, groupId, itemId);
            }
        }else{
            if(selectedTask.finishFlag){
                toggleFinish(selectedTask.id,selectedTask.finishFlag, groupId, itemId);
            }
        }

    }

    /**
     * Builds the list handler, adapter and shake manager that the rest of the fragment uses.
     * onCreateView calls it after the list views exist and before the receiver is registered.
     */
    public void initList() {
        expListHandler = new ItemExpListHandler(expandableListView, true, false, false, true, false, 0);
        taskAdapter = new LineItemExpListAdapter(
                R.layout.transaction_task_item,
                R.layout.task_title_item,
                buildMenuItems(), expListHandler);
        // Swiping is turned off, so row actions come only through the menu items built above.
        taskAdapter.setSwipeEnabled(false);
        itemExpListManager = new ItemExpListManager(getHostActivity(), expListHandler, false);
        expListHandler.setListener(this);
        expandableListView.setAdapter(taskAdapter);
        taskAdapter.setCustomGroup(this);
        taskAdapter.setCustomItem(this);
        taskAdapter.setMarkListener(this);
        TransactionActivity.setListHeaderParams(getHostActivity(), pullToZoomListView);
    }

    /**
     * 打开新建任务页面
     */
    public void startAddTask() {
        // A null task opens the editor for a new task in this transaction.
        TaskEditActivity.start(getHostActivity(), null, transactionId);
    }

    public ArrayList<MenuItemDesc> buildMenuItems() {
        return TaskUtil.getTaskMenuItems(getHostActivity(),0);
    }

    /**
     * Titles are matched against localized string resources, except the due date item, which is
     * matched against the literal DueDate. Each action is ignored when ClickUtil reports a fast
     * repeated click. The task and its id are saved to fields first because the finish and assign
     * paths read them from there.
     */
    @Override
    public void onMenuItemClicked(int groupId, int itemId, String menuItemTitle) {
        selectedTask = (TaskInfo) taskAdapter.getChild(groupId, itemId);
        selectedTaskId = selectedTask.id;
        if(menuItemTitle.equals(getHostResources().getString(R.string.finish_action))){
            if(!ClickUtil.isFastClick()){
                toggleFinish(selectedTaskId, selectedTask.finishFlag, groupId, itemId);
            }
        }else if(menuItemTitle.equals(getHostResources().getString(R.string.assign_action))){
            if(!ClickUtil.isFastClick()){
                requestAssignees();
            }
        }else if(menuItemTitle.equals("DueDate")){
            if(!ClickUtil.isFastClick()){
                TaskUtil.showDueDatePickerDialog(getHostActivity(),selectedTask,0);
            }
        }else if(menuItemTitle.equals(getHostResources().getString(R.string.edit_action))){
            if(!ClickUtil.isFastClick()){
                TaskEditActivity.start(getHostActivity(), selectedTask,transactionId);
            }
        }else if(menuItemTitle.equals(getHostResources().getString(R.string.delete_action))){
            if(!ClickUtil.isFastClick()){
                // Positions are copied into finals for the callback and refer to the rows as they
                // were when the menu was used.
                final int gId = groupId;
                final int cId = itemId;
                // Only the spinner is shown; hideLoading in the response hides both it and the
                // container.
                if(loadingIcon.getVisibility() == View.GONE){
                    loadingIcon.setVisibility(View.VISIBLE);
                }
                ServiceProvider.deleteTransactionTask(new INetResponse() {

                    @Override
                    public void handleResult(INetRequest req, JsonValue resp) {
                        hideLoading();
                        if(Methods.noError(resp)){
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    // The row is removed only after the server confirms. When the
                                    // last group goes, the header returns to the select prompt,
                                    // the footer turns grey and the empty message shows, as in
                                    // showGroups' empty branch.
                                    taskAdapter.removeItem(gId, cId);
                                    if(taskAdapter.getGroupCount() == 0){
                                        footerView.setBackgroundColor(getHostResources().getColor(R.color.common_color_f4f4f4));
                                        templateNameView.setText(R.string.select);
                                        emptyView.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }

                    }
                }, selectedTask.id);
            }
        }
    }

    @Override
    public void onItemClicked(int groupPosition) {
    }

    @Override
    public void onItemDeleted(int groupPosition, int childPosition) {
    }


    @Override
    public void onItemMoved(int groupPosition, int childPosition) {
    }

    @Override
    public void onItemMarked(int groupPosition, int childPosition) {
    }


    @Override
    public void initOffset() {
        // The list offset is the tab bar height plus the title bar height, in pixels.
        listOffset = getHostResources().getDimensionPixelSize(R.dimen.tab_height) +
                getHostResources().getDimensionPixelSize(R.dimen.titlebar_height);
    }

    public void reloadTasks(){
        fetchTasks();
    }

    @Override
    public void decorateGroup(int groupId, View item,
                              ArrayList<GroupBase> groups) {
        TaskGroup group = (TaskGroup)groups.get(groupId);
        // The row holds the expand arrow beside the header layout: the header's grey spans the arrow too.
        item.setBackgroundResource(R.color.common_color_ebecf1);
        TextView titleText = (TextView)item.findViewById(R.id.task_title_text);
        // The title joins the group name with the adapter's current child count, so the count
        // changes after a delete.
        titleText.setText(getHostResources().getString(R.string.task_group,group.getName(),taskAdapter.getChildrenCount(groupId)));
        // The title's selected state mirrors whether the group is expanded.
        if(groups.get(groupId).isExpanded()){
            titleText.setSelected(true);
        }else{
            titleText.setSelected(false);
        }
        View bottom_divider = (View)item.findViewById(R.id.bottom_divider);
        // The bottom divider is hidden only for a collapsed group that is not the last one.
        // Example: with three groups, collapsed group 1 hides it, while collapsed group 2 (the
        // last) shows it.
        if(!group.isExpanded() && groupId != groups.size() - 1){
            bottom_divider.setVisibility(View.GONE);
        }else{
            bottom_divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void decorateChild(int groupId, int childId, View item,
                             ArrayList<ArrayList<ItemBase>> childs) {
        // Row binding is shared through TaskUtil.
        TaskUtil.bindTaskItem(groupId, childId, item, childs,0,getHostActivity(),false);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        showTitleBar = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Shows the cached list for this transaction at once; the fresh copy comes from fetchTasks
        // in onEnterStarted.
        JsonValue cacheVal = JsonCache.getCachedJsonById(JsonCache.JASONCACHETYPE.transactionTaskList, String.valueOf(transactionId));
        if(cacheVal != null){
            loadTasks(cacheVal);
        }
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Pairs with the registration in onCreateView.
        getHostActivity().unregisterReceiver(taskReceiver);
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if(itemExpListManager != null){
            itemExpListManager.release();
        }
    }

    /**
     * Registered in onCreateView for the same three actions and unregistered in onEnterDestroyed.
     */
    private BroadcastReceiver taskReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each task action reloads the whole list.
            if(intent != null && ( "add_task_action".equals(intent.getAction()) || "update_task_action".equals(intent.getAction())
                    || "assign_task_action".equals(intent.getAction()))){
                fetchTasks();
            }
        }
    };

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        rootLayout = (RelativeLayout)inflater.inflate(R.layout.task_fragment, container);
        pullToZoomListView = (PullToZoomListViewEx) rootLayout.findViewById(R.id.task_list);
        expandableListView = (ExpandableListView) pullToZoomListView.getPullRootView();
        View headerView = inflater.inflate(R.layout.task_fragment_header_view, null);
        templateNameView = (TextView)headerView.findViewById(R.id.select_template_tv);
        // Reuses the template dialog once it has been built; before that, a tap fetches the
        // templates and builds it.
        templateNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(templateDialog != null){
                    templateDialog.show();
                }else{
                    requestTemplates();
                }
            }
        });
        emptyView = (TextView) headerView.findViewById(R.id.no_task_tv);
        expandableListView.addHeaderView(headerView);
        // An 80dp blank footer below the list, whose color switches between white and grey with
        // the empty state.
        footerView = new View(getHostActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT ,Methods.dpToPx(80));//这里可以直接在java代码里面设置他的宽和高
        footerView.setLayoutParams(layoutParams);
        footerView.setBackgroundResource(R.color.common_color_f4f4f4);
        expandableListView.addFooterView(footerView);
        // transactionId defaults to 0 when the argument is absent, which makes onEnterStarted skip
        // fetching.
        pagePosition = arguments.getInt("position");
        transactionId = arguments.getLong("transactionId",0);
        initList();
        initHeaderView();
        initScrollListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("add_task_action");
        filter.addAction("update_task_action");
        filter.addAction("assign_task_action");
        // Registered as not exported, so broadcasts from other apps are not delivered to it.
        ContextCompat.registerReceiver(getHostActivity(), taskReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        /************************************加载图标*********************************/
        loadingIcon = (ProgressBar) rootLayout.findViewById(R.id.loading_icon);
        progressContainer = (FrameLayout)rootLayout.findViewById(R.id.progress_fl);
        progressContainer.setOnClickListener(this);
        return rootLayout;
    }

    @Override
    public void onEnterResumed() {
        super.onEnterResumed();
        if(itemExpListManager != null){
            // Pairs with stopShakeDetection in onEnterStarted.
            itemExpListManager.startShakeDetection();
        }
        //记录任务列表展开收起的状态：当从其他页面返回时，用于维持原来的状态
        if(expandedStates == null){
            expandedStates = new ArrayList<Map<String,Boolean>>();
        }else if(taskAdapter.getGroupCount() > 0){
            expandedStates.clear();
        }
        // Example: Overdue expanded and Today collapsed give [Overdue=true, Today=false], which
        // showGroups applies on the next load.
        for (int i = 0; i < taskAdapter.getGroupCount(); i++) {
            Map<String, Boolean> map = new HashMap<String, Boolean>();
            map.put(((GroupBase)taskAdapter.getGroup(i)).getName(), expandableListView.isGroupExpanded(i));
            expandedStates.add(map);
        }
    }

}

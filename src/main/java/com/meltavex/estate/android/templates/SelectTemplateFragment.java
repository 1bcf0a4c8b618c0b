/*
 * Lists templates fetched from the server and lets the user select one, either to apply it to a
 * transaction (actionType 1) or, in other modes, to skip. Arguments and broadcast receivers are
 * set up in onEnterCreated, and the list and dialogs are built in onCreateView. Loading starts
 * when the enter animation begins. Taps toggle a single-choice selection and change the title
 * button. Long presses open a rename/edit/delete menu for user templates or a duplicate menu for
 * the rest. The templates list, selectedPosition and the ListView's checked position are shared
 * state, and the apply, delete and menu actions all read from them.
 */
package com.meltavex.estate.android.templates;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.transaction.CreateOrRenameFragment;
import com.meltavex.estate.android.transaction.TransactionManager;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;

public class SelectTemplateFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

    private ListView templateList;
    private TemplateAdapter adapter;
    private View createButton;
    private String transactionName;
    private long transactionId;
    /**
     * 1 puts the page in apply-to-transaction mode, where the title button stays blank and
     * disabled until a row is picked. Any other value shows Skip instead.
     */
    private int actionType;
    private TextView actionButton;
    /**
     * -1 means nothing is selected. The value is compared in onItemClick so that a second tap on
     * the same row deselects it.
     */
    private int selectedPosition = -1;
    private ViewGroup contentView;
    /**
     * Number of type-1 entries from the last load. createReceiver uses it as the index where a
     * newly created template is inserted.
     */
    private int systemTemplateCount = 0;
    private EstateDialog itemMenuDialog = null;
    private EstateDialog duplicateDialog = null;
    private CommonCenterDialog confirmDeleteDialog;
    private BroadcastReceiver createReceiver;
    private BroadcastReceiver updateReceiver;

    /**
     * Finishes the host when any page broadcasts finish_self_action. applyTemplate sends this
     * broadcast after a successful apply.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "finish_self_action".equals(intent.getAction())) {
                getHostActivity().finish();
            }
        }
    };

    private ArrayList<TemplateModel> templates = new ArrayList<TemplateModel>();

    @Override
    protected void onSaveExtraState(Bundle outState) {
        super.onSaveExtraState(outState);
        // Saved so onRestoreExtraState can replay the selection through the click handler.
        outState.putInt("selectedIndex", selectedPosition);
    }

    @Override
    public View createTitleView(final Context context, ViewGroup parent) {
        // The button is built only once and reused whenever the title view is requested again.
        // Each call reapplies only the label and enabled state for the current actionType.
        if (actionButton == null) {
            actionButton = TitleBarUtils.createLeftTextButton(getHostActivity(), "");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while the loading view is up, so a second apply request cannot
                    // start before the first one answers.
                    if (isLoadingVisible()) {
                        return;
                    }
                    applyTemplate();
                }
            });
        }
        if (actionType != 1) {
            actionButton.setText("Skip");
            actionButton.setEnabled(true);
        } else {
            actionButton.setText("");
            actionButton.setEnabled(false);
        }
        return actionButton;
    }

    private void applyTemplate() {
        // Reads the ListView's checked row rather than selectedPosition. With no row checked, -1
        // is sent as the template id.
        int index = templateList.getCheckedItemPosition();
        long selectedTemplate = -1;
        if (index >= 0) {
            selectedTemplate = templates.get(index).id;
        }
        // Only mode 1 sends a request; in other modes this method does nothing.
        if (actionType == 1) {
            showLoadingView();
            ServiceProvider.initTransactionTask(new INetResponse() {
                @Override
                public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                    hideLoadingView();
                    if (jsonValue == null)
                        return;
                    // On success, the broadcast reaches finishReceiver and any other page
                    // listening for finish_self_action, and then this host finishes too.
                    if (jsonValue instanceof JsonObject && Methods.noError((JsonObject) jsonValue)) {
                        Intent intent = new Intent("finish_self_action");
                        getHostActivity().sendBroadcast(intent);
                        getHostActivity().finish();
                    }
                }
            }, transactionId, selectedTemplate);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result for request code 3 carries the new name in "newName". The name is written into
        // the checked row in place, without reloading from the server.
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                String newName = data.getStringExtra("newName");
                templates.get(templateList.getCheckedItemPosition()).templateName = newName;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.create_btn) {
            TransactionManager.startNewTemplate(getHostActivity(), transactionName);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rejects the footer row added in initList, which sits at index templates.size(). Example:
        // with 4 templates, a tap on position 4 is ignored.
        if (position < 0 || position >= templates.size()) {
            return;
        }
        // A second tap on the selected row clears the selection and restores the idle button. For
        // example, tapping row 2 shows Apply, and tapping row 2 again shows Skip (or blank and
        // disabled in mode 1).
        if (selectedPosition == position) {
            if (actionType != 1) {
                actionButton.setText("Skip");
                actionButton.setEnabled(true);
            } else {
                actionButton.setText("");
                actionButton.setEnabled(false);
            }
            selectedPosition = -1;
            templateList.setItemChecked(position, false);
        } else {
            selectedPosition = position;
            actionButton.setText("Apply");
            actionButton.setEnabled(true);
            templateList.setItemChecked(position, true);
            templateList.smoothScrollToPosition(position);
        }
    }




    private void deleteTemplate() {
        // The id is taken from the checked row when the request starts. The success handler looks
        // up the checked row again to decide which entry to remove.
        int index = templateList.getCheckedItemPosition();
        long selectedTemplate = -1;
        if (index >= 0) {
            selectedTemplate = templates.get(index).id;
        }
        showLoadingView();
        ServiceProvider.deleteTemplate(selectedTemplate, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                if (jsonValue == null) return;
                if (jsonValue instanceof JsonObject && Methods.noError((JsonObject) jsonValue)) {
                    // The row is removed from the shared list on the response thread. The adapter,
                    // the choices and the button are then reset on the UI thread to match the idle
                    // state used in createTitleView.
                    templates.remove(templateList.getCheckedItemPosition());
                    getHostActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setTemplates(templates);
                            templateList.clearChoices();
                            selectedPosition = -1;
                            actionButton.setText(actionType != 1 ? "Skip" : "");
                            actionButton.setEnabled(actionType != 1);
                        }
                    });
                }
            }
        });
    }

    private void loadTemplates() {
        // The visible loading view acts as a busy flag, so a reload is skipped while any request
        // is in flight.
        if (isLoadingVisible()) {
            return;
        }
        showLoadingView();
        ServiceProvider.getTemplateList(new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                if (jsonValue == null) {
                    return;
                }
                if (jsonValue instanceof JsonObject) {
                    JsonObject json = (JsonObject) jsonValue;
                    if (Methods.noError(json)) {
                        JsonArray array = json.getJsonArray("data");
                        // A missing or empty data array keeps the previous list and the previous
                        // system count.
                        if (array != null && array.size() > 0) {
                            templates.clear();
                            systemTemplateCount = 0;
                            for (int i = 0; i < array.size(); i++) {
                                TemplateModel model = new TemplateModel();
                                model.fromJson((JsonObject) array.get(i));
                                // Type 1 marks a system template. Counting them here fixes the
                                // insertion point that createReceiver uses.
                                if (model.type == 1) {
                                    systemTemplateCount++;
                                }
                                templates.add(model);
                            }
                            // Only the adapter refresh is posted to the UI thread; the list itself
                            // is rebuilt in the response callback.
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setTemplates(templates);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the delete confirmation and both long-press menus. Their handlers act on the row that
     * onItemLongClick checked, so they rely on that selection being set before the menu opens.
     */
    private void initDialogs() {
        confirmDeleteDialog = new CommonCenterDialog(getHostActivity());
        confirmDeleteDialog.setBody(getHostResources().getString(R.string.photo_confirm_delete_last));
        confirmDeleteDialog.setTitleVisible(false);
        confirmDeleteDialog.setOkText(getHostResources().getString(R.string.confirm_btn_yes));
        confirmDeleteDialog.setCancelText(getHostResources().getString(R.string.confirm_btn_No));
        confirmDeleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                deleteTemplate();
            }
        });
        // Menu index 0 renames, 1 opens the edit preview, and 2 asks to confirm deletion. Each one
        // reads the currently checked row.
        if (itemMenuDialog == null) {
            String[] menuTitles = new String[]{"Rename", "Edit", "Delete"};
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    if (itemPosition == 0) {
                        CreateOrRenameFragment.launch(getHostActivity(), CreateOrRenameFragment.TASKTYPE.RENAMETEMP, templates.get(templateList.getCheckedItemPosition()).id, templates.get(templateList.getCheckedItemPosition()).templateName);
                    } else if (itemPosition == 1) {
                        TransactionManager.openPreviewAndEditNewTemplate(getHostActivity(), transactionName, templates.get(templateList.getCheckedItemPosition()), true);
                    } else if (itemPosition == 2) {
                        if (confirmDeleteDialog != null) {
                            confirmDeleteDialog.show();
                        }
                    }
                }
            };
            itemMenuDialog = new EstateDialog.Builder(getHostActivity()).setItems(menuTitles, listener).create();
        }
        if (duplicateDialog == null) {
            String[] menuTitles = new String[]{"Duplicate"};
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Uses selectedPosition where the other menu uses the checked position.
                    // onItemLongClick sets both to the same row.
                    TransactionManager.startDuplicateTemplate(getHostActivity(), transactionName, templates.get(selectedPosition).templateName, templates.get(selectedPosition).id);
                }
            };
            duplicateDialog = new EstateDialog.Builder(getHostActivity()).setItems(menuTitles, listener).create();
        }
    }

    private void initList(View rootView) {
        templateList = (ListView) rootView.findViewById(R.id.template_list);
        // Single-choice mode is what makes getCheckedItemPosition the selection that the apply,
        // delete and menu actions read.
        templateList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        templateList.setDivider(null);
        View footerView = new View(getHostActivity());
        // Adds 80dp of blank space below the last row. The footer counts as a list position, which
        // the bounds checks in the click handlers exclude.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Methods.dpToPx(80));
        footerView.setLayoutParams(params);
        templateList.addFooterView(footerView);
        // The adapter receives the transaction data so that each row's preview button can open the
        // matching preview screen.
        adapter = new TemplateAdapter(getHostActivity(), transactionId, transactionName, actionType);
        templateList.setAdapter(adapter);
        templateList.setOnItemClickListener(this);
        templateList.setOnItemLongClickListener(this);
        createButton = rootView.findViewById(R.id.create_btn);
        createButton.setOnClickListener(this);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= templates.size()) {
            return false;
        }
        selectedPosition = position;
        templateList.setItemChecked(position, true);
        // Type 0 marks a user template, which gets the full menu. Any other type only offers
        // Duplicate.
        if (templates.get(position).type == 0) {
            itemMenuDialog.show();
        } else {
            duplicateDialog.show();
        }
        // Returning true consumes the long press, so the ListView does not also deliver a normal
        // click that would toggle the selection.
        return true;
    }


    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Without arguments, the name stays null and both the id and actionType stay 0.
        if (arguments != null) {
            transactionName = arguments.getString("transactionName");
            transactionId = arguments.getLong("transactionId", 0);
            actionType = arguments.getInt("actionType", 0);
        }
        // Each of the three receivers registered here is unregistered in onEnterDestroyed.
        registerReceivers();
    }

    private void registerReceivers() {
        createReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                TemplateModel model = new TemplateModel();
                model.id = intent.getLongExtra("templateId", -1);
                model.templateName = intent.getStringExtra("templateName");
                model.type = 0;
                // new user templates go right after the system templates
                templates.add(systemTemplateCount, model);
                // selectedPosition is reset before the simulated click so that it selects the new
                // row instead of toggling it off. Example: with 3 system templates, the new one
                // lands at index 3, gets checked, and the button shows Apply.
                adapter.setTemplates(templates);
                selectedPosition = -1;
                templateList.getOnItemClickListener().onItemClick(templateList, templateList.getChildAt(systemTemplateCount), systemTemplateCount, 0);
            }

        };

        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }

        };
        registerAppReceiver(createReceiver, new IntentFilter("add_a_template"));
        registerAppReceiver(updateReceiver, new IntentFilter("update_a_template"));
        // Registers the finish receiver on the host, alongside the two template receivers.
        registerAppReceiver(finishReceiver, new IntentFilter("finish_self_action"));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From TIRAMISU on, each receiver is registered as not exported, so only broadcasts sent
        // by this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getHostActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getHostActivity().registerReceiver(receiver, filter);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup mastContent, Bundle savedInstanceState) {
        contentView = (ViewGroup) inflater.inflate(R.layout.estate_template_select_layout, mastContent, true);
        initList(contentView);
        initDialogs();
        showLoading(contentView);
        return contentView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // The receivers were registered on the host activity, so they must be unregistered from
        // that same activity.
        if (createReceiver != null) {
            getHostActivity().unregisterReceiver(createReceiver);
        }
        if (updateReceiver != null) {
            getHostActivity().unregisterReceiver(updateReceiver);
        }
        if (finishReceiver != null) {
            getHostActivity().unregisterReceiver(finishReceiver);
        }
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        // Templates are fetched when the enter animation starts, not when the view is created.
        loadTemplates();
    }

    @Override
    protected void onRestoreExtraState(Bundle extra) {
        super.onRestoreExtraState(extra);
        if (extra != null) {
            // If the key is missing, getInt returns 0. A saved -1 fails the bounds check in
            // onItemClick, so restoring an empty selection does nothing.
            int selectedIndex = extra.getInt("selectedIndex");
            templateList.getOnItemClickListener().onItemClick(templateList, templateList.getChildAt(selectedIndex), selectedIndex, 0);
        }
    }

    @Override
    public String getPageTitle() {
        return "Select Template";
    }
}

/*
 * Single-field input screen for seven tasks: creating a transaction or template, renaming a
 * document or template, duplicating a template, and sharing a document by email or to a contact.
 * The task type and its ids arrive as arguments. readArguments turns them into the title, action
 * label, hint, empty-input message and an optional prefilled name, and onCreateView uses those
 * fields to fill the hint and the edit text. The title-bar action dispatches on the task type to a
 * submit method that checks the input and calls the matching ServiceProvider request. On success
 * it broadcasts or sets a result, then finishes the host activity.
 */
package com.meltavex.estate.android.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.templates.TemplateModel;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * 新建事务/模板、重命名文档/模板、复制模板以及通过email共享文档的输入页
 */
public class CreateOrRenameFragment extends BaseFragment {
    TextView titleView;
    TextView actionView;
    EditText nameEditText;
    TextView hintTextView;
    private String actionText;
    private int emptyMessageId;
    private String hintText;
    private String titleText;
    /**
     * Both ids stay -1 until readArguments copies them from the arguments; which one a task uses
     * depends on its type.
     */
    private long templateIdValue = -1l;
    private long itemId = -1l;
    private String email;
    private String name;
    /**
     * The extension starts empty, so a document whose old name has no dot gets nothing appended on
     * rename.
     */
    private String extensionValue = "";
    private String transactionName;

    /**
     * Task types travel through the arguments as their name() strings and are turned back into
     * constants with valueOf.
     */
    public enum TASKTYPE {
        NEWTRANS, RENAMEDOC, NEWTEMP, RENAMETEMP, DUPLICATETMP, SHAREBYEMAIL, SHARETOCONTACT;
    }

    private TASKTYPE taskType;

    private void readArguments() {
        if (arguments != null) {
            // valueOf throws IllegalArgumentException for a string that is not a constant name and
            // NullPointerException for null, so every launch must put a valid "taskType".
            taskType = TASKTYPE.valueOf(arguments.getString("taskType"));
            switch (taskType) {
                case NEWTRANS:
                    titleText = "Create New Transaction";
                    actionText = "Next";
                    hintText = "Type Transaction Name";
                    emptyMessageId = R.string.transaction_empty_toast;
                    break;
                case RENAMEDOC:
                    titleText = "Rename Doc";
                    actionText = "Save";
                    hintText = "Type New Name";
                    itemId = arguments.getLong("id");
                    emptyMessageId = R.string.doc_empty_toast;
                    if (arguments.containsKey("name")) {
                        String fullname = arguments.getString("name");
                        // The extension is split off at the last dot and kept out of the editable
                        // text: "report.final.pdf" gives index 12, name "report.final" and
                        // extension ".pdf"; for ".notes" the index is 0, so the name is empty,
                        // nothing is prefilled and the whole old name becomes the extension.
                        int index = fullname.lastIndexOf(".");
                        if (index != -1) {
                            name = fullname.substring(0, index);
                            extensionValue = fullname.substring(index, fullname.length());
                        } else {
                            name = arguments.getString("name");
                        }
                    }
                    break;
                case NEWTEMP:
                    transactionName = arguments.getString("transactionName");
                    titleText = "Create New Template";
                    actionText = "Save";
                    hintText = "Type Template Name";
                    emptyMessageId = R.string.template_empty_toast;
                    break;
                case RENAMETEMP:
                    titleText = "Rename Template";
                    actionText = "Save";
                    hintText = "Type New Name";
                    templateIdValue = arguments.getLong("id");
                    emptyMessageId = R.string.template_empty_toast;
                    name = arguments.getString("name");
                    break;
                case DUPLICATETMP:
                    titleText = "Duplicate Template";
                    actionText = "Next";
                    hintText = "Type Template Name";
                    transactionName = arguments.getString("transactionName");
                    name = arguments.getString("templateName");
                    templateIdValue = arguments.getLong("templateId");
                    emptyMessageId = R.string.template_empty_toast;
                    break;
                case SHAREBYEMAIL:
                    // The share types leave emptyMessageId at 0 because shareDocument shows its
                    // own empty-address message.
                    titleText = "Share By Email";
                    actionText = "Next";
                    hintText = "Email Address";
                    itemId = arguments.getLong("docId");
                    break;
                case SHARETOCONTACT:
                    titleText = "Share To Contact";
                    actionText = "Next";
                    hintText = "Email Address";
                    itemId = arguments.getLong("docId");
                    email = arguments.getString("email");
                    // The contact's address is copied into name so onCreateView prefills the field
                    // with it.
                    name = email;
                    break;
            }
        }
    }

    private View.OnClickListener createActionListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (taskType) {

                    case NEWTRANS:
                        submitNewTransaction();
                        break;
                    case NEWTEMP:
                        submitNewTemplate();
                        break;
                    case RENAMEDOC:
                        submitRenameDoc();
                        break;
                    case RENAMETEMP:
                        submitRenameTemplate();
                        break;
                    case DUPLICATETMP:
                        submitDuplicateTemplate();
                        break;
                    // Both share types send the same request; they differ only in title and in
                    // whether the address is prefilled.
                    case SHAREBYEMAIL:
                        shareDocument();
                        break;
                    case SHARETOCONTACT:
                        shareDocument();
                        break;
                }
            }
        };
        return listener;
    }

    /**
     * 提交新建模板
     */
    private void submitNewTemplate() {
        // While the loading view is showing, a request is already running, so further taps are
        // ignored until it answers.
        if (isLoadingVisible())
            return;
        final String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Methods.showToast(getHostResources().getString(emptyMessageId), true);

        } else {
            String sid = "";
            showLoadingView();
            ServiceProvider.createTemplate(name, sid, new INetResponse() {

                @Override
                public void handleResult(INetRequest req, JsonValue jsonValue) {
                    hideLoadingView();
                    // A null response only hides the loading view; the page stays open with the
                    // typed name.
                    if (jsonValue == null)
                        return;
                    JsonObject jobj = (JsonObject) jsonValue;
                    if (Methods.noError(jobj)) {
                        JsonObject dataObject = jobj.getJsonObject("data");
                        if (dataObject != null) {
                            // The broadcast "add_a_template" carries the new server id and the
                            // typed name, and the same pair fills the model handed to the
                            // preview-and-edit screen before this page closes.
                            long id = dataObject.getNum("id");
                            Intent intent = new Intent("add_a_template");
                            intent.putExtra("templateId", id);
                            intent.putExtra("templateName", name);
                            getHostActivity().sendBroadcast(intent);
                            TemplateModel tModel = new TemplateModel();
                            tModel.id = id;
                            tModel.templateName = name;
                            TransactionManager.openPreviewAndEditNewTemplate(getHostActivity(),
                                    transactionName, tModel, true);
                            getHostActivity().finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * 提交新建事务
     */
    private void submitNewTransaction() {
        // No request is made here; the name goes straight to template selection, and onCreateView
        // caps it at 20 characters for this task.
        String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Methods.showToast(getHostResources().getString(emptyMessageId), true);
        } else {
            TransactionManager.openSelectTemplate(getHostActivity(), name);
        }
    }

    /**
     * 提交复制模板
     */
    private void submitDuplicateTemplate() {
        if (isLoadingVisible())
            return;
        final String name = nameEditText.getText().toString();
        if (TextUtils.isEmpty(name)) {
            Methods.showToast(getHostResources().getString(emptyMessageId), true);
        } else {
            showLoadingView();
            // The template to copy comes from the "templateId" argument, and the copy's name is
            // the typed text.
            ServiceProvider.duplicateTemplate(templateIdValue, name, new INetResponse() {

                @Override
                public void handleResult(INetRequest req, JsonValue jsonValue) {
                    hideLoadingView();
                    if (jsonValue == null)
                        return;

                    if (jsonValue instanceof JsonObject) {
                        JsonObject resObj = (JsonObject) jsonValue;
                        if (Methods.noError(resObj)) {
                            JsonObject dataObj = resObj.getJsonObject("data");
                            if (dataObj != null) {
                                TemplateModel tModel = new TemplateModel();
                                // Unlike new templates, the model, and so the broadcast id and
                                // name, are read from the server's data object rather than from
                                // the typed text.
                                tModel.fromJson(dataObj);
                                Intent intent = new Intent("add_a_template");
                                intent.putExtra("templateId", tModel.id);
                                intent.putExtra("templateName", tModel.templateName);
                                getHostActivity().sendBroadcast(intent);
                                Log.d("jdoe", "send broadcast");
                                TransactionManager.openPreviewAndEditNewTemplate(getHostActivity(),
                                        transactionName, tModel, true);
                                getHostActivity().finish();
                            }
                        }
                    }

                }
            });
        }
    }

    private void hideKeyboard() {
        if (nameEditText != null)
            Methods.hideSoftInput(nameEditText);
    }

    /**
     * 提交重命名文档
     */
    private void submitRenameDoc() {
        final String newName = nameEditText.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            Methods.showToast(getHostResources().getString(emptyMessageId), true);
        } else {
            getHostActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Methods.hideSoftInput(actionView);
                }
            });
            // The kept extension is appended back: typing "summary" for "report.final.pdf" sends
            // "summary.pdf", and the same full name is returned as the "newName" result.
            String name = newName + extensionValue;

            ServiceProvider.renameDoc(itemId, name, new INetResponse() {

                @Override
                public void handleResult(INetRequest req, JsonValue jsonValue) {
                    if (jsonValue == null)
                        return;

                    if (jsonValue instanceof JsonObject) {
                        JsonObject resObj = (JsonObject) jsonValue;
                        if (Methods.noError(resObj)) {
                            // The success steps are handed to runOnUiThreadIfAttached; a response
                            // that fails noError leaves the page open without a message.
                            runOnUiThreadIfAttached(new Runnable() {

                                @Override
                                public void run() {
                                    Methods.showToast(
                                            getHostResources()
                                                    .getString(
                                                            R.string.rename_success_toast),
                                            true);
                                    hideKeyboard();
                                    Intent intent = new Intent();
                                    intent.putExtra("newName", newName + extensionValue);
                                    // RESULT_OK with "newName" answers the request, which launch
                                    // starts with code 4 for document renames.
                                    getHostActivity().setResult(
                                            Activity.RESULT_OK, intent);
                                    getHostActivity().finish();
                                }
                            });
                        }
                    }
                }
            });

        }

    }

    /**
     * 提交重命名模板
     */
    private void submitRenameTemplate() {
        final String newName = nameEditText.getText().toString();
        if (TextUtils.isEmpty(newName)) {
            Methods.showToast(getHostResources().getString(emptyMessageId), true);
        } else {
            // Templates are renamed by id with the typed name as it is; there is no extension
            // handling here.
            ServiceProvider.renameTemplate(templateIdValue, newName, new INetResponse() {

                @Override
                public void handleResult(INetRequest req, JsonValue jsonValue) {
                    if (jsonValue == null)
                        return;

                    JsonObject resObj = (JsonObject) jsonValue;
                    if (Methods.noError(resObj)) {
                        runOnUiThreadIfAttached(new Runnable() {

                            @Override
                            public void run() {
                                Methods.showToast(
                                        getHostResources().getString(
                                                R.string.rename_success_toast),
                                        false);
                                hideKeyboard();
                                Intent intent = new Intent();
                                intent.putExtra("newName", newName);
                                getHostActivity().setResult(
                                        Activity.RESULT_OK, intent);
                                getHostActivity().finish();
                            }
                        });
                    } else {
                        // Failures reported by noError show the rename-failed toast, while a null
                        // response shows nothing.
                        Methods.showToast(
                                getHostResources()
                                        .getString(
                                                R.string.rename_failed_toast),
                                false);
                    }
                }
            });
        }
    }

    /**
     * Only the rename types read the "id" and "name" keys written here; document renames get
     * request code 4, template renames 3, and every other type -1. Other types read keys such as
     * "docId", "templateId" or "transactionName", which this method does not put.
     */
    public static void launch(Context context, TASKTYPE taskType, long id, String name) {
        Bundle bundle = new Bundle();
        bundle.putString("taskType", taskType.name());
        bundle.putLong("id", id);
        bundle.putString("name", name);
        int requestCode = -1;
        if (taskType == TASKTYPE.RENAMEDOC) {
            requestCode = 4;
        } else if (taskType == TASKTYPE.RENAMETEMP) {
            requestCode = 3;
        }
        TerminalIAcitvity.launchPageForResult(context, CreateOrRenameFragment.class, bundle, requestCode);
    }

    private void showKeyboard() {
        if (nameEditText != null) {
            // Focus moves to the field before the soft input is requested, so typing goes into it.
            nameEditText.requestFocus();
            Methods.showSoftInput(rootView);
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        showKeyboard();
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup container) {
        titleView = TitleBarUtils.createTitleTextView(context);
        titleView.setText(titleText);
        return titleView;
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        actionView = TitleBarUtils.createLeftTextButton(context, actionText);
        actionView.setOnClickListener(createActionListener());
        return actionView;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);

        // The keyboard is set to appear on entry, and the window pans instead of resizing so the
        // focused field stays visible; the arguments are read only after this.
        getHostActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        readArguments();


    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.create_transaction_fragment, container);
        showLoading((ViewGroup) root);
        hintTextView = (TextView) root.findViewById(R.id.hint_text);
        nameEditText = (EditText) root.findViewById(R.id.transaction_name);

        // name, hintText and taskType are set by readArguments, so they must be read before this
        // view is built; a null or empty name leaves the field blank.
        if (!TextUtils.isEmpty(name)) {
            nameEditText.setText(name);
        }
        hintTextView.setText(hintText);

        // Only new transaction names are capped, at 20 characters.
        if (taskType == TASKTYPE.NEWTRANS) {
            nameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        showLoading((ViewGroup) root);
        return root;
    }

    public void shareDocument() {
        Methods.hideSoftInput(nameEditText);
        // The address is trimmed, so input of only spaces counts as empty and shows the
        // please-input toast.
        String emailString = nameEditText.getText().toString().trim();
        if (emailString.length() > 0) {
            showLoadingView();
            ServiceProvider.shareDoc(itemId, emailString, new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue result) {

                    hideLoadingView();
                    JsonObject resultJson = (JsonObject) result;
                    // Even when noError passes, the status object's code decides: 0 shows the
                    // success toast, returns RESULT_OK and closes the page, while any other code
                    // shows the server's msg text and keeps the page open.
                    boolean isSuccess = Methods.noError(resultJson, true);
                    if (isSuccess) {
                        JsonObject jo = resultJson.getJsonObject("status");
                        int code = (int) jo.getNum("code");
                        String msg = jo.getString("msg");
                        if (code == 0) {
                            Methods.showToast(getHostResources()
                                    .getString(R.string.share_successfully_toast), true);
                            getHostActivity().setResult(Activity.RESULT_OK);
                            getHostActivity().finish();
                        } else {
                            Methods.showToast(msg, true);

                        }

                    }
                }
            });
        } else {
            Methods.showToast(getHostResources().getString(R.string.please_input_email_address_toast), true);
        }
    }

    @Override
    public void onEnterVisible() {
        // The keyboard is hidden before the base class handles the page becoming visible.
        hideKeyboard();
        super.onEnterVisible();
    }
}

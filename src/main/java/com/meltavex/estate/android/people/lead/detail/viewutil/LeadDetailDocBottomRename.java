/*
 * Lets the user rename one lead document on a screen opened through start, which packs the current
 * name, id and type into the arguments that onEnterCreated reads back. onCreateView fills the edit
 * box with the name minus its extension, and the title bar's Save button runs submitRename. That
 * method sends the new name to the server. Only on success does it move the locally cached copy to
 * the new path, return the new name as the activity result, close the host activity and post
 * "update_lead_doc_list" on the bus.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EditTextWithClearButton;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class LeadDetailDocBottomRename extends BaseFragment {
    private EditTextWithClearButton nameEdit;
    /**
     * Holds the full name with extension. After a successful rename the background task replaces
     * it with the new full name, which also names the cached file.
     */
    String docName;
    long docId;
    /**
     * Extension added back to whatever the user types, because the edit box shows the name without
     * it.
     */
    private String docType;
    TextView saveButton;
    private View rootView;

    /**
     * Relies on docName already being loaded from the arguments, and puts the cursor after the
     * prefilled text.
     */
    private void initNameEdit() {

        nameEdit = (EditTextWithClearButton) rootView
                .findViewById(R.id.lead_detail_doc_rename);
        if (!TextUtils.isEmpty(docName)) {
            nameEdit.setText(Methods.removeExtension(docName));
        }
        nameEdit.setSelection(nameEdit.length());
    }

    /**
     * Builds the full name as the typed base plus "." plus docType. For example, typing "offer"
     * with docType "pdf" gives "offer.pdf", while blank or whitespace-only input gives a
     * yyyyMMddHHmmss timestamp plus ".pdf". Non-blank input is appended untrimmed.
     */
    private void submitRename() {
        // Typed text containing a dot is rejected with a toast, so the only dot in the result is
        // the one added before docType.
        if (nameEdit.getText().toString().contains(".")) {
            Methods.showToast(getHostResources().getString(R.string.lead_doc_rename_has_dots), false);
            return;
        }
        final StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            builder.append(nameEdit.getText());
            builder.append(".");
            builder.append(docType);
        } else {
            builder.append(DateFormat.formatDateWithPattern(new Date(), "yyyyMMddHHmmss"));
            builder.append(".");
            builder.append(docType);
        }

        Methods.hideSoftInput(nameEdit);
        if (!TextUtils.isEmpty(builder)) {
            showLoadingView();
            // Stays disabled while the request is pending, so repeated taps cannot send a second
            // rename. The callback re-enables it whether or not the server reports an error.
            saveButton.setEnabled(false);
            ServiceProvider.renameLeadDoc(docId, builder.toString(), new INetResponse() {
                @Override
                public void handleResult(INetRequest request, JsonValue data) {
                    hideLoadingView();
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            saveButton.setEnabled(true);
                        }
                    });
                    JsonObject json = (JsonObject) data;
                    // On an error response nothing else happens: the page stays open and the local
                    // file keeps its old name.
                    if (Methods.noError(json)) {
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {

                            }

                            @Override
                            protected Void doInBackground(Void... params) {
                                // The cached copy is named <docId>_<name> inside the files
                                // directory, the same scheme LeadDetailDocBottomView uses to find
                                // it. Moving the file lets the next open use the cache instead of
                                // downloading again. The old path is captured before docName is
                                // replaced.
                                String oldPath = Methods.getFilesDirPath("file") + File.separator + docId + "_" + docName;
                                docName = builder.toString();
                                if (null != oldPath) {
                                    File oldFile = new File(oldPath);
                                    String newPath = Methods.getFilesDirPath("file") + File.separator + docId + "_" + docName;
                                    File newFile = new File(newPath);
                                    // The move is skipped without notice unless both paths resolve
                                    // inside the files directory and the old file exists. The
                                    // server-side rename stands either way.
                                    if (isInsideFilesDir(oldFile) && isInsideFilesDir(newFile) && oldFile.exists()) {
                                        oldFile.renameTo(newFile);
                                    }
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // LeadDetailDocBottomView.readRenamedDocName reads this "docName"
                                // extra to update its document model.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("docName", builder.toString());
                                intent.putExtras(bundle);
                                getHostActivity().setResult(Activity.RESULT_OK, intent);
                                getHostActivity().finish();
                                BusProvider.getInstance().post("update_lead_doc_list");
                            }
                        }.execute();
                    }
                }
            });
        }
    }

    /**
     * Canonical paths collapse ".." segments and symlinks before the prefix test. The added
     * separator stops a sibling such as ".../filex" from matching the base ".../file", and the
     * base directory itself also fails. An IOException counts as outside.
     */
    private static boolean isInsideFilesDir(File file) {
        try {
            String base = new File(Methods.getFilesDirPath("file")).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public static void start(final Context context, String docName, long docId, String docType, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("docName", docName);
        bundle.putLong("docId", docId);
        bundle.putString("docType", docType);
        TerminalIAcitvity.launchPageForResult(context, LeadDetailDocBottomRename.class, bundle, requestCode);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        // The save button is the entire title view, and the field keeps it so submitRename can
        // disable it.
        saveButton = TitleBarUtils.createLeftTextButton(context, "Save");
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRename();
            }
        });
        return saveButton;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Without arguments the fields stay null and 0, so the edit box starts empty.
        if (arguments != null) {
            docName = arguments.getString("docName");
            docId = arguments.getLong("docId");
            docType = arguments.getString("docType");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lead_detail_doc_bottom_rename, null);
        showLoading((ViewGroup) rootView);
        setTitle(getHostResources().getString(R.string.lead_doc_rename_document));
        initNameEdit();
        return rootView;
    }

    @Override
    public void onEnterAnimation(Animation transit) {
        super.onEnterAnimation(transit);
        // Guarded because nameEdit is null until onCreateView has run.
        if (nameEdit != null) {
            nameEdit.requestFocus();
            Methods.showSoftInput(nameEdit);
        }
    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        // Once the page is fully visible, the mode switches to hidden and the keyboard is closed,
        // replacing the earlier visible setting.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (nameEdit != null) {
            Methods.hideSoftInput(nameEdit);
        }
    }

}

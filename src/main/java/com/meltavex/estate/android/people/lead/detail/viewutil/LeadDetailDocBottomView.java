/*
 * Handles the open, share and more buttons on a lead document's bottom bar. The constructor finds
 * the three buttons in the given view and routes their clicks to onClick. setDocument must be
 * called before any tap, because every action reads the document field. Opening keeps a cached
 * copy at <files dir>/<docId>_<docName>, downloads it first when missing, then hands a view intent
 * to another app. The more menu leads to deletion (server first, then the cached copy, then
 * finishing the host activity) or to LeadDetailDocBottomRename, whose result readRenamedDocName
 * merges back.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.DownloadBackgroundBaseInfo;
import com.meltavex.estate.android.chat.DownloadBackgroundManager;
import com.meltavex.estate.android.chat.OnBackgroundDownloadListener;
import com.meltavex.estate.android.email.EmailEditFragment;
import com.meltavex.estate.android.email.MimeUtility;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.File;
import java.io.IOException;

public class LeadDetailDocBottomView implements View.OnClickListener {

    private View rootView;
    private Context context;
    private ImageView openButton;
    private ImageView shareButton;
    private ImageView moreButton;

    private DocumentModel document;
    /**
     * Static, so every instance shares it and it holds the path from the most recent openDocument.
     * buildOpenIntent reads it instead of using the document it is given.
     */
    private static String filePath;

    private boolean canDelete;


    public LeadDetailDocBottomView(View bottomView, Context context) {
        rootView = bottomView;
        this.context = context;
        findViews();
        VarComponent.getAppActivity().showLoadingWithFocus((ViewGroup) bottomView);
        bindClickListeners();
    }

    private void showDeleteDialog() {
        // The & operator evaluates both sides, so document must be non-null even when canDelete is
        // false. Only a deletable document with source 1 offers a choice between deleting the
        // user's own copy and deleting it for both sides. Every other case shows a single
        // confirmation that deletes only the user's own copy.
        if (canDelete & document.source == 1) {
            EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
            String[] items = new String[]{
                    this.context.getString(R.string.lead_doc_delete_mine),
                    this.context.getString(R.string.lead_doc_delete_both),
            };
            AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 maps to isDeleteAll false and position 1 to true, matching the
                    // item order above.
                    switch (position) {
                        case 0:
                            deleteDocument(false);
                            break;
                        case 1:
                            deleteDocument(true);
                            break;
                    }
                }
            };
            builder.setItems(items, itemClick);
            builder.create().show();
        } else {
            CommonCenterDialog commonCenterDialog = new CommonCenterDialog(this.context);
            commonCenterDialog.setTitleVisible(false);
            commonCenterDialog.setBody(this.context.getString(R.string.lead_doc_delete_tips));
            commonCenterDialog.setOkText(this.context.getString(R.string.dialog_delete_btn));
            commonCenterDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                @Override
                public void onOk() {
                    deleteDocument(false);
                }
            });
            commonCenterDialog.show();
        }
    }

    /**
     * The server is asked first. On an error response only the loading view is hidden and nothing
     * local changes.
     */
    private void deleteDocument(boolean isDeleteAll) {
        VarComponent.getAppActivity().showLoadingView();
        ServiceProvider.deleteLeadDoc(document.docId, isDeleteAll, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue data) {
                VarComponent.getAppActivity().hideLoading();
                JsonObject json = (JsonObject) data;
                if (Methods.noError(json)) {
                    // The path uses the current docName, so after a rename it points at the file
                    // LeadDetailDocBottomRename moved. The delete runs on its own thread and is
                    // skipped when the path resolves outside the files directory or the file is
                    // absent.
                    final String oldPath = Methods.getFilesDirPath("file") + File.separator + document.docId + "_" + document.docName;
                    final File oldFile = new File(oldPath);
                    Thread deleteFileThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (isInsideFilesDir(oldFile) && oldFile.exists()) {
                                oldFile.delete();
                            }
                        }
                    });
                    deleteFileThread.start();
                    // The list is refreshed and the screen closed without waiting for the local
                    // delete. context must be an Activity here, or the cast fails.
                    VarComponent.getAppActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BusProvider.getInstance().post("update_lead_doc_list");
                            ((android.app.Activity) context).finish();
                        }
                    });
                }
            }
        });
    }

    /**
     * Saves to filePath, so openDocument, the only caller shown, must set it first. If the same
     * download is already running, the method returns at once.
     */
    private void downloadDocument(final DocumentModel documentModel) {
        VarComponent.getAppActivity().showLoadingView();
        DownloadBackgroundBaseInfo info = new DownloadBackgroundBaseInfo();
        info.downloadUrl = documentModel.url; // 文件下载地址
        info.savePath = filePath; // 文件保存地址

        DownloadBackgroundManager downloadManager = DownloadBackgroundManager.getInstance();
        if (downloadManager.isDownloading(info)) { // 判断是否正在下载
            return;
        } else {
            downloadManager.startDownload(info, new OnBackgroundDownloadListener() {
                @Override
                public void onDownloadStart(DownloadBackgroundBaseInfo info) {
                    VarComponent.getAppActivity().hideLoading();
                }

                @Override
                public void onDownloadProgress(DownloadBackgroundBaseInfo info, int currentProgress, long speedOfKB) {
                }

                @Override
                public void onDownloadPause(DownloadBackgroundBaseInfo info) {
                }

                @Override
                public void onDownloadFailed(DownloadBackgroundBaseInfo info) {
                    VarComponent.getAppActivity().hideLoading();
                }

                @Override
                public void onDownloadSuccess(DownloadBackgroundBaseInfo info) {
                    VarComponent.getAppActivity().hideLoading();
                    new ViewDocumentAsyncTask().execute(document);
                }
            }, false);
        }

    }

    /**
     * The MIME type comes from the document name, but the file comes from the static filePath.
     * This must therefore run after openDocument has set that path; a null filePath makes the File
     * constructor throw. FLAG_ACTIVITY_NEW_TASK allows starting the intent from a non-Activity
     * context.
     */
    public static Intent buildOpenIntent(DocumentModel document) {
        String mime = MimeUtility.getMimeType(document.docName);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), mime);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        return intent;
    }

    /**
     * Builds the intent in the background and starts the viewer from onPostExecute, which runs on
     * the main thread.
     */
    private class ViewDocumentAsyncTask extends AsyncTask<DocumentModel, Void, Intent> {

        @Override protected void onPreExecute() {

        }

        @Override protected Intent doInBackground(DocumentModel... params) {
            return buildOpenIntent(params[0]);
        }

        @Override protected void onPostExecute(Intent intent) {
            startViewer(intent);
        }

        private void startViewer(Intent intent) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Methods.showToast(R.string.no_activity_found, false);
            }
        }
    }

    private void bindClickListeners() {
        openButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
    }

    private void findViews() {
        openButton = (ImageView) rootView.findViewById(R.id.lead_detail_doc_bottom_open);
        shareButton = (ImageView) rootView.findViewById(R.id.lead_detail_doc_bottom_share);
        moreButton = (ImageView) rootView.findViewById(R.id.lead_detail_doc_bottom_more);
    }

    private void showMoreDialog() {
        EstateDialog.Builder builder = new EstateDialog.Builder(VarComponent.getAppActivity());
        String[] items = new String[]{
                this.context.getString(R.string.lead_doc_more_delete),
                this.context.getString(R.string.lead_doc_more_rename),
        };
        AdapterView.OnItemClickListener itemClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        showDeleteDialog();
                        break;
                    case 1:
                        // Request code 1 identifies the rename result, and leadDocType becomes the
                        // extension the rename screen appends.
                        LeadDetailDocBottomRename.start(context, document.docName, document.docId, document.leadDocType, 1);
                        break;
                }
            }
        };
        builder.setItems(items, itemClick);
        builder.create().show();
    }

    /**
     * Returns without doing anything when the document, its url or its name is missing. For
     * example, docId 42 with docName "offer.pdf" gives <files dir>/42_offer.pdf. If that file
     * exists it is opened immediately; otherwise it is downloaded there first.
     */
    public void openDocument(final DocumentModel document) {
        if (document == null || TextUtils.isEmpty(document.url) || TextUtils.isEmpty(document.docName)) {
            return;
        }
        filePath = Methods.getFilesDirPath("file") + File.separator + document.docId + "_" + document.docName;
        File file = new File(filePath);
        // A name whose path resolves outside the files directory stops the open before any
        // download starts.
        if (!isInsideFilesDir(file)) {
            return;
        }
        if (!file.exists()) {
            downloadDocument(document);
        } else {
            new ViewDocumentAsyncTask().execute(document);
        }
    }

    /**
     * Same check as in LeadDetailDocBottomRename: canonical paths collapse ".." and symlinks, and
     * the trailing separator keeps sibling directories and the base itself from matching. An
     * IOException counts as outside.
     */
    private static boolean isInsideFilesDir(File file) {
        try {
            String base = new File(Methods.getFilesDirPath("file")).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the "docName" extra that LeadDetailDocBottomRename sets on success. Returns null and
     * leaves the document unchanged when the intent, its extras or the key is missing. Otherwise
     * the stored name changes, so later opens and deletes use the renamed cache path.
     */
    public String readRenamedDocName(Intent intent) {
        if (intent == null) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("docName")) {
                document.docName = bundle.getString("docName");
                return document.docName;
            }
        }
        return null;
    }

    public void setDocument(DocumentModel document, boolean canDelete) {
        this.document = document;
        this.canDelete = canDelete;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lead_detail_doc_bottom_open:
                openDocument(document);
                break;
            case R.id.lead_detail_doc_bottom_share:
                // Opens the email editor through EmailEditFragment.startWithDocument, passing this
                // document's id.
                EmailEditFragment.startWithDocument(context, null, null, "", document.docId);
                break;
            case R.id.lead_detail_doc_bottom_more:
                showMoreDialog();
                break;
        }
    }
}

/*
 * Shows one transaction document and the actions on it. The detail is fetched by docId and parsed
 * into document. A PDF is then downloaded to app storage and opened in PDFView at the remembered
 * page, while any other type loads as an image from its URL. Background callbacks reach the UI
 * through messageHandler on the main looper. filePath, pageIndex and document are saved and
 * restored, so a recreated page skips the refetch and redownload. A replace broadcast or a Replace
 * result reloads the detail, and a Rename result updates the title in place.
 */
package com.meltavex.estate.android.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.DownloadBackgroundBaseInfo;
import com.meltavex.estate.android.chat.DownloadBackgroundManager;
import com.meltavex.estate.android.chat.OnBackgroundDownloadListener;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.DocumentHelper;
import com.meltavex.estate.android.transaction.document.DocumentHistoryFragment;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.transaction.document.UploadDocFragment;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.transaction.task.TaskUtil;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.EstateDialog;
import com.meltavex.estate.android.view.ShareDialog;
import com.meltavex.estate.android.view.ShareItem;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocDetailFragment extends BaseFragment implements View.OnClickListener, OnPageChangeListener, OnErrorListener {
    private PDFView pdfView;
    /**
     * Last page reported by PDFView. It is reused as defaultPage whenever the PDF is reloaded and
     * saved under "page".
     */
    int pageIndex = 0;
    private AutoAttachRecyclingImageView imageView;
    private ImageView signButton;
    private ImageView approveButton;
    private ImageView addSignerButton;
    private ImageView shareButton;
    private ImageView moreButton;
    private FrameLayout contentLayout;
    private DocumentModel document;
    /**
     * Local path of the downloaded PDF; while it is empty, showDocument downloads the file before
     * showing it.
     */
    private String filePath;
    private long docId;
    private long transactionId;
    private String transactionName;
    /**
     * From the arguments. When it is empty, the sign button assigns the current user as signer
     * instead of opening a web page.
     */
    private String signUrl;
    private ShareDialog shareDialog;
    private EstateDialog moreDialog;
    private BroadcastReceiver replaceReceiver;

    // 2: document loaded, 4: pdf downloaded, 16: request failed with the status code in arg1
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    refreshDocument();
                    break;
                case 4:
                    showPdf();
                    break;
                case 16:
                    // Only this status code closes the page; any other failure code leaves it open
                    // as it is.
                    if (msg.arg1 == 600021) {
                        getHostActivity().finish();
                    }
                    break;
            }
        }
    };

    /**
     * Each call names the file "estate_" plus the current milliseconds, so each download writes a
     * new file in the app's Pdf directory.
     */
    private void downloadDocument() {
        showLoadingView();
        final DownloadBackgroundBaseInfo downloadInfo = new DownloadBackgroundBaseInfo();
        downloadInfo.downloadUrl = document.url;
        String fileName = "estate_" + String.valueOf(System.currentTimeMillis()) + ".pdf";
        downloadInfo.savePath = Methods.getFilesDirPath("Pdf") + File.separator + fileName;
        Log.d("PdfDownload", "savePath is " + downloadInfo.savePath);
        final DownloadBackgroundManager downloadManager = DownloadBackgroundManager.getInstance();
        // Skips starting a second download when the manager reports this info as already in
        // progress.
        if (downloadManager.isDownloading(downloadInfo)) {
            return;
        }
        downloadManager.startDownload(downloadInfo, new OnBackgroundDownloadListener() {
            @Override
            public void onDownloadStart(DownloadBackgroundBaseInfo downloadBaseInfo) {
                // The loading view is cleared as soon as the transfer starts, not when it
                // finishes.
                hideLoadingView();
            }

            @Override
            public void onDownloadProgress(DownloadBackgroundBaseInfo downloadBaseInfo, int percent, long bytes) {

            }

            @Override
            public void onDownloadPause(DownloadBackgroundBaseInfo downloadBaseInfo) {

            }

            @Override
            public void onDownloadSuccess(DownloadBackgroundBaseInfo downloadBaseInfo) {
                hideLoadingView();
                Message msg = messageHandler.obtainMessage();
                msg.what = 4;
                // filePath is set before the message is sent, so showPdf on the main thread opens
                // the newly saved file.
                filePath = downloadInfo.savePath;
                messageHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadFailed(DownloadBackgroundBaseInfo downloadBaseInfo) {
                hideLoadingView();
            }
        }, false);
    }

    /**
     * Turns the detail response into handler messages. Success parses data into document and posts
     * 2; failure posts 16 with status.code in arg1. Both paths treat the response as a JsonObject.
     */
    private INetResponse docDetailCallback = new INetResponse() {
        @Override
        public void handleResult(INetRequest request, JsonValue response) {
            hideLoadingView();
            if (Methods.noError(response)) {
                JsonObject object = (JsonObject) response;
                JsonObject data = object.getJsonObject("data");
                document = DocumentHelper.parseDocument(data);
                Message msg = messageHandler.obtainMessage();
                msg.what = 2;
                messageHandler.sendMessage(msg);
            } else {
                Message msg = messageHandler.obtainMessage();
                msg.what = 16;
                // The numeric code is narrowed to int so it fits arg1.
                msg.arg1 = (int) ((JsonObject) response).getJsonObject("status").getNum("code");
                messageHandler.sendMessage(msg);
            }
        }
    };

    /**
     * The request is issued from a new thread. Its result goes through docDetailCallback and the
     * handler, never touching views directly.
     */
    private void loadDocumentDetail() {
        showLoadingView();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceProvider.getDocument(docId, docDetailCallback);
            }
        }).start();
    }

    /**
     * Built once, from initViews. Index 0 opens Chat member selection, 1 Replace, 2 Rename and 3
     * History. Every item does nothing until the document and its name have loaded.
     */
    private void showMoreDialog() {
        moreDialog = new EstateDialog.Builder(getHostActivity()).setItems(new String[]{"Chat", "Replace", "Rename", "History"}, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long id) {
                if (document == null || TextUtils.isEmpty(document.docName)) {
                    return;
                }
                switch (index) {
                    case 0:
                        SelectMemberFragment.start(getHostActivity(), transactionId, transactionName, docId, document.docName, 1, 1);
                        break;
                    case 1:
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putLong("docId", docId);
                        bundle.putString("docName", document.docName);
                        // Request code 3 is the one onActivityResult answers by reloading the
                        // document detail.
                        TerminalIAcitvity.launchPageForResult(getHostActivity(), UploadDocFragment.class, bundle, 3);
                        break;
                    case 2:
                        CreateOrRenameFragment.launch(getHostActivity(), CreateOrRenameFragment.TASKTYPE.RENAMEDOC, docId, document.docName);
                        break;
                    case 3:
                        DocumentHistoryFragment.openHistory(getHostActivity(),transactionId,docId, document.docName);
                        break;
                }
            }
        }).create();
    }

    /**
     * approveButton is not looked up here; createTitleView creates it in the title bar.
     */
    private void initViews(View rootView) {
        contentLayout = rootView.findViewById(R.id.content_layout);
        pdfView = rootView.findViewById(R.id.pdfView);
        imageView = rootView.findViewById(R.id.imageView);

        signButton = rootView.findViewById(R.id.sign_btn);
        addSignerButton = rootView.findViewById(R.id.add_signer_btn);
        shareButton = rootView.findViewById(R.id.share_btn);
        moreButton = rootView.findViewById(R.id.more_btn);
        signButton.setOnClickListener(this);
        addSignerButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        initShareDialog();
        showMoreDialog();
    }

    /**
     * Reloads the detail whenever the replace broadcast arrives. It is registered on the host
     * activity and removed in onEnterDestroyed.
     */
    private void registerReplaceReceiver() {
        replaceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null)
                    return;
                loadDocumentDetail();
            }
        };
        ContextCompat.registerReceiver(getHostActivity(), replaceReceiver, new IntentFilter("intent_filter_doc_detail_replace"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void showDocument() {
        if (document == null) {
            return;
        }
        // The type must equal "pdf" exactly. Any other value, including "PDF", takes the image
        // branch.
        if (document.docType.equals("pdf")) {
            pdfView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            // With no local file, the download's success message 4 later calls showPdf.
            if (TextUtils.isEmpty(filePath)) {
                downloadDocument();
            } else {
                showPdf();
            }
        } else {
            pdfView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            // 加载图片
            LoadOptions loadOptions = new LoadOptions();
            // The placeholder and the failure image are the same drawable.
            loadOptions.stubImage = R.drawable.image_default;
            loadOptions.imageOnFail = R.drawable.image_default;
            loadOptions.highQuality();
            imageView.loadImage(document.url, loadOptions, null);
        }
    }

    private void updateApproveIcon() {
        // Needs document and approveButton set. refreshDocument checks document first, and the
        // approve callback runs only after a document was loaded.
        int id = document.approved? R.drawable.doc_unapproved_icon: R.drawable.doc_approved_icon;
        approveButton.setImageResource(id);
    }

    /**
     * These keys are read back in onEnterCreated.
     */
    public static void launch(Context activity, long transactionID, String transactionName, long docID, String signUrl) {
        Bundle bundle = new Bundle();
        bundle.putLong("docId", docID);
        bundle.putLong("transactionId", transactionID);
        bundle.putString("transactionName", transactionName);
        bundle.putString("signUrl", signUrl);
        TerminalIAcitvity.launchPage(activity, DocDetailFragment.class, bundle);
    }

    private void showPdf() {
        pdfView.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
        // Page changes feed onPageChanged, which keeps pageIndex current, and load errors go to
        // onError.
        pdfView.fromFile(new File(filePath))
                .defaultPage(pageIndex)
                .enableSwipe(true)
                .onPageChange(this)
                .onError(this)
                .load();
    }

    /**
     * Runs on message 2 after a fetch. It sets the title from the name without its extension, then
     * shows the content and the approval icon.
     */
    private void refreshDocument() {
        if (document == null) {
            return;
        }
        setTitle(Methods.removeExtension(document.docName));
        showDocument();
        updateApproveIcon();
    }

    @Override
    protected void onViewStateRestored() {
        super.onViewStateRestored();
        // Redraws the content after view state is restored, using whatever document and filePath
        // are already held.
        showDocument();
    }

    @Override
    public void onEnterStarted() {
        // Keeps the soft keyboard hidden on this page and closes it if a focused view still holds
        // it.
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (getHostActivity().getCurrentFocus() != null) {
            Methods.hideSoftInput(getHostActivity().getCurrentFocus());
        }
        super.onEnterStarted();
    }

    @Override
    protected void onSaveExtraState(Bundle bundle) {
        super.onSaveExtraState(bundle);
        bundle.putString("filePath", filePath);
        bundle.putInt("page", pageIndex);
        // document must be Serializable to go into the bundle, and it is read back by both
        // onEnterCreated and onRestoreExtraState.
        bundle.putSerializable("docModel", document);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup fragmentRootLayout) {
        // A new back button is created on every call rather than being cached.
        ImageView backButton = TitleBarUtils.createBackButton(context);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        return backButton;
    }

    @Override
    public View createTitleView(Context context, ViewGroup fragmentRootLayout) {
        // Each tap asks the server for the opposite of the current approved flag. The local flag
        // flips only when that succeeds.
        approveButton = TitleBarUtils.createPlainImageView(context);
        // Its word (Approve / Unapprove) is wider than the title bar's square image slot.
        approveButton.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        approveButton.setPadding(Methods.dpToPx(8), 0, Methods.dpToPx(8), 0);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (document == null) {
                    return;
                }
                DocumentHelper.approveDocument(document.docId, !document.approved, new DocumentHelper.OnUpdateFinishListener() {
                    @Override
                    public void onSuccess() {
                        document.approved = !document.approved;
                        // The callback thread is not fixed, so the icon change is handed to
                        // runOnUiThreadIfAttached.
                        runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                updateApproveIcon();
                            }
                        });
                    }

                    @Override
                    public void onFailure() {

                    }
                }, true);
            }
        });
        return approveButton;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("DocResult", "DocDetailFragment onActivityResult:requestCode:" + requestCode + "   resultCode:" + resultCode);
        // Only RESULT_OK is handled. Code 3, from Replace, refetches the detail; code 4 takes the
        // new name from the "newName" extra and changes the title and model locally without a
        // refetch.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 3:
                    loadDocumentDetail();
                    break;
                case 4:
                    String newName = data.getStringExtra("newName");
                    setTitle(Methods.removeExtension(newName));
                    document.docName = newName;
                    break;
            }
        }
    }

    /**
     * One Email item sits at position 0. Picking it opens CreateOrRenameFragment with the docId
     * and the SHAREBYEMAIL task type, passed by its enum name.
     */
    public void initShareDialog(){
        shareDialog = new ShareDialog(getHostActivity());
        final ArrayList<ShareItem> items = new ArrayList<ShareItem>();
        ShareItem share = new ShareItem();
        share = new ShareItem();
        share.iconRes = R.drawable.member_add_member_go_email_selector;
        share.title = "Email";
        items.add(share);
        shareDialog.setShareItems(items, new ShareDialog.ICallBack() {
            @Override
            public void onSelected(int realPosition) {
                switch (realPosition) {
                    case 0:
                        Bundle bundle = new Bundle();
                        bundle.putLong("docId",docId);
                        bundle.putString("taskType", CreateOrRenameFragment.TASKTYPE.SHAREBYEMAIL.name());
                        TerminalIAcitvity.launchPage(getHostActivity(), CreateOrRenameFragment.class,bundle);
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_btn:
                if (TextUtils.isEmpty(signUrl)) {
                    // no sign URL yet: assign the current user as signer
                    List<MemberInfo> infoList = new ArrayList<>();
                    MemberInfo memberInfo = new MemberInfo();
                    // The current user's id, first and last names, and account (used as the email)
                    // make up the single signer.
                    memberInfo.memberUserId = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
                    memberInfo.firstName = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getFirstName();
                    memberInfo.lastName = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getLastName();
                    memberInfo.email = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getAccount();
                    infoList.add(memberInfo);

                    showLoadingView();
                    showLoadingView();
                    ServiceProvider.assignSignature(transactionId, docId, DocumentHelper.membersToJson(infoList), new INetResponse() {
                        @Override
                        public void handleResult(INetRequest request, JsonValue response) {
                            hideLoadingView();
                            DocumentHelper.handleAssignResult(getHostActivity(), response);
                        }
                    });
                } else {
                    BaseWebViewFragment.openWebPage(getHostActivity(),getHostActivity().getResources().getString(R.string.sign),signUrl,true,true);
                    // The task update broadcast goes out as soon as the sign page opens, not after
                    // signing finishes.
                    TaskUtil.sendUpdateTaskBroadcast();
                }
                break;
            case R.id.add_signer_btn:
                // Needs a loaded document with a name. It passes 0, 0 where the Chat menu item
                // passes 1, 1.
                if (document != null && !TextUtils.isEmpty(document.docName)) {
                    SelectMemberFragment.start(getHostActivity(), transactionId, transactionName, docId, document.docName, 0, 0);
                }
                break;
            case R.id.share_btn:
                shareDialog.show();
                break;
            case R.id.more_btn:
                // moreDialog is normally set by initViews; the check covers the case where it is
                // not.
                if (moreDialog != null) {
                    moreDialog.show();
                }
                break;
        }
    }

    @Override
    public void onError(Throwable t) {
        // A load failure only shows a toast; the PDF is not reloaded.
        Methods.showToast(R.string.load_file_fail_tip,false);
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        Bundle arguments = this.arguments;
        // Without arguments, the activity is asked to finish, yet the method still goes on to the
        // restore and the receiver registration below.
        if (arguments != null) {
            docId = arguments.getLong("docId");
            transactionId = this.arguments.getLong("transactionId");
            transactionName = this.arguments.getString("transactionName");
            signUrl = this.arguments.getString("signUrl");
        } else {
            getHostActivity().finish();
        }

        // Restores the file path and model but not the page; onRestoreExtraState also brings back
        // pageIndex.
        if (savedInstanceState != null) {
            filePath = savedInstanceState.getString("filePath");
            document = (DocumentModel) savedInstanceState.getSerializable("docModel");
        }

        registerReplaceReceiver();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup fragmentRootLayout, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.document_detail_layout, fragmentRootLayout);
        initViews(rootView);

        showLoading(rootView);
        return rootView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Unregisters the replace receiver. Clearing the handler then drops any pending 2, 4 or 16
        // message so none runs after destruction.
        if (getHostActivity() != null && replaceReceiver != null) {
            getHostActivity().unregisterReceiver(replaceReceiver);
        }
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onEnterAnimation(Animation transit) {
        super.onEnterAnimation(transit);
        // The first fetch waits for the enter animation and is skipped when a document was already
        // restored from saved state.
        if (document == null) {
            loadDocumentDetail();
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Keeps the latest page so that saving state or reloading the PDF reopens it there.
        pageIndex = page;
    }

    @Override
    protected void onRestoreExtraState(Bundle bundle) {
        super.onRestoreExtraState(bundle);
        if (bundle != null) {
            filePath = bundle.getString("filePath");
            pageIndex = bundle.getInt("page");
            document = (DocumentModel) bundle.getSerializable("docModel");
        }
        // Runs even when the bundle is null; showDocument returns early when no document is held.
        showDocument();
    }
}

/*
 * Lets the user name a document given by URL and submit it either as a new document on a
 * transaction or, when the type argument is 1, as a replacement for an existing document.
 * startForUpload passes a transaction id, and startForRename passes a document id and type.
 * onEnterCreated reads whichever is present, and onCreateView fills both the original-name label
 * and the edit box with docName. Tapping Upload reaches submitRename through onClick, which calls
 * addDropboxDocument or replaceDropboxDoc with the edited name. Success sets RESULT_OK and
 * finishes.
 */
package com.meltavex.estate.android.transaction.document;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class UploadDbxDocFragment extends BaseFragment implements ITitleBar, View.OnClickListener{
    private long transactionId;
    private String docName;
    private String docUrl;
    private long docId;
    /**
     * Only the value 1 selects replace; any other value, including the default 0, takes the add
     * path.
     */
    private int actionType = 0;

    TextView originDocNameView;
    EditText renameEditText;
    TextView uploadButton;

    /**
     * No type is passed, so actionType stays 0 and the page adds a new document.
     */
    public static void startForUpload(Context context, long transactionId, String docName, String docUrl, int requestCode){
        Log.d("UploadDbxDoc","drop box UploadForResult");
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId",transactionId);
        bundle.putString("docName",docName);
        bundle.putString("docUrl",docUrl);
        TerminalIAcitvity.launchPageForResult(context, UploadDbxDocFragment.class, bundle, requestCode);
    }
    /**
     * No transactionId is passed, so it reads as 0, and the document is named by docId instead.
     */
    public static void startForRename(Context context, long docId, String docName, String docUrl, int type,int requestCode){
        Log.d("UploadDbxDoc","drop box rename show for result");
        Bundle bundle = new Bundle();
        bundle.putLong("docId",docId);
        bundle.putString("docName",docName);
        bundle.putString("docUrl",docUrl);
        bundle.putInt("type",type);
        TerminalIAcitvity.launchPageForResult(context, UploadDbxDocFragment.class, bundle, requestCode);
    }

    /**
     * The edited text is sent as the name exactly as entered. The loading view is hidden on every
     * reply, and a failed reply leaves the page open.
     */
    private void submitRename(){
        if (!isLoadingVisible())
            showLoadingView();
        // type 1 replaces an existing document instead of adding a new one
        if (actionType == 1){
            ServiceProvider.replaceDropboxDoc(docId, renameEditText.getText().toString(), docUrl,
                    new INetResponse() {
                        @Override
                        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                            hideLoadingView();
                            if (Methods.noError(jsonValue)){
                                JsonObject object = (JsonObject) jsonValue;
                                // The replace reply is also judged by its status code: 0 finishes
                                // with RESULT_OK, and any other code shows the server's message.
                                if (Methods.noError(object,true)){
                                    JsonObject statusObj = object.getJsonObject("status");
                                    int code = (int) statusObj.getNum("code");
                                    String msg = statusObj.getString("msg");
                                    if (code == 0){
                                        getHostActivity().setResult(Activity.RESULT_OK);
                                        getHostActivity().finish();
                                    }else{
                                        Methods.showToast(msg,true);
                                    }
                                }
                            }
                        }
                    });
        }else{
            ServiceProvider.addDropboxDocument(transactionId, renameEditText.getText().toString(), docUrl, new INetResponse() {
                @Override
                public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                    hideLoadingView();
                    // The add path finishes as soon as Methods.noError accepts the reply; it reads
                    // no status code.
                    if (Methods.noError(jsonValue)){
                        getHostActivity().setResult(Activity.RESULT_OK);
                        getHostActivity().finish();
                    }
                }
            });
        }
    }
    /**
     * No centre title view is supplied here; onCreateView calls setTitle only for a replace.
     */
    @Override
    public View createTitleView(Context context, ViewGroup root) {
        return null;
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup root) {
        TextView cancelText = TitleBarUtils.createRightTextButton(context, "Cancel");
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getHostActivity().finish();
            }
        });
        return cancelText;
    }

    /**
     * Only the Upload button is registered with this listener, and only its id is acted on.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.upload){
            submitRename();
        }
    }

    /**
     * Absent keys leave transactionId, docId and actionType at 0 and the strings null.
     * onCreateView reads actionType and docName, so this must run first.
     */
    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            transactionId = arguments.getLong("transactionId");
            docName = arguments.getString("docName");
            docUrl = arguments.getString("docUrl");
            if (arguments.containsKey("type")){
                actionType = arguments.getInt("type");
            }
            if (arguments.containsKey("docId")){
                docId = arguments.getLong("docId");
            }
        }
    }

    /**
     * Both the label and the edit box start with docName, so submitting without edits keeps the
     * name.
     */
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        FrameLayout rootViewLayout = (FrameLayout) inflater.inflate(R.layout.upload_dbx_doc_fragment, null);
        originDocNameView = (TextView) rootViewLayout.findViewById(R.id.origin_doc_name);
        renameEditText = (EditText) rootViewLayout.findViewById(R.id.rename_doc);
        uploadButton = (TextView) rootViewLayout.findViewById(R.id.upload);
        uploadButton.setOnClickListener(this);
        if (actionType == 1){
            setTitle("Replace");
        }
        originDocNameView.setText(docName);
        renameEditText.setText(docName);

        showLoading(rootViewLayout);
        return rootViewLayout;
    }

    /**
     * Hides the keyboard each time the page becomes visible, using renameEditText as the target
     * view.
     */
    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        Methods.hideSoftInput(renameEditText);
    }
}

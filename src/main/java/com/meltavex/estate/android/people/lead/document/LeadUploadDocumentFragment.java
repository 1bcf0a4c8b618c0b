package com.meltavex.estate.android.people.lead.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.ui.LeadSelectFragment;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.IOException;
import java.io.InputStream;

/**
 * Adds one document to a lead: a photo from the camera or album is uploaded first and then
 * recorded (/lead/doc/add/local); a Dropbox link (/lead/doc/add/dropbox) or a Google Drive file
 * (/lead/doc/add/googledrive) is recorded by reference. The page closes with RESULT_OK once the
 * server has the document, so the lead page switches to its Documents tab.
 */
public class LeadUploadDocumentFragment extends BaseFragment {
    private static final String KEY_PHOTO = "photo_info";
    private static final String KEY_DOC = "document";
    private static final String KEY_LEAD_ID = "lead_id";
    private static final String KEY_IS_OWNER = "is_owner";
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_SHARE = "share_extras";
    private static final int CHOOSE_LEAD = 65287;

    private PhotoInfoModel photoInfo;
    private DocumentModel document;
    private long leadId;
    private int requestCode;
    private Bundle shareExtras;
    private EditText nameEdit;
    private Button uploadButton;

    /**
     * Exactly one of photoInfo and document is expected. requestCode tells the sources apart
     * (65282 camera, 65283 album, 65284 Dropbox, 65286 Google Drive) and is the result code.
     */
    public static void start(Context context, PhotoInfoModel photoInfo, DocumentModel document,
                             long leadId, boolean isOwner, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelable(KEY_PHOTO, photoInfo);
        args.putSerializable(KEY_DOC, document);
        args.putLong(KEY_LEAD_ID, leadId);
        args.putBoolean(KEY_IS_OWNER, isOwner);
        args.putInt(KEY_REQUEST_CODE, requestCode);
        TerminalIAcitvity.launchPageForResult(context, LeadUploadDocumentFragment.class, args, requestCode);
    }

    /**
     * Opens the page for a file shared into the app: shareExtras are the SEND intent's extras
     * (Intent.EXTRA_STREAM holds the file). Upload first has the user choose the lead
     * (LeadSelectFragment); once added, the lead page opens on its share landing.
     */
    public static void startForThirdPartyShare(Context context, Bundle shareExtras, boolean isOwner) {
        Bundle args = new Bundle();
        args.putBundle(KEY_SHARE, shareExtras);
        args.putBoolean(KEY_IS_OWNER, isOwner);
        TerminalIAcitvity.launchPage(context, LeadUploadDocumentFragment.class, args);
    }

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        if (arguments != null) {
            photoInfo = arguments.getParcelable(KEY_PHOTO);
            document = (DocumentModel) arguments.getSerializable(KEY_DOC);
            leadId = arguments.getLong(KEY_LEAD_ID);
            requestCode = arguments.getInt(KEY_REQUEST_CODE);
            shareExtras = arguments.getBundle(KEY_SHARE);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.lead_upload_document_layout, container, false);
        nameEdit = (EditText) root.findViewById(R.id.lead_upload_doc_name_et);
        uploadButton = (Button) root.findViewById(R.id.lead_upload_doc_btn);
        if (photoInfo != null) {
            nameEdit.setText(Methods.getFileName(photoInfo.path));
        } else if (document != null) {
            nameEdit.setText(document.docName);
        } else if (sharedFile() != null) {
            nameEdit.setText(sharedFile().getLastPathSegment());
        }
        uploadButton.setOnClickListener(v -> upload());
        return root;
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.lead_upload_document_title);
    }

    private void upload() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Methods.showToast(R.string.lead_upload_document_empty_name, false);
            return;
        }
        if (shareExtras != null && leadId == 0) {
            TerminalIAcitvity.launchPageForResult(getHostActivity(), LeadSelectFragment.class, null, CHOOSE_LEAD);
            return;
        }
        uploadButton.setEnabled(false);
        showLoadingView();
        if (photoInfo != null) {
            new LeadUploadPhotoTask(photoInfo).setListener(new LeadUploadPhotoTask.OnUploadingListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String url, String fileName, long fileSize) {
                    ServiceProvider.addDeviceLeadDocument(leadId, url, name, fileSize, addResponse);
                }

                @Override
                public void onFailure(String message) {
                    onAddFailed();
                }
            }).start();
        } else if (document != null && requestCode == 65286) {
            ServiceProvider.addGoogleDriveDocument(leadId, document.url, null, name, addResponse);
        } else if (document != null) {
            ServiceProvider.addDropboxLeadDocument(leadId, document.url, name, addResponse);
        } else if (sharedFile() != null) {
            uploadSharedFile(name);
        } else {
            onAddFailed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CHOOSE_LEAD && resultCode == Activity.RESULT_OK) {
            leadId = ((LeadListInfo) data.getSerializableExtra("lead_info")).leadId;
            upload();
        }
    }

    private Uri sharedFile() {
        return shareExtras == null ? null : (Uri) shareExtras.getParcelable(Intent.EXTRA_STREAM);
    }

    private void uploadSharedFile(String name) {
        Uri uri = sharedFile();
        InputStream in;
        try {
            in = getHostActivity().getContentResolver().openInputStream(uri);
        } catch (IOException e) {
            onAddFailed();
            return;
        }
        String type = getHostActivity().getContentResolver().getType(uri);
        new LeadUploadLocalFileTask(in, name, type, null).setListener(new LeadUploadLocalFileTask.OnUploadingListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String url, String fileName, long fileSize) {
                ServiceProvider.addDeviceLeadDocument(leadId, url, name, fileSize, addResponse);
            }

            @Override
            public void onFailure() {
                onAddFailed();
            }
        }).startFromStream();
    }

    private final INetResponse addResponse = new INetResponse() {
        @Override
        public void handleResult(INetRequest request, JsonValue value) {
            if (Methods.noError(value, true)) {
                runOnUiThreadIfAttached(() -> {
                    hideLoadingView();
                    if (shareExtras != null) {
                        LeadTabFragment.launchWithFrom(getHostActivity(), leadId, "is_thirdParty_share");
                    }
                    getHostActivity().setResult(Activity.RESULT_OK);
                    getHostActivity().finish();
                });
            } else {
                onAddFailed();
            }
        }
    };

    private void onAddFailed() {
        runOnUiThreadIfAttached(() -> {
            hideLoadingView();
            uploadButton.setEnabled(true);
            Methods.showToast(R.string.lead_upload_document_failed, false);
        });
    }
}

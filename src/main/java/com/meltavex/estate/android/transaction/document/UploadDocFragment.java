/*
 * Lets the user pick a document source (camera, photo gallery, Dropbox chooser or Google Drive)
 * and passes the picked item to the next screen, either as a new document in a transaction or as a
 * replacement for an existing one. onEnterCreated reads type, transactionId, dirId, docId and
 * docName from the arguments, and the later branches read them. Camera and Dropbox results come
 * back through onActivityResult. They arrive either from the host activity or from resultReceiver,
 * which forwards broadcast request and result codes into the same method. Both receivers are
 * registered on the host activity at creation and unregistered in onEnterDestroyed.
 */
package com.meltavex.estate.android.transaction.document;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dropbox.chooser.android.DbxActivity;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.transaction.document.googleDrive.GoogleDrivePickFileActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.deprecate.publisher.InputPublisherActivity;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;
import com.meltavex.estate.utils.CameraCaptureUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传文档
 */
public class UploadDocFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout photoLayout;
    private LinearLayout albumLayout;
    private LinearLayout dropboxLayout;
    private LinearLayout googleDriveLayout;
    /**
     * Mode flag: 1 replaces the document identified by docId and titles the page "Replace Doc";
     * any other value, including the default 0, uploads a new document.
     */
    private int type = 0;
    /**
     * -1 marks an id that the arguments did not supply.
     */
    private long docId = -1;
    private long transactionId = -1;
    private long dirId = -1;
    private String docName;
    /**
     * File name returned by CameraCaptureUtil.startCamera. The request-code-1 result resolves it
     * against the pictures directory, so it must be set before the camera result arrives.
     */
    private String photoPath = "";
    /**
     * Both receivers stay null until registerReceivers creates them, which is why onEnterDestroyed
     * checks them before unregistering.
     */
    private BroadcastReceiver replaceReceiver;
    private BroadcastReceiver resultReceiver;

    //用于检查媒体库读写权限
    private RxPermissions rxPermissions;

    @Override
    public String getPageTitle() {
        // The title depends on type, which onEnterCreated fills from the arguments.
        if (type == 1) {
            return "Replace Doc";
        }
        return "Upload Doc";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("zyr", "UploadDocFragment onActivityResult:requestCode:" + requestCode + "   resultCode:" + resultCode);

        // Request code 1 is the one given to CameraCaptureUtil.startCamera in onClick. The photo's
        // full path is rebuilt from the pictures directory plus the saved photoPath.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            //camera
            String imagePathPicture = Methods.getPicturesDirPath(null) + File.separator + photoPath;
            // Asks the media scanner to index the new photo file before its id is queried through
            // MultiImageManager.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File f = new File(imagePathPicture);
            Uri contentUri = Uri.fromFile(f);
            mediaScanIntent.setData(contentUri);
            getHostActivity().sendBroadcast(mediaScanIntent);
            final int id = MultiImageManager.queryImageId(EstateApplication.getContext(), imagePathPicture);
            PhotoInfoModel model = new PhotoInfoModel(id, imagePathPicture);
            ArrayList<PhotoInfoModel> list = new ArrayList<>();
            list.add(model);
            // The publisher gets a one-item list and a DocumentModel carrying the transaction id
            // and document name; docId is filled in only in replace mode.
            DocumentModel model1 = new DocumentModel();
            model1.transactionId = transactionId;
            model1.docName = docName;
            // Replace mode passes 6 and finishes the host activity at once, while upload mode
            // passes 7 and leaves the host activity open.
            if (type == 1) {
                model1.docId = docId;
                InputPublisherActivity.launchPhotoPublisher(getHostActivity(), 6, list, model1);
                getHostActivity().finish();
            } else {
                InputPublisherActivity.launchPhotoPublisher(getHostActivity(), 7, list, model1);
            }
        } else if (requestCode == 43998) {
            // Dropbox chooser
            if (resultCode == Activity.RESULT_OK) {
                Log.d("zyr", "dropbox result!!!!!!!!!");
                // The chooser returns the picked file's url and name in the result extras. A null
                // url ends handling with nothing launched.
                Bundle bundle = data.getExtras();
                String url = bundle.getString("url");
                String name = bundle.getString("name");
                if (url == null) {
                    return;
                }
                // Replace mode replaces the document with the pick; upload mode adds it as a new one.
                if (type == 1) {
                    //替换
                    UploadDbxDocFragment.startForRename(getHostActivity(), docId, name, url, 1, 2);
                } else {
                    UploadDbxDocFragment.startForUpload(getHostActivity(), transactionId, name, url, 2);
                }
            }
        } else if (requestCode == 2) {
            // Request code 2 with an OK result hands RESULT_OK on to whoever started the host
            // activity, then closes it.
            if (resultCode == Activity.RESULT_OK) {
                getHostActivity().setResult(Activity.RESULT_OK);
                getHostActivity().finish();
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            getHostActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_layout:
                // Keeps the returned file name so the request-code-1 result can find the captured
                // photo.
                photoPath = CameraCaptureUtil.startCamera(getHostActivity(), 1);
                break;
            case R.id.album_layout:
                // RxPermissions is created on the first album tap and reused on later taps.
                if (rxPermissions == null) {
                    rxPermissions = new RxPermissions(getHostActivity());
                }
                // Both storage permissions are requested together. toList collects every emitted
                // grant flag into one list, which onStoragePermissionResult checks as a whole.
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .toList()
                        .subscribe(this::onStoragePermissionResult);
                break;
            case R.id.dropbox_layout:
                // 43998 is the request code that onActivityResult matches for the chooser result,
                // whether it comes from the host or through resultReceiver.
                DbxActivity.launch(getHostActivity(), 43998);
                break;
            case R.id.google_drive_layout:
                openGoogleDrive();
                break;
        }
    }

    private void openGoogleDrive() {
        // Opens the Drive screen with a plain launch, so no result from it comes back through this
        // fragment's onActivityResult.
        GoogleDrivePickFileActivity.launchForUpload(getHostActivity(), this.docId);
    }

    //region initViews 视图初始化
    private void bindViews(View view) {
        // All four rows share this fragment as click listener, and onClick tells them apart by
        // view id.
        photoLayout = (LinearLayout) view.findViewById(R.id.photo_layout);
        photoLayout.setOnClickListener(this);

        albumLayout = (LinearLayout) view.findViewById(R.id.album_layout);
        albumLayout.setOnClickListener(this);

        dropboxLayout = (LinearLayout) view.findViewById(R.id.dropbox_layout);
        dropboxLayout.setOnClickListener(this);

        googleDriveLayout = (LinearLayout) view.findViewById(R.id.google_drive_layout);
        googleDriveLayout.setOnClickListener(this);
    }
    //endregion

    //region initData 数据初始化
    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The two-argument inflate attaches the layout to container when container is non-null.
        View root = inflater.inflate(R.layout.upload_docu_fragment, container);
        bindViews(root);
        return root;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // With no arguments, type stays 0, the ids stay -1 and docName stays null.
        if (arguments != null) {
            // getLong returns 0 for a missing key, so a missing transactionId becomes 0 rather
            // than keeping -1.
            transactionId = arguments.getLong("transactionId");
            // A missing, zero or negative dirId becomes -1. For example, dirId 0 gives -1 and
            // dirId 42 stays 42.
            dirId = arguments.getLong("dirId") > 0 ? arguments.getLong("dirId") : -1L;
            if (arguments.containsKey("type")) {
                type = arguments.getInt("type");
            } else {
                type = 0;
            }
            if (arguments.containsKey("docId")) {
                docId = arguments.getLong("docId");
            }
            if (arguments.containsKey("docName")) {
                docName = arguments.getString("docName");
            }
        }
        // Registration happens after the arguments are read, because results forwarded by
        // resultReceiver branch on type, docId and transactionId.
        registerReceivers();
    }
    //endregion

    private void onStoragePermissionResult(List<Boolean> granteds) throws Exception {
        // Access counts as granted only if every flag in the list is true. An empty list also
        // counts as granted, since all() on an empty source emits true.
        boolean granted = Observable.fromIterable(granteds)
                .all(n -> n).blockingGet();
        if (granted) {
            openGallery();
        } else {
            // On refusal only a toast with the settings guide appears, and the gallery stays
            // closed.
            Methods.showToast(R.string.storage_permission_guide_in_setting, true);
        }
    }

    private void openGallery() {
        // The bundle carries the gallery filter mode and a DocumentModel whose docId holds the
        // target directory id, not a document id.
        Bundle bundle = new Bundle();
        bundle.putInt("gallery_filter_mode", 2);
        DocumentModel model = new DocumentModel();
        model.docId = dirId;
        model.transactionId = transactionId;
        model.docName = docName;
        // 页面跳转的Bundle中放入DocumentModel对象
        bundle.putSerializable("docModel", model);
        // In replace mode the picked photos come back through the PickListener and go straight to
        // the publisher with code 6, after which the host finishes; cancelling does nothing.
        if (type == 1) {
            model.docId = docId;
            getHostActivity().pickPhoto(new PhotoManager.PickListener() {
                @Override
                public void onPicked(ArrayList<PhotoInfoModel> list) {
                    DocumentModel model1 = new DocumentModel();
                    model1.docId = docId;
                    model1.transactionId = transactionId;
                    model1.docName = docName;
                    InputPublisherActivity.launchPhotoPublisher(getHostActivity(), 6, list, model1);
                    getHostActivity().finish();
                }

                @Override
                public void onCancel() {

                }
            }, 1, PhotoManager.getDefaultMaxCount());
        } else {
            // Upload mode hands the bundle to startPhotoPick, so the directory-based model travels
            // with the pick instead of a callback.
            getHostActivity().startPhotoPick(PhotoManager.getDefaultMaxCount(), bundle, 0);
        }
    }

    //region responseAction 回调响应
    private void registerReceivers() {
        replaceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A null intent is ignored; otherwise the broadcast is only logged.
                if (intent == null) {
                    return;
                }
                Log.d("zyr", "doc detail:replace receiver-----------------");
            }
        };

        // Turns a broadcast carrying requestCode and resultCode extras into an onActivityResult
        // call. The broadcast intent is passed as data so the Dropbox branch can read url and name
        // from its extras. Missing codes read as 0.
        resultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                int requestCode = bundle.getInt("requestCode");
                int resultCode = bundle.getInt("resultCode");
                onActivityResult(requestCode, resultCode, intent);
            }
        };

        // Registered as not exported, so broadcasts from other apps do not reach either receiver.
        ContextCompat.registerReceiver(getHostActivity(), replaceReceiver,
                new IntentFilter("intent_filter_doc_detail_replace"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getHostActivity(), resultReceiver,
                new IntentFilter("com.dropbox.chooser.android.DropboxFragment"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }
    //endregion

    //region cleanUp 业务回收
    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // Each receiver is unregistered only if it was created and the host activity is still
        // available; it was registered on that same host.
        if (getHostActivity() != null && replaceReceiver != null) {
            getHostActivity().unregisterReceiver(replaceReceiver);
        }
        if (getHostActivity() != null && resultReceiver != null) {
            getHostActivity().unregisterReceiver(resultReceiver);
        }
    }
    //endregion
}

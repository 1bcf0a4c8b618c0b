/*
 * Uploads the picked photos as jpg documents one at a time, each compressed first.
 * startSequentialUpload adds each photo as a new document in the group and folder. The next upload
 * starts only from the previous one's success callback, and after the last it reports success on
 * the application handler and broadcasts that document. startSimpleUpload replaces document
 * targetId with the first photo, broadcasts the replacement, then continues any remaining photos
 * through the add path. Set the listener before starting so onUploadStart is not missed.
 */
package com.meltavex.estate.deprecate.publisher;

import android.content.Intent;
import android.text.TextUtils;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.DocumentModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class UploadPhotoTask {

    /**
     * Held as given, not copied; it is read by index across asynchronous callbacks, so it must not
     * change during an upload.
     */
    private List<PhotoInfoModel> photos;
    private long groupId;
    private long folderId;
    /**
     * Used only by the replace path; the four-argument constructor leaves it 0.
     */
    private long targetId;
    /**
     * Rewritten by the first upload and then reused for every later photo: "report" becomes
     * "report.jpg", an empty name becomes the formatted current time plus ".jpg", and "a.jpg.bak"
     * stays as is because it already contains ".jpg".
     */
    private String docName;
    private OnUploadingListener listener;
    private MultiImageManager imageManager = new MultiImageManager();

    public UploadPhotoTask(ArrayList<PhotoInfoModel> photos, long groupId, long folderId, long targetId, String docName) {
        this.photos = photos;
        this.groupId = groupId;
        this.folderId = folderId;
        this.targetId = targetId;
        this.docName = docName;
    }

    public UploadPhotoTask(ArrayList<PhotoInfoModel> photos, long groupId, long folderId, String docName) {
        this.photos = photos;
        this.groupId = groupId;
        this.folderId = folderId;
        this.docName = docName;
    }

    /**
     * Position must be a valid index, so an empty photo list throws here.
     */
    private void uploadSinglePhoto(final int position) {
        PhotoInfoModel photo = photos.get(position);
        String compressPath = imageManager.compressImageWithId(photo.id, photo.path, true, true);
        byte[] bytes = Methods.readFileBytes(compressPath);
        if (TextUtils.isEmpty(docName)) {
            docName = Methods.formatDateTime(System.currentTimeMillis()) + ".jpg";
        } else {
            if (!docName.contains(".jpg")) {
                docName = docName + ".jpg";
            }
        }

       // A null response, an error response or missing data ends the upload here without any
       // listener callback; onUploadStart is not called on this path either.
       ServiceProvider.replaceDocument(targetId,docName, "jpg", bytes, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                if (response == null) {
                    return;
                }

                JsonObject obj = (JsonObject) response;
                if (Methods.noError(obj)) {
                    JsonObject data = obj.getJsonObject("data");
                    if (data != null) {
                        long docId = data.getNum("docId");
                        broadcastDocReplace(docId);

                        if (position + 1 < photos.size()) {
                            uploadPhotoSequence(position + 1);
                        }
                    }
                }
            }
        });
    }

    /**
     * Announces a new file document under action "intent_filter_add_doc" with a DocumentModel
     * extra "docModel". The uploader's names come from the session store and the upload time is
     * now.
     */
    private void broadcastAddDoc(long docId) {
        Intent intent = new Intent("intent_filter_add_doc");

        DocumentModel model = new DocumentModel();
        model.isDir = false;
        model.docId = docId;
        model.docName = docName;
        model.firstName = ModuleProvider.getInstance().getUserRepo().getSessionStore().getFirstName();
        model.lastName = ModuleProvider.getInstance().getUserRepo().getSessionStore().getLastName();

        model.uploadTime = System.currentTimeMillis();
        intent.putExtra("docModel", model);

        EstateApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Same model as broadcastAddDoc but under "intent_filter_doc_detail_replace", and isDir is
     * left at its default.
     */
    private void broadcastDocReplace(long docId) {
        Intent intent = new Intent("intent_filter_doc_detail_replace");

        DocumentModel model = new DocumentModel();
        model.docId = docId;
        model.docName = docName;
        model.firstName = ModuleProvider.getInstance().getUserRepo().getSessionStore().getFirstName();
        model.lastName = ModuleProvider.getInstance().getUserRepo().getSessionStore().getLastName();

        model.uploadTime = System.currentTimeMillis();
        intent.putExtra("docModel", model);

        EstateApplication.getContext().sendBroadcast(intent);
    }

    /**
     * 递归上传
     */
    private void uploadPhotoSequence(final int position) {
        // Repeated for each position; the compression and file read run on whichever thread calls
        // this, which after the first photo is the network callback.
        PhotoInfoModel photo = photos.get(position);
        String compressPath = imageManager.compressImageWithId(photo.id, photo.path, true, true);
        byte[] bytes = Methods.readFileBytes(compressPath);
        if (TextUtils.isEmpty(docName)) {
            docName = Methods.formatDateTime(System.currentTimeMillis()) + ".jpg";
        } else {
            if (!docName.contains(".jpg")) {
                docName = docName + ".jpg";
            }
        }

        // Fires once for every photo, not once per task.
        if (listener != null) {
            listener.onUploadStart();
        }

        // The current session user's id is sent as the uploader.
        ServiceProvider.addDocument(groupId, folderId, ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId(), docName, "jpg", bytes, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                // A null response ends the chain and reports onUploadFailed.
                if (response == null) {
                    // Listener callbacks are posted to the application handler rather than run on
                    // the network callback thread.
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUploadFailed();
                            }
                        }
                    });
                    return;
                }

                // The cast assumes every non-null response is a JSON object.
                JsonObject obj = (JsonObject) response;
                if (Methods.noError(obj)) {
                    JsonObject data = obj.getJsonObject("data");
                    // Missing data stops the chain with no success or failure callback.
                    if (data != null) {
                        final long docId = data.getNum("docId");

                        // The next upload is started from inside this callback, so only the last
                        // photo's docId reaches broadcastAddDoc.
                        if (position + 1 < photos.size()) {/*还有图片需要上传*/
                            uploadPhotoSequence(position + 1);
                        } else {/*没有图片，上传完成*/
                            EstateApplication.getApplicationHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onUploadSuccess();
                                    }

                                    /*广播刷新列表*/
                                    broadcastAddDoc(docId);
                                }
                            });
                        }
                    }
                } else {
                    // A server error stops the chain, so the photos after this position are never
                    // uploaded.
                    EstateApplication.getApplicationHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onUploadFailed();
                            }
                        }
                    });
                }
            }
    });

    }

    /**
     * 设置监听器
     */
    public UploadPhotoTask setUploadingListener(OnUploadingListener l) {
        // Returns this so the call can be chained: new
        // UploadPhotoTask(...).setUploadingListener(l).startSequentialUpload().
        listener = l;
        return this;
    }

    /**
     * 开始上传
     */
    public void startSimpleUpload() {
        // Replaces targetId with photo 0; later photos, if any, go through uploadPhotoSequence.
        uploadSinglePhoto(0);
    }

    public void startSequentialUpload(){
        uploadPhotoSequence(0);
    }

    /**
     * Callbacks for one task: start per photo, and success or failure once at the end of the add
     * chain.
     */
    interface OnUploadingListener {
        public void onUploadStart();
        public void onUploadSuccess();
        public void onUploadFailed();
    }
}

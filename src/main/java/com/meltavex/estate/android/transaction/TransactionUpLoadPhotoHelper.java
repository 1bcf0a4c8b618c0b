/*
 * Two network steps handle transaction photos. uploadPhoto compresses a local image, sends its
 * bytes to the server as a chat document under the current user's id and reports the returned URL;
 * addPhotoToTransaction then attaches such a URL to a transaction by id. Results arrive through
 * listener callbacks from the INetResponse handlers. uploadPhoto stores the cache directory, photo
 * path and a new MultiImageManager in fields that uploadPhotoToServer reads, so the single
 * getInstance object carries the state of the latest upload.
 */
package com.meltavex.estate.android.transaction;

import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.util.UploadHeadUtil;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.MultiImageManager;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class TransactionUpLoadPhotoHelper {
    private MultiImageManager imageManager;
    private String photoPath;
    private String cacheDir;

    /**
     * An empty or null URL returns without a request and without calling the listener. For a
     * response that passes Methods.noError, status code 0 calls onPhotoRemoved with the URL and
     * any other code calls onPhotoAdded with the server message. A response that fails noError
     * calls onPhotoAdded with an empty string.
     */
    private void submitPhotoUrlToTransaction(long id, final String url, final IAddPhotoToTransactionListener addPhotoToTransactionListener) {
        if (url == null || url.length() <= 0) {
            return;
        }
        ServiceProvider.addTransactionPhoto(id, url, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                JsonObject jsonObject = (JsonObject) jsonValue;
                if (Methods.noError(jsonObject, true)) {
                    JsonObject status = jsonObject.getJsonObject("status");
                    int code = (int) status.getNum("code");
                    String msg = status.getString("msg");
                    if (code == 0) {
                        addPhotoToTransactionListener.onPhotoRemoved(url);
                    } else {
                        addPhotoToTransactionListener.onPhotoAdded(msg);
                    }
                } else {
                    addPhotoToTransactionListener.onPhotoAdded("");
                }
            }
        });
    }

    private static volatile TransactionUpLoadPhotoHelper instance = null;

    /**
     * Double-checked lazy creation: the volatile field lets the unlocked first check see a fully
     * built instance. The second check inside the lock, held on UploadHeadUtil's class object,
     * keeps two threads from both creating one.
     */
    public static TransactionUpLoadPhotoHelper getInstance() {
        if (instance == null) {
            synchronized (UploadHeadUtil.class) {
                if (instance == null) {
                    instance = new TransactionUpLoadPhotoHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 上传照片到服务器
     *
     * @param uploadHeadListener Listener
     * @param path               要上传的原始照片路径
     */
    private void uploadPhotoToServer(final String path, final IUploadPhotoToServerListener uploadHeadListener) {
        // Only the file name is taken from path; the bytes come from the photoPath field. A
        // missing name falls back to the current time in milliseconds followed by ".jpg".
        String fileName = Methods.getFileName(path);
        if (fileName == null || fileName.length() <= 0) {
            fileName = System.currentTimeMillis() + ".jpg";
        }
        final String fn = fileName;
        // The compressed copy is written under cacheDir, and its path is handed to
        // onUploadFinished alongside the server URL.
        String newPath = imageManager.compressImageWithId(cacheDir, photoPath, true, true);
        final String newP = newPath;
        byte[] array = Methods.readFileBytes(newPath);
        ServiceProvider.addChatDocument(ModuleProvider.getInstance().getUserRepo().getSessionStore().getUserId(), fn, "jpg", array, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue response) {
                JsonObject obj = (JsonObject) response;
                if (Methods.noError(obj, true)) {
                    JsonObject status = obj.getJsonObject("status");
                    int code = (int) status.getNum("code");
                    String msg = status.getString("msg");
                    // On code 0, onUploadFinished runs only when the returned URL is non-empty;
                    // otherwise no callback fires. Failures report through onUploadStart, with the
                    // server message, or with an empty string when noError rejects the response.
                    if (code == 0) {
                        JsonObject data = obj.getJsonObject("data");
                        String url = data.getString("url");
                        if (url != null && url.length() > 0) {
                            uploadHeadListener.onUploadFinished(url, newP);
                        }
                    } else {
                        uploadHeadListener.onUploadStart(msg);
                    }
                } else {
                    uploadHeadListener.onUploadStart("");
                }
            }
        });
    }

    public void addPhotoToTransaction(long id, String url, IAddPhotoToTransactionListener addPhotoToTransactionListener) {
        submitPhotoUrlToTransaction(id, url, addPhotoToTransactionListener);
    }

    /**
     * Sets cacheDir and photoPath and creates the image manager before the upload starts, because
     * uploadPhotoToServer reads those fields rather than its own arguments.
     */
    public void uploadPhoto(IUploadPhotoToServerListener uploadHeadToServerListener, String cacheDir, String photoPath) {
        this.cacheDir = cacheDir;
        this.photoPath = photoPath;
        imageManager = new MultiImageManager();
        uploadPhotoToServer(this.photoPath, uploadHeadToServerListener);
    }
}

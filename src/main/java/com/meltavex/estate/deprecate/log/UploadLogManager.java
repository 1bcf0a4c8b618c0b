/*
 * Sends the IM SDK log file to file storage, then reports the returned URL through
 * ServiceProvider.uploadLog; once the server accepts it, the local log is deleted and the upload
 * time is recorded. Timer runs start through upload(), which runs on a background thread and is
 * guarded by mIsRunning so only one run happens at a time; each end path of a timer run sets the
 * flag back to false. Manual runs call uploadNimLog(context, false), which shows toasts and asks
 * for confirmation before sending a large file off wifi. stop() takes effect at the next
 * startRequest.
 */
package com.meltavex.estate.deprecate.log;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.fs.Uploader;
import com.meltavex.estate.android.people.lead.util.FileUploadBusiness;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.IMManager;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public enum UploadLogManager {
    INSTANCE;

    /**
     * A failed timer upload is retried once, so there are at most two attempts per run; the
     * counter resets on success and when the run ends after its last failed attempt.
     */
    private final static int RETRY_TIMES = 1;
    /**
     * 5 MiB, 5,242,880 bytes; checked only for manual uploads off wifi.
     */
    private final static int UPLOAD_FILE_MAX_SIZE = 5 * 1024 * 1024;
    /**
     * Replaced by initDialog on each confirmation, so it holds only the latest file and mode.
     */
    private CommonCenterDialog dialog;
    /**
     * Touched only on timer paths, so manual uploads never count toward retries.
     */
    private int retryTime = 0;
    private AtomicBoolean mIsRunning = new AtomicBoolean(false);
    private AtomicBoolean mIsNeedStop = new AtomicBoolean(false);

    private void getDocUrl(@NonNull File file, boolean isTimer) {
        if (!isTimer) {
            Methods.showToast(EstateApplication.getContext().getString(R.string.more_setting_support_upload_start), false);
        }

        // The remote path nests a yyyyMMdd folder and an unpadded hour from 0 to 23, so a 9 a.m.
        // upload lands under ".../<day>/9/<timestamp>.txt".
        String dateDir = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyyMMdd"));
        int hour = LocalDateTime.now().getHour();
        String fileName = DateFormat.getCurrentTimestamp() + ".txt";

        String remoteFilePath = String.format("file-storage/doc/fs/%s/%s/%d/%s",
                FileUploadBusiness.CHAT_LOG.getBusiness(),
                dateDir,
                hour,
                fileName);

        ModuleProvider.getInstance().getUploader().upload(remoteFilePath, file, new Uploader.UploadListener() {
            @Override
            public void onSuccess(String docUrl) {
                if (isTimer) {
                    retryTime = 0;
                }
                // The storage upload only yields a URL; the log counts as delivered after
                // uploadUrl's server call succeeds.
                uploadUrl(docUrl, isTimer);
            }

            @Override
            public void onFailure(Throwable error, String rspStr) {
                if (!isTimer) {
                    Methods.showToast(EstateApplication.getContext().getString(R.string.more_setting_support_upload_fail),
                            false);
                } else {
                    if (retryTime < RETRY_TIMES) {
                        ++retryTime;
                        // startRequest re-enters uploadNimLog in timer mode, so the retry rechecks
                        // the stop flag and rereads the file from disk.
                        startRequest();
                    } else {
                        retryTime = 0;
                        mIsRunning.set(false);
                    }
                }
            }

            @Override
            public void onProgress(long transferred, long total) {

            }
        });
    }

    private String getNimLogPath() {
        return IMManager.NIM_LOG_PATH + File.separator + "log" + File.separator + "nim_sdk.log";
    }

    /**
     * Built anew for each show, with the caller's context, file and isTimer.
     */
    private void initDialog(Context context, @NonNull final File file, final boolean isTimer) {
        dialog = new CommonCenterDialog(context);
        dialog.setBody(context.getResources().getString(R.string.more_setting_support_upload_dialog_string));
        dialog.setTitle(context.getResources().getString(R.string.more_setting_support_upload_dialog_title));
        dialog.setOkText(context.getResources().getString(R.string.more_setting_support_upload_dialog_right));
        dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                getDocUrl(file, isTimer);
            }
        });
    }

    /**
     * The stop flag is checked only here, so stop() cannot interrupt an upload already in flight;
     * it just prevents the next attempt.
     */
    private void startRequest() {
        if (mIsNeedStop.get()) {
            mIsRunning.set(false);
            return;
        }

        uploadNimLog(EstateApplication.getContext(), true);
    }

    private void uploadUrl(String productUrl, final boolean isTimer) {
        ServiceProvider.uploadLog(productUrl, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                // A timer run ends once the server answers, whether or not the report succeeded.
                if (isTimer) {
                    mIsRunning.set(false);
                }

                // The file is deleted only after the server accepts the URL, so a rejected report
                // leaves the log for the next run to resend.
                if (Methods.noError(jsonValue, false)) {
                    Methods.deleteFile(new File(getNimLogPath()));
                    SettingManager.getInstance().setUploadLogUpdateTime(System.currentTimeMillis());
                    if (!isTimer) {
                        Methods.showToast(EstateApplication.getContext().getString(R.string.more_setting_support_upload_success), false);
                    }
                } else {
                    if (!isTimer) {
                        Methods.showToast(EstateApplication.getContext().getString(R.string.more_setting_support_upload_fail),
                                false);
                    }
                }
            }
        });
    }

    public void stop() {
        mIsNeedStop.set(true);
    }

    /**
     * compareAndSet lets only one caller start a run; any later call returns at once until the run
     * clears the flag. The thread also clears mIsNeedStop, so calling upload after stop starts a
     * new run.
     */
    public void upload() {
        if (!mIsRunning.compareAndSet(false, true)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mIsNeedStop.set(false);
                    mIsRunning.set(true);

                    startRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Manual calls leave mIsRunning alone, so a manual upload can overlap a timer run.
     */
    public void uploadNimLog(Context context, boolean isTimer) {
        String nimLogPath = getNimLogPath();
        if (TextUtils.isEmpty(nimLogPath)) {
            return;
        }

        File file = new File(nimLogPath);
        if (!file.exists()) {
            if (isTimer) {
                mIsRunning.set(false);
            }
            return;
        }

        // An empty log counts as done: manual calls report success, and timer runs simply end.
        if (file.length() > 0) {
            // Large files on a non-wifi network need the user's confirmation first
            if (!isTimer && !Methods.isWifiConnected(EstateApplication.getContext())) {
                // For example, a 6 MB log on mobile data waits for the dialog's OK, while a 3 MB
                // log uploads at once; on wifi no size check is made.
                if (file.length() > UPLOAD_FILE_MAX_SIZE) {
                    initDialog(context, file, isTimer);

                    dialog.show();
                } else {
                    getDocUrl(file, isTimer);
                }
            } else {
                getDocUrl(file, isTimer);
            }
        } else {
            if (!isTimer) {
                Methods.showToast(EstateApplication.getContext().getString(R.string.more_setting_support_upload_success), false);
            } else {
                mIsRunning.set(false);
            }
        }
    }
}

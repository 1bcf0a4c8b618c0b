/*
 * Callbacks through which a background download reports start, progress, pause, success and
 * failure, each passing the DownloadBackgroundBaseInfo of the download concerned; progress also
 * carries an int progress value and a long speed.
 */
package com.meltavex.estate.android.chat;

public interface OnBackgroundDownloadListener {
    /**
     * 下载进度通知
     */
    void onDownloadProgress(DownloadBackgroundBaseInfo baseInfo, int progress, long speed);

    /**
     * 下载开始
     */
    void onDownloadStart(DownloadBackgroundBaseInfo baseInfo);

    /**
     * 下载停止
     */
    void onDownloadPause(DownloadBackgroundBaseInfo baseInfo);

    /**
     * 下载成功通知
     */
    void onDownloadSuccess(DownloadBackgroundBaseInfo baseInfo);

    /**
     * 下载失败通知
     */
    void onDownloadFailed(DownloadBackgroundBaseInfo baseInfo);
}

/*
 * Process-wide singleton that runs downloads in order on one background thread. A synchronized
 * list, keyed by savePath, tracks the queued and running tasks. Each task writes to savePath plus
 * ".tmp". On completion it copies the temp file to savePath, deletes the temp file, tells its
 * listener and removes itself from the list; it also removes itself on error. Cancelling only
 * marks the task, removes it from the list and reports failure; the marked task then skips or
 * discards its download.
 */
package com.meltavex.estate.android.chat;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.http.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadBackgroundManager {
	
	private ExecutorService executor = null;
	/**
	 * Code that iterates this list must hold its lock, as the methods below do; the wrapper locks
	 * only single calls.
	 */
	public List<DownloadTask> tasks = null;
	
	private static DownloadBackgroundManager instance = null;
	
	private DownloadBackgroundManager() {
		
		executor = Executors.newSingleThreadExecutor();
		tasks = Collections.synchronizedList(new ArrayList<DownloadTask>());
	}
	
	public static DownloadBackgroundManager getInstance() {
		if(instance == null)
			instance = new DownloadBackgroundManager();
		
		return instance;
	}
	
	/**
	 * Returns false without queuing when a task with the same savePath exists; that task then
	 * reports to this listener instead. A null info or savePath throws. listener is called
	 * directly, so it must not be null.
	 */
	public boolean startDownload(DownloadBackgroundBaseInfo info, OnBackgroundDownloadListener listener, boolean overwrite) throws NullPointerException {
		if(info == null || info.savePath == null) {
			throw new NullPointerException("Input parameter should not be null");
		}
		synchronized(tasks) {
			for(DownloadTask t: tasks) {
				if(t.info.savePath.equals(info.savePath)) {
					t.listener = listener;
					return false;
				}
			}
		}
		
		DownloadTask task = new DownloadTask(info, listener,overwrite);
		this.tasks.add(task);
		executor.execute(task);
		
		// 回调开始下载
		listener.onDownloadPause(info);
		
		return true;
	}
	
	public boolean cancelDownload(DownloadBackgroundBaseInfo info) throws NullPointerException {
		if(info == null || info.savePath == null) {
			throw new NullPointerException("parameter should not be null");
		}
		synchronized(tasks) {
			for(DownloadTask t: tasks) {
				if(t.info.savePath.equals(info.savePath)) {
					// The removal inside the for-each is followed at once by a return, so the
					// iterator is never advanced afterwards.
					t.cancel();
					tasks.remove(t);
					
					// 回调取消下载
					if(t.listener != null)
						t.listener.onDownloadFailed(info);
					
					return true;
				}
			}
		}
		return false;
	}
	

	public boolean isDownloading(DownloadBackgroundBaseInfo info) throws NullPointerException {
		if(info == null || info.savePath == null) {
			throw new NullPointerException();
		}
		// A task counts as downloading from the moment it is queued until it is removed, even
		// before run starts.
		synchronized(tasks) {
			for(DownloadTask t: tasks) {
				if(t.info.savePath.equals(info.savePath)) {
					return true;
				}
			}
		}
		return false;
	}
	
	public void removeTask(DownloadTask task) {
		tasks.remove(task);
	}
	
	public static class DownloadTask implements Runnable {
		
		/**
		 * Set to false by cancel on the caller's thread, and read by run and onComplete on other
		 * threads.
		 */
		public volatile boolean running = true;
		public DownloadBackgroundBaseInfo info;
		public int progress;
		private boolean overwrite;

		
		/**
		 * Volatile because startDownload can replace the listener from another thread while the
		 * download is reporting.
		 */
		private volatile OnBackgroundDownloadListener listener;
		private FileDownloader.ProgressListener progressListener;
		
		/**
		 * Inside the anonymous listener, this refers to the listener, so self is what removeTask
		 * receives.
		 */
		private DownloadTask self = this; 
		
		public DownloadTask(DownloadBackgroundBaseInfo info, OnBackgroundDownloadListener listener,boolean overwrite) {
			
			this.info = info;
			this.listener = listener;
			this.overwrite = overwrite;
			initProgressListener();
		}
		
		private void initProgressListener() {
			progressListener = new FileDownloader.ProgressListener() {

				@Override
				public void onError(final Throwable e, final File savePath) {
					if(listener != null)
						listener.onDownloadFailed(info);
					DownloadBackgroundManager.getInstance().removeTask(self);;
				}

				@Override
				public void onProgress(final int perent, long downloadLength) {
					progress = perent;
					if(listener != null) {
						listener.onDownloadProgress(info, perent, downloadLength);
					}
				}

				@Override
				public void onComplete(final File savePath) {
					// A cancelled task deletes the temp file and returns without any callback;
					// cancelDownload has already removed it from the list.
					if(!running) {
						Methods.deleteFile(new File(info.savePath+".tmp"));
						return;
					}
					
					Methods.copyFile(info.savePath+".tmp", info.savePath, overwrite);
					Methods.deleteFile(new File(info.savePath+".tmp"));
					// A null savePath argument removes the task without a success callback.
					if(savePath == null) {
						
						DownloadBackgroundManager.getInstance().removeTask(self);;
					} else {
						
						if(listener != null)
							listener.onDownloadSuccess(info);
						
						DownloadBackgroundManager.getInstance().removeTask(self);;
					}
				}
				
			};
		}

		public void cancel() {
			running = false;
		}

		@Override
		public void run() {
			if(!running)
				return;
			FileDownloader.download(info.downloadUrl, info.savePath+".tmp", progressListener);
		}
	}
}

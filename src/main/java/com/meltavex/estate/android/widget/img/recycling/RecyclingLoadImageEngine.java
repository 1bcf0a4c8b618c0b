/*
 * Loads one image when run and reports the result to a listener, dropping the work when the target
 * view has since been bound to another key. Tasks share static state: a view-to-key map, a per-key
 * lock map, a pause flag, and a map of pending task sets that lets the first task for a key do the
 * load while later duplicates wait to receive its result. run waits out any pause, registers
 * itself, loads by URI scheme under the supplied lock, caches bitmap results, then notifies each
 * still-valid pending task, posting callbacks to the creating thread's handler when one exists.
 */
package com.meltavex.estate.android.widget.img.recycling;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.widget.ImageView;

import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.FailReason.FailType;
import com.meltavex.estate.android.widget.img.recycling.RecyclingUtils.ImageLoadException;
import com.meltavex.estate.android.widget.img.recycling.drawable.RecyclingBitmapDrawable;
import com.meltavex.estate.android.widget.img.recycling.view.RecyclingImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class RecyclingLoadImageEngine implements Runnable{
	private final String 				uri;
	protected final LoadOptions 		options;
	protected final ImageLoadingListener	listener;
	private final String 				memoryKey;
	/**
	 * Weak so a queued task does not keep a discarded view alive; once get() returns null,
	 * isViewReused treats the view as not reused.
	 */
	protected WeakReference<RecyclingImageView> imageViewRef;
	private final ReentrantLock			lock;
	
	protected final Handler				handler;

	/**
	 * Keyed by the view's hashCode rather than the view itself; each stored value is compared
	 * against a task's memoryKey in isViewReused.
	 */
	protected static final Map<Integer, String>	viewKeys	= Collections.synchronizedMap(new HashMap<Integer, String>());
	
	protected static final Map<String, ReentrantLock>lockKeys= new WeakHashMap<String, ReentrantLock>();
	
	protected static final AtomicBoolean paused=new AtomicBoolean(false);
	
	/**
	 * Maps a key from buildMemoryKey to every task waiting on the load in progress for it; all
	 * access synchronizes on the map itself.
	 */
	private static final Map<String, Set<RecyclingLoadImageEngine>> pengdingTasks=new WeakHashMap<String, Set<RecyclingLoadImageEngine>>();
	
	public RecyclingLoadImageEngine(RecyclingImageView imageView,String uri,ReentrantLock reentrantLock,LoadOptions options,ImageLoadingListener listener
			,String memoryKey) {
		this.imageViewRef=new WeakReference<RecyclingImageView>(imageView);
		this.uri 		 =uri;
		this.options 	 =options;
		this.listener 	 =listener;
		this.memoryKey	 =memoryKey;
		this.lock		 =reentrantLock;
		// A handler exists only when the task is built on the thread Methods.isMainThread
		// recognises, so callbacks can be posted back there; otherwise postOrRun runs them inline.
		this.handler	 =Methods.isMainThread()? new Handler():null;
	}
	
	static void setViewKey(ImageView imageView,String key) {
		if(imageView!=null)viewKeys.put(imageView.hashCode(), key);
	}
	
	static void removeViewKey(ImageView imageView) {
		if(imageView!=null)viewKeys.remove(imageView.hashCode());
	}
	
	static String getViewKey(ImageView imageView) {
		if(imageView!=null)return viewKeys.get(imageView.hashCode());
		else 	  		   return null;
	}
	
	/**
	 * Thread.interrupted tests the calling thread, not this task, and clears its interrupt flag as
	 * a side effect.
	 */
	private boolean isInterrupted(){
		return Thread.interrupted();
	}

	private boolean isViewReused(){
		if(imageViewRef!=null&&imageViewRef.get()!=null){
			String currentCacheKey = getViewKey(imageViewRef.get());
			// A null current key also counts as reused, since equals(null) is false; a reused
			// result fires onLoadingCancelled here, so any caller of this check may trigger that
			// callback.
			boolean imageViewWasReused = !memoryKey.equals(currentCacheKey);
			
			if(imageViewWasReused){
				listener.onLoadingCancelled(uri, imageViewRef.get(), options);
			}
			return imageViewWasReused;
		}
		return false;
	}
	
	private static void notifyLoadingFailed(final RecyclingLoadImageEngine loader,final FailType failType,final Throwable failCause) {
		if(!Thread.interrupted()){
			loader.postOrRun(new Runnable() {
				@Override
				public void run() {
					if(!loader.isViewReused()){
						RecyclingImageView imageView = null;
						if(loader.imageViewRef!=null){
							imageView = loader.imageViewRef.get();
						}
						
						// Clearing the key ends the binding, so later reuse checks for this view
						// report true until a new key is set.
						removeViewKey(imageView);
						loader.listener.onLoadingFailed(loader.uri, imageView, loader.options,new FailReason(failType,failCause));
					}
				}
			});
		}
	}
	
	private static void notifyLoadingComplete(final RecyclingLoadImageEngine loader,final Drawable drawable) {
		if(!Thread.interrupted()){
			loader.postOrRun(new Runnable() {
				@Override
				public void run() {
					if(!loader.isViewReused()){
						removeViewKey(loader.imageViewRef.get());
						loader.listener.onLoadingComplete(loader.uri, loader.imageViewRef.get(), loader.options, drawable,loader.options.syncFlag);
					}
				}
			});
		}
	}
	
	static String buildMemoryKey(RecyclingLoadImageEngine loader){
		// For memoryKey "a" and parameter string "w100" this gives "a*w100", so loads of one
		// memoryKey with different parameter strings are not merged.
		return new StringBuilder(loader.memoryKey).append("*").append(loader.options.parameterKeyString()).toString();
	}
	
	/**
	 * @return 与该键值绑定的锁对象
	 */
	static ReentrantLock getKeyLock(String key) {
		ReentrantLock ret=lockKeys.get(key);
		if(ret==null){
			ret=new ReentrantLock();
			lockKeys.put(key, ret);
		}
		return ret;
	}
	/**
	 * 暂停图片加载
	 */
	public static void pause() {
		paused.set(true);
	}
	
	/**
	 * 恢复图片加载
	 */
	public static void resume() {
		synchronized (paused) {
			// Clearing the flag inside the monitor before notifyAll means woken waiters re-check,
			// see false and leave the wait loop.
			paused.set(false);
			paused.notifyAll();
		}
	}
	/**
	 * 当前是主线程或没有handler时直接运行，否则通过handler投递运行
	 */
	private void postOrRun(Runnable runnable) {
		if(runnable!=null){
			// Runs inline on the main thread or without a handler; otherwise the runnable is
			// queued and this call returns before it runs.
			if(Methods.isMainThread()||this.handler==null){
				runnable.run();
			}else if(this.handler!=null){
				this.handler.post(runnable);
			}
		}
	}
	/**
	 * @return 当前任务是否已经无效
	 */
	private boolean shouldAbort() {
		// Blocks while paused. An interrupt during the wait aborts the task.
		if(paused.get())synchronized (paused) {
			while(paused.get())try {
				paused.wait();
			} catch (InterruptedException e) {
				return true;
			}
		}
		return isViewReused();
	}

	@Override
	public void run() {
		if(shouldAbort()) return;
		String loadingMemoryKey=buildMemoryKey(this);
		// Only the first task for a key goes on to load; later ones join its set and return,
		// relying on that task to notify them, so two views asking for "a*w100" during one load
		// get one load and two callbacks.
		synchronized (pengdingTasks) {
			Set<RecyclingLoadImageEngine> set=pengdingTasks.get(loadingMemoryKey);
			if(set!=null){
				set.add(this);
				return;
			}
			set=new HashSet<RecyclingLoadImageEngine>();
			set.add(this);
			pengdingTasks.put(loadingMemoryKey, set);
		}
		Drawable drawable=null;
		FailType failType		 =FailType.SUCCESS;
		Throwable failcause		 =null;
		// The lock is taken after registration so duplicates return without blocking; unlock sits
		// in finally so even an Error releases it.
		lock		.lock();
		try {
			switch (RecyclingUtils.Scheme.ofUri(uri)) {
			case HTTP:
			case HTTPS:
				drawable=RecyclingUtils.loadNetworkDrawable(uri, this.options,this.handler, this.listener);
				break;
			case FILE:
				drawable=RecyclingUtils.loadFileDrawable(Uri.decode(uri), options);
				break;
			case CONTENT:
				if(uri.startsWith("content://com.android.contacts/contacts")){
					drawable=RecyclingUtils.loadStreamDrawable(uri, RecyclingUtils.getContactPhotoStream(uri), options);
					break;
				}else{
					drawable=RecyclingUtils.loadStreamDrawable(uri, RecyclingUtils.getContentStream(uri), options);
				}
				break;
			case ASSETS:
				drawable=RecyclingUtils.loadStreamDrawable(uri, RecyclingUtils.getAssetsStream(uri), options);
				break;
			case DRAWABLE:
				drawable=RecyclingUtils.loadDrawableResource(uri, options);
				break;
			default:
				String message=String.format("UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))", uri);
				throw new UnsupportedOperationException(message);
			}
			// Caching is posted so it happens on the handler's thread when there is one, and it
			// uses memoryKey rather than the parameterised key.
			if(drawable!=null&&drawable instanceof RecyclingBitmapDrawable){
				final RecyclingBitmapDrawable bitmapDrawable=(RecyclingBitmapDrawable) drawable;
				postOrRun(new Runnable() {
					@Override
					public void run() {
						RecyclingImageLoader.cacheDrawable(memoryKey,bitmapDrawable);
					}
				});
			}
		} catch (ImageLoadException e) {
			failcause=e;
			if(ImageLoadException.NETWORK_EXCEPTION==e.errorCode){
				e.printStackTrace();
				failType=FailType.NETWORK_DENIED;
			}else if(ImageLoadException.DONOT_ALLOW_DOWNLOAD==e.errorCode){
				failType=FailType.DONOT_ALLOW_DOWNLOAD;
			}else{
				e.printStackTrace();
				failType=FailType.UNKNOWN;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			failcause=e;
			failType=FailType.UNKNOWN;
		} catch (IOException e) {
			e.printStackTrace();
			failcause=e;
			if(FailReason.isDiskNoSpace(e)){
				failType=FailType.DISK_NO_SPACE;
			}else{
				failType=FailType.IO_ERROR;
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			failcause=e;
			failType=FailType.OUT_OF_MEMORY;
		} catch (UnsupportedOperationException e){
			e.printStackTrace();
			failcause=e;
			failType=FailType.UNKNOWN;
		} catch (Throwable e) {
			e.printStackTrace();
			failcause=e;
			failType=FailType.UNKNOWN;
		}finally{
			lock.unlock();
		}

		// A null drawable counts as success unless options.createMemory is set, in which case it
		// is reported as UNKNOWN.
		if(failType==FailType.SUCCESS&&drawable==null&&options.createMemory){
			failType=FailType.UNKNOWN;
		}
		synchronized (pengdingTasks) {
			// The set includes this task and is read and removed under the lock registration uses,
			// so a task arriving after removal starts a fresh load.
			for(RecyclingLoadImageEngine load:pengdingTasks.get(loadingMemoryKey)){
				if(load.isViewReused()||load.isInterrupted())continue;
				if(failType!=FailType.SUCCESS){
					notifyLoadingFailed(load,failType, failcause);
				}else{
					notifyLoadingComplete(load,drawable);
				}
			}
			pengdingTasks.remove(loadingMemoryKey);
		}
	}

}

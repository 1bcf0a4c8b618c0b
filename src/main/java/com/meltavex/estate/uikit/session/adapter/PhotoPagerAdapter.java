/*
 * Pages through a list of image messages, one page per message, showing a thumbnail first and then
 * the full image. Pictures are decoded on a three-thread pool and handed to the views through
 * activity.runOnUiThread. When no local original exists, the attachment is downloaded through
 * MsgService and the pending download is tracked in downloadingUnits. The owner must pass status
 * changes to onMessageUpdated, which either shows the full image or reports failure. A long press
 * offers to save the current page's image (the original, otherwise the thumbnail) to the pictures
 * directory and the MediaStore, a tap finishes the activity, and releaseResources aborts downloads
 * and stops the pool.
 */
package com.meltavex.estate.uikit.session.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.PhotoViewAttacher;
import com.meltavex.estate.android.photo.RenrenPhotoBasePagerAdapter;
import com.meltavex.estate.android.photo.RenrenPhotoBaseView;
import com.meltavex.estate.android.photo.RenrenPhotoView;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.uikit.common.ui.dialog.CustomAlertDialog;
import com.meltavex.estate.uikit.common.util.file.AttachmentStore;
import com.meltavex.estate.uikit.common.util.media.BitmapDecoder;
import com.meltavex.estate.uikit.common.util.media.ImageUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoPagerAdapter extends RenrenPhotoBasePagerAdapter {
    /**
     * Thumbnail and full-image decodes for all pages share these threads, so at most three decode
     * at once.
     */
    private final int poolSize = 3;// 线程池大小
    ExecutorService executor;
    private Activity activity;
    private ArrayList<IMMessage> messages;
    /**
     * Set by setPrimaryItem; showSaveDialog and savePhotoToGallery use it to pick the message on
     * screen.
     */
    private int currentPosition;

	private CustomAlertDialog saveDialog;
	
    /**
     * One entry per page whose download is in progress, added in loadPhoto and removed on success,
     * on failure, or when the page is destroyed. releaseResources sets this map to null.
     */
    private HashMap<IMMessage, DownloadingUnit> downloadingUnits = new HashMap<IMMessage, DownloadingUnit>();

    private void setupPhotoView(View view, ArrayList<IMMessage> messages,int position){
    	final IMMessage message = messages.get(position);
		final RenrenPhotoView photoView = (RenrenPhotoView)view.findViewById(R.id.chat_photo_imageview);
		View progress = view.findViewById(R.id.chat_photo_loading_progressbar);
		loadPhoto(message, photoView, progress);
		
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				showSaveDialog();
				return true;
			}
		});
		
		photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				activity.finish();
			}
		});
    }
    
    /**
     * A null message counts as not downloaded. Otherwise the status must be transferred and a
     * local path must already exist, because a transferred status alone does not guarantee the
     * file path is set.
     */
    private boolean isDownloaded(IMMessage message){
    	if (message == null) {
			return false;
		}
		return message.getAttachStatus() == AttachStatusEnum.transferred && !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath());
    }
    
    private boolean hasThumbnail(IMMessage message){
    	return !TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getThumbPath());
    }
    
    private void showDownloadFailed(View progressView){
		progressView.setVisibility(View.GONE);
		Methods.showToast(R.string.download_picture_fail, true);
    }
    
    /**
     * The spinner stays visible only while the original has no local path yet.
     */
    private void updateLoadingVisibility(IMMessage message, View progressView, RenrenPhotoView photoView){
    	if (message != null && TextUtils.isEmpty(((ImageAttachment) message.getAttachment()).getPath())) {
    		progressView.setVisibility(View.VISIBLE);
		}else {
			progressView.setVisibility(View.GONE);
		}
    }
    
    /**
     * The spinner is hidden at once, since the thumbnail or full image is about to be shown, and
     * decoding is moved off the UI thread.
     */
    private void loadLocalImage(final IMMessage message, final RenrenPhotoView photoView, final View progressView){
    	progressView.setVisibility(View.GONE); 	
    	executor.execute(new Runnable() {
    		
    		@Override
    		public void run() {
    			loadFullImage(message, photoView);
    		}
    	});
    }
    
    /**
     * The view's image is cleared before the bitmap is recycled so the view is never left drawing
     * a recycled bitmap.
     */
    private void recycleImage(View view){
    	if(view instanceof ImageView){
    		ImageView img = (ImageView)view;
			Drawable draw = img.getDrawable();
			if(draw instanceof BitmapDrawable){
	            BitmapDrawable bitmapDraw = (BitmapDrawable)draw;
	            Bitmap bmp = bitmapDraw.getBitmap();
	            if (bmp != null && !bmp.isRecycled()) {
	                img.setImageBitmap(null);
	                bmp.recycle();
	            }
			}
    	}
    	System.gc();
    }
    
    /**
     * The thumbnail decode is queued first so a preview can show while the original is decoded or
     * downloaded.
     */
    private void loadPhoto(final IMMessage message, final RenrenPhotoView photoView, final View progressView) {
    	executor.execute(new Runnable() {
    		
    		@Override
    		public void run() {
    			loadThumbnail(message, photoView);
    		}
    	});
    	if(isDownloaded(message)){
    		loadLocalImage(message, photoView, progressView);
    	}else{//网络图片
			updateLoadingVisibility(message, progressView, photoView);
			DownloadingUnit unit = new DownloadingUnit();
			// The returned future is kept so destroyItem and releaseResources can abort the
			// download if the page leaves.
			unit.download = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
			unit.photoView = photoView;
			unit.progressView = progressView;
			downloadingUnits.put(message, unit);
    	}
    }
    
    private void savePhotoToGallery(){
    	//先保存后刷新
		String filePath = Methods.getPicturesDirPath(null)+"/";	
		// A name such as estate_ followed by the current millisecond count and .jpg keeps repeated
		// saves from overwriting each other.
		final String fileName = "estate_"+String.valueOf(System.currentTimeMillis())+".jpg";
		IMMessage message = messages.get(currentPosition);
		if(isDownloaded(message)){
			String path = ((ImageAttachment)message.getAttachment()).getPath();
			// A copy result of -1 is treated as failure; the method then falls through and tries
			// the thumbnail instead.
			if(!TextUtils.isEmpty(path) && AttachmentStore.copy(path, filePath+fileName) != -1){
				insertIntoGallery(filePath+fileName);
				return;
			}
		}
		// 原图不可用时保存缩略图
		String thumbPath = ((ImageAttachment)message.getAttachment()).getThumbPath();
		if(!TextUtils.isEmpty(thumbPath)){
			if(AttachmentStore.copy(thumbPath, filePath+fileName) != -1)
				insertIntoGallery(filePath+fileName);
		}
    }
    
    /**
     * Registers the copied file's path as a JPEG in the external image store so gallery apps can
     * see it. It shows a success or failure toast and returns the same outcome.
     */
    private boolean insertIntoGallery(String path){
    	try {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DATA, path);
			values.put(MediaStore.Images.Media.DESCRIPTION, "Image from chime");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Methods.showToast(EstateApplication.getContext().getString(R.string.picture_save_to), true);
			return true;
		}catch (Exception e) {
			Methods.showToast(EstateApplication.getContext().getString(R.string.picture_save_fail), true);
			e.printStackTrace();
			return false;
		}
    }
    
    /**
     * Runs on a pool thread. An empty path returns quietly, because onMessageUpdated calls this
     * again through loadLocalImage once the download finishes.
     */
    private void loadFullImage(final IMMessage message, final RenrenPhotoView photoView) {
		final String path = ((ImageAttachment)message.getAttachment()).getPath();
		if (TextUtils.isEmpty(path)) {
			// 原图地址还没有，等待更新
			return;
		}
        
    	final Bitmap image = ImageUtil.prepareBitmap(path, BitmapDecoder.decodeForDisplay(path, false));

        activity.runOnUiThread(new Runnable() {
			public void run() {
				if (image == null) {
		        	Methods.showToast(R.string.picker_image_error, true);
		        } else {
		        	photoView.setImageBitmap(image);
		        }
			}
		});
        
    }

    /**
     * Prefers the thumbnail file and falls back to the original path. If both are empty or
     * decoding yields null, the view is left as it is.
     */
    private void loadThumbnail(final IMMessage message, final RenrenPhotoView photoView) {

        if (message == null) {
            return;
        }
        
		final String thumbPath = ((ImageAttachment)message.getAttachment()).getThumbPath();
		final String path = ((ImageAttachment)message.getAttachment()).getPath();
		
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(thumbPath)) {
            bitmap = ImageUtil.prepareBitmap(thumbPath, BitmapDecoder.decodeSampled(thumbPath));
        } else if (!TextUtils.isEmpty(path)) {
            bitmap = ImageUtil.prepareBitmap(path, BitmapDecoder.decodeSampled(path));
        }
        final Bitmap image = bitmap;
        activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (image != null) {
					photoView.setImageBitmap(image);
		        }
			}
		});
    }


    /**
     * The message list is kept by reference, so positions in this adapter follow the caller's
     * list.
     */
    public PhotoPagerAdapter(Activity activity, ArrayList<IMMessage> messages) {

        this.activity = activity;

        this.executor = Executors.newFixedThreadPool(poolSize);
        this.messages = messages;
    }

    // 当下载状态发生更新时
    public void onMessageUpdated(IMMessage message) {
        // 判断是缓存中是否存在该消息的下载对象，若有，则代表正在下载且下载结果是已下载。
    	if(downloadingUnits == null)
			return;
        // Only messages with a pending download are handled. Transferred loads the full image and
        // fail hides the spinner with a toast, and either outcome drops the entry. Any other
        // status leaves the entry in place to wait for the next update.
        if (downloadingUnits.containsKey(message)) {
            if (isDownloaded(message)) {
                loadLocalImage(message, downloadingUnits.get(message).photoView,
                        downloadingUnits.get(message).progressView);
                downloadingUnits.remove(message);
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                showDownloadFailed(downloadingUnits.get(message).progressView);
                downloadingUnits.remove(message);
            }
        }
    }

    // ////////// Image Operations menu //////////////
   
    protected void showSaveDialog() {
    	// If neither the original nor a thumbnail is stored locally, there is nothing to save, so
    	// no dialog opens.
    	IMMessage message = messages.get(currentPosition);
    	if(!isDownloaded(message) && !hasThumbnail(message))
    		return;
    	
    	if (saveDialog == null) {
			saveDialog = new CustomAlertDialog(activity);
		}
    	// A long press while the dialog is open closes it. Otherwise the items are cleared before
    	// re-adding so the save entry is not duplicated across shows.
    	if(saveDialog.isShowing()){
    		saveDialog.dismiss();
    	}else{
    		saveDialog.clearItems();
    		String saveStr = EstateApplication.getContext().getString(R.string.save_to_device);
    		saveDialog.addItem(saveStr, new CustomAlertDialog.onSeparateItemClickListener() {
				
				@Override
				public void onClick() {
					savePhotoToGallery();
				}
			});
    		saveDialog.show();
    	}
	}

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	if(messages != null){
	    	// The page leaving the pager has any download for it aborted and its bitmap recycled,
	    	// so off-screen pages hold no transfer or image memory.
	    	IMMessage message = messages.get(position);
	    	if(downloadingUnits != null && downloadingUnits.containsKey(message)){
	    		downloadingUnits.get(message).download.abort();
	    		downloadingUnits.remove(message);
	    	}
    	}
    	View view = (View)object;
    	recycleImage(view.findViewById(R.id.chat_photo_imageview));
        container.removeView(view);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
    }

    @Override
    public int getItemPosition(Object object) {
        View view = (View)object;
        IMMessage message = (IMMessage)view.getTag();
        int index = messages.indexOf(message);
        // -2 is PagerAdapter.POSITION_NONE, so after notifyDataSetChanged a page whose message
        // (read from the view tag) is no longer in the list is destroyed.
        return index >= 0 ? index : -2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

    	// The layout is inflated with no parent and added to the container below. The tag links
    	// the page back to its message for getItemPosition.
    	View view = View.inflate(activity, R.layout.v5_8_1_chat_photo_layout, null);
    	((ProgressBar)view.findViewById(R.id.chat_photo_loading_progressbar)).setVisibility(View.VISIBLE);
    	
    	setupPhotoView(view, messages, position);
    	view.setTag(messages.get(position));

        container.addView(view);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        this.currentPosition = position;
    }

    @Override
    public void startUpdate(ViewGroup container) {
        super.startUpdate(container);
    }

    /**
     * Aborts every pending download, recycles the image views tied to them and drops the map.
     * shutdownNow then stops the decode pool and interrupts running tasks; the adapter should not
     * load pages after this.
     */
    public void releaseResources() {
        if (downloadingUnits != null) {
            Iterator iterator = downloadingUnits.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<IMMessage, DownloadingUnit> entry = (Map.Entry<IMMessage, DownloadingUnit>) iterator
                        .next();
                DownloadingUnit value = entry.getValue();
                if (value == null && value.download == null) {
                    continue;
                }
                value.download.abort();
                value.download = null;
                recycleImage(value.photoView);
                value.photoView = null;
            }
        }
        downloadingUnits = null;
        if (executor != null)
            executor.shutdownNow();
    }

	@Override
	public RenrenPhotoBaseView getPrimaryPhotoView() {
		// Always returns null, so no primary photo view is exposed to the base class.
		return null;
	}
   
    /**
     * Bundles a pending download with the views it must update, so onMessageUpdated can find the
     * right page when that message's status changes.
     */
    private class DownloadingUnit {
        private AbortableFuture download;
        private RenrenPhotoView photoView;
        private View progressView;
    }
}

/*
 * Adapter for the grid of chosen photos. Each photo becomes a rounded thumbnail loaded from its
 * file path. When adding is enabled and the photo count is under a limit, one extra trailing cell
 * shows an add-photo icon. The limit is GalleryActivity.maxSelectCount in multi mode and
 * GalleryActivity.defaultMaxCount otherwise. setPhotos only replaces the internal list and does
 * not notify, so callers refresh the view themselves afterwards.
 */
package com.meltavex.estate.deprecate.publisher;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.utils.DisplayUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.gallery.GalleryActivity;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已选择的图片列表的适配器
 *
 */
public class PublishPhotoShowAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    private int itemSize = -1;

    private List<PhotoInfoModel> photos = new ArrayList<>();
    public boolean multiMode = false;

    private boolean addEnabled = true;
    public PublishPhotoShowAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Photos plus one add cell while under the limit; if maxSelectCount were 9 in multi mode, 3
     * photos give 4 cells and 9 photos give 9, since the add cell is dropped at the limit.
     */
    private int getDisplayCount() {
        int count = photos.size();

        if (!addEnabled) {
            return count;
        }

        if (multiMode) {
            if (photos.size() < GalleryActivity.maxSelectCount) {
                count++;
            }
        } else {
            if (photos.size() < GalleryActivity.defaultMaxCount) {
                count++;
            }
        }

        return count;
    }

    public void setItemSize(int itemSize) {
        this.itemSize = itemSize;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list are not seen; a
     * null argument just empties it.
     */
    public void setPhotos(List<PhotoInfoModel> photos) {
        if (this.photos == null) {
            this.photos = new ArrayList<PhotoInfoModel>();
        }
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
    }
    public void setAddEnabled(boolean enabled) {
        addEnabled = enabled;
    }

    @Override
    public int getCount() {
        return getDisplayCount();
    }

    @Override
    public Object getItem(int position) {
        // The position just past the last photo is the add cell, which has no model, so null is
        // returned.
        if (position < photos.size()) {
            return photos.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DataHolder holder;
        // The add cell at position photos.size() always gets a newly inflated view; photo cells
        // reuse convertView and the DataHolder stored in its tag.
        if (convertView != null && position!=photos.size()) {
            holder = (DataHolder)convertView.getTag();
        }
        else {
        	convertView = inflater.inflate(R.layout.publish_photos_show_item_layout, null);
            holder = new DataHolder();
            holder.image = (RoundedImageView)convertView.findViewById(R.id.publish_photos_show_girdview_item);
            convertView.setTag(holder);
        }

        // 为imageveiw size赋值
        if (itemSize != -1) {
            // The cast requires the image's parent in the item layout to be a LinearLayout; the
            // cell is made square and centred.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
            lp.width = lp.height = itemSize;
            lp.gravity = Gravity.CENTER;
            holder.image.setLayoutParams(lp);
        }

        // Add cell: shows the add icon as background and skips image loading.
        if (position == photos.size()) {
            holder.image.setBackgroundResource(R.drawable.publisher_icon_add_photo);
            holder.image.setCornerRadius(Methods.dpToPx(2));
            return convertView;
        }
        
        PhotoInfoModel photo = photos.get(position);
        Uri uri = Uri.fromFile(new File(photo.path));
        // With no size given, itemSize is set to 60dp in pixels and kept in the field, so every
        // later getView call also resizes cells to that square.
        if (itemSize <= 0) {
            itemSize = DisplayUtil.dipToPx(60.0f);
        }
        // The thumbnail is decoded at the cell size and shows a stub image until loading finishes.
        LoadOptions options = new LoadOptions();
        options.setSize(itemSize, itemSize);
        options.stubImage = R.drawable.group_bg_album_image;
        options.isProcessTransfer = true;
        holder.image.setCornerRadius(Methods.dpToPx(2));
        holder.image.loadImage(uri.toString(), options, null);
        return convertView;
    }
    
    /**
     * Caches the image view in the row's tag so reused rows skip findViewById.
     */
    class DataHolder {
        public RoundedImageView image = null;
    }

}

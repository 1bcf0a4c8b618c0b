/*
 * Feeds a list view with rounded images loaded from PhotoInfoModel paths, each rotated by its
 * photo's flags value. setPhotos swaps in a copy of the given list and refreshes the list, and
 * getView reuses row views through a ViewHolder kept in each view's tag.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;

public class TransactionImageAdapter extends BaseAdapter {
    Context context;

    ArrayList<PhotoInfoModel> photos = new ArrayList<PhotoInfoModel>();

    public TransactionImageAdapter(Context context) {
        this.context = context;
    }

    /**
     * Null is ignored and the old list kept; otherwise the adapter holds its own copy, so later
     * changes to the caller's list do not reach it.
     */
    public void setPhotos(ArrayList<PhotoInfoModel> photos) {
        if (photos == null) {
            return;
        }
        this.photos = new ArrayList<PhotoInfoModel>(photos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int pos) {
        return photos.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transaction_image_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = ( ViewHolder ) convertView.getTag();
        }
        convertView.setPadding(Methods.dpToPx(5), 0, 0, 0);
        holder.imageView.setCornerRadius(Methods.dpToPx(90));
        Methods.loadUserHeadImage(holder.imageView, ((PhotoInfoModel) photos.get(pos)).path);
        // A nonzero flags value is applied as the rotation in degrees; zero resets rotation to 0
        // so a recycled row does not keep the previous photo's angle.
        if (photos.get(pos).flags != 0) {
            int flag = photos.get(pos).flags;
            holder.imageView.setRotation(flag);
        } else {
            holder.imageView.setRotation(0);
        }
        return convertView;
    }

    private static class ViewHolder {
        public RoundedImageView imageView;

        public ViewHolder(View convertView) {
            imageView = ( RoundedImageView ) convertView.findViewById(R.id.image_item);
        }

    }
}

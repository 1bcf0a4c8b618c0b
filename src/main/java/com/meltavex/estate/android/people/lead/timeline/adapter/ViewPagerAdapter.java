/*
 * Feeds a full-screen pager of timeline media, turning each ImgVideoModel into either a zoomable
 * image page or a video page. Image pages load through GlideUtil, as a GIF when the URL ends in
 * .gif, and close the hosting activity on tap. Video pages are handed to
 * RecyclerItemNormalHolder.bindVideo with their position and URL.
 */
package com.meltavex.estate.android.people.lead.timeline.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.timeline.model.ImgVideoModel;
import com.meltavex.estate.android.utils.GlideUtil;

import java.util.List;

public class ViewPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context = null;
    private List<ImgVideoModel> items;

    public ViewPagerAdapter(Context context, List<ImgVideoModel> items) {
        this.items = items;
        this.context = context;
    }

    /**
     * The context passed to the constructor must be an Activity; the tapped view is not used.
     */
    private void closeActivity(View view) {
        Activity activity = (Activity) context;
        activity.finish();
    }

    // view type 0: image, 1: video
    @Override
    public int getItemViewType(int position) {
        // Every type other than 0 maps to the video view type.
        if (items.get(position).getItemType() == 0) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_viewpager2_item_img, viewGroup, false);
            return new RecyclerItemBaseHolder(view);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_viewpager2_item_video, viewGroup, false);
            return new RecyclerItemNormalHolder(context, view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The raw item type is tested again here, so an item whose type is neither 0 nor 1 gets a
        // video holder from onCreateViewHolder but is not bound.
        int type = items.get(position).getItemType();
        String url = items.get(position).getUrl();
        if (type == 0) {
            PhotoView view = (PhotoView) viewHolder.itemView.findViewById(R.id.photoView);
            // The suffix test is case-sensitive, so a URL ending in .GIF, or with a query after
            // the extension, goes to loadImage instead.
            if (url.endsWith(".gif")) {
                GlideUtil.loadGif(context, url, view);
            }
            else {
                GlideUtil.loadImage(context, url, view);
            }

            view.setOnClickListener(v -> closeActivity(v));
        }
        else if (type == 1) {
            RecyclerItemNormalHolder holder = (RecyclerItemNormalHolder) viewHolder;
            holder.setAdapter(this);
            holder.bindVideo(position, url);
        }
    }
}

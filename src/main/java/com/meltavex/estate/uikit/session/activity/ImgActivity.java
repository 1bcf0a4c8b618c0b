/*
 * Shows a single image full screen in a zoomable PhotoView: launch passes the URL under the "url"
 * extra, onCreate reads it and picks a loader, and tapping the image finishes the activity.
 */
package com.meltavex.estate.uikit.session.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.GlideUtil;

public class ImgActivity extends BaseActivity {

    private PhotoView imageView;
    private String imageUrl;

    /**
     * Bound as the view's click listener, so any tap closes the viewer.
     */
    private void onImageClick(View v) {
        finish();
    }

    public static void launch(Context context, String img) {
        Intent intent = new Intent(context, ImgActivity.class);
        intent.putExtra("url", img);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img);
        imageView = findViewById(R.id.photoView);
        imageUrl = getIntent().getStringExtra("url");
        // The suffix check is case-sensitive: "x/a.gif" goes through loadGif, while "x/a.GIF" or
        // "x/a.png" go through loadImage.
        if (imageUrl.endsWith(".gif")) {
            GlideUtil.loadGif(this, imageUrl, imageView);
        } else {
            GlideUtil.loadImage(this, imageUrl, imageView);
        }
        imageView.setOnClickListener(this::onImageClick);

    }
}

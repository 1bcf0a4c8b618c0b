package com.meltavex.estate.uikit.common.ui.imageview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.meltavex.estate.android.R;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/** A round avatar, loaded from the user's profile picture. */
public class HeadImageView extends AppCompatImageView {
    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAvatar(String account) {
        NimUserInfo info = NimUserInfoCache.getInstance().getUserInfo(account);
        if (info == null || TextUtils.isEmpty(info.getAvatar())) {
            Glide.with(getContext()).clear(this);
            loadDefaultAvatar();
            return;
        }
        Glide.with(getContext()).load(info.getAvatar())
                .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.default_head_image))
                .into(this);
    }

    public void loadDefaultAvatar() {
        setImageResource(R.drawable.default_head_image);
    }
}

/*
 * Logs a publish-photo statistics event with value 4, then hands the click to the theme's fragment
 * to submit; theme must be set before any click.
 */
package com.meltavex.estate.deprecate.publisher;

import android.util.Log;
import android.view.View;

import com.meltavex.estate.deprecate.statisticsLog.StatisticsLog;

/**
 * 事件委托
 * 将点击事件交给Fragment
 * 由Fragment完成具体的响应
 */
class PhotoPublisherClickListener implements View.OnClickListener {

    PhotoPublisherTheme theme;

    @Override
    public void onClick(View v) {
        Log.d("zxc", "onPhotoPublisher clicked ");
        StatisticsLog.PUBLISH_PHOTO.log().setValue(4).commit();
        theme.fragment.submitPublish();
    }

}

/*
 * Scales and shifts ViewPager pages as they scroll, so pages away from the centre shrink toward
 * minScale.
 */
package com.meltavex.estate.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager 缩放过渡动画处理
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private float minScale;
    public ZoomOutPageTransformer(float minScale){
        this.minScale=minScale;
    }
    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        ViewPager parent= (ViewPager) page.getParent();
        // The page's parent must be a ViewPager. Its left padding, as a fraction of page width, is
        // subtracted so a page resting at the padded edge counts as centred: width 1000 and
        // padding 100 turn position 0.1 into 0.
        float pagePadding = parent.getPaddingLeft();
        float paddingRatio = pagePadding / pageWidth;
        position -= paddingRatio;
        int pageHeight = page.getHeight();

        // With minScale 0.85, position 0.1 gives scale 0.9 and position 0.5 gives 0.85. For a
        // 1000x1600 page at 0.9, translationX is 50 - 80/2 = 10 for a negative position and -10
        // otherwise.
        float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = pageWidth * (1 - scaleFactor) / 2;

        if (position < 0) {
            float translationX = horzMargin - vertMargin / 2;
            page.setTranslationX(translationX);
        } else {
            float translationX = -horzMargin + vertMargin / 2;
            page.setTranslationX(translationX);
        }
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
    }

}

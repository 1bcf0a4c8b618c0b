/*
 * A SmartRefreshLayout header that plays frame animations in one ImageView as the refresh moves
 * through its phases. Each constructor inflates the header layout, loads four AnimationDrawables
 * and sums the play time of the one-shot animation. During a pull, onPulling shows a static first
 * frame. onStartAnimator plays the one-shot animation and posts releasedTask to swap in the
 * repeating animation after animationDuration, and onFinish plays the fade-out. onPulling,
 * onStartAnimator and onFinish each remove releasedTask from progressView before changing the
 * image, so a late switch cannot overwrite what they show.
 */
package com.meltavex.estate.android.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public class RenRenRefreshHeader extends RelativeLayout implements RefreshHeader {
    /**
     * Passed to requestFloorDuration when onInitialized receives the kernel.
     */
    protected int headerHeight;
    protected RefreshKernel refreshKernel;
    protected ImageView progressView;
    /**
     * Milliseconds. onFinish both posts with this delay and returns it.
     */
    protected int finishDelay = 300;

    // colors
    protected Integer primaryColor;
    protected Integer accentColor;
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    /**
     * Vertical padding in raw pixels, because setPadding takes pixels and nothing here scales by
     * density.
     */
    protected int paddingTop = 20;
    protected int paddingBottom = 20;

    private AnimationDrawable pullAnimation;
    private AnimationDrawable releasedAnimation;
    private AnimationDrawable finishAnimation;
    private AnimationDrawable loadingAnimation;

    private int animationDuration;

    /**
     * Holds the last posted switch to the repeating animation, so later callbacks can remove it
     * from progressView's message queue.
     */
    private Runnable releasedTask;

    private LinearLayout headerLayout;


    public RenRenRefreshHeader(Context context) {
        super(context);
        initView(context, null);
    }

    public RenRenRefreshHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RenRenRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout params given to addView below decide how it is
        // sized inside this view.
        headerLayout = (LinearLayout) inflater.inflate(R.layout.smart_refresh_header, null);
        progressView = headerLayout.findViewById(R.id.vc_0_0_1_newsfeed_refresh_progress);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(headerLayout, params);
        loadAnimations();
    }

    private void loadAnimations() {

        // Any failure here, such as a drawable that is not an AnimationDrawable, is printed and
        // swallowed, and any animation not yet assigned stays null.
        try {
            pullAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_pull);
            loadingAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_once);
            releasedAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_repeat);
            finishAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.vc_0_0_1_newsfeed_loading_anim_fade_out);

            // Shows the static first frame until a pull or refresh changes it.
            progressView.setImageResource(R.drawable.loading1_01);

            // Total play time of the one-shot animation. For example, 10 frames of 50 ms give 500
            // ms. onStartAnimator waits this long before switching to the repeating animation.
            animationDuration = 0;
            for (int i = 0; i < loadingAnimation.getNumberOfFrames(); i++) {
                animationDuration = animationDuration + loadingAnimation.getDuration(i);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    @Deprecated
    public void setPrimaryColors(@ColorInt int... colors) {
        if (colors.length > 0) {
            if (!(getBackground() instanceof BitmapDrawable) && accentColor == null) {
                accentColor = null;
            }
            if (primaryColor == null) {
                primaryColor = null;
            }
        }
    }

    @Override
    @NonNull
    public View getView() {
        return this;
    }

    @Override
    @NonNull
    public SpinnerStyle getSpinnerStyle() {
        return spinnerStyle;
    }

    @Override
    public void onReleasing(float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout layout, int height, int maxDragHeight) {
        progressView.setVisibility(VISIBLE);
        progressView.setImageDrawable(loadingAnimation);
        // AnimationDrawable.start has no effect while the animation is already running, so
        // stopping first makes every refresh replay the one-shot animation from its first frame.
        loadingAnimation.stop();
        loadingAnimation.start();
        // Posted on progressView and cancelled on finish or a new pull. It switches to the
        // repeating animation when the one-shot animation has had time to play through.
        progressView.removeCallbacks(releasedTask);
        releasedTask = new Runnable() {
            @Override
            public void run() {
                showReleasedAnimation(RefreshState.RefreshReleased);
            }
        };
        // With a one-shot animation of zero frames the delay is 0, and the repeating animation
        // takes over at the next pass of the message queue.
        progressView.postDelayed(releasedTask, animationDuration);
    }

    private void showReleasedAnimation(RefreshState newState) {
        if (newState == RefreshState.RefreshReleased) {
            progressView.setImageDrawable(releasedAnimation);
            releasedAnimation.stop();
            releasedAnimation.start();
        }

    }

    @Override
    public void onReleased(RefreshLayout layout, int height, int maxDragHeight) {
        // Resets to the static first frame; the animations begin in onStartAnimator.
        progressView.setImageResource(R.drawable.loading1_01);
    }

    @Override
    public void onHorizontalDrag(float percent, int offset, int height) {

    }

    @Override
    public void onPulling(float percent, int offset, int height, int maxDragHeight) {
        // A new drag cancels a switch still pending from an earlier refresh, so the repeating
        // animation cannot replace the pull frame mid-gesture.
        progressView.removeCallbacks(releasedTask);
        progressView.setVisibility(VISIBLE);
        progressView.setImageResource(R.drawable.loading1_01);

    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
    }

    @Override
    public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
        this.refreshKernel = kernel;
        this.refreshKernel.requestFloorDuration(headerHeight);
    }

    @Override
    public int onFinish(@NonNull RefreshLayout layout, boolean success) {
        // Cancelled first so a pending switch to the repeating animation cannot replace the
        // fade-out once it has started.
        progressView.removeCallbacks(releasedTask);
        progressView.setImageDrawable(finishAnimation);
        finishAnimation.start();
        postDelayed(new Runnable() {
            public void run() {

            }
        }, finishDelay);

        // SmartRefreshLayout takes this return value as the milliseconds the finish animation
        // needs before it closes the header, 300 by default.
        return finishDelay;
    }


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an exact height the vertical padding is dropped so the content gets the whole fixed
        // height. Otherwise paddingTop and paddingBottom wrap the content, for example 20 +
        // content + 20 pixels.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) {
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        } else {
            setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), paddingBottom);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

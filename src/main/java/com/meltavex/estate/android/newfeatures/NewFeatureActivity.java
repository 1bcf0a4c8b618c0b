/*
 * Shows a two-page swipeable guide with a dot indicator, then leaves it for either the desktop
 * screen or the lead document upload. onCreate wires the dots, then the pager with its inflated
 * pages, then the swipe threshold and the gesture detector. currentPage is shared by the dot logic
 * and the fling check. The user leaves through the enter button on the last page or a long
 * leftward fling on page index 1. Both paths pick the target from the launching intent's action
 * and clear a per-user guide flag before finishing.
 */
package com.meltavex.estate.android.newfeatures;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.document.LeadUploadDocumentFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Variables;

import java.util.ArrayList;
import java.util.List;

public class NewFeatureActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Each layout becomes one pager page and one dot; the dot code expects the ll layout to have
     * at least this many ImageView children.
     */
    private static final int[] guideLayouts = {R.layout.guide_view1, R.layout.guide_view2};
    private Button enterButton;
    private NewFeatureAdapter adapter;
    private int currentPage;
    private ImageView[] dots;
    public GestureDetector gestureDetector;
    private List<View> pages;
    private int swipeThreshold;
    private ViewPager viewPager;

    /**
     * Tags each dot with its page index so onClick can tell it from the enter button, whose tag is
     * the string "enter", and starts with only dot 0 enabled.
     */
    private void initDots() {
        LinearLayout layout = findViewById(R.id.ll);
        dots = new ImageView[guideLayouts.length];
        for (int index = 0; index < guideLayouts.length; index++) {
            dots[index] = (ImageView) layout.getChildAt(index);
            dots[index].setEnabled(false);
            dots[index].setOnClickListener(this);
            dots[index].setTag(index);
        }
        currentPage = 0;
        dots[currentPage].setEnabled(true);
    }

    private void setCurrentDot(int position) {
        // Skips negative positions and a repeat of the current page; otherwise moves the single
        // enabled dot from currentPage to position.
        if (!(position < 0 || position > guideLayouts.length || currentPage == position)) {
            dots[position].setEnabled(true);
            dots[currentPage].setEnabled(false);
            currentPage = position;
        }
    }

    private void goToPage(int position) {
        if (position >= 0 && position < guideLayouts.length) {
            viewPager.setCurrentItem(position);
        }
    }

    public void initViewPager() {
        initPages();
        viewPager = findViewById(R.id.vp_guide);
        adapter = new NewFeatureAdapter(pages);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // When the detector consumes the event, as after a handled fling, its action is
            // rewritten to code 3 before normal dispatch continues, so child views receive that
            // action instead of the original.
            event.setAction(3);
        }
        return super.dispatchTouchEvent(event);
    }

    public void initPages() {
        pages = new ArrayList<>();
        for (int index = 0; index < guideLayouts.length; index++) {
            // Inflated without a parent; the adapter attaches each page to the pager when the page
            // is instantiated.
            View page = LayoutInflater.from(this).inflate(guideLayouts[index], null);
            ((TextView) page.findViewById(R.id.guide_title)).setTypeface(
                    Typeface.createFromAsset(EstateApplication.getContext().getAssets(), "fonts/SF_Semibold.otf"));
            // Only the last page shows the enter button, which shares this activity's click
            // listener with the dots.
            if (index == guideLayouts.length - 1) {
                enterButton = page.findViewById(R.id.btn_enter);
                enterButton.setVisibility(View.VISIBLE);
                enterButton.setTag("enter");
                enterButton.setOnClickListener(this);
            }
            pages.add(page);
        }
    }

    public void initSwipeThreshold() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // A fling must travel a third of the screen width; e.g. a 1080 px wide display gives a
        // threshold of 360 px.
        swipeThreshold = metrics.widthPixels / 3;
    }

    public void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                // Fires only on page index 1, the last of the two pages, and only for a leftward
                // fling whose start x exceeds its end x by at least the threshold; a shorter or
                // rightward fling returns false and is not consumed.
                if (currentPage != 1 || event1.getRawX() - event2.getRawX() < swipeThreshold) {
                    return false;
                }
                Bundle bundle = getIntent().getExtras();
                if ("android.intent.action.SEND".equals(NewFeatureActivity.this.getIntent().getAction())) {
                    openLeadUpload(bundle);
                } else {
                    openDesktop();
                }
                return true;
            }
        });
    }

    public void openDesktop() {
        Variables.finishOtherActivities(this);
        startActivity(new Intent(this, NewDesktopActivity.class));
        // Writes false under the current user's id followed by is_show_guide_page, so the flag is
        // kept separately for each user.
        ModuleProvider.getInstance().getPreferenceHelper().putBoolean(
                ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "is_show_guide_page", false);
        finish();
    }

    public void openLeadUpload(Bundle bundle) {
        Variables.finishOtherActivities(this);
        LeadUploadDocumentFragment.startForThirdPartyShare(this, bundle, true);
        ModuleProvider.getInstance().getPreferenceHelper().putBoolean(
                ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + "is_show_guide_page", false);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Dots carry Integer tags, so equals("enter") is false for them and the cast below
        // receives the dot's page index.
        if (view.getTag().equals("enter")) {
            Bundle bundle = getIntent().getExtras();
            if ("android.intent.action.SEND".equals(getIntent().getAction())) {
                openLeadUpload(bundle);
            } else {
                openDesktop();
            }
            return;
        }
        goToPage(((Integer) view.getTag()).intValue());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initDots();
        initViewPager();
        initSwipeThreshold();
        initGestureDetector();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float offsetPixels, int offsetPixelsInt) {
        }

        @Override
        public void onPageSelected(int position) {
            setCurrentDot(position);
        }
    }
}

/*
 * Shows a list of photos full screen in a swipeable pager that opens on a chosen photo and keeps a
 * title of position over total. launch packs the list and start position into a Bundle,
 * onEnterCreated unpacks them into photoList and currentIndex, and onCreateView builds the pager
 * from those two fields. The page-change listener keeps currentIndex and the title in step with
 * the visible page. Tapping a photo shows or hides the title bar, and the back button finishes the
 * host activity.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.RenrenPhotoViewPager;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.deprecate.publisher.InputPublisherImageViewAdapter;

import java.util.ArrayList;

public class TransactionDetailImageFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private BaseActivity activity;

    private RenrenPhotoViewPager viewPager;
    private InputPublisherImageViewAdapter imageAdapter;
    /**
     * Starts empty so the pager can still be built with zero pages when no urls argument was
     * passed.
     */
    private ArrayList<PhotoInfoModel> photoList = new ArrayList<PhotoInfoModel>();
    private int currentIndex;

    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView backButton;

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.d("zyr", "left view clicked!----------------------------");
                activity.finish();
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                Log.d("zyr", "viewpager page selected:" + position + "----------------------------");
                // Both the fragment and the pager hold the current position, so both are updated
                // on each page change.
                currentIndex = position;
                viewPager.setCurrentIndex(position);
                // The int addition runs before the string join, so position 2 of 5 photos gives
                // "3/5", not "21/5".
                titleText.setText(currentIndex + 1 + "/" + imageAdapter.getCount());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("zyr", "viewpager page scrolled:" + position + "----------------------------");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("zyr", "viewpager page scroll state changed:" + state + "----------------------------");
            }

        });
        imageAdapter.setOnImageClickListener(new InputPublisherImageViewAdapter.IOnImageClickListener() {

            @Override
            public void onPhotoClick(View v, int position) {
                Log.d("zyr", "viewpager page image clicked!----------------------------***");
                // Tapping an image toggles the title bar
                if (titleLayout.getVisibility() == View.VISIBLE) {
                    titleLayout.setVisibility(View.INVISIBLE);
                } else if (titleLayout.getVisibility() == View.INVISIBLE) {
                    titleLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Reads photoList and currentIndex, so the arguments must already be unpacked; the pager count
     * is read from the adapter only after setData has given it the photos.
     */
    private void initViews(View view) {
        showTitleBar = false;
        activity = getHostActivity();
        backButton = ( ImageView ) view.findViewById(R.id.left_back_btn);
        titleText = ( TextView ) view.findViewById(R.id.title_text);
        titleLayout = ( RelativeLayout ) view.findViewById(R.id.title_layout);
        viewPager = ( RenrenPhotoViewPager ) view.findViewById(R.id.transaction_detail_viewpager);
        imageAdapter = new InputPublisherImageViewAdapter(activity);
        imageAdapter.loadMode = 1;
        viewPager.setAdapter(imageAdapter);
        imageAdapter.setData(photoList, null, currentIndex);
        viewPager.setpagerCount(imageAdapter.getCount());
        // Jumps to the starting photo without animation; the title is set by hand next because
        // this jump happens before setListeners attaches the page-change listener.
        viewPager.setCurrentItem(currentIndex, false);
        titleText.setText(currentIndex + 1 + "/" + imageAdapter.getCount());
        setListeners();
    }

    /**
     * Opens the viewer with currentPosition as the first visible photo; the keys "urls" and
     * "currentPosition" must match the ones read in onEnterCreated.
     */
    public static void launch(Context context, ArrayList<PhotoInfoModel> urls, int currentPosition) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("urls", urls);
        bundle.putInt("currentPosition", currentPosition);
        TerminalIAcitvity.launchPage(context, TransactionDetailImageFragment.class, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        default:
            break;
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Both keys are optional: without currentPosition the viewer starts at photo 0, and
        // without urls photoList stays the empty list from its initializer.
        if (arguments.containsKey("currentPosition")) {
            currentIndex = arguments.getInt("currentPosition");
            Log.d("zyr", "chushi currentposition:" + currentIndex);
        }
        if (arguments.containsKey("urls")) {
            photoList = arguments.getParcelableArrayList("urls");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transaction_detail_image_layout, null);
        initViews(rootView);
        return rootView;
    }

}

/*
 * Shows the photos passed in the intent full screen in a pager, lets the user page through and
 * delete them, and returns the edited list. onCreate must call initViews before parseIntent,
 * because parseIntent runs setupAdapter and updateTitle, which need the pager and title view.
 * Deletion edits photoList here and then hands the adapter a fresh copy of it. The back button,
 * the back key and the done button all end in finishWithResult: back returns code 33 and done
 * returns RESULT_OK, and both carry the list.
 */
package com.meltavex.estate.deprecate.publisher;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.RenrenPhotoViewPager;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;

import java.util.ArrayList;

public class InputPublisherImageViewActivity extends BaseActivity {
    private String logTag = "InputPublisherImageViewActivity";

    private RenrenPhotoViewPager photoViewPager;
    private InputPublisherImageViewAdapter adapter;

    //索引
    private int index;
    /**
     * Read from the "upload_from" extra and passed back unchanged in finishWithResult.
     */
    private int uploadFrom = 0;
    /**
     * The list carried by the "photo_info_list" extra replaces this empty one in parseIntent;
     * deletions edit it in place.
     */
    private ArrayList<PhotoInfoModel> photoList = new ArrayList<PhotoInfoModel>();

    /**
     * Falls back to "GalleryActivity" when the extra is absent.
     */
    private String previewFrom = "GalleryActivity";

    private Intent intent;
    private int requestCode;

    private ProgressDialog progressDialog;

    private ImageView doneButton, backButton;
    private TextView deleteButton;
    private TextView titleView;

    private void parseIntent() {
        intent = getIntent();
        // Without an intent the pager is left with no adapter and the title is not set.
        if (intent == null) {
            return;
        }
        previewFrom = intent.getStringExtra("upload_photo_preview_from_key");
        if (previewFrom == null) {
            previewFrom = "GalleryActivity";
        }
        requestCode = intent.getIntExtra("request_code", 0);
        uploadFrom = intent.getIntExtra("upload_from", 0);
        photoList = getIntent().getParcelableArrayListExtra("photo_info_list");
        index = getIntent().getIntExtra("index", 0);
        // Must come after photoList and index are read, since both feed the adapter.
        setupAdapter();
        updateTitle(index);
    }

    private void initViews() {
        doneButton = (ImageView) findViewById(R.id.dark_titlebar_right_image_btn);
        doneButton.setOnClickListener(new onDoneButtonClickListener());
        deleteButton = (TextView) findViewById(R.id.photo_delete_icon);
        deleteButton.setOnClickListener(new onDeleteViewClickListener());

        backButton = (ImageView) findViewById(R.id.dark_titlebar_left_back);
        backButton.setImageResource(R.drawable.dark_titlebar_left_back_arrow_selector);

        backButton.setOnClickListener(new onBackButtonClickListener());

        titleView = (TextView) findViewById(R.id.dark_titlebar_title);
        photoViewPager = (RenrenPhotoViewPager) findViewById(R.id.gallery_renren_photo_view_pager);
        photoViewPager.setHorizontalFadingEdgeEnabled(false);
        photoViewPager.requestFocus();
        photoViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(final int position) {
                Log.d(logTag, "onPageSelected " + position);
                // Keeps the pager's own index in step with the page the user landed on before the
                // title is redrawn.
                photoViewPager.setCurrentIndex(position);
                updateTitle(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.multiupload_processing));
        // Non-cancelable and indeterminate; onDestroy dismisses it if it exists.
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    private void setupAdapter() {
        // The pager is null only if this runs before initViews.
        if (photoViewPager == null) {
            return;
        }
        // One adapter is reused; later calls just give it new data.
        if (adapter == null) {
            adapter = new InputPublisherImageViewAdapter(this);
        }
        photoViewPager.setAdapter(adapter);
        // setData copies photoList; a null placeholder means the loading view, not a bitmap, shows
        // while the first page loads.
        adapter.setData(photoList, null, index);
        photoViewPager.setpagerCount(adapter.getCount());
        // false jumps straight to the page without a scroll animation.
        photoViewPager.setCurrentItem(index, false);
    }

    private void updateTitle(int index) {
        // Clamps to the last photo: deleting the third of three at index 2 leaves size 2, so index
        // becomes 1 and the title reads "2/2"; with no photos it reads "0/0".
        if (index >= photoList.size() - 1) {
            index = photoList.size() - 1;
        }
        titleView.setText(String.valueOf(index + 1) + "/" + photoList.size());
    }

    /**
     * 以resultCode返回照片列表并结束页面
     *
     * @param resultCode
     */
    public void finishWithResult(int resultCode) {
        // The result rides on the launching intent itself, now carrying the edited list.
        Intent intent = getIntent();
        intent.putExtra("photo_info_list", photoList);
        intent.putExtra("upload_from", uploadFrom);
        intent.putExtra("set_all_session_background", true);

        // Cancel sends no data; any other code, including 33 from back, returns the list so the
        // caller sees deletions.
        if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(resultCode, intent);
        }
        finishActivity(false);

    }

    class onBackButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Code 33 is not RESULT_CANCELED, so the edited list still goes back.
            finishWithResult(33);
        }
    }

    class onDoneButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            finishWithResult(RESULT_OK);
        }
    }

    class onDeleteViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CommonCenterDialog dialog = new CommonCenterDialog(InputPublisherImageViewActivity.this);
            dialog.setTitleVisible(false);
            String temp = "Are you sure you want to delete this?";
            dialog.setBody(temp);
            dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {

                @Override
                public void onOk() {
                    // Nothing to remove; the dialog's OK then does nothing.
                    if (photoList.isEmpty()) {
                        return;
                    }
                    // Index of the photo on screen, read before the list changes.
                    int position = photoViewPager.getCurrentItem();

                    Log.d(logTag, "onClick  position is " + position);

                    photoList.remove(position);
                    // Runs before position is clamped; updateTitle does its own clamp.
                    updateTitle(position);
                    // The adapter pages over its own copy of the list (setData copies it).
                    adapter.setData(photoList, null, position);
                    // Deleting the last page moves to the new last one: removing index 2 of 3
                    // leaves position 1; an emptied list gives -1.
                    if (position >= photoList.size()) {
                        position = photoList.size() - 1;
                    }
                    Log.d(logTag, "onClick  setCurrentItem " + position);
                    photoViewPager.setCurrentItem(position, false);
                }
            });
            dialog.show();
            // Records the delete tap under the given tag.
            PublisherOpLog.logClick("Ga");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child's OK result is passed straight up and this preview closes; other codes keep it
        // open.
        if (resultCode == RESULT_OK) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout first, then views, then intent data, as parseIntent relies on the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_publisher_image_view_layout);
        initViews();
        parseIntent();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog does not outlive its window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
        if (adapter != null) {
            // Drops page listeners so late load callbacks find nothing to forward to.
            adapter.clearListeners();
        }
        adapter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through the back button, so it too returns code 33 with the list.
            case KeyEvent.KEYCODE_BACK:
                backButton.performClick();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    };

}

/*
 * Shows one transaction as a screen with a header above a four-page tab pager of DocumentFragment,
 * TaskFragment, MemberListFragment and TransactionDetailFragment. The header holds the cover
 * photo, sale price and close date, and it floats over the pages. onHeaderScroll moves it up to a
 * clamped limit, onHeaderZoom stretches it on pull-down, and onSmoothScrollToTop animates it back
 * with ScalingRunnable while refreshing the detail and the current page. Detail JSON arrives in
 * responseListener, is stored in the shared Transaction object and is applied to the views by
 * updateViews through the handler. onCreate must call initDimensions before initViews and
 * setupViewPager, because both read the sizes and page limit it sets.
 */
package com.meltavex.estate.android.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.transaction.document.DocumentFragment;
import com.meltavex.estate.android.transaction.newmember.ui.MemberListFragment;
import com.meltavex.estate.android.transaction.slidingTab.SlidingTabLayout;
import com.meltavex.estate.android.transaction.task.TaskFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.view.CustomViewPager;
import com.meltavex.estate.android.view.parallaxViewPager.ParallaxFragmentPagerAdapter;
import com.meltavex.estate.android.view.parallaxViewPager.ParallaxViewPagerBaseActivity;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomListViewEx;
import com.meltavex.estate.android.view.pullToZoomView.PullToZoomScrollViewEx;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * headerView, headerHeight, minHeaderHeight, minHeaderTranslation, offscreenLimit, viewPager and
 * pagerAdapter are not declared here. This class assigns them in initDimensions, initViews and
 * setupViewPager, and the scroll callbacks below read them.
 */
public class TransactionActivity extends ParallaxViewPagerBaseActivity implements ITitleBar, View.OnClickListener {
    /**
     * Read from the launch bundle in onCreate. It keys the detail request, every pager fragment,
     * the title-click detail screen and the cover linking in setCoverPhoto.
     */
    private long transactionId;
    private String transactionName;
    private ImageView bottomButton;
    private String transactionCover;
    private AutoAttachRecyclingImageView coverImage;
    private View uploadButton;
    private View emptyCover;
    private TextView volumeText;
    private TextView closeDateText;
    private TextView titleView;
    private View bottomView;
    private View closeView;
    private TitleBar titleBar;
    private FrameLayout parentView;
    /**
     * Index of the page shown first. startWithCover never puts "tab", so getInt falls back to 0,
     * the document page.
     */
    private int initialTab = 0;

    private ScalingRunnable scalingRunnable;
    /**
     * Pixel height of the tab strip. It is part of headerHeight and is also the threshold in
     * onHeaderScroll below which bottomView is hidden.
     */
    private int tabHeight;
    private SlidingTabLayout tabLayout;
    protected ProgressBar loadingIcon;
    /**
     * Quintic ease-out: f(x) = (x-1)^5 + 1, so f(0) = 0 and f(1) = 1, and most of the change
     * happens early. Example: x = 0.2 gives t = -0.8, t^5 = -0.32768, result 0.67232. Inputs above
     * 1 give results above 1, which ScalingRunnable relies on to end its loop.
     */
    private static final Interpolator SCALING_INTERPOLATOR = new Interpolator() {
        public float getInterpolation(float inT) {
            float t = inT - 1.0F;
            return t * (t * t * t * t) + 1.0F;
        }
    };
    /**
     * Created up front so updateViews never reads a missing object. responseListener fills it
     * through setData, and updateViews copies its name back into transactionName.
     */
    private Transaction transaction = new Transaction();
    private BroadcastReceiver detailReceiver;

    /**
     * Keeps the title in step with edits made elsewhere in the app. Only the visible text changes;
     * transactionName and the adapter's copy keep their old value until the next updateViews.
     */
    private void registerDetailReceiver() {
        detailReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String title = intent.getStringExtra("name");
                if (title != null) {
                    titleView.setText(title);
                }
            }
        };
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action. The receiver is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, detailReceiver, new IntentFilter(
                "transaction.detail.broadcast.action.edit"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    /**
     * Used by pages that put a list or scroll view under the floating header. The height formula
     * matches headerHeight in initDimensions, so the header they reserve is as tall as the
     * activity's header.
     */
    public static void setListHeaderParams(Context context, PullToZoomListViewEx listView) {
        // Example: with a portrait width of 1080 px, 1080 * 9 / 16.0f = 607.5, which the cast
        // truncates to 607, plus the tab height.
        int headerHeight =(int) (Variables.screenWidthForPortrait * 9 / 16.0f) + context.getResources().getDimensionPixelSize(R.dimen.tab_height);
        AbsListView.LayoutParams headerParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        listView.setHeaderLayoutParams(headerParams);
    }

    public static void setScrollHeaderParams(Context context ,PullToZoomScrollViewEx scrollView) {
        int headerHeight = (int) (Variables.screenWidthForPortrait * 9 / 16.0f) + context.getResources().getDimensionPixelSize(R.dimen.tab_height);
        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight);
        scrollView.setHeaderLayoutParams(headerParams);
    }


    /**
     * Computes all header geometry once per activity. scalingRunnable is created here, which is
     * why onHeaderZoom checks it for null in case a scroll callback arrives earlier.
     */
    protected void initDimensions() {
        scalingRunnable = new ScalingRunnable();
        tabHeight = getResources().getDimensionPixelSize(R.dimen.tab_height);
        int titleBarHeight = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        minHeaderHeight = getResources().getDimensionPixelSize(R.dimen.min_header_height);
        headerHeight = (int) (Variables.screenWidthForPortrait * 9 / 16.0f) + tabHeight;

        // The most negative translation the header may take, which leaves the tab strip and the
        // title bar area on screen. Example: header 727, tab 120, title bar 150 gives -727 + 120 +
        // 150 = -457.
        minHeaderTranslation = -headerHeight + tabHeight + titleBarHeight;

        // A limit of 4 lets the pager keep all four pages alive, so switching tabs does not
        // recreate them.
        offscreenLimit = 4;
    }

    /**
     * The extras are nested in a Bundle under "params" because onCreate reads only that bundle. No
     * cover is passed here, so transactionCover stays null.
     */
    public static void startWithTab(Context context, long id, String name, int tab) {
        Bundle params = new Bundle();
        params.putLong("transactionId", id);
        params.putString("transactionName", name);
        params.putInt("tab",tab);
        Intent intent = new Intent(context, TransactionActivity.class);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * Same launch path as startWithTab, but without a "tab" key, so the first page opens.
     */
    public static void startWithCover(Context context, long id, String name, String cover) {
        Bundle params = new Bundle();
        params.putLong("transactionId", id);
        params.putString("transactionName", name);
        params.putString("transactionCover", cover);
        Intent intent = new Intent(context, TransactionActivity.class);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    /**
     * Runs on the handler's looper after each successful detail response. It toggles between the
     * loaded cover and the empty placeholder and fills the price, close date, name and closed
     * overlay.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(transaction.coverUrl)) {
            coverImage.setVisibility(View.GONE);
            emptyCover.setVisibility(View.VISIBLE);
            // The bottom mask is only shown over a real cover image, so it is hidden together with
            // the image.
            headerView.findViewById(R.id.trans_bottom_mask).setVisibility(View.GONE);
        } else {
            coverImage.setVisibility(View.VISIBLE);
            emptyCover.setVisibility(View.GONE);
            LoadOptions options = new LoadOptions();
            options.imageOnFail = R.drawable.image_default;
            coverImage.loadImage(transaction.coverUrl, options , null);
            headerView.findViewById(R.id.trans_bottom_mask).setVisibility(View.VISIBLE);
        }
        if (transaction != null) {
            transactionName = transaction.transactionName;
            if (titleView != null) {
                titleView.setText(transactionName);
            }
            if (transaction.salePrice > 0L) {
                // The ",###,###" pattern groups digits in threes. For example, 1234567 becomes
                // "1,234,567", which money_pre then wraps. A price of 0 or less shows the blank
                // string instead.
                volumeText.setText(getString(R.string.money_pre, new DecimalFormat(",###,###").format(transaction.salePrice)));
            } else {
                volumeText.setText(getResources().getString(R.string.blank_character));
            }
            // A value of 0 or less shows the blank string. A positive value is shown as the
            // formatted date and time joined by a space.
            if (transaction.closeDate > 0) {
                closeDateText.setText(getString(R.string.trans_close_date_pre, Methods.formatDate(transaction.closeDate) + " " + Methods.formatTime(transaction.closeDate)));
            } else {
                closeDateText.setText(getResources().getString(R.string.blank_character));
            }
            // Only a status of exactly 2 shows closeView. Any other value hides it, so an updated
            // status also clears the overlay.
            if (transaction.transactionStatus == 2) {
                closeView.setVisibility(View.VISIBLE);
            } else {
                closeView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both onCreate and pull-to-refresh call this. The result comes back in responseListener.
     */
    private void fetchTransactionDetail() {
        ServiceProvider.getTransactionDetail(transactionId, false, responseListener);
    }

    /**
     * findViewById must run after setContentView. The header is sized to headerHeight here, which
     * requires initDimensions to have run first.
     */
    private void initViews() {
        parentView = (FrameLayout)findViewById(R.id.parent_view);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundDrawable(null);
        titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar.setTitleBarListener(this, true);
        headerView = findViewById(R.id.header);
        loadingIcon = (ProgressBar) findViewById(R.id.loading_icon);
        coverImage = (AutoAttachRecyclingImageView) findViewById(R.id.cover);
        emptyCover = findViewById(R.id.empty_cover);
        bottomView = findViewById(R.id.trans_bottom);
        uploadButton = findViewById(R.id.upload_btn);
        volumeText = (TextView) findViewById(R.id.trans_volume);
        closeDateText = (TextView) findViewById(R.id.trans_close_date);
        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        tabLayout = (SlidingTabLayout) findViewById(R.id.navig_tab);
        closeView = findViewById(R.id.trans_close_view);
        ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
        headerParams.height = headerHeight;
        headerView.setLayoutParams(headerParams);
        showLoadingWithFocus(parentView);
        bottomButton = (ImageView)findViewById(R.id.bottom_btn);
        uploadButton.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    /**
     * The 500 ms delay keeps the loading icon visible briefly before hiding it. onDataLoadFailed
     * does the same, so the icon is hidden whether the request succeeds or fails.
     */
    public void onDataLoaded() {
        loadingIcon.postDelayed(new Runnable(){
            @Override
            public void run() {
                loadingIcon.setVisibility(View.INVISIBLE);
            }
        }, 500);
    }

    public void onDataLoadFailed() {
        loadingIcon.postDelayed(new Runnable(){
            @Override
            public void run() {
                loadingIcon.setVisibility(View.INVISIBLE);
            }
        }, 500);
    }

    /**
     * On a response without error it casts the response to JsonObject and reads "data". Only a
     * present data object updates transaction and triggers updateViews. The loading icon is hidden
     * in every case.
     */
    private final INetResponse responseListener = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue response) {
            if (Methods.noError(response)) {
                JsonObject transactionJson = (JsonObject) response;
                JsonObject dataJson = transactionJson.getJsonObject("data");
                if (dataJson != null) {
                    transaction.setData(dataJson);
                    // View updates are not made here directly. They go through the handler, whose
                    // handleMessage calls updateViews only for what == 4.
                    Message msg = handler.obtainMessage();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
                // This runs even when "data" is absent, so the loading icon still goes away.
                onDataLoaded();
            } else {
                onDataLoadFailed();
            }
        }
    };

    /**
     * The adapter is built only once and reused if this runs again. Its constructor reads
     * transactionId and transactionName, so onCreate must set them from the launch bundle first.
     */
    protected void setupViewPager() {
        if (pagerAdapter == null) {
            pagerAdapter = new ViewPagerAdapter(TransactionActivity.this, transactionId, transactionName, offscreenLimit);
        }
        // With swiping off, pages change through the tab strip or setCurrentItem, never by
        // dragging the pager.
        viewPager.setSwipeEnable(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(offscreenLimit);
        tabLayout.setOnPageChangeListener(createPageChangeListener());
        tabLayout.setViewPager(viewPager);
        // This is set after the adapter and tab strip are attached, so the selected tab and the
        // page start in step.
        viewPager.setCurrentItem(initialTab);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        ImageView backBtn = TitleBarUtils.createBackButton(context);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return backBtn;
    }

    @Override
    public void attachTitleBar(ViewGroup parent) {

    }

    @Override
    public void detachTitleBar(ViewGroup parent) {

    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        return null;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        titleView = TitleBarUtils.createTitleTextView(context);
        titleView.setTextColor(getResources().getColor(R.color.white));
        if (!TextUtils.isEmpty(transactionName)) {
            titleView.setText(transactionName);
        }
        titleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TransactionDetailFragment.open(TransactionActivity.this, transactionId);
            }
        });
        return titleView;
    }

    /**
     * The Looper is taken while the activity object is being constructed, so messages run on the
     * thread that creates the activity.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 4){
                updateViews();
            }
        }
    };

    /**
     * Receives the photo picker's result. An empty list does nothing, and only the first photo is
     * uploaded.
     */
    PhotoManager.PickListener pickListener = new PhotoManager.PickListener() {
        @Override
        public void onPicked(ArrayList<PhotoInfoModel> photos) {
            if (photos.size() > 0) {
                if (photos.get(0) != null) {
                    showLoadingView();
                    TransactionUpLoadPhotoHelper.getInstance().uploadPhoto(
                            new IUploadPhotoToServerListener() {
                                @Override
                                public void onUploadStart(String message) {

                                    hideLoading();
                                    Methods.showToast(message,true);
                                }

                                @Override
                                public void onUploadFinished(String photoId, String path) {
                                    hideLoading();
                                    setCoverPhoto(photoId,path);
                                }
                            },photos.get(0).id,photos.get(0).path
                    );
                }
            }
        }

        @Override
        public void onCancel() {

        }
    };

    //映射照片id到transId
    public void setCoverPhoto(final String photoId, final String path) {
        // After an upload, the helper links the photo id to this transaction. onPhotoAdded only
        // shows the given message as a toast, while onPhotoRemoved shows the uploaded local file
        // as the cover.
        showLoadingView();
        TransactionUpLoadPhotoHelper.getInstance().addPhotoToTransaction(transactionId, photoId, new IAddPhotoToTransactionListener() {
            @Override
            public void onPhotoAdded(String errorMsg) {
                hideLoading();
                Methods.showToast(errorMsg,true);
            }
            @Override
            public void onPhotoRemoved(String transactionID) {
                hideLoading();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        coverImage.setVisibility(View.VISIBLE);
                        emptyCover.setVisibility(View.GONE);
                        LoadOptions options = new LoadOptions();
                        options.imageOnFail = R.drawable.image_default;
                        coverImage.loadImage("file://" + path, options , null);
                    }
                });
            }
        });
    }

    /**
     * Holds the four pages in a fixed order. That order must match the switch cases in
     * createTabView and getPageTitle and the position checks in onTabSelected and onResume.
     */
    private final class ViewPagerAdapter extends ParallaxFragmentPagerAdapter
            implements SlidingTabLayout.CustomTabProvider{
        private ArrayList<BaseFragment> fragments = new ArrayList<BaseFragment>();
        private long transactionId;
        private String transactionName;

        public ViewPagerAdapter(BaseActivity activity, long id, String name, int limit) {
            super(activity, limit);
            this.transactionId = id;
            this.transactionName = name;
            initFragments();
        }

        /**
         * Each fragment gets its own position as its first argument, along with the transaction id
         * and name captured when the adapter was built.
         */
        private void initFragments() {
            Log.d("wht","initFragments");
            fragments.clear();
            fragments.add(0, DocumentFragment.newInstance(0, transactionId, transactionName));
            fragments.add(1, TaskFragment.newInstance(1, transactionId, transactionName));
            fragments.add(2, MemberListFragment.newInstance(2, transactionId, transactionName));
            fragments.add(3, TransactionDetailFragment.newInstance(3, transactionId, transactionName));
            Log.d("wht","initFragments size is " + fragments.size());
        }

        @Override
        public View createTabView(ViewGroup parent, int position) {
            View tabLayout = View.inflate(TransactionActivity.this,
                    R.layout.trans_viewpager_tab_layout, null);
            switch (position) {
                case 0:
                    ((ImageView) tabLayout.findViewById(R.id.img_tab_icon)).setImageResource(R.drawable.trans_tab_doc_icon_selector);
                    break;
                case 1:
                    ((ImageView) tabLayout.findViewById(R.id.img_tab_icon)).setImageResource(R.drawable.trans_tab_task_icon_selector);
                    break;
                case 2:
                    ((ImageView) tabLayout.findViewById(R.id.img_tab_icon)).setImageResource(R.drawable.trans_tab_member_icon_selector);
                    break;
                case 3:
                    ((ImageView) tabLayout.findViewById(R.id.img_tab_icon)).setImageResource(R.drawable.trans_tab_detail_icon_selector);
                    break;
                default:
                    throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
            }
            ((TextView) tabLayout.findViewById(R.id.tab_title)).setText(getPageTitle(position));
            return tabLayout;
        }

        @Override
        public void onTabSelected(View tab, int position) {
            tab.findViewById(R.id.img_tab_icon).setSelected(true);
            if(position==3){
                bottomButton.setVisibility(View.GONE);
            }else{
                bottomButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTabUnselected(View tab, int position) {
            tab.findViewById(R.id.img_tab_icon).setSelected(false);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getResources().getString(R.string.common_documents);
                case 1:
                    return getResources().getString(R.string.common_tasks);
                case 2:
                    return getResources().getString(R.string.common_members);
                case 3:
                    return getResources().getString(R.string.common_details);
                default:
                    throw new IllegalArgumentException("wrong position for the fragment in vehicle page");
            }
        }

        @Override
        public BaseFragment getItem(int position) {
            Log.d("TransactionActivity", "\n getItem, position is " + position);
            if (fragments == null || fragments.size() != 4) {
                initFragments();
            }
            return fragments.get(position);
        }
    }

    @Override
    protected void onHeaderScroll(int scrollY) {
        Log.d("TransactionActivity", "scrollHeader");
        Log.d("TransactionActivity", "mMinHeaderTranslation is " + minHeaderTranslation);
        Log.d("TransactionActivity", "scrollY is " + scrollY);
        // Example with min -457 and tab 120: scrollY 100 gives -100 and a distance of 357, so
        // bottomView is visible. scrollY 400 gives -400 and a distance of 57, so it is hidden.
        // scrollY 600 is clamped to -457 and gives 0.
        float translationY = Math.max(-scrollY, minHeaderTranslation);
        Log.d("TransactionActivity", "translationY is " + translationY);
        float headerDistance = translationY - minHeaderTranslation;
        if (headerDistance <= tabHeight) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
        headerView.setTranslationY(translationY);
        // The cover moves down by a third of the header's upward move. A header translation of -90
        // gives the cover +30, so the image slides at two thirds of the header's speed.
        coverImage.setTranslationY(-translationY / 3);
    }

    @Override
    protected void onSmoothScrollToTop() {
        Log.d("TransactionActivity", "smoothScrollToTop --> ");
        scalingRunnable.startAnimation(200);
        fetchTransactionDetail();
        // The page comes from the adapter's cache. An instanceof test on null is false, so a page
        // not yet cached is skipped.
        BaseFragment fragment = (BaseFragment)pagerAdapter.getFragmentCache().getFragment(viewPager.getCurrentItem());
        if(fragment instanceof DocumentFragment){
            ((DocumentFragment) fragment).resetAndReload();
        }
        if(fragment instanceof TaskFragment){
            ((TaskFragment)fragment).reloadTasks();
        }
    }

    @Override
    protected void onHeaderZoom(int scrollY) {
        if ((scalingRunnable != null) && !scalingRunnable.isFinished())
            scalingRunnable.abortAnimation();
        loadingIcon.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams map = this.headerView.getLayoutParams();
        // The header grows by the over-scroll distance in either direction. For example,
        // headerHeight 727 with scrollY -80 gives 807.
        map.height = headerHeight + Math.abs(scrollY);
        Log.d("TransactionActivity", "zoomHeader --> width = " + map.width + " height is " + map.height);
        headerView.setLayoutParams(map);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.d("zyr", "TransactionActivity onActivityResult:requestCode:" + requestCode + "   resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4 || requestCode == 32
            		|| requestCode == 43981 || requestCode == 43725
            		|| requestCode == 6) {
                DocumentFragment document = (DocumentFragment) pagerAdapter.getItem(0);
                document.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.upload_btn :
                pickPhoto(pickListener, 1, 10011);
                break;
            case R.id.bottom_btn :
                // One shared bottom button starts the add action of whichever page is showing. The
                // detail page has no branch, and onTabSelected hides the button there.
                BaseFragment fragment = (BaseFragment)pagerAdapter.getFragmentCache().getFragment(viewPager.getCurrentItem());
                if(fragment instanceof DocumentFragment){
                    ((DocumentFragment) fragment).showActionDialog();
                }else if(fragment instanceof TaskFragment){
                    ((TaskFragment)fragment).startAddTask();
                }else if(fragment instanceof MemberListFragment){
                    ((MemberListFragment)fragment).showAddDialog();
                }
                break;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver is registered before the params check, and onDestroy unregisters it.
        registerDetailReceiver();
        Bundle params = getIntent().getBundleExtra("params");
        if(params != null) {
            transactionId = params.getLong("transactionId");
            transactionName = params.getString("transactionName");
            transactionCover = params.getString("transactionCover");
            initialTab = params.getInt("tab",0);
        } else {
            // finish() does not return from onCreate, so the setup below still runs with the
            // default field values.
            finish();
        }
        setContentView(R.layout.transaction_fragment_new);
        // This order is required: dimensions, then views sized by them, then the pager that uses
        // offscreenLimit, then the first detail request.
        initDimensions();
        initViews();
        // The translations are restored after initViews because coverImage and headerView must
        // already exist. The keys match those written in onSaveInstanceState.
        if(savedInstanceState != null) {
            coverImage.setTranslationY(savedInstanceState.getFloat("image_translation_y"));
            headerView.setTranslationY(savedInstanceState.getFloat("header_translation_y"));
        }
        setupViewPager();
        fetchTransactionDetail();
    }

    /**
     * Passes the destroy on to the adapter and unregisters the receiver registered in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.onActivityDestroy();
        }
        if(detailReceiver != null) {
            unregisterReceiver(detailReceiver);
        }
        Log.d("wht","activity onDestroy");
    }

    protected void onPause() {
        super.onPause();
        if(pagerAdapter != null)
            pagerAdapter.onActivityPause();
        Log.d("wht","activity onPause");
    }

    /**
     * Only the document and task pages, positions 0 and 1, are told they are being entered again
     * on resume.
     */
    protected void onResume() {
        super.onResume();
        int position = viewPager.getCurrentItem();
        if(position==0||position==1){
            pagerAdapter.getItem(position).onEnterStarted();
        }
    }

    /**
     * Saves the scroll translations of the header and cover so onCreate can put them back after
     * recreation.
     */
    protected void onSaveInstanceState(Bundle outState) {
        outState.putFloat("image_translation_y", this.coverImage.getTranslationY());
        outState.putFloat("header_translation_y", this.headerView.getTranslationY());
        super.onSaveInstanceState(outState);
    }

    protected void onStop() {
        super.onStop();
        if(pagerAdapter != null)
        pagerAdapter.onActivityStop();
        Log.d("wht","activity onStop");
    }

    /**
     * Shrinks a stretched header back to headerHeight, one step per post. finished is the only
     * shared flag: startAnimation clears it, and abortAnimation or the end of the loop sets it.
     */
    public class ScalingRunnable  implements Runnable {
        /**
         * It starts true, so isFinished reports idle until an animation is started.
         */
        protected boolean finished = true;
        protected long startTime;
        protected long duration;
        protected float startScale;

        ScalingRunnable() {
        }

        public void abortAnimation() {
            this.finished = true;
        }

        public boolean isFinished() {
            return this.finished;
        }

        /**
         * Does nothing before headerView exists. Otherwise it records the start time and the
         * current stretch, then posts the first step.
         */
        public void startAnimation(long duration) {
            if (headerView != null) {
                Log.d("TransactionActivity", "startAnimation ");
                // uptimeMillis counts elapsed time since boot, not counting deep sleep, and run
                // reads the same clock, so the duration is measured on that clock.
                this.startTime = SystemClock.uptimeMillis();
                this.duration = duration;
                // startScale compares the header's current bottom edge with its rest height. For
                // example, a bottom of 900 with headerHeight 727 gives about 1.238.
                this.startScale = ((float) headerView.getBottom() / headerHeight);
                this.finished = false;
                headerView.post(this);
            }
        }

        /**
         * Each step recomputes the scale from the elapsed time, so a late frame does not slow the
         * animation. Nothing happens when startScale is not above 1 or the animation has been
         * aborted.
         */
        public void run() {
            if ((headerView != null) && (!this.finished)) {
                if (startScale > 1.0D) {
                    // Fraction of the duration that has elapsed. It is not clamped, so values
                    // above 1 are expected once time runs out. Example: startScale 1.5, duration
                    // 200 ms, 100 ms in gives progress 0.5, interpolation 0.96875, and scale = 1.5 -
                    // 0.5 * 0.96875 = 1.015625.
                    float progress = ((float) SystemClock.uptimeMillis() - (float) startTime) / this.duration;
                    float scale = this.startScale - (this.startScale - 1.0F)
                            * TransactionActivity.SCALING_INTERPOLATOR
                            .getInterpolation(progress);
                    ViewGroup.LayoutParams layoutParams = headerView
                            .getLayoutParams();
                    Log.d("TransactionActivity",
                            "ScalingRunnable --> scale = " + scale);
                    // The loop keeps posting while the scale is above 1. For example, a scale of
                    // 1.015625 with headerHeight 727 sets the height to (int) 738.36 = 738.
                    if (scale > 1.0D) {
                        layoutParams.height = (int) (scale * headerHeight);
                        headerView.setLayoutParams(layoutParams);
                        headerView.post(this);
                    } else {
                        // Once the elapsed fraction reaches 1, the interpolation is at least 1 and
                        // the scale is at most 1, so the loop always ends here.
                        this.finished = true;
                    }
                }
            }
        }
    }
}

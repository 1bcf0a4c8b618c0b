/*
 * Inflates an upgrade placeholder straight into a caller-supplied parent and fills it with either
 * a default layout or an open-house layout. The constructor attaches the binding to the parent,
 * binds the Presenter and keeps the scroll area hidden. It also adds a hidden loading overlay and
 * records the screen size. bindContentWithLayout later reveals the scroll area and sizes views as
 * fractions of that screen size. The Presenter's submitRequest shows the overlay while a
 * contact-sales request for the stored serviceId is in flight.
 */
package com.meltavex.estate.android.view;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.databinding.UpgradeEmptyViewBinding;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonValue;

public class UpgradeEmptyView {

    /**
     * 弹窗widget，包括openHouse的弹窗
     */
    private ViewGroup parent;

    private UpgradeEmptyViewBinding binding;

    /**
     * Stays 0 until a bindContent call stores the real id, so a request sent earlier carries 0.
     */
    private int serviceId = 0;

    public Presenter presenter;

    private Activity activity;

    /**
     * Default display size in pixels, read once in the constructor and used as the base for every
     * percentage-based size below.
     */
    public int screenHeight;
    public int screenWidth;

    /**
     * Posted to the activity's UI thread so the network callback can call it.
     */
    public void hideProgress() {
        if (progressView != null && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    protected View progressView;
    protected ViewGroup container;

    public void attachProgress(ViewGroup container) {
        attachProgressView(container, true);
    }

    public void attachProgressView(ViewGroup container, boolean canCancel) {
        progressView = View.inflate(EstateApplication.getContext(), R.layout.layout_load_progressbar, null);
        if (canCancel) {
            progressView.setFocusable(true);
            // With canCancel, the overlay swallows every touch, so views below can't be tapped
            // while it shows.
            progressView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            progressView.requestFocus();
        }
        // Back hides a visible overlay and is consumed; in any other state the key is left to
        // other handlers.
        progressView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK: {
                        if (isProgressShowing()) {
                            hideProgress();
                            return true;
                        }
                    }
                }
                return false;

            }
        });
        progressView.setVisibility(View.GONE);
        this.container = container;
        container.addView(progressView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public UpgradeEmptyView(@NonNull ViewGroup parent, @NonNull Activity activity) {
        this(parent, activity, false);
    }

    /**
     * The openHouse flag here only decides which progressBarLayout hosts the overlay. Which layout
     * is visible is decided separately by bindContentWithLayout.
     */
    public UpgradeEmptyView(@NonNull ViewGroup parent, @NonNull Activity activity, @NonNull boolean openHouse) {
        this.parent = parent;
        this.activity = activity;

        LayoutInflater inflater = activity.getLayoutInflater();
        // attachToParent is true, so the inflated layout is added to parent immediately.
        binding = DataBindingUtil.inflate(inflater, R.layout.upgrade_empty_view, this.parent, true);

        presenter = new Presenter();
        binding.setPresenter(presenter);
        // Stays hidden until content is bound.
        binding.emptyScroll.setVisibility(View.GONE);

        if (openHouse) {
            // In open-house mode the overlay is placed inside the open-house progressBarLayout rather
            // than the default one.
            attachProgress(binding.openHouseLayout.progressBarLayout);
        } else {
            attachProgress(binding.progressBarLayout);
        }
        WindowManager wm = activity.getWindowManager();
        screenHeight = wm.getDefaultDisplay().getHeight();
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    public boolean hasProgressView() {
        // progressView is tested first, which keeps container from being read before it is set.
        return progressView != null && container.findViewById(R.id.load_progressbar) != null;
    }

    public final boolean isProgressShowing() {
        return (hasProgressView() && progressView.getVisibility() == View.VISIBLE);
    }

    /**
     * 显示Default布局
     *
     * @param imageId                  显示图片的ID
     * @param titleTextId              console中显示的title
     * @param titleWithPrimaryButton   是否只有「request me」按钮
     * @param showBottomTextWithSecond 是否显示second page中的text
     * @param serviceId                升级项的 service id
     */
    public void bindContent(int imageId, int titleTextId, boolean titleWithPrimaryButton, boolean showBottomTextWithSecond, int serviceId) {
        bindContentWithLayout(imageId, titleTextId, titleWithPrimaryButton, showBottomTextWithSecond, serviceId, false);
    }

    /**
     * 显示Default布局或OpenHouse布局
     *
     * @param imageId                  显示图片的ID
     * @param titleTextId              console中显示的title。如果是openHouse，则不用填
     * @param titleWithPrimaryButton   是否只有「request me」按钮。如果是openHouse，则不用填
     * @param showBottomTextWithSecond 是否显示second page中的text。如果是openHouse，则不用填
     * @param serviceId                升级项的 service id
     * @param openHouse                是否显示openHouse布局
     */
    public void bindContentWithLayout(int imageId, int titleTextId, boolean titleWithPrimaryButton, boolean showBottomTextWithSecond, int serviceId, boolean openHouse) {
        this.serviceId = serviceId;
        binding.emptyScroll.requestLayout();
        binding.emptyScroll.setVisibility(View.VISIBLE);

        if (openHouse) {
            binding.defaultLayout.setVisibility(View.GONE);

            binding.openHouseLayout.actionButton.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) binding.openHouseLayout.titleText.getLayoutParams();
            // The title's top margin is 2.4% of the screen height. The integer arithmetic
            // multiplies before dividing, e.g. a 2000 px screen gives 24 × 2000 / 1000 = 48 px.
            textParams.setMargins(0, 24 * screenHeight / 1000, 0, 0);
            binding.openHouseLayout.titleText.setLayoutParams(textParams);

            ViewGroup.LayoutParams layoutParams = binding.openHouseLayout.rootLayout.getLayoutParams();
            // The root box is 38% of the screen height by 77% of its width, e.g. 760 × 831 px on a
            // 1080 × 2000 screen.
            layoutParams.height = 38 * screenHeight / 100;
            layoutParams.width = 77 * screenWidth / 100;
            binding.openHouseLayout.rootLayout.setLayoutParams(layoutParams);

        } else {
            binding.defaultLayout.setVisibility(View.VISIBLE);
            binding.openHouseLayout.actionButton.setVisibility(View.GONE);
            binding.emptyPicIv.setImageResource(imageId);
            ViewGroup.LayoutParams pictureParams = binding.emptyPicIv.getLayoutParams();
            // The picture height is 26.7% of the screen height, e.g. 267 × 2000 / 1000 = 534 px.
            pictureParams.height = 267 * screenHeight / 1000;
            binding.emptyPicIv.setLayoutParams(pictureParams);

            binding.detailsLayout.setVisibility(showBottomTextWithSecond ? View.VISIBLE : View.GONE);
            binding.titleText.setText(titleTextId);
            if (titleWithPrimaryButton) {
                binding.requestButton.setVisibility(View.VISIBLE);
                binding.bottomText.setVisibility(View.GONE);
            } else {
                binding.requestButton.setVisibility(View.GONE);
                binding.bottomText.setVisibility(View.VISIBLE);
            }

            // Only serviceId 20 gets an extra 100 dp top margin on the upgrade button row.
            if (serviceId == 20) {
                LinearLayout.LayoutParams llpButton = (LinearLayout.LayoutParams) binding.upgradeBtnLayout.getLayoutParams();
                llpButton.setMargins(0, Methods.dpToPx(100), 0, 0);
                binding.upgradeBtnLayout.setLayoutParams(llpButton);
            }
        }
    }

    public void showProgress() {
        if (activity != null && progressView != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressView != null) {
                        progressView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public class Presenter {
        public void submitRequest() {
            // An overlay that is already visible is not shown again. The callback hides it
            // whatever the outcome and shows the string-resource toast only when the response
            // passes Methods.noError.
            if (!isProgressShowing()) {
                showProgress();
            }
            ServiceProvider.contactSalesUpgrade(serviceId, new INetResponse() {
                @Override
                public void handleResult(INetRequest req, JsonValue jso) {
                    hideProgress();
                    if (Methods.noError(jso)) {
                        Methods.showToast(activity.getResources().getString(R.string.upgrade_email_toast), false);
                    }
                }
            });
        }

        public void postOpenHouseEvent() {
            // Posts the string itself as an event on the shared bus; nothing else happens here.
            BusProvider.getInstance().post("upgrade_open_house_pop");
        }
    }
}

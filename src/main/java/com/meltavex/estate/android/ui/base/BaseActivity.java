/*
 * Common base for the app's activities. It wraps the context, sets up the window and shared global
 * state on creation, tracks its current lifecycle stage in lifeState, and lists every receiver it
 * registers so all can be dropped on destroy. When a subclass returns true from
 * usesFragmentHelper, onCreate builds a FragmentManager and FragmentHelper, and the lifecycle,
 * key, back, permission, result and save/restore callbacks are forwarded to that in-activity
 * fragment stack. Photo picking and cropping go through a PhotoManager created per request, whose
 * results arrive in onActivityResult. Starting another activity or finishing plays the default
 * slide transition unless animationEnabled is false.
 */
package com.meltavex.estate.android.ui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.GAInterface;
import com.meltavex.estate.android.photo.model.PhotoInfoModel;
import com.meltavex.estate.android.service.ScreenOnOrOffReceiver;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.base.fragment.FragmentHelper;
import com.meltavex.estate.android.ui.base.fragment.FragmentManager;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.android.widget.img.recycling.RecyclingLoadImageEngine;
import com.meltavex.estate.deprecate.publisher.photo.PhotoManager;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasFragmentInjector;
import dagger.android.support.HasSupportFragmentInjector;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.HashMap;

import javax.inject.Inject;

/**
 * Implements both injector interfaces so Dagger can inject support and framework fragments hosted
 * here; the two DispatchingAndroidInjector fields are filled by BaseActivity_MembersInjector.
 */
public abstract class BaseActivity extends AppCompatActivity implements GAInterface, HasSupportFragmentInjector, HasFragmentInjector {
    /**
     * Static, so shared by all instances: onCreate and onStart overwrite currentActivityName with
     * the class of the activity most recently created or started, and recordCurrentFragment sets
     * the fragment name and clears the args and key.
     */
    public static String currentActivityName;
    public static String currentFragmentName;
    public static String currentFragmentArgs;
    public static String currentFragmentKey;
    public String sourceTag = null;
    @Inject
    DispatchingAndroidInjector<Fragment> supportFragmentInjector;
    @Inject
    DispatchingAndroidInjector<android.app.Fragment> fragmentInjector;
    protected ClipboardManager clipboardManager;
    protected ContentResolver contentResolver;
    protected View loadingView;
    protected ViewGroup loadingParent;
    FragmentHelper fragmentHelper;
    private FragmentManager fragmentManager;
    private PhotoManager photoManager;
    private ArrayList<BroadcastReceiver> registeredReceivers;
    /**
     * Holds the Bundle nested under fromExtraKey in the launch intent or saved state;
     * onSaveInstanceState writes it back under the same key so the values survive recreation.
     */
    private Bundle extras = new Bundle();
    private final String fromExtraKey = "from_extra";
    /**
     * Stays 0 until onCreate runs; afterwards it holds the LifeState constant of the last callback
     * entered.
     */
    private int lifeState = 0;
    /**
     * Registered in onStart and unregistered in onStop to receive screen on and off broadcasts.
     */
    protected ScreenOnOrOffReceiver screenReceiver = new ScreenOnOrOffReceiver();
    protected boolean animationEnabled = true;
    protected boolean backPressEnabled = true;
    protected Handler handler = new Handler();

    /**
     * 在当前Activity中打开Fragment，非BaseActivity时启动新页面
     */
    @Deprecated
    public static void startFragment(Context context, Class<? extends BaseFragment> fragmentClass, Bundle args) {
        // Inside a BaseActivity the fragment goes onto that activity's stack, or opens a page if
        // the activity has no helper; any other Context gets a new TerminalIAcitvity page.
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startFragmentInternal(fragmentClass, args, null);
        } else {
            TerminalIAcitvity.launchPage(context, fragmentClass, args);
        }
    }

    private void restoreExtras(Bundle savedInstanceState) {
        // Saved state wins over the intent: after recreation the extras come from the Bundle
        // written in onSaveInstanceState, not from the launch intent.
        Bundle bundle = (savedInstanceState != null) ? savedInstanceState : getIntent().getExtras();
        if (bundle != null) {
            Bundle from_extra = bundle.getBundle(fromExtraKey);
            if (from_extra != null) {
                extras.putAll(from_extra);
            }
        }
    }

    public void attachLoadingView(ViewGroup container, boolean needFocus) {
        loadingView = View.inflate(EstateApplication.getContext(),
                R.layout.layout_load_progressbar, null);
        if (needFocus) {
            loadingView.setFocusable(true);
            // With focus requested, the overlay consumes every touch, so views beneath cannot be
            // pressed while it is shown.
            loadingView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            loadingView.requestFocus();
        }
        // Back hides a visible loading overlay instead of leaving the page; when no overlay is
        // showing the key falls through to normal handling. A view's key listener only receives
        // keys while that view has focus.
        loadingView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        if (isLoading()) {
                            hideLoading();
                            return true;
                        }
                }
                return false;
            }
        });
        // Added hidden; showLoadingView makes it visible later.
        loadingView.setVisibility(View.GONE);
        loadingParent = container;
        container.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean hasLoadingView() {
        // Checks that the inflated progress bar is still found under loadingParent, so a container
        // that has lost the view reports no loading view.
        return (loadingView != null && loadingParent.findViewById(R.id.load_progressbar) != null);
    }

    public final boolean isLoading() {
        return hasLoadingView() && loadingView.getVisibility() == View.VISIBLE;
    }

    public void applyDefaultTransition(boolean isEnter) {
        AnimationManager.applyTransition(this, isEnter, AnimationManager.ActivityAnimationType.RENREN_DEFAULT);
    }

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return supportFragmentInjector;
    }

    public final void pickPhoto(PhotoManager.PickListener listener, int maxCount, int requestCode) {
        // Each photo call replaces photoManager, so only the manager from the most recent request
        // receives onActivityResult.
        photoManager = new PhotoManager(this);
        photoManager.pickPhotos(listener, maxCount, requestCode);
    }

    @Deprecated
    public void goBack() {
        // Posted to the UI thread: with one fragment or none on the stack the activity finishes,
        // otherwise the top fragment is popped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (fragmentHelper != null) {
                    if (fragmentHelper.getStackSize() <= 1) {
                        finish();
                    } else {
                        fragmentHelper.popFragment();
                    }
                } else {
                    finish();
                }
            }
        });

    }

    public final void startPhotoPick(int code, Bundle pickerParams, int downLoadType) {
        // Uses 10013 as the request code; call startPhotoPickWithRequest to choose another.
        startPhotoPickWithRequest(code, pickerParams, downLoadType,
                10013);
    }

    public final void startPhotoPickWithRequest(int code, Bundle pickerParams, int downLoadType, int requestCode) {
        photoManager = new PhotoManager(this);
        photoManager.startGalleryWithOptions(code, pickerParams, downLoadType, requestCode);
    }

    public void startFragmentInternal(final Class<? extends BaseFragment> fragmentClass, final Bundle args,
                                      final HashMap<String, Object> params) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a fragment helper (usesFragmentHelper returned false) the fragment opens
                // in a new page that carries args and params.
                if (fragmentHelper != null) {
                    fragmentHelper.addFragment(fragmentClass, args, params);
                } else {
                    TerminalIAcitvity.launchPageWithParams(BaseActivity.this, fragmentClass, args,
                            params);
                }

            }
        });
    }

    public void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    public void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public final void cropPhotoFromActivity(PhotoManager.CropListener listener, Activity ownerActivity, ArrayList<PhotoInfoModel> photoInfoList) {
        photoManager = new PhotoManager(this);
        photoManager.cropFirstPhoto(listener, ownerActivity, photoInfoList);
    }

    public final void cropPhotoWithOptions(PhotoManager.CropListener listener, Activity context, ArrayList<PhotoInfoModel> photoInfoList, boolean hasPreview,
                                           int downloadLargeType) {
        photoManager = new PhotoManager(this);
        photoManager.cropFirstPhoto(listener, context, photoInfoList, hasPreview, downloadLargeType);
    }

    public final void cropPhotoFromPicker(PhotoManager.CropListener listener) {
        photoManager = new PhotoManager(this);
        photoManager.captureCropPhoto(listener);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    protected void applyExitTransition(boolean inForeGround) {
        // inForeGround true plays the enter pair for a page being opened, false plays the leave
        // pair for this page going away.
        if (animationEnabled) {
            applyDefaultTransition(inForeGround);
        }
    }

    @Override
    public void finish() {
        // The transition must come after super.finish(), because overridePendingTransition applies
        // to the transition just requested.
        super.finish();
        applyExitTransition(false);
        Variables.activityStack.remove(this);
    }

    @Override
    public AndroidInjector<android.app.Fragment> fragmentInjector() {
        return fragmentInjector;
    }

    public final void cropPhoto(PhotoManager.CropListener listener) {
        photoManager = new PhotoManager(this);
        photoManager.takeCropPhoto(listener);
    }

    public void unregisterAllReceivers() {
        if (registeredReceivers == null) {
            return;
        }
        // Each unregister is tried even if an earlier one throws. super is called directly so the
        // overridden unregisterReceiver does not remove entries from the list while it is being
        // walked. The list is then dropped, so a later registerReceiver starts a fresh one.
        for (int i = 0; i < registeredReceivers.size(); ++i) {
            try {
                super.unregisterReceiver(registeredReceivers.get(i));
            } catch (Exception e) {
            }
        }
        registeredReceivers = null;
    }

    public void hideLoading() {
        if (loadingView == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public void finishActivity(boolean inForeGround) {
        // A foreground finish goes through the overridden finish, which plays the exit animation
        // and leaves the activity stack; otherwise super.finish() skips both.
        if (inForeGround) {
            finish();
        } else {
            super.finish();
        }
    }

    /**
     * Records the top fragment's class name, then notifies subclasses through onFragmentSwitch,
     * which is called even when there is no fragment.
     */
    public final void recordCurrentFragment() {
        if (fragmentManager != null) {
            BaseFragment fragment = fragmentManager.peekTop();
            if (fragment != null) {
                currentFragmentName = fragment.getClass().getName();
                currentFragmentArgs = null;
                currentFragmentKey = null;
            }
        }
        onFragmentSwitch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("wht", "onActivityResult in BaseActivity " + requestCode + " " + resultCode + " data " + data);
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes first to the fragment stack and then to the latest PhotoManager, with
        // the same request code.
        if (fragmentManager != null) {
            fragmentManager.dispatchActivityResult(requestCode, resultCode, data);
        }
        if (photoManager != null) {
            photoManager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empty hook for subclasses, called at the end of recordCurrentFragment.
     */
    public void onFragmentSwitch() {
    }

    @Override
    public void onBackPressed() {
        try {
            // With more than one fragment, back pops the top one unless that fragment has back
            // disabled, in which case the press is consumed and nothing happens. With one
            // fragment, no helper, or backPressEnabled false, the platform's back handling runs.
            // An IllegalStateException from either path is printed and swallowed.
            if (backPressEnabled && fragmentHelper != null && fragmentHelper.getStackSize() > 1) {
                if (!fragmentHelper.getCurrentFragment().isBackDisabled()) {
                    fragmentHelper.popFragment();
                }
            } else {
                super.onBackPressed();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        lifeState = LifeState.ON_CREATE;
        currentActivityName = getClass().getName();
        // The fragment stack is built before super.onCreate, from the same savedInstanceState.
        if (usesFragmentHelper()) {
            fragmentManager = new FragmentManager(savedInstanceState, this);
            fragmentHelper = new FragmentHelper(fragmentManager);
        }

        // requestWindowFeature must run before any content view is set, so it comes ahead of
        // super.onCreate and of subclass setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        restoreExtras(savedInstanceState);

        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        VarComponent.setCurrentActivity(this);

        // Reads the current window attributes and writes them back unchanged.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setAttributes(params);

        if (Variables.toast == null) {
            Methods.initToast();
        }

        contentResolver = getContentResolver();
        // Pushed onto the global activity stack here and removed again in finish and onDestroy.
        Variables.activityStack.push(this);

        Variables.initScreenInfo(this, false);
    }

    @Override
    protected void onDestroy() {
        lifeState = LifeState.ON_DESTROY;

        // Receivers are released before super.onDestroy. Exceptions from super.onDestroy or
        // stopAll are swallowed, and a throw from super skips stopAll.
        Variables.activityStack.remove(this);
        unregisterAllReceivers();

        try {
            super.onDestroy();
            if (fragmentManager != null) {
                fragmentManager.stopAll();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment stack gets the key first, and a true return consumes it. Exceptions from
        // the default handling are printed and the key is reported as unhandled.
        if (fragmentManager != null && fragmentManager.dispatchKeyDown(keyCode, event)) {
            return true;
        }
        boolean result = false;
        try {
            result = super.onKeyDown(keyCode, event);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPause() {
        lifeState = LifeState.ON_PAUSE;
        super.onPause();

        if (fragmentManager != null) {
            fragmentManager.stopTop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (fragmentManager != null) {
            fragmentManager.dispatchPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VarComponent.setCurrentActivity(this);

        if (fragmentManager != null) {
            fragmentManager.startTop();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (fragmentManager != null) {
                // Same key that onSaveInstanceState writes.
                Parcelable parcelables = savedInstanceState.getParcelable("android:renren:fragments");
                fragmentManager.restoreState(parcelables);
            }
            // Recreates a PhotoManager when one existed before the save, so onActivityResult again
            // has a manager to pass results to.
            if (photoManager == null && savedInstanceState.getBoolean("is_init_photo_manager", false)) {
                photoManager = new PhotoManager(this);
            }
        }
    }

    @Override
    protected void onResume() {
        lifeState = LifeState.ON_RESUME;
        super.onResume();
        VarComponent.setCurrentActivity(this);

        if (fragmentManager != null) {
            fragmentManager.destroyTop();
        }
        RecyclingLoadImageEngine.resume();
        // Tags crash reports with the resumed activity's simple class name.
        Crashlytics.setString("ACTIVITY", getClass().getSimpleName());

        // getGaPageName returns null here; a subclass can override it to name the screen for
        // tracking.
        GaProvider.trackScreen(this, getGaPageName());
    }

    public String getGaPageName() {
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (extras != null) {
            outState.putBundle(fromExtraKey, extras);
        }
        if (fragmentManager != null) {
            Parcelable parcelables = fragmentManager.saveState();
            if (parcelables != null) {
                outState.putParcelable("android:renren:fragments", parcelables);
            }
        }
        if (photoManager != null) {
            // Only a flag is saved; onRestoreInstanceState uses it to rebuild the PhotoManager.
            outState.putBoolean("is_init_photo_manager", true);
        }
    }

    @Override
    protected void onStart() {
        lifeState = LifeState.ON_START;
        currentActivityName = getClass().getName();
        super.onStart();
        // Registers through the overridden registerReceiver, so the screen receiver is also listed
        // for unregisterAllReceivers.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
        if (fragmentManager != null) {
            fragmentManager.resumeTop();
        }
    }

    @Override
    protected void onStop() {
        lifeState = LifeState.ON_STOP;
        try {
            // The overridden unregisterReceiver calls the platform only while the receiver is
            // still listed, and it removes the receiver from the list.
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {
        }
        super.onStop();
        if (fragmentManager != null) {
            fragmentManager.pauseTop();
        }
    }

    public FragmentManager getActiveFragmentManager() {
        return fragmentManager;
    }

    /**
     * Returns null when the key was not in the saved extras.
     */
    public final String getExtra(String key) {
        return extras.getString(key);
    }

    public int getLifeState() {
        return lifeState;
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver is listed before registering, so it stays listed even when registration
        // throws and null is returned.
        if (registeredReceivers == null) {
            registeredReceivers = new ArrayList<BroadcastReceiver>();
        }
        registeredReceivers.add(receiver);
        try {
            // From Android 14 (target 34) a receiver of the app's own broadcasts must say it is not
            // exported, or registering throws SecurityException; system broadcasts still arrive.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
            return super.registerReceiver(receiver, filter);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void startActivity(Intent intent) {
        // Opening another activity plays the enter pair (right in, left out) unless
        // animationEnabled is false.
        super.startActivity(intent);
        applyExitTransition(true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        applyExitTransition(true);
    }

    public boolean usesFragmentHelper() {
        return false;
    }

    public BaseFragment getCurrentFragment() {
        if (fragmentManager != null) {
            return fragmentManager.peekTop();
        }
        return null;
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Only listed receivers reach the platform call; an unknown or already removed receiver is
        // ignored.
        if (registeredReceivers != null && registeredReceivers.remove(receiver)) {
            try {
                super.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public Handler getHandler() {
        return handler;
    }

    public void showLoadingWithFocus(ViewGroup container) {
        attachLoadingView(container, true);
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        applyExitTransition(true);
    }

    @SuppressLint("NewApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        applyExitTransition(true);
    }

    /**
     * Values follow lifecycle order: create 1, start 2, resume 3, pause 4, stop 5, destroy 6.
     */
    public interface LifeState {
        /**
         * {@link BaseActivity#onCreate(Bundle)}
         */
        public final int ON_CREATE = 1;
        /**
         * {@link BaseActivity#onDestroy()}
         */
        public final int ON_DESTROY = 6;
        /**
         * {@link BaseActivity#onPause()}
         */
        public final int ON_PAUSE = 4;
        /**
         * {@link BaseActivity#onResume()}
         */
        public final int ON_RESUME = 3;
        /**
         * {@link BaseActivity#onStart()}
         */
        public final int ON_START = 2;
        /**
         * {@link BaseActivity#onStop()}
         */
        public final int ON_STOP = 5;
    }

    /**
     * Goes back only if expectedFragment is still the top fragment, so a delayed run does nothing
     * once the top has changed. It requires owner to have a fragment helper.
     */
    static final class GoBackIfCurrentTask implements Runnable {
      BaseFragment expectedFragment;

      BaseActivity owner;

      @Override
      public void run() {
        if (this.expectedFragment == this.owner.fragmentHelper.getCurrentFragment())
          this.owner.goBack(); 
      }
    }

    /**
     * Returns a result: with one fragment or none it sets the activity result and finishes.
     * Otherwise it passes requestCode, resultCode and resultData to popFragmentWithResult.
     */
    static final class ResultBackTask implements Runnable {
      Intent resultData;

      int resultCode;

      int requestCode;

      BaseActivity owner;

      @Override
      public void run() {
        if (this.owner.fragmentHelper != null) {
          if (this.owner.fragmentHelper.getStackSize() <= 1) {
            this.owner.setResult(this.resultCode, this.resultData);
            this.owner.finish();
          } else {
            this.owner.fragmentHelper.popFragmentWithResult(this.requestCode, this.resultCode, this.resultData);
          } 
        } else {
          this.owner.setResult(this.resultCode, this.resultData);
          this.owner.finish();
        } 
      }
    }
}

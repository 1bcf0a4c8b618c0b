/*
 * Base activity that wraps every subclass layout in a shared frame holding an optional title bar,
 * a body container, a progress dialog and a swipe-back gesture. onCreate builds that frame, asks
 * the subclass for its layout id, then calls initContent, and the overridden setContentView swaps
 * the subclass view into the body slot. Each instance registers with AppManager on create and
 * leaves it on destroy, disposes its Rx subscriptions on destroy, and plays an open or close
 * animation around launches and finish when animation is enabled. Title bar callbacks build a
 * cached back button and title text, and an optional @BackTop annotation makes the title bar area
 * call a named method.
 */
package com.meltavex.estate.android.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.annotations.BackTop;
import com.meltavex.estate.android.base.annotations.SwipeBack;
import com.meltavex.estate.android.ui.base.AnimationManager;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.uikit.common.ui.dialog.EasyProgressDialog;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Method;

import javax.inject.Inject;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityBase;
import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class BaseActivityV2 extends AppCompatActivity implements
        GAInterface, HasSupportFragmentInjector, ITitleBar, SwipeBackActivityBase {

    /**
     * Set by AndroidInjection.inject in onCreate and handed to fragments that ask this activity
     * for their injector.
     */
    @Inject
    DispatchingAndroidInjector<Fragment> fragmentInjector;

    protected Activity activity;
    protected FragmentManager fragmentManager;
    protected ViewGroup rootView;
    private ViewGroup contentContainer;
    protected TitleBar titleBar;
    protected ProgressBar progressBar;

    private View titleBarView;
    private TextView titleTextView;

    private String title;
    private EasyProgressDialog progressDialog;
    private SwipeBackActivityHelper swipeBackHelper;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public AndroidInjector<Fragment> supportFragmentInjector() {
        return fragmentInjector;
    }

    @Override
    public void detachTitleBar(ViewGroup group) {
        this.setupBackTop(group);
    }

    public void animateTransition(boolean open) {
        AnimationManager.applyTransition(this, open, AnimationManager.ActivityAnimationType.RENREN_DEFAULT);
    }

    /**
     * Builds the back button once and then returns the cached view, so blueTheme is read only on
     * that first call and later changes do not restyle it. A click runs this class's finish, which
     * also unregisters from AppManager and plays the close animation.
     */
    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        if (this.titleBarView == null) {
            if (this.blueTheme) {
                this.titleBarView = TitleBarUtils.createWhiteBackButton(context);
            } else {
                this.titleBarView = TitleBarUtils.createBackButton(context);
            }

            this.titleBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivityV2.this.finish();
                }
            });
        }
        return this.titleBarView;
    }

    @Override
    public void attachTitleBar(ViewGroup group) {

    }

    protected abstract int getLayoutResId();

    public String getGaPageName() {
        return null;
    }

    public String getTitleText() {
        return null;
    }

    /**
     * The text view is cached after the first call and seeded from the stored title. A non-null
     * getDynamicTitle replaces that text on every call, so a subclass returning a changing string
     * sees it refreshed whenever the bar asks for this view.
     */
    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        if (this.titleTextView == null) {
            this.titleTextView = TitleBarUtils.createTitleTextView(context);
            if (!TextUtils.isEmpty(this.title)) {
                this.titleTextView.setText(title);
            }
            if (this.blueTheme) {
                this.titleTextView.setTextColor(this.getResources().getColor(R.color.white));
            }
        }

        String dynamicTitle = this.getDynamicTitle();
        if (dynamicTitle != null) {
            this.titleTextView.setText(dynamicTitle);
        }

        return this.titleTextView;
    }

    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        return null;
    }

    public String getDynamicTitle() {
        return null;
    }

    /**
     * The isShowing guards make repeated calls harmless: dismissing a hidden dialog or showing a
     * visible one does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void setupBackTop(ViewGroup group) {
        Class clazz = this.getClass();
        BackTop backTop = (BackTop) clazz.getAnnotation(BackTop.class);

        while(backTop == null) {
            clazz = clazz.getSuperclass();
            if (clazz == null || !BaseActivityV2.class.isAssignableFrom(clazz)) {
                break;
            }
            backTop = (BackTop) clazz.getAnnotation(BackTop.class);
        }

        if (backTop != null && group != null) {
            final Class targetClass = clazz;
            final BackTop targetBackTop = backTop;
            final BaseActivityV2 target = this;
            group.setOnClickListener((View view) -> {
                try {
                    Method method = targetClass.getMethod(targetBackTop.method());
                    method.invoke(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void initSwipeBack() {
        // Reads @SwipeBack from the runtime class, and its absence turns the gesture off. This
        // must run after swipeBackHelper exists, because setSwipeBackEnabled goes through the
        // helper's layout.
        SwipeBack swipeBack = this.getClass().getAnnotation(SwipeBack.class);
        if (swipeBack != null) {
            this.setSwipeBackEnabled(swipeBack.value());
        } else {
            this.setSwipeBackEnabled(false);
        }
    }

    public boolean implicitFragmentChange = true;

    @Override
    public View findViewById(int id) {
        // Falls back to the swipe-back helper's views when the normal lookup finds nothing; the
        // null check covers calls made before onCreate creates the helper.
        View v = super.findViewById(id);
        return v == null && this.swipeBackHelper != null ? this.swipeBackHelper.findViewById(id) : v;
    }

    @Override
    public void finish() {
        // Besides the normal finish, this drops the activity from the AppManager stack and plays
        // the close animation when enabled.
        super.finish();
        AppManager.getInstance().finishActivity(this);
        this.applyTransition(false);
    }

    /**
     * Uses commit, so per the fragment library it must run before the activity saves its state or
     * it throws IllegalStateException.
     */
    public void replaceFragment(int id, Fragment fragment) {
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        transaction.replace(id, fragment);
        transaction.commit();
    }

    public void replaceBodyFragment(Fragment fragment) {
        // Targets the body container of activity_base. With a layout id of 0 that container is
        // never replaced, which is how TestMainActivity hosts its fragment.
        this.replaceFragment(R.id.body, fragment);
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    protected abstract void initContent();

    protected void dismissProgressOnMain() {
        // Posts to the main thread, so background code can call this.
        AndroidSchedulers.mainThread().scheduleDirect(this::dismissProgress);
    }

    /**
     * Calls Activity.finish directly, skipping this class's AppManager and animation steps.
     */
    public void superFinish() {
        super.finish();
    }

    protected void beforeCreateView(Bundle savedInstanceState) {
    }

    //替换布局
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection comes before super.onCreate so injected fields, including the fragment
        // injector, are set before restored fragments attach.
        AndroidInjection.inject(this);
        // A window feature must be requested before any content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The helper must exist before initSwipeBack, which reaches its layout.
        this.swipeBackHelper = new SwipeBackActivityHelper(this);
        this.swipeBackHelper.onActivityCreate();
        this.activity = this;
        this.fragmentManager = this.getSupportFragmentManager();
        this.initSwipeBack();
        // Subclass hook that runs before the title bar is built, so fields such as blueTheme set
        // here still take effect.
        this.beforeCreateView(savedInstanceState);
        // rootView and contentContainer must exist before setContentView below, because the
        // overridden setContentView(View) places the subclass view into them.
        rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_base, null);
        contentContainer = (RelativeLayout) rootView.findViewById(R.id.body);
        progressDialog = new EasyProgressDialog(this, R.layout.layout_load_progressbar, null);

        // The stub is inflated only when hasTitleBar is true; otherwise titleBar stays null and so
        // does progressBar.
        ViewStub viewStub = rootView.findViewById(R.id.actionbar_title);
        if (hasTitleBar()) {
            titleBar = (TitleBar) viewStub.inflate();
            if (!TextUtils.isEmpty(getTitleText())) {
                setTitleText(getTitleText());
            }
            if (blueTheme) {
                titleBar.setBackgroundDrawable(null);
                titleBar.setBackgroundColor(getResources().getColor(R.color.titlebar_bg_blue));
            }
            titleBar.setTitleBarListener(this, true);
        }
        progressBar = titleBar != null ? titleBar.getProgressView() : null;

        // Subclass views are in place and bound by ButterKnife before initContent runs, so
        // initContent can use them.
        this.setContentView(this.getLayoutResId());
        ButterKnife.bind(this);
        Logger.t(this.getClass().getSimpleName()).d("onCreate");
        //增加管理activity
        AppManager.getInstance().addActivity(this);
        initContent();
        Variables.initScreenInfo(this, false);
    }

    @Override
    protected void onDestroy() {
        // Once disposed, the composite also disposes anything added later, so a late addDisposable
        // call does not keep a subscription alive.
        disposables.dispose();
        AppManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog object is kept, so showProgress can show it again after resume.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        this.swipeBackHelper.onPostCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tags crash reports with the visible activity's class name and sends a screen view using
        // getGaPageName, which is null unless overridden.
        Crashlytics.setString("ACTIVITY", this.getClass().getSimpleName());
        GaProvider.trackScreen(this, getGaPageName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        InputMethodManager inputMethodManager = (InputMethodManager)this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View currentFocus = this.getCurrentFocus();
        // When nothing is focused, a new unattached View is used so getWindowToken is never called
        // on null.
        View focusView = currentFocus == null ? new View(this) : currentFocus;
        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return this.swipeBackHelper.getSwipeBackLayout();
    }

    public void setSwipeBackEnabled(boolean enabled) {
        this.getSwipeBackLayout().setEnableGesture(enabled);
    }
    /**
     * Gates every open and close animation in applyTransition; it starts true.
     */
    private boolean animationEnabled = true;
    /**
     * Read when onCreate styles the title bar and when the title views are first built, so it must
     * be set before those steps to take effect.
     */
    public boolean blueTheme = false;
    public final void setTitleText(String title) {
        // Stores the title so a title view created later starts with it, and updates an existing
        // view at once.
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
            if (this.blueTheme) {
                this.titleTextView.setTextColor(this.getResources().getColor(R.color.white));
            }
        }

    }

    protected void showProgressOnMain() {
        AndroidSchedulers.mainThread().scheduleDirect(this::showProgress);
    }

    protected void applyTransition(boolean open) {
        if (this.animationEnabled) {
            this.animateTransition(open);
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // A layout id of 0 skips inflation and passes null, which keeps the base frame's own body
        // container; any other id is inflated without a parent and swapped in.
        if (layoutResId != 0) {
            View view = LayoutInflater.from(this).inflate(layoutResId, null);
            this.setContentView(view);
        } else {
            this.setContentView((View) null);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Each of the four launch paths plays the open animation after starting the target.
        super.startActivity(intent);
        this.applyTransition(true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.applyTransition(true);
    }

    @SuppressLint({"NewApi"})
    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        this.applyTransition(true);
    }

    @SuppressLint({"NewApi"})
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        this.applyTransition(true);
    }

    @Override
    public void setContentView(View view) {
        // A non-null view takes the body container's place using its layout params and becomes the
        // new container, so a second call replaces the first view in turn. The window content is
        // always the whole base frame, never the bare view.
        if (view != null) {
            this.rootView.removeView(this.contentContainer);
            this.rootView.addView(view, this.contentContainer.getLayoutParams());
            this.contentContainer = (ViewGroup) view;

        }
        super.setContentView(this.rootView);
    }
}

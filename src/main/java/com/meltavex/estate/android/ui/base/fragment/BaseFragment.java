/*
 * Base for screens that a FragmentHostInterface drives itself instead of through the platform
 * fragment classes. The host moves each fragment through numbered lifecycle states with
 * changeState, which calls the onEnter callbacks in order. createContentView asks the subclass for
 * its view and wraps it in a WrapFragmentLayout with a TitleBar; that bar calls back into the
 * ITitleBar methods for its back button, title text and annotation-driven menu. State is saved
 * into and restored from pendingState. The loading overlay and title bar progress helpers post
 * their visibility changes to the host activity's UI thread.
 */
package com.meltavex.estate.android.ui.base.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.GAInterface;
import com.meltavex.estate.android.base.annotations.BackTop;
import com.meltavex.estate.android.base.annotations.FlipperHeadMenu;
import com.meltavex.estate.android.ui.RenrenConceptDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.WrapFragmentLayout;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.widget.img.recycling.RecyclingLoadImageEngine;

import io.reactivex.disposables.CompositeDisposable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class BaseFragment implements View.OnCreateContextMenuListener, ITitleBar, GAInterface {

    public static interface OnShowListener {

    }



    protected ProgressBar progressBar;

    protected ViewGroup container;
    protected View loadingView;
    private LayoutInflater inflater;
    /**
     * Saved state held between saveStateToBundle or getSavedState and restorePendingState;
     * getSavedState returns it unchanged while it is non-null.
     */
    Bundle pendingState;


    protected FragmentHostInterface host;
    /**
     * Built on the first menu click and reused for every later click.
     */
    protected Dialog menuDialog;
    protected TitleBar titleBar;
    protected BaseFragment parentFragment;
    private String title;
    private boolean hasStarted;

    /**
     * Reused across saves, since saveHierarchyState writes into the same array; a restore replaces
     * it with the array read from the bundle.
     */
    private SparseArray<Parcelable> viewState = null;
    public Bundle arguments;
    public View rootView;

    boolean instanceFromClassName = true;

    protected int requestCode = -1;
    protected String tag = null;

    protected int containerId = 0;
    protected int rootId = 0;

    protected boolean attached = false;
    private boolean flipPage = false;

    /**
     * Holds subscriptions tied to the current view; cleared in onDestroyView.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Ordered values: changeState compares them numerically to decide which callbacks to run.
     */
    protected final static int STATE_CREATED = 1;
    protected final static int STATE_ACTIVITY_CREATED = 2;
    protected final static int STATE_STARTED = 3;
    protected final static int STATE_VISIBLE = 4;
    protected final static int STATE_RESUMED = 5;
    protected final static int STATE_DESTROYED = 6;
    // shows current state of fragment
    protected int lifecycleState = 0;

    /**
     * Read by wrapWithTitleBar, so they must be set before createContentView for them to take
     * effect.
     */
    public boolean showTitleBar = true;
    public boolean blueTitleBar = false;

    /**
     * Created by the first wrapWithTitleBar and reused afterwards, so setTitleBarVisible does
     * nothing before the view exists.
     */
    private WrapFragmentLayout wrapLayout;

    protected long creationTime = System.currentTimeMillis();

    protected ImageView menuButton;
    private View backButton;
    private TextView titleTextView;

    /**
     * changeState never assigns lifecycleState itself; the onEnter callbacks do. Subclass
     * overrides must call through, or the recorded state and currentFragmentName fall out of step.
     */
    public void onEnterActivityCreated() {
        lifecycleState = STATE_ACTIVITY_CREATED;
        BaseActivity.currentFragmentName = getClass().getName();
    }

    public void onEnterAnimation(Animation animation) {
    }

    public void onViewCreated(View view, Bundle savedInstance) {
    }

    /**
     * Runs onEnterAnimation with a null animation at most once per instance.
     */
    public void ensureStarted() {
        if (!hasStarted) {
            hasStarted = true;
            onEnterAnimation(null);
        }
    }

    /**
     * Resumes the recycling image engine, tags crash reports with the simple class name, and
     * tracks the screen under getPageName, which returns null unless overridden.
     */
    public void onEnterStarted() {
        lifecycleState = STATE_STARTED;
        RecyclingLoadImageEngine.resume();
        Crashlytics.setString("FRAGMENT", getClass().getSimpleName());
        GaProvider.trackScreen(getHostActivity(), getPageName());
    }

    public String getPageName() {
        return null;
    }

    public void onEnterVisible() {
        lifecycleState = STATE_VISIBLE;
    }

    public void onEnterResumed() {
        lifecycleState = STATE_RESUMED;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    public void onArgumentsChanged(boolean argsChanged, Bundle oldArgs) {
    }

    protected abstract View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance);

    /**
     * The view hierarchy state is applied before the subclass reads its extra state.
     */
    private void restoreState(Bundle savedBundle) {
        if (savedBundle == null) {
            return;
        }

        restoreViewState(savedBundle);
        onRestoreExtraState(savedBundle);
    }

    /**
     * The view state key is removed from the bundle after use, so restoring the same bundle again
     * still calls onViewStateRestored but reapplies nothing. As a result, calling
     * restorePendingViewState and then restorePendingState restores the views once and the extra
     * state once.
     */
    private void restoreViewState(Bundle savedBundle) {
        if (savedBundle != null) {
            viewState = savedBundle.getSparseParcelableArray("android:renren:view_state");
            if (viewState != null && rootView != null) {
                rootView.restoreHierarchyState(viewState);
            }
            savedBundle.remove("android:renren:view_state");
        }

        onViewStateRestored();
    }

    protected void onViewStateRestored() {}

    protected void onRestoreExtraState(Bundle savedBundle) {}

    /**
     * Returns null rather than an empty bundle when neither the view hierarchy nor the subclass
     * saved anything.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();
        saveViewState();

        if (viewState != null) {
            state.putSparseParcelableArray("android:renren:view_state", viewState);
        }
        onSaveExtraState(state);
        return state.isEmpty() ? null : state;
    }

    protected void onSaveExtraState(Bundle saveTo) {
    }

    private void saveViewState() {
        if (rootView != null) {
            if (viewState == null) {
                viewState = new SparseArray<Parcelable>();
            }
            rootView.saveHierarchyState(viewState);
        }
    }

    public String getPageTitle() {
        return null;
    }

    /**
     * A missing key counts as true, so the bar stays visible unless the arguments turn it off.
     */
    protected final void applyTitleBarArgument() {
        if (arguments != null) {
            setTitleBarVisible(arguments.getBoolean("args_bool_show_titlebar", true));
        }
    }

    /**
     * The subclass inflates with a null parent, since the container argument is not passed on.
     * Wrapping comes first because applyTitleBarArgument acts through the wrapper it creates.
     */
    final View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View view = wrapWithTitleBar(onCreateView(inflater, null, savedInstance));
        applyTitleBarArgument();
        return view;
    }

    private void setupBackTop(ViewGroup view) {
        Class clazz = this.getClass();
        BackTop annotation = (BackTop) clazz.getAnnotation(BackTop.class);
        while (annotation == null) {
            clazz = clazz.getSuperclass();
            if (clazz == null) {
                break;
            }

            if (BaseFragment.class.isAssignableFrom(clazz)) {
                annotation = (BackTop) clazz.getAnnotation(BackTop.class);
            } else {
                break;
            }

        }
        if (annotation == null) {
            return;
        }

        final Class viewClass = clazz;
        final BackTop backTop = annotation;
        final BaseFragment owner = this;
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Method method = viewClass.getMethod(backTop.method());
                        method.invoke(owner);
                    } catch (Exception e) {
                        Log.w("BaseFragment", "Catched Exception");
                        Log.w("BaseFragment", e);
                    }
                }
            });
        }
    }

    /**
     * Reuses the wrapper on later calls after removing its children, but builds a fresh TitleBar
     * each time. The content's original layout params move to the wrapper, and the content is set
     * to fill the wrapper.
     */
    private View wrapWithTitleBar(View contentView) {
        if (wrapLayout != null) {
            wrapLayout.removeAllViews();
        } else {
            wrapLayout = new WrapFragmentLayout(getHostActivity());
        }
        wrapLayout.setFlipPage(flipPage);
        ViewGroup.LayoutParams origineLayout = contentView.getLayoutParams();
        if (origineLayout != null) {
            wrapLayout.setLayoutParams(origineLayout);
        }
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showTitleBar) {
            if (titleBar != null) {
                titleBar.removeAllViews();
            }
            titleBar = new TitleBar(getHostActivity());
            // Height comes from the titlebar_height dimension, truncated to whole pixels.
            int height = (int) EstateApplication.getContext().getResources().getDimension(R.dimen.titlebar_height);
            titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            titleBar.setTitleBarListener(this);
            if (blueTitleBar) {
                titleBar.setBackgroundDrawable(null);
                titleBar.setBackgroundColor(getHostResources().getColor(R.color.titlebar_bg_blue));

            }
            // Kept so that showProgress and hideProgress can reach the bar's progress view.
            progressBar = titleBar.getProgressView();
        } else {
            titleBar = null;
        }

        wrapLayout.setContent(titleBar, contentView);
        return wrapLayout;
    }

    @Override
    public void attachTitleBar(ViewGroup titleView) {
    }
    @Override
    public void detachTitleBar(ViewGroup titleView) {
        // Binds the @BackTop click handler to the view the title bar passes in.
        setupBackTop(titleView);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        // Created once and cached, so blueTitleBar picks the white or default style only at first
        // creation; a click calls goBack on the host activity.
        if (backButton == null) {
            if (blueTitleBar) {
                backButton = TitleBarUtils.createWhiteBackButton(context);
            } else {
                backButton = TitleBarUtils.createBackButton(context);
            }
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getHostActivity().goBack();
                }
            });
        }
        return backButton;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        if (titleTextView == null) {
            titleTextView = TitleBarUtils.createTitleTextView(context);
            // The setTitle text is applied only when the view is first created; a non-null
            // getPageTitle overrides it on every call.
            if (!TextUtils.isEmpty(title)) {
                titleTextView.setText(title);
            }
        }
        String _title = getPageTitle();
        if (_title != null) {
            titleTextView.setText(_title);
        }
        return titleTextView;
    }

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        final Class clazz = this.getClass();
        // Read from the runtime class with getAnnotation. A menu button appears only when both the
        // name and onClick arrays are non-empty; otherwise this returns null.
        final FlipperHeadMenu annotation = (FlipperHeadMenu) clazz.getAnnotation(FlipperHeadMenu.class);
        boolean hasMenu = (annotation != null && annotation.name().length > 0 && annotation.onClick().length > 0);
        if (hasMenu) {
            if (menuButton == null) {
                menuButton = TitleBarUtils.createPlainImageView(context);
                menuButton.setImageResource(R.drawable.common_btn_more);
            }
            final BaseFragment owner = this;
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Names are resolved from string resources on every click, but the dialog is
                    // built only once, so the names and listener of that first build are used from
                    // then on. A length mismatch throws before any dialog is shown.
                    final int[] nameids = annotation.name();
                    final String[] menuNames = new String[nameids.length];
                    for (int i = 0; i < nameids.length; i++) {
                        menuNames[i] = EstateApplication.getContext().getResources().getString(nameids[i]);
                    }
                    final String[] methodNames = annotation.onClick();
                    if (nameids.length != methodNames.length) {
                        throw new RuntimeException("the menu length is inconsistent");
                    }
                    if (menuDialog == null) {
                        final AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                                try {
                                    // The tapped position indexes onClick: with names {a, b} and
                                    // methods {share, report}, tapping the second item invokes the
                                    // public no-argument report() on this fragment.
                                    Method method = clazz.getMethod(methodNames[which]);
                                    method.invoke(owner);
                                } catch (NoSuchMethodException e) {
                                    Log.w("BaseFragment", "Catched Exception");
                                    Log.w("BaseFragment", e);
                                } catch (InvocationTargetException e) {
                                    Log.w("BaseFragment", "Catched Exception");
                                    Log.w("BaseFragment", e);
                                } catch (IllegalAccessException e) {
                                    Log.w("BaseFragment", "Catched Exception");
                                    Log.w("BaseFragment", e);
                                }
                            }
                        };
                        RenrenConceptDialog.Builder builder = new RenrenConceptDialog.Builder(getHostActivity());
                        menuDialog = builder.setItems(menuNames, clickListener).create();
                    }
                    menuDialog.show();

                }
            });
        }// end of if(hasMenu)

        return hasMenu ? menuButton : null;
    }


    /**
     * Null until a host is assigned.
     */
    public final BaseActivity getHostActivity() {
        if (host != null) {
            return host.getHostActivity();
        }
        return null;
    }

    public final Resources getHostResources() {
        if (host != null) {
            return host.getHostResources();
        }
        return null;
    }

    /**
     * Computes the state only when none is pending, so repeated calls return the same bundle until
     * restorePendingState clears it.
     */
    public Bundle getSavedState() {
        if (pendingState == null) {
            pendingState = saveState();
        }
        return pendingState;
    }

    /**
     * onArgumentsChanged receives true when equalBundle finds the new bundle different from the
     * old one, along with the previous bundle.
     */
    public void setArguments(Bundle arguments) {
        Bundle oldArgs = this.arguments;
        this.arguments = arguments;
        onArgumentsChanged(!equalBundle(oldArgs, arguments), oldArgs);
    }

    public boolean isArgumentsChanged(Bundle newArgs) {
        return !equalBundle(newArgs, arguments);
    }

    /**
     * Shallow comparison: both bundles must have the same size, and each key of the first must map
     * to a value equal by equals to the other's. The same instance, or two nulls, is equal; a
     * single null is not. Arrays compare by identity, so a bundle holding ids [1,2] differs from
     * one holding a separate [1,2] array.
     */
    private boolean equalBundle(Bundle bundle, Bundle otherBundle) {
        Log.v("profileTest", "equalBundle(), resbundle:" + bundle + ", srcbundle:" + otherBundle);
        if (bundle == otherBundle) {
            return true;
        } else if (bundle == null || otherBundle == null) {
            return false;
        } else {
            if (bundle.size() == otherBundle.size()) {
                Log.v("profileTest", "bundle's size is equal");
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    Object otherValue = otherBundle.get(key);
                    if (value == null && otherValue != null) {
                        return false;
                    }
                    if (value != null && !value.equals(otherValue)) {
                        return false;
                    }
                }

                return true;
            } else {
                Log.v("profileTest", "bundle's size is not equal");
                return false;
            }
        }
    }

    public void onBeforeDestroy() {

    }

    /**
     * Delegates to the host activity, so a host is required.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        BaseActivity activity = getHostActivity();
        activity.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Cleared, not disposed: a disposed CompositeDisposable would dispose anything added later
     * right away, and a view made again subscribes anew.
     */
    public void onDestroyView() {
        disposables.clear();
        if (container != null) {
            if (loadingView != null) {
                container.removeView(loadingView);
            }
        }
    }

    /**
     * The inflater is built from the host activity, so the host must be set before this state is
     * entered.
     */
    public void onEnterCreated(Bundle savedInstance) {
        lifecycleState = STATE_CREATED;
        BaseActivity.currentFragmentName = getClass().getName();
        Logger.d("onCreate:" + BaseActivity.currentFragmentName);
        inflater = LayoutInflater.from(this.getHostActivity());
    }

    /**
     * Runs the onBeforeDestroy hook first, then removes the loading overlay if one was created in
     * a container.
     */
    public void onEnterDestroyed() {
        lifecycleState = STATE_DESTROYED;
        onBeforeDestroy();
        if(container != null){
            removeLoadingView();
        }
    }

    /**
     * A forward move runs the entry callback of every level crossed, in ascending order. For
     * example, going from STATE_CREATED to STATE_VISIBLE calls onEnterActivityCreated, then
     * onEnterStarted, then onEnterVisible. Moving forward from below STATE_CREATED is logged but
     * still proceeds.
     */
    protected final void changeState(int newState) {
        Log.v("BaseFragment", "changeActiveState(), " + this.getClass().getSimpleName() + ", old state:" + lifecycleState + ", new state:" + newState);
        int state = lifecycleState;
        //若当前状态小于目标状态
        if (state < newState) {
            //若状态不合法，输出打印
            if (state < STATE_CREATED) {
                Log.e("BaseFragment", "invalid fragment state, current state:" + state + ", bew state:" + newState);
            }

            if (state < STATE_ACTIVITY_CREATED && newState >= STATE_ACTIVITY_CREATED) {
                onEnterActivityCreated();
            }
            if (state < STATE_STARTED && newState >= STATE_STARTED) {
                onEnterStarted();
            }
            if (state < STATE_VISIBLE && newState >= STATE_VISIBLE) {
                onEnterVisible();
            }
            if (state < STATE_RESUMED && newState >= STATE_RESUMED) {
                onEnterResumed();
            }
            if (state < STATE_DESTROYED && newState >= STATE_DESTROYED) {
                onEnterDestroyed();
            }
        }
        else if (state > newState) {
            // Leaving the destroyed state is logged as invalid but not blocked.
            if (state >= STATE_DESTROYED) {
                Log.e("BaseFragment", "invalid fragment state, current state:" + state + ", bew state:" + newState);
            }
            // A backward move is accepted only from STATE_VISIBLE or above to below it, and it
            // replays earlier entry callbacks. From STATE_RESUMED to STATE_STARTED,
            // onEnterActivityCreated sets 2 and onEnterStarted then sets 3; lifecycleState ends at
            // whatever the last callback set.
            if (state >= STATE_VISIBLE && newState < STATE_VISIBLE) {
                if (state >= STATE_RESUMED && newState >= STATE_ACTIVITY_CREATED) {
                    onEnterActivityCreated();
                }
                if (state >= STATE_VISIBLE && newState >= STATE_STARTED) {
                    onEnterStarted();
                }
            } else {
                Log.e("BaseFragment", "invalid fragment state, current state:" + state + ", bew state:" + newState);
            }
        }
    }

    /**
     * attached backs isDetached and therefore runOnUiThreadIfAttached.
     */
    public void onDetach() {
        attached = false;
    }

    public void onAttach() {
        attached = true;
    }

    public boolean isBackDisabled() {
        return false;
    }

    public void restorePendingViewState() {
        if (pendingState != null) {
            restoreViewState(pendingState);
        }
    }

    /**
     * pendingState is cleared even when nothing was pending, so the next getSavedState saves
     * afresh.
     */
    public void restorePendingState() {
        if (pendingState != null) {
            restoreState(pendingState);
        }
        pendingState = null;
    }

    @Override
    public String toString() {
        return "BaseFragment[ instanceFromClassName: " + instanceFromClassName + ", parentContainer: " + parentFragment + ", key: " + creationTime
               + ", tag: " + tag + ", id: " + containerId + ", rootId: " + rootId + ", isAttach: " + attached + "];";
    }

    /**
     * 将当前的fragment状态存储起来，保存在pendingState字段中
     */
    public void saveStateToBundle() {
        // Unlike getSavedState, this always saves anew and replaces any pending bundle.
        pendingState = saveState();
    }

    /**
     * The title is also stored so that createRightTitleView can apply it to a text view made
     * later; on a blue bar the text is turned white.
     */
    public final void setTitle(String title) {
        this.title = title;
        if (titleTextView != null) {
            titleTextView.setText(title);
            if (blueTitleBar) {
                titleTextView.setTextColor(getHostResources().getColor(R.color.white));
            }
        }
    }

    public final void setTitleRes(Context context, int resId) {
        setTitle(context.getResources().getString(resId));
    }


    public void onMenuClick() {
    }

    public void onReload() {
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        return false;
    }

    public void setTitleBarVisible(boolean visible) {
        if (wrapLayout != null) {
            wrapLayout.setTitleBarVisible(visible);
        }
    }

    /**
     * Uses request code -1 on the host activity.
     */
    public final void startActivity(Intent intent) {
        startActivityForResult(intent, -1);
    }

    /**
     * With no host, getHostActivity returns null, and the resulting NullPointerException is
     * printed instead of thrown.
     */
    public final void startActivityForResult(Intent intent, int code) {
        try {
            getHostActivity().startActivityForResult(intent, code);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Skipped while detached.
     */
    public void runOnUiThreadIfAttached(Runnable runnable) {
        if (!isDetached()) {
            getHostActivity().runOnUiThread(runnable);
        }
    }

    public final boolean isDetached() {
        return !attached;
    }


    public void showLoading(ViewGroup container) {
        createLoadingView(container, true);
    }


    /**
     * Each call inflates a new overlay that starts GONE and fills the container, and remembers the
     * container for later removal. When focusable, the overlay swallows every touch and requests
     * focus so its key listener gets the back key; back then hides a visible overlay instead of
     * going back.
     */
    public void createLoadingView(ViewGroup container, boolean isFocusable) {
        loadingView = View.inflate(EstateApplication.getContext(), R.layout.layout_load_progressbar, null);
        if (isFocusable) {
            loadingView.setFocusable(true);
            loadingView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }

            });
            loadingView.requestFocus();
        }
        loadingView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (isLoadingVisible()) {
                        hideLoadingView();
                        return true;
                    }

                }
                return false;
            }
        });
        loadingView.setVisibility(View.GONE);
        this.container = container;
        container.addView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hides and removes the overlay only when it is still found in the container, and drops the
     * reference either way.
     */
    public void removeLoadingView() {
        if (isLoadingViewAttached()) {
            hideLoadingView();
            container.removeView(loadingView);
        }
        loadingView = null;
    }


    /**
     * Posted through runOnUiThread so it may be called from any thread; the field is checked again
     * inside because it may be cleared before the runnable runs.
     */
    public void showLoadingView() {
        if (getHostActivity() != null && loadingView != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    public void hideLoadingView() {
        if (loadingView != null && getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * The overlay counts as attached when the load_progressbar id is found anywhere under the
     * container.
     */
    public boolean isLoadingViewAttached() {
        return loadingView != null && container != null && container.findViewById(R.id.load_progressbar) != null;
    }

    public final boolean isLoadingVisible() {
        return isLoadingViewAttached() && loadingView.getVisibility() == View.VISIBLE;
    }

    /**
     * Same posting pattern as showLoadingView, applied to the title bar's progress view.
     */
    public void showProgress() {
        if (getHostActivity() != null && progressBar != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public boolean isProgressVisible() {
        return (progressBar != null && progressBar.getVisibility() == View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the progress view's space in the title bar.
     */
    public void hideProgress() {
        if (progressBar != null && getHostActivity() != null) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressBar != null) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    protected void onRequestPermissionsResult(int requestCode, String[] strings, int[] ints) {
    }

    /**
     * The fragment field must be assigned before any click, since onClick calls it directly.
     */
    static final class MenuClickListener implements View.OnClickListener {
        BaseFragment fragment;

        @Override
        public void onClick(View v) {
            fragment.onMenuClick();
        }
    }
}

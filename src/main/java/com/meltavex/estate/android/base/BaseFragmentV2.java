/*
 * Base fragment that injects itself on attach, builds its view from a layout id or from
 * createRootView, and hands control to initViews once rootView is set. It owns a progress dialog
 * and a set of Rx subscriptions, both tied to the view's life: they are released in onDestroyView
 * and rebuilt with the next view. Screen tracking and crash tags are updated on each resume, and
 * launches from the fragment go through the host activity.
 */
package com.meltavex.estate.android.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.uikit.common.ui.dialog.EasyProgressDialog;

import dagger.android.support.AndroidSupportInjection;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public abstract class BaseFragmentV2 extends Fragment implements GAInterface {
    public View rootView;
    protected FragmentManager childFragmentManager;

    private EasyProgressDialog progressDialog;

    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    protected void dismissProgressOnMain() {
        AndroidSchedulers.mainThread().scheduleDirect(this::dismissProgress);
    }

    public final <T extends View> T findView(@IdRes int id) {
        return rootView.findViewById(id);
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so injected fields are ready for onCreate and
        // later callbacks.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        childFragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Non-zero ids are inflated without attaching to container because the fragment manager
        // adds the view itself; 0 falls back to createRootView, which returns null unless
        // overridden.
        if (getLayoutResId() != 0) {
            rootView = inflater.inflate(getLayoutResId(), container, false);
        } else {
            rootView = createRootView();
        }

        // A new dialog is built for each view because onDestroyView drops the old one.
        progressDialog = new EasyProgressDialog(getActivity(), R.layout.layout_load_progressbar, null);
        // initViews runs after rootView is assigned, so findView works inside it.
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear, unlike dispose, leaves the composite usable, so subscriptions added for a
        // recreated view are kept.
        disposables.clear();
        dismissProgress();
        progressDialog = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Crashlytics.setString("FRAGMENT", getClass().getSimpleName());
        GaProvider.trackScreen(getActivity(), getGaPageName());
    }

    protected void showProgressOnMain() {
        AndroidSchedulers.mainThread().scheduleDirect(this::showProgress);
    }

    @Override
    public final void startActivity(Intent intent) {
        // A request code of -1 tells the framework that no result is expected.
        startActivityForResult(intent, -1);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        // Launches through the host activity, so results arrive in the activity, and when the host
        // is a BaseActivityV2 its open animation plays. When the fragment is detached getActivity
        // is null, and the NullPointerException is printed and the launch dropped.
        try {
            getActivity().startActivityForResult(intent, requestCode);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public View createRootView() {
        return null;
    }

    public abstract int getLayoutResId();

    public String getGaPageName() {
        return null;
    }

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

    public abstract void initViews();
}

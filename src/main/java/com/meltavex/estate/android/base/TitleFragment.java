/*
 * Fragment base that wraps the subclass content in a shared frame with an optional title bar,
 * mirroring the title handling of BaseActivityV2. onCreateView inflates fragment_base, puts the
 * subclass layout or the createRootView result into its body, and hooks up the title bar only when
 * getTitleName returns text. Title bar callbacks build a cached back button that finishes the host
 * activity and a cached title view fed by setTitleText and getDynamicTitle. An optional @BackTop
 * annotation makes the title bar area call a named public method.
 */
package com.meltavex.estate.android.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.base.annotations.BackTop;
import com.meltavex.estate.android.ui.newui.ITitleBar;
import com.meltavex.estate.android.ui.newui.TitleBar;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;

import java.lang.reflect.Method;

public abstract class TitleFragment extends BaseFragmentV2 implements ITitleBar {
    public boolean titleBarEnabled = true;
    /**
     * onCreateView reads this on every call, but the title views read it only when first built, so
     * it should be set before onCreateView runs.
     */
    public boolean blueTheme = false;
    private String title;
    private TitleBar titleBar;
    private View titleBarView;
    private TextView titleTextView;
    protected ProgressBar progressBar;

    @Override
    public void detachTitleBar(ViewGroup group) {
        this.setupBackTop(group);
    }

    private void setupBackTop(ViewGroup group) {
        Class clazz = this.getClass();
        BackTop backTop = (BackTop) clazz.getAnnotation(BackTop.class);

        while(backTop == null) {
            clazz = clazz.getSuperclass();
            if (clazz == null || !TitleFragment.class.isAssignableFrom(clazz)) {
                break;
            }
            backTop = (BackTop) clazz.getAnnotation(BackTop.class);
        }

        if (backTop != null && group != null) {
            final Class targetClass = clazz;
            final BackTop targetBackTop = backTop;
            final TitleFragment target = this;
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
                    // Closes the whole host activity, not just this fragment.
                    TitleFragment.this.getActivity().finish();
                }
            });
        }
        return this.titleBarView;
    }

    @Override
    public void attachTitleBar(ViewGroup group) {

    }

    @Override
    public void initViews() {
    }

    public String getTitleName() {
        return null;
    }

    @Override
    public View createRightTitleView(Context context, ViewGroup parent) {
        // Cached after the first call, and a non-null getDynamicTitle overrides the stored title
        // each time this view is requested.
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

    @Override
    public View createTitleView(Context context, ViewGroup parent) {
        return null;
    }

    public String getDynamicTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The frame is inflated without attaching to container; the content layout is inflated
        // against baseView without attaching, then added to the body container.
        ViewGroup baseView = (ViewGroup)inflater.inflate(R.layout.fragment_base, container, false);
        RelativeLayout body = (RelativeLayout)baseView.findViewById(R.id.body);
        if (this.getLayoutResId() != 0) {
            body.addView(inflater.inflate(this.getLayoutResId(), baseView, false));
        } else {
            View contentView = this.createRootView();
            if (contentView != null) {
                body.addView(contentView);
            }
        }

        // A null or empty getTitleName leaves titleBar and progressBar null. For TestMainFragment,
        // "fragmenttitle" is non-empty, so the bar is found, the title is stored before any title
        // view exists, and createRightTitleView later picks it up.
        if (!TextUtils.isEmpty(this.getTitleName())) {
            this.titleBar = (TitleBar)baseView.findViewById(R.id.actionbar_title);
            this.setTitleText(this.getTitleName());
            if (this.blueTheme) {
                this.titleBar.setBackgroundDrawable((Drawable)null);
                this.titleBar.setBackgroundColor(this.getResources().getColor(R.color.titlebar_bg_blue));
            }
            this.titleBar.setTitleBarListener(this, true);
            progressBar = titleBar.getProgressView();
        }

        return baseView;
    }

    /**
     * Stores the title so a title view built later starts with it; an existing view is updated
     * immediately.
     */
    public final void setTitleText(String title) {
        this.title = title;
        if (this.titleTextView != null) {
            this.titleTextView.setText(title);
            if (this.blueTheme) {
                this.titleTextView.setTextColor(this.getResources().getColor(R.color.white));
            }
        }

    }
}

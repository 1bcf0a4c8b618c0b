/*
 * Base for screens that share a two-part background: a top image sized to its content, over a flat
 * color that fills the rest. onCreateView is final and builds a full-size FrameLayout that stacks
 * this background under the layout named by the subclass's getLayoutResId. Subclasses therefore
 * supply only the layout id and work with rootLayout. onEnterCreated turns the base title bar off.
 */
package com.meltavex.estate.android.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

public abstract class FreeTrailGradientBgBaseFragment extends BaseFragment {
    /**
     * The root built in onCreateView; null before then.
     */
    protected FrameLayout rootLayout;

    private LinearLayout createBackground() {
        // Every view here is created with the application context rather than the host activity.
        LinearLayout backgroundView = new LinearLayout(EstateApplication.getContext());
        backgroundView.setOrientation(LinearLayout.VERTICAL);

        AppCompatImageView topView = new AutoAttachRecyclingImageView(EstateApplication.getContext());
        topView.setBackgroundResource(R.drawable.free_trail_fragment_bg);
        backgroundView.addView(topView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT));

        View bottomView = new View(EstateApplication.getContext());
        bottomView.setBackgroundResource(R.color.common_color_f4f4f4);
        // MATCH_PARENT inside a vertical LinearLayout lets this view take all the height left
        // below the top image.
        backgroundView.addView(bottomView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        return backgroundView;
    }

    private View createContentView(LayoutInflater inflater) {
        return inflater.inflate(getLayoutResId(), null);
    }

    public abstract int getLayoutResId();

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        showTitleBar = false;
    }

    @Override
    protected final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        rootLayout = new FrameLayout(EstateApplication.getContext());
        // One LayoutParams instance serves the root and both children, so each fills the frame.
        // The background is added first, so it draws beneath the content.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT
                , FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        rootLayout.addView(createBackground(), params);
        rootLayout.addView(createContentView(inflater), params);
        return rootLayout;
    }
}

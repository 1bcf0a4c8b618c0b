/*
 * Renders the rows of a RecyclerView list whose items carry menu and delete flags. bindView stores
 * the adapter and list, then setupItemView sizes and optionally animates the row's menu, wires
 * click listeners to the abstract callbacks, and shows either the growing strike line or the
 * settled delete look. toggleMenu and markItemDeleted change flags on that shared list, close the
 * other menus and call notifyDataSetChanged, so every visible row is rebound from the flags.
 * bindView must run before either of them, since both use the stored adapter and list.
 */
package com.meltavex.estate.android.view.recyclerView;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.utils.DimenUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 适配器view显示事件
 */

public abstract class RvBaseEventRender<T extends ItemBase> extends RvEventRender<T> {

    /**
     * Measured from the first bound row's menu layout and reused for every row after that.
     */
    private int menuHeight = 0;
    private ArrayList<T> items = new ArrayList<>();
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /**
     * Holds the running open animator for each menu layout, keyed weakly so that layouts no longer
     * referenced elsewhere drop out.
     */
    private final Map<LinearLayout, ValueAnimator> menuAnimators = new WeakHashMap<>();

    private void playDeleteAnimation(int index, View contentView, TextView titleView, View rootView, Resources res) {
        T itemData = items.get(index);
        // Scales X from 0 to 1 with the pivot at pixel 0, so the line grows from the left edge
        // over 400 ms while its height stays fixed.
        Animation anim = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f, 0f, 0f);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation anim) {
                titleView.setMaxLines(1);
            }

            @Override
            public void onAnimationRepeat(Animation anim) {
            }

            @Override
            public void onAnimationEnd(Animation anim) {
                contentView.clearAnimation();
                // The row dims only once the line has finished, and clearing the flag keeps the
                // next rebind from replaying the animation.
                applyDeleteState(rootView, true, titleView);
                itemData.setNeedDeleteAnim(false);
            }
        });
        contentView.startAnimation(anim);
    }


    private void setupItemView(View view, int index) {
        final T itemData = items.get(index);
        //初始化回调
        onBindMenu(view, index, items);

        LinearLayout menuLayout = view.findViewById(R.id.menuLayout);
        // Measures only while menuHeight is still 0 or less, so a measure that returned 0 is tried
        // again on the next bind.
        if (menuHeight <= 0) {
            menuHeight = DimenUtils.measureViewHeight(view.getContext(), menuLayout);
        }
        // A recycled row may still hold an animator from its previous item, and cancelling it
        // first keeps it from overwriting the height set below.
        ValueAnimator runningAnimator = menuAnimators.remove(menuLayout);
        if (runningAnimator != null) {
            runningAnimator.cancel();
        }
        // Collapsed is the default, so a row not marked to show its menu ends at height 0.
        setLayoutHeight(menuLayout, 0);
        if (itemData.isMarkedToShowMenu()) {
            setLayoutHeight(menuLayout, menuHeight);
            // toggleMenu sets this flag on open, and the animation end or closeOtherMenus clears
            // it, so only a freshly opened menu slides in; with menuHeight 120 the height runs
            // from 0 to 120 over 500 ms.
            if (itemData.isNeedMenuAnim()) {
                animateMenuOpen(menuLayout, index);
            } else {
                setLayoutHeight(menuLayout, menuHeight);
            }
        }

        if (menuLayout.getChildCount() > 0) {
            for (int i = 0; i < menuLayout.getChildCount(); i++) {
                // Each child is cast to ImageView, and its tag's string is passed on as the menu
                // type, so every child needs an ImageView with a tag.
                final ImageView action = (ImageView) menuLayout.getChildAt(i);
                menuLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is captured at bind time and stays correct because each list
                        // change calls notifyDataSetChanged, which rebinds every row.
                        onMenuClick(index, action.getTag().toString(), items);
                    }
                });

            }
        }
        view.setOnClickListener(v -> handleItemClick(index, v));

        View lineView = view.findViewById(R.id.line);
        TextView textView = view.findViewById(R.id.task_content);
        // 移动前的状态还原
        if (itemData.isNeedDeleteAnim()) {
            lineView.setVisibility(View.VISIBLE);
            // Dims the first child, so the row view must be a LinearLayout whose first child holds
            // the content.
            View rootView = ((LinearLayout) view).getChildAt(0);
            playDeleteAnimation(index, lineView, textView, rootView, textView.getResources());
        } else {
            // Hides the line so that a recycled row coming from a deleted item does not keep
            // showing it.
            lineView.setVisibility(View.GONE);
            View rootView = ((LinearLayout) view).getChildAt(0);
            applyDeleteState(rootView, itemData.isMarkedToDelete(), textView);
        }
        view.clearAnimation();
    }

    private void handleItemClick(int position, View v) {
        onItemClick(position, items);
    }

    /**
     * 只显示一条删除标志
     */
    private void closeOtherMenus(int position) {
        // 执行完删除其它的隐藏，如果有正在显示的
        for (int i = 0; i < items.size(); i++) {
            // With position -1 no index matches, so markItemDeleted closes every menu.
            if (i != position) {
                items.get(i).setMarkedToShowMenu(false);
                items.get(i).setNeedMenuAnim(false);
            }
        }
    }

    /**
     * A deleted row gets alpha 0.3 and one text line, any other row gets full alpha and up to
     * three lines; null views are skipped.
     */
    private void applyDeleteState(View rootView, boolean isToDelete, TextView textView) {
        if (rootView == null) return;
        if (isToDelete) {
            rootView.setAlpha(0.3f);
            if (textView != null) {
                textView.setMaxLines(1);
            }
        } else {
            rootView.setAlpha(1.0f);
            if (textView != null) {
                textView.setMaxLines(3);
            }
        }
    }

    private void setLayoutHeight(LinearLayout layout, int height) {
        ViewGroup.LayoutParams resetParams = layout.getLayoutParams();
        // The cast assumes the menu's parent is a LinearLayout, and setLayoutParams triggers the
        // relayout that applies the new height.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) resetParams;
        lp.height = height;
        layout.setLayoutParams(resetParams);
    }


    private void animateMenuOpen(LinearLayout layout, int position) {
        ValueAnimator animator = ValueAnimator.ofInt(0, menuHeight);
        // Recorded so that a later rebind of this same layout can cancel it.
        menuAnimators.put(layout, animator);
        animator.setTarget(layout);
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setLayoutHeight(layout, (Integer) valueAnimator.getAnimatedValue());
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // 动画结束设置斩断条件
                if (position >= 0 && position < items.size()) {
                    items.get(position).setNeedMenuAnim(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }


    /**
     * 回调函数,子类具体实现
     */
    public abstract void onMenuClick(int position, String type, List<T> items);

    /**
     * Called at the start of each bind, before any flag is read.
     */
    public abstract void onBindMenu(View view, int position, List<T> items);


    /**
     * 点击item
     */
    public abstract void onItemClick(int position, List<T> items);


    @Override
    public View bindView(View view, int index, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, ArrayList<T> list) {
        // Kept for toggleMenu and markItemDeleted, which use the adapter and list from the latest
        // bind.
        this.adapter = adapter;
        items = list;
        setupItemView(view, index);
        view.clearAnimation();
        return view;
    }

    public void markItemDeleted(int position) {
        // Closes every menu first, so the deleted row is shown without one.
        closeOtherMenus(-1);
        // The flags are set only once, so repeated calls do not replay the strike animation.
        if (!items.get(position).isMarkedToDelete()) {
            items.get(position).setMarkedToDelete(true);
            items.get(position).setNeedDeleteAnim(true);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the row that holds item in the bound list now, wherever it stands; an item no longer
     * listed is left alone.
     */
    public void markItemDeleted(T item) {
        // indexOf compares with equals, so the first equal item in the list is the one marked.
        int position = items.indexOf(item);
        if (position >= 0) {
            markItemDeleted(position);
        }
    }

    public void toggleMenu(int position) {
        // A row marked for deletion cannot open its menu, but the other menus still close.
        if (!items.get(position).isMarkedToDelete()) {
            items.get(position).setMarkedToShowMenu(!items.get(position).isMarkedToShowMenu());
            // The animation flag follows the new state, so opening slides in while closing snaps
            // shut on the rebind.
            items.get(position).setNeedMenuAnim(items.get(position).isMarkedToShowMenu());
        }
        closeOtherMenus(position);
        adapter.notifyDataSetChanged();
    }
}

/*
 * Backs a list whose rows can be swiped into a dimmed "marked for delete" state or tapped to open
 * a row of menu buttons. In getView, each item's flags choose between a crossed-out frame and a
 * general row with a collapsible menu. The view tag ("crossed" or "general") decides whether a
 * recycled view can be reused. The public mark, unmark, toggle and delete methods change those
 * flags or the items list, close other menus and call notifyDataSetChanged so getView rebuilds the
 * rows. One-shot flags make each animation play once, after which a marked item moves to the
 * bottom and an unmarked one moves to the top.
 */
package com.meltavex.estate.android.widget.swipetodelete.list;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemBuilder;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.android.widget.swipetodelete.utils.DimenUtils;

import java.util.ArrayList;

/**
 * Subclasses fill items and may override the empty on... hooks. The handler supplies the ListView
 * that the animations act on and receives delete-button and menu-button clicks.
 */
public class ItemBaseListAdapter extends BaseAdapter {
    // layout id for each item
    private int itemLayoutId = 0;

    // menu items shown under each item
    private ArrayList<MenuItemDesc> menuItems;

    // height of the opened menu, in px
    private int menuHeight = 0;

    // Handler to handle item list interaction(tap, swipe etc.)
    private ItemBaseListHandler handler;

    /**
     * Every position argument in this class indexes this list directly, so a position outside
     * 0..size-1 throws IndexOutOfBoundsException.
     */
    protected ArrayList<ItemBase> items = new ArrayList<ItemBase>();

    /**
     * Holds the menu-open animation in flight, so that starting a new one cancels the previous one
     * and only one menu grows at a time.
     */
    private ValueAnimator menuAnimator;

    /**
     * menuItems may be null or empty, in which case createGeneralLayout adds no buttons to the
     * menu layout.
     */
    public ItemBaseListAdapter(int itemLayoutId, ArrayList<MenuItemDesc> menuItems, ItemBaseListHandler handler) {
        this.menuItems = menuItems;
        this.handler = handler;
        this.itemLayoutId = itemLayoutId;
    }

    /**
     * Move item at the [position] to the end of list
     * 
     * @param position
     */
    private void moveToBottom(int position) {
        // Removing and then appending moves the item to the end, e.g. [A,B,C] with position 0
        // becomes [B,C,A].
        ItemBase toBeAdded = items.get(position);
        items.remove(position);
        items.add(toBeAdded);
        notifyDataSetChanged();
    }

    /**
     * Move item at the [position] to the start of list
     * 
     * @param position
     */
    private void moveToTop(int position) {
        ItemBase toBeAdded = items.get(position);
        items.remove(position);
        items.add(0, toBeAdded);
        notifyDataSetChanged();
        // The hook runs after notifyDataSetChanged, so the list already shows the new order.
        onItemMovedToTop();
    }

    /**
     * Add the menu buttons to the menu layout
     * 
     * @param context
     * @param menuLayout
     */
    private void populateMenu(Context context, LinearLayout menuLayout) {
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList<ImageView> buttons = createMenuButtons(context);
        // A width of 0 with weight 1 splits the row evenly, e.g. three buttons each get a third of
        // the width; the same params object is passed for every button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        for (int i = 0; i < buttons.size(); i++) {
            menuLayout.addView(buttons.get(i), layoutParams);
        }
    }

    /**
     * Create item layout, which gets crossed when user wants to delete
     * 
     * @param context
     * @param resId
     * @return
     */
    private FrameLayout createMarkedLayout(Context context, int resId) {
        FrameLayout frame = new FrameLayout(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // The overlay (the strike line and the delete button) is inflated into the frame first.
        layoutInflater.inflate(R.layout.item_marked, frame);
        View markedView = layoutInflater.inflate(itemLayoutId, null);
        // Inserting the row at index 0 puts it beneath the overlay and makes it the child that
        // getDeleteView dims through getChildAt(0).
        frame.addView(markedView, 0);
        return frame;
    }

    /**
     * Create general item layout
     * 
     * @param context
     * @param resId
     * @return
     */
    private LinearLayout createGeneralLayout(Context context, int resId) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        layoutInflater.inflate(R.layout.item_with_menu, linearLayout);
        View generalView = layoutInflater.inflate(itemLayoutId, null);
        // The row goes at index 0, above the menu layout that item_with_menu supplies.
        linearLayout.addView(generalView, 0);
        if (menuItems != null && menuItems.size() > 0) {
            LinearLayout menuLayout = (LinearLayout) linearLayout.findViewById(R.id.menuLayout);
            populateMenu(context, menuLayout);
        }
        return linearLayout;
    }

    /**
     * Animation played when an item gets marked to delete
     * 
     * @param position
     * @param line
     * @param deleteIcon
     * @param generalView
     * @param res
     */
    private void playDeleteAnimation(final int position, final View line,
            final ImageView deleteIcon, final View generalView, Resources res) {
        // Two animations run at the same time: the strike line grows and the delete icon slides
        // in, and the line's end listener starts the rest of the delete sequence.
        final ItemBase item = items.get(position);
        // Scales x from 0 to full width while y stays at 1, pivoting on the left edge, so the line
        // appears to be drawn from left to right.
        Animation lineAnim = new ScaleAnimation(0, 1, 1, 1, 0, 0);
        lineAnim.setDuration(400);
        lineAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                line.clearAnimation();
                // After the line finishes, the row is dimmed, then moved down, and needDeleteAnim
                // is cleared so later getView passes show the still, dimmed row instead of
                // replaying.
                setDimmed(generalView, true);
                animateDeleteItem(position);
                item.setNeedDeleteAnim(false);
                onItemDeleted(position);
            }
        });

        // Starts one screen width to the right and slides to its laid-out place in 200 ms.
        Animation slideAnim = new TranslateAnimation(DimenUtils.getScreenWidth(res),
                0, 0, 0);
        slideAnim.setDuration(200);
        slideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                deleteIcon.clearAnimation();
            }
        });

        line.startAnimation(lineAnim);
        deleteIcon.startAnimation(slideAnim);
    }

    /**
     * Move the marked item view down to the bottom of the visible list while
     * the items below it move up to fill the space
     * 
     * @param position
     */
    private void animateDeleteItem(final int position) {
        final AbsListView listView = handler.getListView();
        // Despite its name, this is the marked row's index among the visible children, e.g.
        // position 5 with first visible position 3 gives 2.
        final int firstVisiblePos = position - listView.getFirstVisiblePosition();
        int visibleLines = listView.getChildCount();

        // Becomes the number of visible rows below the marked row. With 8 children and an index of
        // 2: 7 - 2 = 5, so children 3..7 are summed and moved.
        int exclusiveIndex = visibleLines - 1;
        if (firstVisiblePos > 0) {
            exclusiveIndex -= position - listView.getFirstVisiblePosition();
        }

        int linesToMove = 1;
        int lineHeight = 0;
        // Sums the heights of the rows below, which is how far the marked row must drop to reach
        // the bottom of the visible area.
        for (int i = linesToMove; i <= exclusiveIndex; i++) {
            View line = listView.getChildAt(firstVisiblePos + i);
            int lineSum = line.getHeight();
            lineHeight += lineSum;
        }

        View markedView = listView.getChildAt(firstVisiblePos);
        int markedViewHeight = markedView.getHeight();
        final ItemBase item = items.get(position);

        Animation markedViewAnim = new TranslateAnimation(0, 0, 0, lineHeight);
        markedViewAnim.setDuration(500);
        markedViewAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The index is looked up again because the list may change during the 500 ms. The
                // item is moved only if it is still present and still marked, e.g. one unmarked
                // meanwhile stays in place.
                int index = items.indexOf(item);
                if (index >= 0 && item.isMarkedToDelete()) {
                    moveToBottom(index);
                }
            }
        });

        // Each row below slides up by the marked row's height while that row slides down, so they
        // appear to swap places.
        for (int i = linesToMove; i <= exclusiveIndex; i++) {
            View adjustedLine = listView.getChildAt(firstVisiblePos + i);
            Animation participatedAnim = new TranslateAnimation(0, 0, 0, -markedViewHeight);
            participatedAnim.setDuration(500);
            adjustedLine.startAnimation(participatedAnim);
        }
        markedView.startAnimation(markedViewAnim);
    }

    /**
     * Create items on menu
     * 
     * @param context
     * @return
     */
    private ArrayList<ImageView> createMenuButtons(Context context) {
        ArrayList<ImageView> menuList = new ArrayList<ImageView>();
        // One builder is reused: each description is set in turn and produces one button, in
        // menuItems order.
        MenuItemBuilder builder = new MenuItemBuilder();
        for (int i = 0; i < menuItems.size(); i++) {
            builder.setDesc(menuItems.get(i));
            menuList.add(builder.buildView(context));
        }

        return menuList;
    }

    /**
     * Get view of an item that is marked to delete
     * 
     * @param position
     *            Position of the item to be changed
     * @param convertView
     * @param parent
     * @return
     */
    private FrameLayout getDeleteView(final int position, View convertView, ViewGroup parent) {
        final ItemBase item = items.get(position);

        final FrameLayout frameLayout;
        // A recycled "general" view is a LinearLayout and cannot be reused as a frame, so a new
        // marked layout is built for it.
        if (convertView == null || convertView.getTag().equals("general")) {
            frameLayout = createMarkedLayout(parent.getContext(), R.layout.item_marked);
        } else {
            frameLayout = (FrameLayout) convertView;
        }

        frameLayout.setTag("crossed");

        View line = frameLayout.findViewById(R.id.line);
        ImageView deleteIcon = (ImageView) frameLayout.findViewById(R.id.deleteBtn);
        // The listener is rebound on each call so that a recycled view deletes its current
        // position, not the one it was first built for.
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (handler != null) {
                    handler.deleteItem(position);
                }
            }
        });

        // The animated path shows the strike line and dims the row only when the line animation
        // ends. Otherwise the line is hidden and the row is dimmed at once.
        if (item.isNeedDeleteAnim()) {
            line.setVisibility(View.VISIBLE);
            View generalView = frameLayout.getChildAt(0);
            playDeleteAnimation(position, line, deleteIcon, generalView, parent.getResources());
        } else {
            line.setVisibility(View.GONE);
            View generalView = frameLayout.getChildAt(0);
            setDimmed(generalView, true);
        }

        return frameLayout;
    }

    /**
     * Get general item view
     * 
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    private LinearLayout getGeneralView(int position, View convertView, ViewGroup parent) {
        final ItemBase item = items.get(position);
        final int pos = position;

        final LinearLayout linearLayout;
        // This is the mirror of getDeleteView: a recycled "crossed" frame cannot be reused here.
        if (convertView == null || convertView.getTag().equals("crossed")) {
            linearLayout = createGeneralLayout(parent.getContext(), R.layout.item_with_menu);
        } else {
            linearLayout = (LinearLayout) convertView;
        }
        linearLayout.setTag("general");

        final LinearLayout menuLayout = (LinearLayout) linearLayout.findViewById(R.id.menuLayout);
        // The menu height is measured once, on the first general row, and cached for every row,
        // since all rows share the same menu items.
        if (menuHeight <= 0) {
            menuHeight = DimenUtils.measureHeight(parent.getContext(), menuLayout);
        }

        int verticalMargin = 0;
        // Collapses the menu first, because a recycled view may still have the height of a menu
        // that was open.
        setMenuHeight(menuLayout, verticalMargin);

        // An open menu either grows from 0 to menuHeight when needMenuAnim is set, or stays at its
        // full height.
        if (item.isMarkedToShowMenu()) {
            verticalMargin = menuHeight;
            setMenuHeight(menuLayout, verticalMargin);
            if (item.isNeedMenuAnim()) {
                animateMenuOpen(menuLayout, pos);
            } else {
                setMenuHeight(menuLayout, verticalMargin);
            }
        }

        if (menuLayout.getChildCount() > 0) {
            for (int i = 0; i < menuLayout.getChildCount(); i++) {
                final ImageView button = (ImageView) menuLayout.getChildAt(i);
                // Listeners are rebound to the current position. Each button reports its own tag,
                // as a string, to the handler.
                menuLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.onMenuItemClick(pos, button.getTag().toString());
                    }
                });
            }
        }

        return linearLayout;
    }

    /**
     * Reset all other menus except the one whose index is equal to position
     * 
     * @param position
     */
    private void resetOtherMenus(int position) {
        // Passing -1 matches no index, so the callers below close every menu.
        for (int i = 0; i < items.size(); i++) {
            if (i != position) {
                items.get(i).setMarkedToShowMenu(false);
                items.get(i).setNeedMenuAnim(false);
            }
        }
    }

    /**
     * Control alpha of item view
     * 
     * @param view
     * @param dimmed
     */
    private void setDimmed(View view, boolean dimmed) {
        if (view == null) {
            return;
        }

        if (dimmed) {
            // Marked rows are drawn at half opacity.
            view.setAlpha(0.5f);
        } else {
            view.setAlpha(1.0f);
        }
    }

    /**
     * Set menu height dynamically
     * 
     * @param menuLayout
     * @param height
     */
    private void setMenuHeight(LinearLayout menuLayout, int height) {
        // Edits the existing params, which the menu has because it sits inside a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) menuLayout.getLayoutParams();
        params.height = height;
        menuLayout.setLayoutParams(params);
    }

    /**
     * Anim. for menu being opened
     * 
     * @param menuLayout
     * @param position
     */
    private void animateMenuOpen(final LinearLayout menuLayout, final int position) {
        // Grows the menu height from 0 to the cached menuHeight over 500 ms, setting the height on
        // every frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, menuHeight);
        final ItemBase item = items.get(position);
        valueAnimator.setTarget(menuLayout);
        if (menuAnimator != null) {
            // Cancelling fires the old animator's onAnimationCancel, which clears that item's
            // needMenuAnim.
            menuAnimator.cancel();
        }
        menuAnimator = valueAnimator;
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setMenuHeight(menuLayout, (Integer) animation.getAnimatedValue());
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }

            public void onAnimationRepeat(Animator animation) {
            }

            public void onAnimationEnd(Animator animation) {
                // animate the menu only once
                item.setNeedMenuAnim(false);
            }

            public void onAnimationCancel(Animator animation) {
                // animate the menu only once
                item.setNeedMenuAnim(false);
            }
        });
        valueAnimator.start();
    }

    /**
     * Call to remove delete mark of an item
     */
    public void unmarkDelete(int position) {
        // Closes all menus. A marked item has its flags cleared and moves to the top; the final
        // notify refreshes the list when nothing was marked.
        resetOtherMenus(-1);

        if (items.get(position).isMarkedToDelete() == true) {
            items.get(position).setMarkedToDelete(false);
            items.get(position).setNeedDeleteAnim(false);
            moveToTop(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions are used as ids, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When already marked to delete, switch to delete mode
        View view = null;
        // Only the item's delete flag decides which layout the row gets.
        if (items.get(position).isMarkedToDelete()) {
            view = getDeleteView(position, convertView, parent);
        } else {
            view = getGeneralView(position, convertView, parent);
        }
        // Stops any leftover view animation, such as the slide from animateDeleteItem, on the view
        // being bound.
        view.clearAnimation();

        return view;
    }

    public boolean hasMarkedItems() {
        // Returns false for an empty list.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isMarkedToDelete()) {
                return true;
            }
        }

        return false;
    }

    /*
     * Mark an item to delete
     */
    public void markForDelete(int position) {
        resetOtherMenus(-1);

        // The flags are set only on the first mark, so swiping an already marked item does not
        // replay the animation.
        if (items.get(position).isMarkedToDelete() == false) {
            items.get(position).setMarkedToDelete(true);
            items.get(position).setNeedDeleteAnim(true);
        }
        notifyDataSetChanged();
    }

    public void deleteItem(int position) {
        resetOtherMenus(-1);
        // Later items shift down by one, so positions taken before this call are off by one
        // afterwards.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void deleteMarkedItems() {
        resetOtherMenus(-1);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isMarkedToDelete() == true) {
                items.remove(i);
                // Steps back after a removal so that the item shifted into index i is checked too,
                // e.g. [A*,B*,C] removes A and then B.
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * These are empty hooks for subclasses. onItemDeleted runs after the delete animation, and
     * onItemMovedToTop runs after an unmarked item is moved.
     */
    public void onItemDeleted(int position) {
        return;
    }

    public void onItemUnmarked(int position) {
        return;
    }

    public void onItemMovedToTop() {
        return;
    }

    public void onItemMarked(int position) {
        return;
    }

    public void toggleMenu(int position) {
        // Marked items ignore taps, but other menus are still closed. needMenuAnim follows the new
        // open state, so a menu animates only when it opens and collapses at once when it closes.
        if (items.get(position).isMarkedToDelete() == false) {
            items.get(position).setMarkedToShowMenu(!items.get(position).isMarkedToShowMenu());
            items.get(position).setNeedMenuAnim(
                    items.get(position).isMarkedToShowMenu());
        }

        resetOtherMenus(position);
        notifyDataSetChanged();
    }
}

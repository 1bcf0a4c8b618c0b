/*
 * ListView adapter in which each row is a content layout stacked above a menu strip, with
 * animations for opening menus and for marking rows as deleted. All row state is held in flags on
 * each ItemBase: menu shown, menu animation pending, marked to delete and delete animation
 * pending. Public methods such as toggleMenu, markForDelete and cancelDelete change those flags
 * and call notifyDataSetChanged. getView then reads the flags to set the menu height, start
 * animations and dim rows. A delete runs in stages: a strike line grows across the row, then the
 * row slides to the bottom and the data moves to the end. Menu taps are passed to the
 * ItemBaseListHandler with the tapped image's tag as the key.
 */
package com.meltavex.estate.android.widget.std;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.swipetodelete.ItemBase;
import com.meltavex.estate.android.widget.swipetodelete.list.ItemBaseListHandler;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemBuilder;
import com.meltavex.estate.android.widget.swipetodelete.menu.MenuItemDesc;
import com.meltavex.estate.android.widget.swipetodelete.utils.DimenUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class LineItemBaseListAdapter extends BaseAdapter {
    /**
     * 条目处于标记状态时的回调<br>
     * Item被标记时，Listener的相应方法将被触发
     */
    public interface IMarkListener {
        /**
         * 当某Item被移到最顶部时，触发此方法
         * @param position Item位置
         */
        void onItemMovedToTop(int position);

        /**
         * 当某Item进入删除标记状态时，触发此方法
         * @param position Item位置
         */
        void onItemDeleted(int position);
    }
    /**
     * Not assigned by the constructor; getCount tolerates null, but isValidPosition and the other
     * methods throw until it is filled.
     */
    protected ArrayList<ItemBase> items;
    public IMarkListener markListener;
    private ItemBaseListHandler listHandler;

    private ArrayList<MenuItemDesc> menuDescs;
    private int itemLayoutRes;
    /**
     * Holds the measured height of the menu strip, measured once on the first prepareItemView and
     * then reused as the open height.
     */
    private int menuWidth;
    /**
     * Remembers the latest menu animator so starting a new one cancels the previous one.
     */
    private ValueAnimator widthAnimator;

    public LineItemBaseListAdapter(int itemLayoutRes, ArrayList<MenuItemDesc> menuDescs, ItemBaseListHandler listHandler) {
        this.itemLayoutRes = itemLayoutRes;
        this.menuDescs = menuDescs;
        this.listHandler = listHandler;
    }


    /**
     * 检查某Item索引是否有效，即是否在范围内
     * @param position 索引
     * @return true：有效，false：无效
     */
    private boolean isValidPosition(int position) {
        // Valid range is 0 to size-1; with 3 items, both -1 and 3 are rejected.
        if(position <= -1 || position >= items.size()) return false;
        else return true;
    }

    /**
     * 创建Item布局
     * @param context 上下文环境
     * @param itemLayoutResource Item布局资源编号
     * @param position Item位置
     * @return 返回Item布局
     */
    private LinearLayout createItemLayout(Context context, int itemLayoutResource, int position) {
        LinearLayout itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The menu strip comes from item_with_menu; the content view inserted at index 0 below
        // places the adapter's itemLayoutRes above it.
        inflater.inflate(R.layout.item_with_menu, itemLayout);

        View content = inflater.inflate(itemLayoutRes, null);
        itemLayout.addView(content, 0);
        // Custom menu descriptions take precedence; with none, the addDefaultMenu hook is used,
        // and it adds nothing here.
        if(menuDescs != null && menuDescs.size() > 0) {
            addMenuItems(context, (LinearLayout)itemLayout.findViewById(R.id.menuLayout), menuDescs);
        } else {
            addDefaultMenu(context, (LinearLayout)itemLayout.findViewById(R.id.menuLayout), position);
        }

        return itemLayout;
    }


    private void animateDelete(final int position, final View lineView, final View taskLayout, Resources resource) {
        if(!isValidPosition(position)) return;
        final ItemBase item = items.get(position);

        // Scales x from 0 to 1 about the left edge while y stays 1, so the strike line grows left
        // to right over 400 ms.
        Animation anim = new ScaleAnimation(0, 1, 1, 1, 0, 0);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Checked again because the list may have changed during the 400 ms animation.
                if(!isValidPosition(position)) return;
                lineView.clearAnimation();
                // Order matters: dim the row, start the slide to the end, then clear
                // needDeleteAnim so the next getView does not replay the strike, and finally
                // notify the listener.
                setItemDimmed(taskLayout, true);
                animateRemoveItem(position);
                item.setNeedDeleteAnim(false);
                if(markListener != null) markListener.onItemDeleted(position);
            }
        });
        lineView.startAnimation(anim);
    }

    /**
     * 根据给出的menuItemDescList生成相应的图标列表
     * @param context 上下文
     *
     * @param menuItemDescList 图标描述列表
     * @return 对应的图标列表
     */
    private ArrayList<ImageView> buildMenuImages(Context context, ArrayList<MenuItemDesc> menuItemDescList) {
        ArrayList<ImageView> viewList = new ArrayList<ImageView>();
        MenuItemBuilder builder = new MenuItemBuilder();
        for(int i = 0; i < menuItemDescList.size(); i ++) {
            builder.setDesc(menuItemDescList.get(i));
            viewList.add(builder.buildView(context));
        }
        return viewList;
    }

    /**
     * 准备Item视图
     * @param position Item索引
     * @param convertView 已存在的Item视图
     * @param parent Item父结点
     * @return 返回准备好的Item视图
     */
    private LinearLayout prepareItemView(final int position, View convertView, ViewGroup parent) {
        final ItemBase item = items.get(position);
        LinearLayout itemLayout = null;
        // A recycled view tagged "crossed" is not reused; each layout returned from here is tagged
        // "general".
        if(convertView == null || convertView.getTag().equals("crossed")) {
            itemLayout = createItemLayout(parent.getContext(), R.layout.item_with_menu, position);
        } else {
            itemLayout = (LinearLayout) convertView;
        }
        itemLayout.setTag("general");
        final LinearLayout menuLayout = (LinearLayout)itemLayout.findViewById(R.id.menuLayout);

        // 设置菜单项的高度
        if(menuWidth <= 0)
            menuWidth = DimenUtils.measureHeight(parent.getContext(), menuLayout);
        // menuWidth is measured only while it is still 0 or below. The strip is collapsed first
        // because a recycled row may carry an open menu, and it is then reopened only for items
        // marked to show it, animated only when needMenuAnim is set.
        setMenuHeight(menuLayout, 0);
        if(item.isMarkedToShowMenu()) {
            final int p = position;
            setMenuHeight(menuLayout, menuWidth);
            if(item.isNeedMenuAnim())
                animateMenuOpen(menuLayout, p);
        }

        // 添加菜单项的事件监听器
        if(menuLayout.getChildCount() > 0) {
            // Each menu image gets a click listener that captures this row's position and sends
            // the image's tag, as a string, as the menu key.
            for(int i = 0; i < menuLayout.getChildCount(); i ++) {
                final ImageView menuImage = (ImageView) menuLayout.getChildAt(i);
                final int p = position;
                menuLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listHandler.onMenuItemClick(p, menuImage.getTag().toString());
                    }

                });
            }
        }

        return itemLayout;
    }

    private void animateRemoveItem(final int p) {
        // 准备数据结构
        final ListView lv = listHandler.getListView();
        // Converts the adapter position into a child index among the visible rows; for example p =
        // 7, first visible 5 and 1 header gives child 3.
        final int initialPos = p - lv.getFirstVisiblePosition() + lv.getHeaderViewsCount();
        // A row that is off screen is moved in the data at once, without animation.
        if(initialPos < 0 || initialPos >= lv.getChildCount()) {
            moveItemToEnd(p);
            return;
        }
        int endPos, paddingHeight;
        // Both branches equal the number of visible children below the selected one; for example,
        // 6 children with the selected row at 3 gives 2.
        endPos = (initialPos > 0) ? lv.getChildCount() - 1 - initialPos
                : lv.getChildCount() - 1;
        paddingHeight = 0;
        // Adds up the heights of those rows; that is how far the selected row travels to reach the
        // bottom of the visible rows.
        for(int i = 1; i <= endPos; i ++) {
            paddingHeight += lv.getChildAt(initialPos + i).getHeight();
        }

        // 选中的item
        final View selectedView = lv.getChildAt(initialPos);
        final ItemBase item = items.get(p);
        final int height = selectedView.getHeight();

        // 设置动画
        Animation selectedAnim = new TranslateAnimation(0, 0, 0, paddingHeight);
        // The selected row slides down by paddingHeight while each row below it slides up by its
        // height, so the rows appear to swap before the data moves.
        selectedAnim.setDuration(500);
        selectedAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 移到末尾
                int index = items.indexOf(item);
                // The item is found again by identity because its index may have shifted. It is
                // moved only if it is still marked, so a cancelDelete during the animation keeps
                // it in place.
                if(index >= 0 && item.isMarkedToDelete()) moveItemToEnd(index);
            }
        });

        for(int i = 1; i <= endPos; i ++) {
            Animation anim = new TranslateAnimation(0, 0, 0, -height);
            anim.setDuration(500);
            View view = lv.getChildAt(initialPos + i);
            view.startAnimation(anim);
        }
        selectedView.startAnimation(selectedAnim);
    }

    /**
     * Pass -1 to clear every item, or an index to keep that item's menu state.
     */
    private void clearMenuMarks(int excludePosition) {
        for(int i = 0; i < items.size(); i ++) {
            if(i != excludePosition) {
                items.get(i).setMarkedToShowMenu(false);
                items.get(i).setNeedMenuAnim(false);
            }
        }
    }

    /**
     * 设置Item的半透明状态
     */
    private void setItemDimmed(View itemView, boolean isDimmed) {
        if(itemView == null)
            return;
        if(isDimmed)
            itemView.setAlpha(0.5f);
        else itemView.setAlpha(1f);
    }

    /**
     * 设置菜单项的高度
     *
     * @param layout 菜单项布局
     * @param height 高度
     */
    private void setMenuHeight(LinearLayout layout, int height) {
        // Only LinearLayout.LayoutParams are changed; other or missing params leave the height as
        // it is.
        if(layout == null || layout.getLayoutParams() == null ||
                !(layout.getLayoutParams() instanceof LinearLayout.LayoutParams))
            return;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
        params.height = height;
        layout.setLayoutParams(params);
    }

    private void animateMenuOpen(final LinearLayout menuLayout, final int position) {
        // Drives the strip's height from 0 to menuWidth over 500 ms.
        final ValueAnimator animator = ValueAnimator.ofInt(0, menuWidth);
        animator.setTarget(menuLayout);
        if(widthAnimator != null) widthAnimator.cancel();
        widthAnimator = animator;
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = ((Integer)animation.getAnimatedValue()).intValue();
                setMenuHeight(menuLayout, value);
            }

        });

        animator.addListener(new Animator.AnimatorListener() {

            public void onAnimationStart(Animator anim) {

            }

            public void onAnimationRepeat(Animator arg0) {

            }

            // Clears the pending flag, then scrolls so the opened menu is fully visible. If it is
            // not visible at all, the list scrolls by rect.bottom; if it is clipped, it scrolls by
            // the hidden part, for example 120 measured minus 80 visible gives 40.
            public void onAnimationEnd(Animator animation) {
                if(!isValidPosition(position)) return;
                items.get(position).setNeedMenuAnim(false);

                Rect rect = new Rect();
                if(!menuLayout.getGlobalVisibleRect(rect)) {
                    scrollListBy(listHandler.getListView(), rect.bottom);
                } else if(rect.height() < menuLayout.getMeasuredHeight()) {
                    scrollListBy(listHandler.getListView(), menuLayout.getMeasuredHeight() - rect.height());
                }
            }

            public void onAnimationCancel(Animator animation) {
                // A cancelled animation also clears the flag, so it is not replayed on the next
                // bind.
                if(!isValidPosition(position)) return;
                items.get(position).setNeedMenuAnim(false);
            }
        });
        animator.start();
    }

    private void moveItemToEnd(int position) {
        if(!isValidPosition(position)) return;
        ItemBase item = (ItemBase) items.get(position);
        // Removing, then appending, shifts every later item up by one index.
        items.remove(position);
        items.add(item);
        notifyDataSetChanged();
    }

    private void moveItemToTop(int position) {
        // Unlike moveItemToEnd, there is no range check here. The listener is told the old
        // position before the item moves.
        ItemBase item = (ItemBase)items.get(position);
        if(markListener != null) markListener.onItemMovedToTop(position);
        items.remove(position);
        items.add(0, item);
        notifyDataSetChanged();
    }

    // 反射调用AbsListView.trackMotionScroll(int, int)方法
    private void reflectScrollBy(AbsListView lv, int x, int y) {
        try {
            // trackMotionScroll is a non-public AbsListView method, so it is reached by
            // reflection; any failure is printed and the scroll is skipped.
            Method m = AbsListView.class.getDeclaredMethod("trackMotionScroll",
                    new Class[] {Integer.TYPE, Integer.TYPE});
            m.setAccessible(true);
            m.invoke(lv, new Object[] {Integer.valueOf(x), Integer.valueOf(y)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消文字被标记为删除
     * @param position 被标记Item的索引
     */
    public void cancelDelete(int position) {
        if(!isValidPosition(position)) return;
        clearMenuMarks(-1);
        ItemBase item = (ItemBase) items.get(position);
        // An unmarked item only has its menus cleared. A marked one is unmarked and moved to the
        // top, which notifies once more.
        if(item.isMarkedToDelete()) {
            item.setMarkedToDelete(false);
            item.setNeedDeleteAnim(false);
            moveItemToTop(position);
        }
        notifyDataSetChanged();
    }

    public void addMenuItems(Context context, LinearLayout menuLayout, ArrayList<MenuItemDesc> menuItemDescList) {
        menuLayout.setOrientation(LinearLayout.HORIZONTAL);
        ArrayList<ImageView> menuItems = buildMenuImages(context, menuItemDescList);
        // Zero width with weight 1 gives each menu icon an equal share of the row width; one
        // params object is shared by all icons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        for(int i = 0; i < menuItems.size(); i ++) {
            menuLayout.addView(menuItems.get(i), params);
        }
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        if(items == null)
            return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if(!isValidPosition(position)) return null;
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change whenever items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 准备view
        LinearLayout itemLayout = prepareItemView(position, convertView, parent);

        // 设置删除线
        ItemBase item = items.get(position);
        // 进行删除动画
        View v = itemLayout.findViewById(R.id.line);

        // Only content layouts that contain a view with id line get the strike and dimming.
        if(v != null) {
            TextView contentView = (TextView)itemLayout.findViewById(R.id.task_content);
            // A pending delete animation shows the line and animates it; otherwise the line is
            // hidden and the row is dimmed only while it is marked.
            if(item.isNeedDeleteAnim()) {
                v.setVisibility(View.VISIBLE);
                animateDelete(position, v, itemLayout.getChildAt(0), parent.getResources());
            } else {
                v.setVisibility(View.GONE);
                setItemDimmed(itemLayout.getChildAt(0), item.isMarkedToDelete());
            }
        }

        // Clears leftover slide animations from animateRemoveItem on recycled layouts.
        itemLayout.clearAnimation();
        return itemLayout;
    }

    /**
     * 是否有条目被标记为删除 <br>
     * 调用步骤：遍历该adapter中的所有item，调用ItemBase.isMarkedToDelete()进行判断
     * @return true:有条目被标记为删除；false:无条目被标记为删除
     */
    public boolean hasMarkedItems() {
        for(int i = 0; i < items.size(); i ++) {
            ItemBase item = (ItemBase) items.get(i);
            if(item.isMarkedToDelete()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 标记删除
     * @param position item所在位置
     */
    public void markForDelete(int position) {
        // An item that is already marked is not animated again. For a newly marked item, getView
        // starts animateDelete on the next bind.
        if(!isValidPosition(position)) return;
        clearMenuMarks(-1);
        ItemBase item = items.get(position);
        if(!item.isMarkedToDelete()) {
            item.setMarkedToDelete(true);
            item.setNeedDeleteAnim(true);
        }
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        if(!isValidPosition(position)) return;
        clearMenuMarks(-1);
        // Removes at once, with no strike or slide animation.
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * 处理删除
     */
    public void removeMarkedItems() {
        clearMenuMarks(-1);
        for(int i = 0 ; i < items.size(); i ++) {
            ItemBase item = (ItemBase) items.get(i);
            if(item.isMarkedToDelete()) {
                this.items.remove(i);
                // Steps back so the element that shifted into index i is also checked; for [A*,
                // B*, C], both A and B are removed at index 0.
                i--;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 滚动列表
     * @param lv 要滚动的列表
     * @param deltaY 滚动的y坐标
     */
    public void scrollListBy(AbsListView lv, int deltaY) {
        // 注意scrollListBy(int y)是API19添加的方法
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            lv.scrollListBy(deltaY);
        else {
            reflectScrollBy(lv, -deltaY, -deltaY);
        }
    }

    /**
     * 通过调用toggleMenu方法，可实现菜单项的展开/回收
     * @param position item所在位置
     */
    public void toggleMenu(int position) {
        if(!isValidPosition(position)) return;
        ItemBase item = items.get(position);
        // Items marked for delete cannot open a menu, but the menus of all other items are still
        // closed below.
        if(!item.isMarkedToDelete()) {
            item.setMarkedToShowMenu(!item.isMarkedToShowMenu());
            // Only opening animates; closing collapses at once through the height reset in
            // prepareItemView.
            item.setNeedMenuAnim(item.isMarkedToShowMenu() ? true : false);
        }
        clearMenuMarks(position);
        notifyDataSetChanged();
    }

    /**
     * 添加默认菜单栏（当没给出自定义菜单时，将启用默认菜单）<br>
     * 在自定义Adapter里，可以自行调用该方法来添加自定义菜单
     *
     * @param context 上下文环境
     * @param menuLayout 菜单布局
     * @param position 菜单所在项的位置
     */
    public void addDefaultMenu(Context context, LinearLayout menuLayout, int position) {
    }
}

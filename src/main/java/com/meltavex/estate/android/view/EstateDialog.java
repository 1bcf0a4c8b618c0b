/*
 * Builds a bottom-anchored dialog with an optional title, a middle list, a delete button and a
 * cancel button. Builder only records settings. Its create() constructs the dialog, whose
 * constructor inflates the layout and binds its views, then picks one list mode: plain strings,
 * strings with icons, spannable rows, grouped rows, or no list. It then sets up the buttons,
 * title, choice mode and show/dismiss listener. show() and dismiss() act only for an Activity
 * context that is still alive, and report to that listener. DialogListAdapter reads the dialog's
 * dialogList to highlight checked rows, and each non-header row click calls dismiss() before the
 * caller's listener.
 */
package com.meltavex.estate.android.view;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 在 app 对 Dialog 封装
 *
 * 添加不同的 item，进行不同的配置，就能得到自己的 dialog
 */
public class EstateDialog extends Dialog {

    /**
     * Inflated once in the constructor. bindViews finds its children and onCreate installs it as
     * the window content, so all setup methods can work on it before the dialog is first shown.
     */
    public View contentView;
    /**
     * Context
     */
    public Context context;
    /**
     * 添加到 Dialog 的 ListView
     */
    public ListView dialogList;
    /**
     * 取消按钮 View
     */
    private TextView cancelView;
    private TextView titleView;
    private TextView deleteView;
    /**
     * Hidden by setTitleWithAction when the title is empty, and by hideListViews when there is no
     * list.
     */
    private View titleDivider;
    /**
     * Hidden when there is no delete text or no list.
     */
    private View listDeleteDivider;
    /**
     * Its height is fixed at 300dp when the list holds more than six rows; otherwise the layout's
     * own height stays.
     */
    private CardView cardViewContent;
    /**
     * Stays null unless the Builder was given one. show() and dismiss() call it only after the
     * framework call has run.
     */
    private Builder.IDialogChangeListener dialogChangeListener;
    public EstateDialog(Context context) {
        // Uses the EstateDialog theme; Builder.create always goes through this constructor.
        this(context, R.style.EstateDialog);

    }

    /**
     * @param context 上下文对象
     * @param theme   主题样式
     */
    public EstateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // Inflated without a parent; onCreate later supplies MATCH_PARENT layout params through
        // setContentView.
        contentView = View.inflate(context, R.layout.estate_dialog_layout, null);
        // Binding here rather than in onCreate lets create() configure the views before show()
        // triggers onCreate.
        bindViews(contentView);
    }

    /**
     * item 被点击，或者 checked；分组标题的位置不响应点击
     */
    private void handleItemClick(List items, OnItemClickListener listener, AdapterView<?> parent, View view, int position, long id) {
        // `items` holds the header positions built in setGroupedItems, and the boxed position
        // compares by value. With groups {A:[x,y], B:[z]}, a tap on row 0 or row 3 returns without
        // dismissing or calling the listener.
        if (items.contains(position)) {
            return;
        }

        // The dialog is dismissed before the check state changes and before the caller's listener
        // runs. The listener therefore sees a closed dialog whenever the context allows closing.
        dismiss();
        // Only single-choice mode records the tap here. getNormalView then draws that row with the
        // checked colour and icon.
        if (dialogList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
            dialogList.setItemChecked(position, true);
        }

        // A null listener is allowed; the tap still dismisses the dialog.
        if (listener != null) {
            listener.onItemClick(parent, view, position, id);
        }
    }

    /**
     * 配置右下角 取消 按钮
     */
    private void setCancelButton(String cancelButton, View.OnClickListener listener) {
        // Replaces the dismiss listener set in bindViews, so a caller's listener that wants the
        // dialog closed must call dismiss itself.
        cancelView.setText(cancelButton);
        cancelView.setOnClickListener(listener);
    }

    /**
     * 配置取消按钮文字颜色
     * @param textColorResId 文字颜色 id
     */
    private void setCancelTextColor(int textColorResId) {
        // Resolves the colour resource on each call; Builder.create calls this only for non-zero
        // ids.
        cancelView.setTextColor(context.getResources().getColor(textColorResId));
    }

    /**
     * 配置 dialog 触发监听
     * @param listener
     */
    private void setDialogChangeListener(Builder.IDialogChangeListener listener) {
        // Read by show() and dismiss(); null means no callbacks.
        dialogChangeListener = listener;
    }

    /**
     * 配置右上角 删除 按钮
     *
     * @param deleteButton 按钮标题
     * @param listener     按钮点击事件
     */
    private void setDeleteButton(String deleteButton, final View.OnClickListener listener) {
        // Null and empty text both take the else branch. That leaves the delete view's layout
        // visibility as it is and hides the divider next to it.
        if (!TextUtils.isEmpty(deleteButton)) {
            deleteView.setText(deleteButton);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the click does nothing, not even dismiss.
                    if (listener != null) {
                        // The dialog is dismissed first, then the caller's listener gets the
                        // clicked view.
                        EstateDialog.this.dismiss();
                        listener.onClick(v);
                    }
                }
            });
        } else {
            listDeleteDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 配置按钮文字颜色
     * @param textColorResId 颜色 id
     */
    private void setDeleteTextColor(int textColorResId) {
        deleteView.setTextColor(context.getResources().getColor(textColorResId));
    }

    @Override
    public void dismiss() {
        // Only an Activity context not yet destroyed closes the dialog. Otherwise the call does
        // nothing and onDismiss is not reported.
        if (context instanceof Activity && !((Activity) context).isDestroyed()) {
            super.dismiss();
            // Reported after super.dismiss, so the listener runs once the window is gone.
            if (dialogChangeListener != null) {
                dialogChangeListener.onDismiss();
            }
        }
    }

    /**
     * 属性赋值
     */
    public void bindViews(View view) {
        // The casts rely on the view types in estate_dialog_layout. Every private setter below
        // uses these fields, so binding must happen before them.
        cardViewContent = (CardView) view.findViewById(R.id.card_view_content);
        dialogList = (ListView) view.findViewById(R.id.dialog_list);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);
        titleView = (TextView) view.findViewById(R.id.title);
        deleteView = (TextView) view.findViewById(R.id.delete);
        titleDivider = view.findViewById(R.id.title_list_divide);
        listDeleteDivider = view.findViewById(R.id.list_delete_divide);
        // Default cancel action. setCancelButton replaces it when the Builder has both cancel text
        // and a listener.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content fills the window; the window's own size is set in show() after the dialog
        // appears.
        setContentView(contentView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void show() {
        // With a non-Activity context, or a finishing Activity,
        // nothing is shown and onShow is not called.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            // Window attributes are changed only after super.show(), and onShow is reported last.
            super.show();
            Window dialogWindow = getWindow();
            // Dialog 的弹出方向，在底部居中显示
            dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            // The layout dims the page itself; the dialog theme's dark panel would hide the page.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
            WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
            // Multiplying by 1.0 keeps the full display width; for example, 1080 pixels stays
            // 1080.
            p.width = (int) (d.getWidth() * 1.0); // 宽度
            // Example: a display 2340 pixels high with a status bar height of 72 gives a window
            // 2268 pixels high.
            p.height = d.getHeight() - Methods.getStatusBarHeight(); //对话框高度为整个屏幕高度减去状态栏高度
            dialogWindow.setAttributes(p); // 设置生效
            if (dialogChangeListener != null) {
                dialogChangeListener.onShow();
            }
        }
    }

    /**
     * 设置 item 选择模式及被选中的 item
     * @param choiceMode item 选择模式
     * @param itemChecked 被选中的 item 下标
     */
    public void setCheckedItems(int choiceMode, int[] itemChecked) {
        // The mode is set before any index is checked, because ListView ignores setItemChecked in
        // CHOICE_MODE_NONE.
        dialogList.setChoiceMode(choiceMode);
        if (choiceMode == ListView.CHOICE_MODE_NONE) {
            return;
        }
        if (itemChecked != null) {
            // In single-choice mode each call moves the one check, so {1, 3} leaves only row 3
            // checked. In multiple-choice mode every listed row is checked.
            for (int i = 0; i < itemChecked.length; i++) {
                dialogList.setItemChecked(itemChecked[i], true);
            }
        }
    }

    /**
     * 隐藏中间 ListView
     */
    private void hideListViews() {
        // Used when the Builder has no list content; the title, delete and cancel areas remain.
        dialogList.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);
        listDeleteDivider.setVisibility(View.GONE);
    }

    /**
     * 配置标题右边的跳转
     * @param title 标题
     * @param listener 跳转事件
     */
    private void setTitleWithAction(String title, final View.OnClickListener listener) {
        // Null and empty titles both keep the title view's layout visibility and hide the divider
        // below it. The listener is attached only when a title is shown.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleView.setOnClickListener(listener);
        } else {
            titleDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Chosen per adapter. LIST_LEFT aligns row text left and vertically centred; LIST_CENTER
     * centres it both ways.
     */
    public enum ListItemGravity {
        LIST_LEFT,
        LIST_CENTER
    }

    /**
     * {@link EstateDialog} 的构建器
     */
    public static class Builder {

        /**
         * 列表项目
         */
        private String[] items;
        /**
         * 列表项目图标
         */
        private int[] itemIcons;
        /**
         * Span 列表项
         */
        private SpannableString[] spannableItems;
        /**
         * 分组项目
         */
        private Map<String, String[]> groupedItems;
        /**
         * 列表点击事件
         */
        public OnItemClickListener itemClickListener;
        /**
         * 取消按钮点击事件
         */
        private View.OnClickListener cancelListener;
        /**
         * 删除按钮点击事件
         */
        private View.OnClickListener deleteListener;
        /**
         * 标题点击事件
         */
        private View.OnClickListener titleListener;
        /**
         * Context
         */
        public Context context;
        /**
         * 取消文本
         */
        private String cancelText;
        /**
         * 删除文本
         */
        private String deleteText;
        /**
         * 标题文本
         */
        private String titleText;
        /**
         * 按钮文字颜色
         */
        private int cancelTextColor;
        /**
         * 按钮文字颜色
         */
        private int deleteTextColor;
        /**
         * 列表选择模式，默认不可选
         */
        private int checkedPosition = 0;
        /**
         * 中间 item 对齐方式
         */
        private ListItemGravity gravity = ListItemGravity.LIST_LEFT;

        /**
         * Paired with checkedPosition 0, which equals ListView.CHOICE_MODE_NONE, this default
         * makes create() leave the list non-selectable with nothing checked.
         */
        private int[] checkedPositions = new int[0];

        /**
         * 对话框显示/消失监听
         */
        private IDialogChangeListener dialogChangeListener;

        /**
         *
         * @param context Context
         *                {@link Context}
         */
        public Builder(Context context) {
            // Used to resolve the cancel text and to construct the dialog. show() and dismiss()
            // act only if it is an Activity.
            this.context = context;
        }

        /**
         * 设置中间 item
         * @param items 项目
         * @param listener 点击
         * @return 当前 builder
         */
        public Builder setItems(String[] items, OnItemClickListener listener) {
            // Also replaces the shared click listener. Icons from an earlier setItemsWithIcons
            // call stay set and still show if their count matches the new items.
            this.items = items;
            itemClickListener = listener;
            return this;
        }

        /**
         * 配置列表项目图标
         * @param items 项目标题
         * @param itemIcons 图标
         * @param listener 点击
         * @return 当前 builder
         */
        public Builder setItemsWithIcons(String[] items, int[] itemIcons, OnItemClickListener listener) {
            // Icons are used only when both arrays have the same length; otherwise create() falls
            // back to plain strings.
            this.items = items;
            this.itemIcons = itemIcons;
            itemClickListener = listener;
            return this;
        }

        /**
         * 配置分割组
         * @param groupedItems 分割组
         * @param listener 点击
         * @return 当前 builder
         */
        public Builder setGroupedItems(Map<String, String[]> groupedItems, OnItemClickListener listener) {
            // Used only when no string items with a listener are set. Unlike the string modes, the
            // listener may be null here.
            this.groupedItems = groupedItems;
            itemClickListener = listener;
            return this;
        }

        /**
         * 配置内容部分的布局方式
         * 默认是居左
         * @param gravity 布局方式
         *                * {@link ListItemGravity#LIST_LEFT}
         *                * {@link ListItemGravity#LIST_CENTER}
         * @return 当前 builder
         */
        public Builder setItemGravity(ListItemGravity gravity) {
            // Passed to whichever adapter create() builds.
            this.gravity = gravity;
            return this;
        }

        /**
         * 设置 cancel 按钮，没有的话，就不调用
         * @param cancelText cancel 按钮文字的资源 id
         * @param cancelListener cancel 按钮被点击时的回掉
         * @return 当前 builder
         */
        public Builder setCancelText(int cancelText, View.OnClickListener cancelListener) {
            // The string resource is resolved now, so an invalid id fails at this call rather than
            // in create().
            this.cancelText = context.getResources().getString(cancelText);
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * 配置删除按钮，没有的话，就不调用
         * @param deleteText 删除按钮文字
         * @param deleteListener 删除按钮点击回调
         * @return 当前 builder
         */
        public Builder setDeleteButton(String deleteText, final View.OnClickListener deleteListener) {
            // Empty text hides the delete divider in create(). A null listener leaves the button
            // doing nothing when clicked.
            this.deleteText = deleteText;
            this.deleteListener = deleteListener;
            return this;
        }

        /**
         * 配置删除键文字颜色
         * @param textColorResId 颜色 id
         * @return 当前 builder
         */
        public Builder setDeleteTextColor(int textColorResId) {
            // Zero, the default, keeps the layout's text colour.
            deleteTextColor = textColorResId;
            return this;
        }

        /**
         * 直接创建 {@link EstateDialog} 实例
         * @return EstateDialog
         */
        public EstateDialog create() {
            // Each call builds a new dialog from the current settings, so one Builder can create
            // several dialogs.
            EstateDialog dialog = new EstateDialog(context);
            // String items win only with a non-null listener. Items set with a null listener fall
            // through to the spannable, grouped or no-list branches.
            if (items != null && items.length > 0 && itemClickListener != null) {
                // Example: three items with two icons fail the length test and are shown as plain
                // strings.
                if (itemIcons != null && itemIcons.length == items.length) {
                    dialog.setStringItemsWithIcons(items, itemIcons, gravity, itemClickListener);
                } else {
                    dialog.setStringItems(items, gravity, itemClickListener);
                }
            } else if (spannableItems != null && spannableItems.length > 0 && itemClickListener != null) {
                dialog.setSpannableItems(spannableItems, gravity, itemClickListener);
            } else if (groupedItems != null) {
                // Grouped mode needs no listener, because handleItemClick checks for null.
                dialog.setGroupedItems(groupedItems, gravity, itemClickListener);
            } else {
                // With no list source, the list and both dividers are hidden.
                dialog.hideListViews();
            }
            // Cancel text or a listener on its own is ignored. The button then keeps its layout
            // text and the default dismiss action.
            if (!TextUtils.isEmpty(cancelText) && cancelListener != null) {
                dialog.setCancelButton(cancelText, cancelListener);
            }
            if (cancelTextColor != 0) {
                dialog.setCancelTextColor(cancelTextColor);
            }
            // Title and delete setup always run, because their empty-text branches are what hide
            // the dividers.
            dialog.setTitleWithAction(titleText, titleListener);
            dialog.setDeleteButton(deleteText, deleteListener);
            if (deleteTextColor != 0) {
                dialog.setDeleteTextColor(deleteTextColor);
            }
            // Runs after the adapter is set, with the mode applied before the indices.
            dialog.setCheckedItems(checkedPosition, checkedPositions);
            dialog.setDialogChangeListener(dialogChangeListener);
            return dialog;
        }

        /**
         * 配置列表的选择模式及被选中的项目索引，默认不可选
         * @param checkedPosition 列表选择模式
         * @param checkedPositions 被选中的项目索引
         * @return 当前 builder
         */
        public Builder setCheckedItems(int checkedPosition, int[] checkedPositions) {
            // The first argument is a ListView choice mode constant, stored in checkedPosition.
            this.checkedPosition = checkedPosition;
            this.checkedPositions = checkedPositions;
            return this;
        }

        /**
         * Handed to the dialog in create(); null means no callbacks.
         */
        public Builder setDialogChangeListener(IDialogChangeListener listener) {
            dialogChangeListener = listener;
            return this;
        }

        /**
         * These fire only when the dialog actually shows or dismisses, which requires an Activity
         * context that is not finishing (show) or not destroyed (dismiss).
         */
        public interface IDialogChangeListener {
            /**
             * Called after the window is shown and sized.
             */
            void onShow();
            /**
             * Called after the window is dismissed.
             */
            void onDismiss();
        }
    }

    /**
     * 对话框中间列表的适配器
     */
    public class DialogListAdapter extends BaseAdapter {
        /**
         * 配置内容部分的对齐方式，默认是居左
         */
        private ListItemGravity gravity = ListItemGravity.LIST_LEFT;
        /**
         * 项目标题
         */
        private String[] items;
        /**
         * 自定义项目标题，可以在项目标题中使用
         * <font color="#3399FF">清空</font>等文本。
         */
        private SpannableString[] spannableItems;
        /**
         * 项目图标
         */
        private int[] itemIcons;
        /**
         * 分割组项目标题
         */
        private Map<String, String[]> groupedItems;
        /**
         * 分割组项目标题的下标
         */
        private List<Integer> sectionPositions;

        public DialogListAdapter(String[] items, ListItemGravity gravity) {
            this.items = items;
            this.gravity = gravity;
        }

        /**
         * Icons are drawn at the start of each row only if the icon and item counts match.
         */
        public DialogListAdapter(String[] items, int[] itemIcons, ListItemGravity gravity) {
            this.items = items;
            this.itemIcons = itemIcons;
            this.gravity = gravity;
        }

        /**
         * items stays null, so getCount and getItem read the spannable array.
         */
        public DialogListAdapter(SpannableString[] items, ListItemGravity gravity) {
            spannableItems = items;
            this.gravity = gravity;
        }

        /**
         * Flattens each group into its key followed by its values, so {A:[x,y], B:[z]} becomes [A,
         * x, y, B, z]. Header positions are computed elsewhere from the same map in this order, so
         * the map must not change while the adapter is in use.
         */
        public DialogListAdapter(Map<String, String[]> groupedItems, ListItemGravity gravity) {
            this.groupedItems = groupedItems;
            this.gravity = gravity;
            List<String> source = new ArrayList<>();
            for (Map.Entry<String, String[]> entry : groupedItems.entrySet()) {
                source.add(entry.getKey());
                source.addAll(Arrays.asList(entry.getValue()));
            }
            this.items = source.toArray(new String[0]);
        }

        @Override
        public int getCount() {
            // items is set for string and grouped rows. Otherwise the spannable array is used, and
            // it must then be non-null.
            if (items != null) {
                return items.length;
            }
            return spannableItems.length;
        }

        @Override
        public Object getItem(int position) {
            if (items != null) {
                return items[position];
            }
            return spannableItems[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids equal positions, and listeners receive them as id.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Grouped rows are the only mode with two types, so recycled views never cross between
            // header and row layouts.
            if (groupedItems != null) {
                return 2;
            }
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (groupedItems != null) {
                // Computed on the first call and cached. Each header sits after the previous
                // header and its values, so {A:[x,y], B:[z]} gives 0 and 3.
                if (sectionPositions == null) {
                    sectionPositions = new ArrayList<>(groupedItems.keySet().size());
                    int section = 0;
                    for (Map.Entry<String, String[]> entry : groupedItems.entrySet()) {
                        sectionPositions.add(section);
                        section += entry.getValue().length + 1;
                    }
                }
                // Type 1 is a header, type 0 a normal row.
                return sectionPositions.contains(position) ? 1 : 0;
            }
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == 0) {
                return getNormalView(position, convertView);
            } else {
                return getTitleView(position, convertView);
            }
        }

        @NonNull
        private View getNormalView(int position, View convertView) {
            View viewItem;
            ViewHolder viewHolder;
            // Gravity is applied only when a row is inflated, since it is fixed for the adapter's
            // life.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                viewItem = View.inflate(context, R.layout.estate_dialog_list_item, null);
                viewHolder.textView = (TextView) viewItem.findViewById(R.id.menu_text);
                viewHolder.checkedIcon = (ImageView) viewItem.findViewById(R.id.menu_checked);
                if (gravity == ListItemGravity.LIST_LEFT) {
                    viewHolder.textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else {
                    viewHolder.textView.setGravity(Gravity.CENTER);
                }
                viewItem.setTag(viewHolder);
            } else {
                viewItem = convertView;
                viewHolder = (ViewHolder) viewItem.getTag();
            }

            // Rows are highlighted only in single-choice mode. In other modes rows use the normal
            // colour and hide the check icon.
            if (dialogList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE && dialogList.isItemChecked(position)) {
                viewHolder.textView.setTextColor(dialogList.getContext().getResources().getColor(R.color.common_color_2492fc));
                viewHolder.checkedIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textView.setTextColor(dialogList.getContext().getResources().getColor(R.color.common_color_515666));
                viewHolder.checkedIcon.setVisibility(View.GONE);
            }
            if (items != null) {
                viewHolder.textView.setText(items[position]);
                // The length test repeats on every bind, so icons are read only when both arrays
                // line up index for index.
                if (itemIcons != null && itemIcons.length == items.length) {
                    // Leaves a 15dp gap between the icon and the text.
                    viewHolder.textView.setCompoundDrawablePadding(Methods.dpToPx(15));
                    viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(itemIcons[position]), null, null, null);
                }
            } else {
                viewHolder.textView.setText(spannableItems[position]);
            }
            return viewItem;
        }

        private View getTitleView(int position, View convertView) {
            View viewItem;
            ViewHolder viewHolder;
            // Header holders set only textView; checkedIcon stays null.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                viewItem = View.inflate(context, R.layout.estate_dialog_list_title, null);
                viewHolder.textView = (TextView) viewItem.findViewById(R.id.tv_title);
                viewItem.setTag(viewHolder);
            } else {
                viewItem = convertView;
                viewHolder = (ViewHolder) viewItem.getTag();
            }
            // Headers always come from the flattened items array.
            viewHolder.textView.setText(items[position]);
            return viewItem;
        }

        /**
         * Cached in each row's tag so recycled views skip findViewById.
         */
        private class ViewHolder {
            TextView textView;
            ImageView checkedIcon;
        }
    }
    /**
     * The header positions use the same running sum as DialogListAdapter.getItemViewType, and
     * handleItemClick ignores taps on them. Example: {A:[x,y], B:[z]} gives headers 0 and 3.
     */
    private void setGroupedItems(Map<String, String[]> groupedItems, ListItemGravity gravity, final OnItemClickListener itemClickListener) {
        final List<Integer> source = new ArrayList<>(groupedItems.keySet().size());
        int start = 0;
        for (Map.Entry<String, String[]> entry : groupedItems.entrySet()) {
            source.add(start);
            start += entry.getValue().length + 1;
        }
        dialogList.setAdapter(new EstateDialog.DialogListAdapter(groupedItems, gravity));
        dialogList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleItemClick(source, itemClickListener, parent, view, position, id);
            }
        });
        // The row count includes one header per group. The example above counts 5 rows and keeps
        // the layout height.
        int count = 0;
        for (Map.Entry<String, String[]> entry : groupedItems.entrySet()) {
            count += entry.getValue().length + 1;
        }
        // Past six rows, headers included, the card height is fixed at 300dp.
        if (count > 6) {
            ViewGroup.LayoutParams layoutParams = cardViewContent.getLayoutParams();
            layoutParams.height = Methods.dpToPx(300);
            cardViewContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Spannable rows have no headers, so every tap dismisses the dialog and is forwarded.
     */
    private void setSpannableItems(SpannableString[] spannableItems, ListItemGravity gravity, final OnItemClickListener itemClickListener) {
        dialogList.setAdapter(new EstateDialog.DialogListAdapter(spannableItems, gravity));
        dialogList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (dialogList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    dialogList.setItemChecked(position, true);
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // More than six rows fixes the card at 300dp; six or fewer keep the layout's height.
        if (spannableItems.length > 6){
            ViewGroup.LayoutParams layoutParams = cardViewContent.getLayoutParams();
            layoutParams.height = Methods.dpToPx(300);
            cardViewContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * Same click handling as the spannable variant: dismiss, mark checked in single-choice mode,
     * then forward.
     */
    private void setStringItems(String[] items, ListItemGravity gravity, final OnItemClickListener itemClickListener) {
        dialogList.setAdapter(new EstateDialog.DialogListAdapter(items, gravity));
        dialogList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (dialogList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    dialogList.setItemChecked(position, true);
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // Same six-row threshold as the other list modes.
        if (items.length > 6){
            ViewGroup.LayoutParams layoutParams = cardViewContent.getLayoutParams();
            layoutParams.height = Methods.dpToPx(300);
            cardViewContent.setLayoutParams(layoutParams);
        }
    }

    /**
     * create() calls this only when the icon and item arrays have equal length.
     */
    private void setStringItemsWithIcons(String[] items, int[] icons, ListItemGravity gravity, final OnItemClickListener itemClickListener) {
        dialogList.setAdapter(new EstateDialog.DialogListAdapter(items, icons, gravity));
        dialogList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (dialogList.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    dialogList.setItemChecked(position, true);
                }

                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });
        // Same six-row threshold as the other list modes.
        if (items.length > 6){
            ViewGroup.LayoutParams layoutParams = cardViewContent.getLayoutParams();
            layoutParams.height = Methods.dpToPx(300);
            cardViewContent.setLayoutParams(layoutParams);
        }
    }

}

/*
 * Builds clickable tag views on a background thread, in one of two styles: plain multi-select tags
 * or saved-filter tags with a delete button. loadTags or loadSavedTags copies the label data,
 * stores the listeners, sets mode and starts the thread. run then picks buildTags or
 * buildSavedTags by mode. Each builder makes one view per LabelData, wires its click handling to
 * the stored listeners and hands the whole list to finishListener. The static update methods
 * recolor tags when their selection changes, and buildTags and buildSavedTags both use them for
 * that.
 */
package com.meltavex.estate.android.people.ui.detail;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;

import java.util.ArrayList;
import java.util.List;

/**
 * 在子线程中创建多个可点击的标签云，支持带删除按钮的保存标签
 */
public class LabelFactory extends Thread {
    /**
     * Mode values set by the load methods; run builds saved tags only for keepMode and builds
     * common tags for any other value, including the initial 0.
     */
    public static final int keepMode = 1;
    public static final int commonMode = 2;
    // 每个标签最小宽度
    private static final int minTagWidth = Methods.dpToPx(86);
    /**
     * Used as the top and right padding of each saved-tag container.
     */
    private static final int tagPadding = Methods.dpToPx(6);
    // 标签布局参数
    private static final ViewGroup.MarginLayoutParams tagLayoutParams;
    /**
     * Shared by every common tag's TextView; its 10dp left and right margins are set in the static
     * block.
     */
    private static final LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // 标签选中文字颜色
    private static int selectedTextColor = EstateApplication.getContext().getResources()
        .getColor(R.color.white);
    // 标签未选中文字颜色
    private static int normalTextColor = EstateApplication.getContext().getResources()
        .getColor(R.color.common_color_797e8b);

    static { //标签解析器标签布局参数
        // One params instance is shared by every common tag view, so a change to it reaches all of
        // them; each tag is 30dp high with 6dp right and bottom margins.
        tagLayoutParams = new ViewGroup.MarginLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, Methods.dpToPx(30)));
        tagLayoutParams.setMargins(0, 0, Methods.dpToPx(6), Methods.dpToPx(6));
        textLayoutParams.leftMargin = Methods.dpToPx(10);
        textLayoutParams.rightMargin = Methods.dpToPx(10);
    }

    /**
     * Serves as the Context for every view this factory creates.
     */
    private BaseActivity activity;
    /**
     * Filled by the load methods with the caller's items, so later changes to the caller's list do
     * not change what run builds.
     */
    private List<LabelData> labels = new ArrayList<>();
    private int mode;
    private IFactFinishListener finishListener;// 标签云生成完毕的监听
    private ICommonClickListener commonClickListener; //标签云普通模式的点击监听
    private ISavedClickListener savedClickListener; //带删除按钮模式的点击监听，加载保存的筛选标签列表使用
    private IDeleteListener deleteListener; //保存筛选标签列表中删除按钮的点击监听

    public LabelFactory(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 构建自定义视图的单一标签
     * 
     * @param data 标签数据
     *//* 标签的背景在filter_tag_bg_selector */
    private LinearLayout createTagView(LabelData data) {
        LinearLayout view = new LinearLayout(activity);
        view.setBackgroundResource(R.drawable.filter_tag_bg_selector);
        view.setMinimumWidth(minTagWidth);
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        // The LabelData tag is stored on the view so the click listener can pass it back to the
        // caller.
        view.setTag(data.tag);
        view.setLayoutParams(tagLayoutParams);

        TextView text = new TextView(activity);
        text.setId(R.id.tag_tv);
        text.setTextSize(12);// 都是12SP的标签字体
        text.setLayoutParams(textLayoutParams);
        text.setText(data.text);

        view.addView(text);
        // A freshly created view is not selected, so this always picks the normal color; the color
        // changes later through updateTagColor.
        if (view.isSelected()) {
            text.setTextColor(selectedTextColor);
        } else {
            text.setTextColor(normalTextColor);
        }
        return view;
    }

    /**
     * 构建普通模式下可多选点击的标签列表
     */
    private void buildTags() {
        final List<LinearLayout> commonFilterViews = new ArrayList<>();
        for (LabelData data : labels) {
            final LinearLayout tagView = createTagView(data);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles selection, recolors the text, then reports the new state: the first
                    // tap reports true, the second reports false.
                    tagView.setSelected(!tagView.isSelected()); // 处理点击时标志位的修改
                    updateTagColor(activity, tagView);
                    if (commonClickListener != null) {
                        commonClickListener.onTagClick(tagView.getTag(), tagView.isSelected());
                    }
                }
            });
            commonFilterViews.add(tagView);
        }
        // The listener receives the views on this worker thread, not on the main thread.
        if (finishListener != null) {
            finishListener.onTagsReady(commonFilterViews);
        }
    }

    /**
     * 保存的筛选标签列表对应的标签样式，支持删除操作
     */
    private void buildSavedTags() {
        List<RelativeLayout> savedFilterViews = new ArrayList<>();
        for (LabelData data : labels) {
            final RelativeLayout container = new RelativeLayout(activity);
            // The container's top and right padding surround the bordered inner layout; the
            // layout's selector background shows the selected state.
            container.setPadding(0, tagPadding, tagPadding, 0);

            final LinearLayout layout = new LinearLayout(activity);
            layout.setId(R.id.saved_filter_layout);
            layout.setPadding(Methods.dpToPx(10), 0, Methods.dpToPx(10), 0);
            layout.setMinimumWidth(minTagWidth);
            layout.setBackgroundResource(R.drawable.save_filter_bg_selector);

            final TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            textView.setId(R.id.tag_tv);
            textView.setTextSize(11);
            textView.setTextColor(ContextCompat.getColor(activity,R.color.common_color_2492fc));
            // Zero width with weight 1 lets the text fill whatever the delete icon leaves; the tag
            // widens by the icon when it appears.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                Methods.dpToPx(30));
            params.weight = 1;
            textView.setLayoutParams(params);

            final ImageView deleteIcon = new ImageView(activity);
            deleteIcon.setId(R.id.delete_iv);
            // Hidden until a long-press, so a freshly built saved tag shows only its text.
            deleteIcon.setVisibility(View.GONE);
            deleteIcon.setImageResource(R.drawable.filter_delete_icon_selector);
            deleteIcon.setPadding(Methods.spToPx(6), 0, 0, 0);
            deleteIcon.setLayoutParams(
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            layout.addView(textView);
            layout.addView(deleteIcon);
            container.addView(layout);
            textView.setText(data.text);
            container.setTag(data.tag);
            // The boolean tag keeps the last confirmed selection, so tapping away the delete icon
            // can restore it; every tag starts as false.
            textView.setTag(false);// 记录选中状态，长按显示删除按钮后再点击时用于恢复
            // 按选中状态刷新标签背景与文字颜色
            updateSavedTagState(activity, container, textView.isSelected());
            // 点击标签
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While the delete icon shows, a tap only hides it and restores the saved
                    // selection, without notifying the listener.
                    if (deleteIcon.getVisibility() == View.VISIBLE) {
                        deleteIcon.setVisibility(View.GONE);
                        textView.setSelected((boolean) (textView.getTag()));
                    } else {
                        // Only an unselected tag reacts: it becomes selected, turns white and
                        // reports true. Tapping a tag that is already selected does nothing, so a
                        // tap cannot deselect it.
                        boolean selected = textView.isSelected();
                        if (!selected) { // 未选中到选中，设置选中状态为选中并白色文字
                            textView.setSelected(!selected);
                            textView.setTag(!selected);
                            updateSavedTagState(activity, container, textView.isSelected());
                            if (null != savedClickListener) {
                                savedClickListener.onSavedTagClick(container.getTag(), !selected);
                            }
                        }
                    }
                }
            });
            // The long-press handler is attached only when deleteFlag is non-zero; otherwise the
            // delete icon never becomes visible and its click handler cannot fire.
            if (data.deleteFlag != 0) { // 有删除标记的长按时弹出删除按钮
                textView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        deleteIcon.setVisibility(View.VISIBLE);
                        // The icon's selection follows the text's selection, so its selector
                        // drawable matches the tag's current look.
                        deleteIcon.setSelected(textView.isSelected());
                        return true;
                    }
                });
            }
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        // The container is passed along with the tag so the caller can remove that
                        // exact view.
                        deleteListener.onDeleteClick(container.getTag(), container);
                    }
                }
            });
            savedFilterViews.add(container);
        }
        if (finishListener != null) {
            finishListener.onSavedTagsReady(savedFilterViews);
        }
    }

    /**
     * 普通筛选标签列表，多选标签选中或者未选中时的文字颜色刷新
     * 
     * @param tagView
     */
    public static void updateTagColor(Context context, LinearLayout tagView) {
        // Expects the first child to be the TextView, as createTagView builds it.
        if (tagView.isSelected()) {
            ((TextView) tagView.getChildAt(0)).setTextColor(selectedTextColor);
        } else {
            ((TextView) tagView.getChildAt(0)).setTextColor(normalTextColor);
        }
    }

    /**
     * 保存的筛选标签列表，标签选中或者未选中时的背景与文字颜色刷新
     *
     */
    public static void updateSavedTagState(Context context, RelativeLayout container,
        boolean selected) {
        // A null container is ignored. Children are found by id, so this works on any container
        // that buildSavedTags built.
        if (container != null) {
            LinearLayout savedFilterlayout = (LinearLayout) container
                .findViewById(R.id.saved_filter_layout);
            TextView tv = (TextView) container.findViewById(R.id.tag_tv);
            if (savedFilterlayout != null) {
                savedFilterlayout.setSelected(selected);
            }
            if (tv != null) {
                if (selected) {
                    tv.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    tv.setTextColor(context.getResources().getColor(R.color.common_color_2492fc));
                }
            }
        }
    }

    /**
     * 加载普通标签，可多选标记
     *
     * @param finishListener 标签云解析完成之后的回调，传递解析完成的标签云列表
     */
    public void loadTags(List<LabelData> data, IFactFinishListener finishListener,
        ICommonClickListener clickListener) {
        mode = commonMode;
        this.labels.clear();
        this.labels.addAll(data);
        this.finishListener = finishListener;
        this.commonClickListener = clickListener;
        // Thread.start can run only once per instance, so calling either load method a second time
        // on the same LabelFactory throws IllegalThreadStateException.
        this.start(); // 开启线程解析标签
    }

    /**
     * 加载可删除标签
     * 
     * @param finishListener 标签云解析完成之后的回调，传递解析完成的标签云列表
     */
    public void loadSavedTags(List<LabelData> data, IFactFinishListener finishListener,
        ISavedClickListener clickListener, IDeleteListener deleteListener) {
        // Sets up the saved-tag style; the same rule holds: one load per instance, because of
        // start.
        mode = keepMode;
        this.labels.clear();
        this.labels.addAll(data);
        this.finishListener = finishListener;
        this.savedClickListener = clickListener;
        this.deleteListener = deleteListener;
        this.start(); // 开启线程解析标签
    }

    @Override
    public void run() {
        if (labels != null) {
            // Only keepMode builds saved tags; every other mode value falls through to common
            // tags.
            if (mode == keepMode) {
                buildSavedTags();
            } else {
                buildTags();
            }
        }
    }

    /**
     * 创建的标签数据，扩展标签需表明是否支持删除标记
     */
    public static class LabelData {
        /**
         * Plain holder for one tag: text to show, tag to report back, deleteFlag to enable
         * long-press deletion.
         */
        public String text;//展示的文字
        public Object tag; // 存储该标签对应的唯一标识，点击回调时传出
        public int deleteFlag; // 删除标记，非0时可长按删除
        public LabelData(String text, Object tag, int deleteFlag) {
            this.text = text;
            this.tag = tag;
            this.deleteFlag = deleteFlag;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (!(o instanceof LabelData))
                return false;

            LabelData labelData = (LabelData) o;

            // Two labels are equal only when text, tag and deleteFlag all match; a null text or
            // tag equals only another null.
            if (deleteFlag != labelData.deleteFlag)
                return false;
            if (text != null ? !text.equals(labelData.text) : labelData.text != null)
                return false;
            return tag != null ? tag.equals(labelData.tag) : labelData.tag == null;
        }

        @Override
        public int hashCode() {
            // Combines the same three fields that equals compares. For example, text "a" (hash
            // 97), a null tag and deleteFlag 1 give 31 * (31 * 97 + 0) + 1 = 93218.
            int result = text != null ? text.hashCode() : 0;
            result = 31 * result + (tag != null ? tag.hashCode() : 0);
            result = 31 * result + deleteFlag;
            return result;
        }
    }

    /**
     * 标签解析完成后的回调接口
     */
    public interface IFactFinishListener {
        /**
         * For each load, only the method matching the mode is called: onTagsReady after loadTags,
         * onSavedTagsReady after loadSavedTags.
         */
        void onTagsReady(List<LinearLayout> views);

        void onSavedTagsReady(List<RelativeLayout> views);
    }

    /**
     * 标签删除点击后回调接口
     */
    public interface IDeleteListener {
        void onDeleteClick(Object tag, RelativeLayout container);
    }

    /**
     * 标签点击后回调接口
     */
    public interface ICommonClickListener {
        // tag 就是LabelData中的tag isCheck tag 当前的态 true 选中 false 未选中
        void onTagClick(Object tag, boolean isCheck);
    }

    /**
     * 保存的筛选项点击回调接口
     */
    public interface ISavedClickListener {
        void onSavedTagClick(Object tag, boolean isCheck);
    }

}

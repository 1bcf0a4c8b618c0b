/*
 * Inflates the common publisher layout once and keeps direct references to its editor, photo grid,
 * scroll view and buttons, so callers need no repeated lookups. rootLayout is inflated against
 * container without being attached, so the caller must add it to a parent itself.
 */
package com.meltavex.estate.deprecate.publisher;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.SelectionEditText;

/**
 * 有编辑框的view的合集
 */
public class InputPublisherViews {
    public InputPublisherLayout rootLayout;
    public LinearLayout otherLayout;
    public SelectionEditText inputEditor;
    public LinearLayout editTextLayout;

    public RelativeLayout photoContainer; /*图片选择容器*/
    public GridView photoGridView; /*相片列表*/
    public PublisherScrollView scrollView; /*编辑主页的Scrollview*/
    public View transparentBg;
    /**
     * 取消按钮
     */
    public TextView cancelButton;
    /**
     * 发表按钮
     */
    public TextView doneButton;

    public InputPublisherViews(LayoutInflater inflater, ViewGroup container) {
        // container only supplies layout params here since attachToRoot is false.
        rootLayout = (InputPublisherLayout) inflater.inflate(R.layout.common_publisher_layout, container, false);
        scrollView = (PublisherScrollView) rootLayout.findViewById(R.id.image_scrollview);
        otherLayout = (LinearLayout) rootLayout.findViewById(R.id.other_layout);
        inputEditor = (SelectionEditText) rootLayout.findViewById(R.id.input_editor);
        // The keyboard shows a Done action instead of a newline key.
        inputEditor.setImeOptions(EditorInfo.IME_ACTION_DONE);

        editTextLayout = (LinearLayout) rootLayout.findViewById(R.id.input_publisher_edittext_layout);
        photoGridView = (GridView) rootLayout.findViewById(R.id.publish_photos_show_girdview);
        photoContainer = (RelativeLayout) rootLayout.findViewById(R.id.publish_photos_show_relativeLayout);
        transparentBg = rootLayout.findViewById(R.id.transparent_bg);

        cancelButton = (TextView) rootLayout.findViewById(R.id.input_publish_cancel);
        doneButton = (TextView) rootLayout.findViewById(R.id.input_publish_done);
    }
}

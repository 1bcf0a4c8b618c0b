/*
 * Manages an empty-state view shown for a list: the constructor inflates a shared layout, hides it
 * and hands it to the list, either through setEmptyViewContent on the three known list types or by
 * adding it to the parent and registering it as the ListView empty view. showEmpty and
 * showEmptyWithButton fill in the image, message, optional bottom button and emotion text and make
 * the view visible; hide sets it GONE again. Subclasses can override getString to change how text
 * ids are resolved.
 */
package com.meltavex.estate.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.searchlistview.SearchListView;

import java.util.Objects;

/**
 * 列表的empty view
 */
public class ListEmptyView {

    public interface ICustomEmptyView {
    }

    public ListEmptyView(@NonNull ViewGroup parent, @NonNull ListView listView) {
        parentView = parent;
        this.listView = listView;

        // Inflated with a null root, so the layout's own root params are not applied until a
        // parent adds the view; it starts GONE so isShowing reports false before any show call.
        emptyView = LayoutInflater.from(EstateApplication.getContext()).inflate(R.layout.common_empty_layout, null);
        emptyView.setVisibility(View.GONE);
        attachEmptyView(this.listView);
    }

    protected View emptyView;

    protected ViewGroup parentView;

    protected ListView listView;

    private void attachEmptyView(ListView listView) {
        // A null listView fails every instanceof check and takes the last branch, where the view
        // is still added to the parent but not registered with any list.
        if (listView instanceof ScrollOverListView) {
            ((ScrollOverListView) listView).setEmptyViewContent(emptyView);
        } else if (listView instanceof ScrollOverExpandableListView) {
            ((ScrollOverExpandableListView) listView).setEmptyViewContent(emptyView);
        } else if (listView instanceof SearchListView) {
            ((SearchListView) listView).setEmptyViewContent(emptyView);
        } else {
            Objects.requireNonNull(parentView).addView(emptyView);
            if (null != listView) {
                listView.setEmptyView(emptyView);
            }
        }
    }

    /**
     * 子类重写代替getResource().getString()
     *
     * @param stringId
     * @return
     */
    protected String getString(int stringId) {
        return EstateApplication.getContext().getResources().getString(stringId);
    }

    /**
     * 隐藏empty view
     */
    public void hide() {
        // Only VISIBLE counts as showing, so this returns early when the view is GONE or INVISIBLE
        // and skips the header resize.
        if (!isShowing()) {
            return;
        }
        emptyView.setVisibility(View.GONE);
        if (listView instanceof ScrollOverListView) {
            ((ScrollOverListView) listView).resizeHeaderContainer();
        }
    }

    public boolean isShowing() {
        return emptyView.getVisibility() == View.VISIBLE;
    }

    public void showEmpty(int drawableId, int textId) {
        // Uses R.string.oops for the emotion text and keeps the bottom button GONE.
        showEmptyState(drawableId, textId, false, R.string.oops);
    }

    public void showEmptyWithButton(int drawableId, int textId, boolean showButton) {
        showEmptyState(drawableId, textId, showButton, R.string.oops);
    }

    /**
     * Fills text, image and button state before making the view visible. The emotion text is set
     * last, after the view is already VISIBLE. textId and emoId are string resource ids resolved
     * through getString.
     */
    public void showEmptyState(int drawableId, int textId, boolean showButton, int emoId) {
        TextView emptyTxt = emptyView.findViewById(R.id.empty_text);
        emptyTxt.setText(getString(textId));
        ImageView emptyImg = emptyView.findViewById(R.id.empty_image);
        emptyImg.setImageResource(drawableId);
        if (showButton) {
            emptyView.findViewById(R.id.bottom_btn).setVisibility(View.VISIBLE);
        } else {
            emptyView.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
        }
        emptyView.requestLayout();
        emptyView.setVisibility(View.VISIBLE);
        TextView emoAq = emptyView.findViewById(R.id.emotion_txt); //吐槽
        emoAq.setText(getString(emoId));
    }
}

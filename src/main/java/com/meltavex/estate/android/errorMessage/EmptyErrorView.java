/*
 * Builds a hidden icon-and-tip panel and shows it when a list has nothing to show or failed to
 * load. When built with a list, the panel goes into the list's own empty-content slot if the list
 * is one of three custom list types; for any other list it is added to the parent view and set as
 * the list's standard empty view. showErrorMessage makes it visible with a given icon and text,
 * and hide makes it gone again.
 */
package com.meltavex.estate.android.errorMessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.searchlistview.SearchListView;
import com.meltavex.estate.android.view.ScrollOverExpandableListView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.widget.img.recycling.view.AutoAttachRecyclingImageView;

public class EmptyErrorView {
    protected ListView listView;
    protected ViewGroup parentView;
    protected RelativeLayout rootView;
    public AutoAttachRecyclingImageView iconView;
    protected TextView tipView;

    public EmptyErrorView() {
        this.initView();
    }

    /**
     * The custom list types take the panel as their own content and leave parentView untouched;
     * only the fallback adds it to parentView, which must then be non-null.
     */
    private void attachToList(ListView listView) {
        if(listView instanceof ScrollOverListView){
            ((ScrollOverListView) listView).setEmptyViewContent(rootView);
        }else if(listView instanceof ScrollOverExpandableListView){
            ((ScrollOverExpandableListView) listView).setEmptyViewContent(this.rootView);
        }else if(listView instanceof SearchListView){
            ((SearchListView) listView).setEmptyViewContent(this.rootView);
        }else{
            parentView.addView(rootView);
            if (listView != null) {
                listView.setEmptyView(this.rootView);
            }
        }
    }

    public EmptyErrorView(ViewGroup parentView, ListView userListView) {
        this.parentView = parentView;
        this.listView = userListView;
        this.initView();
        attachToList(listView);
    }

    private void initView() {
        rootView = (RelativeLayout) LayoutInflater.from(EstateApplication.getContext()).inflate(R.layout.empty_view_ly, null);
        // Starts gone, so isShown is false until a show call.
        this.rootView.setVisibility(View.GONE);
        iconView = (AutoAttachRecyclingImageView) rootView.findViewById(R.id.icon);
        tipView = (TextView) rootView.findViewById(R.id.tip);
    }

    protected String getString(int id) {
        return EstateApplication.getContext().getResources().getString(id);
    }

    public void hide() {
        // Returns early when already hidden, so the header resize below only happens on a real
        // change.
        if(!isShown())
            return;
        this.rootView.setVisibility(View.GONE);
        if(listView instanceof ScrollOverListView){
            ((ScrollOverListView) listView).resizeHeaderContainer();
        }
    }

    public boolean isShown() {
        return this.rootView.getVisibility() == View.VISIBLE;
    }

    public void showErrorRes(int iconId, int tipId) {
        this.showErrorMessage(iconId, getString(tipId));
    }

    public void showErrorMessage(int icon, String tip) {
        this.rootView.requestLayout();
        this.rootView.setVisibility(View.VISIBLE);
        this.iconView.setImageResource(icon);
        this.tipView.setText(tip);
        // Clears any click handler set on the icon earlier, so an old handler does not survive
        // into a new message.
        this.iconView.setOnClickListener(null);
    }

    public interface TipResId {

    }
}

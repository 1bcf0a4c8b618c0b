/*
 * Manages an empty-state overlay for a RecyclerView without being a View itself. The constructor
 * inflates the empty layout hidden and attaches it through XRecyclerView.setEmptyView or by adding
 * it to the given container. The show methods fill in text, image and button visibility before
 * making it visible, and hide reverses that. When the list is an XRecyclerView, each show and each
 * effective hide is reported to it.
 */
package com.meltavex.estate.android.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;

public class RvEmptyView  {
    protected  ViewGroup container;
    private FrameLayout customViewContainer;
    private TextView emptyTextView;
    protected RecyclerView recyclerView;
    protected View emptyView;


    public RvEmptyView(@NonNull ViewGroup container, @NonNull RecyclerView recyclerView) {
        this.container = container;
        this.recyclerView = recyclerView;
        LayoutInflater layoutInflater = LayoutInflater.from(EstateApplication.getContext());
        // Inflated with no parent, so the layout's own root params are dropped; attachEmptyView
        // supplies the placement.
        emptyView = layoutInflater.inflate(R.layout.rv_common_empty_layout, null);
        // Starts GONE so nothing appears until a show method runs.
        emptyView.setVisibility(View.GONE);
        emptyTextView = emptyView.findViewById(R.id.empty_text);
        customViewContainer = emptyView.findViewById(R.id.custom_view);
        attachEmptyView(this.recyclerView);
    }
    private void attachEmptyView(RecyclerView rv) {
        if(rv instanceof XRecyclerView){
            ((XRecyclerView) rv).setEmptyView(emptyView);
        }else{
            // MATCH_PARENT on both axes, so the view covers the whole container.
            container.addView(emptyView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Resolves through the application context, so it works without an Activity; it is protected
     * for subclasses.
     */
    protected String getString(int stringId) {
        return EstateApplication.getContext().getResources().getString(stringId);
    }


    public void hide() {
        // Returns early unless VISIBLE, so onEmptyViewHidden fires only when the view was actually
        // showing; INVISIBLE counts as hidden.
        if(!isShown()){
            return ;
        }
        emptyView.setVisibility(View.GONE);
        if(recyclerView instanceof XRecyclerView){
            ((XRecyclerView)recyclerView).onEmptyViewHidden();
        }
    }

    public boolean isShown() {
        return emptyView.getVisibility() == View.VISIBLE;
    }

    public void showEmpty(int imgId, int textId) {
        showEmptyWithButton(imgId, textId, false);
    }

    public void showEmptyText(int imgId, CharSequence text) {
        showEmptyTextWithButton(imgId, text, false);
    }

    public void showEmptyWithButton(int imgId, int textId, boolean isShowButton) {
        ((TextView)emptyView.findViewById(R.id.empty_text))
                .setText(getString(textId));
        // An imgId of 0 hides the image instead of setting it.
        if(imgId == 0){
            emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
        }else{
            emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
            ((ImageView)emptyView.findViewById(R.id.empty_image)).setImageResource(imgId);
        }
        if(isShowButton){
            emptyView.findViewById(R.id.bottom_btn).setVisibility(View.VISIBLE);
        }else{
            emptyView.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
        }

        emptyView.requestLayout();
        emptyView.setVisibility(View.VISIBLE);
        // This runs on every call even if the view was already visible, so onEmptyViewShown can be
        // reported repeatedly.
        if(recyclerView instanceof XRecyclerView){
            ((XRecyclerView)recyclerView).onEmptyViewShown();
        }
    }

    /**
     * Same steps as showEmptyWithButton, but it takes literal text rather than a string resource
     * id.
     */
    public void showEmptyTextWithButton(int imgId, CharSequence text, boolean isShowButton) {
        ((TextView)emptyView.findViewById(R.id.empty_text))
                .setText(text);
        if(imgId == 0){
            emptyView.findViewById(R.id.empty_image).setVisibility(View.GONE);
        }else{
            emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
            ((ImageView)emptyView.findViewById(R.id.empty_image)).setImageResource(imgId);
        }

        if(isShowButton){
            emptyView.findViewById(R.id.bottom_btn).setVisibility(View.VISIBLE);
        }else{
            emptyView.findViewById(R.id.bottom_btn).setVisibility(View.GONE);
        }

        emptyView.requestLayout();
        emptyView.setVisibility(View.VISIBLE);
        if(recyclerView instanceof XRecyclerView){
            ((XRecyclerView)recyclerView).onEmptyViewShown();
        }
    }
}

package com.meltavex.estate.android.people.filter;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meltavex.estate.android.people.ui.detail.LabelFactory;
import com.meltavex.estate.android.view.FlowLayout;

import java.util.List;

/**
 * Fills one label section once its tags are built. It captures the section container, the flow
 * layout and the filter type that picks how selection is read.
 */
class PeopleFilterActivity$14 implements LabelFactory.IFactFinishListener
{
    final PeopleFilterActivity this$0;
    final int val$filterType;
    final FlowLayout val$flowLayout;
    final RelativeLayout val$relativeLayout;
    
    PeopleFilterActivity$14(final PeopleFilterActivity this$0, final RelativeLayout val$relativeLayout, final int val$filterType, final FlowLayout val$flowLayout) {
        this.this$0 = this$0;
        this.val$relativeLayout = val$relativeLayout;
        this.val$filterType = val$filterType;
        this.val$flowLayout = val$flowLayout;
    }
    
    @Override
    public void onTagsReady(final List<LinearLayout> list) {
        // The tags may arrive off the main thread, so view changes are posted to the UI thread.
        this.this$0.runOnUiThread(new PeopleFilterActivity$14$1(this, list));
    }
    
    @Override
    public void onSavedTagsReady(final List<RelativeLayout> list) {
    }
}

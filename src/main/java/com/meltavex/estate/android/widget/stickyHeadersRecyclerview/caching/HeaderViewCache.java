/*
 * Builds, measures and caches one header view per header id for the sticky-header RecyclerView
 * support. getHeaderView asks the adapter for the position's header id and returns the cached view
 * when there is one. Otherwise it creates and binds a header through the adapter. It then sizes
 * the header by hand against the RecyclerView and stores it under that id, so positions that share
 * an id share one view. Orientation comes from the OrientationProvider and decides which axis is
 * fixed to the parent's size.
 */
package com.meltavex.estate.android.widget.stickyHeadersRecyclerview.caching;

import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.widget.stickyHeadersRecyclerview.StickyRecyclerHeadersAdapter;
import com.meltavex.estate.android.widget.stickyHeadersRecyclerview.util.OrientationProvider;

public class HeaderViewCache implements HeaderProvider {

    private StickyRecyclerHeadersAdapter adapter;
    private OrientationProvider orientationProvider;
    private LongSparseArray<View> headerCache;

    @Override
    public View getHeaderView(RecyclerView parent, int position) {
        // The cache key is the header id, not the position, so the view is bound with whichever
        // position first asks for that id and is not rebound later.
        long headerId = adapter.getHeaderId(position);
        View header = headerCache.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            header = holder.itemView;

            // Without layout params the child specs below would have no width or height to read,
            // so WRAP_CONTENT on both axes is the default.
            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                header.setLayoutParams(layoutParams);
            }

            int widthSpec, heightSpec;

            int orientation = orientationProvider.getOrientation(parent);
            // The axis that does not scroll is held to the parent's exact size and the scrolling
            // axis is left free. In a vertical list, for example, the header fills the width and
            // picks its own height.
            if (orientation == LinearLayoutManager.VERTICAL) {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            } else {
                widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.UNSPECIFIED);
                heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.EXACTLY);
            }

            // getChildMeasureSpec subtracts the parent's padding and combines it with the header's
            // own size request. For example, an EXACTLY width of 1080 with 16px padding on each
            // side and a WRAP_CONTENT header gives an AT_MOST spec of 1048.
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(),
                    layoutParams.width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(),
                    layoutParams.height);

            header.measure(childWidth, childHeight);
            // Laying out at the origin gives the view real bounds, so it can later be drawn onto a
            // canvas at any offset.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            headerCache.put(headerId, header);
        }
        return header;
    }
}

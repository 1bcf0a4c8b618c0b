// Stand-in for SmartRefreshLayout 1.x (not served): what a header may ask of the layout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    /** How long (ms) the header stays open at its floor. */
    RefreshKernel requestFloorDuration(int duration);
}

// Stand-in for SmartRefreshLayout 1.1 (not served): what the layout offers its header and footer.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.constant.RefreshState;

public interface RefreshKernel {
    RefreshLayout getRefreshLayout();

    RefreshKernel setState(RefreshState state);

    /** Moves the header or footer to the given offset at once. */
    RefreshKernel moveSpinner(int spinner, boolean isDragging);

    /** Moves the header or footer to the given offset. */
    RefreshKernel animSpinner(int endSpinner);

    RefreshKernel requestDrawBackgroundFor(RefreshInternal internal, int backgroundColor);

    RefreshKernel requestRemeasureHeightFor(RefreshInternal internal);
}

// Stand-in for SwipeBackLayout (me.imid.swipebacklayout, not served): the activity side of the swipe-back page.
package me.imid.swipebacklayout.lib.app;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();
}

/*
 * Forwards a View click to a shared Listener together with the integer source id given at
 * construction, so one listener can tell many clicked views apart.
 */
package com.meltavex.estate.android.generated.callback;

public final class OnClickListener implements android.view.View.OnClickListener {
    final Listener mListener;
    final int mSourceId;
    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }
    @Override
    public void onClick(android.view.View view) {
        mListener.onViewClick(mSourceId, view);
    }

    public interface Listener {
        void onViewClick(int sourceId, android.view.View callbackArg);
    }
}

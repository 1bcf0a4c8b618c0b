// Stand-in for Fabric (not served): the base of the kits Fabric.with starts.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    private Context context;

    /** Called once by Fabric.with with the application context. */
    protected void onStart(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}

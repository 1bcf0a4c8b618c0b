// Stand-in for Fabric (not served): keeps the started kits for the process.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static Fabric singleton;
    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    /** Starts each kit once, with the application context; a second call keeps the first set. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            List<Kit> started = new ArrayList<>();
            for (Kit kit : kits) {
                kit.onStart(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                started.add(kit);
            }
            singleton = new Fabric(Collections.unmodifiableList(started));
        }
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Kit> getKits() {
        return kits;
    }
}

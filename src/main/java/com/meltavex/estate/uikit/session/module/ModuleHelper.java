/*
 * Static no-op defaults: handled returns false and handleFile does nothing, whatever proxy is
 * passed.
 */
package com.meltavex.estate.uikit.session.module;

import java.io.File;

/**
 * ModuleProxy 接口的默认行为
 */
public final class ModuleHelper {
    public static boolean handled(ModuleProxy moduleProxy, String type, String content) {
        return false;
    }

    public static void handleFile(ModuleProxy moduleProxy, String filePath, File file) {
    }

}

/*
 * Subclass of DebugInfoItems that adds nothing and keeps all inherited behavior.
 */
package com.meltavex.estate.debugtools;

import com.meltavex.estate.deprecate.debugtools.DebugInfoItems;

public class TenantInstanceItems extends DebugInfoItems {
}

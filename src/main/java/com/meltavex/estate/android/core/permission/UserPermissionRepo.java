/*
 * Declares a check that the current user holds every permission passed in.
 */
package com.meltavex.estate.android.core.permission;

import com.meltavex.estate.android.core.Repository;

public interface UserPermissionRepo extends Repository {
    boolean hasPermissions(Permission ...permissions);
}

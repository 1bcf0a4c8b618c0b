/*
 * Answers permission checks by reading the current user from UserRepo again on every call and
 * parsing that user's permission strings into Permission constants. Nothing is cached, so results
 * follow whichever user UserRepo currently returns.
 */
package com.meltavex.estate.android.core.permission;

import com.meltavex.estate.android.core.user.UserRepo;
import com.meltavex.estate.android.network.entity.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Completable;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class UserPermissionRepoImpl implements UserPermissionRepo {
    @Inject UserRepo userRepo;

    @Inject
    UserPermissionRepoImpl() {
    }

    /**
     * Returns an empty list when the user fails isValidUser or has no permission list.
     * Permission.parse drops any unrecognised string.
     */
    public synchronized List<Permission> getUserPermissions() {
        List<Permission> permissions = new ArrayList<>();
        UserInfo usr = this.userRepo.getCurrentUser();
        if (UserInfo.isValidUser(usr)) {
            if (usr.getPermissions() != null) {
                permissions.addAll(Arrays.asList(Permission.parse(usr.getPermissions().toArray(new String[0]))));
            }
        }
        return permissions;
    }

    /** Permissions are read from the current user each time, so there is nothing cached. */
    @Override
    public Completable clear() {
        return Completable.complete();
    }

    @Override
    public boolean hasPermissions(Permission ...permissions) {
        // The permission list is rebuilt for every argument. With no arguments the loop is skipped
        // and the result is true.
        for (Permission permission : permissions) {
            if (!this.getUserPermissions().contains(permission)) {
                return false;
            }
        }
        return true;
    }
}

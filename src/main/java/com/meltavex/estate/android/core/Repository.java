/*
 * A common interface whose one method clears a repository as a Completable.
 */
package com.meltavex.estate.android.core;

import io.reactivex.Completable;

public interface Repository {
    Completable clear();
}

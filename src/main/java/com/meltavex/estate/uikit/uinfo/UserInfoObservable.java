/*
 * Keeps a list of user info observers, with every access locked on the instance, and delivers
 * change notifications on the main thread. It posts them through a Handler bound to the context's
 * main looper.
 */
package com.meltavex.estate.uikit.uinfo;

import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class UserInfoObservable {

    public interface UserInfoObserver {

        /**
         * UserInfo数据更新
         *
         * @param accounts 有信息更新的account列表
         */
        void onUserInfoChanged(List<String> accounts);
    }

    private Handler handler;
    private List<UserInfoObserver> observers;

    public UserInfoObservable(Context context) {
        observers = new ArrayList<UserInfoObserver>();
        handler = new Handler(context.getMainLooper());
    }

    public synchronized void notifyObservers(final List<String> accounts) {
        // Delivery is always posted, even from the main thread, so observers run later on a main
        // thread pass.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<UserInfoObserver> snapshot;
                synchronized (UserInfoObservable.this) {
                    // The list is copied under the lock so a callback can add or remove observers
                    // without a ConcurrentModificationException, and the callbacks themselves run
                    // outside the lock.
                    snapshot = new ArrayList<UserInfoObserver>(observers);
                }
                for (UserInfoObserver observer : snapshot) {
                    observer.onUserInfoChanged(accounts);
                }
            }
        });
    }

    public synchronized void addObserver(UserInfoObserver observer) {
        // Null is ignored, but duplicates are not, so an observer added twice gets each
        // notification twice.
        if (observer != null) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(UserInfoObserver observer) {
        if (observer != null) {
            observers.remove(observer);
        }
    }
}

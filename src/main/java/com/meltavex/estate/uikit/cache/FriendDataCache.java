package com.meltavex.estate.uikit.cache;

import java.util.ArrayList;
import java.util.List;

/** Observers of changes to the friend and block lists. */
public class FriendDataCache {
    private static final FriendDataCache instance = new FriendDataCache();
    private final List<FriendDataChangedObserver> observers = new ArrayList<>();

    public interface FriendDataChangedObserver {
        void onFriendsUpdated(List<String> accounts);

        void onFriendsDeleted(List<String> accounts);

        void onBlackListAdded(List<String> accounts);

        void onBlackListRemoved(List<String> accounts);
    }

    public static FriendDataCache getInstance() {
        return instance;
    }

    public void registerFriendDataChangedObserver(FriendDataChangedObserver o, boolean register) {
        if (register) {
            if (!observers.contains(o)) {
                observers.add(o);
            }
        } else {
            observers.remove(o);
        }
    }

    public void clear() {
        observers.clear();
    }
}

/*
 * Keeps one shared static stack of live BaseActivityV2 instances. Activities add themselves in
 * onCreate and remove themselves in onDestroy, and finishActivity both finishes an activity and
 * drops it from the stack.
 */
package com.meltavex.estate.android.base;

import java.util.Stack;

public class AppManager {
    private static Stack<BaseActivityV2> activityStack;
    private static AppManager instance;

    private  AppManager(){
    }

    /**
     * 单一实例
     */
    public static AppManager getInstance(){
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void removeActivity(BaseActivityV2 activity) {
        if (activity != null) {
            activityStack.remove(activity);
        }
    }
    /**
     * 结束指定的Activity
     */
    public void finishActivity(BaseActivityV2 activity){
        if (activity != null){
            // superFinish is used instead of finish because BaseActivityV2.finish calls back into
            // this method, so going through finish would loop.
            activity.superFinish();
            activityStack.remove(activity);
        }
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(BaseActivityV2 activity){
        // The stack is created lazily on the first add.
        if (activityStack == null) {
            activityStack = new Stack<>();
        }
        activityStack.add(activity);
    }
}

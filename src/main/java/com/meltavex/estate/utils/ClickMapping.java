/*
 * Declares empty view-finder marker types for activities and views, and a reflective click
 * dispatcher. When ClickHandler serves as the InvocationHandler behind a View.OnClickListener
 * proxy, it looks up the clicked view's id in methodsById and calls the mapped method on target.
 */
package com.meltavex.estate.utils;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.HashMap;

public final class ClickMapping {

    public interface FindViewAbility<T> {
    }

    /**
     * The interface list a dynamic OnClickListener proxy would implement.
     */
    private static final Class[] clickListenerClasses = new Class[]{View.OnClickListener.class};

    static final FindViewAbility<Activity> activityFinder = new FindViewAbility<Activity>() {
    };
    static final FindViewAbility<View> viewFinder = new FindViewAbility<View>() {
    };

    /**
     * 按View id把点击事件分发到目标对象对应的方法
     */
    static class ClickHandler<T> implements InvocationHandler {
        T target;
        HashMap<Integer, Method> methodsById;

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            View view = (View) args[0];
            int id = view.getId();
            // Clicks on unmapped ids are ignored, and returning null suits onClick's void return
            // type.
            if (!methodsById.containsKey(view.getId())) {
                return null;
            }
            Method m = methodsById.get(id);
            m.setAccessible(true);
            // A mapped method with one parameter receives the clicked view. Any other is called
            // with no arguments.
            if (m.getParameterTypes().length == 1) {
                m.invoke(target, args);
            } else { // 0
                m.invoke(target);
            }
            return null;
        }
    }
}

/*
 * Base for renderers that build a row view from an event list and can report the event class they
 * were declared with.
 */
package com.meltavex.estate.android.view.recyclerView;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 适配器view显示事件
 */

public abstract class RvEventRender<T extends RvEvent> {

    /**
     * 获取本类对应的Event泛型对象
     */
    public Class<T> getEventClass() {
        // Reads the direct superclass's type argument, so a subclass declared as extends
        // RvBaseEventRender<Foo> returns Foo; one without a concrete argument fails at the casts.
        Type superclass = getClass().getGenericSuperclass();
        ParameterizedType ptype = (ParameterizedType) superclass;
        Type[] params = ptype.getActualTypeArguments();
        return (Class<T>) params[0];
    }

    public abstract View bindView(View view, int index, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, ArrayList<T> items);

}

/*
 * Fragment base class for a swipe-enabled ExpandableListView screen. Once the view is created,
 * setupList asks the subclass's initAdapter to build adapter, handler and expandableListView, then
 * registers this fragment as the handler's action listener and as the adapter's group, child and
 * mark listener. It then builds the ItemExpListManager from the handler. Lifecycle hooks start
 * shake detection when the page becomes visible, stop it when entering starts, and release the
 * manager on destroy, each guarded against a manager that was never created.
 */
package com.meltavex.estate.android.widget.std;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.widget.swipetodelete.explist.ItemExpListManager;
import com.meltavex.estate.android.widget.swipetodelete.explist.LineItemBaseExpListAdapter;

/**
 * 使用该基类的Fragment须实现 {@link ExpLvBaseFragment#initAdapter} 方法，以提供adapter
 */
public abstract class ExpLvBaseFragment extends BaseFragment implements ItemExpListHandler.IAction,
        LineItemExpListAdapter.ICustomGroup, LineItemExpListAdapter.ICustomItem,
        LineItemBaseExpListAdapter.IMarkListener {
    public LineItemExpListAdapter adapter;
    public ItemExpListManager manager;
    public ItemExpListHandler handler;
    public ExpandableListView expandableListView;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * 初始化adapter，子类必须实现
     */
    public abstract void initAdapter();

    private void setupList() {
        // initAdapter must assign handler, expandableListView and adapter, because the next lines
        // dereference all three and throw on null.
        initAdapter();
        handler.setListener(this);
        expandableListView.setAdapter(adapter);
        adapter.setCustomGroupListener(this);
        adapter.setCustomItemListener(this);
        adapter.setMarkListener(this);
        // The manager is built last, so it receives a handler that already has this fragment as
        // listener.
        manager = new ItemExpListManager(getHostActivity(), handler, false);
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if(manager != null)
            manager.stopShakeDetection();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupList();
    }

    @Override
    public void onEnterDestroyed() {
        // The manager is released before the superclass teardown runs.
        if(manager != null)
            manager.release();
        super.onEnterDestroyed();

    }

    @Override
    public void onEnterVisible() {
        super.onEnterVisible();
        if(manager != null)
            manager.startShakeDetection();
    }
}

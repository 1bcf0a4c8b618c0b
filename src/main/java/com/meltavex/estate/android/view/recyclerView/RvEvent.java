package com.meltavex.estate.android.view.recyclerView;

/**
 * 事件接口
 */

public interface RvEvent {}

package com.meltavex.estate.android.transaction.slidingTab;

/**
 * OnTabSelectListener 接口回调函数，当tab被选中或者被选中之后会回调这里的方法。
 */
public interface OnTabSelectListener {
	/**
	 * 当tab被选中
	 * 
	 * @param position
	 */
	void onTabSelected(int position);

	/**
	 * 当tab被选中之后，再次被选中。
	 * 
	 * @param position
	 */
	void onTabReselected(int position);
}

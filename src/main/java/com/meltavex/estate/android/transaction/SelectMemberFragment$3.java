package com.meltavex.estate.android.transaction;

/**
 * Pushes the fragment's current members into its adapter. fragment must be set before run is
 * called.
 */
class SelectMemberFragment$3 implements Runnable {
	SelectMemberFragment fragment;
	
	@Override
	public void run() {
		fragment.adapter.setMembers(fragment.members);
	}
}

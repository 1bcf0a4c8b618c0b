/*
 * Holds parallel lists of states and state names, where State has no members.
 */
package com.meltavex.estate.android.transaction;

import java.util.ArrayList;

public class States {
	class State {

	};

	ArrayList<State> states = new ArrayList<State>();
	ArrayList<String> stateNames = new ArrayList<String>();
}

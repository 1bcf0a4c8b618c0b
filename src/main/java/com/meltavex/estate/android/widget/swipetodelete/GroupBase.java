/*
 * Holds a list group's name and its expanded flag. The constructors without an expanded argument
 * leave the flag false, and the no-argument one also leaves the name null.
 */
package com.meltavex.estate.android.widget.swipetodelete;

public abstract class GroupBase {

	protected String		name;
	protected boolean		expanded;


	public String getName() {
		return name;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	public GroupBase(String name) {
		this.name = name;
	}

	public GroupBase(String name, boolean expanded) {
		super();
		this.name = name;
		this.expanded = expanded;
	}

	public GroupBase() {
	}

}

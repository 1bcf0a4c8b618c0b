/*
 * Pairs each property-alert filter option with a numeric code and a display label; subscribe and
 * unsubscribe use 10 and -10.
 */
package com.meltavex.estate.android.people.model;

public enum AlertEnum {

	WITH_ALERT(1, "With Property Alert"), WITHOUT_ALERT(2,
			"Without Property Alert"),SUBSCRIBE_ALERT(10,"Subscribed"),UNSUBSCRIBE_ALERT(-10,"Unsubscribed");
	public int value;
	public String name;

	private AlertEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}

}

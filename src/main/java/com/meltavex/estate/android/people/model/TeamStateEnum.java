/*
 * Team state codes, each paired with a coarse label ("paying", "cancelled" or "other");
 * getTeamStateStrById turns a raw int code into that label.
 */
package com.meltavex.estate.android.people.model;

/**
 * 团队状态
 *
 */
public enum TeamStateEnum {

	UNPAID(0, "other"), FREE_TRAIL_EXPIRED(2, "other"), PAYING(3, "paying"), CANCELLED(
			4, "cancelled"), PAID_USER(5, "paying"), APP_FREE_TRAIL(6, "other"), APP_FREE_TRAIL_EXPIRED(
			7, "other"), GF_USER(8, "other");

	public int value;

	public String name;

	TeamStateEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}

	/**
	 * Codes 3 and 5 give "paying" and 4 gives "cancelled"; every other value, including unlisted
	 * ones such as 1 or -1, ends on a constant labelled "other".
	 */
	public static String getTeamStateStrById(int teamState) {
		String teamStateStr = null;
		switch (teamState) {
		case 2:
		case 6:
		case 7:
		case 8:
		case 0:
			teamStateStr = UNPAID.name;
			break;

		case 3:
			teamStateStr = PAYING.name;
			break;

		case 4:
			teamStateStr = CANCELLED.name;
			break;

		case 5:
			teamStateStr = PAID_USER.name;
			break;

		default:
			teamStateStr = GF_USER.name;
			break;
		}

		return teamStateStr;
	}
}

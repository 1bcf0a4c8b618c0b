/*
 * Team type codes with display labels; getTeamTypeStrById turns a raw int into a label, giving
 * "customized agent" for 1, "lender" for 2 and "agent" for 0 or any other code such as 7.
 */
package com.meltavex.estate.android.people.model;

/**
 * 团队类型
 * 
 */
public enum TeamTypeEnum {

	AGENT(0, "agent"), CUSTOMIZED_AGENT(1, "customized agent"), LENDER(2,
			"lender");

	public int value;

	public String name;

	TeamTypeEnum(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public static String getTeamTypeStrById(int teamType) {
		String teamTypeStr = null;
		switch (teamType) {
		case 1:
			teamTypeStr = CUSTOMIZED_AGENT.name;
			break;

		case 2:
			teamTypeStr = LENDER.name;
			break;

		case 0:
		default:
			teamTypeStr = AGENT.name;
			break;
		}

		return teamTypeStr;
	}
}

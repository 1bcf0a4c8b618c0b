package com.meltavex.estate.uikit.session.enums;

/**
 * Callers compare ordinal() values against session types, so the declaration order sets each code.
 */
public enum ChatSessionEnum {
    /**
     * 0. unknown type
     * 1. team messages: team messages within agent team. (agent_to_agent)
     * 2. lead messages: single chat messages between agent and lead. (agent_to_lead)
     * 3. team message: team group chat messages. (agents_group)
     * 4. agent to lead messages: messages send to many leads.(agent_to_leads)
     */
    UNKNOWN,
    AGENT_TO_AGENT,
    AGENT_TO_LEAD,
    AGENTS_GROUP,
    AGENT_TO_LEADS,
}

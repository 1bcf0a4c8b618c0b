/*
 * Serializable pair of an agent id and name, with a fixed serialVersionUID for stable
 * serialization.
 */
package com.meltavex.estate.android.people.lead.detail;

import java.io.Serializable;

public class AtAgentBean implements Serializable {
    private static final long serialVersionUID = -3801119424911671141L;
    public String agentId;
    public String agentName;
}

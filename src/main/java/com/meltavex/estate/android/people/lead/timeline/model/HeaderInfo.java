/*
 * Carries header data for a lead: the lead and user ids, the first, last and full names, the
 * listing type, the score and the tags.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

import java.util.ArrayList;

public class HeaderInfo {
    public long leadId;
    public long leadUserId;
    public String firstName;
    public String lastName;
    public String name;
    public int leadListingType;
    public int score;
    public ArrayList<String> tags;

    /**
     * Quotes the string fields but prints the ids, type, score and tag list raw; a null tags list
     * prints as null.
     */
    @Override
    public String toString() {
        return "HeaderInfo{" +
                "leadId=" + leadId +
                ", leadUserId=" + leadUserId +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", name='" + name + '\'' +
                ", leadListingType=" + leadListingType +
                ", score=" + score +
                ", tags=" + tags +
                '}';
    }
}

/*
 * Defines the door-knock lead statuses and translates between them and the three forms the rest of
 * the app uses: the integer value, the server's visit-type text, and Android drawable and color
 * resources for map markers, clusters and list dots. ALL serves as a filter meaning every status
 * and as the fallback result of both lookup methods. Each resource mapper is a switch whose
 * unmatched cases fall through to the not-interested resource, so a constant added without a case
 * gets that look.
 */
package com.meltavex.estate.android.doorknock.model;

import com.meltavex.estate.android.R;

public enum LeadStatus {
    ALL(0,"All"),
    NOT_VISITED(1,"Not Visited"),
    NOT_HOME(2,"Not Home"),
    NOT_INTERESTED(3,"Not Interested"),
    NURTURING(4,"Nurturing"),
    YOUR_LEAD(5,"Your Lead")
    ;
    /**
     * Numeric code; getLeadStatusByValue inverts it, so the two must stay in step.
     */
    private int value;
    /**
     * Display label returned by getName; it is separate from the built-in name(), which gives the
     * constant's identifier such as "NOT_VISITED".
     */
    private String name;

    LeadStatus(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    /**
     * Any value other than 1 to 5, including 0 and negatives, gives ALL; for example 6 maps to
     * ALL.
     */
    public static LeadStatus getLeadStatusByValue(int status){
        switch (status){
            case 1:
                return NOT_VISITED;
            case 2:
                return NOT_HOME;
            case 3:
                return NOT_INTERESTED;
            case 4:
                return NURTURING;
            case 5:
                return YOUR_LEAD;
            default:
                return ALL;
        }
    }

    /**
     * Only the four listed labels map to a status; any other text, including "Your Lead", gives
     * ALL. A null argument throws NullPointerException, because a Java switch on a string
     * dereferences it.
     */
    public static LeadStatus getLeadStatusByServerField(String visitType) {
        switch (visitType) {
            case "Not Visited":
                return NOT_VISITED;
            case "Not Home":
                return NOT_HOME;
            case "Not Interested":
                return NOT_INTERESTED;
            case "Nurturing":
                return NURTURING;
        }
        return ALL;
    }

    /**
     * Inverse of getLeadStatusByServerField for four statuses; ALL and YOUR_LEAD have no server
     * text and give null.
     */
    public static String getServerFieldByLeadStatus(LeadStatus status) {
        switch (status) {
            case NOT_VISITED:
                return "Not Visited";
            case NOT_HOME:
                return "Not Home";
            case NURTURING:
                return "Nurturing";
            case NOT_INTERESTED:
                return "Not Interested";
        }
        return null;
    }

    /**
     * Labels for choosing a status, in the order not visited, not home, not interested, nurturing;
     * ALL and YOUR_LEAD are left out.
     */
    public static String[] getLeadStatusExceptAll() {
        return new String[]{NOT_VISITED.name, NOT_HOME.name,
                NOT_INTERESTED.name, NURTURING.name};
    }

    /**
     * NOT_INTERESTED and ALL both fall through to the not-interested marker.
     */
    public static int getLeadStatusMarkerIconBigger(LeadStatus status) {
        switch (status) {
            case NOT_VISITED:
                return R.drawable.marker_lead_status_not_visited_bigger;
            case NOT_HOME:
                return R.drawable.marker_lead_status_not_home_bigger;
            case NURTURING:
                return R.drawable.marker_lead_status_nurturing_bigger;
            case YOUR_LEAD:
                return R.drawable.marker_lead_status_your_lead_bigger;
        }
        return R.drawable.marker_lead_status_not_interested_bigger;
    }

    public static int getLeadStatusMarkerIcon(LeadStatus status) {
        switch (status) {
            case NOT_VISITED:
                return R.drawable.marker_lead_status_not_visited;
            case NOT_HOME:
                return R.drawable.marker_lead_status_not_home;
            case NURTURING:
                return R.drawable.marker_lead_status_nurturing;
            case YOUR_LEAD:
                return R.drawable.marker_lead_status_your_lead;
        }
        return R.drawable.marker_lead_status_not_interested;
    }

    /**
     * Same fallthrough as the marker icons: NOT_INTERESTED and ALL share the not-interested color.
     */
    public static int getLeadStatusColor(LeadStatus status) {
        switch (status) {
            case NOT_VISITED:
                return R.color.lead_status_not_visited;
            case NOT_HOME:
                return R.color.lead_status_not_home;
            case NURTURING:
                return R.color.lead_status_not_nurturing;
            case YOUR_LEAD:
                return R.color.lead_status_your_lead;
        }
        return R.color.lead_status_not_interested;
    }

    /**
     * Unlike the marker mappers, ALL has its own cluster icon; only NOT_INTERESTED reaches the
     * default.
     */
    public static int getLeadStatusClusterIcon(LeadStatus status) {
        switch (status) {
            case NOT_VISITED:
                return R.drawable.cluster_lead_status_not_visited;
            case NOT_HOME:
                return R.drawable.cluster_lead_status_not_home;
            case NURTURING:
                return R.drawable.cluster_lead_status_nurturing;
            case YOUR_LEAD:
                return R.drawable.cluster_lead_status_your_lead;
            case ALL:
                return R.drawable.cluster_lead_status_all;
        }
        return R.drawable.cluster_lead_status_not_interested;
    }

    /**
     * YOUR_LEAD has no dot of its own, so it shares the not-interested dot with NOT_INTERESTED and
     * ALL.
     */
    public static int getLeadStatusDot(LeadStatus status) {
        switch (status) {
            case NOT_VISITED:
                return R.drawable.dot_knock_door_not_visited;
            case NOT_HOME:
                return R.drawable.dot_knock_door_not_home;
            case NURTURING:
                return R.drawable.dot_knock_door_nurturing;
        }
        return R.drawable.dot_knock_door_not_interested;
    }
}

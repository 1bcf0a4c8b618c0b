package com.meltavex.estate.android.network.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains detailed information about smart plan
 */
public class SmartPlanPack implements Serializable {

    /**
     * Keep this value fixed. Serialized copies carry it, and reading one back after it changes
     * fails with InvalidClassException. Every element of planStepPackList must also be
     * serializable, or writing the pack fails.
     */
    private static final long serialVersionUID = 849536911165243959L;
    /**
     * smart plan library id, this field has data only when smart plan is from library
     */
    private long libraryId;
    /**
     * smart plan category, 1:flow, 2:nurture
     */
    private int category;
    /**
     * 0 - security level is not open,1 - access
     */
    private int accessFlag;

    private String name;

    private long id;

    private int state;
    /**
     * lead types list, customer is 0, vendor is 1
     */
    private List<Integer> leadTypes = new ArrayList<>();
    /**
     * number of lead source id
     */
    private List<Long> sourceIdList = new ArrayList<>();
    /**
     * number of open pipeline id
     */
    private List<Long> pipelineIdList = new ArrayList<>();

    /**
     * Like the other lists in this class, it starts empty, so its getter returns a list rather
     * than null unless something later assigns null.
     */
    private List<Long> groupIdList = new ArrayList<>();
    /**
     * plan step list
     */
    private List<PlanStepPack> planStepPackList = new ArrayList<>();
    /**
     * The name of the custom field
     */
    private String customFieldName;
    /**
     * 0:plan for lead 1:plan for property
     */
    private long forType=7;
    /**
     * is this smart plan a system smart plan.
     */
    private boolean systemFlag;
    /**
     * recurring mode 0: no recurring;1: recurring by lead activity;2: recurring by time based
     */
    private int recurringType;
    /**
     * step when enter this smart plan
     */
    private int steps;
    /**
     * 1: creator 2: lead
     */
    private int timeBasedType;
    /**
     * specific day of every month
     * 0: no specific day
     */
    private int specificMonth;
    /**
     * specific day of week 0-6:day of week 7: day of month
     */
    private int specificDay;
    /**
     * limit recurring times,default is 1 (-1 means no limit)
     */
    private int recurringTimes = 1;
    /**
     * 0 : no withdraw 1 : withdraw when lead unqualified 2 : withdraw when lead qualified 3 : withdraw when lead inactive 4 : withdraw when lead finished all plan steps
     */
    @Deprecated
    private long pauseCondition;
    /**
     * smart plan tags
     */
    private List<Long> tags = new ArrayList<>();
    private List<String> propertyTypes = new ArrayList<>();
    private List<String> timeFrames = new ArrayList<>();
    private List<String> contactWay = new ArrayList<>();
    private List<String> leadActivities = new ArrayList<>();
    private String withAgent;
    private String withLender;
    private int visitSitePeriod;
    private String scenario;
    private int contactPeriod;
    private String visitSiteType;
    private String contacted;
    private long creatorId;

    private long useCount;

    private long teamId;
    private boolean customFieldDeleted;
    private long customFieldId;
    private int duration;

    /**
     * Both score bounds start at -1 rather than 0, so an unassigned bound can be told apart from
     * an explicit score of 0.
     */
    private int leadScoreMin = -1;
    private int leadScoreMax = -1;
    /**
     * lead type
     */
    @Deprecated
    private int leadType;

    /**
     * The class has no setters. Apart from reflection, its state changes only through the lists
     * the getters hand out.
     */
    public int getAccessFlag() {
        return accessFlag;
    }

    public int getCategory() {
        return category;
    }

    public int getContactPeriod() {
        return contactPeriod;
    }

    /**
     * Returns the live list, not a copy, so adding to or clearing it changes this pack.
     */
    public List<String> getContactWay() {
        return contactWay;
    }

    public String getContacted() {
        return contacted;
    }

    public long getCreatorId() {
        return creatorId;
    }

    public long getCustomFieldId() {
        return customFieldId;
    }

    public String getCustomFieldName() {
        return customFieldName;
    }

    public int getDuration() {
        return duration;
    }

    public long getForType() {
        return forType;
    }

    public List<Long> getGroupIdList() {
        return groupIdList;
    }

    public long getId() {
        return id;
    }

    public List<String> getLeadActivities() {
        return leadActivities;
    }

    public int getLeadScoreMax() {
        return leadScoreMax;
    }

    public int getLeadScoreMin() {
        return leadScoreMin;
    }

    public int getLeadType() {
        return leadType;
    }

    public List<Integer> getLeadTypes() {
        return leadTypes;
    }

    public long getLibraryId() {
        return libraryId;
    }

    public String getName() {
        return name;
    }

    public long getPauseCondition() {
        return pauseCondition;
    }

    public List<Long> getPipelineIdList() {
        return pipelineIdList;
    }

    /**
     * The step list is returned as is. Changes made by the caller alter the steps this pack holds
     * and the steps written when it is serialized.
     */
    public List<PlanStepPack> getPlanStepPackList() {
        return planStepPackList;
    }

    public List<String> getPropertyTypes() {
        return propertyTypes;
    }

    public int getRecurringTimes() {
        return recurringTimes;
    }

    public int getRecurringType() {
        return recurringType;
    }

    public String getScenario() {
        return scenario;
    }

    public List<Long> getSourceIdList() {
        return sourceIdList;
    }

    public int getSpecificDay() {
        return specificDay;
    }

    public int getSpecificMonth() {
        return specificMonth;
    }

    public int getState() {
        return state;
    }

    public int getSteps() {
        return steps;
    }

    public List<Long> getTags() {
        return tags;
    }

    public long getTeamId() {
        return teamId;
    }

    public int getTimeBasedType() {
        return timeBasedType;
    }

    public List<String> getTimeFrames() {
        return timeFrames;
    }

    public long getUseCount() {
        return useCount;
    }

    public int getVisitSitePeriod() {
        return visitSitePeriod;
    }

    public String getVisitSiteType() {
        return visitSiteType;
    }

    public String getWithAgent() {
        return withAgent;
    }

    public String getWithLender() {
        return withLender;
    }

    public boolean isCustomFieldDeleted() {
        return customFieldDeleted;
    }

    public boolean isSystemFlag() {
        return systemFlag;
    }

}

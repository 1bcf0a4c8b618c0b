/*
 * Represents one lead timeline entry as a type code, a timestamp, content, shared commonData and
 * one object field for each kind of event payload. The primitive type and timestamp default to 0,
 * and every object field stays null unless filled. This class does not link any type value to a
 * payload field, so code that switches on type must null-check the payload it reads.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class LeadTimeLineModel {



    /**
     * An integer kind code; nothing here checks that it matches the payload field that is filled.
     */
    public int type;
    public long timestamp;
    public String content;
    public CommonData commonData;
    public EmailModel email;
    public TaskModel task;
    public SiteModel site;
    public AppointmentModel appointment;
    public NoteModel note;
    public DripMailSetModel dripMailSet;
    public DripMailSentModel dripMailSent;
    public AlertPropertyModel alertProperty;
    public ActionPlanAdd actionPlanAdd;
    public TeamEmailChangeModel teamEmailChange;
    public AssignModel assign;
    public SlyBroadcastModel slyBroadcast;
    public RecordModel record;
    public RoutingAssignedModel routingAssigned;
    public DripMailChangeModel dripMailChange;
    public CallModel call; // call type
    public DocumentModel document;
    public BrokerMintModel brokerMint;
    public TouchEndRouting touchEndRouting;
    public SiteOptionModel siteOption;
    public LeadFromSourceModel leadFromSource;
    public SmartPlanModel smartPlan;
    public AIAssistantModel aiAssistant;
    public TransactionBean transaction;
    public UseCalculatorBean useCalculator;
    public LeadPropertyTimelineModel leadPropertyTimeline;
    public LandingPageModel landingPage;
    public DripPlanSubscribeModel dripPlanSubscribe;
    public LeadToTrackingNumberTextModel leadToTrackingNumberText;
    public EmailReadModel emailRead;
    public AsmSubscribeModel asmSubscribe;
    public ChatContentBean chatContent;
    public SubmitInfoModel submitInfo;
    public AssignVendor assignVendor;
    public IsaTimelineModel isaTimeline;
    public LeadToAdTrackingNumberIBCallModel leadToAdTrackingNumberIBCall;
    public ClearLenderBean clearLender;

}

/*
 * Holds the fields of an AI assistant timeline entry: a question and answer, a title and content,
 * and the lead and agent names. Some accessors are renamed: getSenderName returns the agentName
 * field, and getSenderType returns the isAiLaunch string.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class AIAssistantModel {

    private String question;
    private String answer;
    private String title;
    private String content;
    private String leadName;
    private String agentName;
    /**
     * Kept as a String, not a boolean; setIsAiLaunch stores it and getSenderType returns it
     * unchanged.
     */
    private String isAiLaunch;

    public String getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLeadName() {
        return leadName;
    }

    public void setLeadName(String leadName) {
        this.leadName = leadName;
    }

    public String getSenderName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getSenderType() {
        return isAiLaunch;
    }

    public void setIsAiLaunch(String isAiLaunch) {
        this.isAiLaunch = isAiLaunch;
    }
}

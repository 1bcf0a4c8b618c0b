/*
 * Holds public transaction fields: remark, create and update times, amount, id, name, agent and
 * operator user ids, and the previous name.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class TransactionBean {

    public String remark;
    public long createTime;
    public long updateTime;
    public long amount;
    public long transactionId;
    public String transactionName;
    public long agentUserId;
    public long operateUserId;
    public String oldTransactionName;
}

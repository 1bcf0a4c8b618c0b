/*
 * Wraps an array of BrokerMintItem entries; the array is null until it is assigned.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

/**
 * 中介mint数据
 */
public class BrokerMintModel {
    public BrokerMintItem[] items;
}

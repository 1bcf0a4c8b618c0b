/*
 * Carries a vendor's name, email, phone, id, role, company and type, plus a transaction name and
 * id. assignTime and the ids are longs, while the rest are strings.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

public class AssignVendor {

    public String vendorName;
    public long assignTime;
    public String vendorEmail;
    public String vendorPhone;
    public long vendorId;
    public String role;
    public String transactionName;
    public long transactionId;
    public String companyName;
    public String vendorType;
}

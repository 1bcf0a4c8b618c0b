/*
 * Lists user types, each pairing a numeric code with a display name, plus static predicates that
 * classify a raw int code.
 */
package com.meltavex.estate.im.main.model;

public enum ExtensionUserType {
    OTHER(-1, "Other"),
    AGENT(0, "Agent"),
    BROKER(3, "Broker"),
    BUYER(5, "Buyer"),
    SELLER(6, "Seller"),
    LENDER(10,"Lender"),
    PLENDER(12,"PLender"),
    VISITOR(13,"Visitor");
    public int value;
    public String name;

    ExtensionUserType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getValue(){
        return this.value;
    }

    public static boolean isLeadType(int i){
        // Only codes 5 and 6 count as leads.
        return i == BUYER.getValue() || i == SELLER.getValue();
    }

    public static boolean isAgent(int i){
        return i == AGENT.getValue();
    }

    public static boolean isVisitor(int i){
        return i == VISITOR.getValue();
    }

    public static boolean showAgent(int i){
        // Returns true for codes -1, 0, 3, 10 and 12; the buyer, seller and visitor codes and
        // unknown codes such as 7 return false.
        return i == OTHER.getValue() || i == AGENT.getValue() || i == BROKER.getValue() || i == AGENT.getValue() || i == LENDER.getValue() || i == PLENDER.getValue();
    }
}

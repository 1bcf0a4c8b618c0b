/*
 * Holds calculator values such as annual income, down payment, home price and loan term, all as
 * strings; @Keep guards the class from shrinking.
 */
package com.meltavex.estate.android.people.lead.timeline.model;

import androidx.annotation.Keep;

@Keep
public class UseCalculatorBean {

    public String affordableHomePrice;
    public String annualIncome;
    public String downPayment;
    public String homePrice;
    public String loanTerm;
    public String otherMonthyDebts;
}

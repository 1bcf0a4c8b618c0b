/*
 * Serializable form data for a lead, holding name, phone, email, lead id and a questionnaire, with
 * source preset to "App".
 */
package com.meltavex.estate.android.login;

import java.io.Serializable;

public class BasicCollectBean implements Serializable {
    private static final long serialVersionUID = 7339999225725407255L;

    public String source = "App";

    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    public long leadId;

    public Questionnaire questionnaire = new Questionnaire();
}

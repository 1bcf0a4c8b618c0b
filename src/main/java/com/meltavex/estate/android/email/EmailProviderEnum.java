/*
 * Email providers, each carrying a numeric value and a lowercase name; AWS uses 100 while the
 * others use 1 to 4.
 */
package com.meltavex.estate.android.email;

public enum EmailProviderEnum {
    GOOGLE(1, "google"),
    YAHOO(2, "yahoo"),
    EXCHANGE(3, "exchange"),
    DEFAULT(4, "default"),
    AWS(100, "aws");


    public int value;
    public String name;
    EmailProviderEnum(int value, String name) {
        this.value = value;
        this.name = name;
    }

}

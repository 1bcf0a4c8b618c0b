/*
 * Serializable, read-only pair of a decision id and a title, exposed through getters with no
 * setters in this class.
 */
package com.meltavex.estate.android.network.entity;

import java.io.Serializable;

public class Decision implements Serializable
{
    private static final long serialVersionUID = 1592411480569748486L;
    private long id;
    private String title;
    
    public long getId() {
        return id;
    }
    
    public String getTitle() {
        return title;
    }
}

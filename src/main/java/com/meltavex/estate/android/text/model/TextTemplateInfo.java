/*
 * Data record for a text template, Serializable so it can travel as an Intent extra, as
 * TextSettingAdapter sends it.
 */
package com.meltavex.estate.android.text.model;

import java.io.Serializable;

public class TextTemplateInfo implements Serializable {
    private static final long serialVersionUID = -1218655653488226273L;
    public long id;
    public String smsName;
    public String smsContent;
    public long updateTime;
}

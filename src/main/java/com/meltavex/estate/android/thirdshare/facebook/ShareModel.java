/*
 * Serializable link-share fields, passed in the "bean" intent extra; each starts as an empty
 * string.
 */
package com.meltavex.estate.android.thirdshare.facebook;

import java.io.Serializable;

public class ShareModel implements Serializable {
    public String contentUrl = "";
    public String title = "";
    public String imgUrl = "";
    public String description = "";
}

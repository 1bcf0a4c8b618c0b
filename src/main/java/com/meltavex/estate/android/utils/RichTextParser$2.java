package com.meltavex.estate.android.utils;

import android.content.Context;
import android.view.View;

class RichTextParser$2 implements View.OnClickListener {
    String url;
    Context context;
 /**
  * url and context must be set before the view can be clicked.
  */
 public void onClick(View v) {
     Methods.openWebUrl(url,context);
 }
}

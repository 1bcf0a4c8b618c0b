package com.meltavex.estate.android.utils;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

class RichTextParser$1 implements View.OnClickListener {
    URLSpan span;
    Context context;
 /**
  * span and context must be set before the view can be clicked.
  */
 public void onClick(View v) {
     Methods.openWebUrl(span.getURL(),context);
 }
}

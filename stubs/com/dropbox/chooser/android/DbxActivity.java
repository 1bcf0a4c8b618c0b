// Stand-in for Dropbox Chooser (not served): the picker screen. It has no Dropbox behind it, so it
// answers "no pick" unless a pick was set beforehand with setNextPick (url, name, size extras).
package com.dropbox.chooser.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DbxActivity extends Activity {

    private static Intent nextPick;

    /** The file the next launch returns; null returns no pick. */
    public static void setNextPick(String url, String name, long size) {
        Intent data = new Intent();
        data.putExtra("url", url);
        data.putExtra("name", name);
        data.putExtra("size", size);
        nextPick = data;
    }

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, DbxActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (nextPick != null) {
            setResult(RESULT_OK, nextPick);
            nextPick = null;
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

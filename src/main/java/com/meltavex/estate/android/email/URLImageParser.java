/*
 * Supplies images while Html text is parsed into an EditText: each image source gets an empty
 * placeholder drawable at once, while a background task downloads the real image and later puts it
 * inside that placeholder. When the download ends, the placeholder takes the image's size, the
 * EditText is redrawn and made taller by the image's height, and ellipsizing is turned off. A
 * download or decode failure yields a bundled fallback image instead, so a failed load still shows
 * a picture.
 */
package com.meltavex.estate.android.email;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.EditText;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
    Context context;
    EditText editText;
    public URLImageParser(EditText editText, Context context) {
        this.context = context;
        this.editText = editText;
    }

    @Override
    public Drawable getDrawable(String source) {
        // Handed back empty; it draws nothing until onPostExecute sets its inner drawable.
        URLDrawable urlDrawable = new URLDrawable();

        // load the actual image in the background
        ImageGetterAsyncTask asyncTask= new ImageGetterAsyncTask(urlDrawable);

        asyncTask.execute(source);

        // return reference to URLDrawable where I will change with actual image from
        // the src tag
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable drawable;

        public ImageGetterAsyncTask(URLDrawable drawable) {
            this.drawable = drawable;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        /**
         * Each drawable returned gets bounds equal to its intrinsic size, because a drawable with
         * empty bounds draws nothing.
         */
        public Drawable fetchDrawable(String urlString) {
            Drawable defaultDrawable = EstateApplication.getContext().getResources().getDrawable(R.drawable.def_email_gif_download_fail);
            defaultDrawable.setBounds(0, 0, defaultDrawable.getIntrinsicWidth(), defaultDrawable.getIntrinsicHeight());
            InputStream stream = null;
            try {
                URL url = new URL(urlString);
                stream = url.openStream();
                Drawable drawable = Drawable.createFromResourceStream(context.getResources(), null, stream, "src", null);
                if(drawable != null) {
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    return drawable;
                } else {
                    return defaultDrawable;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return defaultDrawable;
            } finally {
                // The stream is closed whether decoding worked or not, and an error while closing
                // is ignored.
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(Drawable result) {
            if (result!=null) {
                // The placeholder's own bounds must change as well, since the text layout measures
                // the placeholder, not the drawable inside it.
                drawable.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
                drawable.innerDrawable = result;
                editText.invalidate();
                // Height grows by each image that arrives, so three images 100 pixels tall add 300
                // pixels.
                editText.setHeight(editText.getHeight() + result.getIntrinsicHeight());
                editText.setEllipsize(null);
            }
        }
    }
}

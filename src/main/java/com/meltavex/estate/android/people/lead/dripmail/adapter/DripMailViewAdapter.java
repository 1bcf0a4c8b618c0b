/*
 * Pages through drip messages in a ViewPager, one page per message, with the subject in bold and
 * the HTML body in a WebView. The constructor copies the given list, so the page count stays fixed
 * for this adapter. instantiateItem builds and attaches a fresh page for each position and
 * destroyItem removes it. The page view itself is the key object that isViewFromObject compares.
 */
package com.meltavex.estate.android.people.lead.dripmail.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.dripmail.model.DripMail;
import com.meltavex.estate.utils.WebViewUtil;

import java.util.ArrayList;

public class DripMailViewAdapter extends PagerAdapter {

    private ArrayList<DripMail> mails;
    private Context context;

    public DripMailViewAdapter(Context context, ArrayList<DripMail> mails) {
        super();

        this.context = context;

        this.mails = new ArrayList<>();
        if (mails != null) {
            this.mails.addAll(mails);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        if (mails == null) {
            return 0;
        }

        return mails.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View convertView = View.inflate(context, R.layout.drip_email_content_layout, null);

        // For an out-of-range position the page is still added, just empty, so the container and
        // key stay consistent.
        if (convertView != null && mails != null && position >= 0 && position < mails.size()) {
            TextView titleTv = (TextView) convertView.findViewById(R.id.email_title_tv);

            WebView contentTv = (WebView) convertView.findViewById(R.id.email_content_tv);

            // Link handling is set on the WebView before any content loads.
            WebViewUtil.setLinkHandler(context,contentTv);

            DripMail drip = mails.get(position);

            if (titleTv != null) {
                titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                titleTv.setText(!TextUtils.isEmpty(drip.subject) ? drip.subject : "No Subject");
            }

            if (contentTv != null) {
                // The body is loaded as HTML text with a null base URL and UTF-8 encoding.
                contentTv.loadDataWithBaseURL(null, drip.content, "text/html", "utf-8", null);
            }
        }
        container.addView(convertView);
        return convertView;
    }
}

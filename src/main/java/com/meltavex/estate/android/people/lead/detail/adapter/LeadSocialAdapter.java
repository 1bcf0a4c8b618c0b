/*
 * Lists a lead's social network profiles in a ListView. setItems pulls out the type 0 entry, which
 * is not listed. Its name fills in empty names on the other entries and becomes the web page title
 * when a row is tapped. Each row loads the profile icon from its url, with a per-network fallback
 * icon chosen by type, and shows the name when present. Tapping a row that has a url opens it in
 * the in-app web view.
 */
package com.meltavex.estate.android.people.lead.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadSocialInfo;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class LeadSocialAdapter extends BaseAdapter {

    private List<LeadSocialInfo> socialItems = new ArrayList<>();

    /**
     * A single options object is shared by every row. stubImage is fixed here, and getView sets
     * imageOnFail from the row's type just before each load.
     */
    private LoadOptions loadOptions;
    /**
     * The type 0 entry from the last setItems call, or null when none was given. If several are
     * given, the last one wins.
     */
    private LeadSocialInfo headerInfo;

    private LayoutInflater inflater;
    private Context context;

    public LeadSocialAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        loadOptions = new LoadOptions();
        loadOptions.stubImage = R.drawable.default_head_image;
    }

    /**
     * items must not be null, since the for-each loop would throw. Entries of type 0 are held
     * aside, and the rest become the rows.
     */
    public void setItems(List<LeadSocialInfo> items) {
        socialItems.clear();
        headerInfo = null;
        for (LeadSocialInfo item : items) {
            if (item.type == 0) {  // type 0 supplies the default name and is not listed
                headerInfo = item;
            } else {
                socialItems.add(item);
            }
        }
        if (headerInfo != null && !TextUtils.isEmpty(headerInfo.name)) {
            for (LeadSocialInfo childItem : socialItems) {
                if (TextUtils.isEmpty(childItem.name)) {
                    // Writes the fallback name into the caller's own objects, so the change is
                    // visible outside the adapter.
                    childItem.name = headerInfo.name;
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return socialItems.size();
    }

    @Override
    public Object getItem(int position) {
        return socialItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lead_detail_social_network_zone_itemt, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LeadSocialInfo info = socialItems.get(position);
        // Types 1 to 5 each pick their network's icon to show if loading the remote icon fails.
        if (info.type == 1) {
            loadOptions.imageOnFail = R.drawable.common_facebook_icon_70_70;
        } else if (info.type == 2) {
            loadOptions.imageOnFail = R.drawable.common_twitter_icon_70_70r;
        } else if (info.type == 3) {
            loadOptions.imageOnFail = R.drawable.common_linkin_icon_70_70;
        } else if (info.type == 4) {
            loadOptions.imageOnFail = R.drawable.common_google_plus_icon_70_70;
        } else if (info.type == 5) {
            loadOptions.imageOnFail = R.drawable.common_pinterest_icon_70_70;
        }
        holder.iconImage.loadImage(info.iconUrl, loadOptions, null);
        if (!TextUtils.isEmpty(info.name)) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.nameText.setText(info.name);

        } else {
            holder.nameText.setVisibility(View.GONE);

        }
        // The last row has no divider.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // A new listener is set on every bind, so a recycled row opens the current item's url.
        View.OnClickListener clickListener = v -> onItemClick(info, v);
        convertView.setOnClickListener(clickListener);
        return convertView;
    }


    /**
     * Does nothing without a url. The page title is the header name when there is one, else the
     * row's own name.
     */
    private void onItemClick(LeadSocialInfo info, View v) {
        if (!TextUtils.isEmpty(info.url)) {
            String name = info.name;
            String url = info.url;
            if (headerInfo != null && !TextUtils.isEmpty(headerInfo.name)) {
                name = headerInfo.name;
            }
            BaseWebViewFragment.openTitledUrl(context, name, url);
        }
    }

    private static class ViewHolder {
        private RoundedImageView iconImage;
        private TextView nameText;
        private View divider;

        public ViewHolder(View convertView) {
            iconImage = (RoundedImageView) convertView.findViewById(R.id.lead_detail_social_head_riv);
            nameText = (TextView) convertView.findViewById(R.id.lead_detail_social_name_tv);
            divider = convertView.findViewById(R.id.divider_line);
        }
    }

}

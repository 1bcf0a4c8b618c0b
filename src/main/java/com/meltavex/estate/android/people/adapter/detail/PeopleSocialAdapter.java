/*
 * Shows a lead's social details in a ListView. Position 0 is a detail row with title, company and
 * an optional background text. Every later position is a profile row with a name, a network icon,
 * an avatar and, when there is a URL, an arrow. Tapping the background text opens
 * PeopleSocialBackgroundFragment with that text. Tapping a profile row that has a URL opens the
 * URL in a titled web view. The detail row is inflated anew on every call and never tagged, so
 * profile rows check the tag's type before reusing a recycled view.
 */
package com.meltavex.estate.android.people.adapter.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.model.PeopleSocialInfo;
import com.meltavex.estate.android.people.ui.detail.PeopleSocialBackgroundFragment;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.webview.BaseWebViewFragment;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

import java.util.List;

public class PeopleSocialAdapter extends BaseAdapter {

    private Context context;
    private List<PeopleSocialInfo> infos;

    public PeopleSocialAdapter(Context context, List<PeopleSocialInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is not called for it.
        if(infos != null) {
            return infos.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The detail row ignores convertView and never sets a tag. If the ListView later hands it
        // back for a profile position, it fails the tag check below and is replaced. Its
        // DetailViewholder lasts only for this call.
        if(position == 0) {
            convertView = inflater.inflate(R.layout.people_social_item_alldetail_layout, null);
            DetailViewholder viewholder = new DetailViewholder();
            viewholder.companyText = (TextView) convertView.findViewById(R.id.people_social_item_detail_company_tv);
            viewholder.titleText = (TextView) convertView.findViewById(R.id.people_social_item_detail_title_tv);
            viewholder.backgroundText = (TextView) convertView.findViewById(R.id.people_social_item_detail_background_tv);
            viewholder.backgroundLayout = (RelativeLayout) convertView.findViewById(R.id.people_social_item_background_rl);
            final PeopleSocialInfo info = infos.get(position);
            // A null first item leaves the freshly inflated detail row showing its layout
            // defaults.
            if(info != null) {
                viewholder.titleText.setText(info.title);
                viewholder.companyText.setText(info.company);
                // A missing or empty background hides the whole background block, not just its
                // text.
                if(info.background == null || info.background.equals("")) {
                    viewholder.backgroundLayout.setVisibility(View.GONE);
                } else {
                    viewholder.backgroundLayout.setVisibility(View.VISIBLE);
                    viewholder.backgroundText.setText(info.background);
                    viewholder.backgroundText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PeopleSocialBackgroundFragment.open(context, info.background);
                        }
                    });
                }
            }
        } else {
            final PeopleSocialInfo info = infos.get(position);
            SocialViewHolder holder = null;
            // the recycled view may be the untagged detail row
            if(convertView == null || !(convertView.getTag() instanceof SocialViewHolder)) {
                convertView = inflater.inflate(R.layout.people_social_item_layout, null);
                holder = new SocialViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.people_social_item_name);
                holder.avatar = (RoundedImageView) convertView.findViewById(R.id.people_social_item_riv);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.people_social_item_type_icon_iv);
                holder.arrowIcon = (ImageView) convertView.findViewById(R.id.people_social_right_arrow_icon);
                convertView.setTag(holder);
            } else {
                holder = (SocialViewHolder) convertView.getTag();
            }
            
            // The empty listener replaces any listener left from an earlier binding of this
            // recycled view, so tapping a row without a URL does nothing.
            if(info.url == null || info.url.equals("")) {
                holder.arrowIcon.setVisibility(View.GONE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder.arrowIcon.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // info is captured on each bind, so the tap opens the URL of the profile
                        // now in this row, with its name as the title.
                        BaseWebViewFragment.openTitledUrl(context, info.name, info.url);
                    }
                });
            }
            
            holder.nameText.setText(info.name);
            setSocialIcon(holder, info.type);
            
            // Each bind asks for a 45 dp square avatar and uses the default head image both while
            // loading and when loading fails.
            LoadOptions options = new LoadOptions();
            options.imageOnFail = R.drawable.default_head_image;
            options.stubImage = R.drawable.default_head_image;
            options.setSize(Methods.dpToPx(45), Methods.dpToPx(45));
            holder.avatar.loadImage(info.avatarUrl, options, null);
        }
        
        return convertView;
    }
    
    /**
     * Chooses the Facebook, Twitter or LinkedIn icon by comparing type with each SocailInfoType
     * VALUE. Any other type sets no image, leaving the icon view as it was.
     */
    private void setSocialIcon (SocialViewHolder viewholder, int type) {
        if(type == PeopleSocialInfo.SocailInfoType.FACEBOOK.VALUE) {
            viewholder.typeIcon.setImageResource(R.drawable.common_facebook_icon);
        } else if(type == PeopleSocialInfo.SocailInfoType.TWITTER.VALUE) {
            viewholder.typeIcon.setImageResource(R.drawable.common_twitter_icon);
        } else if(type == PeopleSocialInfo.SocailInfoType.LINKEDIN.VALUE) {
            viewholder.typeIcon.setImageResource(R.drawable.common_linked_in_icon);
        }
    }
    
    /**
     * Views of a profile row, looked up once when the row is inflated and then kept in its tag for
     * reuse.
     */
    private class SocialViewHolder {
        TextView nameText;
        RoundedImageView avatar;
        ImageView typeIcon;
        ImageView arrowIcon;
    }
    
    /**
     * Views of the detail row, created again on every call and never kept in a tag.
     */
    private class DetailViewholder {
        TextView companyText;
        TextView titleText;
        TextView backgroundText;
        RelativeLayout backgroundLayout;
    }

}

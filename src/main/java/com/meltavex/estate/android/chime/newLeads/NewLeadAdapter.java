/*
 * Binds a list of LeadListInfo records to recycled list rows for an Android list adapter.
 * updateLeads copies the caller's list into the adapter's own list and records the sort mode.
 * getView then reads both to fill each row, using the sort mode to decide whether to show
 * alphabetical header keys and which timestamp to print. Rows are reused through a
 * NewLeadViewHolder stored as the view's tag, so each getView pass must set every visibility it
 * depends on rather than assume a fresh layout. colorSlash styles the separators when request
 * lists are joined into one line.
 */
package com.meltavex.estate.android.chime.newLeads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

public class NewLeadAdapter extends BaseAdapter {
    private boolean alphabeticalSort = false;          // 是否按字母排序
    /**
     * The adapter owns this list and updateLeads clears and refills it; only the caller's elements
     * are kept, not the caller's list object.
     */
    private List<LeadListInfo> leads = new ArrayList<LeadListInfo>();

    private LayoutInflater inflater;
    private BaseActivity activity;
    /**
     * LeadSortEnum value from the last updateLeads call; getView uses it to choose which timestamp
     * each row prints, and it is 0 until the first update.
     */
    private int sortType;

    // 姓名旁显示的红色气泡图像。
    private Drawable bubbleDrawable;

    public NewLeadAdapter(BaseActivity context) {
        activity = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bubbleDrawable = activity.getResources().getDrawable(R.drawable.new_lead_red_bubble);
        // setCompoundDrawables draws a Drawable within its own bounds, so the bubble needs
        // explicit bounds, here a square of space_5dp on each side.
        bubbleDrawable.setBounds(0, 0, (int) activity.getResources().getDimension(R.dimen.space_5dp), (int) activity.getResources().getDimension(R.dimen.space_5dp));
    }

    /**
     * 给/加入特定颜色。
     */
    private SpannableString colorSlash(String message) {
        // Colors only the first '/' in the message, with the span covering [i, i+1). Callers pass
        // " / tag", so for " / Pool" the slash at index 1 is grayed, and the spaces and the tag
        // keep the row's text color.
        SpannableString spanstr = new SpannableString(message);
        spanstr.setSpan(new ForegroundColorSpan(EstateApplication.getContext()
                .getResources().getColor(R.color.common_color_b1b5bb)), message.indexOf("/"), message.indexOf("/") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanstr;
    }

    /**
     * Returns the element at that position in the adapter's own list; the index must lie in
     * 0..getCount()-1.
     */
    @Override
    public LeadListInfo getItem(int index) {
        return leads.get(index);
    }

    /**
     * Updates the content of the adapter.
     */
    public void updateLeads(List<LeadListInfo> currentLeads, int sort) {
        // A null list is ignored, so the previous rows, sort mode and alphabetical flag all stay
        // as they were.
        if (currentLeads == null) {
            return;
        }
        // Header keys are shown only in A2Z mode, and getView checks this flag to decide.
        alphabeticalSort = (sort == LeadSortEnum.A2Z.getValue());
        sortType = sort;
        leads.clear();
        // Copies the elements, so later changes to the caller's list do not alter the rows until
        // the next update.
        leads.addAll(currentLeads);

        // Makes the list view ask for its rows again, which calls getView for the visible
        // positions with the new data.
        this.notifyDataSetChanged();
    }

    /*
     * 返回大小
     */
    @Override
    public int getCount() {
        if (leads == null) {
            return 0;
        }
        return leads.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row recycling: convertView is null only when no spare row exists. In that case the
        // layout is inflated and each child view is looked up once and cached in a holder stored
        // as the tag; otherwise the cached holder is reused.
        LeadListInfo leadInfo = leads.get(position);
        NewLeadViewHolder result = null;
        if (convertView == null) {
            // With a null root, the layout_ attributes of the item's root view are not resolved
            // against the list.
            convertView = inflater.inflate(R.layout.list_item_newlead, null);
            result = new NewLeadViewHolder();
            result.nameText = (TextView) convertView
                    .findViewById(R.id.newlead_username);
            result.identityIcon = (ImageView) convertView.findViewById(R.id.newlead_identity);
            result.buyerSellerIcon = (ImageView) convertView.findViewById(R.id.newlead_buyer_and_seller_type);
            result.renterIcon = (ImageView) convertView.findViewById(R.id.newlead_renter_type);
            result.invalidPhoneIcon = (ImageView) convertView.findViewById(R.id.newlead_invalid_phone);
            result.invalidEmailIcon = (ImageView) convertView.findViewById(R.id.newlead_invalid_email);
            result.sourceText = (TextView) convertView.findViewById(R.id.newlead_from);
            result.buyerTagsText = (TextView) convertView.findViewById(R.id.buyer_tags_line);
            result.requirementsText = (TextView) convertView.findViewById(R.id.newlead_requiries);
            result.scoreLayout = (RelativeLayout) convertView.findViewById(R.id.newlead_list_score_layout);
            result.scoreText = (TextView) convertView.findViewById(R.id.newlead_score_text);
            result.registTimeText = (TextView) convertView.findViewById(R.id.newlead_regist_time);
            result.infoNameLayout = (RelativeLayout) convertView.findViewById(R.id.newlead_info_name_relative);
            result.itemLayout = (RelativeLayout) convertView.findViewById(R.id.newlead_list_item_layout);
            result.divisionLine = convertView.findViewById(R.id.item_division_line);
            result.keyText = (TextView) convertView.findViewById(R.id.key_tv);
            result.scanCountText = (TextView) convertView.findViewById(R.id.newlead_scaned_count);
            result.searchCountText = (TextView) convertView.findViewById(R.id.newlead_search_count);
            result.markCountText = (TextView) convertView.findViewById(R.id.newlead_mark_count);
            convertView.setTag(result);

        } else {
            result = (NewLeadViewHolder) convertView.getTag();
        }
        // 分割线，最后一个不显示
        if (position == getCount() - 1) {
            result.divisionLine.setVisibility(View.INVISIBLE);
        } else {
            result.divisionLine.setVisibility(View.VISIBLE);
        }

        // 用户名
        result.nameText.setText(leadInfo.firstName + " " + leadInfo.lastName);
        // 线索来源
        result.sourceText.setText(leadInfo.source);

        if (SettingManager.getInstance().isShowLeadScore()) {

            result.scoreText.setText(String.valueOf(leadInfo.score));
            int roundScore = Math.round(leadInfo.score);

            // Buckets the rounded score into bands of 20: 1–40 gives level 0 or 1, 41–60 gives
            // level 2, 61–80 gives level 3 and 81–100 gives level 4. For example, 45.6 rounds to
            // 46, and (46-1)/20 = 2. Integer division truncates toward zero, so a score of 0 gives
            // (-1)/20 = 0 and also gets the level-1 background.
            int level = (roundScore - 1) / 20;

            switch (level) {
                case 1:
                case 0:
                    result.scoreLayout.setBackgroundResource(R.drawable.newlead_scores_level1);
                    break;

                case 2:
                    result.scoreLayout.setBackgroundResource(R.drawable.newlead_scores_level2);
                    break;

                case 3:
                    result.scoreLayout.setBackgroundResource(R.drawable.newlead_scores_level3);
                    break;

                case 4:
                    result.scoreLayout.setBackgroundResource(R.drawable.newlead_scores_level4);
                    break;
                // Levels above 4, such as a rounded score of 101, set no background, so the row
                // keeps whatever background it had before.
                default:
                    break;

            }
            result.scoreLayout.setVisibility(View.VISIBLE);
        } else {
            result.scoreLayout.setVisibility(View.GONE);
        }
        result.scanCountText.setText(String.valueOf(leadInfo.viewedHouse));
        result.searchCountText.setText(String.valueOf(leadInfo.searchHouse));
        result.markCountText.setText(String.valueOf(leadInfo.favoriteHouse));
        // 2 marks the address invalid (0 normal, 1 not yet verified).
        if (leadInfo.isEmailValid == 2) {
            result.invalidEmailIcon.setVisibility(View.VISIBLE);
        } else {
            result.invalidEmailIcon.setVisibility(View.GONE);
        }
        // Any of these three phone states shows the invalid-phone icon; every other state hides
        // it.
        if (leadInfo.phoneState == LeadPhoneState.BAD.getValue()
                || leadInfo.phoneState == LeadPhoneState.NDCNUM.getValue()
                || leadInfo.phoneState == LeadPhoneState.DNCCONT.getValue()) {
            result.invalidPhoneIcon.setVisibility(View.VISIBLE);
        } else {
            result.invalidPhoneIcon.setVisibility(View.GONE);
        }

        if (leadInfo.hasBubble) {
            // Padding is set only here, and the else branch clears just the drawable.
            result.nameText.setCompoundDrawablePadding((int) activity.getResources().getDimension(R.dimen.space_5dp));
            result.nameText.setCompoundDrawables(bubbleDrawable, null, null, null);
        } else {
            result.nameText.setCompoundDrawables(null, null, null, null);
        }

        // 同一首字母只在第一项显示key
        if (alphabeticalSort && !TextUtils.isEmpty(leads.get(position).key)) {
            if (position > 0 && leads.get(position).key.equals(leads.get(position - 1).key)) {
                result.keyText.setVisibility(View.GONE);
            } else {
                result.keyText.setVisibility(View.VISIBLE);
                result.keyText.setText(leads.get(position).key);

            }
        } else {
            result.keyText.setVisibility(View.GONE);
        }

        // 身份类型图标
        if (leadInfo.leadListingType == LeadTypeEnum.OTHER.getId()){
            result.identityIcon.setVisibility(View.GONE);
            result.buyerSellerIcon.setVisibility(View.GONE);
            result.renterIcon.setVisibility(View.GONE);
        }
        else if(leadInfo.leadListingType == LeadTypeEnum.BUYER.getId()){

            result.identityIcon.setVisibility(View.VISIBLE);
            result.buyerSellerIcon.setVisibility(View.GONE);
            result.renterIcon.setVisibility(View.GONE);
        }
        else if(leadInfo.leadListingType == LeadTypeEnum.SELLER.getId()){
            result.buyerSellerIcon.setVisibility(View.VISIBLE);
            result.identityIcon.setVisibility(View.GONE);
            result.renterIcon.setVisibility(View.GONE);
        }
        else if(leadInfo.leadListingType == LeadTypeEnum.RENTER.getId()){
            result.identityIcon.setVisibility(View.GONE);
            result.buyerSellerIcon.setVisibility(View.GONE);
            result.renterIcon.setVisibility(View.VISIBLE);
        }
        else if(leadInfo.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()){

            result.identityIcon.setVisibility(View.VISIBLE);
            result.buyerSellerIcon.setVisibility(View.VISIBLE);
            result.renterIcon.setVisibility(View.GONE);

        }

        // Buyer-and-seller leads use two lines: the buyer requests joined on buyerTagsText, and
        // the first seller request, or a no-listing-address text, on requirementsText.
        if (leadInfo.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
            result.buyerTagsText.setVisibility(View.VISIBLE);
            if (leadInfo.buyerRequests.size() > 0) {
                // The first request is used as it is, even if empty; only later empty entries are
                // skipped. For example, ["3 bed", "", "Pool"] becomes "3 bed / Pool" with a gray
                // slash.
                SpannableStringBuilder sb = new SpannableStringBuilder(leadInfo.buyerRequests.get(0));
                for (int i = 1; i < leadInfo.buyerRequests.size(); i++) {
                    String tag = leadInfo.buyerRequests.get(i);
                    if (!TextUtils.isEmpty(tag)) {
                        sb.append(colorSlash(" / " + tag));
                    }
                }
                result.buyerTagsText.setText(sb);
            } else {
                result.buyerTagsText.setText(activity.getResources().getString(R.string.lead_no_inquiries));
            }
            result.requirementsText.setVisibility(View.VISIBLE);

            // An empty list and an empty first entry both fall back to the no-listing-address
            // text.
            if (leadInfo.sellerRequests.size() > 0) {
                if (!TextUtils.isEmpty(leadInfo.sellerRequests.get(0))) {
                    result.requirementsText.setText(leadInfo.sellerRequests.get(0));
                } else {
                    result.requirementsText.setText(activity.getResources().getString(R.string.lead_no_listing_address));
                }
            } else {
                result.requirementsText.setText(activity.getResources().getString(R.string.lead_no_listing_address));
            }
        } else if (leadInfo.leadListingType == LeadTypeEnum.SELLER.getId()) {
            result.requirementsText.setVisibility(View.VISIBLE);
            result.buyerTagsText.setVisibility(View.GONE);


            // Sellers show only the first request. Unlike the buyer-and-seller case, an empty
            // first entry is shown as empty text.
            if (leadInfo.requests.size() > 0) {
                result.requirementsText.setText(leadInfo.requests.get(0));
            } else {
                result.requirementsText.setText(activity.getResources().getString(R.string.lead_no_listing_address));
            }

        } else {
            // Buyers, renters, other and unknown types show the joined request list on one line
            // and hide the requirements line.
            result.requirementsText.setVisibility(View.GONE);
            result.buyerTagsText.setVisibility(View.VISIBLE);

            if (leadInfo.requests.size() > 0) {
                SpannableStringBuilder sb = new SpannableStringBuilder(leadInfo.requests.get(0));
                for (int i = 1; i < leadInfo.requests.size(); i++) {
                    String tag = leadInfo.requests.get(i);
                    if (!TextUtils.isEmpty(tag)) {
                        sb.append(colorSlash(" / " + tag));
                    }
                }
                result.buyerTagsText.setText(sb);
            } else {
                result.buyerTagsText.setText(activity.getResources().getString(R.string.lead_no_inquiries));
            }
        }

        // 按排序方式显示对应的时间
        long displayTime = 0;
        // Prints the timestamp that matches the active sort, so the visible time follows the
        // list's order. A2Z shows the last-contact time, and an unknown sort falls back to the
        // creation time.
        if (sortType == LeadSortEnum.CreateTime.getValue()) {
            displayTime = leadInfo.createTime;
        } else if (sortType == LeadSortEnum.LastContact.getValue()) {
            displayTime = leadInfo.lastTouch;
        } else if (sortType == LeadSortEnum.A2Z.getValue()) {
            displayTime = leadInfo.lastTouch;
        } else if (sortType == LeadSortEnum.LastActivity.getValue()) {
            displayTime = leadInfo.lastClientTracking;
        } else if (sortType == LeadSortEnum.AssignTime.getValue()) {
            displayTime = leadInfo.assignTime;
        }
        else {
            displayTime = leadInfo.createTime;
        }
        // The count goes before the relative time, joined by a singular or plural resource string:
        // a count of 1 uses newlead_activity_str and 3 uses newlead_activitys_str. With no
        // activity, only the relative time is shown.
        if (leadInfo.activityCount > 0) {
            if (leadInfo.activityCount == 1) {
                result.registTimeText.setText(leadInfo.activityCount
                        + activity.getResources().getString(R.string.newlead_activity_str) + (DateFormat.formatTimeAgo(displayTime)));
            } else {
                result.registTimeText.setText(leadInfo.activityCount
                        + activity.getResources().getString(R.string.newlead_activitys_str) + (DateFormat.formatTimeAgo(displayTime)));
            }

        } else {
            result.registTimeText.setText(DateFormat.formatTimeAgo(displayTime));
        }

        return convertView;
    }

    /**
     * 线索列表界面元素
     */
    public static class NewLeadViewHolder {

        public TextView nameText;
        public ImageView identityIcon;     // 客源的身份图标
        /**
         * Visible for seller and buyer-and-seller leads.
         */
        public ImageView buyerSellerIcon;
        /**
         * Visible only for renter leads.
         */
        public ImageView renterIcon;
        public ImageView invalidPhoneIcon;
        public ImageView invalidEmailIcon;
        public TextView sourceText;                // 客源来源
        public TextView requirementsText;          // 客源的需求，或者卖房子的地址。
        public TextView buyerTagsText;             // 买家的需求列表
        public TextView scoreText;                 // 客源的评分
        public RelativeLayout scoreLayout;         // 放置客源的评分信息，背景随评分等级变化。
        public TextView registTimeText;            // 活跃度信息
        public RelativeLayout infoNameLayout;      // 一行姓名跟其他操作的layout。
        public RelativeLayout itemLayout;
        public TextView keyText;                   // 切换A-Z动作后展示的key值。
        public View divisionLine;                     // listitem最后一条不展示分割线
        public TextView scanCountText;               // 查看房源次数
        public TextView searchCountText;              // 搜索房源次数
        public TextView markCountText;              // 关注房源个数
    }


    /**
     * The id is just the row position, so the same lead gets a different id whenever its position
     * changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Binds a list of leads to reusable list rows. Each row shows the lead's name and listing-type
 * icons, its last-contact icon and time, an optional score with a trend marker, the pipeline
 * stage, the assignee, request summaries, and a one-line strip of source, group and tag labels.
 * setData copies the incoming list and notifies the view. getView reuses each row's ViewHolder and
 * runs the bind helpers in a fixed order. bindLeadType and bindLastTouch return pixel widths that
 * getView subtracts from the screen width to cap the name's width, and bindScore must run before
 * the score/stage container's visibility is read back. joinRequests and ellipsizeText split the
 * usable screen width evenly among a lead's requests and cut each one down with an ellipsis.
 */
package com.meltavex.estate.android.people.adapter;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.people.adapter.detail.LastTouchTypeEnum;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadScoreAnalysisEnum;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.FlowLayout;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.utils.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Lead列表适配器
 */
public class LeadListAdapter extends LeadListBaseAdapter{

    /**
     * Backing list, created on the first setData call. getCount treats null as empty, but getItem
     * and getView need setData to have run first.
     */
    private List<LeadListInfo> leadList;
    private LayoutInflater inflater;
    private BaseActivity activity;
    private Drawable newLeadBubble;
    /**
     * Written by every bindLastTouch call, so these two fields only ever hold the values for the
     * most recently bound row.
     */
    private Drawable lastTouchIcon;
    private String lastTouchText;

    /**
     * Row side padding. It is subtracted twice, once for each side, when the name's maximum width
     * is computed.
     */
    private static final int horizontalPadding = Methods.dpToPx(23);

    public LeadListAdapter(BaseActivity activity) {
        this.activity = activity;
        // The inflater comes from the hosting activity and is reused for every new row.
        inflater = this.activity.getLayoutInflater();
        newLeadBubble = this.activity.getResources().getDrawable(R.drawable.new_lead_red_bubble);
        // Gives the bubble drawable a square size of space_5dp on each side.
        newLeadBubble.setBounds(0, 0,
                (int) this.activity.getResources().getDimension(R.dimen.space_5dp),
                (int) this.activity.getResources().getDimension(R.dimen.space_5dp));
    }

    /**
     * 初始化标签TextView
     *
     * @param name
     * @return
     */
    private TextView createLabel(@NonNull String name, int labelType) {

        // Builds one single-line label for the tag strip. Callers pass labelType 2 for the source,
        // 1 for groups and 3 for tags, and any other value leaves the label with no background
        // drawable.
        TextView textView = new TextView(activity);
        int padding = Methods.dpToPx(6);
        textView.setPadding(padding, 0, padding, 0);
        // Labels have a fixed height of 16dp and a width that wraps the text. The right margin
        // equals the 6dp side padding, which spaces labels apart inside the FlowLayout.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Methods.dpToPx(16)));
        params.setMargins(0, 0, padding, 0);
        textView.setLayoutParams(params);
        // Long label text stays on one line and is cut at the end with an ellipsis instead of
        // wrapping.
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        switch (labelType) {
            case 1:
                textView.setBackgroundResource(R.drawable.lead_list_group_label_bg);
                break;
            case 2:
                textView.setBackgroundResource(R.drawable.lead_list_source_label_bg);
                break;
            case 3:
                textView.setBackgroundResource(R.drawable.lead_list_tag_label_bg);
                break;
        }
        textView.setTextColor(activity.getResources().getColor(R.color.white));
        textView.setTextSize(10f);
        textView.setText(name);
        return textView;
    }

    /**
     * request展示拼接
     *
     * @param requests
     * @return
     */
    private CharSequence joinRequests(List<String> requests) {

        // A null or empty list gives null, and each caller swaps in its own placeholder text for
        // that case.
        if (requests == null || requests.size() <= 0) {
            return null;
        }
        // Every entry, the first included, is trimmed against the full list size, so each one gets
        // an equal share of the width. A null first entry makes the whole result null, even when
        // later entries hold text.
        String allSpendIn = ellipsizeText(requests.get(0), requests.size());
        if (allSpendIn == null) {
            return null;
        }
        SpannableStringBuilder splitRequests = new SpannableStringBuilder(allSpendIn);
        // Later entries that are null or empty are skipped, but they still count toward the size
        // used to divide the width.
        for (int z = 1; z < requests.size(); z++) {
            if (!TextUtils.isEmpty(requests.get(z))) {
                // The separator " / " goes before each later entry. The span over indexes 0 to 2
                // tints only the leading space and slash light grey, and the entry text keeps the
                // view's own color.
                SpannableString spendIn = new SpannableString(" / " + ellipsizeText(requests.get(z), requests.size()));
                spendIn.setSpan(new ForegroundColorSpan(activity.getResources().
                        getColor(R.color.common_color_e1e2e6)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                splitRequests.append(spendIn);
            }
        }
        return splitRequests;
    }

    /**
     * 对request做分割
     *
     * @param requestText
     * @param size
     * @return
     */
    private String ellipsizeText(String requestText, int size) {

        // A null entry passes through as null, which is what lets joinRequests detect a missing
        // first entry.
        if (requestText == null) {
            return null;
        }

        // The usable width is the screen width minus 30dp, split evenly by integer division. size
        // comes from joinRequests after its empty check, so it is at least 1. For example, 990px
        // usable across 3 requests gives each one 330px.
        int width = ((int) Methods.getScreenWidth(activity)
                - Methods.dpToPx(30)) / size;
        // A fresh Paint at 14sp does the measuring, not the paint of the TextView that will show
        // the text.
        Paint mPaint = new Paint();
        mPaint.setTextSize(Methods.spToPx(14));

        StringBuffer spendText = new StringBuffer();
        // Text that already fits in its share is returned unchanged.
        if (mPaint.measureText(requestText) > width) {
            // Grows the prefix one character at a time and measures that prefix with a trailing
            // ellipsis. It stops at the first length that overflows, so only characters whose
            // prefix plus ellipsis still fits are kept. For example, with a 100px share, if
            // "Down…" measures 95px and "Downt…" measures 105px, the result is "Down…".
            for (int z = 1; z <= requestText.length(); z++) {
                String text = requestText.substring(0, z) + "\u2026";
                if (mPaint.measureText(text) > width) {
                    break;
                }
                spendText.append(requestText.charAt(z - 1));
            }
            spendText.append("\u2026");
        } else {
            spendText.append(requestText);
        }
        return spendText.toString();
    }

    /**
     * last touch
     *
     * @param holder
     * @param bean
     * @return
     */
    private int bindLastTouch(@NonNull ViewHolder holder, @NonNull LeadListInfo bean){

        // A lastTouch of zero or less means no contact is recorded. That row gets the unworked
        // icon and the literal text "Unworked".
        if(bean.lastTouch > 0){
            // The icon is chosen by matching lastTouchType against the call, email, chat, message
            // and voice-message enum values. Any other type falls through to the unworked icon but
            // still shows the formatted time.
            if(bean.lastTouchType == LastTouchTypeEnum.Call.getValue()){
                lastTouchIcon = activity.getResources().getDrawable(
                        R.drawable.ic_lead_list_call_selector);
            } else if (bean.lastTouchType == LastTouchTypeEnum.Email.getValue()){
                lastTouchIcon = activity.getResources().getDrawable(
                        R.drawable.ic_lead_list_mail_selector);
            } else if (bean.lastTouchType == LastTouchTypeEnum.Chat.getValue()){
                lastTouchIcon = activity.getResources().getDrawable(
                        R.drawable.ic_lead_list_chat_selector);
            } else if (bean.lastTouchType == LastTouchTypeEnum.Message.getValue()){
                lastTouchIcon = activity.getResources().getDrawable(
                        R.drawable.ic_lead_list_message_selector);
            } else if (bean.lastTouchType == LastTouchTypeEnum.VoiceMessage.getValue()){
                lastTouchIcon = activity.getResources().getDrawable(
                        R.drawable.ic_lead_list_voice_selector);
            } else {
                // 其他类型 都按未处理显示
                lastTouchIcon = activity.getResources().getDrawable(
                        R.drawable.ic_lead_list_unworked_selector);
            }
            // 上次更新时间 这里只做 转换返回的时间值
            lastTouchText = DateFormat.formatChatDate(bean.lastTouch);
        } else {
            lastTouchIcon = activity.getResources().getDrawable(
                    R.drawable.ic_lead_list_unworked_selector);
            lastTouchText = "Unworked";
        }
        // setCompoundDrawables draws a drawable at its own bounds, so the icon is sized to 12dp
        // here before it is attached to the text.
        lastTouchIcon.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));

        holder.updateTimeText.setText(lastTouchText);
        holder.updateTimeText.setCompoundDrawables(lastTouchIcon, null, null, null);
        Paint mPaint = holder.updateTimeText.getPaint();
        // Returns the measured width of the shown text plus a fixed 22dp. getView subtracts this
        // from the space left for the lead's name.
        return (Methods.dpToPx(22) + (int) mPaint.measureText(holder.updateTimeText.getText().toString()));
    }

    /**
     * 分数部分逻辑
     *
     * @param holder
     * @param bean
     */
    private void bindScore(@NonNull ViewHolder holder, @NonNull LeadListInfo bean){

        // When the setting is off, only the visibility changes. The GONE state is read back later
        // in getView to decide whether the score/stage container shows at all.
        if(SettingManager.getInstance().isShowLeadScore()){
            // The stage band from bean.score sets the text color, the star icon and the trend
            // drawable. In each of the four bands the trend follows the sign of increment:
            // positive gives the up arrow, negative the down arrow, and zero the flat marker.
            LeadScoreAnalysisEnum scoreStage = LeadScoreAnalysisEnum.getTypeByLeadScore(bean.score);
            Drawable startDrawable, tendDrawableStart;
            int textColor;
            switch (scoreStage){
                case S_0_TO_40:
                    textColor = activity.getResources().getColor(R.color.common_color_C6C8D1);
                    startDrawable = activity.getResources().getDrawable(
                            R.drawable.ic_score_star_0_40_selector);
                    if (bean.increment > 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_up_arrow_0_40_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else if (bean.increment < 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_down_arrow_0_40_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_ori_0_40_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    }
                    break;
                case S_41_TO_60:

                    textColor = activity.getResources().getColor(R.color.common_color_ffc04c);
                    startDrawable = activity.getResources().getDrawable(
                            R.drawable.ic_score_star_41_60_selector);
                    if (bean.increment > 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_up_arrow_41_60_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else if (bean.increment < 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_down_arrow_41_60_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_ori_41_60_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    }
                    break;
                case S_61_TO_80:

                    textColor = activity.getResources().getColor(R.color.common_color_8EDF5D);
                    startDrawable = activity.getResources().getDrawable(
                            R.drawable.ic_score_star_61_80_selector);
                    if (bean.increment > 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_up_arrow_61_80_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else if (bean.increment < 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_down_arrow_61_80_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_ori_61_80_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    }
                    break;
                case S_81_TO_100:

                    textColor = activity.getResources().getColor(R.color.common_color_2CD781);
                    startDrawable = activity.getResources().getDrawable(
                            R.drawable.ic_score_star_81_100_selector);
                    if (bean.increment > 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_up_arrow_81_100_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else if (bean.increment < 0) {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_down_arrow_81_100_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    } else {
                        tendDrawableStart = activity.getResources().getDrawable(
                                R.drawable.score_ori_81_100_selector);
                        tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    }
                    break;
                // Any stage outside the four bands uses the 0–40 color and star, and shows the
                // flat marker whatever the increment.
                default:
                    textColor = activity.getResources().getColor(R.color.common_color_C6C8D1);
                    startDrawable = activity.getResources().getDrawable(
                            R.drawable.ic_score_star_0_40_selector);
                    tendDrawableStart = activity.getResources().getDrawable(
                            R.drawable.score_ori_0_40_selector);
                    tendDrawableStart.setBounds(0, 0, Methods.dpToPx(12), Methods.dpToPx(12));
                    break;
            }
            // The star is 10dp and the trend drawable 12dp. Both need bounds because they are
            // attached with setCompoundDrawables, which does not size drawables itself.
            startDrawable.setBounds(0, 0, Methods.dpToPx(10), Methods.dpToPx(10));

            holder.scoreText.setVisibility(View.VISIBLE);
            holder.scoreText.setText(String.valueOf(bean.score));
            // The star sits to the left of the number and the trend drawable to the right.
            holder.scoreText.setCompoundDrawables(startDrawable, null, tendDrawableStart, null);
            holder.scoreText.setCompoundDrawablePadding(Methods.dpToPx(3));
            holder.scoreText.setTextColor(textColor);
        }else {
            holder.scoreText.setVisibility(View.GONE);
        }
    }

    /**
     * lead type
     *
     * @param holder
     * @param bean
     */
    private int bindLeadType(@NonNull ViewHolder holder, @NonNull LeadListInfo bean){

        // Returns the width taken by the visible type icons: 17dp for one icon, 34dp for
        // buyer-and-seller's two icons, and 0 when none show. Every branch sets all three icons
        // because a reused row may still show the previous lead's icons.
        int nameTypeWidth = 0;
        if(bean.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()){
            holder.sellerIcon.setVisibility(View.VISIBLE);
            holder.buyerIcon.setVisibility(View.VISIBLE);
            holder.renterIcon.setVisibility(View.GONE);
            nameTypeWidth = Methods.dpToPx(34);

        } else if(bean.leadListingType == LeadTypeEnum.BUYER.getId()) {
            holder.sellerIcon.setVisibility(View.GONE);
            holder.buyerIcon.setVisibility(View.VISIBLE);
            holder.renterIcon.setVisibility(View.GONE);
            nameTypeWidth = Methods.dpToPx(17);

        } else if(bean.leadListingType == LeadTypeEnum.SELLER.getId()) {
            holder.sellerIcon.setVisibility(View.VISIBLE);
            holder.buyerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.GONE);
            nameTypeWidth = Methods.dpToPx(17);

        } else if(bean.leadListingType == LeadTypeEnum.RENTER.getId()){
            holder.sellerIcon.setVisibility(View.GONE);
            holder.buyerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.VISIBLE);
            nameTypeWidth = Methods.dpToPx(17);
        } else {
            holder.sellerIcon.setVisibility(View.GONE);
            holder.buyerIcon.setVisibility(View.GONE);
            holder.renterIcon.setVisibility(View.GONE);
        }
        return nameTypeWidth;
    }

    /**
     * requests
     *
     * @param holder
     * @param bean
     */
    private void bindRequests(ViewHolder holder, LeadListInfo bean){
        // Buyer-and-seller and OTHER show both request lines, built from the separate
        // sellerRequests and buyerRequests lists. SELLER shows only the seller line, and every
        // other type (buyer, renter or unknown) shows only the buyer line built from requests.
        if (bean.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId() ||
                bean.leadListingType == LeadTypeEnum.OTHER.getId()) {
            holder.buyerRequestText.setVisibility(View.VISIBLE);
            holder.sellerRequestText.setVisibility(View.VISIBLE);
            // Both lines are first reset to the normal dark color, because a reused row may still
            // carry the grey placeholder color.
            holder.sellerRequestText.setTextColor(activity.getResources().
                    getColor(R.color.common_color_515666));
            holder.buyerRequestText.setTextColor(activity.getResources().
                    getColor(R.color.common_color_515666));
            // An empty list, or a joined result that is null or empty (a null first entry), shows
            // the grey "no listing address" placeholder.
            if (bean.sellerRequests.size() == 0) {
                holder.sellerRequestText.setTextColor(activity.getResources().
                        getColor(R.color.common_color_c6c8d1));
                holder.sellerRequestText.setText(activity.getResources().
                        getString(R.string.lead_no_listing_address));
            } else {
                CharSequence allSpendSeller = joinRequests(bean.sellerRequests);
                if (!TextUtils.isEmpty(allSpendSeller)) {
                    holder.sellerRequestText.setText(allSpendSeller);
                } else {
                    holder.sellerRequestText.setTextColor(activity.getResources().
                            getColor(R.color.common_color_c6c8d1));
                    holder.sellerRequestText.setText(activity.getResources().
                            getString(R.string.lead_no_listing_address));
                }
            }
            // The buyer line follows the same rules as the seller line above, with the "no
            // inquiries" placeholder.
            if (bean.buyerRequests.size() == 0) {
                holder.buyerRequestText.setTextColor(activity.getResources().
                        getColor(R.color.common_color_c6c8d1));
                holder.buyerRequestText.setText(activity.getResources().
                        getString(R.string.lead_no_inquiries));
            } else {
                CharSequence allSpendBuyer = joinRequests(bean.buyerRequests);
                if (!TextUtils.isEmpty(allSpendBuyer)) {
                    holder.buyerRequestText.setText(joinRequests(bean.buyerRequests));
                } else {
                    holder.buyerRequestText.setTextColor(activity.getResources().
                            getColor(R.color.common_color_c6c8d1));
                    holder.buyerRequestText.setText(activity.getResources().
                            getString(R.string.lead_no_inquiries));
                }
            }
        } else if(bean.leadListingType == LeadTypeEnum.SELLER.getId()){
            holder.sellerRequestText.setVisibility(View.VISIBLE);
            holder.buyerRequestText.setVisibility(View.GONE);
            if (bean.requests.size() > 0) {
                holder.sellerRequestText.setTextColor(activity.getResources().
                        getColor(R.color.common_color_515666));
                // For a seller only the first request is shown. It is set as is, without the
                // joining or width-based trimming used on the buyer line.
                holder.sellerRequestText.setText(bean.requests.get(0));
            } else {
                holder.sellerRequestText.setTextColor(activity.getResources().
                        getColor(R.color.common_color_c6c8d1));
                holder.sellerRequestText.setText(activity.getResources().
                        getString(R.string.lead_no_listing_address));
            }
        } else {
            holder.sellerRequestText.setVisibility(View.GONE);
            holder.buyerRequestText.setVisibility(View.VISIBLE);
            if (bean.requests.size() > 0) {
                holder.buyerRequestText.setTextColor(activity.getResources().
                        getColor(R.color.common_color_515666));
                // Buyers, renters and unknown types have their requests joined and trimmed to the
                // screen width.
                holder.buyerRequestText.setText(joinRequests(bean.requests));
            } else {
                holder.buyerRequestText.setTextColor(activity.getResources().
                        getColor(R.color.common_color_c6c8d1));
                holder.buyerRequestText.setText(activity.getResources().
                        getString(R.string.lead_no_inquiries));
            }
        }
    }

    @Override
    public void setData(List<LeadListInfo> data, int type) {

        // The list is created once and then reused. Its old contents are cleared and the new items
        // are copied in, so later changes to the caller's list do not reach the adapter. A null
        // data argument leaves the adapter empty.
        if (leadList == null) {
            leadList = new ArrayList<>();
        } else {
            if (leadList.size() > 0) {
                leadList.clear();
            }
        }
        if(data != null){
            leadList.addAll(data);
        }
        // Tells the attached list view to rebind all rows from the new contents.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return leadList == null ? 0 : leadList.size();
    }

    @Override
    public Object getItem(int position) {
        return leadList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Items have no stable id of their own, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row is inflated only when there is no view to reuse. Its ViewHolder is kept in the
        // view's tag, so a reused row gets its holder back from that tag and skips the
        // findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lead_item_layout, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        LeadListInfo bean = leadList.get(position);

        // A null entry skips all content binding. The reused row then keeps its previous content,
        // and only the divider and click listener below are updated.
        if (bean != null) {
            int bubbleWidth = 0;
            if(bean.hasBubble){
                holder.bubbleImage.setVisibility(View.VISIBLE);
                // When the unread bubble is visible, 10dp is reserved for it in the name width
                // below.
                bubbleWidth = Methods.dpToPx(10);
            }
            else {
                holder.bubbleImage.setVisibility(View.GONE);
                bubbleWidth = 0;
            }

            holder.nameText.setText(bean.userName);//name
            // Type icons and last-touch text are bound first because their returned widths feed
            // the name's maximum width.
            int nameTypeWidth = bindLeadType(holder, bean);
            int touchWidth = bindLastTouch(holder, bean);

            int screenWidth = (int) Methods.getScreenWidth(activity) ;
            // The name's maximum width is the screen width minus both paddings, the bubble, the
            // type icons and the last-touch text. For example, if dpToPx(23) is 69px on a 1080px
            // screen, with a 30px bubble, a 51px icon and 200px of last-touch text: 1080 − 138 −
            // 30 − 51 − 200 = 661px.
            holder.nameText.setMaxWidth(screenWidth - horizontalPadding * 2
                    - bubbleWidth
                    - nameTypeWidth
                    - touchWidth);

            // Must run before the container check below, which reads the scoreText visibility that
            // this call sets.
            bindScore(holder, bean);

            if (!TextUtils.isEmpty(bean.stage)) {
                SpannableStringBuilder scoreAndStage = new SpannableStringBuilder();
                // The "/ " divider is added only when scores are shown, so that the stage reads as
                // following the score. Without a score, the stage text starts the line.
                if (SettingManager.getInstance().isShowLeadScore()) {
                    SpannableString dividing = new SpannableString("/ ");
                    dividing.setSpan(new ForegroundColorSpan(activity.getResources().
                                    getColor(R.color.common_color_e1e2e6)), 0,
                            dividing.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    scoreAndStage.append(dividing);
                }
                SpannableString pipeline = new SpannableString("Pipeline: " + bean.stage);
                pipeline.setSpan(new ForegroundColorSpan(activity.getResources().
                                getColor(R.color.common_color_a0a3af)), 0,
                        pipeline.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                scoreAndStage.append(pipeline);
                holder.pipelineText.setText(scoreAndStage);//stage
                holder.pipelineText.setVisibility(View.VISIBLE);
            } else {
                holder.pipelineText.setVisibility(View.GONE);
            }

            // The whole score/stage container is hidden only when both the score and the pipeline
            // text are hidden for this lead.
            if(holder.scoreText.getVisibility() == View.GONE
                    && holder.pipelineText.getVisibility() == View.GONE){
                holder.scoreStageLayout.setVisibility(View.GONE);
            }else {
                holder.scoreStageLayout.setVisibility(View.VISIBLE);
            }

            holder.assignText.setText(bean.assigned);//assigned

            bindRequests(holder, bean);

            // Reused rows still hold the previous lead's labels, so the strip is emptied before
            // new labels are added.
            holder.tagsLayout.removeAllViews();

            // Labels are added in this order: the source first, then each non-empty group, then
            // each tag with a non-empty name. The holder limits this strip to one line and 14dp of
            // height.
            if (!TextUtils.isEmpty(bean.source)) {
                //添加source
                TextView source = createLabel(bean.source, 2);
                holder.tagsLayout.addView(source);

            }

            if (bean.groups != null && bean.groups.size() > 0) {
                //添加group
                for (int z = 0; z < bean.groups.size(); z++) {
                    if (!TextUtils.isEmpty(bean.groups.get(z))) {
                        TextView groups = createLabel(bean.groups.get(z), 1);
                        holder.tagsLayout.addView(groups);
                    }
                }
            }
            if (bean.tags.size() > 0) {
                //添加tag
                int length = bean.tags.size();
                for (int i = 0; i < length; i++) {
                    String tagName = bean.tags.get(i).getTagName();
                    if (!TextUtils.isEmpty(tagName)) {
                        TextView tag = createLabel(tagName, 3);
                        holder.tagsLayout.addView(tag);
                    }
                }
            }
        }

        // Only the last row hides its divider, and every other row shows it again after reuse.
        if (position == leadList.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind so it carries this row's current position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inherited listener is read into a local at click time, so the null check and
                // the call both use the same reference.
                OnViewClickListener temp = onViewClickListener;
                if(temp != null){
                    temp.onItemClick(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated and then reused on
     * every later bind.
     */
    public class ViewHolder {
        //root view
        public View rootView;
        //bubble view
        public RoundedImageView bubbleImage;
        //name & type
        public LinearLayout nameTypeLayout;
        public TextView nameText;
        public ImageView sellerIcon;
        public ImageView buyerIcon;
        public ImageView renterIcon;
        //score & pipeline
        public LinearLayout scoreStageLayout;
        public TextView scoreText;
        public TextView pipelineText;
        //requests
        public TextView buyerRequestText;
        public TextView sellerRequestText;
        //last
        public TextView updateTimeText;
        public TextView assignText;
        //g s t
        public FlowLayout tagsLayout;
        //divider
        public View divider;

        public ViewHolder(View itemView) {
            //root view
            rootView = itemView;
            //bubble view
            bubbleImage = (RoundedImageView) itemView.findViewById(R.id.bubble_iv);
            // Rounds the bubble image's corners by 5dp.
            bubbleImage.setCornerRadius(Methods.dpToPx(5));
            //name & type
            nameTypeLayout = itemView.findViewById(R.id.name_type_ll);
            nameText = itemView.findViewById(R.id.name_tv);
            sellerIcon = itemView.findViewById(R.id.seller_iv);
            buyerIcon = itemView.findViewById(R.id.buyer_iv);
            renterIcon = itemView.findViewById(R.id.renter_iv);
            //score & pipeline
            scoreStageLayout = itemView.findViewById(R.id.score_stage_ll);
            scoreText = itemView.findViewById(R.id.score_tv);
            pipelineText = itemView.findViewById(R.id.pipeline_tv);
            //requests
            buyerRequestText = itemView.findViewById(R.id.b_request_tv);
            sellerRequestText = itemView.findViewById(R.id.s_request_tv);
            //updateTimeText
            updateTimeText = itemView.findViewById(R.id.update_time);
            assignText = itemView.findViewById(R.id.assign_name);
            //g s t
            tagsLayout = itemView.findViewById(R.id.g_s_t_ll);
            //divider
            divider = itemView.findViewById(R.id.divider_iv);

            // Limits the label strip to one line, 14dp tall.
            tagsLayout.setMaxHeight(Methods.dpToPx(14));
            tagsLayout.setMaxLine(1);
        }
    }
}

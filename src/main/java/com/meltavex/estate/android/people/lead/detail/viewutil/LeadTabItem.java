/*
 * A custom tab label for lead screens that shows a title, an optional count and an optional red
 * dot. It switches its text colours between a selected and an unselected look. Callers drive it
 * through the setters; each colour change is explicit and nothing resets it automatically.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public class LeadTabItem extends LinearLayout {

    /**
     * 红点View
     */

    private View redBubbleView;
    /**
     * 条目标题的TextView.
     */
    private TextView titleView;
    /**
     * 显示条目的数量的TextView.
     */
    private TextView numView;
    /**
     * The context.
     */
    private Context context;


    /**
     * Instantiates a new lead tab item.
     *
     * @param context the context
     */
    public LeadTabItem(final Context context) {
        super(context);
        this.context = context;
        // Inflating with this as the root attaches the layout to the item and returns the item
        // itself, which is why the cast to LinearLayout holds.
        LinearLayout view = (LinearLayout) LinearLayout.inflate(context, R.layout.lead_tab_item_layout, this);
        titleView = (TextView) view.findViewById(R.id.tv_lead_tab_item_title);
        numView = (TextView) view.findViewById(R.id.tv_lead_tab_item_num);
        redBubbleView = view.findViewById(R.id.view_lead_tab_item_red_bubble);
    }


    /**
     * 设置显示的数量.
     *
     * @param num the num
     */
    public void setNum(final int num) {
        if (numView != null) {
            // A zero or negative count hides the number instead of showing 0; e.g. 5 shows "5".
            if (num > 0) {
                numView.setText(num + "");
                numView.setVisibility(VISIBLE);
            } else {
                numView.setVisibility(GONE);
            }
        }
    }

    public void setRedBubble(boolean isShow) {
        if (isShow) {
            redBubbleView.setVisibility(View.VISIBLE);
        } else {
            redBubbleView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置条目为选中状态.
     */
    public void setSelected() {
        // Only recolours the text and is a separate overload from View.setSelected(boolean), so
        // the view's selected state is left alone. Nothing changes unless both text views were
        // found.
        if (numView != null && titleView != null) {
            titleView.setTextColor(context.getResources().getColor(R.color.common_color_2492fc));
            numView.setTextColor(context.getResources().getColor(R.color.common_color_2492fc));
        }
    }

    /**
     * Sets title.
     *
     * @param title the title
     */
    public void setTitle(final String title) {
        // A null or empty title is ignored, so the previous title stays.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * 设置条目为未选中状态
     */
    public void setUnSelect() {
        if (numView != null && titleView != null) {
            titleView.setTextColor(context.getResources().getColor(R.color.common_color_515666));
            // The unselected look gives the count a different colour from the title.
            numView.setTextColor(context.getResources().getColor(R.color.common_color_a0a3af));
        }
    }

}

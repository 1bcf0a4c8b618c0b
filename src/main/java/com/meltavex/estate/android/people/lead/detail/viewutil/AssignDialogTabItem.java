/*
 * A tab label view that inflates its own layout and switches its title between a highlighted color
 * and a normal color when AssignDialog's tab listener reports selection changes.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;

public class AssignDialogTabItem extends LinearLayout {
    private Context context;
    private TextView titleView;

    public AssignDialogTabItem(Context context) {
        super(context);

        this.context = context;

        // Inflating with this as the root attaches the layout to this view, so the returned layout
        // is this item itself and the title is found inside it.
        LinearLayout layout = (LinearLayout) LinearLayout.inflate(context, R.layout.assign_dialog_tab_item_layout, this);
        titleView = layout.findViewById(R.id.tv_tab_item_title);
    }

    /**
     * A separate no-argument method: it only changes the text color and leaves View's selected
     * state untouched.
     */
    public void setSelected() {
        if (titleView != null) {
            titleView.setTextColor(context.getResources().getColor(R.color.common_color_2492fc));
        }
    }

    /**
     * A null or empty title is ignored, so the text already shown stays.
     */
    public void setTitle(String title) {
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setUnSelect() {
        if (titleView != null) {
            titleView.setTextColor(context.getResources().getColor(R.color.common_color_797e8b));
        }
    }
}

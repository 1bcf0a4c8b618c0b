/*
 * Shows a small popup with a fixed tip about there being no virtual number, anchored to a given
 * view. The popup is built once in the constructor with wrap-content size and focus. showAt
 * measures the content and offsets it so its right edge sits 31dp left of the anchor's right edge
 * and 22dp above the anchor's bottom.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;

/**
 * 联系方式界面上的某些按钮里的Text提示
 */
public class NoVirtualNumberWindowView {
    private Context context;

    private View contentView;
    private View anchorView;

    private PopupWindow popupWindow;
    private TextView tipText;

    public NoVirtualNumberWindowView(Context context) {
        this.context = context;
        initView();
    }


    private void initView(){
        contentView = LayoutInflater.from(context).inflate(R.layout.lead_detail_no_virtual_number_tip, null);
        tipText = (TextView) contentView.findViewById(R.id.tv_no_virtual_number_tip);
        popupWindow = new PopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the focusable popup can be dismissed by touching outside
        // it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        setTipText();
    }

    private void setTipText() {
        tipText.setText(context.getResources().getString(R.string.lead_detail_no_virtual_number_tip));
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void showAt(View view) {
        this.anchorView = view;
        if (popupWindow == null || context == null || view == null) {
            return;
        }
        // Measuring with UNSPECIFIED gives the content's natural width, which the offset needs
        // before the popup has been shown.
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.showAsDropDown(anchorView, anchorView.getMeasuredWidth() - popupWindow.getContentView().getMeasuredWidth()
                + Methods.dpToPx(-31), Methods.dpToPx(-22));

    }

}

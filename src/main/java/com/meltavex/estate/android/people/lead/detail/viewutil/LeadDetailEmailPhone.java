/*
 * Shows one email address or phone number of a lead in a row, with a status icon and an optional
 * "(type)" label, by inflating its layout into itself. A long press on the value only notifies the
 * registered OnCopyListener, which is expected to call showCopyPopup. showCopyPopup highlights the
 * text, shows a popup menu and copies the value when the item with id 0 is chosen. setEmailData
 * and setPhoneData fill the same three child views, so one instance shows either kind.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chat.utils.PopupList;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneState;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;

import java.util.Arrays;
import java.util.List;

public class LeadDetailEmailPhone extends LinearLayout {

    public TextView contentText;
    public ImageView statusIcon;
    private TextView descText;
    private OnCopyListener copyListener;

    public LeadDetailEmailPhone(final Context context) {
        super(context);
        // Passing this as the root attaches the inflated children to this layout, so the lookups
        // below search inside it.
        LinearLayout v = (LinearLayout) LinearLayout.inflate(context, R.layout.lead_detail_email_phone, this);
        statusIcon = (ImageView) v.findViewById(R.id.iv_lead_detail_phone_email_valid);
        contentText = (TextView) v.findViewById(R.id.lead_detail_email_phone_content);
        descText = (TextView) v.findViewById(R.id.lead_detail_email_phone_desc);
        contentText.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (copyListener != null) {
                    copyListener.onCopy();
                }
                // Returning true consumes the long press even when no listener is set, so no click
                // fires after release.
                return true;
            }
        });
    }

    public void showCopyPopup(final String toast) {
        // The dismiss listener below resets this highlight to white, however the popup closes.
        contentText.setBackgroundColor(VarComponent.getAppActivity().getResources().getColor(R.color.common_color_59baf8));
        PopupList menu = new PopupList();
        final List<String> items = Arrays.asList(
                VarComponent.getAppActivity().getResources().getStringArray(R.array.lead_detail_phone_email_long_click));
        menu.show(VarComponent.getAppActivity(), contentText, contentText, items, new PopupList.OnPopupListClickListener() {
            @Override
            public void onPopupListClick(View v, int pos, int id) {
                // Only the item with id 0 acts; every other choice is ignored here.
                if (id == 0) {
                    ClipboardManager cm = (ClipboardManager) VarComponent.getAppActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the displayed, already formatted text, not the raw value passed to
                    // the setters.
                    cm.setText(contentText.getText().toString());
                    Methods.showToast(toast, false);
                }
            }
        });
        menu.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                contentText.setBackgroundColor(VarComponent.getAppActivity().getResources().getColor(R.color.white));
            }
        });
    }

    public void setCopyListener(OnCopyListener listener) {
        copyListener = listener;
    }

    /**
     * Bounced takes precedence over valid: with both isEmailBounced and isEmailValid true, the
     * bounced icon shows. The bad icon appears only when both are false. An empty emailType leaves
     * any earlier label in place.
     */
    public void setEmailData(Context ctx, boolean isEmailValid, boolean isEmailBounced, String email, String emailType) {
        // Email values go through the same PhoneUtils.formatPhoneNumber call as phone numbers;
        // null or empty input shows blank text.
        contentText.setText(TextUtils.isEmpty(email) ? "" : PhoneUtils.formatPhoneNumber(email));
        if (isEmailBounced) {
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.ic_mail_bounced);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            statusIcon.setBackgroundDrawable(drawable);
        } else if (isEmailValid) {
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.lead_valid_email_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            statusIcon.setBackgroundDrawable(drawable);
        } else {
            Drawable drawable = ctx.getResources().getDrawable(R.drawable.lead_bad_email_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            statusIcon.setBackgroundDrawable(drawable);
        }
        if (!TextUtils.isEmpty(emailType)) {
            descText.setText("(" + emailType + ")");
        }
    }

    public void setPhoneData(Context ctx, int phoneState, String phone, String phoneType) {
        contentText.setText(TextUtils.isEmpty(phone) ? "" : PhoneUtils.formatPhoneNumber(phone));
        // A state that maps to no icon (a value of 0 or less) leaves the previous icon in place
        // instead of clearing it.
        if (LeadPhoneState.getIconByValue(phoneState) > 0) {
            Drawable drawableapp = ctx.getResources().getDrawable(
                    LeadPhoneState.getIconByValue(phoneState));
            drawableapp.setBounds(0, 0, drawableapp.getMinimumWidth(), drawableapp.getMinimumHeight());
            statusIcon.setBackgroundDrawable(drawableapp);
        }
        // An empty phoneType leaves any earlier label unchanged, as in setEmailData.
        if (!TextUtils.isEmpty(phoneType)) {
            descText.setText("(" + phoneType + ")");
        }
    }

    public interface OnCopyListener {
        public void onCopy();
    }
}

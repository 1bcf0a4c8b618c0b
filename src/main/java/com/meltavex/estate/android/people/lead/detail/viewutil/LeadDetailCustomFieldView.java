/*
 * Custom row that inflates a label-and-value layout into itself and shows the attribute name and
 * value of a lead custom field.
 */
package com.meltavex.estate.android.people.lead.detail.viewutil;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.model.LeadCustomFieldInfo;

public class LeadDetailCustomFieldView extends RelativeLayout {
    private TextView attributeNameView;
    private TextView valueView;

    public LeadDetailCustomFieldView(Context context) {
        super(context);
        // With this view as root, the inflated children attach to it and the call returns this
        // view, so the cast and lookups act on it.
        RelativeLayout layout = (RelativeLayout) LeadDetailCustomFieldView.inflate(context, R.layout.lead_detail_custom_field_layout,this);
        attributeNameView = layout.findViewById(R.id.tv_custom_field_attributeName);
        valueView = layout.findViewById(R.id.tv_custom_field_value);
    }

    public void setData(LeadCustomFieldInfo leadCustomFieldInfo) {
        // A null info or an empty field leaves the current text as it is, so a reused row keeps
        // its earlier text for that field.
        if(leadCustomFieldInfo != null){
            if(!TextUtils.isEmpty(leadCustomFieldInfo.attributeName)){
                attributeNameView.setText(leadCustomFieldInfo.attributeName);
            }

            if(!TextUtils.isEmpty(leadCustomFieldInfo.value)){
                valueView.setText(leadCustomFieldInfo.value);
            }
        }
    }
}

/*
 * Single entry point for emailing a lead: it decides between the template picker and the email
 * editor.
 */
package com.meltavex.estate.android.email;

import android.content.Context;

import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.utils.GaProvider;

public class EmailUtil {

    /**
     * 发送Email
     *
     * leadId < 0 时直接打开邮件编辑页；
     * templateId 为 -1 或 0 时先进入模板选择页，否则带模板打开邮件编辑页
     */
    public static void openEmailEntry(Context context, long leadId, String[] emails, int templateId) {
        if (leadId < 0) {
            EmailEditFragment.startWithEmail(context, null, emails, "", "",
                    null, false, 1);
        } else if (templateId == -1 || templateId == 0) {
            GaProvider.trackEvent("Lead Details_Email", "Select Template");
            // Lenders open the picker in onlyMyTemplate mode, with no tabs; everyone else gets the
            // public and private tabs.
            if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isLender()) {
                EmailTemplateActivity.start(context, leadId, emails, true);
            } else {
                EmailTemplateActivity.start(context, leadId, emails, false);
            }
        } else {
            // Any other template id skips the picker; the lead id goes as a one-element string
            // array.
            EmailEditFragment.startWithTemplate(context, new String[]{String.valueOf(leadId)}, emails, templateId);
        }
    }
}

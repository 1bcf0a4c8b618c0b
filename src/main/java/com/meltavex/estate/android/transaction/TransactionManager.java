/*
 * Static entry points open the transaction and template screens. Each packs its arguments into a
 * Bundle under fixed string keys, which the target fragment or activity reads back. The template
 * creation paths go through TerminalIAcitvity.launchPage with CreateOrRenameFragment and a
 * taskType that names the mode. The preview, edit and select paths build a
 * TerminalIAcitvity.WrapIntent that hosts a fragment inside a named activity, and openTransaction
 * starts TransactionActivity directly. No state is kept between calls.
 */
package com.meltavex.estate.android.transaction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.meltavex.estate.android.templates.PreviewAndEditTemplateActivity;
import com.meltavex.estate.android.templates.PreviewAndEditTemplateFragment;
import com.meltavex.estate.android.templates.SelectTemplateActivity;
import com.meltavex.estate.android.templates.SelectTemplateFragment;
import com.meltavex.estate.android.templates.TemplateModel;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

public class TransactionManager {
    public static void startDuplicateTemplate(Context context, String transactionName, String templateName, long templateId){
        Bundle bundle = new Bundle();
        bundle.putString("transactionName", transactionName);
        // The task type travels as the enum constant's name string, so the receiving fragment must
        // match it by name; renaming a TASKTYPE constant changes the value sent.
        bundle.putString("taskType", CreateOrRenameFragment.TASKTYPE.DUPLICATETMP.name());
        bundle.putString("templateName", templateName);
        bundle.putLong("templateId", templateId);
        TerminalIAcitvity.launchPage(context, CreateOrRenameFragment.class, bundle);
    }

    public static void startNewTemplate(Context context, String transactionName) {
        Bundle bundle = new Bundle();
        bundle.putString("taskType", CreateOrRenameFragment.TASKTYPE.NEWTEMP.name());
        bundle.putString("transactionName", transactionName);
        TerminalIAcitvity.launchPage(context, CreateOrRenameFragment.class, bundle);
    }

    public static void openPreviewAndEditTemplate(Context context, long transactionId, String transactionName, TemplateModel templateModel, boolean isNeedAdd, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("transactionName", transactionName);
        bundle.putLong("transactionId", transactionId);
        bundle.putParcelable("template", templateModel);
        // The isNeedAdd flag is stored under the key "isEdited", so that is the key the preview
        // screen has to read.
        bundle.putBoolean("isEdited", isNeedAdd);
        bundle.putString("from", from);
        TerminalIAcitvity.WrapIntent wrapIntent = new TerminalIAcitvity.WrapIntent(context,
                PreviewAndEditTemplateFragment.class, bundle, null, PreviewAndEditTemplateActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-activity Context.
        // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target activity already in the task
        // and closes the activities above it, so repeated opens do not stack copies.
        wrapIntent.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wrapIntent.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wrapIntent.start();
    }

    /**
     * Same launch as openPreviewAndEditTemplate but without transactionId or "from", so the
     * preview screen finds those keys absent.
     */
    public static void openPreviewAndEditNewTemplate(Context context, String transactionName, TemplateModel templateModel, boolean isNeedAdd) {
        Bundle bundle = new Bundle();
        bundle.putString("transactionName", transactionName);
        bundle.putParcelable("template", templateModel);
        bundle.putBoolean("isEdited", isNeedAdd);
        TerminalIAcitvity.WrapIntent wrapIntent = new TerminalIAcitvity.WrapIntent(context,
                PreviewAndEditTemplateFragment.class, bundle, null, PreviewAndEditTemplateActivity.class);
        wrapIntent.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wrapIntent.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wrapIntent.start();
    }

    public static void openSelectTemplate(Context context, String transactionName) {
        Bundle bundle = new Bundle();
        bundle.putString("transactionName", transactionName);
        TerminalIAcitvity.WrapIntent wrapIntent = new TerminalIAcitvity.WrapIntent(context,
                SelectTemplateFragment.class, bundle, null, SelectTemplateActivity.class);
        wrapIntent.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        wrapIntent.getIntent().addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        wrapIntent.start();
    }

    public static void openTransaction(Context context, long transactionId){
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", transactionId);
        Intent intent = new Intent(context, TransactionActivity.class);
        // The Bundle is nested under the single extra "params" rather than merged into the
        // intent's own extras.
        intent.putExtra("params", bundle);
        // The context must be a BaseActivity: after TransactionActivity starts, the context is
        // cast and finished so the current screen leaves the back stack. Any other Context type
        // throws ClassCastException at the cast.
        context.startActivity(intent);
        ((BaseActivity) context).finish();
    }
}

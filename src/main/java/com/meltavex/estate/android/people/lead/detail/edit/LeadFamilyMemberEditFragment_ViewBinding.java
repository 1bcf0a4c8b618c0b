/*
 * Wires LeadFamilyMemberEditFragment to its layout: each required view is found by id and stored
 * in a fragment field. Five of them (subscription row, add email, add phone, delete, birthday row)
 * also get a click listener that forwards to the fragment's single onViewClicked handler. Those
 * five views are kept in this object so unbind can still reach them to detach the listeners.
 * Construction needs the inflated root on the UI thread, and unbind may run only once.
 */
package com.meltavex.estate.android.people.lead.detail.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;

public class LeadFamilyMemberEditFragment_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null means the bindings were already released.
     */
    private LeadFamilyMemberEditFragment target;

    /**
     * These five fields keep the clickable views apart from the fragment's fields, so unbind can
     * remove their listeners after the fragment fields have been nulled.
     */
    private View subscriptionView;
    private View addEmailView;
    private View addPhoneView;
    private View deleteView;
    private View birthdayView;

    @UiThread
    public LeadFamilyMemberEditFragment_ViewBinding(final LeadFamilyMemberEditFragment target, View source) {
        this.target = target;

        target.tvLeadFamilyMemberEditSubscription = Utils.findRequiredViewAsType(source, R.id.tv_lead_family_member_edit_subscription, "field 'tvLeadFamilyMemberEditSubscription'", TextView.class);
        // The view is fetched once and used twice: castView checks its type for the field, and the
        // same instance gets the listener. The description names both the field and the method, so
        // a missing id reports both uses.
        View view = Utils.findRequiredView(source, R.id.rl_lead_family_member_edit_subscription, "field 'rlLeadFamilyMemberEditSubscription' and method 'onViewClicked'");
        target.rlLeadFamilyMemberEditSubscription = Utils.castView(view, R.id.rl_lead_family_member_edit_subscription, "field 'rlLeadFamilyMemberEditSubscription'", RelativeLayout.class);
        subscriptionView = view;
        // DebouncingOnClickListener ignores further clicks until the main thread has handled the
        // current one, so a quick double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All five clickable views share this one handler, so onViewClicked has to tell
                // them apart by v's id.
                target.onViewClicked(v);
            }
        });

        target.edtTextLeadFamilyMemberRelationship = Utils.findRequiredViewAsType(source, R.id.edtText_lead_family_member_relationship, "field 'edtTextLeadFamilyMemberRelationship'", EditText.class);
        target.edtTextLeadFamilyMemberFirstName = Utils.findRequiredViewAsType(source, R.id.edtText_lead_family_member_firstName, "field 'edtTextLeadFamilyMemberFirstName'", EditText.class);
        target.edtTextLeadFamilyMemberLastName = Utils.findRequiredViewAsType(source, R.id.edtText_lead_family_member_lastName, "field 'edtTextLeadFamilyMemberLastName'", EditText.class);
        target.llLeadFamilyMemberEditEmails = Utils.findRequiredViewAsType(source, R.id.ll_lead_family_member_edit_emails, "field 'llLeadFamilyMemberEditEmails'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_lead_family_member_edit_add_email, "field 'tvLeadFamilyMemberEditAddEmail' and method 'onViewClicked'");
        target.tvLeadFamilyMemberEditAddEmail = Utils.castView(view, R.id.tv_lead_family_member_edit_add_email, "field 'tvLeadFamilyMemberEditAddEmail'", TextView.class);
        addEmailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        target.llLeadFamilyMemberEditPhones = Utils.findRequiredViewAsType(source, R.id.ll_lead_family_member_edit_phones, "field 'llLeadFamilyMemberEditPhones'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.tv_lead_family_member_edit_add_phone, "field 'tvLeadFamilyMemberEditAddPhone' and method 'onViewClicked'");
        target.tvLeadFamilyMemberEditAddPhone = Utils.castView(view, R.id.tv_lead_family_member_edit_add_phone, "field 'tvLeadFamilyMemberEditAddPhone'", TextView.class);
        addPhoneView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // The birthday text view is bound without a listener; only the birthday row below gets
        // one.
        target.tvLeadFamilyMemberEditBirthday = Utils.findRequiredViewAsType(source, R.id.tv_lead_family_member_edit_birthday, "field 'tvLeadFamilyMemberEditBirthday'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_delete_family_member, "field 'tvDeleteFamilyMember' and method 'onViewClicked'");
        target.tvDeleteFamilyMember = Utils.castView(view, R.id.tv_delete_family_member, "field 'tvDeleteFamilyMember'", TextView.class);
        deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_lead_family_member_edit_birthday, "field 'rlLeadFamilyMemberEditBirthday' and method 'onViewClicked'");
        target.rlLeadFamilyMemberEditBirthday = Utils.castView(view, R.id.rl_lead_family_member_edit_birthday, "field 'rlLeadFamilyMemberEditBirthday'", RelativeLayout.class);
        birthdayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

        // rlRelation is bound for the fragment's use and gets no click listener.
        target.rlRelation = Utils.findRequiredViewAsType(source, R.id.rl_relation, "field 'rlRelation'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        LeadFamilyMemberEditFragment t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first is what makes a later second unbind throw.
        target = null;

        t.tvLeadFamilyMemberEditSubscription = null;
        t.rlLeadFamilyMemberEditSubscription = null;
        t.edtTextLeadFamilyMemberRelationship = null;
        t.edtTextLeadFamilyMemberFirstName = null;
        t.edtTextLeadFamilyMemberLastName = null;
        t.llLeadFamilyMemberEditEmails = null;
        t.tvLeadFamilyMemberEditAddEmail = null;
        t.llLeadFamilyMemberEditPhones = null;
        t.tvLeadFamilyMemberEditAddPhone = null;
        t.tvLeadFamilyMemberEditBirthday = null;
        t.tvDeleteFamilyMember = null;
        t.rlLeadFamilyMemberEditBirthday = null;
        t.rlRelation = null;

        // Removing each listener releases the anonymous class that captures target, so the views
        // no longer keep the fragment reachable after unbind.
        subscriptionView.setOnClickListener(null);
        subscriptionView = null;
        addEmailView.setOnClickListener(null);
        addEmailView = null;
        addPhoneView.setOnClickListener(null);
        addPhoneView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
        birthdayView.setOnClickListener(null);
        birthdayView = null;
    }
}

/*
 * Wires AgentPartnerDetailFragment's view fields and click methods to its inflated layout. The
 * constructor looks up each required view by id, stores it in the matching fragment field, and
 * attaches debounced listeners that forward clicks to one of the fragment's two onViewClicked
 * methods. It also keeps the clickable views so unbind can detach them. unbind clears every field
 * and listener on its first call and returns at once on any later call.
 */
package com.meltavex.estate.android.more.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

public class AgentPartnerDetailFragment_ViewBinding implements Unbinder {
    /**
     * Held so unbind can null the fragment's fields. It is cleared on the first unbind.
     */
    private AgentPartnerDetailFragment target;

    /**
     * These four views are kept only so unbind can remove their click listeners.
     */
    private View teamMemberView;
    private View callBtnView;
    private View messageBtnView;
    private View emailBtnView;

    @UiThread
    public AgentPartnerDetailFragment_ViewBinding(final AgentPartnerDetailFragment target, View source) {
        this.target = target;

        // Fails with an error naming the quoted field if the id is missing from the layout or the
        // view has another type.
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", RoundedImageView.class);
        target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        target.tvEmail = Utils.findRequiredViewAsType(source, R.id.tv_email, "field 'tvEmail'", TextView.class);
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.tvAssignedLead = Utils.findRequiredViewAsType(source, R.id.tv_assigned_lead, "field 'tvAssignedLead'", TextView.class);
        // The team member link is looked up as a plain View first, so the same object can be cast
        // into the field and also kept for unbind.
        View view = Utils.findRequiredView(source, R.id.tv_view_team_member, "field 'tvViewTeamMember' and method 'onViewClicked'");
        target.tvViewTeamMember = Utils.castView(view, R.id.tv_view_team_member, "field 'tvViewTeamMember'", TextView.class);
        teamMemberView = view;
        // The debouncing listener ignores further clicks until it re-enables itself on a later
        // main-thread pass, so a double tap opens the member list only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.communication_email_btn, "field 'communicationEmailBtn' and method 'onViewClicked'");
        target.communicationEmailBtn = Utils.castView(view, R.id.communication_email_btn, "field 'communicationEmailBtn'", TextView.class);
        emailBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The three communication buttons pass the clicked view, so the fragment can
                // switch on its id.
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.communication_call_btn, "field 'communicationCallBtn' and method 'onViewClicked'");
        target.communicationCallBtn = Utils.castView(view, R.id.communication_call_btn, "field 'communicationCallBtn'", TextView.class);
        callBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        view = Utils.findRequiredView(source, R.id.communication_message_btn, "field 'communicationMessageBtn' and method 'onViewClicked'");
        target.communicationMessageBtn = Utils.castView(view, R.id.communication_message_btn, "field 'communicationMessageBtn'", TextView.class);
        messageBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });

        // The chat button is bound as a field only, with no listener, which matches its absence
        // from @OnClick.
        target.communicationChatBtn = Utils.findRequiredViewAsType(source, R.id.communication_chat_btn, "field 'communicationChatBtn'", TextView.class);
    }

    @Override
    public void unbind() {
        AgentPartnerDetailFragment target = this.target;
        // The early return makes a repeated unbind harmless, because target is cleared just below
        // and the view fields are not null-checked.
        if (target == null) {
            return;
        }
        this.target = null;

        target.ivHead = null;
        target.tvName = null;
        target.tvEmail = null;
        target.tvPhone = null;
        target.tvAssignedLead = null;
        target.tvViewTeamMember = null;
        target.communicationEmailBtn = null;
        target.communicationCallBtn = null;
        target.communicationMessageBtn = null;
        target.communicationChatBtn = null;

        // Removing the listeners drops the anonymous classes' references to the fragment.
        teamMemberView.setOnClickListener(null);
        teamMemberView = null;
        emailBtnView.setOnClickListener(null);
        emailBtnView = null;
        callBtnView.setOnClickListener(null);
        callBtnView = null;
        messageBtnView.setOnClickListener(null);
        messageBtnView = null;
    }
}

/*
 * Shows one agent partner's profile (photo, name, email, formatted phone and lead count) and
 * offers buttons to email, call or text the partner, or to open the partner's team member list.
 * The partner arrives as a Parcelable under "agent_partner_info" in the arguments Bundle that
 * start builds, and onEnterCreated copies it into partnerInfo. onCreateView binds the views
 * through ButterKnife and fills them from whatever partnerInfo holds at that moment. The click
 * handlers read the same field.
 */
package com.meltavex.estate.android.more.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.more.model.AgentPartnerInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

public class AgentPartnerDetailFragment extends BaseFragment {
    @BindView(R.id.iv_head)
    RoundedImageView ivHead;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_email)
    TextView tvEmail;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_assigned_lead)
    TextView tvAssignedLead;
    @BindView(R.id.tv_view_team_member)
    TextView tvViewTeamMember;
    @BindView(R.id.communication_email_btn)
    TextView communicationEmailBtn;
    @BindView(R.id.communication_call_btn)
    TextView communicationCallBtn;
    @BindView(R.id.communication_message_btn)
    TextView communicationMessageBtn;
    @BindView(R.id.communication_chat_btn)
    TextView communicationChatBtn;

    /**
     * Starts as an empty object, so the view can be filled even when the arguments carry no
     * partner. It becomes null only if start was given a null info, and populateViews and the
     * communication clicks check for that.
     */
    private AgentPartnerInfo partnerInfo = new AgentPartnerInfo();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout is inflated unattached, and its root layout params are
        // not resolved against the container.
        View view = inflater.inflate(R.layout.agent_partner_detail_layout, null);
        // Must run before populateViews, because the generated _ViewBinding assigns every
        // @BindView field here. The returned Unbinder is not kept.
        ButterKnife.bind(this, view);
        populateViews();
        return view;
    }

    private void populateViews() {
        // The chat button is hidden before the null check, so it stays hidden even when there is
        // no partner to show.
        communicationChatBtn.setVisibility(View.GONE);
        if (partnerInfo == null) {
            return;
        }
        // The 50dp size is converted to pixels for the loader, and one default head image serves
        // both as the placeholder and as the failure image.
        int viewSize = Methods.dpToPx(50);
        LoadOptions options = new LoadOptions();
        options.setSize(viewSize, viewSize);
        options.imageOnFail = R.drawable.ic_more_team_default_head_img;
        options.stubImage = R.drawable.ic_more_team_default_head_img;
        ivHead.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivHead.loadImage(partnerInfo.headUrl, options, null);
        // An empty name only clears the text; a non-empty name also becomes the page title.
        if (TextUtils.isEmpty(this.partnerInfo.agentName)) {
            this.tvName.setText("");
        } else {
            this.tvName.setText(this.partnerInfo.agentName);
            setTitle(partnerInfo.agentName);
        }
        if (TextUtils.isEmpty(this.partnerInfo.email)) {
            this.tvEmail.setText("");
        } else {
            this.tvEmail.setText(this.partnerInfo.email);
        }
        if (TextUtils.isEmpty(this.partnerInfo.phone)) {
            this.tvPhone.setText("");
        } else {
            this.tvPhone.setText(PhoneUtils.formatPhoneNumber(this.partnerInfo.phone));
        }
        // A negative count reads as unknown and shows "- -". Zero and above show the number, so 3
        // shows "3".
        if (this.partnerInfo.leadCount < 0) {
            this.tvAssignedLead.setText("- -");
        } else {
            tvAssignedLead.setText(this.partnerInfo.leadCount + "");
        }
        // The team member link appears only when the partner is flagged as having members.
        if (this.partnerInfo.hasMemberFlag) {
            this.tvViewTeamMember.setVisibility(View.VISIBLE);
        } else {
            this.tvViewTeamMember.setVisibility(View.GONE);
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (this.arguments == null) {
            return;
        }
        if (!this.arguments.containsKey("agent_partner_info")) {
            return;
        }
        // Replaces the default empty object.
        this.partnerInfo = this.arguments.getParcelable("agent_partner_info");
    }

    /**
     * Stores the partner under the same key that onEnterCreated reads, then asks TerminalIAcitvity
     * to host this fragment.
     */
    public static void start(Context context, AgentPartnerInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("agent_partner_info", info);
        TerminalIAcitvity.launchPage(context, AgentPartnerDetailFragment.class, bundle);
    }

    @OnClick(R.id.tv_view_team_member)
    public void onViewClicked() {
        // Opens the member list for the partner's teamId.
        AgentPartnerTeamMemberListFragment.start(this.getHostActivity(), this.partnerInfo.teamId);
    }

    @OnClick({R.id.communication_email_btn, R.id.communication_call_btn, R.id.communication_message_btn})
    public void onViewClicked(View view) {
        // Call and message both need a phone number and show the same "no phone" toast when the
        // partner or the number is missing. Email does nothing when the address is missing.
        switch (view.getId()) {
            case R.id.communication_call_btn:
                if(this.partnerInfo != null){
                    if(!TextUtils.isEmpty(this.partnerInfo.phone)){
                        Methods.dialPhone(getHostActivity(), this.partnerInfo.phone);
                    }else{
                        Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                    }
                }else{
                    Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                }
                break;
            case R.id.communication_email_btn:
                if(this.partnerInfo != null){
                    if(!TextUtils.isEmpty(this.partnerInfo.email)){
                        EmailUtil.openEmailEntry(getHostActivity(), -1L, new String[]{this.partnerInfo.email}, -1);
                    }
                }
                break;
            case R.id.communication_message_btn:
                if(this.partnerInfo != null){
                    if(!TextUtils.isEmpty(this.partnerInfo.phone)){
                        Methods.sendSms(getHostActivity(), this.partnerInfo.phone, "");
                    }else{
                        Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                    }
                }else{
                    Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                }
                break;
        }
    }
}

/*
 * Shows one lender's details (full name, new and total lead counts when active, email, formatted
 * phone and avatar) and lets the user email, call, text or chat with that lender. startDetail puts
 * a LenderInfo into a Bundle under "lender_info" and opens this fragment through
 * TerminalIAcitvity, and onEnterCreated reads it back into lenderInfo. onCreateView inflates the
 * layout, looks up the views and wires the four buttons, then onViewCreated calls bindData to fill
 * them, so bindData relies on lenderInfo and the view fields already being set. Each button click
 * logs an analytics event before acting on the lender's data.
 */
package com.meltavex.estate.android.lender.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.lender.model.LenderInfo;
import com.meltavex.estate.android.people.lead.detail.NoVirtualNumberWindowView;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;

public class LenderDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = LenderDetailFragment.class.getSimpleName();

    /**
     * The four communication buttons all share this fragment as their click listener and are told
     * apart by view id in onClick.
     */
    private TextView emailButton, callButton, messageButton, chatButton;
    private TextView nameView, leadCountView, emailView, phoneView;
    private RoundedImageView headView;
    /**
     * Set in onEnterCreated from the arguments; an empty LenderInfo stands in when the key is
     * absent, and the field stays null when there are no arguments at all.
     */
    private LenderInfo lenderInfo;
    /**
     * Built lazily on the first chat click and then kept, so the isShowing check in onClick sees
     * the same popup on later clicks.
     */
    private NoVirtualNumberWindowView noVirtualNumberWindow;

    /**
     * Callers pass a number already checked to be non-empty; dialing is left to Methods.dialPhone
     * with the host activity.
     */
    private void callPhone(String phone) {
        Methods.dialPhone(getHostActivity(), phone);
    }

    /**
     * Must run before setClickListeners and bindData, which dereference these fields.
     */
    private void initViews(View rootView) {
        emailButton = rootView.findViewById(R.id.communication_email_btn);
        callButton = rootView.findViewById(R.id.communication_call_btn);
        messageButton = rootView.findViewById(R.id.communication_message_btn);
        chatButton = rootView.findViewById(R.id.communication_chat_btn);
        nameView = rootView.findViewById(R.id.name_tv);
        leadCountView = rootView.findViewById(R.id.lead_count_tv);
        headView = rootView.findViewById(R.id.head_iv);
        emailView = rootView.findViewById(R.id.email_tv);
        phoneView = rootView.findViewById(R.id.phone_tv);
    }

    /**
     * The "lender_info" key must match the one onEnterCreated looks up, or the detail page falls
     * back to an empty LenderInfo.
     */
    public static void startDetail(BaseActivity activity, LenderInfo lenderInfo) {
        Bundle args = new Bundle();
        args.putParcelable("lender_info", lenderInfo);
        TerminalIAcitvity.launchPage(activity, LenderDetailFragment.class, args);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Binding waits until here so that initViews has already filled the view fields.
        bindData();
    }

    private void bindData() {
        // Builds "first last": a non-empty first name gets a trailing space, so "Ann" and "Lee"
        // give "Ann Lee", "Ann" alone gives "Ann " and two empty names give "".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(TextUtils.isEmpty(lenderInfo.firstName) ? "" : lenderInfo.firstName + " ");
        stringBuffer.append(TextUtils.isEmpty(lenderInfo.lastName) ? "" : lenderInfo.lastName);
        String name = stringBuffer.toString();

        setTitle(name);
        nameView.setText(name);

        // Inactive lenders get no lead line at all; GONE also removes the space it would take.
        if (lenderInfo.active) {
            StringBuffer strb = new StringBuffer();
            // Only a count above 1 picks the plural string, so 0 and 1 both use the singular; for
            // 3 new and 10 total the line reads as the plural new-leads text, ", ", then the total
            // text.
            strb.append(getHostActivity().getResources().getString(lenderInfo
                    .assignedNewLeadCount > 1 ? R.string.team_new_leads : R.string.team_new_lead,
                    lenderInfo.assignedNewLeadCount));
            strb.append(", ");
            strb.append(getHostActivity().getResources().getString(R.string
                    .team_detail_total_lead, lenderInfo.assignedTotalLeadCount));
            leadCountView.setText(strb.toString());
            leadCountView.setVisibility(View.VISIBLE);
        } else {
            leadCountView.setVisibility(View.GONE);
        }

        // Missing values become "" so the fields show blank rather than old text.
        emailView.setText(TextUtils.isEmpty(lenderInfo.email) ? "" : lenderInfo.email);
        phoneView.setText(!TextUtils.isEmpty(lenderInfo.phoneNumber) ?
                PhoneUtils.formatPhoneNumber(lenderInfo.phoneNumber) : "");

        // 设置头像图片
        LoadOptions loadOptions = new LoadOptions();
        // The same default head image covers both loading and failure, and the image is requested
        // at 45dp square and center-cropped into the round view.
        loadOptions.stubImage = R.drawable.ic_more_team_default_head_img;
        loadOptions.imageOnFail = R.drawable.ic_more_team_default_head_img;
        loadOptions.setSize(Methods.dpToPx(45), Methods.dpToPx(45));
        headView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headView.loadImage(lenderInfo.headUrl, loadOptions, null);
    }

    @Override
    public void onClick(View v) {
        // Every case logs its analytics event first, even when the action is then skipped for
        // missing data.
        switch (v.getId()) {
            case R.id.communication_email_btn:
                GaProvider.trackEvent("More_list", "More_team_lender_select_mail");
                if (lenderInfo != null) {
                    if (lenderInfo.email != null) {
                        // The single address is passed as a one-element recipient array.
                        EmailUtil.openEmailEntry(getHostActivity(), -1L, new String[]{lenderInfo
                                .email}, -1);
                    }
                }
                break;
            case R.id.communication_call_btn:
                GaProvider.trackEvent("More_list", "More_team_lender_select_call");
                if (lenderInfo != null) {
                    // The raw number is logged before the emptiness check, so empty values are
                    // logged too.
                    Logger.t(LOG_TAG).d("mTeamMemberInfo.phoneNumber:" + lenderInfo.phoneNumber);
                    if (!TextUtils.isEmpty(lenderInfo.phoneNumber)) {
                        callPhone(lenderInfo.phoneNumber);
                    } else {
                        // The same no-phone toast is shown whether the number is empty or the
                        // lender itself is missing.
                        Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                    }
                } else {
                    Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                }
                break;
            case R.id.communication_message_btn:
                GaProvider.trackEvent("More_list", "More_team_lender_select_sms");
                if (lenderInfo != null) {
                    if (!TextUtils.isEmpty(lenderInfo.phoneNumber)) {
                        // Opens the SMS screen addressed to the lender with an empty message body.
                        Methods.sendSms(getHostActivity(), lenderInfo.phoneNumber, "");
                    } else {
                        Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                    }
                } else {
                    Methods.showToast(getHostActivity().getString(R.string.team_no_phone_num), true);
                }
                break;
            case R.id.communication_chat_btn:
                GaProvider.trackEvent("More_list", "More_team_lender_select_chat");
                if (lenderInfo == null) {
                    return;
                }
                // When hasCompanyContact reports true, a toast replaces the popup and nothing else
                // happens.
                if (SettingManager.getInstance().hasCompanyContact()) {
                    Methods.showToast(R.string.team_no_virtual_number, false);
                    return;
                }
                if (noVirtualNumberWindow == null) {
                    // Built from VarComponent.getAppActivity() rather than the host activity.
                    noVirtualNumberWindow = new NoVirtualNumberWindowView(VarComponent
                            .getAppActivity());
                }
                // The fast-click guard and the isShowing check together keep repeated taps from
                // reopening the popup; it is anchored to the chat button.
                if (!ClickUtil.isFastClick()) {
                    if (!noVirtualNumberWindow.isShowing()) {
                        noVirtualNumberWindow.showAt(chatButton);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        Logger.t(LOG_TAG).d("onCreate");
        // With no arguments at all, lenderInfo is left as it was.
        if (this.arguments != null) {
            if (this.arguments.containsKey("lender_info")) {
                lenderInfo = (LenderInfo) this.arguments.getParcelable("lender_info");
            } else {
                // An empty LenderInfo keeps bindData working when the caller supplied no lender.
                lenderInfo = new LenderInfo();
            }
        }
    }

    private void setClickListeners() {
        emailButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's layout_* attributes in the XML are not applied.
        View rootView = inflater.inflate(R.layout.lender_detail_layout, null);
        // The loading overlay is placed on the root before the child views are looked up.
        showLoading((ViewGroup) rootView);
        initViews(rootView);
        setClickListeners();
        Logger.t(LOG_TAG).d("onCreateView");
        return rootView;
    }
}

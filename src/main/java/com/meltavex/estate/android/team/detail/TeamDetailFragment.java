/*
 * Shows one team member's profile with buttons to email, call, text or chat with them, and a
 * title-bar button that opens that member's leads. onEnterCreated reads the member and the launch
 * source from the arguments, and onCreateView inflates the layout and wires the buttons.
 * onViewCreated draws whatever member data arrived with the arguments. onEnterAnimation then shows
 * any cached detail and asks the server for fresh detail. An error-free reply is cached, parsed
 * into the same memberInfo and redrawn, so memberInfo is the single state shared by rendering,
 * caching and the click handlers.
 */
package com.meltavex.estate.android.team.detail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.desktop.DesktopActivityManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.email.EmailUtil;
import com.meltavex.estate.android.people.lead.detail.NoVirtualNumberWindowView;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.team.model.TeamMemberInfo;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.ClickUtil;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.android.widget.img.recycling.LoadOptions;
import com.meltavex.estate.android.widget.img.recycling.view.RoundedImageView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.im.session.SessionHelper;
import com.meltavex.estate.uikit.cache.NimUserInfoCache;
import com.meltavex.estate.uikit.session.enums.ChatSessionEnum;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

/**
 * Acts as the click listener for all four contact buttons, and onClick tells them apart by view
 * id.
 */
public class TeamDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = TeamDetailFragment.class.getSimpleName();

    private LinearLayout connLayout;
    private TextView emailButton;
    private TextView callButton;
    private TextView messageButton;
    private TextView chatButton;
    private TextView nameView;
    private TextView leadCountView;
    private RoundedImageView headImageView;
    private TextView emailView;
    private TextView phoneView;
    private TextView viewLeadsButton;
    /**
     * Parsed replies are written into this same object rather than replacing it. It stays null
     * only when the fragment has no arguments at all.
     */
    private TeamMemberInfo memberInfo;
    /**
     * Analytics events are logged only when this equals "from_team_list". It is null when the page
     * is opened through start.
     */
    private String fromSource;
    /**
     * Created on the first chat click that lacks a company contact, then reused so repeated clicks
     * do not stack windows.
     */
    private NoVirtualNumberWindowView noVirtualNumberWindow;

    private void callPhoneNumber(String phoneNumber) {
        Methods.dialPhone(getHostActivity(), phoneNumber);
    }

    /**
     * 加载团队详情信息
     */
    private void loadCachedMemberDetail() {
        // Without a positive member id there is no cache key and no request, so only the data
        // passed in the arguments is shown.
        if (memberInfo == null || memberInfo.teamMemberId <= 0) return;
        // Keyed by the logged-in user and the member, e.g. user 12 viewing member 34 gives
        // "12_34", so one account never reads another account's cached copy.
        String cacheKey = String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) + "_" + memberInfo.teamMemberId;
        JsonValue val = JsonCache.getCachedJsonById("TeamMemberDetail",
                cacheKey);
        // 假设本地获取到了缓存之后，就不显示loading了，直接进行刷新
        if (val != null && val instanceof JsonObject) {
            applyMemberDetail((JsonObject) val);
            requestMemberDetail(false);
        } else {
            // Also reached when the cached value exists but is not a JSON object; that case is
            // treated as no cache and shows the loading view.
            requestMemberDetail(true);
        }
    }

    /**
     * showLoading only decides whether the spinner appears; the reply handler hides it for every
     * reply, including null, non-object and error replies.
     */
    private void requestMemberDetail(final boolean showLoading) {
        INetResponse response = new INetResponse() {

            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                hideLoadingView();
                if (jsonValue != null && jsonValue instanceof JsonObject) {
                    JsonObject jsObj = (JsonObject) jsonValue;
                    // Only error-free replies are cached and applied, so a failed refresh leaves
                    // both the cache and the screen unchanged.
                    if (Methods.noError(jsObj)) {
                        // Rebuilt with the same "userId_memberId" format used in
                        // loadCachedMemberDetail, so the read and the write hit the same cache
                        // entry.
                        String cacheKey = String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()) + "_" + memberInfo.teamMemberId;
                        JsonCache.saveJsonById("TeamMemberDetail",
                                cacheKey, jsonValue);
                        applyMemberDetail(jsObj);
                    }
                }
            }
        };

        if (showLoading) {
            showLoadingView();
        }

        if (memberInfo != null) {
            final long memberId = memberInfo.teamMemberId;
            if (memberId > 0) {

                ServiceProvider.getTeamMemberDetail(response, memberId);
            }
        }

    }

    /**
     * Must run before bindClickListeners and refreshMemberViews, which dereference these fields.
     */
    private void initViews(View v) {
        connLayout = (LinearLayout) v.findViewById(com.meltavex.estate.android.R.id.conn_ll);
        emailButton = (TextView) v.findViewById(com.meltavex.estate.android.R.id.communication_email_btn);
        callButton = (TextView) v.findViewById(com.meltavex.estate.android.R.id.communication_call_btn);
        messageButton = (TextView) v.findViewById(com.meltavex.estate.android.R.id.communication_message_btn);
        chatButton = (TextView) v.findViewById(com.meltavex.estate.android.R.id.communication_chat_btn);
        nameView = (TextView) v.findViewById(com.meltavex.estate.android.R.id.name_tv);
        leadCountView = (TextView) v.findViewById(com.meltavex.estate.android.R.id.lead_count_tv);
        headImageView = (RoundedImageView) v.findViewById(com.meltavex.estate.android.R.id.head_iv);
        emailView = (TextView) v.findViewById(com.meltavex.estate.android.R.id.email_tv);
        phoneView = (TextView) v.findViewById(com.meltavex.estate.android.R.id.phone_tv);
    }



    private void bindClickListeners() {
        emailButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        chatButton.setOnClickListener(this);
    }

    /**
     * Reads the "data" object of the reply and parses it into the existing memberInfo, then
     * redraws the views.
     */
    private void applyMemberDetail(JsonObject jsonObject) {
        if (jsonObject == null) return;
        JsonObject dataObj = jsonObject.getJsonObject("data");
        memberInfo.parseData(dataObj);
        if (memberInfo != null) {
            refreshMemberViews();
            // the chat avatar is stale, refresh the cached chat user info
            if (!StringUtils.equalsOrBothEmpty(memberInfo.headUrl, memberInfo.chatHeadUrl)) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(memberInfo.nimAccid, null);
            }
        }
    }

    /**
     * 打开详细界面,最外层跳转入口
     */
    public static void start(BaseActivity activity, TeamMemberInfo memberInfo) {
        startWithSource(activity, memberInfo, null);
    }
    /**
     * The member is stored only when non-null; otherwise onEnterCreated creates an empty
     * TeamMemberInfo. from may be null.
     */
    public static void startWithSource(BaseActivity activity, TeamMemberInfo memberInfo, String from) {
        Bundle bundle = new Bundle();
        if (memberInfo != null) {
            bundle.putParcelable("team_member_info", memberInfo);
        }
        bundle.putString("from", from);
        TerminalIAcitvity.launchPage(activity, TeamDetailFragment.class, bundle);
    }



    /**
     * Drawing is wrapped in a Runnable for runOnUiThreadIfAttached because this is reached both
     * from lifecycle hooks and from the reply handler.
     */
    private void refreshMemberViews() {
        runOnUiThreadIfAttached(new Runnable() {

            @Override
            public void run() {
                // The view-leads button shows only for a member with status 0 when the current
                // user holds ACCESS_ALL_TEAM_LEADS.
                if (memberInfo.status == 0) {
                    if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS)) {
                        viewLeadsButton.setVisibility(View.VISIBLE);
                    } else {
                        viewLeadsButton.setVisibility(View.GONE);
                    }
                } else {
                    viewLeadsButton.setVisibility(View.GONE);
                }
                // First "Ann" and last "Lee" give "Ann Lee". Only "Ann" gives "Ann " with a
                // trailing space, and neither name gives "".
                String name = (TextUtils.isEmpty(memberInfo.firstName) ? "" : memberInfo.firstName + " ") + (TextUtils.isEmpty(memberInfo.lastName) ? "" : memberInfo.lastName);
                setTitle(name);
                nameView.setText(name);
                if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.ACCESS_ALL_TEAM_LEADS) && memberInfo.status == 0) {
                    StringBuilder builder = new StringBuilder();
                    // A count of 0 or 1 uses the singular string and 2 or more the plural. For
                    // example, 3 new and 10 total give the plural text for 3, then ", ", then the
                    // total text for 10.
                    builder.append(getHostActivity().getResources().getString(memberInfo.newLeadCount > 1 ? com.meltavex.estate.android.R.string.team_new_leads : com.meltavex.estate.android.R.string.team_new_lead, memberInfo.newLeadCount));
                    builder.append(", ").append(getHostActivity().getResources().getString(com.meltavex.estate.android.R.string.team_detail_total_lead, memberInfo.totalLeadCount));
                    leadCountView.setText(builder.toString());
                    leadCountView.setVisibility(View.VISIBLE);
                } else {
                    leadCountView.setVisibility(View.GONE);
                }

                emailView.setText(!TextUtils.isEmpty(memberInfo.email) ? memberInfo.email : "");
                // Shows the formatted number, or an empty string when formatting yields an empty
                // result.
                String phone = !TextUtils.isEmpty(PhoneUtils.formatPhoneNumber(memberInfo.phoneNumber)) ? PhoneUtils.formatPhoneNumber(memberInfo.phoneNumber) : "";
                phoneView.setText(phone);
                LoadOptions lo = new LoadOptions();//默认头像
                lo.stubImage = com.meltavex.estate.android.R.drawable.ic_more_team_default_head_img;
                lo.imageOnFail = com.meltavex.estate.android.R.drawable.ic_more_team_default_head_img;
                // The avatar is loaded at 45dp square and shows the default head image while
                // loading and on failure.
                lo.setSize(Methods.dpToPx(45), Methods.dpToPx(45));
                headImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                headImageView.loadImage(memberInfo.headUrl, lo, null);

            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Draws the argument data at once, before any cached or network detail arrives.
        super.onViewCreated(view, savedInstanceState);
        if (memberInfo != null) {
            refreshMemberViews();
        }
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        // Starts hidden; refreshMemberViews later decides whether it is visible.
        viewLeadsButton = TitleBarUtils.createLeftTextButton(getHostActivity(),
                getHostActivity().getResources().getString(com.meltavex.estate.android.R.string.team_view_leads));
        viewLeadsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (memberInfo != null) {
                    if("from_team_list".equals(fromSource)){
                        GaProvider.logFirebaseEvent("More_list", "More_team_agent_select_viewlead");
                    }
                    Bundle args = new Bundle();
                    // Passes memberUserId, which is a different field from the teamMemberId used
                    // for the detail request.
                    args.putLong("assign_lead_id", memberInfo.memberUserId);
                    DesktopActivityManager.getInstance().openTabWithArgsNoPermission(getHostActivity(), args);
                }
            }
        });
        viewLeadsButton.setVisibility(View.GONE);
        return viewLeadsButton;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.meltavex.estate.android.R.id.communication_email_btn: {
                // Each branch logs its analytics event before acting, whether or not the action
                // then succeeds.
                if("from_team_list".equals(fromSource)){
                    GaProvider.logFirebaseEvent("More_list", "More_team_agent_select_email");
                }
                // A null email does nothing and shows no message.
                if (memberInfo != null && memberInfo.email != null) {
                    EmailUtil.openEmailEntry(this.getHostActivity(), -1L, new String[]{memberInfo.email}, -1);
                }
            }
            break;
            case com.meltavex.estate.android.R.id.communication_call_btn: {
                if("from_team_list".equals(fromSource)){
                    GaProvider.logFirebaseEvent("More_list", "More_team_agent_select_call");
                }
                // A missing member and an empty phone number both produce the same no-phone toast.
                if (memberInfo != null) {
                    Logger.t(LOG_TAG).d("mTeamMemberInfo.phoneNumber:" + memberInfo.phoneNumber);
                    if (!TextUtils.isEmpty(memberInfo.phoneNumber)) {
                        callPhoneNumber(memberInfo.phoneNumber);
                    } else {
                        Methods.showToast(getHostActivity().getString(com.meltavex.estate.android.R.string.team_no_phone_num), true);
                    }
                } else {
                    Methods.showToast(getHostActivity().getString(com.meltavex.estate.android.R.string.team_no_phone_num), true);

                }
            }
            break;
            case com.meltavex.estate.android.R.id.communication_message_btn: {
                if("from_team_list".equals(fromSource)){
                    GaProvider.logFirebaseEvent("More_list", "More_team_agent_select_sms");
                }
                if (memberInfo != null) {
                    if (!TextUtils.isEmpty(memberInfo.phoneNumber)) {
                        Methods.sendSms(getHostActivity(), memberInfo.phoneNumber, "");
                    } else {
                        Methods.showToast(getHostActivity().getString(com.meltavex.estate.android.R.string.team_no_phone_num), true);
                    }
                } else {
                    Methods.showToast(getHostActivity().getString(com.meltavex.estate.android.R.string.team_no_phone_num), true);

                }
            }
            break;
            case com.meltavex.estate.android.R.id.communication_chat_btn: {
                if("from_team_list".equals(fromSource)){
                    GaProvider.logFirebaseEvent("More_list", "More_team_agent_select_chat");
                }
                if (memberInfo == null) return;
                // Only members with status 0 can be chatted with; any other status shows the
                // no-virtual-number toast.
                if (memberInfo.status != 0) {
                    Methods.showToast(com.meltavex.estate.android.R.string.team_no_virtual_number, false);
                } else {
                    // Chat needs both a company contact setting and a non-empty virtualNumber. A
                    // missing company contact takes priority and shows the popup; otherwise the
                    // empty virtual number shows a toast.
                    if (!SettingManager.getInstance().hasCompanyContact() || TextUtils.isEmpty(memberInfo.virtualNumber)) {
                        if (!SettingManager.getInstance().hasCompanyContact()) {
                            if(noVirtualNumberWindow == null) {
                                noVirtualNumberWindow = new NoVirtualNumberWindowView(VarComponent.getAppActivity());
                            }
                            // Ignores rapid repeat taps and taps made while the popup is already
                            // open, so it is not shown twice.
                            if(!ClickUtil.isFastClick() && !noVirtualNumberWindow.isShowing()){
                                noVirtualNumberWindow.showAt(chatButton);
                            }
                        } else {
                            if (TextUtils.isEmpty(memberInfo.virtualNumber)) {
                                Methods.showToast(com.meltavex.estate.android.R.string.team_no_virtual_number, false);
                            }
                        }
                    }else {
                        // Opens a one-to-one chat with the member's chat account, tagged as
                        // agent-to-agent and with this page as the source.
                        SessionHelper.startP2PChatWithExtra(getHostActivity(), memberInfo.nimAccid, memberInfo.userName,
                                ChatSessionEnum.AGENT_TO_AGENT.ordinal(), "from_team_detail_fragment");
                    }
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
        Bundle args = this.arguments;
        if (args != null) {
            // getParcelable is reached only when the key is present. When arguments are null,
            // memberInfo and fromSource stay null and later steps skip their work.
            memberInfo = args.containsKey("team_member_info") ? (TeamMemberInfo) this.arguments.getParcelable("team_member_info") : new TeamMemberInfo();
            fromSource = this.arguments.getString("from");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The loading overlay is attached to the root before the views
        // are looked up and wired.
        View v = inflater.inflate(com.meltavex.estate.android.R.layout.team_person_detail_layout_v9, null);
        showLoading((ViewGroup) v);
        initViews(v);
        bindClickListeners();
        Logger.t(LOG_TAG).d("onCreateView");
        return v;
    }

    @Override
    public void onEnterAnimation(Animation t) {
        super.onEnterAnimation(t);
        // Cache and network loading start from this hook rather than at view creation, so they run
        // whenever this hook is invoked.
        loadCachedMemberDetail();
    }
}

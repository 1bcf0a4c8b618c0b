/*
 * Bottom-sheet dialog that lets the user share a link through in-app or system email, text,
 * Facebook, Twitter, the clipboard or a browser. Callers set the data with setShareData before
 * show; on show the dialog covers its menu with a progress overlay and, for share type 2, fetches
 * a referral link through an Rx call, otherwise requests lead contact and share preview data
 * through ServiceProvider. Both results land in the shared lead and share fields that the channel
 * methods later read to fill their templates. Tapping a menu item runs its channel through
 * onMenuItemClicked and then dismisses the dialog, which disposes any pending referral request.
 */
package com.meltavex.estate.android.thirdshare;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.email.EmailEditFragment;
import com.meltavex.estate.android.network.APIResultTransformer;
import com.meltavex.estate.android.network.entity.ReferalShareInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.thirdshare.facebook.FBUtil;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方分享dialog
 */
public class ShareEstateDialog extends Dialog {
    /**
     * Used for the Activity checks and casts in show, dismiss and the progress methods.
     */
    private Context context;
    private View contentView;
    private LinearLayout shareContainer;
    private View closeButton;

    private long leadId;
    /**
     * Lead whose contact info was last requested; onShow skips a new request for the same lead
     * once its first name is known.
     */
    private long lastLeadId;
    private String leadFirstName;
    private String leadPhone;
    private String leadEmail;
    private String agentName;

    private String referralUrl;
    /**
     * Referral URL whose share preview was last requested, compared the same way as lastLeadId.
     */
    private String lastReferralUrl;
    private String shareUrl; // referralUrl without isPopup=0
    private String shareImageUrl;
    private String shareDescription;
    private int shareType; // 2: referral
    private View progressLayout;
    /**
     * Pending referral request, disposed in dismiss so its result cannot arrive after the dialog
     * closes.
     */
    private Disposable requestDisposable;
    private List<ShareItemView> shareItems = new ArrayList<>();

    public ShareEstateDialog(Context context) {
        this(context, R.style.EstateDialog);
    }

    /**
     * Order matters: initViews finds shareContainer and the overlay, buildMenu fills shareItems,
     * and only then can layoutMenu place those items into shareContainer.
     */
    public ShareEstateDialog(Context context, int dialogStyles) {
        super(context, dialogStyles);
        this.context = context;
        contentView = View.inflate(context, R.layout.share_estate_dialog_layout, null);
        initViews(contentView);
        buildMenu();
        layoutMenu();
        setupShowListener();
    }

    /**
     * Builds the system email body: share type 2 uses the referral text with referralUrl twice,
     * otherwise the lead template with the first name when hasLead is true, or the no-lead
     * template, each with shareUrl twice. The body is HTML and is parsed with Html.fromHtml before
     * sending.
     */
    private void shareByEmailSystem() {
        String content;
        if (shareType == 2) {
            content = String.format(getContext().getResources().getString(R.string.third_share_refer_des_email),
                    referralUrl, referralUrl);
        } else {
            if (hasLead()) {
                content =
                        String.format(
                                getContext().getResources().getString(
                                        R.string.third_share_email_via_system_email_template),
                                leadFirstName,
                                shareUrl,
                                shareUrl);
            } else {
                content =
                        String.format(getContext().getResources().getString(
                                R.string.third_share_email_via_syatem_email_template_nolead),
                                shareUrl,
                                shareUrl);
            }
        }

        // Addressed to the lead only when an email was loaded; otherwise null is passed as the
        // recipient list.
        String[] toEmails = !TextUtils.isEmpty(leadEmail) ? new String[]{leadEmail} : null;
        // 发送邮件
        Methods.sendEmail(getContext(), toEmails, agentName, Html.fromHtml(content));
    }

    /**
     * Chooses the text like shareByEmailSystem chooses the email body, then sends it to leadPhone,
     * which is null when no lead info was loaded.
     */
    private void shareBySms() {
        String content;
        if (shareType == 2) {
            content = String.format(getContext().getResources().getString(R.string.third_share_refer_des_sms),
                    referralUrl);
        } else {
            if (hasLead()) {
                content =
                        String.format(getContext().getResources().getString(R.string.third_share_text_template),
                                leadFirstName, agentName, shareUrl);
            } else {
                content =
                        String.format(
                                getContext().getResources().getString(R.string.third_share_text_template_nolead),
                                agentName, shareUrl);
            }
        }
        // 发送短信
        Methods.sendSms(getContext(), leadPhone, content);
    }

    /**
     * Opens the Twitter composer prefilled from the twitter template with the agent name and
     * shareUrl.
     */
    private void shareByTwitter() {
        String tweetText = String.format(getContext().getString(R.string.third_share_twitter_template),
                agentName, shareUrl);
        TweetComposer.Builder builder = new TweetComposer.Builder(getContext());
        if (!TextUtils.isEmpty(tweetText)) {
            builder.text(tweetText);
        }
        builder.show();
    }

    private void buildMenu() {
        List<MenuItemEnum> menus = MenuItemEnum.getMenus();
        int count = menus.size();
        for (int i = 0; i < count; i++) {
            MenuItemEnum itemEnum = menus.get(i);
            ShareItemView shareItem =
                    new ShareItemView.ShareItemViewBuilder()
                            .setResourceId(itemEnum.iconResId)
                            .setClickListener(menuClickListener)
                            .setText(getContext().getString(itemEnum.textResId)).build();
            // The enum's viewId becomes the view id, which menuClickListener reads back to route
            // the click.
            shareItem.setId(itemEnum.viewId);
            shareItems.add(shareItem);
        }
    }

    /**
     * Lays the items out in rows across the portrait screen width. Example with width 1080, margin
     * 30 and item width 200: columnCount = (1080 - 30) / 230 = 4 by integer division, the spare
     * width is 1080 - 800 - 30 = 250, so each item gets a left margin of 250 / 4 = 62; seven items
     * need ceil(7 / 4) = 2 rows, holding items 0 to 3 and 4 to 6.
     */
    private void layoutMenu() {
        final int itemWidth = (int) getContext().getResources().getDimension(R.dimen.third_share_menu_width);
        final int leftMargin = (int) getContext().getResources().getDimension(R.dimen.third_share_menu_margin);
        final int topMargin = (int) getContext().getResources().getDimension(R.dimen.third_share_menu_common_gap);
        int columnCount = (int) Math.floor((Variables.screenWidthForPortrait - leftMargin) / (itemWidth + leftMargin));
        int horizontalTotalGapWidth = Variables.screenWidthForPortrait - (columnCount * itemWidth) - leftMargin;
        int horizontalGap = horizontalTotalGapWidth / (columnCount); // 水平gap平均宽度

        // column view will be deploy horizontally
        LinearLayout.LayoutParams horizontalGapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // One params object is shared by all items, so every item gets the same left gap.
        horizontalGapParams.leftMargin = horizontalGap;
        int count = shareItems.size();
        int rowCount = (int) Math.ceil(count * 1.0 / columnCount);
        // 添加行view
        for (int i = 0; i < rowCount; i++) {
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < columnCount; j++) {
                // Row-major index: row i holds items i * columnCount onward, and the last row
                // stops early when items run out.
                int index = i * columnCount + j;
                if (index >= count) {
                    // no more
                    break;
                }
                rowLayout.addView(shareItems.get(index), horizontalGapParams);
            }
            // first row no top margin
            if (i > 0) {
                // Rows after the first are spaced by the common gap.
                rowParams.topMargin = topMargin;
            } else
                rowParams.topMargin = 0;
            shareContainer.addView(rowLayout, rowParams);
        }
    }

    /**
     * Decides at each show what must be fetched, so a reopened dialog reuses data already loaded
     * for the same lead or URL.
     */
    private void setupShowListener() {
        this.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                // The overlay stays up until hideProgress runs from a referral or lead-info
                // result, or at once when no request is sent.
                showProgress();
                if (shareType == 2) {
                    // for referral use
                    fetchReferralUrl();
                } else {
                    // for lead
                    long leadIdLong = 0;
                    // A lead request is needed when a lead is set and differs from the last one,
                    // or is the same lead whose first name never arrived. The old contact fields
                    // are cleared so the share methods cannot use another lead's details while the
                    // new request runs.
                    if (leadId != 0
                            && (leadId != lastLeadId || (leadId == lastLeadId && TextUtils.isEmpty(leadFirstName)))) {
                        leadPhone = null;
                        leadEmail = null;
                        leadFirstName = null;
                        lastLeadId = leadId;
                        leadIdLong = leadId;
                    }

                    String referralUrlString = null;
                    // The share preview is refetched when the URL changed, or when it is unchanged
                    // but neither an image URL nor a description was loaded. Only the image URL is
                    // cleared; the previous description stays until a response replaces it.
                    if (!TextUtils.isEmpty(referralUrl)
                            && (!referralUrl.equals(lastReferralUrl) || (referralUrl.equals(lastReferralUrl)
                            && (TextUtils.isEmpty(shareImageUrl) && TextUtils.isEmpty(shareDescription))))) {
                        lastReferralUrl = referralUrl;
                        shareImageUrl = null;
                        referralUrlString = referralUrl;
                    }
                    // Nothing to refresh, e.g. reopening for the same lead and URL after both
                    // loaded, so the overlay is hidden at once.
                    if (TextUtils.isEmpty(referralUrlString) && leadIdLong == 0) {
                        hideProgress();
                        return;
                    }
                    // Passes 0 for the lead id or null for the URL when that part needs no
                    // refresh; requestCallback handles the response.
                    ServiceProvider.getLeadSharePreInfo(leadIdLong,
                            referralUrlString,
                            requestCallback);
                }
            }
        });
    }

    /**
     * The overlay starts hidden and consumes every touch, so the menu under it cannot be tapped
     * while a request runs.
     */
    private void initProgress(View root) {
        progressLayout = root.findViewById(R.id.share_progress_layout);
        progressLayout.setVisibility(View.GONE);
        progressLayout.setFocusable(true);
        progressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        progressLayout.requestFocus();
    }

    private void initViews(View root) {
        closeButton = root.findViewById(R.id.button);
        shareContainer = (LinearLayout) root.findViewById(R.id.share_viewgroup);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareEstateDialog.this.dismiss();
            }
        });
        initProgress(root);
    }

    /**
     * Runs on the main thread through observeOn. Clears the lead fields and image URL, so the
     * referral share carries no lead data. With non-null info, referralUrl and shareUrl both get
     * the URL built from the referral code and the description embeds it; with null info the URLs
     * stay as setShareData left them.
     */
    private void onReferralInfo(ReferalShareInfo info) throws Exception {
        // For Refer me
        leadEmail = leadFirstName = leadPhone = shareImageUrl = null;
        if (null != info) {
            String referallUrl = "https://ref.example/" + info.getReferralCode();
            this.referralUrl = referallUrl;
            this.shareUrl = referallUrl;
            this.shareDescription = String.format(context.getResources().getString(R.string.third_share_refer_des),
                    referallUrl);
        }
        hideProgress();
    }

    /**
     * Only removes the overlay; the share fields keep their earlier values.
     */
    private void onReferralError(Throwable throwable) throws Exception {
        hideProgress();
    }

    /**
     * Removes the isPopup=0 parameter and one separator from referralUrl. "a?isPopup=0&b=1" has
     * '&' right after the 9-character parameter, so both go, giving "a?b=1"; "a?x=1&isPopup=0"
     * loses the preceding '&', giving "a?x=1"; "a?isPopup=0" loses its '?', giving "a". An empty
     * referralUrl gives an empty string, and a URL without the parameter is returned unchanged.
     */
    private String buildShareUrl() {
        String shareUrl = "";
        if (TextUtils.isEmpty(referralUrl))
            shareUrl = "";
        else {
            StringBuilder builder = new StringBuilder(referralUrl);
            String param = "isPopup=0";
            int index = builder.indexOf(param);
            if (index != -1) {
                // delete &isPopup, or isPopup& when it is the first of several parameters:
                if (builder.charAt(index - 1) == '?' && index + 9 < builder.length()
                        && builder.charAt(index + 9) == '&') {
                    builder.delete(index, index + 10);
                } else {
                    builder.delete(index - 1, index + 9);
                }
                shareUrl = builder.toString();
            } else {
                shareUrl = referralUrl;
            }
        }
        return shareUrl;
    }

    /**
     * A lead counts as present only once its first name is loaded, not merely when leadId is set.
     */
    private boolean hasLead() {
        return !TextUtils.isEmpty(leadFirstName);
    }

    /**
     * The request runs on the io scheduler and both handlers run on the main thread; each ends by
     * hiding the overlay.
     */
    private void fetchReferralUrl() {
        requestDisposable = ModuleProvider.getInstance().getReferApi().getReferralShareUrl().compose(new APIResultTransformer<ReferalShareInfo>()).
                subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(info -> onReferralInfo(info), t -> onReferralError(t));
    }

    /**
     * Opens referralUrl itself, not shareUrl, so the isPopup parameter is kept.
     */
    private void openInBrowser() {
        Methods.openExternalUrl(referralUrl, getContext());
    }

    /**
     * Copies shareUrl, the form without isPopup=0, and confirms with a toast.
     */
    private void copyUrl() {
        ClipboardManager clipboardManager = ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE));
        clipboardManager.setText(shareUrl);
        Methods.showToast(R.string.third_share_copyurl_success, false);
    }

    /**
     * Opens the in-app email editor; the body is chosen as in shareByEmailSystem but from the
     * in-app templates, and it is passed as a plain string, not parsed HTML.
     */
    private void shareByAppEmail() {
        String[] emails = !TextUtils.isEmpty(leadEmail) ? new String[]{leadEmail} : null;
        String referEmailContent;
        if (shareType == 2) {
            referEmailContent = String.format(getContext().getResources().getString(
                    R.string.third_share_refer_des_email),
                    referralUrl,
                    referralUrl);
        } else {
            if (hasLead()) {
                referEmailContent =
                        String.format(getContext().getResources().getString(
                                R.string.third_share_email_via_chime_template),
                                leadFirstName,
                                shareUrl,
                                shareUrl);
            } else {
                referEmailContent =
                        String.format(getContext().getResources().getString(
                                R.string.third_share_email_via_chime_template_nolead),
                                shareUrl,
                                shareUrl);
            }
        }
        EmailEditFragment.start(getContext(),
                null,
                emails,
                agentName,
                referEmailContent,
                null,
                false);
    }

    /**
     * Shares through the activity from VarComponent rather than this dialog's context, passing
     * shareUrl, agentName, shareImageUrl and shareDescription as loaded at show time.
     */
    private void shareToFacebook() {
        FBUtil.share(VarComponent.getAppActivity(), new FBUtil.IShareCallback() {
                     @Override
                     public void onSuccess(String s) {

                     }

                     @Override
                     public void onError() {

                     }

                     @Override
                     public void onCancel() {

                     }
                 }, shareUrl,
                agentName,
                shareImageUrl, shareDescription);
    }

    /**
     * Keys are the MenuItemEnum view ids; an unknown id does nothing.
     */
    private void onMenuItemClicked(int viewId) {
        switch (viewId) {
            case R.id.third_share_menu_chime_email_id:
                shareByAppEmail();
                break;
            case R.id.third_share_menu_email_id:
                shareByEmailSystem();
                break;
            case R.id.third_share_menu_text_id:
                shareBySms();
                break;
            case R.id.third_share_menu_copy_url_id:
                copyUrl();
                break;
            case R.id.third_share_menu_open_in_browser_id:
                openInBrowser();
                break;
            case R.id.third_share_menu_facebook_id:
                shareToFacebook();
                break;
            case R.id.third_share_menu_twitter_id:
                shareByTwitter();
                break;
            default:
                break;
        }
    }

    /**
     * Must run before show, since onShow reads leadId, referralUrl and shareType. shareUrl is
     * derived here once; onReferralInfo later sets it directly.
     */
    public void setShareData(long leadId, String referralUrl, String agentName, int shareType) {
        this.leadId = leadId;
        this.agentName = agentName;
        this.referralUrl = referralUrl;
        this.shareType = shareType;
        this.shareUrl = buildShareUrl();
    }

    /**
     * Posts to the UI thread so any thread may call it; nothing happens when the context is not an
     * Activity or the overlay was not found.
     */
    public void showProgress() {
        if (context instanceof Activity && progressLayout != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * The referral request is disposed first so onReferralInfo cannot run after closing. The
     * window closes only when the context is an Activity that is not finishing.
     */
    @Override
    public void dismiss() {
        if (requestDisposable != null)
            requestDisposable.dispose();
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing())
                super.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content fills the whole window; show then sets the window's width and gravity.
        this.setContentView(contentView, new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Handles the ServiceProvider lead and share-preview response. Lead fields change only when
     * the returned leadId is non-zero, and the share fields only when the description or image URL
     * is non-empty, in which case both are replaced. The overlay is hidden in every case,
     * including a non-object or error response.
     */
    INetResponse requestCallback = new INetResponse() {

        @Override
        public void handleResult(INetRequest req, JsonValue jv) {
            if (jv instanceof JsonObject) {
                JsonObject resultObj = (JsonObject) jv;
                if (Methods.noError(resultObj)) {
                    JsonObject dataObj = resultObj.getJsonObject("data");
                    long leadId = dataObj.getNum("leadId");
                    String firstName = dataObj.getString("firstName");
                    String phone = dataObj.getString("phone");
                    String email = dataObj.getString("email");
                    String shareDescription = dataObj.getString("shareDescription");
                    String shareImgUrl = dataObj.getString("shareImgUrl");
                    // get lead data
                    if (leadId != 0) {
                        leadFirstName = firstName;
                        leadPhone = phone;
                        leadEmail = email;
                    }
                    // get share data
                    if (!TextUtils.isEmpty(shareDescription) || !TextUtils.isEmpty(shareImgUrl)) {
                        ShareEstateDialog.this.shareDescription = shareDescription;
                        ShareEstateDialog.this.shareImageUrl = shareImgUrl;
                    }
                }
            }
            hideProgress();
        }
    };

    /**
     * Runs the chosen channel before dismissing, so it reads the share fields while they are set;
     * dismiss also disposes a pending referral request.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            onMenuItemClicked(id);
            ShareEstateDialog.this.dismiss();
        }
    };

    /**
     * Like showProgress, posts to the UI thread, so the network callbacks may call it from any
     * thread.
     */
    public void hideProgress() {
        if (context instanceof Activity && progressLayout != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (progressLayout != null)
                        progressLayout.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Shows only when the context is an Activity that is not finishing. The window is adjusted
     * after super.show so the sheet sits at the bottom, centered, at the full display width.
     */
    @Override
    public void show() {
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                super.show();
                Window dialogWindow = getWindow();
                dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置Dialog从窗体底部弹出
                WindowManager windowManager = dialogWindow.getWindowManager();
                Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
                WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                lp.width = (int) (display.getWidth() * 1.0);
                // The dialog theme's panel insets its content: without it the sheet spans the width layoutMenu spreads the items over.
                dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
                dialogWindow.setAttributes(lp);
            }
        }
    }
}

/*
 * Shows one lead's detail page: a collapsing header with name, last-touch time, listing-type icons
 * and score, above a tab strip and view pager filled by LeadTabAdapter, plus a bottom action bar.
 * The static launchers pack the lead id and optional header values into a bundle. onEnterCreated
 * reads that bundle, onCreateView builds the views and registers the broadcast receiver and
 * event-bus subscriptions, and onEnterAnimation starts loading from the cache and then the
 * network. Network callbacks post their view work through runOnUiThreadIfAttached, and detailInfo
 * is the shared model that the header, tabs, bottom view and popup menu all read. Broadcasts and
 * bus events reload the detail, adjust tab badges or switch tabs, and onEnterDestroyed releases
 * the receiver and every subscription.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.desktop.NewDesktopActivity;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.adapter.LeadTabAdapter;
import com.meltavex.estate.android.people.lead.detail.edit.LeadEditFragment;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadScoreInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadTodosInfo;
import com.meltavex.estate.android.people.lead.detail.viewutil.AppBarFlingBehavior;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadDetailUtil;
import com.meltavex.estate.android.people.lead.detail.viewutil.LeadTabItem;
import com.meltavex.estate.android.people.lead.document.ShareSuccessDialog;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.LogCallFragmentContainer;
import com.meltavex.estate.android.people.model.LeadTypeEnum;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Events;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.popWindow.CommonPopupWindow;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Each of the three listener roles is used here: app bar offset changes drive the header collapse
 * animation, clicks serve the back and more buttons, and a properties click from the detail tab
 * switches the pager to index 3.
 */
public class LeadTabFragment extends LogCallFragmentContainer implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, LeadDetailFragment.OnPropertiesClickListener {
    /**
     * Read from the "lead_id" argument; a lead-merge broadcast can replace it with the primary
     * lead's id, and every later request then uses the new id.
     */
    private long leadId;
    /**
     * The value "is_thirdParty_share" changes three things: back opens the desktop, the pager
     * starts on the documents tab, and the share-success dialog is shown.
     */
    private String leadFrom;
    private String leadName;
    /**
     * Stays -1 unless the "lead_type" argument is present; it is passed to LeadTabAdapter and to
     * bindHeader before any detail has loaded.
     */
    private int leadType = -1;
    /**
     * -1 means no launch value, so bindHeader leaves the last-touch text as it is; 0 shows the
     * no-records text.
     */
    private long lastTouchTime = -1;

    private TabLayout tabLayout;
    private LeadTabAdapter tabAdapter;
    private ParentViewPager viewPager;
    private AppBarLayout appBarLayout;

    private TextView leadNameText;
    private TextView lastTouchTextView;
    /**
     * Resting translation of the last-touch line, captured in initViews. onOffsetChanged re-reads
     * it while it is 0 and offsets the line from this value.
     */
    private float lastTouchBaseY;
    private ImageView buyerIcon;
    private ImageView sellerIcon;
    private ImageView renterIcon;

    private TextView scoreText;
    private float scoreBaseY;

    /**
     * Total app bar scroll range. It can read 0 when initViews runs before layout, so
     * onOffsetChanged fetches it again in that case.
     */
    private int maxScrollSize;
    private AppCompatImageView backButton;
    private ImageView moreButton;

    private LeadTabHeadScoreSuggesView scoreSuggesView;
    private RelativeLayout scoreSuggesLayout;
    private CardView scoreSuggesCard;
    private float cardBaseY;
    private View scoreSuggesTopView;

    /**
     * Replaced by each parse in loadDetail and loadCachedDetail; readers still check its lead
     * before using it.
     */
    private LeadDetailInfo detailInfo = new LeadDetailInfo();

    private View rootView;

    private LeadTabBottomView bottomView;
    private LeadTabItem todosTabItem;
    private LeadTabItem engagementTabItem;

    /**
     * Five of these hold bus subscriptions made in bindListeners, and propertiesSubscription holds
     * the property observer; onEnterDestroyed disposes each one that is set.
     */
    private Disposable emailSubscription;
    private Disposable propertiesSubscription;
    private Disposable jumpSubscription;
    private Disposable engagementSubscription;
    private Disposable todoRefreshSubscription;
    private Disposable todoCountSubscription;

    /**
     * Starts as the server total from listLeadTodos and moves by one on local bus events; it feeds
     * the badge on the to-dos tab at index 2.
     */
    private int todoNum = 0;

    /**
     * Opens the page with only an id, so the header stays blank until the cached or fetched detail
     * is bound.
     */
    public static void launchWithId(Context context, long id) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", id);
        TerminalIAcitvity.launchPage(context, LeadTabFragment.class, bundle);
    }

    /**
     * Adds a source marker; with "is_thirdParty_share" the page opens on the documents tab and
     * back returns to the desktop.
     */
    public static void launchWithFrom(Context context, long id, String from) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", id);
        bundle.putString("lead_from", from);
        TerminalIAcitvity.launchPage(context, LeadTabFragment.class, bundle);
    }

    /**
     * Supplies header values up front; onViewCreated binds them through bindHeader before any
     * network reply.
     */
    public static void launchWithDetails(Context context, long id, String name, int type, long lastTouch) {
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", id);
        bundle.putString("lead_name", name);
        bundle.putInt("lead_type", type);
        bundle.putLong("last_touch_time", lastTouch);
        TerminalIAcitvity.launchPage(context, LeadTabFragment.class, bundle);
    }

    /**
     * Only the two local to-do strings change the count, for example 3 becomes 2 on
     * "to_do_num_local_down". Any other bus object leaves the count as it is, but the badge is
     * still reposted.
     */
    private void updateTodoNum(final Object o) throws Exception {
        if (o.equals("to_do_num_local_down")) {
            todoNum = todoNum - 1;
        } else if (o.equals("to_do_num_local_up")) {
            todoNum = todoNum + 1;
        }

        // The bus subscription sets no observeOn, so the badge write is posted to the UI thread
        // and skipped once the page is detached.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (todosTabItem != null) {
                    todosTabItem.setNum(todoNum);
                }
            }
        });
    }

    /**
     * Index 3 is the properties tab, matching the analytics labels in the page-change listener.
     */
    private void handlePropertyJump(Object o) throws Exception {
        if (o.equals("jump_to_property_tab")) {
            viewPager.setCurrentItem(3);
        }
    }

    /**
     * Called on the main thread through observeOn; it writes the list size onto tab 3's badge when
     * that tab's custom view is a LeadTabItem.
     */
    private void updatePropertyCount(List properties) throws Exception {
        TabLayout.Tab propertyTab = tabLayout.getTabAt(3);
        if (propertyTab != null && propertyTab.getCustomView() != null) {
            if (propertyTab.getCustomView() instanceof LeadTabItem) {
                ((LeadTabItem) propertyTab.getCustomView()).setNum(properties.size());
            }
        }
    }

    private void updateEngagementNum(Object o) {
        // Reached only from onEngagementEvent after an instanceof check, so the cast holds.
        Events.UpdateEngagementNumEvent event = (Events.UpdateEngagementNumEvent) o;
        // engagementTabItem is set only by the alert-map reply in loadTabBadges, so counts that
        // arrive earlier are dropped.
        if (engagementTabItem != null && event != null) {
            engagementTabItem.setNum(event.getNum());
        }
    }

    /**
     * The page is not closed here; deleteLeadRequest's success callback finishes the host.
     */
    private void deleteLead() {
        deleteLeadRequest();
        GaProvider.trackEvent("Lead Details_Lead Delete", "Delete Lead_Delete");
        GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_deletelead_delete");
    }

    /**
     * Items are matched by their label text, so these strings must stay identical to the arrays
     * built in showMorePopup; i indexes that same array.
     */
    private void onPopupItemClick(String[] items, AdapterView<?> parent, View view, int i, long id) {
        if (items[i].equals("Edit Profile")) {
            // Request code 19 comes back through onActivityResult, which moves the pager to tab 0.
            LeadEditFragment.start(getHostActivity(), detailInfo, 19);
            GaProvider.trackEvent("Lead Details_Profile Edit", "Edit Profile");
            GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_leadprofile");
        } else if (items[i].equals("Delete Lead")) {
            // The confirm dialog's OK button runs deleteLead, and Cancel dismisses it and logs a
            // cancel event. Opening the dialog itself logs the "Delete Lead" event.
            CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
            dialog.setTitleVisible(false);
            dialog.setBody(getHostActivity().getResources().getString(R.string.delete_lead_dialog_body));
            dialog.setOkText(getHostActivity().getResources().getString(R.string.dialog_delete_btn));
            dialog.setOnOkClickListener(() -> {
                deleteLead();
            });
            dialog.setOnCancelClickListener(() -> {
                dialog.dismiss();
                GaProvider.trackEvent("Lead Details_Lead Delete", "Delete Lead_Cancel");
                GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_deletelead_cancel");
            });
            dialog.show();
            GaProvider.trackEvent("Lead Details_Lead Delete", "Delete Lead");
            GaProvider.logFirebaseEvent("Leaddetail_top", "Detail_deletelead");
        } else if (items[i].equals("Add to Phone Contacts")) {
            // Prefills a new contact with at most three emails and three phones, mapped to the
            // primary, secondary and tertiary slots, all typed "work". A null entry skips only its
            // own slot: emails [a, null, c] fill EMAIL with a and TERTIARY_EMAIL with c.
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            if (detailInfo != null) {
                if (detailInfo.lead != null) {
                    intent.putExtra(ContactsContract.Intents.Insert.NAME,
                            detailInfo.lead.firstName + " " + detailInfo.lead.lastName);
                    // Emails are read only when lead is non-null, while phones below are read
                    // whenever detailInfo exists.
                    if (detailInfo.emails != null) {
                        if (detailInfo.emails.size() > 0 && detailInfo.emails.get(0) != null) {
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, detailInfo.emails.get(0).email);
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, "work");
                        }
                        if (detailInfo.emails.size() > 1 && detailInfo.emails.get(1) != null) {
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, detailInfo.emails.get(1).email);
                            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, "work");
                        }
                        if (detailInfo.emails.size() > 2 && detailInfo.emails.get(2) != null) {
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, detailInfo.emails.get(2).email);
                            intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, "work");
                        }
                    }
                }
                if (detailInfo.phones != null) {
                    if (detailInfo.phones.size() > 0 && detailInfo.phones.get(0) != null) {
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, detailInfo.phones.get(0).phone);
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "work");
                    }
                    if (detailInfo.phones.size() > 1 && detailInfo.phones.get(1) != null) {
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, detailInfo.phones.get(1).phone);
                        intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, "work");
                    }
                    if (detailInfo.phones.size() > 2 && detailInfo.phones.get(2) != null) {
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, detailInfo.phones.get(2).phone);
                        intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, "work");
                    }
                }
            }
            // Starts even when no detail has loaded, and then the form opens without prefilled
            // fields.
            startActivity(intent);
        }
    }

    /**
     * Serves both the back button and the hardware back key: the share entry starts the desktop
     * and finishes the host, and any other entry just finishes the host.
     */
    private void handleBack() {
        if (!TextUtils.isEmpty(leadFrom) && leadFrom.equals("is_thirdParty_share")) {
            openDesktop();
        } else {
            getHostActivity().finish();
        }
    }

    /**
     * Needs the lead's leadUserId, so it does nothing until a detail is parsed.
     */
    private void loadPropertyCount() {
        if (detailInfo == null || detailInfo.lead == null) return;

        // Returning here skips both the observer and the fetch, so each runs once per page even
        // though cache loads, network loads and broadcasts call this repeatedly.
        if (propertiesSubscription != null) return;

        propertiesSubscription = ModuleProvider.getInstance().getLeadPropertyRepo()
                .observeLeadProperties(detailInfo.lead.leadUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(properties ->
                        updatePropertyCount(properties));
        // The fetch is fire-and-forget on the io scheduler with no result handling here; the badge
        // count arrives only through the observer above.
        ModuleProvider.getInstance().getLeadPropertyRepo()
                .fetchFreshLeadProperties(detailInfo.lead.leadUserId)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * The delete item is offered only with the DELETE_LEAD permission and a stageId other than -2.
     * Before the detail loads, stageBizId stays 0, so a user with the permission sees three items.
     */
    private void showMorePopup() {
        long stageBizId = 0;
        if (detailInfo != null && detailInfo.lead != null) {
            stageBizId = detailInfo.lead.stageId;
        }
        String[] items = null;
        if (ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.DELETE_LEAD) && stageBizId != -2) {
            items = new String[]{"Edit Profile", "Delete Lead", "Add to Phone Contacts"};
        } else {
            items = new String[]{"Edit Profile", "Add to Phone Contacts"};
        }

        CommonPopupWindow.Builder builder = new CommonPopupWindow.Builder(getHostActivity());
        builder.setWidth(Methods.dpToPx(218));
        // The lambda needs an effectively final copy, because items is assigned in two branches.
        String[] finalItems = items;
        // The popup is 218dp wide and drops 3dp below the more button; the index of the tapped row
        // is passed on to onPopupItemClick.
        builder.setItems(items)
                .setOnItemClickListener((parent, view, position, id) -> onPopupItemClick(finalItems, parent, view, position, id))
                .setStyle(1)
                .build()
                .showAsDropDown(moreButton, 0, Methods.dpToPx(3));
    }

    /**
     * Prefills the header from launch arguments: an empty name leaves the text as it is, lastTouch
     * -1 leaves the last-touch line as it is, 0 shows no records, and any other value shows a
     * time-ago string. The icon rules match bindDetail, so the two must change together.
     */
    private void bindHeader(String name, int leadType, long lastTouch) {
        if (!TextUtils.isEmpty(name)) {
            leadNameText.setText(name);
        }
        if (lastTouch != -1) {
            if(lastTouch == 0) {
                lastTouchTextView.setText(R.string.last_touch_no_records);
            }else {
                lastTouchTextView.setText(getHostResources().getString(R.string.lead_tab_last_touch,
                        DateFormat.formatTimeAgo(lastTouch)));
            }
        }
        if (leadType == LeadTypeEnum.SELLER.getId()) {
            sellerIcon.setVisibility(View.VISIBLE);
            buyerIcon.setVisibility(View.GONE);
            renterIcon.setVisibility(View.GONE);
        } else if (leadType == LeadTypeEnum.BUYER.getId()) {
            buyerIcon.setVisibility(View.VISIBLE);
            sellerIcon.setVisibility(View.GONE);
            renterIcon.setVisibility(View.GONE);
        } else if (leadType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
            buyerIcon.setVisibility(View.VISIBLE);
            sellerIcon.setVisibility(View.VISIBLE);
            renterIcon.setVisibility(View.GONE);
        } else if (leadType == LeadTypeEnum.RENTER.getId()) {
            sellerIcon.setVisibility(View.GONE);
            buyerIcon.setVisibility(View.GONE);
            renterIcon.setVisibility(View.VISIBLE);
        } else {
            sellerIcon.setVisibility(View.GONE);
            buyerIcon.setVisibility(View.GONE);
            renterIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Tab type 0 is passed to the desktop; the host is finished right after starting it, so back
     * does not return here.
     */
    private void openDesktop() {
        Intent intent = new Intent(getHostActivity(), NewDesktopActivity.class);
        intent.putExtra("extra_show_tab_type", 0);
        getHostActivity().startActivity(intent);
        getHostActivity().finish();
    }

    /**
     * Registered in bindListeners for three actions. A merge switches leadId to the primary lead
     * and reloads, and a note-data action reloads. A detail-update action reloads unless its
     * type_name is empty, "type_delete_lead" or "type_update_lead_phone"; the last two case checks
     * name the same delete type that deleteLeadRequest sends.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            if (LeadMergeActivity.actionLeadMerged.equals(intent.getAction())) {
                // Keeps the current id when the extra is missing, so the reload then refreshes the
                // same lead.
                leadId = intent.getLongExtra("primaryLeadId", leadId);
                // All reloads here pass false, so no loading view covers the already bound page.
                loadDetail(false);
            } else if ("action_load_note_data".equals(intent.getAction())) {
                loadDetail(false);
            } else {
                String typeName = intent.getStringExtra("type_name");
                if (!TextUtils.isEmpty(typeName)
                        && !typeName.equals("type_delete_lead")
                        && !typeName.equals("type_update_lead_phone")
                ) {
                    loadDetail(false);
                }
            }

        }
    };
    /**
     * Copied from the detail just before a delete request and sent in the stage_id extra of the
     * delete broadcast.
     */
    private long stageId;

    /**
     * setCancelable(false) blocks back and outside taps, and the return callback finishes the host
     * activity.
     */
    private void showShareSuccess() {
        ShareSuccessDialog dialog = new ShareSuccessDialog(getHostActivity());
        dialog.setListener(new ShareSuccessDialog.IOnReturnCLickListener() {
            @Override
            public void onReturnClick() {
                getHostActivity().finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Writes server values over anything bindHeader prefilled. The name is joined by
     * LeadDetailUtil.joinNonEmpty, and a lastTouch of 0 shows no records. The bottom view and the
     * score suggestion view receive the detail object as passed, even a null one.
     */
    private void bindDetail(LeadDetailInfo detail) {
        if (detail != null) {
            LeadInfo leadInfo = detail.lead;
            if (leadInfo != null) {
                leadNameText.setText(LeadDetailUtil.joinNonEmpty(leadInfo.firstName, leadInfo.lastName));
                if(leadInfo.lastTouch == 0) {
                    lastTouchTextView.setText(R.string.last_touch_no_records);
                }else {
                    lastTouchTextView.setText(getHostResources().getString(R.string.lead_tab_last_touch,
                            DateFormat.formatTimeAgo(leadInfo.lastTouch)));
                }
                if (leadInfo.leadListingType == LeadTypeEnum.SELLER.getId()) {
                    sellerIcon.setVisibility(View.VISIBLE);
                    buyerIcon.setVisibility(View.GONE);
                    renterIcon.setVisibility(View.GONE);
                } else if (leadInfo.leadListingType == LeadTypeEnum.BUYER.getId()) {
                    buyerIcon.setVisibility(View.VISIBLE);
                    sellerIcon.setVisibility(View.GONE);
                    renterIcon.setVisibility(View.GONE);
                } else if (leadInfo.leadListingType == LeadTypeEnum.BUYER_AND_SELLER.getId()) {
                    buyerIcon.setVisibility(View.VISIBLE);
                    sellerIcon.setVisibility(View.VISIBLE);
                    renterIcon.setVisibility(View.GONE);
                } else if (leadInfo.leadListingType == LeadTypeEnum.RENTER.getId()) {
                    sellerIcon.setVisibility(View.GONE);
                    buyerIcon.setVisibility(View.GONE);
                    renterIcon.setVisibility(View.VISIBLE);
                } else {
                    sellerIcon.setVisibility(View.GONE);
                    buyerIcon.setVisibility(View.GONE);
                    renterIcon.setVisibility(View.GONE);
                }
                // Runs only when lead is present; the to-dos tab gets the listing type together
                // with the detail's smart suggestions.
                tabAdapter.updateToDos(leadInfo.leadListingType, detail.smartSuggestions);
            }
            LeadScoreInfo scoreInfo = detail.leadScore;
            if (scoreInfo != null) {
                // The score is shown as plain digits; when leadScore is missing the text keeps its
                // previous value.
                scoreText.setText(String.valueOf(scoreInfo.score));
            }
        }
        bottomView.setDetailInfo(detail);
        scoreSuggesView.bindData(detail);
    }

    /**
     * Shows loading and captures stageId before the request goes out. On success it toasts,
     * finishes the host on the UI thread and sends a "type_delete_lead" update carrying that stage
     * id. On an error reply it only hides the loading view.
     */
    private void deleteLeadRequest() {
        showLoadingView();
        if(detailInfo != null && detailInfo.lead != null) {
            stageId = detailInfo.lead.stageId;
        }
        ServiceProvider.deleteLeadById(new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError((JsonObject) jsonValue)) {
                    Methods.showToast(R.string.follow_ups_delete_success_toast, false);
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            getHostActivity().finish();
                        }
                    });
                    Bundle extras = new Bundle();
                    extras.putLongArray("stage_id", new long[]{stageId});
                    LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras("type_delete_lead", extras);
                }
            }
        }, leadId);
    }

    /**
     * showLoading is true only when loadCachedDetail found no cache. A good reply is parsed and
     * bound on the UI thread, starts the property badge and feeds the detail, properties and
     * engagement tabs. The whole response is then cached under the lead id for the next open.
     */
    private void loadDetail(final boolean showLoading) {
        if (showLoading)
            showLoadingView();
        //加载detailInfo
        ServiceProvider.getLeadDetail(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                if (Methods.noError(jsonValue, true)) {
                    JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
                    runOnUiThreadIfAttached(new Runnable() {
                        @Override
                        public void run() {
                            // Parsing sits inside the runnable, so a detached page updates
                            // nothing, while the cache write below still happens.
                            detailInfo = LeadDetailInfo.fromJson(data);
                            loadPropertyCount();
                            bindDetail(detailInfo);
                            tabAdapter.updateDetail(detailInfo);
                            tabAdapter.updateProperties(detailInfo);
                            tabAdapter.updateEngagement(detailInfo);
                            // A stageId of -3 together with hasBubble sends
                            // "go_has_bubble_new_lead_detail" with stage ids 0 and -3.
                            if (detailInfo.lead.stageId == -3L
                                    && detailInfo.lead.hasBubble) {
                                Intent intent = new Intent("go_has_bubble_new_lead_detail");
                                Bundle extras = new Bundle();
                                extras.putLongArray("stage_id", new long[]{0L, -3L});
                                intent.putExtras(extras);
                                getHostActivity().sendBroadcast(intent);
                            }
                        }
                    });

                    // Stores the full response, status included, keyed by the id as a string;
                    // loadCachedDetail reads its "data" object back.
                    JsonCache.saveJsonById("LeadDetailInfo",
                            "" + leadId,
                            jsonValue);
                } else {
                    // On an error reply, either of the two status codes below finishes the page
                    // and sends the same "type_delete_lead" update that a delete sends.
                    JsonObject status = ((JsonObject) jsonValue).getJsonObject("status");
                    if (status != null) {
                        int errorCode = (int) status.getNum("code");
                        if (errorCode == 700003 || errorCode == 700013) {
                            runOnUiThreadIfAttached(new Runnable() {
                                @Override
                                public void run() {
                                    getHostActivity().finish();
                                }
                            });
                            Bundle extras = new Bundle();
                            extras.putLongArray("stage_id", new long[]{stageId});
                            LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras("type_delete_lead", extras);
                        }
                    }
                }
            }
        });
    }

    /**
     * On a cache hit the header and detail tab are bound at once and a silent network load
     * follows; the properties and engagement tabs wait for that reply. On a miss, the network load
     * shows the loading view.
     */
    private void loadCachedDetail() {
        JsonValue jsonValue = JsonCache.getCachedJsonById("LeadDetailInfo",
                "" + leadId);
        if (jsonValue != null) {
            JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
            detailInfo = LeadDetailInfo.fromJson(data);
            loadPropertyCount();
            bindDetail(detailInfo);
            tabAdapter.updateDetail(detailInfo);
            loadDetail(false);
        }else {
            loadDetail(true);
        }
    }

    private void loadTabBadges() {
        ServiceProvider.getAlertMap(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
                    if (data != null) {
                        boolean hasAlert = data.getBool("hasHandpickAlert");
                        runOnUiThreadIfAttached(() -> {
                            // The bubble goes on whatever tab sits at index 4, which holds
                            // Documents instead of Engagement when the Engagement tab is hidden.
                            TabLayout.Tab nurturingTab = tabLayout.getTabAt(4);
                            if (nurturingTab != null && nurturingTab.getCustomView() != null) {
                                if (nurturingTab.getCustomView() instanceof LeadTabItem) {
                                    engagementTabItem = (LeadTabItem) nurturingTab.getCustomView();
                                    engagementTabItem.setRedBubble(hasAlert);
                                }
                            }
                        });
                    }
                }
            }
        });

        ServiceProvider.listLeadTodos(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                if (Methods.noError(jsonValue)) {
                    JsonObject data = ((JsonObject) jsonValue).getJsonObject("data");
                    LeadTodosInfo leadTodo = LeadTodosInfo.fromJson(data);
                    if (leadTodo != null) {
                        todoNum = leadTodo.totalToDos;
                        runOnUiThreadIfAttached(() -> {
                            TabLayout.Tab todoTab = tabLayout.getTabAt(2);
                            if (todoTab != null && todoTab.getCustomView() != null) {
                                if (todoTab.getCustomView() instanceof LeadTabItem) {
                                    todosTabItem = (LeadTabItem) todoTab.getCustomView();
                                    todosTabItem.setNum(leadTodo.totalToDos);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Limited users get no more button and no click listener on it. The tab listener toggles each
     * LeadTabItem's selected look, and a reselect applies the selected state again.
     */
    private void bindListeners() {
        backButton.setOnClickListener(this);
        if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isLimitedUser()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setOnClickListener(this);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof LeadTabItem) {
                    ((LeadTabItem) tab.getCustomView()).setUnSelect();
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof LeadTabItem) {
                    ((LeadTabItem) tab.getCustomView()).setSelected();
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof LeadTabItem) {
                    ((LeadTabItem) tab.getCustomView()).setSelected();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_lead_detail_info_update");
        filter.addAction("action_load_note_data");
        filter.addAction(LeadMergeActivity.actionLeadMerged);
        // Registered on the host activity; onEnterDestroyed unregisters it from the same activity.
        getHostActivity().registerReceiver(receiver, filter);
        // Each of the five subscriptions receives every bus event, and each handler ignores
        // objects that are not its own.
        emailSubscription =
                BusProvider.getInstance().observe()
                        .subscribe(o -> {
                            onLastTouchEvent(o);
                        });
        engagementSubscription =
                BusProvider.getInstance().observe()
                        .subscribe(o -> {
                            onEngagementEvent(o);
                        });
        todoRefreshSubscription =
                BusProvider.getInstance().observe()
                        .subscribe(o -> {
                            onTodoUpdateEvent(o);
                        });
        todoCountSubscription =
                BusProvider.getInstance().observe()
                        .subscribe(o -> {
                            updateTodoNum(o);
                        });
        jumpSubscription =
                BusProvider.getInstance().observe()
                        .subscribe(o -> {
                            handlePropertyJump(o);
                        });
    }

    /**
     * Order matters here: the adapter must be set before setupWithViewPager creates the tabs,
     * custom views must replace the default ones before the margin loop reads their parents, and
     * the header views must be found before bindListeners and bindHeader use them.
     */
    private void initViews() {
        // leadType comes from the launch arguments and may still be -1 here.
        tabAdapter = new LeadTabAdapter(getHostActivity(), leadId, leadType);

        viewPager = rootView.findViewById(R.id.lead_tab_fragment_viewpgaer);
        tabLayout = rootView.findViewById(R.id.lead_tab_item_tab_layout);
        viewPager.setAdapter(tabAdapter);
        // A limit of 5 keeps every neighbour within five pages alive, so with at most six pages
        // (indices 0 to 5) none is destroyed while paging.
        viewPager.setOffscreenPageLimit(5);
        tabLayout.setupWithViewPager(viewPager);
        // The listener only logs analytics; each index maps to one tab's event names.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    GaProvider.trackEvent("Lead Details_Profile", "Click Profile");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_profile");
                } else if (position == 1) {
                    GaProvider.trackEvent("Lead Details_Timeline", "Click Timeline");
                } else if (position == 2) {
                    GaProvider.trackEvent("Lead Details_To-dos", "Click To-dos");
                } else if (position == 3) {
                    GaProvider.trackEvent("Lead Details_Properties", "Click properties");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_properties_click");
                } else if (position == 4) {
                    // Position 4 is Documents when the Engagement tab is hidden (LeadTabAdapter),
                    // otherwise Engagement.
                    if(ModuleProvider.getInstance().getUserRepo().getCurrentUser().isEngagementHidden()) {
                        GaProvider.trackEvent("Lead Details_Documents", "Click Documents");
                        GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_document_click");
                    } else {
                    GaProvider.trackEvent("Lead Details_Engagement", "Click Engagement");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_engagement_click");
                    }
                }else if (position == 5) {
                    GaProvider.trackEvent("Lead Details_Documents", "Click Documents");
                    GaProvider.logFirebaseEvent("Leaddetail_tab", "Detail_document_click");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Replaces each default tab view with the adapter's view; later code reaches badges by
        // checking instanceof LeadTabItem on these.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(tabAdapter.getTabView(i));
            }
        }
        // The share entry opens on the documents tab; every other entry opens on profile, index 0.
        if(!TextUtils.isEmpty(leadFrom) && leadFrom.equals("is_thirdParty_share")) {
            if (ModuleProvider.getInstance().getUserRepo().getCurrentUser().isEngagementHidden()) {
                // Without the Engagement tab the documents tab is one index earlier (4 instead of
                // 5), as LeadTabAdapter orders the pages.
                viewPager.setCurrentItem(4);
            } else {
                viewPager.setCurrentItem(5);
            }
        }else {
            viewPager.setCurrentItem(0);
        }
        // Give every tab's container a horizontal margin
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                View mView = tab.getCustomView();
                if (mView != null) {
                    // The custom view's parent is the tab's own container, and its layout params
                    // are cast to MarginLayoutParams so that 5dp can be set on each side.
                    final View view = (View) mView.getParent();
                    if (view != null) {
                        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                        params.rightMargin = Methods.dpToPx(getHostActivity(), 5);
                        params.leftMargin = Methods.dpToPx(getHostActivity(), 5);
                        view.setLayoutParams(params);
                    }
                }
            }
        }

        appBarLayout = rootView.findViewById(R.id.materialup_appbar);
        // This can read 0 before layout; onOffsetChanged reads it again in that case.
        maxScrollSize = appBarLayout.getTotalScrollRange();
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // Installs AppBarFlingBehavior on the app bar through its CoordinatorLayout params.
        AppBarFlingBehavior behavior = new AppBarFlingBehavior();
        layoutParams.setBehavior(behavior);
        leadNameText = rootView.findViewById(R.id.tv_lead_name);
        lastTouchTextView = rootView.findViewById(R.id.tv_lead_last_touch);
        lastTouchBaseY = lastTouchTextView.getTranslationY();

        buyerIcon = rootView.findViewById(R.id.iv_lead_tab_buyer);
        sellerIcon = rootView.findViewById(R.id.iv_lead_tab_seller);
        renterIcon = rootView.findViewById(R.id.iv_lead_tab_renter);
        scoreText = rootView.findViewById(R.id.tv_lead_tab_head_score);
        // Captures the score line's resting translation, the base that onOffsetChanged offsets
        // from.
        scoreBaseY = scoreText.getTranslationY();

        backButton = rootView.findViewById(R.id.iv_lead_tab_back);

        moreButton = rootView.findViewById(R.id.iv_lead_tab_more);

        scoreSuggesView = new LeadTabHeadScoreSuggesView(getHostActivity(), rootView);
        scoreSuggesLayout = rootView.findViewById(R.id.rl_lead_tab_score_sugges);
        scoreSuggesCard = rootView.findViewById(R.id.card_score_sugges_container);
        // Captures the suggestion card's resting translation for the same purpose.
        cardBaseY = scoreSuggesCard.getTranslationY();

        scoreSuggesTopView = rootView.findViewById(R.id.lead_score_sugges_top_view);
        // The collapse animation is wired only when lead score display is on; otherwise the whole
        // score and suggestion block is gone and offsets are not observed.
        if (SettingManager.getInstance().isShowLeadScore()) {
            scoreSuggesLayout.setVisibility(View.VISIBLE);
            appBarLayout.addOnOffsetChangedListener(this);
        } else {
            scoreSuggesLayout.setVisibility(View.GONE);
        }
        bottomView = new LeadTabBottomView(getHostActivity(), rootView, this);
        // Properties clicks inside the detail tab arrive at onPropertiesClick, which switches to
        // tab 3.
        tabAdapter.getDetailFragment().setOnPropertiesClickListener(this);
    }

    /**
     * Either string sets the last touch to the current time locally, with no network call.
     */
    private void onLastTouchEvent(final Object o) throws Exception {
        if (o.equals("send_email_success")
                || o.equals("update_last_touch")) {
            runOnUiThreadIfAttached(new Runnable() {
                @Override
                public void run() {
                    refreshLastTouchTime();
                }
            });
        }
    }

    /**
     * The engagement count update is posted to the UI thread because the bus subscription sets no
     * observeOn.
     */
    private void onEngagementEvent(final Object o) throws Exception {
        if (o instanceof Events.UpdateEngagementNumEvent) {
            runOnUiThreadIfAttached(() -> {
                updateEngagementNum(o);
            });
        }
    }

    /**
     * Re-runs both badge requests, so the alert bubble on tab 4 is refreshed along with the to-do
     * count.
     */
    private void onTodoUpdateEvent(final Object o) throws Exception {
        if (o.equals("to_do_num_update")) {
            loadTabBadges();
        }
    }

    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (tabAdapter.getItem(viewPager.getCurrentItem()) != null) {
            tabAdapter.getItem(viewPager.getCurrentItem()).onEnterStarted();
        }
        if (Methods.isInputMethodActive(getHostActivity())) {
            Methods.hideSoftInput(rootView);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindHeader(leadName, leadType, lastTouchTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 5
                    || requestCode == 21) {
                if (tabAdapter != null && tabAdapter.getDetailFragment() != null) {
                    tabAdapter.getDetailFragment().onActivityResult(requestCode, resultCode, data);
                }
            } else if (requestCode == 43981
                    || requestCode == 65281
                    || requestCode == 65285) {
                bottomView.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 8 || requestCode == 9) {
                viewPager.setCurrentItem(2, true);
            } else if (requestCode == 19) {
                viewPager.setCurrentItem(0, true);
            } else if (requestCode == 20) {
                viewPager.setCurrentItem(0, true);
            } else if (requestCode == 17) {
                viewPager.setCurrentItem(2, true);
            } else if (requestCode == 18) {
                viewPager.setCurrentItem(2, true);
            } else if (requestCode == 65282) {
                viewPager.setCurrentItem(5,true);
            }else if (requestCode == 65283) {
                viewPager.setCurrentItem(5,true);
            }else if (requestCode == 65284) {
                viewPager.setCurrentItem(5,true);
            }else if (requestCode == 65286) {
                viewPager.setCurrentItem(5,true);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back and more buttons have this fragment as their click listener, and a limited
        // user has no listener on more.
        switch (view.getId()) {
            case R.id.iv_lead_tab_back:
                handleBack();
                break;
            case R.id.iv_lead_tab_more:
                showMorePopup();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (arguments != null) {
            if (arguments.containsKey("lead_id")) {
                leadId = arguments.getLong("lead_id");
            }
            if(arguments.containsKey("lead_from")) {
                leadFrom = arguments.getString("lead_from");
            }
            if (arguments.containsKey("lead_name")) {
                leadName = arguments.getString("lead_name");
            }
            if (arguments.containsKey("lead_type")) {
                leadType = arguments.getInt("lead_type");
            }
            if (arguments.containsKey("last_touch_time")) {
                lastTouchTime = arguments.getLong("last_touch_time");
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup where, Bundle savedInstanceState) {
        // Opened with no desktop running (a file shared into the app from a cold start): the page's
        // host takes the desktop's place as the app activity the lead's views use, until it closes.
        if (VarComponent.getAppActivity() == null) {
            VarComponent.setAppActivity(getHostActivity());
        }
        // Inflated without attaching to where; the base page turns off its title bar flag and
        // shows its loading view inside this root.
        rootView = inflater.inflate(R.layout.lead_tab_layout_v_2_1_0, where, false);
        showTitleBar = false;
        showLoading((ViewGroup) rootView);
        // initViews must run before bindListeners, which sets listeners on the views found there.
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        // The identity check clears the slot only when this host filled it, leaving a desktop
        // activity set elsewhere in place.
        if (VarComponent.getAppActivity() == getHostActivity()) {
            VarComponent.setAppActivity(null);
        }
        if (tabAdapter != null) {
            tabAdapter.destroyAll();
        }
        if (receiver != null) {
            getHostActivity().unregisterReceiver(receiver);
        }
        if (emailSubscription != null) {
            emailSubscription.dispose();
        }
        if(engagementSubscription != null) {
            engagementSubscription.dispose();
        }
        if (todoRefreshSubscription != null) {
            todoRefreshSubscription.dispose();
        }
        if (jumpSubscription != null) {
            jumpSubscription.dispose();
        }
        if (propertiesSubscription != null) {
            propertiesSubscription.dispose();
        }
        if (todoCountSubscription != null) {
            todoCountSubscription.dispose();
        }
    }

    /**
     * Sets the model's lastTouch to now, which also updates the value other views read from
     * detailInfo, and then re-renders the line as a time-ago string.
     */
    public void refreshLastTouchTime() {
        if (detailInfo == null || detailInfo.lead == null) return;

        detailInfo.lead.lastTouch = System.currentTimeMillis();
        // The model is updated first, so a refresh that arrives before the views exist is still
        // shown by the next binding.
        if (lastTouchTextView == null) return;

        if(detailInfo.lead.lastTouch == 0) {
            lastTouchTextView.setText(R.string.last_touch_no_records);
        }else {
            lastTouchTextView.setText(getHostResources().getString(R.string.lead_tab_last_touch,
                    DateFormat.formatTimeAgo(detailInfo.lead.lastTouch)));
        }
    }

    @Override
    public void onPropertiesClick(View view) {
        viewPager.setCurrentItem(3, true);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout,int verticalOffset) {
        // initViews may have read the range before layout, so a 0 is fetched again here, and any
        // base translation still at 0 is re-read the same way.
        if (maxScrollSize == 0) {
            maxScrollSize = appBarLayout.getTotalScrollRange();
        }
        if (lastTouchBaseY == 0) {
            lastTouchBaseY = lastTouchTextView.getTranslationY();
        }
        if (scoreBaseY == 0) {
            scoreBaseY = scoreText.getTranslationY();
        }
        if (cardBaseY == 0) {
            cardBaseY = scoreSuggesCard.getTranslationY();
        }

        float percentage = (float) Math.abs(verticalOffset) / (float) maxScrollSize;
        Log.e("xxx", "scrollPercentage=" + percentage + "&mMaxScrollSize=" + maxScrollSize + "&verticalOffset=" + verticalOffset);
        float halfPercentage = percentage / 0.5f;
        float inverseHalfPercentage = Math.abs(halfPercentage - 1);

        // With the pivot on the top edge, the view shrinks upward, from full height at rest to
        // zero height when collapsed.
        scoreSuggesTopView.setPivotY(0);
        scoreSuggesTopView.setScaleY(1 - percentage);
        int scoreHeight = Methods.dpToPx(getHostActivity(), 5);
        // Past half of the collapse, the score replaces the last-touch line
        if (percentage > 0.5) {
            lastTouchTextView.setVisibility(View.GONE);
            scoreText.setVisibility(View.VISIBLE);
        } else {
            lastTouchTextView.setVisibility(View.VISIBLE);
            scoreText.setVisibility(View.GONE);
        }
        // The alpha cross-fade runs alongside the visibility swap at 0.5, so the visible line is
        // always the one closer to full opacity.
        scoreText.setAlpha(percentage);
        lastTouchTextView.setAlpha(1 - percentage);
        lastTouchTextView.setTranslationY(lastTouchBaseY + (1 - inverseHalfPercentage)
                * scoreHeight);
        scoreText.setTranslationY(scoreBaseY + (1 - inverseHalfPercentage)
                * scoreHeight);

        int cardHeight = Methods.dpToPx(getHostActivity(), 5);
        // The card shrinks by up to 5 percent and moves down by up to 5dp: at full collapse its
        // scale is 0.95 and the shift is the full cardHeight.
        scoreSuggesCard.setScaleX(1 - percentage * 0.05f);
        scoreSuggesCard.setScaleY(1 - percentage * 0.05f);
        scoreSuggesCard.setTranslationY(cardBaseY + percentage * cardHeight);
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        loadCachedDetail();
        loadTabBadges();
        ModuleProvider.getInstance().getUserRepo().fetchUserInfo()
                .subscribeOn(Schedulers.io())
                .subscribe();
        if(!TextUtils.isEmpty(leadFrom) && leadFrom.equals("is_thirdParty_share")) {
            showShareSuccess();
        }
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public String getPageName() {
        return "leaddetail_profile";
    }
}

/*
 * Binds lead timeline entries to RecyclerView rows that share one layout, choosing the title,
 * message, icon and tap action from each entry's integer type and the model attached for it.
 * onBindViewHolder hides the optional views, prints the time, then one switch fills the row for
 * each type and returns, except type 147, which continues to a block that wires an inline player,
 * seek bar and play button. Recorded calls play instead in one shared AudioDialog, driven by an
 * AudioPlayerUtil from setAudioPlayerUtil whose status is relayed to the dialog. Call-result rows
 * load over RxJava into a dialog, and release() stops all audio.
 */
package com.meltavex.estate.android.people.lead.timeline.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.email.EmailSubjectCoverageFragment;
import com.meltavex.estate.android.network.APIErrorConsumer;
import com.meltavex.estate.android.network.APIException;
import com.meltavex.estate.android.network.SafeAPIResultTransformer;
import com.meltavex.estate.android.people.lead.detail.model.LeadDialerCallResult;
import com.meltavex.estate.android.people.lead.timeline.detail.ViewPager2Activity;
import com.meltavex.estate.android.people.lead.timeline.detail.logcall.DialerCallResultDialog;
import com.meltavex.estate.android.people.lead.timeline.dialog.AudioDialog;
import com.meltavex.estate.android.people.lead.timeline.model.AIAssistantModel;
import com.meltavex.estate.android.people.lead.timeline.model.ActionPlanAdd;
import com.meltavex.estate.android.people.lead.timeline.model.AlertPropertyModel;
import com.meltavex.estate.android.people.lead.timeline.model.AppointmentModel;
import com.meltavex.estate.android.people.lead.timeline.model.AsmSubscribeModel;
import com.meltavex.estate.android.people.lead.timeline.model.AssignModel;
import com.meltavex.estate.android.people.lead.timeline.model.AssignVendor;
import com.meltavex.estate.android.people.lead.timeline.model.BrokerMintItem;
import com.meltavex.estate.android.people.lead.timeline.model.BrokerMintModel;
import com.meltavex.estate.android.people.lead.timeline.model.CallModel;
import com.meltavex.estate.android.people.lead.timeline.model.ChatContentBean;
import com.meltavex.estate.android.people.lead.timeline.model.ClearLenderBean;
import com.meltavex.estate.android.people.lead.timeline.model.CommonData;
import com.meltavex.estate.android.people.lead.timeline.model.DocumentModel;
import com.meltavex.estate.android.people.lead.timeline.model.DripMailChangeModel;
import com.meltavex.estate.android.people.lead.timeline.model.DripMailSetModel;
import com.meltavex.estate.android.people.lead.timeline.model.DripPlanSubscribeModel;
import com.meltavex.estate.android.people.lead.timeline.model.EmailModel;
import com.meltavex.estate.android.people.lead.timeline.model.EmailReadModel;
import com.meltavex.estate.android.people.lead.timeline.model.ImgVideoModel;
import com.meltavex.estate.android.people.lead.timeline.model.IsaTimelineModel;
import com.meltavex.estate.android.people.lead.timeline.model.LandingPageModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadFromSourceModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadPropertyTimelineModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadTimeLineModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadToAdTrackingNumberIBCallModel;
import com.meltavex.estate.android.people.lead.timeline.model.LeadToTrackingNumberTextModel;
import com.meltavex.estate.android.people.lead.timeline.model.NoteModel;
import com.meltavex.estate.android.people.lead.timeline.model.RecordModel;
import com.meltavex.estate.android.people.lead.timeline.model.RoutingAssignedModel;
import com.meltavex.estate.android.people.lead.timeline.model.SiteModel;
import com.meltavex.estate.android.people.lead.timeline.model.SiteOptionModel;
import com.meltavex.estate.android.people.lead.timeline.model.SlyBroadcastModel;
import com.meltavex.estate.android.people.lead.timeline.model.SmartPlanModel;
import com.meltavex.estate.android.people.lead.timeline.model.SubmitInfoModel;
import com.meltavex.estate.android.people.lead.timeline.model.TaskModel;
import com.meltavex.estate.android.people.lead.timeline.model.TeamEmailChangeModel;
import com.meltavex.estate.android.people.lead.timeline.model.TouchEndRouting;
import com.meltavex.estate.android.people.lead.timeline.model.TransactionBean;
import com.meltavex.estate.android.people.lead.timeline.model.UseCalculatorBean;
import com.meltavex.estate.android.service.VarComponent;
import com.meltavex.estate.android.thirdshare.ShareWebViewFragment;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.AudioPlayManager;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.android.utils.StringUtils;
import com.meltavex.estate.android.utils.audioPlayerUtils.AudioPlayerUtil;
import com.meltavex.estate.uikit.common.util.string.StringUtil;
import com.meltavex.estate.uikit.common.util.sys.TimeUtil;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.Optional;
import com.meltavex.estate.utils.json.JsonObject;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single view type adapter: getItemViewType is not overridden and onCreateViewHolder always
 * inflates lead_time_line_list_item, so any holder that showed one entry type is reused for any
 * other. Each bind must therefore set every view it depends on. State that outlives a bind lives
 * on the models (CommonData.expanded, the broadcast model's progress and duration) or in the
 * per-position player map, never on the holders.
 */
public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder> {
    /**
     * Used for every string, color and drawable lookup, for the permission request, for
     * runOnUiThread in the audio status relay, and as the host when launching the web view, the
     * media viewer and the call-result dialog.
     */
    private AppCompatActivity activity;
    /**
     * Public list read by position: getItem and getItemCount index it directly, and setItems
     * clears or appends to it in place before notifying. Code that changes it from outside must
     * call a notify method itself, or the RecyclerView will bind stale positions.
     */
    public ArrayList<LeadTimeLineModel> items = new ArrayList<>();
    /**
     * Taken from the activity's LAYOUT_INFLATER_SERVICE in the constructor and used only to
     * inflate the row layout.
     */
    private LayoutInflater inflater;
    /**
     * Its loading view is shown while a call result loads and hidden on every ending path of that
     * request; loadCallResult checks it for null before showing it.
     */
    private BaseFragment fragment;
    /**
     * Plays recorded calls for the shared audio dialog. It is null until setAudioPlayerUtil runs,
     * and each path that touches it checks for null, so without one the dialog can be filled in
     * but onPhonePermissionResult neither plays nor shows it.
     */
    private AudioPlayerUtil audioPlayerUtil;
    /**
     * One dialog built in initAudioDialog and reused for every recorded-call row;
     * onPhonePermissionResult resets and refills it before each show.
     */
    private AudioDialog audioDialog;
    /**
     * Kept after build; its listeners forward dialog controls to whatever audioPlayerUtil is set
     * at the moment of the tap, because they read the field rather than capturing a player.
     */
    private AudioDialog.Builder audioDialogBuilder;
    /**
     * Inline players for broadcast rows, keyed by adapter position and created lazily by
     * getAudioPlayManager. Entries are never removed here; release() releases every one of them.
     */
    private Map<Integer, AudioPlayManager> audioPlayManagers = new HashMap<>();

    /**
     * Handles a tap on a broadcast row's play button, using the button's selected state as the
     * row's playing flag. A selected button pauses this row's player and clears the flag.
     * Otherwise every player in the map is paused first, this one included, and then this row's
     * recording URL is played and the flag set. Other rows' buttons are cleared only if their
     * players report onPause to the listener installed in onBindViewHolder.
     */
    private void toggleRecordingPlayback(TimeLineAdapter.ViewHolder holder,
                                         AudioPlayManager manager,
                                         LeadTimeLineModel model,
                                         View view) {
        if (holder.playButton.isSelected()) {
            manager.pause();
            holder.playButton.setSelected(false);
            return;
        }
        for (AudioPlayManager otherManager : this.audioPlayManagers.values()) {
            otherManager.pause();
        }
        manager.play(model.slyBroadcast.recordingUrl);
        holder.playButton.setSelected(true);
    }

    /**
     * Runs with the RxPermissions result for READ_PHONE_STATE and opens the shared dialog for one
     * recorded call. It resets the dialog, sets the formatted creation time and a description, and
     * only when an AudioPlayerUtil has been injected points it at the recording URL, resumes
     * playback and shows the dialog. It declares Exception because it is the body of the RxJava
     * consumer in requestPhonePermission.
     */
    private void onPhonePermissionResult(CommonData commonData, String recordingUrl, Boolean granted) throws Exception {
        // A denial shows a toast; the steps after this block run the same way whether or not the
        // permission was granted.
        if (!granted) {
            Methods.showToast(this.activity.getResources().getString(R.string.time_line_no_phone_permission), false);
        }

        AudioDialog dialog = this.audioDialog;
        if (dialog != null) {
            // The dialog is a single shared instance, so reset runs before this recording's time
            // and description are written into it.
            dialog.reset();
            String formattedTime = DateFormat.formatTime(commonData.createTime);
            this.audioDialog.setOccurTime(formattedTime);
            // Names are appended plain while the connecting words come from colorText in
            // common_color_282828, so the description reads firstName, the lead_time_line_call
            // string between spaces, leadName, then the lead_time_line_with_vn string. An empty
            // name adds nothing, but the spaces around the colored words stay.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(commonData.firstName);
            spannableStringBuilder.append(this.colorText(" " + this.activity.getResources().getString(R.string.lead_time_line_call) + " ", this.activity.getResources().getColor(R.color.common_color_282828)));
            spannableStringBuilder.append(commonData.leadName);
            spannableStringBuilder.append(this.colorText(" " + this.activity.getResources().getString(R.string.lead_time_line_with_vn), this.activity.getResources().getColor(R.color.common_color_282828)));
            this.audioDialog.setDescription(new SpannableString(spannableStringBuilder));
            AudioPlayerUtil player = this.audioPlayerUtil;
            // Playback and the dialog are both tied to the injected player; the status callbacks
            // set up in bindAudioStatusListener then fill in duration, progress and buffering
            // after the dialog is shown.
            if (player != null) {
                player.setSource(recordingUrl);
                this.audioPlayerUtil.resumePlayback();
                this.audioDialog.show();
            }
        }
    }

    /**
     * Applies the collapse rule for messageText: two lines when CommonData.expanded is false, no
     * limit when true. Because the flag lives on the model, a recycled holder shows each entry in
     * the state that entry was left in, not the previous row's. The listener installed here
     * replaces any click listener set earlier in the same bind, so a case that wants its own tap
     * action on messageText must not call this afterwards.
     */
    private void bindExpandToggle(TimeLineAdapter.ViewHolder holder, CommonData commonData) {
        if (commonData.expanded) {
            holder.messageText.setMaxLines(Integer.MAX_VALUE);
        } else {
            holder.messageText.setMaxLines(2);
        }

        holder.messageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Lines are switched from the old flag, then the flag is flipped. Example: a
                // collapsed entry (expanded false) is tapped, so maxLines becomes
                // Integer.MAX_VALUE and expanded becomes true; a second tap sets two lines and
                // false again.
                if (!commonData.expanded) {
                    holder.messageText.setMaxLines(Integer.MAX_VALUE);
                } else {
                    holder.messageText.setMaxLines(2);
                }
                commonData.expanded = !commonData.expanded;
            }
        });
    }

    /**
     * Loads the icon through the activity's Resources on each bind; types 86 and 87 set their icon
     * with ImageView.setImageResource instead, with the same visible outcome.
     */
    private void setIconDrawable(int resId, ImageView view) {
        view.setImageDrawable(this.activity.getResources().getDrawable(resId));
    }

    /**
     * Asks for READ_PHONE_STATE on every tap of a recorded-call row; RxPermissions emits the
     * result for that single permission, and onPhonePermissionResult then opens the dialog with
     * the row's CommonData and recording URL.
     */
    private void requestPhonePermission(CommonData commonData, String recordingUrl) {
        new RxPermissions(this.activity).request("android.permission.READ_PHONE_STATE").subscribe(
                granted -> onPhonePermissionResult(commonData, recordingUrl, granted)
        );
    }

    /**
     * Shortens names for titles: null or empty gives an empty string, text of up to 20 characters
     * is returned as is, and longer text keeps its first 17 characters plus three dots, so the
     * result never exceeds 20 characters. Example: a 25-character name becomes 17 characters and
     * "...", 20 in all; a name of exactly 20 characters is unchanged.
     */
    private String ellipsize(String text) {
        if (!TextUtils.isEmpty(text)) {
            return (text.length() > 20) ? (text.substring(0, 17) + "...") : text;
        }
        return "";
    }

    /**
     * Returns the inline player for a position, creating and storing one on first use. The key is
     * the adapter position, not the entry, so after setItems changes the list the player already
     * stored at an index serves whatever entry is bound there next.
     */
    private AudioPlayManager getAudioPlayManager(int position) {
        if (this.audioPlayManagers.containsKey(position)) {
            return this.audioPlayManagers.get(position);
        } else {
            AudioPlayManager manager = new AudioPlayManager(this.activity);
            this.audioPlayManagers.put(position, manager);
            return manager;
        }
    }

    /**
     * Loads one call's result and shows it in a DialerCallResultDialog. The caller disables the
     * tapped view first so the request is not sent twice, and every ending path here enables it
     * again and hides the fragment's loading view. direction is passed straight to the dialog:
     * types 86 and 146 send 1 and type 87 sends 2.
     */
    private void loadCallResult(long leadId, String name, long callId, View view, int direction) {
        BaseFragment baseFragment = this.fragment;
        if (baseFragment != null) {
            baseFragment.showLoadingView();
        }

        // SafeAPIResultTransformer yields Optionals here; an empty one is dropped by the filter,
        // so no dialog opens and only the completion action runs. Work is subscribed on the io
        // scheduler and observed on the main thread, so all three callbacks may touch views.
        ModuleProvider.getInstance().getDialerApi()
                .getCallResult(callId)
                .compose(new SafeAPIResultTransformer<>())
                .filter(Optional::isPresent)
                .map(Optional::get)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        result -> showCallResultDialog(leadId, name, callId, direction, view, result),
                        new APIErrorConsumer() {
                            // Failures reported as APIException restore the view and show the
                            // exception's message as a toast instead of a dialog.
                            @Override
                            protected void handleError(APIException exception) {
                                fragment.hideLoadingView();
                                view.setEnabled(true);
                                Methods.showToast(exception.getMsg(), true);
                            }
                        },
                        () -> {
                            // Completion covers a filtered-out empty result; hiding the loading
                            // view and enabling the view again are harmless if
                            // showCallResultDialog already did both.
                            fragment.hideLoadingView();
                            view.setEnabled(true);
                        }
                );
    }

    /**
     * Callback for fetchMediaDuration; it is invoked on the main thread with the duration in
     * milliseconds parsed from the media metadata.
     */
    interface GetMediaDurationCallback {
        void onDurationFetched(long duration);
    }

    /**
     * Bounds-checked lookup: a negative or too-large position, or a null list, yields null, and
     * onBindViewHolder then only hides the three optional views.
     */
    private LeadTimeLineModel getItem(int position) {
        if (this.items != null && position >= 0 && position < this.items.size()) {
            return this.items.get(position);
        }
        return null;
    }

    /**
     * Colors the range from start to end of a copy of the given text. Null or empty input returns
     * a new empty SpannableString instead of throwing. start and end must lie within the text, or
     * setSpan throws IndexOutOfBoundsException; the only caller here, colorText, passes 0 and the
     * full length.
     */
    private SpannableString applyColorSpan(SpannableString spannableString, int color, int start, int end) {
        if (!TextUtils.isEmpty(spannableString)) {
            SpannableString copy = new SpannableString(spannableString);
            // SPAN_EXCLUSIVE_EXCLUSIVE means text later inserted at either edge of the
            // range is not colored. The span is put on a copy, leaving the caller's
            // SpannableString unchanged.
            copy.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return copy;
        }
        return new SpannableString("");
    }

    /**
     * Colors all of text with one ForegroundColorSpan; null or empty text gives an empty
     * SpannableString. Example: "View" gets a span from 0 to 4. Rows use it with
     * COLOR_BLUE_HIGHLIGHT for text that opens something on tap and with COLOR_GRAY_TEXT for
     * search titles that have no link.
     */
    private SpannableString colorText(String text, int color) {
        if (!TextUtils.isEmpty(text)) {
            return applyColorSpan(new SpannableString(text), color, 0, text.length());
        } else {
            return new SpannableString("");
        }
    }

    /**
     * Success path of loadCallResult. It hides the loading view, and when a result is present
     * builds the dialog with the lead id, name, call id, result and direction, calls
     * populateCallRecord before show, and finally enables the tapped view again. It declares
     * Exception because it runs as an RxJava consumer.
     */
    private void showCallResultDialog(long leadId, String name, long callId, int direction, View view, LeadDialerCallResult result) throws Exception {
        this.fragment.hideLoadingView();
        if (result != null) {
            DialerCallResultDialog dialerCallResultDialog = new DialerCallResultDialog(this.activity, true, leadId, name, callId, result, direction);
            dialerCallResultDialog.populateCallRecord();
            dialerCallResultDialog.show();
        }
        view.setEnabled(true);
    }

    /**
     * Tap action for type 148: opens the submitted page's URL in ShareWebViewFragment for this
     * lead, with the same empty second argument that every other web-view launch in this class
     * passes.
     */
    private void openSubmitInfoShare(SubmitInfoModel model, CommonData data, View view) {
        ShareWebViewFragment.launch(
                activity,
                "",
                model.getPageUrl(),
                data.leadId
        );
    }

    /**
     * Fills one row. The three optional views are hidden, the time is printed, and the switch on
     * the entry type writes title, message, icon and taps; every case returns except 147, which
     * breaks to the broadcast block after the switch. messageText visibility and its click
     * listener are not reset before the switch, so each case must set what it needs. Types with no
     * case only clear the messageText click listener.
     */
    @Override
    public void onBindViewHolder(@NonNull TimeLineAdapter.ViewHolder holder, int position) {
        // Resolve colors used by this method
        final int COLOR_BLUE_HIGHLIGHT = activity.getResources().getColor(R.color.common_color_2492fc);
        // COLOR_BLUE_HIGHLIGHT marks message text that can open an email, page, search or call
        // result; COLOR_GRAY_TEXT is used only for search text whose searchUrl is empty.
        final int COLOR_GRAY_TEXT = activity.getResources().getColor(R.color.common_color_505050);

        final LeadTimeLineModel item = getItem(position);

        // These three views appear only for a few types (a second title for failReason text in
        // types 43, 125 and 147, listing text for types 65, 66 and 139, the audio controls for
        // 147), so they are hidden first and only those cases show them again.
        holder.homeInfoText.setVisibility(View.GONE);
        holder.secondTitleText.setVisibility(View.GONE);
        holder.audioLayout.setVisibility(View.GONE);
        // A null entry leaves the row with just these views hidden; title, time, message and icon
        // keep what the holder showed before.
        if (item != null) {
            final int display = item.type;
            // commonData is read without a null check here and in many cases below, so every entry
            // is expected to carry one.
            final CommonData cdata = item.commonData;
            // A null formatted time is printed as an empty string rather than the word null.
            final String dateTitle = DateFormat.formatTime(cdata.createTime);
            holder.timeText.setText(dateTitle == null ? "" : dateTitle);
            // actionTxt starts empty and serves as the fallback for missing names or labels in
            // many cases, so those fallbacks print nothing; some cases overwrite it with a
            // computed action label before using it.
            String actionTxt = "";
            // from and to are the sender and receiver names cut to 20 characters by ellipsize, and
            // most titles start with one of them; types 75 and 76 may replace from with the plan's
            // operator name.
            String from = ellipsize(cdata.fromName);
            final String to = ellipsize(cdata.toName);

            // Type numbers are grouped into case blocks; within a block, if chains on display pick
            // the action string and the icon.
            switch (display) {
                case 1:
                case 2:
                case 3:
                // Task entries: types 1, 2, 3 and 4 pick the task_add, task_edit, task_delete and
                // task_complete strings. Example: from "Ann" and type 4 give "Ann", a space, then
                // the task_complete string.
                case 4: {
                    String taskAction;
                    if (display == 1) {
                        taskAction = this.activity.getResources().getString(R.string.lead_time_line_task_add);
                    } else if (display == 2) {
                        taskAction = this.activity.getResources().getString(R.string.lead_time_line_task_edit);
                    } else if (display == 3) {
                        taskAction = this.activity.getResources().getString(R.string.lead_time_line_task_delete);
                    } else if (display == 4) {
                        taskAction = this.activity.getResources().getString(R.string.lead_time_line_task_complete);
                    } else {
                        taskAction = "";
                    }
                    String actTxt = new StringBuffer().append(" ").append(taskAction).toString();
                    StringBuilder ownerName = new StringBuilder(from);
                    ownerName.append(actTxt);
                    holder.titleText.setText(ownerName.length() != 0 ? ownerName.toString() : actionTxt);
                    final TaskModel taskModel = item.task;
                    // Task text is shown only when non-empty; bindExpandToggle below then limits
                    // it to two lines until tapped.
                    if (taskModel != null && !TextUtils.isEmpty(taskModel.content)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(taskModel.content);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    this.setIconDrawable(R.drawable.ic_timeline_task, holder.iconView);
                    this.bindExpandToggle(holder, cdata);
                    return;
                }
                case 5:
                case 36:
                case 37:
                // Email-opened entries. Types 5, 36 and 37 start with the manual_email string and
                // 131 with auto_email; then comes the receiver name; then email_opened for 5 and
                // 131, drip_email_read for 36 and alert_email_read for 37. emailRead is read
                // without a null check, so these types need it set.
                case 131: {
                    final EmailReadModel emailReadModel = item.emailRead;
                    StringBuilder builder = new StringBuilder();
                    if (display == 5) {
                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_manual_email) + " ");
                    } else if (display == 131) {
                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_auto_email) + " ");
                    } else if (display == 36 || display == 37) {
                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_manual_email) + " ");
                    }
                    builder.append(to);
                    if (display == 5 || display == 131) {
                        builder.append(" " + this.activity.getString(R.string.lead_time_line_email_opened));
                    } else if (display == 36) {
                        builder.append(" " + this.activity.getString(R.string.lead_time_line_drip_email_read));
                    } else if (display == 37) {
                        builder.append(" " + this.activity.getString(R.string.lead_time_line_alert_email_read));
                    }

                    holder.titleText.setText(builder);
                    setIconDrawable(R.drawable.ic_timeline_mail_opened, holder.iconView);
                    if (!TextUtils.isEmpty(emailReadModel.content)) {
                        // With an emailId the content is blue and a tap opens
                        // EmailSubjectCoverageFragment for that email, passing 3 where the
                        // sent-email rows pass 2; without one the listener is cleared so a
                        // previous row's action does not carry over.
                        if (!TextUtils.isEmpty(emailReadModel.emailId)) {
                            holder.messageText.setText(this.colorText(emailReadModel.content, COLOR_BLUE_HIGHLIGHT));
                            holder.messageText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EmailSubjectCoverageFragment.show(VarComponent.getCurrentActivity(), emailReadModel.emailId, true, 3, cdata.leadId, "", 0L);
                                }
                            });
                        } else {
                            holder.messageText.setText(emailReadModel.content);
                            holder.messageText.setOnClickListener(null);
                        }
                        holder.messageText.setVisibility(View.VISIBLE);
                        return;
                    }
                    // No content hides the message; the click listener is left as the holder had
                    // it, which has no effect while the view is gone.
                    holder.messageText.setVisibility(View.GONE);
                    return;
                }
                // Sent email. When the entry has an agent id above zero and an agent name, the
                // title says the agent sent it on behalf of the owner taken from cdata.fromName.
                // Otherwise sender and receiver come from cdata.sourceType and cdata.userType as
                // the branches below choose. email is read without a null check, so this type
                // needs it.
                case 6: {
                    final EmailModel emailModel = item.email;
                    StringBuilder builder = new StringBuilder();
                    if (emailModel.agentId > 0L && !TextUtils.isEmpty(emailModel.agentName)) {
                        final String agentName = this.ellipsize(emailModel.agentName);
                        final String ownerName = this.ellipsize(cdata.fromName);

                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_manual_email) + " ");
                        builder.append(agentName);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_send_email_behalf) + " ");
                        builder.append(ownerName);
                    } else {
                        final String fromName;
                        final String toName;
                        // sourceType 1 takes the sender from fromName and the receiver from
                        // leadName, or from aliasName when userType is 2 and aliasName is set;
                        // sourceType 2 takes the sender from aliasName, falling back to firstName,
                        // and the receiver from toName; any other value uses firstName and toName.
                        // Example: sourceType 2 with an empty aliasName and firstName "Kim" gives
                        // the sender "Kim".
                        if (cdata.sourceType == 1) {
                            fromName = this.ellipsize(cdata.fromName);
                            if (cdata.userType == 2) {
                                final String teamInbox = TextUtils.isEmpty(emailModel.aliasName) ? cdata.leadName : emailModel.aliasName;
                                toName = this.ellipsize(teamInbox);
                            } else {
                                toName = this.ellipsize(cdata.leadName);
                            }
                        } else if (cdata.sourceType == 2) {
                            final String agentEmail = TextUtils.isEmpty(emailModel.aliasName) ? cdata.firstName : emailModel.aliasName;
                            fromName = this.ellipsize(agentEmail);
                            toName = this.ellipsize(cdata.toName);
                        } else {
                            fromName = this.ellipsize(cdata.firstName);
                            toName = this.ellipsize(cdata.toName);
                        }

                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_manual_email) + " ");
                        builder.append(fromName);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_send_email_to) + " ");
                        builder.append(toName);
                    }
                    holder.titleText.setText(builder);
                    StringBuilder subjectBuilder = new StringBuilder();
                    // An empty subject is replaced by the no_subject string. The subject is blue
                    // whether or not emailId is set; it is the click listener that checks emailId,
                    // so a tap on an entry without one does nothing.
                    if (TextUtils.isEmpty(emailModel.subject)) {
                        subjectBuilder.append(this.activity.getResources().getString(R.string.lead_time_line_no_subject));
                    } else {
                        subjectBuilder.append(emailModel.subject);
                    }
                    holder.messageText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(emailModel.emailId)) {
                        holder.messageText.setText(this.colorText(subjectBuilder.toString(), COLOR_BLUE_HIGHLIGHT));
                    } else {
                        holder.messageText.setText(this.colorText(subjectBuilder.toString(), COLOR_BLUE_HIGHLIGHT));
                    }
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(emailModel.emailId)) {
                                BaseActivity currentActivity = VarComponent.getCurrentActivity();
                                EmailSubjectCoverageFragment.show(currentActivity, emailModel.emailId, true, 2, cdata.leadId, emailModel.subject, 0L);
                            }
                        }
                    });
                    setIconDrawable(R.drawable.ic_timeline_mail, holder.iconView);
                    return;
                }
                case 7:
                case 23:
                case 24:
                case 28:
                case 30:
                case 43:
                case 44:
                case 54:
                case 56:
                // Logged entries, texts, chats and voicemails share one block. The message is
                // hidden first and each branch shows emailRead content when present; every branch
                // is followed by bindExpandToggle, so all of them collapse to two lines.
                case 125: {
                    final EmailReadModel emailReadModel = item.emailRead;
                    holder.messageText.setVisibility(View.GONE);
                    // Types 7, 28, 30 and 54 differ only in the action string placed between
                    // sender and receiver and in the icon.
                    if (display == 7) {
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_add_email_log) + " ")
                                .append(to);
                        holder.titleText.setText(builder);
                        if (emailReadModel != null && !TextUtils.isEmpty(emailReadModel.content)) {
                            holder.messageText.setVisibility(View.VISIBLE);
                            holder.messageText.setText(emailReadModel.content);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        setIconDrawable(R.drawable.ic_timeline_mail, holder.iconView);
                    } else if (display == 28) {
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_add_message_log) + " ")
                                .append(to);
                        holder.titleText.setText(builder);
                        if (emailReadModel != null && !TextUtils.isEmpty(emailReadModel.content)) {
                            holder.messageText.setVisibility(View.VISIBLE);
                            holder.messageText.setText(emailReadModel.content);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                    } else if (display == 30) {
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_add_vm) + " ")
                                .append(to);
                        holder.titleText.setText(builder);
                        if (emailReadModel != null && !TextUtils.isEmpty(emailReadModel.content)) {
                            holder.messageText.setVisibility(View.VISIBLE);
                            holder.messageText.setText(emailReadModel.content);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        setIconDrawable(R.drawable.ic_timeline_call_vm, holder.iconView);
                    } else if (display == 54) {
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_add_call_log) + " ")
                                .append(to);
                        holder.titleText.setText(builder);
                        if (emailReadModel != null && !TextUtils.isEmpty(emailReadModel.content)) {
                            holder.messageText.setVisibility(View.VISIBLE);
                            holder.messageText.setText(emailReadModel.content);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        setIconDrawable(R.drawable.ic_timeline_phone, holder.iconView);
                    } else if (display == 125) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_auto_text) + " ");
                        builder.append(from);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_text_vn) + " ");
                        builder.append(to);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_with_vn));
                        if (emailReadModel != null) {
                            if ("Delivered".equals(emailReadModel.status)) {
                                builder.append(" : Delivered");
                            } else if ("Undelivered".equals(emailReadModel.status)) {
                                builder.append(" : Undelivered");
                            }
                            if (!TextUtils.isEmpty(emailReadModel.failReason)) {
                                holder.secondTitleText.setText(emailReadModel.failReason);
                                holder.secondTitleText.setVisibility(View.VISIBLE);
                            } else {
                                holder.secondTitleText.setVisibility(View.GONE);
                            }
                        }
                        holder.titleText.setText(builder);
                        if (emailReadModel != null && !TextUtils.isEmpty(emailReadModel.content)) {
                            holder.messageText.setVisibility(View.VISIBLE);
                            holder.messageText.setText(emailReadModel.content);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        // Only the exact status "Undelivered" switches to the failure icon; a
                        // missing emailRead model or any other status keeps the normal message
                        // icon.
                        if (emailReadModel != null && "Undelivered".equals(emailReadModel.status)) {
                            setIconDrawable(R.drawable.ic_timeline_message_fail, holder.iconView);
                        } else {
                            setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                        }
                    } else if (display == 23) {
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_chat) + " ")
                                .append(to);
                        holder.titleText.setText(builder);
                        holder.messageText.setVisibility(View.GONE);
                        setIconDrawable(R.drawable.ic_timeline_chat, holder.iconView);
                    } else if (display == 43) {
                        StringBuilder builder = new StringBuilder();
                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_manual_text) + " ");
                        builder.append(from);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_text_vn) + " ");
                        builder.append(to);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_with_vn));
                        if (emailReadModel != null) {
                            if ("Delivered".equals(emailReadModel.status)) {
                                builder.append(" : Delivered");
                            } else if ("Undelivered".equals(emailReadModel.status)) {
                                builder.append(" : Undelivered");
                            }
                            if (!TextUtils.isEmpty(emailReadModel.failReason)) {
                                holder.secondTitleText.setText(emailReadModel.failReason);
                                holder.secondTitleText.setVisibility(View.VISIBLE);
                            } else {
                                holder.secondTitleText.setVisibility(View.GONE);
                            }
                        }
                        holder.titleText.setText(builder);
                        if (emailReadModel != null && "Undelivered".equals(emailReadModel.status)) {
                            setIconDrawable(R.drawable.ic_timeline_message_fail, holder.iconView);
                        } else {
                            setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                        }
                        if (emailReadModel != null && !TextUtils.isEmpty(emailReadModel.content)) {
                            holder.messageText.setVisibility(View.VISIBLE);
                            holder.messageText.setText(emailReadModel.content);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        // Type 43 can carry media: images are added first with type 0, then videos
                        // with type 1, and the same combined list is handed to ViewPager2Activity,
                        // so the clicked grid position indexes it directly. Example: two images
                        // and one video give positions 0 and 1 for the images and 2 for the video.
                        if (emailReadModel != null) {
                            final ArrayList<ImgVideoModel> images = new ArrayList<>();
                            List<String> imageUrls = emailReadModel.imageList;
                            if (imageUrls != null && imageUrls.size() > 0) {
                                for (String imageUrl : emailReadModel.imageList) {
                                    ImgVideoModel model = new ImgVideoModel();
                                    model.setUrl(imageUrl);
                                    model.setType(0);
                                    images.add(model);
                                }
                            }
                            List<String> videoUrls = emailReadModel.videoList;
                            if (videoUrls != null && videoUrls.size() > 0) {
                                for (String videoUrl : emailReadModel.videoList) {
                                    ImgVideoModel model = new ImgVideoModel();
                                    model.setUrl(videoUrl);
                                    model.setType(1);
                                    images.add(model);
                                }
                            }
                            if (images.size() == 0) {
                                holder.recyclerView.setVisibility(View.GONE);
                            } else {
                                holder.recyclerView.setVisibility(View.VISIBLE);
                                // A new four-column GridLayoutManager and TimeLineImgVideoAdapter
                                // are created on every bind of this row; the grid is hidden
                                // instead when there is no media or no emailRead model.
                                GridLayoutManager manager = new GridLayoutManager(activity, 4);
                                holder.recyclerView.setLayoutManager(manager);
                                BaseQuickAdapter<ImgVideoModel, BaseViewHolder> imgAdapter = new TimeLineImgVideoAdapter(activity, images);
                                holder.recyclerView.setAdapter(imgAdapter);
                                imgAdapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int clickedPosition) {
                                        ViewPager2Activity.launch(TimeLineAdapter.this.activity, clickedPosition, images);
                                    }
                                });
                            }
                        } else {
                            holder.recyclerView.setVisibility(View.GONE);
                        }
                    } else if (display == 44) {
                        // Type 44 places the with_vn string after the receiver name, as the
                        // texting types do.
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_vm_vn) + " ")
                                .append(to)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_with_vn));
                        holder.titleText.setText(builder);
                        if (emailReadModel != null && !TextUtils.isEmpty(emailReadModel.content)) {
                            holder.messageText.setVisibility(View.VISIBLE);
                            holder.messageText.setText(emailReadModel.content);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        setIconDrawable(R.drawable.ic_timeline_call_vm, holder.iconView);
                    } else {
                        // 24 and 56
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_message) + " ")
                                .append(to);
                        holder.titleText.setText(builder);
                        holder.messageText.setVisibility(View.GONE);
                        setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                    }
                    bindExpandToggle(holder, cdata);
                    return;
                }
                case 8:
                case 25:
                case 42:
                // Logged calls: sender, the time_line_called string, then the receiver with the
                // formatted lead phone in parentheses when formatPhoneNumber returns text. Type 42
                // adds time_line_virtual_num, and a non-empty outcome follows a colon. Example:
                // from "Ann", to "Bob" and outcome "Busy" end the title with ": Busy".
                case 55: {
                    final CallModel call = item.call;
                    StringBuilder builder = new StringBuilder();
                    builder.append(from);
                    builder.append(" " + this.activity.getResources().getString(R.string.time_line_called));
                    StringBuffer toBuffer = new StringBuffer(" " + to);
                    if (call != null && !TextUtils.isEmpty(PhoneUtils.formatPhoneNumber(call.leadPhone))) {
                        toBuffer.append(" (" + PhoneUtils.formatPhoneNumber(call.leadPhone) + ")");
                    }
                    builder.append(toBuffer.toString());
                    if (display == 42) {
                        builder.append(" " + this.activity.getResources().getString(R.string.time_line_virtual_num));
                    }
                    if (call != null && !TextUtils.isEmpty(call.outcome)) {
                        builder.append(": " + call.outcome);
                    }
                    holder.titleText.setText(builder);
                    if (call == null || TextUtils.isEmpty(call.message)) {
                        holder.messageText.setVisibility(View.GONE);
                    } else {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(call.message);
                    }
                    bindExpandToggle(holder, cdata);
                    setIconDrawable(R.drawable.ic_timeline_phone, holder.iconView);
                    return;
                }
                case 9:
                case 10:
                case 11:
                case 27:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                case 51:
                case 52:
                case 53:
                case 59:
                case 60:
                case 136:
                case 137:
                case 138:
                case 140:
                case 141:
                case 152:
                case 153:
                // Website activity. The title starts with the receiver name and the inner switch
                // appends the action, fills the message from the site model and sets its tap.
                // Every outer label has an inner case, so the inner default is only reached by a
                // type added to the outer list alone.
                case 154: {
                    final SiteModel site = item.site;
                    StringBuilder builder = new StringBuilder();
                    builder.append(to);
                    switch (display) {
                        // Type 46 shows the site title as plain text and clears the tap.
                        case 46: {
                            builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_site_sell));
                            if (site != null && !TextUtils.isEmpty(site.title)) {
                                holder.messageText.setVisibility(View.VISIBLE);
                                holder.messageText.setText(site.title);
                            } else {
                                holder.messageText.setVisibility(View.GONE);
                            }
                            setIconDrawable(R.drawable.ic_timeline_home_sell, holder.iconView);
                            holder.messageText.setOnClickListener(null);
                            break;
                        }
                        // The evaluation, view and save cases share one rule: the site title is
                        // blue only when site.url is set, and the tap listener is always installed
                        // but opens ShareWebViewFragment only when site.url is non-empty.
                        case 47:
                        case 141: {
                            builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_site_evaluation));
                            if (site != null && !TextUtils.isEmpty(site.title)) {
                                holder.messageText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(site.url)) {
                                    holder.messageText.setText(this.colorText(site.title, COLOR_BLUE_HIGHLIGHT));
                                } else {
                                    holder.messageText.setText(site.title);
                                }
                            } else {
                                holder.messageText.setVisibility(View.GONE);
                            }
                            setIconDrawable(R.drawable.ic_timeline_home_sell, holder.iconView);
                            holder.messageText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (site != null && !TextUtils.isEmpty(site.url)) {
                                        ShareWebViewFragment.launch(TimeLineAdapter.this.activity, "", site.url, cdata.leadId);
                                    }
                                }
                            });
                            break;
                        }
                        case 11:
                        case 48:
                        case 49:
                        case 59:
                        case 60:
                        case 138: {
                            // For 11, 59, 60 and 138 the action string depends on site.source:
                            // "CMA_LEAD" selects cma_view and anything else property_view. site is
                            // read here before the null check below, so these types need it.
                            if (display == 48) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_view_home));
                            } else if (display == 49) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_view_community));
                            } else if ("CMA_LEAD".equals(site.source)) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_cma_view));
                            } else {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_property_view));
                            }
                            if (site != null && !TextUtils.isEmpty(site.title)) {
                                holder.messageText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(site.url)) {
                                    holder.messageText.setText(this.colorText(site.title, COLOR_BLUE_HIGHLIGHT));
                                } else {
                                    holder.messageText.setText(site.title);
                                }
                            } else {
                                holder.messageText.setVisibility(View.GONE);
                            }
                            setIconDrawable(R.drawable.ic_timeline_view, holder.iconView);
                            holder.messageText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (site != null && !TextUtils.isEmpty(site.url)) {
                                        ShareWebViewFragment.launch(TimeLineAdapter.this.activity, "", site.url, cdata.leadId);
                                    }
                                }
                            });
                            break;
                        }
                        case 9:
                        case 52:
                        case 53:
                        case 136:
                        case 154: {
                            // Types 9 and 136 pick property_save, 154 property_unsave, 52
                            // home_save and 53 community_save; only 154 gets the unsave icon.
                            if (display == 9 || display == 136) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_property_save));
                            } else if (display == 154) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_property_unsave));
                            } else if (display == 52) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_home_save));
                            } else if (display == 53) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_community_save));
                            }
                            if (site != null && !TextUtils.isEmpty(site.title)) {
                                holder.messageText.setVisibility(View.VISIBLE);
                                if (!TextUtils.isEmpty(site.url)) {
                                    holder.messageText.setText(this.colorText(site.title, COLOR_BLUE_HIGHLIGHT));
                                } else {
                                    holder.messageText.setText(site.title);
                                }
                            } else {
                                holder.messageText.setVisibility(View.GONE);
                            }
                            if (display != 154) {
                                setIconDrawable(R.drawable.ic_timeline_collection, holder.iconView);
                            } else {
                                setIconDrawable(R.drawable.timeline_unsave_search, holder.iconView);
                            }
                            holder.messageText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (site != null && !TextUtils.isEmpty(site.url)) {
                                        ShareWebViewFragment.launch(TimeLineAdapter.this.activity, "", site.url, cdata.leadId);
                                    }
                                }
                            });
                            break;
                        }
                        // Search rows always show a message: the site title, or the search_message
                        // string when there is none. With a searchUrl it is blue and opens the
                        // search page; without one it is gray and the listener is cleared.
                        case 10:
                        case 50:
                        case 51:
                        case 137: {
                            if (display == 10 || display == 137) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_perform_search));
                            } else if (display == 50) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_search_home_plan));
                            } else if (display == 51) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_search_communities));
                            }
                            StringBuffer buffer = new StringBuffer();
                            if (site != null && !TextUtils.isEmpty(site.title)) {
                                buffer.append(site.title);
                            } else {
                                buffer.append(this.activity.getResources().getString(R.string.lead_time_line_search_message));
                            }
                            if (!TextUtils.isEmpty(site.searchUrl)) {
                                holder.messageText.setText(this.colorText(buffer.toString(), COLOR_BLUE_HIGHLIGHT));
                                holder.messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (site != null && !TextUtils.isEmpty(site.searchUrl)) {
                                            ShareWebViewFragment.launch(TimeLineAdapter.this.activity, "", site.searchUrl, cdata.leadId);
                                        }
                                    }
                                });
                            } else {
                                holder.messageText.setText(this.colorText(buffer.toString(), COLOR_GRAY_TEXT));
                                holder.messageText.setOnClickListener(null);
                            }
                            holder.messageText.setVisibility(View.VISIBLE);
                            setIconDrawable(R.drawable.ic_timeline_search, holder.iconView);
                            break;
                        }
                        // Types 27 and 140 append save_search. For 152 and 153 actionTxt becomes
                        // "auto alert" when searchType is 3, else the search name, else "no name",
                        // and is appended after unsave_search or del_alert and " - ". Example:
                        // type 152 with searchName "Downtown" ends the title with " - Downtown".
                        case 27:
                        case 140:
                        case 152:
                        case 153: {
                            if (display == 27 || display == 140) {
                                builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_save_search));
                            } else if (display == 152 || display == 153) {
                                if (site != null) {
                                    if (site.searchType == 3) {
                                        actionTxt = "auto alert";
                                    } else if (!TextUtils.isEmpty(site.searchName)) {
                                        actionTxt = site.searchName;
                                    } else {
                                        actionTxt = "no name";
                                    }
                                }
                                if (display == 152) {
                                    builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_unsave_search));
                                    builder.append(" - ");
                                    builder.append(actionTxt);
                                } else if (display == 153) {
                                    builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_del_alert));
                                    builder.append(" - ");
                                    builder.append(actionTxt);
                                }
                            }
                            StringBuffer buffer = new StringBuffer();
                            if (site != null && !TextUtils.isEmpty(site.title)) {
                                buffer.append(site.title);
                            } else {
                                buffer.append(this.activity.getResources().getString(R.string.lead_time_line_search_message));
                            }
                            if (!TextUtils.isEmpty(site.searchUrl)) {
                                holder.messageText.setText(this.colorText(buffer.toString(), COLOR_BLUE_HIGHLIGHT));
                                holder.messageText.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (site != null && !TextUtils.isEmpty(site.searchUrl)) {
                                            ShareWebViewFragment.launch(TimeLineAdapter.this.activity, "", site.searchUrl, cdata.leadId);
                                        }
                                    }
                                });
                            } else {
                                holder.messageText.setText(this.colorText(buffer.toString(), COLOR_GRAY_TEXT));
                                holder.messageText.setOnClickListener(null);
                            }
                            // The message text and tap built above end up hidden for 152 and 153,
                            // which show only the title; 27 and 140 keep the message visible with
                            // the save-search icon.
                            if (display == 152) {
                                holder.messageText.setVisibility(View.GONE);
                                setIconDrawable(R.drawable.timeline_unsave_search, holder.iconView);
                            } else if (display == 153) {
                                holder.messageText.setVisibility(View.GONE);
                                setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                            } else if (display != 140 && display != 27) {
                                holder.messageText.setVisibility(View.VISIBLE);
                                setIconDrawable(R.drawable.ic_timeline_collection, holder.iconView);
                            } else {
                                holder.messageText.setVisibility(View.VISIBLE);
                                setIconDrawable(R.drawable.timeline_save_search, holder.iconView);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                    // The title is set once after the inner switch, since every inner case only
                    // appended to builder.
                    holder.titleText.setText(builder);
                    return;
                }
                case 12:
                case 13:
                case 14:
                case 15:
                case 40:
                // Appointments and requests: 40 and 41 take request_accept and request_delete with
                // the home-showing icon, while 12 to 15 take the appointment add, edit, complete
                // and cancel strings with the appointment icon. Example: from "Ann" and type 15
                // give "Ann", a space and the appointment_cancel string.
                case 41: {
                    if (display == 40) {
                        actionTxt = this.activity.getResources().getString(R.string.lead_time_line_request_accept);
                    } else if (display == 41) {
                        actionTxt = this.activity.getResources().getString(R.string.lead_time_line_request_delete);
                    } else {
                        switch (display) {
                            case 12:
                                actionTxt = this.activity.getResources().getString(R.string.lead_time_line_appointment_add);
                                break;
                            case 13:
                                actionTxt = this.activity.getResources().getString(R.string.lead_time_line_appointment_edit);
                                break;
                            case 14:
                                actionTxt = this.activity.getResources().getString(R.string.lead_time_line_appointment_complete);
                                break;
                            case 15:
                                actionTxt = this.activity.getResources().getString(R.string.lead_time_line_appointment_cancel);
                                break;
                            default:
                                break;
                        }
                    }
                    String actTxt = new StringBuffer().append(" ").append(actionTxt).toString();
                    StringBuilder builder = new StringBuilder().append(from).append(actTxt);
                    holder.titleText.setText(builder);
                    final AppointmentModel appointment = item.appointment;
                    if (appointment != null && !TextUtils.isEmpty(appointment.description)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(appointment.description);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    if (display != 40 && display != 41) {
                        switch (display) {
                            case 12:
                            case 13:
                            case 14:
                            case 15:
                                setIconDrawable(R.drawable.ic_timeline_appointment, holder.iconView);
                                break;
                            default:
                                break;
                        }
                    } else {
                        setIconDrawable(R.drawable.ic_timeline_home_showing, holder.iconView);
                    }
                    bindExpandToggle(holder, cdata);
                    return;
                }
                case 16:
                case 17:
                case 18:
                case 134:
                // Notes: 16, 17 and 18 put the sender before note_add, note_edit or note_delete;
                // 134 and 135 put the literal "AI Assistant" before note_add.
                case 135: {
                    if (display != 134 && display != 135) {
                        switch (display) {
                            case 16:
                                actionTxt = this.activity.getResources().getString(R.string.lead_time_line_note_add);
                                break;
                            case 17:
                                actionTxt = this.activity.getResources().getString(R.string.lead_time_line_note_edit);
                                break;
                            case 18:
                                actionTxt = this.activity.getResources().getString(R.string.lead_time_line_note_delete);
                                break;
                            default:
                                break;
                        }
                    } else {
                        actionTxt = this.activity.getResources().getString(R.string.lead_time_line_note_add);
                    }
                    String actTxt = new StringBuffer().append(" ").append(actionTxt).toString();
                    StringBuilder builder = new StringBuilder();
                    if (display != 134 && display != 135) {
                        builder.append(from);
                        builder.append(actTxt);
                    } else {
                        builder.append("AI Assistant");
                        builder.append(actTxt);
                    }
                    holder.titleText.setText(builder);
                    final NoteModel note = item.note;
                    // Note text is linkified and given LinkMovementMethod so links inside it
                    // respond to taps. It is shown at full length with its click listener cleared,
                    // and bindExpandToggle is not called for notes.
                    if (note != null && !TextUtils.isEmpty(note.content)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setMaxLines(Integer.MAX_VALUE);
                        holder.messageText.setText(StringUtil.linkify(this.activity, note.content));
                        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    holder.messageText.setOnClickListener(null);
                    setIconDrawable(R.drawable.ic_timeline_note, holder.iconView);
                    return;
                }
                case 19:
                // Types 19 and 39 differ only in the action string, drip_mail_open or
                // drip_mail_delete; the message is the drip mail set name when present.
                case 39: {
                    Resources resources;
                    int resId;
                    if (display == 19) {
                        resources = this.activity.getResources();
                        resId = R.string.lead_time_line_drip_mail_open;
                    } else {
                        resources = this.activity.getResources();
                        resId = R.string.lead_time_line_drip_mail_delete;
                    }
                    String actionLabel = resources.getString(resId);
                    String actTxt = new StringBuffer().append(" ").append(actionLabel).toString();
                    StringBuilder builder = new StringBuilder().append(from).append(actTxt);
                    holder.titleText.setText(builder);
                    final DripMailSetModel dripMailSet = item.dripMailSet;
                    if (dripMailSet != null && !TextUtils.isEmpty(dripMailSet.name)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(dripMailSet.name);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // The connecting words here are literal English rather than string resources.
                case 21: {
                    StringBuilder builder = new StringBuilder().append(from).append(" edited ").append(to)
                            .append("'s details");
                    holder.titleText.setText(builder);
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_edit, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Assignment: the title is only written when assign is present, and an empty
                // assignee name falls back to actionTxt, which is empty here. The role follows in
                // parentheses with no space. Example: from "Ann", assignee "Bob", to "Cal" and
                // role "Buyer" give "Ann", the assign_to string, then "Bob to Cal(Buyer)".
                case 31: {
                    final AssignModel assign = item.assign;
                    if (assign != null) {
                        String assigneeName = !TextUtils.isEmpty(assign.assigneeName) ? assign.assigneeName : actionTxt;
                        String actionLabel = this.activity.getResources().getString(R.string.lead_time_line_assign_to);
                        StringBuilder builder = new StringBuilder();
                        builder.append(from);
                        builder.append(" ");
                        builder.append(actionLabel);
                        builder.append(" ");
                        builder.append(ellipsize(assigneeName));
                        builder.append(" to ");
                        builder.append(to);
                        if (!TextUtils.isEmpty(assign.role)) {
                            builder.append("(" + assign.role + ")");
                        }
                        holder.titleText.setText(builder);
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_people_source, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // The change message is shown only when both drip mail names are present,
                // formatted into change_drip_mail_message in fromName, toName order.
                case 32: {
                    final DripMailChangeModel dripMailChange = item.dripMailChange;
                    String actionLabel = this.activity.getResources().getString(R.string.lead_time_line_drip_mail_change);
                    String actTxt = new StringBuffer().append(" ").append(actionLabel).toString();
                    StringBuilder builder = new StringBuilder().append(from).append(actTxt);
                    holder.titleText.setText(builder);
                    if (dripMailChange != null && !TextUtils.isEmpty(dripMailChange.fromName) && !TextUtils.isEmpty(dripMailChange.toName)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(this.activity.getResources()
                                .getString(R.string.lead_time_line_change_drip_mail_message, dripMailChange.fromName, dripMailChange.toName));
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                case 33:
                // Action plan add (33) or delete (45); templateName is read without a null check
                // on actionPlanAdd, so these types need that model.
                case 45: {
                    final ActionPlanAdd actionPlan = item.actionPlanAdd;
                    StringBuilder builder = new StringBuilder();
                    builder.append(from);
                    builder.append(" ");
                    if (display == 33) {
                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_action_plan_add));
                    } else if (display == 45) {
                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_action_plan_del));
                    }
                    holder.titleText.setText(builder);
                    if (!TextUtils.isEmpty(actionPlan.templateName)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(actionPlan.templateName);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                case 34:
                // Types 34 and 35 pick add_alert or delete_alert; the alert content, when present,
                // is the message.
                case 35: {
                    final AlertPropertyModel alertProperty = item.alertProperty;
                    Resources resources;
                    int resId;
                    if (display == 34) {
                        resources = this.activity.getResources();
                        resId = R.string.lead_time_line_add_alert;
                    } else {
                        resources = this.activity.getResources();
                        resId = R.string.lead_time_line_delete_alert;
                    }
                    String actionLabel = resources.getString(resId);
                    StringBuilder builder = new StringBuilder().append(from).append(" ").append(actionLabel);
                    holder.titleText.setText(builder);
                    if (alertProperty != null && !TextUtils.isEmpty(alertProperty.content)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(alertProperty.content);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Stage change: the title uses literal English, and the message is shown if either
                // stage name is present; each name is cut by ellipsize, and a missing one becomes
                // an empty string in change_stage.
                case 38: {
                    final TeamEmailChangeModel teamEmailChange = item.teamEmailChange;
                    StringBuilder builder = new StringBuilder().append(from).append(" changed ").append(to)
                            .append("'s stage");
                    holder.titleText.setText(builder);
                    if (teamEmailChange != null && (!TextUtils.isEmpty(teamEmailChange.fromStageName) || !TextUtils.isEmpty(teamEmailChange.toStageName))) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(this.activity.getResources()
                                .getString(R.string.lead_time_line_change_stage, ellipsize(teamEmailChange.fromStageName), ellipsize(teamEmailChange.toStageName)));
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_edit, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                case 57:
                // Document upload (57) or delete (58), with the file name as the message.
                case 58: {
                    final DocumentModel document = item.document;
                    StringBuilder builder = new StringBuilder();
                    builder.append(from);
                    if (display == 57) {
                        builder.append(" " + this.activity.getString(R.string.lead_time_line_upload_doc));
                    } else if (display == 58) {
                        builder.append(" " + this.activity.getString(R.string.lead_time_line_delete_doc));
                    }
                    holder.titleText.setText(builder);
                    if (document != null && !TextUtils.isEmpty(document.fileName)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(document.fileName);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_doc, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Recorded call. The title is blue only with a recording URL, and only then does a
                // tap request READ_PHONE_STATE and open the shared audio dialog through
                // onPhonePermissionResult; without a URL the listener is cleared. This row does
                // not use the inline player of type 147.
                case 61: {
                    final RecordModel record = item.record;
                    StringBuilder builder = new StringBuilder().append(from)
                            .append(" " + this.activity.getResources().getString(R.string.lead_time_line_call_to) + " ")
                            .append(to)
                            .append(" " + this.activity.getResources().getString(R.string.lead_time_line_call_recorded));
                    holder.titleText.setText(builder);
                    if (record != null && !TextUtils.isEmpty(record.title)) {
                        if (!TextUtils.isEmpty(record.recordingUrl)) {
                            holder.messageText.setText(this.colorText(record.title, COLOR_BLUE_HIGHLIGHT));
                        } else {
                            holder.messageText.setText(record.title);
                        }
                        holder.messageText.setVisibility(View.VISIBLE);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_record, holder.iconView);
                    if (record != null && !TextUtils.isEmpty(record.recordingUrl)) {
                        holder.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TimeLineAdapter.this.requestPhonePermission(cdata, record.recordingUrl);
                            }
                        });
                    } else {
                        holder.messageText.setOnClickListener(null);
                    }
                    return;
                }
                // Like type 31, but the assign_to_lender string sits between the assignee and the
                // receiver, and no role is added.
                case 63: {
                    final AssignModel assign = item.assign;
                    if (assign != null) {
                        String assigneeName = !TextUtils.isEmpty(assign.assigneeName) ? assign.assigneeName : actionTxt;
                        String actionLabel = this.activity.getResources().getString(R.string.lead_time_line_assign_to);
                        StringBuilder builder = new StringBuilder().append(from).append(" ").append(actionLabel)
                                .append(" ").append(ellipsize(assigneeName))
                                .append(" " + this.activity.getResources().getString(R.string.lead_time_line_assign_to_lender) + " ")
                                .append(to);
                        holder.titleText.setText(builder);
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_people_source, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Routing assignment. The title starts with assignedName, or an empty string. When
                // assigneeName is set it continues with the lead_be_assigned string and that name;
                // otherwise the string is chosen from cdata.userType, where 5, 7, 1 and 9 each
                // pick their own assign_to string and any other value keeps lead_be_assigned. It
                // ends with the routing name and lead_assign_routing. A non-empty rule is shown
                // through applied_rule.
                case 64: {
                    final RoutingAssignedModel model = item.routingAssigned;
                    if (model != null) {
                        final String agentName = !TextUtils.isEmpty(model.assignedName) ? model.assignedName : actionTxt;
                        String routeText = this.activity.getResources().getString(R.string.lead_time_line_lead_be_assigned);
                        final String routingLabel = this.activity.getResources().getString(R.string.lead_time_line_lead_assign_routing);

                        StringBuilder builder = new StringBuilder();
                        builder.append(agentName);
                        builder.append(" ");
                        if (!TextUtils.isEmpty(model.assigneeName)) {
                            builder.append(routeText);
                            builder.append(" ");
                            builder.append(model.assigneeName);
                            builder.append(" ");
                        } else {
                            int assigneeType = item.commonData.userType;
                            if (assigneeType == 5) {
                                routeText = this.activity.getResources().getString(R.string.lead_time_line_lead_assign_to_lender);
                            } else if (assigneeType == 7) {
                                routeText = this.activity.getResources().getString(R.string.lead_time_line_lead_assign_to_lender_team);
                            } else if (assigneeType == 1) {
                                routeText = this.activity.getResources().getString(R.string.lead_time_line_lead_assign_to_agent);
                            } else if (assigneeType == 9) {
                                routeText = this.activity.getResources().getString(R.string.lead_time_line_lead_assign_to_assistant);
                            }
                            builder.append(routeText);
                            builder.append(" ");
                        }
                        StringBuilder routingBuilder = builder.append(model.routingName).append(" ").append(routingLabel);
                        holder.titleText.setText(routingBuilder);
                    }
                    if (model != null && !TextUtils.isEmpty(model.rule)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(this.activity.getResources().getString(R.string.lead_time_line_applied_rule, model.rule));
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_people_source, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Messages and showing requests on a listing. The title is the receiver name plus
                // leave_message for 65 or showing_request for 66 and 139. The listing text appears
                // only when both its text and URL are set, and tapping it opens the listing URL.
                case 65:
                case 66:
                case 139: {
                    final SiteOptionModel siteOption = item.siteOption;
                    if (siteOption != null) {
                        String actionLabel = this.activity.getResources()
                                .getString(display == 65 ? R.string.lead_time_line_leave_message
                                        : R.string.lead_time_line_showing_request);
                        StringBuilder builder = new StringBuilder().append(to).append(" ").append(actionLabel);
                        holder.titleText.setText(builder);
                    }
                    if (siteOption != null && !TextUtils.isEmpty(siteOption.listingText) && !TextUtils.isEmpty(siteOption.listingUrl)) {
                        holder.homeInfoText.setVisibility(View.VISIBLE);
                        holder.homeInfoText.setText(siteOption.listingText);
                    } else {
                        holder.homeInfoText.setVisibility(View.GONE);
                    }
                    if (siteOption != null && !TextUtils.isEmpty(siteOption.message)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(siteOption.message);
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    if (display == 65) {
                        setIconDrawable(R.drawable.ic_timeline_left_message, holder.iconView);
                    } else {
                        setIconDrawable(R.drawable.ic_timeline_home_showing, holder.iconView);
                    }
                    holder.homeInfoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (siteOption != null && !TextUtils.isEmpty(siteOption.listingUrl)) {
                                ShareWebViewFragment.launch(TimeLineAdapter.this.activity, "", siteOption.listingUrl, cdata.leadId);
                            }
                        }
                    });
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Lead creation sources, all with the people-add icon and no message. 67 and 69
                // format the source name into their strings, falling back to actionTxt when
                // leadFromSource is null; 68 and 72 use time_line_added, and 70 and 71
                // time_line_imported, each followed by a fixed source string.
                case 67:
                case 68:
                case 69:
                case 70:
                case 71:
                case 72: {
                    final LeadFromSourceModel leadFromSource = item.leadFromSource;
                    StringBuilder builder = new StringBuilder();
                    switch (display) {
                        case 67: {
                            String actionLabel = this.activity.getResources()
                                    .getString(R.string.lead_time_line_lead_registered, leadFromSource != null ? leadFromSource.sourceName : actionTxt);
                            builder.append(to);
                            builder.append(" ");
                            builder.append(actionLabel);
                            break;
                        }
                        case 68: {
                            builder.append(from);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.time_line_added));
                            builder.append(" ");
                            builder.append(to);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.time_line_manually));
                            break;
                        }
                        case 69: {
                            builder.append(this.activity.getResources().getString(R.string.system_auto_import));
                            builder.append(" ");
                            builder.append(to);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.time_line_for));
                            builder.append(" ");
                            builder.append(from);
                            builder.append(" ");
                            builder.append(this.activity.getResources()
                                    .getString(R.string.time_line_through, leadFromSource != null ? leadFromSource.sourceName : actionTxt));
                            break;
                        }
                        case 70: {
                            builder.append(from);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.time_line_imported));
                            builder.append(" ");
                            builder.append(to);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.through_google_contact));
                            break;
                        }
                        case 71: {
                            builder.append(from);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.time_line_imported));
                            builder.append(" ");
                            builder.append(to);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.through_csv_excel));
                            break;
                        }
                        case 72: {
                            builder.append(from);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.time_line_added));
                            builder.append(" ");
                            builder.append(to);
                            builder.append(" ");
                            builder.append(this.activity.getResources().getString(R.string.through_open_house));
                            break;
                        }
                        default:
                            break;
                    }
                    holder.titleText.setText(builder);
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_people_add, holder.iconView);
                    return;
                }
                // Created-by row: created_by, sender, via, then the source name or an empty
                // string, plus " Ad - " and the ad name when one is set. Example: source "Portal"
                // and ad "Spring" end the title with "Portal Ad - Spring".
                case 73: {
                    final LeadFromSourceModel leadFromSource = item.leadFromSource;
                    StringBuilder builder = new StringBuilder();
                    String createdByText = this.activity.getResources().getString(R.string.time_line_created_by);
                    String viaText = this.activity.getResources().getString(R.string.time_line_via);
                    builder.append(createdByText);
                    builder.append(" ");
                    builder.append(from);
                    builder.append(" ");
                    builder.append(viaText);
                    builder.append(" ");
                    builder.append(leadFromSource != null && !TextUtils.isEmpty(leadFromSource.sourceName) ? leadFromSource.sourceName : actionTxt);
                    if (leadFromSource != null && !TextUtils.isEmpty(leadFromSource.adName)) {
                        builder.append(" Ad - ");
                        builder.append(leadFromSource.adName);
                    }
                    holder.titleText.setText(builder);
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_people_add, holder.iconView);
                    return;
                }
                // Type 74: sender, time_line_imported, receiver and from_phone_contacts, with no
                // message.
                case 74: {
                    StringBuilder builder = new StringBuilder().append(from).append(" ")
                            .append(this.activity.getResources().getString(R.string.time_line_imported)).append(" ")
                            .append(to).append(" ")
                            .append(this.activity.getResources().getString(R.string.from_phone_contacts));
                    holder.titleText.setText(builder);
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_people_add, holder.iconView);
                    return;
                }
                // Plan enable (76) and disable (75). A non-empty operatorName replaces the sender.
                // business 1 selects the drip strings and 12 the smart-plan strings; other values
                // leave actionTxt empty, so the title is just the sender and a space. Nothing is
                // written to the row when dripPlanSubscribe is null.
                case 75:
                case 76: {
                    final DripPlanSubscribeModel dripPlanSubscribe = item.dripPlanSubscribe;
                    StringBuilder builder = new StringBuilder();
                    if (dripPlanSubscribe != null) {
                        if (!TextUtils.isEmpty(dripPlanSubscribe.operatorName)) {
                            from = ellipsize(dripPlanSubscribe.operatorName);
                        }
                        if (display == 76) {
                            int planType = dripPlanSubscribe.business;
                            if (planType == 1) {
                                actionTxt = this.activity.getResources().getString(R.string.time_line_enable_drip);
                            } else if (planType == 12) {
                                actionTxt = this.activity.getResources().getString(R.string.time_line_enable_smart_plan);
                            }
                        } else {
                            int planType = dripPlanSubscribe.business;
                            if (planType == 1) {
                                actionTxt = this.activity.getResources().getString(R.string.time_line_disable_drip);
                            } else if (planType == 12) {
                                actionTxt = this.activity.getResources().getString(R.string.time_line_disable_plan);
                            }
                        }
                        StringBuilder planBuilder = builder.append(from).append(" ").append(actionTxt);
                        holder.titleText.setText(planBuilder);
                        holder.messageText.setVisibility(View.GONE);
                        setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                    }
                    return;
                }
                // Subscription changes 77 and 78 use the business value the same way, with the
                // literal "This lead" formatted into the smart-plan strings; the title is
                // actionTxt alone, so an unknown business or a null model shows an empty title.
                case 77:
                case 78: {
                    final DripPlanSubscribeModel dripPlanSubscribe = item.dripPlanSubscribe;
                    if (dripPlanSubscribe != null) {
                        if (display == 77) {
                            int planType = dripPlanSubscribe.business;
                            if (planType == 1) {
                                actionTxt = this.activity.getResources().getString(R.string.time_line_unsubscribed_drip);
                            } else if (planType == 12) {
                                actionTxt = this.activity.getResources()
                                        .getString(R.string.time_line_unsubscribed_smart_plan, "This lead");
                            }
                        } else {
                            int planType = dripPlanSubscribe.business;
                            if (planType == 1) {
                                actionTxt = this.activity.getResources().getString(R.string.time_line_subscribed_drip);
                            } else if (planType == 12) {
                                actionTxt = this.activity.getResources()
                                        .getString(R.string.time_line_subscribed_smart_plan, "This lead");
                            }
                        }
                    }
                    holder.titleText.setText(actionTxt);
                    holder.messageText.setVisibility(View.GONE);
                    if (dripPlanSubscribe != null) {
                        setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                    }
                    return;
                }
                // Only alertType 1 and 2 set a title, with add_seller_alert and add_buyer_alert; a
                // null model sets an empty title.
                case 79: {
                    final AlertPropertyModel alertProperty = item.alertProperty;
                    if (alertProperty != null) {
                        int alertType = alertProperty.alertType;
                        if (alertType == 1) {
                            holder.titleText.setText(this.activity.getResources().getString(R.string.time_line_add_seller_alert));
                        } else if (alertType == 2) {
                            holder.titleText.setText(this.activity.getResources().getString(R.string.time_line_add_buyer_alert));
                        }
                    } else {
                        holder.titleText.setText("");
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // System-recorded task text is linkified, shown at full length and given
                // LinkMovementMethod, without the expand toggle.
                case 80: {
                    final TaskModel taskModel = item.task;
                    holder.titleText.setText(this.activity.getResources().getString(R.string.time_line_system_recorded));
                    if (taskModel != null && !TextUtils.isEmpty(taskModel.content)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setMaxLines(Integer.MAX_VALUE);
                        holder.messageText.setText(StringUtil.linkify(this.activity, taskModel.content));
                        holder.messageText.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_note, holder.iconView);
                    return;
                }
                // End of a routing touch. The title is userName, level, the follow_up string and
                // the routing name, with every name but userName cut by ellipsize, then ", by "
                // and who ended it. Example: endedByName "Ann" and role "Admin" give ", by
                // Ann/Admin"; a role alone gives ", by Admin"; neither adds nothing.
                case 81: {
                    final TouchEndRouting touchEndRouting = item.touchEndRouting;
                    if (touchEndRouting != null) {
                        final String routingName = this.ellipsize(touchEndRouting.routingName);
                        final String routingLevel = this.ellipsize(touchEndRouting.levelName);

                        StringBuilder builder = new StringBuilder();
                        final String end = this.activity.getResources().getString(R.string.time_line_follow_up);
                        builder.append(touchEndRouting.userName);
                        builder.append(" ");
                        builder.append(routingLevel);
                        builder.append(" ");
                        builder.append(end);
                        builder.append(" ");
                        builder.append(routingName);
                        final StringBuilder endBuilder = new StringBuilder();
                        if (!TextUtils.isEmpty(touchEndRouting.endedByName)) {
                            endBuilder.append(touchEndRouting.endedByName);
                        }
                        if (!TextUtils.isEmpty(touchEndRouting.endedByRole)) {
                            if (endBuilder.length() > 0) {
                                endBuilder.append("/");
                                endBuilder.append(touchEndRouting.endedByRole);
                            } else {
                                endBuilder.append(touchEndRouting.endedByRole);
                            }
                        }
                        if (endBuilder.length() > 0) {
                            builder.append(", by ");
                            builder.append(endBuilder.toString());
                        }
                        holder.titleText.setText(builder);
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(this.activity.getResources().getString(R.string.time_line_routing_status_end));
                    }
                    setIconDrawable(R.drawable.ic_timeline_people_source, holder.iconView);
                    return;
                }
                // The title is the routing model's own message; touchEndRouting is read without a
                // null check, so type 82 needs it.
                case 82: {
                    final TouchEndRouting touchEndRouting = item.touchEndRouting;
                    holder.titleText.setText(touchEndRouting.message);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(this.activity.getResources().getString(R.string.time_line_routing_became_final));
                    setIconDrawable(R.drawable.ic_timeline_people_source, holder.iconView);
                    return;
                }
                // Bounced email: the bounce reason in parentheses after email_bounced, or
                // unknown_failure when there is none. Here the subject is blue only when emailId
                // is set, which matches whether a tap opens it.
                case 83: {
                    final EmailModel emailModel = item.email;
                    StringBuilder builder = new StringBuilder();
                    builder.append(this.activity.getResources().getString(R.string.time_line_email_bounced));
                    if (emailModel != null && !TextUtils.isEmpty(emailModel.bounceReason)) {
                        builder.append("(");
                        builder.append(emailModel.bounceReason);
                        builder.append(")");
                    } else {
                        builder.append("(");
                        builder.append(this.activity.getResources().getString(R.string.time_line_unknown_failure));
                        builder.append(")");
                    }

                    holder.titleText.setText(builder);
                    StringBuilder subjectBuilder = new StringBuilder();
                    if (emailModel != null && !TextUtils.isEmpty(emailModel.subject)) {
                        subjectBuilder.append(emailModel.subject);
                    } else {
                        subjectBuilder.append(this.activity.getResources().getString(R.string.lead_time_line_no_subject));
                    }

                    if (emailModel != null && !TextUtils.isEmpty(emailModel.emailId)) {
                        holder.messageText.setText(this.colorText(subjectBuilder.toString(), COLOR_BLUE_HIGHLIGHT));
                    } else {
                        holder.messageText.setText(subjectBuilder.toString());
                    }
                    holder.messageText.setVisibility(View.VISIBLE);
                    setIconDrawable(R.drawable.ic_timeline_mail, holder.iconView);
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(emailModel.emailId)) {
                                BaseActivity currentActivity = VarComponent.getCurrentActivity();
                                EmailSubjectCoverageFragment.show(currentActivity, emailModel.emailId, true, 2, cdata.leadId, emailModel.subject, 0L);
                            }
                        }
                    });
                    return;
                }
                // clear_lender is formatted with the sender and the lender name, or with actionTxt
                // when no model is attached.
                case 85: {
                    final ClearLenderBean clearLender = item.clearLender;
                    holder.titleText.setText(this.activity.getResources()
                            .getString(R.string.time_line_clear_lender, from, clearLender != null ? clearLender.lenderName : actionTxt));
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_people_source, holder.iconView);
                    return;
                }
                // Call received: the receiver name comes first, then lead_time_line_call, then the
                // sender with the user's own phone from SettingManager when one is stored, and the
                // outcome after a colon. Tapping the view-call-result text disables it and loads
                // the result for callRecordId with fromName and direction 1.
                case 86: {
                    final CallModel in = item.call;
                    StringBuilder builder = new StringBuilder();
                    builder.append(to);
                    builder.append(" ");
                    builder.append(this.activity.getResources().getString(R.string.lead_time_line_call));
                    builder.append(" ");
                    final StringBuffer fromBuffer = new StringBuffer(from);
                    if (!TextUtils.isEmpty(SettingManager.getInstance().getUserPhone())) {
                        fromBuffer.append(" (");
                        fromBuffer.append(PhoneUtils.formatPhoneNumber(SettingManager.getInstance().getUserPhone()));
                        fromBuffer.append(")");
                    }
                    builder.append(fromBuffer.toString());
                    if (in != null && !TextUtils.isEmpty(in.outcome)) {
                        builder.append(": ");
                        builder.append(in.outcome);
                    }

                    holder.titleText.setText(builder);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(this.colorText(this.activity.getResources().getString(R.string.time_line_view_call_result), COLOR_BLUE_HIGHLIGHT));
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setEnabled(false);
                            loadCallResult(cdata.leadId, cdata.fromName, in.callRecordId, v, 1);
                        }
                    });
                    holder.iconView.setImageResource(R.drawable.ic_timeline_call_in);
                    return;
                }
                // Call placed: sender, lead_time_line_call, receiver with the formatted
                // callNumber, time_line_virtual_num, and the outcome after a colon. The tap loads
                // the result with toName and direction 2.
                case 87: {
                    final CallModel out = item.call;
                    StringBuilder builder = new StringBuilder();
                    builder.append(from);
                    builder.append(" ");
                    builder.append(this.activity.getResources().getString(R.string.lead_time_line_call));
                    builder.append(" ");
                    final StringBuffer toBuffer = new StringBuffer(to);
                    if (out != null && !TextUtils.isEmpty(PhoneUtils.formatPhoneNumber(out.callNumber))) {
                        toBuffer.append(" (");
                        toBuffer.append(PhoneUtils.formatPhoneNumber(out.callNumber));
                        toBuffer.append(")");
                    }
                    builder.append(toBuffer.toString());
                    builder.append(" ");
                    builder.append(this.activity.getResources().getString(R.string.time_line_virtual_num));
                    if (out != null && !TextUtils.isEmpty(out.outcome)) {
                        builder.append(": ");
                        builder.append(out.outcome);
                    }

                    holder.titleText.setText(builder);
                    holder.messageText.setVisibility(View.VISIBLE);
                    holder.messageText.setText(this.colorText(this.activity.getResources().getString(R.string.time_line_view_call_result), COLOR_BLUE_HIGHLIGHT));
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            v.setEnabled(false);
                            loadCallResult(cdata.leadId, cdata.toName, out.callRecordId, v, 2);
                        }
                    });
                    holder.iconView.setImageResource(R.drawable.ic_timeline_call_out);
                    return;
                }
                // Mortgage calculator use: homePrice, downPayment and loanTerm go into the message
                // format in that order, and the message is only written when the model is present.
                case 89: {
                    final UseCalculatorBean bean = item.useCalculator;
                    holder.titleText.setText(this.activity.getResources().getString(R.string.time_line_use_mortgage_calculator, to));
                    if (bean != null) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(this.activity.getResources()
                                .getString(R.string.time_line_use_mortgage_calculator_message, bean.homePrice,
                                        bean.downPayment, bean.loanTerm));
                    }
                    setIconDrawable(R.drawable.ic_timeline_use_calculate, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Affordability calculator: the lead name goes into the title, and annualIncome,
                // downPayment, otherMonthyDebts, loanTerm and affordableHomePrice into the
                // message, in that order.
                case 90: {
                    final UseCalculatorBean bean = item.useCalculator;
                    holder.titleText.setText(this.activity.getResources()
                            .getString(R.string.time_line_use_affordability_calculator, cdata.leadName));
                    if (bean != null) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(this.activity.getResources()
                                .getString(R.string.time_line_use_affordability_calculator_message,
                                        bean.annualIncome, bean.downPayment, bean.otherMonthyDebts, bean.loanTerm,
                                        bean.affordableHomePrice));
                    }
                    setIconDrawable(R.drawable.ic_timeline_use_calculate, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Property alert add (91) or delete (92): the sender and alert name are formatted
                // into the title when the model is present.
                case 91: {
                    final AlertPropertyModel alertProperty = item.alertProperty;
                    if (alertProperty != null) {
                        holder.titleText.setText(this.activity.getResources()
                                .getString(R.string.time_line_add_property_alert, from, alertProperty.alertName));
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                case 92: {
                    final AlertPropertyModel alertProperty = item.alertProperty;
                    if (alertProperty != null) {
                        holder.titleText.setText(this.activity.getResources()
                                .getString(R.string.time_line_delete_property_alert, from, alertProperty.alertName));
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Types 94 and 95 use no model: 94 formats the sender and lead name, 95 shows a
                // fixed string.
                case 94:
                    holder.titleText.setText(this.activity.getResources().getString(R.string.time_line_convert_partial_lead, from, cdata.leadName));
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_convert_partial_lead, holder.iconView);
                    return;
                case 95:
                    holder.titleText.setText(this.activity.getResources().getString(R.string.lead_time_line_add_system_market_report));
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    return;
                // Vendor assignment: empty vendor or company names become empty strings, and the
                // vendor type is wrapped in parentheses, or replaced by actionTxt when empty.
                case 98: {
                    final AssignVendor assignVendor = item.assignVendor;
                    if (assignVendor != null) {
                        holder.titleText.setText(this.activity.getResources().getString(R.string.timeline_assign_vendor,
                                from,
                                TextUtils.isEmpty(assignVendor.vendorName) ? "" : assignVendor.vendorName,
                                TextUtils.isEmpty(assignVendor.companyName) ? "" : assignVendor.companyName,
                                !TextUtils.isEmpty(assignVendor.vendorType) ? "(" + assignVendor.vendorType + ")" : actionTxt));
                    } else {
                        holder.titleText.setText("");
                    }
                    holder.messageText.setVisibility(View.GONE);
                    this.setIconDrawable(R.drawable.ic_timeline_people_source, holder.iconView);
                    return;
                }
                // Smart plan add (101) and delete (102): an optional operator name and a space
                // precede the action string, and the plan name is the message. With no model the
                // title is cleared to null and the message hidden.
                case 101: {
                    final SmartPlanModel smartPlan = item.smartPlan;
                    if (smartPlan != null) {
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(smartPlan.operatorName)) {
                            builder.append(ellipsize(smartPlan.operatorName));
                            builder.append(" ");
                        }
                        StringBuilder planBuilder = builder.append(this.activity.getResources()
                                .getString(R.string.time_line_add_smart_plan));
                        holder.titleText.setText(planBuilder);
                        if (!TextUtils.isEmpty(smartPlan.planName)) {
                            holder.messageText.setText(smartPlan.planName);
                            holder.messageText.setVisibility(View.VISIBLE);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.titleText.setText(null);
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                case 102: {
                    final SmartPlanModel smartPlan = item.smartPlan;
                    if (smartPlan != null) {
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(smartPlan.operatorName)) {
                            builder.append(ellipsize(smartPlan.operatorName));
                            builder.append(" ");
                        }
                        StringBuilder planBuilder = builder.append(this.activity.getResources()
                                .getString(R.string.time_line_del_smart_plan));
                        holder.titleText.setText(planBuilder);
                        if (!TextUtils.isEmpty(smartPlan.planName)) {
                            holder.messageText.setText(smartPlan.planName);
                            holder.messageText.setVisibility(View.VISIBLE);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.titleText.setText(null);
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Task created by a plan: the plan name is formatted into the title and the task
                // content is the message.
                case 103: {
                    final SmartPlanModel smartPlan = item.smartPlan;
                    if (smartPlan != null) {
                        holder.titleText.setText(this.activity.getResources()
                                .getString(R.string.time_line_create_task_by_plan, smartPlan.planName));
                        if (!TextUtils.isEmpty(smartPlan.taskContent)) {
                            holder.messageText.setText(smartPlan.taskContent);
                            holder.messageText.setVisibility(View.VISIBLE);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.titleText.setText(null);
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_task, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Task completion. For taskType 5 with content, the content behaves like an email
                // link: blue and openable only with an emailId. That branch skips
                // bindExpandToggle, whose listener would replace the email opener; plain task
                // content gets the toggle instead.
                case 104: {
                    final SmartPlanModel smartPlan = item.smartPlan;
                    if (smartPlan != null) {
                        StringBuilder builder = new StringBuilder();
                        if (!TextUtils.isEmpty(smartPlan.operatorName)) {
                            builder.append(ellipsize(smartPlan.operatorName));
                            builder.append(" ");
                        }
                        StringBuilder taskBuilder = builder.append(this.activity.getResources()
                                .getString(R.string.time_line_complete_task));
                        holder.titleText.setText(taskBuilder);
                        if (smartPlan.taskType == 5 && !TextUtils.isEmpty(smartPlan.taskContent)) {
                            if (!TextUtils.isEmpty(smartPlan.emailId)) {
                                holder.messageText.setText(this.colorText(smartPlan.taskContent, COLOR_BLUE_HIGHLIGHT));
                            } else {
                                holder.messageText.setText(smartPlan.taskContent);
                            }
                            holder.messageText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (!TextUtils.isEmpty(smartPlan.emailId)) {
                                        BaseActivity currentActivity = VarComponent.getCurrentActivity();
                                        EmailSubjectCoverageFragment.show(currentActivity, smartPlan.emailId, true, 2, cdata.leadId, smartPlan.taskContent, 0L);
                                    }
                                }
                            });
                            holder.messageText.setVisibility(View.VISIBLE);
                        } else if (!TextUtils.isEmpty(smartPlan.taskContent)) {
                            holder.messageText.setText(smartPlan.taskContent);
                            holder.messageText.setVisibility(View.VISIBLE);
                            bindExpandToggle(holder, cdata);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                    } else {
                        holder.titleText.setText(null);
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_task, holder.iconView);
                    return;
                }
                // Auto-completed plan: an empty plan name falls back to actionTxt, and the
                // completion reason, when present, is the collapsible message. With no model the
                // title is cleared and the message hidden.
                case 105: {
                    final SmartPlanModel smartPlan = item.smartPlan;
                    if (smartPlan != null) {
                        holder.titleText.setText(this.activity.getResources()
                                .getString(R.string.time_line_auto_complete_smart_plan,
                                        !TextUtils.isEmpty(smartPlan.planName) ? smartPlan.planName : actionTxt));
                        if (!TextUtils.isEmpty(smartPlan.completeReason)) {
                            holder.messageText.setText(smartPlan.completeReason);
                            holder.messageText.setVisibility(View.VISIBLE);
                            bindExpandToggle(holder, cdata);
                        } else {
                            holder.messageText.setVisibility(View.GONE);
                        }
                        setIconDrawable(R.drawable.ic_timeline_task, holder.iconView);
                        return;
                    }
                    holder.titleText.setText(null);
                    holder.messageText.setVisibility(View.GONE);
                    return;
                }
                // Subscription disable (111) and enable (112): subscribeType 1 picks the plan
                // string, 2 the alert string and 13 the market string, written after the sender.
                // subscribeType 1 gets the smart-plan icon and other values the alert icon. A null
                // model writes nothing.
                case 111: {
                    final AsmSubscribeModel asmSubscribe = item.asmSubscribe;
                    StringBuilder builder = new StringBuilder();
                    if (asmSubscribe != null) {
                        int subscribeType = asmSubscribe.subscribeType;
                        if (subscribeType == 1) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_disable_plan);
                        } else if (subscribeType == 2) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_disable_alert);
                        } else if (subscribeType == 13) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_disable_market);
                        }
                        StringBuilder subscribeBuilder = builder.append(from).append(" ").append(actionTxt);
                        holder.titleText.setText(subscribeBuilder);
                        holder.messageText.setVisibility(View.GONE);
                        if (asmSubscribe.subscribeType == 1) {
                            setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                            return;
                        }
                        setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    }
                    return;
                }
                case 112: {
                    final AsmSubscribeModel asmSubscribe = item.asmSubscribe;
                    StringBuilder builder = new StringBuilder();
                    if (asmSubscribe != null) {
                        int subscribeType = asmSubscribe.subscribeType;
                        if (subscribeType == 1) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_enable_smart_plan);
                        } else if (subscribeType == 2) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_enable_alert);
                        } else if (subscribeType == 13) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_enable_market);
                        }
                        StringBuilder subscribeBuilder = builder.append(from).append(" ").append(actionTxt);
                        holder.titleText.setText(subscribeBuilder);
                        holder.messageText.setVisibility(View.GONE);
                        if (asmSubscribe.subscribeType == 1) {
                            setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                            return;
                        }
                        setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    }
                    return;
                }
                // Unsubscribe (113) and subscribe (114) format the lead's first name, cut by
                // ellipsize, into the string chosen by subscribeType; an unknown type or a null
                // model leaves the title empty and uses the alert icon.
                case 113: {
                    final AsmSubscribeModel asmSubscribe = item.asmSubscribe;
                    String leadName = ellipsize(cdata.firstName);
                    if (asmSubscribe != null) {
                        int subscribeType = asmSubscribe.subscribeType;
                        if (subscribeType == 1) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_unsubscribed_smart_plan, leadName);
                        } else if (subscribeType == 2) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_unsubscribed_alert, leadName);
                        } else if (subscribeType == 13) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_unsubscribed_market_report, leadName);
                        }
                    }
                    holder.titleText.setText(actionTxt);
                    holder.messageText.setVisibility(View.GONE);
                    if (asmSubscribe != null && asmSubscribe.subscribeType == 1) {
                        setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                        return;
                    }
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    return;
                }
                case 114: {
                    final AsmSubscribeModel asmSubscribe = item.asmSubscribe;
                    String leadName = ellipsize(cdata.firstName);
                    if (asmSubscribe != null) {
                        int subscribeType = asmSubscribe.subscribeType;
                        if (subscribeType == 1) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_subscribed_smart_plan, leadName);
                        } else if (subscribeType == 2) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_subscribed_alert, leadName);
                        } else if (subscribeType == 13) {
                            actionTxt = this.activity.getResources().getString(R.string.time_line_subscribed_market_report, leadName);
                        }
                    }
                    holder.titleText.setText(actionTxt);
                    holder.messageText.setVisibility(View.GONE);
                    if (asmSubscribe != null && asmSubscribe.subscribeType == 1) {
                        setIconDrawable(R.drawable.ic_timeline_smart_plan, holder.iconView);
                        return;
                    }
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    return;
                }
                // Transaction added: when the operating user is the agent user the short form
                // without the receiver is used; otherwise the receiver is formatted in as well.
                case 116: {
                    final TransactionBean bean = item.transaction;
                    if (bean != null) {
                        if (bean.operateUserId == bean.agentUserId) {
                            holder.titleText.setText(this.activity.getResources()
                                    .getString(R.string.timeline_added_transaction, from, bean.transactionName));
                        } else {
                            holder.titleText.setText(this.activity.getResources()
                                    .getString(R.string.timeline_added_transaction_to, from, bean.transactionName, to));
                        }
                    } else {
                        holder.titleText.setText("");
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                    return;
                }
                // Transaction merge: the old and new transaction names follow the sender.
                case 117: {
                    final TransactionBean bean = item.transaction;
                    if (bean != null) {
                        holder.titleText.setText(this.activity.getResources()
                                .getString(R.string.timeline_merged_transaction, from, bean.oldTransactionName, bean.transactionName));
                    } else {
                        holder.titleText.setText("");
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                    return;
                }
                // Website chat: manual_text followed by website_chat with the first name and
                // receiver; the message is the chat content, or empty, and is always visible.
                case 118: {
                    final ChatContentBean bean = item.chatContent;
                    if (bean != null) {
                        holder.titleText.setText(this.activity.getResources().getString(R.string.lead_time_line_manual_text) + " "
                                + this.activity.getResources().getString(R.string.timeline_website_chat, cdata.firstName, to));
                    } else {
                        holder.titleText.setText("");
                    }
                    holder.messageText.setText(bean != null ? bean.content : "");
                    holder.messageText.setVisibility(View.VISIBLE);
                    setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                    return;
                }
                case 119: {
                    final TaskModel taskModel = item.task;
                    holder.titleText.setText(this.activity.getResources().getString(R.string.time_line_system_recorded));
                    if (taskModel != null && !TextUtils.isEmpty(taskModel.content)) {
                        holder.messageText.setVisibility(View.VISIBLE);
                        // bindExpandToggle runs after this unlimited maxLines and replaces it with
                        // the limit from cdata.expanded, so the text starts at two lines until
                        // tapped.
                        holder.messageText.setMaxLines(Integer.MAX_VALUE);
                        holder.messageText.setText(this.activity.getResources().getString(R.string.timeline_zillow_message, cdata.leadName, taskModel.content));
                    } else {
                        holder.messageText.setVisibility(View.GONE);
                    }
                    setIconDrawable(R.drawable.ic_timeline_note, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Lead property change. The full name is first and last joined by a space, or
                // whichever exists. The suffix is "details" when the action is "edited", else
                // "manually". Example: name "Ann", action "edited", address "A", city "B", state
                // "C" and zip "D" give "Ann edited A, B, C D details".
                case 120: {
                    final LeadPropertyTimelineModel leadProperty = item.leadPropertyTimeline;
                    String leadFullName = !TextUtils.isEmpty(cdata.firstName) && !TextUtils.isEmpty(cdata.lastName) ? cdata.firstName + " " + cdata.lastName
                            : !TextUtils.isEmpty(cdata.firstName) ? cdata.firstName : !TextUtils.isEmpty(cdata.lastName) ? cdata.lastName : "";
                    String suffix = "edited".equals(leadProperty.getAction()) ? "details" : "manually";
                    List<String> list = new ArrayList<>(3);
                    if (!TextUtils.isEmpty(leadProperty.getAddress())) {
                        list.add(leadProperty.getAddress());
                    }
                    if (!TextUtils.isEmpty(leadProperty.getCity())) {
                        list.add(leadProperty.getCity());
                    }
                    // State and zip are joined by a space when both are present; otherwise
                    // whichever one exists is added alone.
                    if (!TextUtils.isEmpty(leadProperty.getState()) && !TextUtils.isEmpty(leadProperty.getZipCode())) {
                        list.add(leadProperty.getState() + " " + leadProperty.getZipCode());
                    } else if (!TextUtils.isEmpty(leadProperty.getState())) {
                        list.add(leadProperty.getState());
                    } else if (!TextUtils.isEmpty(leadProperty.getZipCode())) {
                        list.add(leadProperty.getZipCode());
                    }
                    // StringUtils.join puts ", " between parts; with no parts actionTxt, an empty
                    // string, fills the location slot.
                    String location = list.size() > 0 ? StringUtils.join(list.toArray(new String[0]), ", ") : actionTxt;
                    holder.titleText.setText(String.format("%s %s %s %s", leadFullName, leadProperty.getAction(), location, suffix));
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                    return;
                }
                // The follow-up status change is written in literal English from the two status
                // values on the model.
                case 121: {
                    final IsaTimelineModel isaTimeline = item.isaTimeline;
                    if (isaTimeline != null) {
                        StringBuilder builder = new StringBuilder().append(from)
                                .append(" changed Follow-up Results from ").append(isaTimeline.getFromIsaStatus()).append(" to ")
                                .append(isaTimeline.getToIsaStatus());
                        holder.titleText.setText(builder);
                        holder.messageText.setVisibility(View.GONE);
                        setIconDrawable(R.drawable.ic_timeline_edit, holder.iconView);
                        bindExpandToggle(holder, cdata);
                    }
                    return;
                }
                // Free-text entries show item.content as the title; a null content writes nothing.
                case 123: {
                    String content = item.content;
                    if (content != null) {
                        holder.titleText.setText("" + content);
                        holder.messageText.setVisibility(View.GONE);
                        setIconDrawable(R.drawable.ic_timeline_alert, holder.iconView);
                        bindExpandToggle(holder, cdata);
                    }
                    return;
                }
                // Same layout and rules as type 6, with the auto_email string in place of
                // manual_email.
                case 124:
                case 128: {
                    final EmailModel emailModel = item.email;
                    StringBuilder builder = new StringBuilder();
                    if (emailModel.agentId > 0L && !TextUtils.isEmpty(emailModel.agentName)) {
                        final String agentName = this.ellipsize(emailModel.agentName);
                        final String ownerName = this.ellipsize(cdata.fromName);

                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_auto_email) + " ");
                        builder.append(agentName);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_send_email_behalf) + " ");
                        builder.append(ownerName);
                    } else {
                        final String fromName;
                        final String toName;
                        if (cdata.sourceType == 1) {
                            fromName = this.ellipsize(cdata.fromName);
                            if (cdata.userType == 2) {
                                final String teamInbox = TextUtils.isEmpty(emailModel.aliasName) ? cdata.leadName : emailModel.aliasName;
                                toName = this.ellipsize(teamInbox);
                            } else {
                                toName = this.ellipsize(cdata.leadName);
                            }
                        } else if (cdata.sourceType == 2) {
                            final String agentEmail = TextUtils.isEmpty(emailModel.aliasName) ? cdata.firstName : emailModel.aliasName;
                            fromName = this.ellipsize(agentEmail);
                            toName = this.ellipsize(cdata.toName);
                        } else {
                            fromName = this.ellipsize(cdata.firstName);
                            toName = this.ellipsize(cdata.toName);
                        }

                        builder.append(this.activity.getResources().getString(R.string.lead_time_line_auto_email) + " ");
                        builder.append(fromName);
                        builder.append(" " + this.activity.getResources().getString(R.string.lead_time_line_send_email_to) + " ");
                        builder.append(toName);
                    }
                    holder.titleText.setText(builder);
                    StringBuilder subjectBuilder = new StringBuilder();
                    if (TextUtils.isEmpty(emailModel.subject)) {
                        subjectBuilder.append(this.activity.getResources().getString(R.string.lead_time_line_no_subject));
                    } else {
                        subjectBuilder.append(emailModel.subject);
                    }
                    holder.messageText.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(emailModel.emailId)) {
                        holder.messageText.setText(this.colorText(subjectBuilder.toString(), COLOR_BLUE_HIGHLIGHT));
                    } else {
                        holder.messageText.setText(this.colorText(subjectBuilder.toString(), COLOR_BLUE_HIGHLIGHT));
                    }
                    holder.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(emailModel.emailId)) {
                                BaseActivity currentActivity = VarComponent.getCurrentActivity();
                                EmailSubjectCoverageFragment.show(currentActivity, emailModel.emailId, true, 2, cdata.leadId, emailModel.subject, 0L);
                            }
                        }
                    });
                    setIconDrawable(R.drawable.ic_timeline_mail, holder.iconView);
                    return;
                }
                // AI chat entries 126 and 127 put the lead name on either side of literal English
                // and the content in the collapsible message.
                case 126: {
                    final AIAssistantModel aiAssistant = item.aiAssistant;
                    if (aiAssistant != null) {
                        String leadName = aiAssistant.getLeadName();
                        holder.titleText.setText("AI Assistant texted " + leadName);
                        holder.messageText.setText(aiAssistant.getContent());
                        holder.messageText.setVisibility(View.VISIBLE);
                        setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                        bindExpandToggle(holder, cdata);
                    }
                    return;
                }
                case 127: {
                    final AIAssistantModel aiAssistant = item.aiAssistant;
                    if (aiAssistant != null) {
                        String leadName = aiAssistant.getLeadName();
                        holder.titleText.setText(leadName + " texted AI Assistant");
                        holder.messageText.setText(aiAssistant.getContent());
                        holder.messageText.setVisibility(View.VISIBLE);
                        setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                        bindExpandToggle(holder, cdata);
                    }
                    return;
                }
                // A senderType equal to the string "1" shows "AI Assistant" as sender; any other
                // value shows senderName.
                case 142: {
                    final AIAssistantModel aiAssistant = item.aiAssistant;
                    if (aiAssistant != null) {
                        StringBuilder builder = new StringBuilder()
                                .append("1".equals(aiAssistant.getSenderType()) ? "AI Assistant" : aiAssistant.getSenderName())
                                .append(" sent a chat message to ").append(aiAssistant.getLeadName());
                        holder.titleText.setText(builder.toString());
                        holder.messageText.setText(aiAssistant.getContent());
                        holder.messageText.setVisibility(View.VISIBLE);
                        setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                        bindExpandToggle(holder, cdata);
                    }
                    return;
                }
                // Landing page registration (143) or submission (144), with the page content as a
                // collapsible message.
                case 143:
                case 144: {
                    final LandingPageModel landingPage = item.landingPage;
                    if (landingPage != null) {
                        StringBuilder builder = new StringBuilder();
                        if (display == 143) {
                            builder.append(cdata.fromName);
                            builder.append(" registered through landing page:");
                        } else {
                            builder.append(cdata.fromName);
                            builder.append(" submitted info on landing page:");
                        }
                        holder.titleText.setText(builder.toString());
                        holder.messageText.setText(landingPage.getContent());
                        holder.messageText.setVisibility(View.VISIBLE);
                        setIconDrawable(R.drawable.ic_timeline_people_add, holder.iconView);
                        bindExpandToggle(holder, cdata);
                    }
                    return;
                }
                // Tracking-number texts: the content is rendered with Html.fromHtml, and its
                // visibility is decided from the raw content string. Type 145 uses the message
                // icon and 149 the note icon.
                case 145:
                case 149: {
                    final LeadToTrackingNumberTextModel trackingNumberText = item.leadToTrackingNumberText;
                    if (trackingNumberText != null) {
                        holder.titleText.setText(trackingNumberText.getSubject());
                        holder.messageText.setText(Html.fromHtml(trackingNumberText.getContent()));
                        holder.messageText.setVisibility(TextUtils.isEmpty(trackingNumberText.getContent()) ? View.GONE : View.VISIBLE);
                        if (display == 145) {
                            setIconDrawable(R.drawable.ic_timeline_message, holder.iconView);
                        } else if (display == 149) {
                            setIconDrawable(R.drawable.ic_timeline_note, holder.iconView);
                        }
                        bindExpandToggle(holder, cdata);
                    }
                    return;
                }
                // Inbound call through a tracking number: content is the title, and tapping the
                // view-call-result text loads the result for the model's id with fromName and
                // direction 1. An empty content writes nothing.
                case 146: {
                    String content = item.content;
                    final LeadToAdTrackingNumberIBCallModel trackingNumberCall = item.leadToAdTrackingNumberIBCall;
                    if (!TextUtils.isEmpty(content)) {
                        holder.titleText.setText(content);
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.messageText.setText(this.colorText(this.activity.getResources().getString(R.string.time_line_view_call_result),
                                COLOR_BLUE_HIGHLIGHT));
                        holder.messageText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setEnabled(false);
                                loadCallResult(cdata.leadId, cdata.fromName, trackingNumberCall.getId(), v, 1);
                            }
                        });
                        setIconDrawable(R.drawable.ic_timeline_call_in, holder.iconView);
                    }
                    return;
                }
                // 147 is the only label that breaks out; its row is built after the switch.
                case 147:
                    break;
                // Submitted info: the subject is the title and the page name is blue text that
                // opens the page through openSubmitInfoShare.
                case 148: {
                    final SubmitInfoModel submitInfo = item.submitInfo;
                    if (submitInfo != null) {
                        holder.titleText.setText(submitInfo.getSubject());
                        holder.messageText.setText(this.colorText(submitInfo.getPageName(), COLOR_BLUE_HIGHLIGHT));
                        holder.messageText.setOnClickListener(v -> openSubmitInfoShare(submitInfo, cdata, v));
                        holder.messageText.setVisibility(View.VISIBLE);
                        setIconDrawable(R.drawable.ic_timeline_people_add, holder.iconView);
                    }
                    return;
                }
                // item.content holds JSON with virtualNumber, bridgeNumber and outCome strings.
                // Example: {"virtualNumber":"A","bridgeNumber":"B","outCome":"C"} with sender
                // "Ann" gives "Ann called AI Assistant(A) and transferred to(B): C".
                case 150: {
                    JsonObject object = JsonObject.parseObject(item.content);
                    holder.titleText.setText(from + " called AI Assistant(" + object.getString("virtualNumber")
                            + ") and transferred to(" + object.getString("bridgeNumber") + "): "
                            + object.getString("outCome"));
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_call_in, holder.iconView);
                    return;
                }
                // The note content is the title; the message is hidden, yet bindExpandToggle still
                // sets its lines and listener.
                case 151: {
                    final NoteModel note = item.note;
                    if (note != null) {
                        holder.titleText.setText(note.content);
                    }
                    holder.messageText.setVisibility(View.GONE);
                    setIconDrawable(R.drawable.ic_timeline_edit, holder.iconView);
                    bindExpandToggle(holder, cdata);
                    return;
                }
                // Send to an external integration. An item whose type contains "TRANSACTION" adds
                // the related-transaction wording, but only the first item decides Success or
                // Failed and supplies the message. With no model or no items the short title is
                // used.
                case 155: {
                    setIconDrawable(R.drawable.ic_timeline_integration, holder.iconView);
                    final BrokerMintModel brokerMint = item.brokerMint;
                    if (brokerMint != null) {
                        BrokerMintItem[] brokerMintItems = brokerMint.items;
                        // hasTransaction becomes true if any item's type contains "TRANSACTION",
                        // matched case-sensitively; a null type is skipped.
                        if (brokerMintItems != null && brokerMintItems.length != 0) {
                            boolean hasTransaction = false;
                            for (BrokerMintItem brokerMintItem : brokerMintItems) {
                                if (brokerMintItem.type != null && brokerMintItem.type.contains("TRANSACTION")) {
                                    hasTransaction = true;
                                }
                            }
                            String target;
                            if (hasTransaction) {
                                target = "and related transaction to Brokermint";
                            } else {
                                target = "to Brokermint";
                            }
                            BrokerMintItem firstItem = brokerMintItems[0];
                            if (firstItem.success) {
                                String title = String.format("%s sent %s %s : Success", cdata.fromName, cdata.toName, target);
                                holder.titleText.setText(title);
                            } else {
                                String title = String.format("%s sent %s %s : Failed", cdata.fromName, cdata.toName, target);
                                holder.titleText.setText(title);
                            }
                            if (!TextUtils.isEmpty(firstItem.message)) {
                                holder.messageText.setText(firstItem.message);
                                holder.messageText.setVisibility(View.VISIBLE);
                                return;
                            }
                            holder.messageText.setVisibility(View.GONE);
                            return;
                        }
                    }
                    String title = String.format("%s sent %s to Brokermint", cdata.fromName, cdata.toName);
                    holder.titleText.setText(title);
                    holder.messageText.setVisibility(View.GONE);
                    return;
                }
                // Update from the same integration: the first item's success picks the wording,
                // and its message, when present, is shown below the title.
                case 156: {
                    setIconDrawable(R.drawable.ic_timeline_integration, holder.iconView);
                    final BrokerMintModel brokerMint = item.brokerMint;
                    if (brokerMint != null) {
                        BrokerMintItem[] brokerMintItems = brokerMint.items;
                        if (brokerMintItems != null && brokerMintItems.length != 0) {
                            BrokerMintItem firstItem = brokerMintItems[0];
                            if (firstItem.success) {
                                String title = String.format("%s updated this lead (%s) using data from Brokermint : Success",
                                        cdata.fromName, cdata.toName);
                                holder.titleText.setText(title);
                            } else {
                                String title = String.format("%s attempted to update this lead (%s) using data from Brokermint : Failed",
                                        cdata.fromName, cdata.toName, firstItem.message);
                                holder.titleText.setText(title);
                            }
                            if (!TextUtils.isEmpty(firstItem.message)) {
                                holder.messageText.setText(firstItem.message);
                                holder.messageText.setVisibility(View.VISIBLE);
                                return;
                            }
                            holder.messageText.setVisibility(View.GONE);
                            return;
                        }
                    }
                    String title = String.format("%s updated (%s) using data from Brokermint", cdata.fromName, cdata.toName);
                    holder.titleText.setText(title);
                    holder.messageText.setVisibility(View.GONE);
                    return;
                }
                // Messenger entry: fixed wording with sender and receiver names, and item.content
                // as the message when present.
                case 157:
                    setIconDrawable(R.drawable.ic_timeline_integration, holder.iconView);
                    holder.titleText.setText(String.format("[FB Messenger] %s sent a message to %s via Facebook page messenger:",
                            cdata.fromName, cdata.toName));
                    if (TextUtils.isEmpty(item.content)) {
                        holder.messageText.setVisibility(View.GONE);
                        return;
                    }
                    holder.messageText.setText(item.content);
                    holder.messageText.setVisibility(View.VISIBLE);
                    return;
                // Log entry: content becomes the title only when non-empty.
                case 158:
                    setIconDrawable(R.drawable.ic_timeline_log, holder.iconView);
                    if (!TextUtils.isEmpty(item.content)) {
                        holder.titleText.setText(item.content);
                    }
                    holder.messageText.setVisibility(View.GONE);
                    return;
                // Transaction sent to another integration: content is formatted in as the
                // transaction, and the title always ends with Success.
                case 159:
                    setIconDrawable(R.drawable.ic_timeline_integration, holder.iconView);
                    holder.titleText.setText(String.format("%s sent %s and related transaction(%s) to Dotloop: Success", cdata.fromName,
                            cdata.toName, item.content));
                    holder.messageText.setVisibility(View.GONE);
                    return;
                // Unknown types only drop the message tap; title, message and icon are not
                // changed.
                default:
                    holder.messageText.setOnClickListener(null);
                    return;
            }

            // Only the sly broadcast voice message item (147) reaches this point
            final SlyBroadcastModel slyBroadcastModel = item.slyBroadcast;
            // Voice broadcast title: sender, " send ", receiver, the formatted lead phone and the
            // formatted caller id, then ": Success" when status is "OK" or ": Failure" when it is
            // "Failure"; any other status adds nothing. slyBroadcast is read without a null check,
            // so type 147 needs it.
            StringBuilder ownerName = new StringBuilder();
            ownerName.append(from);
            ownerName.append(" send ");
            ownerName.append(to);
            ownerName.append(" (" + PhoneUtils.formatPhoneNumber(slyBroadcastModel.leadPhone) + ") ");
            ownerName.append("an auto voice message with (");
            ownerName.append(PhoneUtils.formatPhoneNumber(slyBroadcastModel.callerId) + ")");

            if ("OK".equals(slyBroadcastModel.status)) {
                ownerName.append(": Success");
            } else if ("Failure".equals(slyBroadcastModel.status)) {
                ownerName.append(": " + slyBroadcastModel.status);
            }
            holder.titleText.setText(ownerName);

            // The failure reason uses the second title that was hidden at the start of the bind.
            if (!TextUtils.isEmpty(slyBroadcastModel.failReason)) {
                holder.secondTitleText.setVisibility(View.VISIBLE);
                holder.secondTitleText.setText(slyBroadcastModel.failReason);
            } else {
                holder.secondTitleText.setVisibility(View.GONE);
            }

            holder.messageText.setVisibility(View.GONE);
            // Only status "Failure" gets the plain voicemail icon; every other status, unknown
            // ones included, gets the success icon.
            if ("Failure".equals(slyBroadcastModel.status)) {
                setIconDrawable(R.drawable.ic_timeline_call_vm, holder.iconView);
            } else {
                setIconDrawable(R.drawable.ic_timeline_call_vm_success, holder.iconView);
            }

            // The inline player appears only with a recording URL; otherwise the audio layout is
            // hidden again.
            if (!TextUtils.isEmpty(slyBroadcastModel.recordingUrl)) {
                holder.audioLayout.setVisibility(View.VISIBLE);
                // Marks the row this holder now shows, so a late duration fetch for another row
                // leaves it alone.
                holder.durationText.setTag(item);
                final AudioPlayManager audioPlayManager = getAudioPlayManager(position);
                // The seek bar works in percent: the model's progress is a 0 to 1 ratio, so 0.25
                // shows as 25.
                holder.seekBar.setMax(100);
                holder.seekBar.setProgress((int) (slyBroadcastModel.progress * 100.0F));
                // The button state comes from the player for this position, so a row rebound while
                // playing still shows as playing.
                holder.playButton.setSelected(audioPlayManager.isPlaying());

                // A cached duration in milliseconds gives both times directly. Example: duration
                // 93500 and progress 0.5 give 93 whole seconds total and (int)(93 * 0.5) = 46
                // seconds elapsed, each passed to TimeUtil.formatSeconds.
                if (slyBroadcastModel.duration != 0L) {
                    String totalDuration = TimeUtil.formatSeconds((int) (slyBroadcastModel.duration / 1000L));
                    String currentProgress = TimeUtil.formatSeconds((int) (slyBroadcastModel.duration / 1000L * slyBroadcastModel.progress));
                    holder.durationText.setText(currentProgress + "/" + totalDuration);
                } else {
                    // Unknown durations are fetched off the main thread; the callback stores the
                    // value on the model, so the next bind of this entry takes the cached path.
                    fetchMediaDuration(slyBroadcastModel.recordingUrl, new GetMediaDurationCallback() {
                        @Override
                        public void onDurationFetched(long duration) {
                            slyBroadcastModel.duration = duration;
                            String totalDuration = TimeUtil.formatSeconds((int) (duration / 1000L));
                            if (holder.durationText.getTag() == item) {
                                holder.durationText.setText("00:00:00/" + totalDuration);
                            }
                        }
                    });
                }

                // A new listener replaces the old one on each bind, so the player for this
                // position reports to the holder bound to it most recently. The listener holds
                // that holder and the model, and onProgress saves progress on the model so a later
                // bind restores the bar.
                audioPlayManager.setOnPlayAudioListener(new AudioPlayManager.OnPlayAudioListener() {
                    @Override
                    public void onPause() {
                        holder.playButton.setSelected(false);
                    }

                    @Override
                    public void onFinish() {
                        holder.playButton.setSelected(false);
                    }

                    // time is treated as the full length in milliseconds and ratio as the played
                    // fraction. Example: time 60000 and ratio 0.5 give 60 seconds total, 30
                    // elapsed and a bar at 50.
                    @Override
                    public void onProgress(long time, float ratio) {
                        long seconds = time / 1000L;
                        String totalDuration = TimeUtil.formatSeconds((int) seconds);
                        String currentProgress = TimeUtil.formatSeconds((int) (seconds * ratio));

                        holder.durationText.setText(currentProgress + "/" + totalDuration);
                        holder.seekBar.setProgress((int) (100.0F * ratio));
                        slyBroadcastModel.progress = ratio;
                    }

                    // On error the row shows zero times, the player is released and a toast
                    // appears.
                    @Override
                    public void onError(Exception e) {
                        holder.playButton.setSelected(false);
                        holder.durationText.setText("00:00:00/00:00:00");
                        audioPlayManager.release();
                        Methods.showToast("Play Error", true);
                    }

                    // A duration reported by the player replaces whatever fetchMediaDuration
                    // stored, and resets the shown time to zero elapsed.
                    @Override
                    public void onDuration(long duration) {
                        holder.durationText.setText("00:00:00/" + TimeUtil.formatSeconds((int) (duration / 1000L)));
                        slyBroadcastModel.duration = duration;
                    }

                    @Override
                    public void onBufferingUpdate(int secondProgress) {
                        holder.seekBar.setSecondaryProgress(secondProgress);
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onPrepared() {
                    }

                    @Override
                    public void onSeekComplete() {
                    }
                });

                // Only user drags seek; the value passed is the bar's 0 to 100 position, and
                // programmatic updates from onProgress are ignored through the fromUser flag.
                holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            audioPlayManager.seekTo(progress);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                // The lambda captures this holder, player and entry, so it stays tied to the
                // current bind until the next bind replaces it.
                holder.playButton.setOnClickListener(view -> toggleRecordingPlayback(holder, audioPlayManager, item, view));
            } else {
                holder.audioLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ids are positions, so an entry's id changes when earlier entries are added or removed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row, whatever its type, is inflated from the same layout, which is why binding sets
     * visibility explicitly.
     */
    @NonNull
    @Override
    public TimeLineAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = this.inflater.inflate(R.layout.lead_time_line_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Zero when the list is null; setItems never leaves it null.
     */
    @Override
    public int getItemCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Tears down audio: stops the shared player, dismisses the dialog if it is showing, and
     * releases every inline player in the map. The list and the player map themselves are left as
     * they are.
     */
    public void release() {
        AudioPlayerUtil player = this.audioPlayerUtil;
        if (player != null) {
            player.stopPlayback();
        }

        AudioDialog dialog = this.audioDialog;
        if (dialog != null && dialog.isShowing()) {
            this.audioDialog.dismiss();
        }

        for (AudioPlayManager audioPlayManager : this.audioPlayManagers.values()) {
            audioPlayManager.release();
        }
    }

    /**
     * Relays the shared player's status to the dialog. onPaused and the null check in onPrepared
     * run on the thread that reports them, while the other updates post to the UI thread with
     * runOnUiThread. The dialog field is read when each callback runs, so a dialog rebuilt by
     * initAudioDialog receives later updates. Error and completion both dismiss the dialog.
     */
    public void bindAudioStatusListener() {
        AudioPlayerUtil player = this.audioPlayerUtil;
        if (player != null) {
            player.setStatusListener(new AudioPlayerUtil.AudioStatusListener() {
                @Override
                public void onPaused() {
                    if (TimeLineAdapter.this.audioDialog != null) {
                        TimeLineAdapter.this.audioDialog.setPlaying(false);
                    }
                }

                @Override
                public void onError() {
                    TimeLineAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TimeLineAdapter.this.audioDialog != null) {
                                TimeLineAdapter.this.audioDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onCompleted() {
                    TimeLineAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TimeLineAdapter.this.audioDialog != null) {
                                TimeLineAdapter.this.audioDialog.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onBufferingUpdate(final int percent) {
                    TimeLineAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TimeLineAdapter.this.audioDialog != null) {
                                TimeLineAdapter.this.audioDialog.setSecondaryProgress(percent);
                            }
                        }
                    });
                }

                @Override
                public void onPrepared(final int duration) {
                    // Prepared sets both the play time and the duration to the reported duration,
                    // then enables the play control and marks it playing.
                    if (TimeLineAdapter.this.audioDialog != null) {
                        TimeLineAdapter.this.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TimeLineAdapter.this.audioDialog.setPlayTime(duration);
                                TimeLineAdapter.this.audioDialog.setDuration(duration);
                                TimeLineAdapter.this.audioDialog.setPlayEnabled(true);
                                TimeLineAdapter.this.audioDialog.setPlaying(true);
                            }
                        });
                    }
                }

                @Override
                public void onProgressUpdate(final int progress) {
                    TimeLineAdapter.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (TimeLineAdapter.this.audioDialog != null) {
                                TimeLineAdapter.this.audioDialog.setProgress(progress);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Injects the player for recorded calls and binds the status relay; passing null clears the
     * player, and the dialog paths then skip playback.
     */
    public void setAudioPlayerUtil(AudioPlayerUtil audioPlayerUtil) {
        this.audioPlayerUtil = audioPlayerUtil;
        if (audioPlayerUtil != null) {
            bindAudioStatusListener();
        }
    }

    /**
     * Replaces or extends the list in place, then rebinds every row. append false clears first,
     * and a null list adds nothing. Example: 10 entries plus 5 with append true give 15 positions,
     * while append false with a null list gives an empty timeline.
     */
    public void setItems(ArrayList<LeadTimeLineModel> list, boolean append) {
        if (this.items == null) {
            this.items = new ArrayList<LeadTimeLineModel>();
        }

        if (!append) {
            this.items.clear();
        }

        if (list != null) {
            this.items.addAll(list);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Builds the dialog at construction so audioDialog is set before the first bind;
     * audioPlayerUtil stays null until setAudioPlayerUtil.
     */
    public TimeLineAdapter(AppCompatActivity activity, BaseFragment fragment) {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.fragment = fragment;
        this.initAudioDialog();
    }

    /**
     * Builds the shared dialog and routes its controls to the player: dismissal stops playback,
     * pause and play pause and resume it, and seeking calls seekTo with the dialog's position.
     * Each listener reads audioPlayerUtil when it fires and does nothing if it is null. Calling
     * this again replaces audioDialog with a new instance.
     */
    public void initAudioDialog() {
        this.audioDialogBuilder = new AudioDialog.Builder(this.activity);
        this.audioDialogBuilder.setDismissListener(new AudioDialog.IDismissListener() {
            @Override
            public void onDismiss() {
                if (TimeLineAdapter.this.audioPlayerUtil != null) {
                    TimeLineAdapter.this.audioPlayerUtil.stopPlayback();
                }
            }
        });
        this.audioDialogBuilder.setMediaPlayListener(new AudioDialog.IMediaPlayListener() {
            @Override
            public void pause() {
                if (TimeLineAdapter.this.audioPlayerUtil != null) {
                    TimeLineAdapter.this.audioPlayerUtil.pausePlayback();
                }
            }

            @Override
            public void play() {
                if (TimeLineAdapter.this.audioPlayerUtil != null) {
                    TimeLineAdapter.this.audioPlayerUtil.resumePlayback();
                }
            }
        });
        this.audioDialogBuilder.setSeekBarChangeListener(new AudioDialog.ISeekBarChangeListener() {
            @Override
            public void seekTo(int position) {
                if (TimeLineAdapter.this.audioPlayerUtil != null) {
                    TimeLineAdapter.this.audioPlayerUtil.seekTo(position);
                }
            }
        });
        this.audioDialogBuilder.setCover(this.activity.getResources().getDrawable(R.drawable.ic_timeline_record));
        this.audioDialog = this.audioDialogBuilder.build();
    }

    /**
     * Reads a recording's duration on the io scheduler with MediaMetadataRetriever, using the URL
     * and an empty header map, and posts it to the main thread. On a failure the throwable is
     * rethrown on the io thread and no callback is posted, so the row keeps its previous text.
     */
    public void fetchMediaDuration(final String url, final GetMediaDurationCallback callback) {
        Schedulers.io().scheduleDirect(() -> {
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                final String duration;
                try {
                    retriever.setDataSource(url, new HashMap<>());
                    duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                } finally {
                    // The retriever is released as soon as the string has been read, or when reading
                    // fails, since the posted callback needs only that string.
                    retriever.release();
                }

                // METADATA_KEY_DURATION is a decimal string of milliseconds, e.g. "93500", which
                // reaches the callback as 93500. extractMetadata returns null when the key is
                // absent, in which case nothing is posted, and the string is parsed only when the
                // posted task runs.
                if (duration != null) {
                    AndroidSchedulers.mainThread().scheduleDirect(() -> callback.onDurationFetched(Long.parseLong(duration)));
                }
            } catch (Throwable e) {
                // The lambda body cannot declare checked exceptions, so sneakyThrow rethrows the
                // throwable unchanged.
                throw sneakyThrow(e);
            }
        });
    }

    // Rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves this method as it
        // is; the RuntimeException return type only lets callers write throw sneakyThrow(e), and
        // the method never returns normally.
        throw (T) thrown;
    }

    /**
     * Holds the views of one row, looked up once. The fields are private, but the enclosing
     * adapter reads them directly, which Java permits for a nested class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView timeText;
        private TextView titleText;
        private TextView secondTitleText;
        private TextView messageText;
        private TextView homeInfoText;
        private ImageView iconView;
        private LinearLayout emailRootLayout;
        private RecyclerView recyclerView;

        private View audioLayout;
        private ImageView playButton;
        private SeekBar seekBar;
        private TextView durationText;

        public ViewHolder(View itemView) {
            super(itemView);

            // The casts match the view types in lead_time_line_list_item; changing a view's type
            // there makes these casts throw ClassCastException.
            this.timeText = (TextView) itemView.findViewById(R.id.tv_lead_time_line_time);
            this.titleText = (TextView) itemView.findViewById(R.id.tv_lead_time_line_title);
            this.recyclerView = (RecyclerView) itemView.findViewById(R.id.recycler_view);
            this.homeInfoText = (TextView) itemView.findViewById(R.id.tv_home_info);
            this.secondTitleText = (TextView) itemView.findViewById(R.id.tv_lead_time_second_title);
            this.messageText = (TextView) itemView.findViewById(R.id.tv_lead_time_line_message);
            this.iconView = (ImageView) itemView.findViewById(R.id.iv_lead_time_line_icon);
            this.emailRootLayout = (LinearLayout) itemView.findViewById(R.id.ll_lead_time_line_email_root_layout);

            // Inline audio controls, used only by type 147 and hidden for every other type at the
            // start of each bind.
            this.audioLayout = itemView.findViewById(R.id.layout_audio);
            this.playButton = (ImageView) itemView.findViewById(R.id.play_iv);
            this.seekBar = (SeekBar) itemView.findViewById(R.id.seek_bar);
            this.durationText = (TextView) itemView.findViewById(R.id.time_tv);
        }
    }
}

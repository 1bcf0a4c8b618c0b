/*
 * Binds call history rows showing the lead name, formatted phone, call time and an icon chosen by
 * call status. Rows that are not leads and have a usable phone show an add-lead button. Tapping it
 * starts two chained requests. addLeadFromCall sends the phone together with the sourceId and
 * sourceType stored by setData. Its response fills the shared lead fields, which openLeadDetail
 * then sends in a second request. On success, that request opens the lead screen and posts
 * "new_lead_add" on the bus. The fragment's loading view is shown while the first request runs.
 */
package com.meltavex.estate.android.dialer.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.dialer.model.CallHistoryEntity;
import com.meltavex.estate.android.dialer.view.CallHistoryFragment;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneInfo;
import com.meltavex.estate.android.people.lead.detail.model.LeadPhoneType;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.PhoneUtils;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.DateFormat;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private LayoutInflater layoutInflater;
    private ArrayList<CallHistoryEntity> entities;

    private View currentView = null;

    private ViewHolder lastViewHolder;

    /**
     * Set by setData only when the new list is non-empty, and sent with every add-lead request.
     */
    private long sourceId;

    private long leadId;

    private long sourceType;

    /**
     * Together with leadId, firstName and leadListingType, this is filled from the add-lead
     * response and read by openLeadDetail. Because these are shared fields, a second tap
     * overwrites them.
     */
    private long lastTouch;

    Drawable takenCallsIcon;
    Drawable madeCallsIcon;
    Drawable missedCallsIcon;
    Drawable failedCallsIcon;

    /**
     * Passed unchanged to addLeadsByPhoneList as its mode argument.
     */
    private int defaultMode = 2;

    private String firstName;

    private int leadListingType;

    /**
     * Built once by setupCallDialog, with the body hidden, a "Dial" button, and dismissal on an
     * outside touch.
     */
    private CommonCenterDialog callDialog;

    private CallHistoryFragment callFragment;

    private String notAvailableText;

    public CallHistoryAdapter(BaseActivity context, CallHistoryFragment callFragment) {
        this.context = context;
        this.callFragment = callFragment;
        this.layoutInflater = context.getLayoutInflater();
        if (entities == null) {
            entities = new ArrayList<>();
        }
        loadIcons();
        setupCallDialog();
    }

    private void addLeadFromCall(String leadPhone) {
        // The visibility check avoids showing the loading view twice when a request is already
        // pending.
        if (!callFragment.isLoadingVisible()) {
            callFragment.showLoadingView();
        }

        // Builds a one-element list holding a primary phone, then serializes it as a JSON array
        // string for the request.
        List<LeadPhoneInfo> phoneInfoList = new ArrayList<>();
        LeadPhoneInfo leadPhoneInfo = new LeadPhoneInfo();
        leadPhoneInfo.phone = leadPhone;
        leadPhoneInfo.isPrimary = true;
        leadPhoneInfo.type = LeadPhoneType.getNameByValue(3);

        phoneInfoList.add(leadPhoneInfo);

        JsonArray jsonArray = new JsonArray();

        for (LeadPhoneInfo phoneInfo : phoneInfoList) {
            jsonArray.add(phoneInfo.toJson());
        }

        String phoneNumberList = jsonArray.toJsonString();

        ServiceProvider.addLeadsByPhoneList(sourceId, leadPhone, defaultMode, sourceType, phoneNumberList, 21,
                new INetResponse() {
                    @Override
                    public void handleResult(INetRequest request, JsonValue r) {
                        // The loading view is hidden before the error check, so it also goes away
                        // when the response reports an error.
                        callFragment.hideLoadingView();
                        final JsonObject jo = (JsonObject) r;
                        if (Methods.noError(jo, true)) {
                            JsonObject sto = jo.getJsonObject("status");
                            final JsonObject data = jo.getJsonObject("data");
                            final int statusCode = (int) sto.getNum("code");
                            final String message = sto.getString("msg");
                            // Lead fields are stored before the status code is checked, so they
                            // change even when the code is not 0.
                            leadId = data.getNum("leadId");
                            firstName = data.getString("firstName");
                            lastTouch = data.getNum("lastTouch");
                            leadListingType = (int) data.getNum("leadListingType");

                            // Only code 0 continues to the second request; any other code shows
                            // the server's message as a toast.
                            if (statusCode == 0) {
                                openLeadDetail();
                            } else {
                                Methods.showToast(message, true);
                            }
                        }
                    }
                });
    }

    private void loadIcons() {
        takenCallsIcon = ContextCompat.getDrawable(context, R.drawable.dialer_taken_calls_vector);
        madeCallsIcon = ContextCompat.getDrawable(context, R.drawable.dialer_made_calls_vector);
        missedCallsIcon = ContextCompat.getDrawable(context, R.drawable.dialer_missed_calls_vector);
        failedCallsIcon = ContextCompat.getDrawable(context, R.drawable.dialer_failed_calls_vector);
        notAvailableText = EstateApplication.getContext().getResources().getString(R.string.N_A);
    }

    private void setupCallDialog() {
        if (callDialog == null) {
            callDialog = new CommonCenterDialog(context);
            callDialog.setBodyVisible(false);
            callDialog.setOkText("Dial");
            callDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Sends the stored leadId and firstName. On code 0, the launch and the bus post are handed to
     * the fragment as a Runnable, so they go through runOnUiThreadIfAttached instead of running
     * directly in the callback.
     */
    private void openLeadDetail() {
        ServiceProvider.setLeadForUnknownInbound(leadId, firstName, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue r) {
                final JsonObject jo = (JsonObject) r;
                if (Methods.noError(jo, true)) {
                    JsonObject sto = jo.getJsonObject("status");
                    jo.getJsonObject("data");
                    final int statusCode = (int) sto.getNum("code");
                    final String message = sto.getString("msg");

                    if (statusCode == 0) {
                        callFragment.runOnUiThreadIfAttached(new Runnable() {
                            @Override
                            public void run() {
                                LeadTabFragment.launchWithDetails(context, leadId, firstName, leadListingType, lastTouch);
                                BusProvider.getInstance().post("new_lead_add");
                            }
                        });
                    } else {
                        Methods.showToast(message, true);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        if (entities != null) {
            return entities.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final CallHistoryEntity entity = entities.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        // The first row hides its top divider.
        if (position == 0) {
            viewHolder.topLine.setVisibility(View.GONE);
        } else {
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }

        viewHolder.leadNameText.setText(TextUtils.isEmpty(entity.getLeadName()) ? notAvailableText : entity.getLeadName());
        // An empty phone shows N/A; otherwise the number is passed through
        // PhoneUtils.formatPhoneNumber.
        viewHolder.numberText.setText(TextUtils.isEmpty(entity.getLeadPhone()) ? notAvailableText : PhoneUtils.formatPhoneNumber(entity.getLeadPhone()));
        viewHolder.callTimeText.setText(DateFormat.formatMonthDayOptional(entity.getCreateTime(), true, true));

        // The button is visible only for a non-lead row with a phone that is neither empty nor
        // "Restricted". The hidden cases still reset the image, so a recycled holder never keeps
        // the add-lead image.
        if (entity.isLead()) {
            viewHolder.toLeadButton.setVisibility(View.GONE);
            viewHolder.toLeadButton.setImageResource(R.drawable.call_list_item_call_selector);
        } else if (TextUtils.isEmpty(entity.getLeadPhone()) || "Restricted".equals(entity.getLeadPhone())) {
            viewHolder.toLeadButton.setVisibility(View.GONE);
            viewHolder.toLeadButton.setImageResource(R.drawable.call_list_item_call_selector);
        } else {
            viewHolder.toLeadButton.setVisibility(View.VISIBLE);
            viewHolder.toLeadButton.setImageResource(R.drawable.dialer_call_history_add_lead_selector);
        }

        // Status 1 is taken, 2 missed, 3 made and 4 failed; any other value falls back to the
        // taken icon. For example, status 3 shows madeCallsIcon.
        switch (entity.getStatus()) {
            case 1:
                viewHolder.callTypeIcon.setImageDrawable(takenCallsIcon);
                break;
            case 2:
                viewHolder.callTypeIcon.setImageDrawable(missedCallsIcon);
                break;
            case 3:
                viewHolder.callTypeIcon.setImageDrawable(madeCallsIcon);
                break;
            case 4:
                viewHolder.callTypeIcon.setImageDrawable(failedCallsIcon);
                break;
            default:
                viewHolder.callTypeIcon.setImageDrawable(takenCallsIcon);
                break;

        }

        // Lead from call icon listener.
        viewHolder.toLeadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addLeadFromCall(entity.getLeadPhone());
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        currentView = layoutInflater.inflate(R.layout.dialer_call_history_item, parent, false);
        lastViewHolder = new ViewHolder(currentView);
        return lastViewHolder;
    }

    /**
     * Replaces the rows. The source values are updated only when the new list is non-empty, so an
     * empty or null list keeps the previous sourceId and sourceType.
     */
    public void setData(List<CallHistoryEntity> entities, long sourceId, long sourceType) {
        if (this.entities.size() > 0) {
            this.entities.clear();
        }
        if (entities != null && entities.size() > 0) {
            this.sourceId = sourceId;
            this.sourceType = sourceType;
            this.entities.addAll(entities);
        }
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView callTypeIcon;

        TextView leadNameText;

        TextView numberText;

        ImageView toLeadButton;

        TextView callTimeText;

        View topLine;

        public ViewHolder(View view) {
            super(view);
            callTypeIcon = (ImageView) view.findViewById(R.id.call_type);
            leadNameText = (TextView) view.findViewById(R.id.call_lead_name);
            numberText = (TextView) view.findViewById(R.id.call_number);
            toLeadButton = (ImageView) view.findViewById(R.id.to_lead_btn);
            callTimeText = (TextView) view.findViewById(R.id.call_time);
            topLine = view.findViewById(R.id.top_line);
        }

    }

}

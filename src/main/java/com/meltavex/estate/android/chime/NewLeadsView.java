/*
 * A LinearLayout that shows up to three of the current user's newest assigned leads with an unread
 * badge, and reports an empty or non-empty state to its host through a Handler. The host must call
 * setContext with its fragment and handler, and then initAdapter, before loading; onFinishInflate
 * binds the views and click listeners. loadCachedLeads replays the last saved response and
 * getNewLeads fetches a fresh page. Both go through parseLeadData, which fills leadInfos and
 * bubbleCount and sends message 16 or 32. showLeadsOrEmpty renders either state, stores the unread
 * count and broadcasts it.
 */
package com.meltavex.estate.android.chime;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.chime.newLeads.NewLeadAdapter;
import com.meltavex.estate.android.chime.newLeads.NewLeadsFragment;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.LeadTabFragment;
import com.meltavex.estate.android.people.model.LeadListInfo;
import com.meltavex.estate.android.people.model.LeadSortEnum;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.GaProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.WrapListView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;
import com.scwang.smartrefresh.layout.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class NewLeadsView extends LinearLayout {

    private WrapListView listView;
    private NewLeadAdapter adapter;
    /**
     * The last parsed lead array; leadInfos holds at most its first three entries, parsed into
     * LeadListInfo objects.
     */
    private JsonArray leadList;
    private List<LeadListInfo> leadInfos = new ArrayList<LeadListInfo>();
    private TextView emptyTextView;
    /**
     * Unread count from the last parsed data, or 0 when the key is absent.
     */
    private int bubbleCount;
    private RelativeLayout newLeadsCell;
    private TextView unreadCountView;
    private Handler handler;

    private BaseFragment fragment;

    public NewLeadsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Expects a JsonObject holding a data object; a missing data object, or a leadList that is
     * missing or empty, sends the empty state without touching leadInfos.
     */
    private void parseLeadData(JsonValue jsonValue){
        JsonObject data = ((JsonObject)jsonValue)
                .getJsonObject("data");
        if (data == null) {
            sendViewState(true);
            return;
        }

        if(data.containsKey("bubbleCount")){
            bubbleCount = (int)data.getNum("bubbleCount");
        }else{
            bubbleCount = 0;
        }
        leadList = data.getJsonArray("leadList");
        if (leadList == null || leadList.size() == 0) {
            sendViewState(true);
            return;
        }
        if (leadInfos != null) {
            leadInfos.clear();
        }

        int leadTotalSize = leadList.size();
        int size = leadTotalSize;
        // Only the first three entries are parsed, so a list of 4 yields 3 rows; null entries are
        // skipped and not replaced.
        if(leadTotalSize > 3){
            size = 3;
        }

        for (int i = 0; i < size; i++) {
            JsonObject obj = (JsonObject) leadList.get(i);
            if (obj == null) {
                continue;
            }
            LeadListInfo info = new LeadListInfo();
            info.parseData(obj);
            leadInfos.add(info);
        }

        // If every parsed slot was null, leadInfos ends up empty and the empty state is sent.
        if(leadInfos != null && leadInfos.size() > 0) {
            sendViewState(false);
        } else {
            sendViewState(true);
        }
    }
    /**
     * Stores the count in SettingManager, then sends a broadcast with the new-lead count action
     * through the host activity.
     */
    private void saveBubbleCount(int count){
        SettingManager.getInstance().setNewLeadUnreadCount(count);
        Intent intent = new Intent("com.meltavex.estate.android.update.newlead.count");
        fragment.getHostActivity().sendBroadcast(intent);
    }

    public void initAdapter() {
        adapter = new NewLeadAdapter(fragment.getHostActivity());
        listView.setAdapter(adapter);
    }

    /**
     * Reads the response cached under the current user's id; when nothing is cached it returns
     * without sending any state.
     */
    public void loadCachedLeads() {
        JsonValue jsonValue = JsonCache.getCachedJsonById(
                JsonCache.JASONCACHETYPE.newLeadList, String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()));
        if (jsonValue == null) {
            return;
        }
        parseLeadData(jsonValue);
    }

    /**
     * Requests page 0 with 4 rows of leads assigned to the current user, sorted by assign time;
     * the reply goes to responseListener.
     */
    public void getNewLeads() {
        SavedFilterInfo filter = new SavedFilterInfo();
        filter.leadSortType = LeadSortEnum.AssignTime.getValue();
        filter.assignedTo.add(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId());
        ServiceProvider.listLeadsWithPage(-3L, filter, 0, 4,
                responseListener);
    }

    INetResponse responseListener = new INetResponse() {
        @Override
        public void handleResult(INetRequest arg0, JsonValue jsonValue) {
            if (!Methods.noError(jsonValue)) {
                // On an error the empty state is sent only if the adapter has no rows yet, so
                // leads already shown stay visible; this needs initAdapter to have run.
                if(adapter.getCount() <= 0){
                    sendViewState(true);
                }else{
                    sendViewState(false);
                }

                return;
            }
            parseLeadData(jsonValue);
            // Only a successful response is cached, under the same user id key that
            // loadCachedLeads reads.
            JsonCache.saveJsonById(
                    JsonCache.JASONCACHETYPE.newLeadList, String.valueOf(ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId()), jsonValue);
        }
    };

    public void showLeadsOrEmpty(boolean showEmpty) {
        // The empty branch blanks the badge and stores 0 as the unread count; the tips text gets a
        // link movement method so that links in it can be tapped.
        if (showEmpty) {
            listView.setVisibility(GONE);
            emptyTextView.setVisibility(VISIBLE);
            unreadCountView.setText("");
            emptyTextView
                    .setText(getResources().getString(R.string.chime_no_new_lead_tips));
            emptyTextView.setMovementMethod(LinkMovementMethod.getInstance());
            saveBubbleCount(0);
        } else {
            Drawable right = getResources().getDrawable(
                    R.drawable.ic_chime_icon_arrow);
            // setCompoundDrawables draws the arrow only with bounds set, and here the bounds take
            // the drawable's minimum size.
            right.setBounds(0, 0, right.getMinimumWidth(),
                    right.getMinimumHeight());
            unreadCountView.setCompoundDrawables(null, null, right, null);
            unreadCountView.setCompoundDrawablePadding(DensityUtil.dp2px(5));
            // A count of zero shows a blank badge, but the count is still saved and broadcast.
            if(bubbleCount > 0) {
                unreadCountView.setText(String.valueOf(bubbleCount));
            }else {
                unreadCountView.setText("");
            }
            saveBubbleCount(bubbleCount);
            listView.setVisibility(VISIBLE);
            emptyTextView.setVisibility(GONE);
            adapter.updateLeads(leadInfos, LeadSortEnum.AssignTime.getValue());
        }
    }
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Row positions map straight to adapter items, and each item's lead id, name, listing
            // type and last touch open the lead detail page.
            LeadListInfo leadInfo = adapter.getItem(position);
            LeadTabFragment.launchWithDetails(fragment.getHostActivity(),leadInfo.leadId, leadInfo.userName, leadInfo.leadListingType, leadInfo.lastTouch);
            GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_lead");

        }
    };

    private OnClickListener headerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The header opens the new-leads page on tab 0 and logs the tap.
            NewLeadsFragment.launchWithTab(fragment.getHostActivity(), 0);
            // GA
            GaProvider.trackEvent("Chime_New Leads",
                    "Click New Leads Number");
            GaProvider.logFirebaseEvent("Chime_newleads", "Newleads_number");
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        listView = (WrapListView) findViewById(R.id.newlead_list);
        emptyTextView = (TextView) findViewById(R.id.new_lead_tips);
        newLeadsCell = (RelativeLayout) findViewById(R.id.new_leads_cell);
        unreadCountView = (TextView) findViewById(R.id.newlead_unreadCount);
        newLeadsCell.setOnClickListener(headerClickListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Must be called before any loading or click handling, since parseLeadData, sendViewState,
     * saveBubbleCount and the listeners use these fields.
     */
    public void setContext(BaseFragment fragment, Handler handler){
        this.fragment = fragment;
        this.handler = handler;
    }

    public void sendViewState(boolean isEmpty){
        // message codes for the host's handler: 16 = empty, 32 = has leads
        if(isEmpty){
            Message msg = handler.obtainMessage();
            msg.what = 16;
            handler.sendMessage(msg);
        }else{
            Message msg = handler.obtainMessage();
            msg.what = 32;
            handler.sendMessage(msg);
        }
    }
}

/*
 * Shows a lead's notes and logs as a paged list that can be refreshed, extended and edited. On
 * creation it draws the first page from a per-lead JSON cache, if present, and then fetches page 0
 * from the server. Each successful response goes through handleNotesResponse, which rebuilds or
 * extends the shared notes list and then updates the list view on the UI thread. The refreshing
 * and loadingMore flags tell that path whether to replace or append, and which list-view state to
 * reset. Deleting a note, and any other sender of the "action_load_note_data" broadcast, triggers
 * a reload of page 0 through the registered receiver.
 */
package com.meltavex.estate.android.people.lead.note;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.lead.detail.AddLogNoteActivity;
import com.meltavex.estate.android.people.lead.detail.EditLogNoteActivity;
import com.meltavex.estate.android.people.lead.detail.adapter.NoteOpenAdapter;
import com.meltavex.estate.android.people.lead.detail.model.LeadDetailInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.ListViewScrollListener;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.ListEmptyView;
import com.meltavex.estate.android.view.ScrollOverListView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.OnPullDownListener;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class LeadNotesFragment extends BaseFragment implements OnPullDownListener {
    private ScrollOverListView listView;
    private NoteOpenAdapter adapter;
    private ListEmptyView emptyView;

    /**
     * Shared by the parser, the adapter and the click callbacks; positions reported by the adapter
     * index into this list.
     */
    private List<LeadNoteLogForTimeline> notes = new ArrayList<>();
    private Activity activity;
    /**
     * Position of the note chosen by the last long click; -1 means none, and deleteNote does
     * nothing in that case.
     */
    private int selectedPosition = -1;
    private CommonCenterDialog deleteDialog;
    private long leadId;
    private LeadDetailInfo leadInfo;
    private boolean hasLender;

    /**
     * These two flags are set before a request and read in its callback to decide whether the list
     * is replaced or appended, and which list-view animation to stop.
     */
    private boolean refreshing = false;
    private boolean loadingMore = false;
    /**
     * Next page to request. It only advances after a successful response, so a failed load-more
     * retries the same page.
     */
    private int pageIndex = 0;


    /**
     * Packs the lead id, the lender flag and the lead info into the arguments that onEnterCreated
     * reads back under the same keys.
     */
    public static void openLeadNotes(Context context, long leadId, LeadDetailInfo leadInfo, boolean hasLender){
        Bundle bundle = new Bundle();
        bundle.putLong("lead_id", leadId);
        bundle.putBoolean("hasLender", hasLender);
        bundle.putParcelable("lead_info", leadInfo);

        TerminalIAcitvity.launchPage(context, LeadNotesFragment.class, bundle);
    }

    @Override
    public View createTitleView(Context fragment, ViewGroup container) {
        ImageView addBtn = TitleBarUtils.createPlainImageView(fragment);
        addBtn.setImageDrawable(getHostResources().getDrawable(R.drawable.common_btn_add_chat_selector));
        addBtn.setOnClickListener(new View.OnClickListener() {   //添加跳入写log界面
            @Override
            public void onClick(View v) {
                AddLogNoteActivity.start(activity, leadId, leadInfo != null ? leadInfo.buildPhoneFamilyMembers() : null, hasLender);
            }
        });
        return addBtn;
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        activity = getHostActivity();
        // Each key is read only if present, so a missing key leaves the field at its default (0,
        // false or null).
        if (arguments != null){
            if (arguments.containsKey("lead_id")){
                leadId = arguments.getLong("lead_id");
            }
            if (arguments.containsKey("hasLender")){
                hasLender = arguments.getBoolean("hasLender");
            }
            if (arguments.containsKey("lead_info")){
                leadInfo = arguments.getParcelable("lead_info");
            }
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_notes_fragment, null);
        showLoading((ViewGroup) view);
        initViews(view);

        // Paired with the unregister call in onEnterDestroyed.
        registerReloadReceiver();

        loadFromCache();
        return view;
    }

    private void showEmptyState() {

        // Can be called from network callbacks, so the visibility change is posted to the UI
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notes.size() == 0) {
                    emptyView.showEmpty(R.drawable.people_common_empty_image, R.string.lead_note_empty_text);
                } else {
                    emptyView.hide();
                }
            }
        });

    }

    @Override
    public void onEnterDestroyed() {
        unregisterReloadReceiver();
    }

    private void unregisterReloadReceiver() {

        if (reloadReceiver != null) {
            getHostActivity().unregisterReceiver(reloadReceiver);
        }
    }

    private void handleNotesResponse(JsonObject rootObject) {

        JsonObject dataObject = rootObject.getJsonObject("data");

        // The server marks further pages with hasMore equal to 1; any other value hides the
        // load-more footer.
        final boolean showFooter = ((int) (dataObject.getNum("hasMore")) == 1);

        // Fills notes on the calling thread, before the UI runnable below hands the list to the
        // adapter.
        parseTimelineList(dataObject);

        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                if (isLoadingViewAttached() && isLoadingVisible()) {
                    hideLoadingView();
                }
                if (refreshing) {
                    refreshing = false;
                    listView.stopRefresh();
                }

                if (loadingMore) {
                    loadingMore = false;
                    listView.resetLoadingState();
                }
                adapter.setNotes(notes);
                if (showFooter) {
                    listView.setShowFooter();
                } else {
                    listView.setHideFooter();
                }
                showEmptyState();
            }
        });
    }

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Restarts from page 0 without setting refreshing, so parseTimelineList clears the
            // list unless a load-more is still marked in progress.
            pageIndex = 0;
            loadNotes(false);
        }
    };

    private void deleteNote() {
        if (selectedPosition != -1) {
            showLoadingView();
            // Looks up the note by the stored long-click position at the moment of deletion.
            ServiceProvider.deleteTimeline(notes.get(selectedPosition).id, new INetResponse() {
                @Override
                public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                    hideLoadingView();
                    JsonObject result = (JsonObject) jsonValue;
                    if (Methods.noError(result, true)) {
                        // On success the list is not edited locally; this broadcast reaches
                        // reloadReceiver, which fetches page 0 again.
                        Intent intent = new Intent("action_load_note_data");
                        activity.sendBroadcast(intent);
                    }
                }
            });
        }
    }

    private void initDeleteDialog() {
        deleteDialog = new CommonCenterDialog(getHostActivity());
        deleteDialog.setBody(getHostResources().getString(R.string.delete_the_note));
        deleteDialog.setTitleVisible(false);
        deleteDialog.setOkText(getHostResources().getString(R.string.dialog_delete_btn));
        deleteDialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
            @Override
            public void onOk() {
                deleteNote();
            }
        });
    }

    private void initViews(View view) {
        setTitle(getHostResources().getString(R.string.notes_logs));
        listView = (ScrollOverListView) view.findViewById(R.id.lead_notes_list_view);
        adapter = new NoteOpenAdapter(activity);
        adapter.setOnItemClickCallBack(new NoteOpenAdapter.OnItemClickCallBack() {
            @Override
            public void onItemClick(int position) {
                if (position >=0 && position < notes.size()){
                    LeadNoteLogForTimeline note = notes.get(position);
                    // The edit screen gets 2 for timelineType 16 and 1 for every other type.
                    if (note.timelineType == 16) {
                        EditLogNoteActivity.start(activity, note.id, note.leadId, note.note, note.atUserIds, note.atUserNames, 2,
                                note.sticky);
                    } else {
                        EditLogNoteActivity.start(activity, note.id, note.leadId, note.note, note.atUserIds, note.atUserNames, 1,
                                note.sticky);
                    }
                }
            }

            @Override
            public void onItemLongClick(int position) {
                selectedPosition = position;
                if (deleteDialog != null) {
                    deleteDialog.show();
                }
            }
        });
        initDeleteDialog();
        emptyView = new ListEmptyView((ViewGroup) view, listView);
        listView.setAdapter(adapter);
        // Footer visibility is later corrected from hasMore on each response.
        listView.setHasMoreContent(true, 1);
        listView.setOnScrollListener(new ListViewScrollListener(adapter));
        listView.setOnPullDownListener(this);
    }

    private void loadNotes(boolean showLoadingView) {
        // A pull-to-refresh already shows its own indicator, so the full loading view is skipped
        // while refreshing.
        if (!refreshing && showLoadingView){
            showLoadingView();
        }
        // Requests pages of 10. For example, the first load fetches page 0 and pageIndex becomes
        // 1, the next load-more fetches page 1 and pageIndex becomes 2, and a refresh resets it to
        // 0.
        ServiceProvider.listManualTimeline(leadId, pageIndex, 10, new INetResponse() {
            @Override
            public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
                hideLoadingView();
                // A response that is not a JSON object ends the callback without clearing the
                // refreshing or loadingMore flags.
                if (!(jsonValue instanceof JsonObject)) {
                    return;
                }
                JsonObject rootObject = (JsonObject) jsonValue;
                // A refresh or a reload also overwrites the cache, because only a load-more skips
                // this save.
                if (Methods.noError(rootObject)) {
                    if (!loadingMore) {
                        // 只缓存第一页的数据
                        JsonCache.saveJsonById("leadDetailNotesLogs", "" + leadId, jsonValue);
                    }
                    pageIndex ++;
                    handleNotesResponse(rootObject);
                } else {
                    // On error, reset whichever list-view state started the request, so the user
                    // can pull or scroll again.
                    if (refreshing) {
                        refreshing = false;
                        listView.stopRefresh();
                    }
                    if (loadingMore) {
                        loadingMore = false;
                        listView.resetLoadingState();
                    }
                    showEmptyState();
                }
            }
        });
    }

    private void loadFromCache(){
        JsonValue jsonValue = JsonCache.getCachedJsonById("leadDetailNotesLogs", leadId + "");
        if (jsonValue != null) {
            // The cached page is drawn straight away, but pageIndex stays 0, so the fetch below
            // requests page 0 again and replaces it.
            handleNotesResponse((JsonObject) jsonValue);

            loadNotes(false);
        }else {
            loadNotes(true);
        }
    }

    private void parseTimelineList(JsonValue jsonValue) {
        // This holds whenever loadingMore is false, so a first load, a refresh and a reload
        // replace the list, and only a load-more appends to it.
        if (refreshing || (!refreshing && !loadingMore)) {
            notes.clear();
        }
        JsonObject data = (JsonObject) jsonValue;
        // The list is already cleared at this point, so a null data object shows an empty list.
        if (data == null) {
            return;
        }
        JsonArray timelineListArray = data.getJsonArray("timelineList");
        int n = timelineListArray.size();
        for (int i = 0; i < n; i++) {
            JsonObject noteJO = ((JsonObject) timelineListArray.get(i));
            LeadNoteLogForTimeline note = LeadNoteLogForTimeline.parse(noteJO);
            // Entries that LeadNoteLogForTimeline.parse rejects are skipped, so list positions
            // follow only the notes that parsed.
            if (note != null) {
                notes.add(note);
            }
        }
    }

    private void registerReloadReceiver() {

        getHostActivity().registerReceiver(reloadReceiver, new IntentFilter("action_load_note_data"));
    }

    @Override
    public void onRefresh() {
        // The next request starts again from page 0.
        pageIndex = 0;
        refreshing = true;
        loadNotes(false);
    }

    @Override
    public void onLoadMore() {
        // pageIndex is not changed here; it already points past the last page that loaded
        // successfully.
        loadingMore = true;
        loadNotes(false);
    }
}

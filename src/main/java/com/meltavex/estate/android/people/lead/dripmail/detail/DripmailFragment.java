/*
 * Lists the drip mail groups assigned to one lead and lets the user open, delete or add them. Each
 * enter animation reads the cached reply for the lead and requests a fresh one, and error-free
 * replies are cached under the lead id. Both paths end in applyCampaignData, which also records
 * the subscribe state; that state decides whether the add button opens DripTabFragment or a
 * subscribe dialog. Long-pressing a group confirms, then cancels that assignment on the server,
 * broadcasts lead-detail and to-do refreshes and removes the row locally. A bus subscription made
 * in onViewCreated refetches quietly when DripTabFragment posts drip_mail_update.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.detail.LeadDetailInfoUpdateBroadcast;
import com.meltavex.estate.android.people.lead.dripmail.adapter.DripMailAdapter;
import com.meltavex.estate.android.people.lead.dripmail.model.DripMailGroup;
import com.meltavex.estate.android.people.lead.dripmail.parser.DripMailGroupParser;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.setting.CommonCenterDialog;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.BusProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class DripmailFragment extends BaseFragment {

    private long leadId;
    private TextView bottomButton;
    private DripMailAdapter adapter;
    /**
     * 1 lets the add button open DripTabFragment, and any other value from the server's
     * dripSubscribe shows subscribeDialog. It starts at 1, so adding works before any data has
     * arrived.
     */
    private int subscribeState = 1;
    /**
     * Built on first need by showSubscribeDialog and reused after that.
     */
    private CommonCenterDialog subscribeDialog;

    private ListView listView;
    private RelativeLayout emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private View topLine;
    private ImageView addButton;

    private Disposable eventSubscription;

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        if (this.arguments != null) {
            // Defaults to 0 when lead_id is absent; it keys the cache entry and every request this
            // fragment makes.
            leadId = this.arguments.getLong("lead_id", 0);
        }
    }

    private void loadCachedCampaign() {
        // Keyed by the dripCampaign name plus the lead id, so each lead has its own entry; only
        // fetchCampaign writes it, after an error-free reply.
        JsonValue jsonValue = JsonCache.getCachedJsonById("dripCampaign",
                String.valueOf(leadId));
        if (jsonValue == null) {
            // 缓存中没有数据，从网络拉取
            fetchCampaign(true);
        }
        // Runs even when the cache is empty. With a null value it only shows the empty view and
        // starts no second fetch, because applyCampaignData fetches only for a JsonObject.
        applyCampaignData(jsonValue, true);
    }

    private void fetchCampaign(boolean showProgress) {
        if (showProgress) {
            showLoadingView();
        }
        // Replies with an error or a non-object body are neither cached nor shown, so the list
        // keeps whatever it was already showing.
        ServiceProvider.getDripmailAssignedLeads(leadId, new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue jsonValue) {
                // X0 runs only while isLoadingVisible() is true.
                if (isLoadingVisible()) {
                    hideLoadingView();
                }
                if (jsonValue != null && jsonValue instanceof JsonObject) {
                    if (Methods.noError((JsonObject) jsonValue)) {
                        JsonCache.saveJsonById("dripCampaign",
                                String.valueOf(leadId), jsonValue);
                        // readCache is false here, so showing the fresh data does not start
                        // another fetch.
                        applyCampaignData(jsonValue, false);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dripmail_fragment_layout, null);
        initViews(rootView);
        return rootView;
    }

    public void initViews(View view) {
        topLine = view.findViewById(R.id.top_line);
        listView = (ListView) view.findViewById(R.id.drip_mail_lv);
        // The adapter starts empty and is filled later by showGroups through setGroups.
        adapter = new DripMailAdapter(getHostActivity());
        listView.setAdapter(adapter);

        emptyView = (RelativeLayout) view.findViewById(R.id.empty_view);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setText(getHostResources().getString(R.string.drip_mail_empty));
        emptyText.setGravity(Gravity.CENTER_HORIZONTAL);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.people_common_empty_image);
        bottomButton = (TextView) emptyView.findViewById(R.id.bottom_btn);
        // The empty view's own button stays hidden; groups are added only through the title-bar
        // add button.
        bottomButton.setVisibility(View.GONE);

        emptyView.setVisibility(View.GONE);

        showLoading((ViewGroup) view);

        setTitle(getHostActivity().getResources().getString(R.string.drip_mail_title));

        bindListeners();
    }

    private void bindListeners() {
        // A tap opens the drip mail list for that row's group id under the same lead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // 进入给group 下面drip mail列表页面
                DripMailListFragment.start(getHostActivity(),
                        leadId, adapter.getItem(position).id);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                final DripMailGroup group = adapter.getItem(position);
                final CommonCenterDialog dialog = new CommonCenterDialog(getHostActivity());
                dialog.setTitleVisible(false);
                dialog.setBody(getHostActivity().getResources().getString(R.string.drip_mail_delete_group_tip));
                dialog.setOkText(getHostActivity().getResources().getString(R.string.dialog_delete_btn));
                dialog.setOnOkClickListener(new CommonCenterDialog.IOnOKCLickListener() {
                    @Override
                    public void onOk() {
                        // The group and its position are both captured when the dialog opens.
                        deleteGroup(group, position);
                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire for it.
                return true;
            }
        });
    }

    private void deleteGroup(DripMailGroup group, final int position) {
        showLoadingView();
        if (group != null) {
            ServiceProvider.abolishDripAssign(leadId, group.id,
                    new INetResponse() {
                        @Override
                        public void handleResult(INetRequest request,
                                JsonValue jsonValue) {
                            if (isLoadingVisible()) {
                                hideLoadingView();
                            }
                            if (jsonValue != null && jsonValue instanceof JsonObject) {
                                if (Methods.noError((JsonObject) jsonValue)) {
                                    // These are the same stage_id extras that
                                    // DripTabFragment.notifyDripMailsChanged sends.
                                    // drip_mail_update is not posted, and the row is removed
                                    // locally instead of by a refetch.
                                    Bundle args = new Bundle();
                                    args.putLongArray("stage_id",
                                            new long[]{0});
                                    LeadDetailInfoUpdateBroadcast.sendUpdateWithExtras("type_add_or_delete_drip_mails",
                                            args);
                                    // 刷新 todo tab
                                    BusProvider.getInstance().post("to_do_update");
                                    runOnUiThreadIfAttached(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Removes the deleted group where it now is, then
                                            // toggles the empty view by the same rule as showGroups.
                                            for (int i = 0; i < adapter.getCount(); i++) {
                                                // Rows are matched by group id, not by the captured
                                                // position. If no row has that id any more, nothing
                                                // is removed.
                                                if (adapter.getItem(i).id == group.id) {
                                                    adapter.removeItem(i);
                                                    break;
                                                }
                                            }
                                            if (adapter.getCount() == 0) {
                                                emptyView.setVisibility(View.VISIBLE);
                                                topLine.setVisibility(View.GONE);
                                            } else {
                                                emptyView.setVisibility(View.GONE);
                                                topLine.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    });
        }
    }

    private void onBusEvent(Object event) throws Exception {
        // Every bus post arrives here; only the drip_mail_update string starts a quiet refetch
        // without the loading view, and other events are ignored.
        if (event.equals("drip_mail_update")) {
            fetchCampaign(false);
        }
    }

    @Override
    public void onEnterAnimation(Animation nextAnim) {
        super.onEnterAnimation(nextAnim);
        // Every onEnterAnimation call reloads from the cache and then from the network.
        loadCachedCampaign();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subscribed here and disposed in onEnterDestroyed, so onEnterDestroyed assumes onViewCreated has run.
        eventSubscription = BusProvider.getInstance().observe()
                .subscribe(event -> {
                    onBusEvent(event);
                });
    }

    @Override
    public void onEnterDestroyed() {
        super.onEnterDestroyed();
        eventSubscription.dispose();
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        addButton = TitleBarUtils.createImageButton(getHostActivity(), R.drawable.common_btn_add_chat_selector);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: if the last reply carried dripSubscribe 0, this tap shows the subscribe
                // dialog instead of opening DripTabFragment.
                if (subscribeState == 1) {
                    DripTabFragment.start(getHostActivity(), leadId);
                } else {
                    showSubscribeDialog();
                }
            }
        });
        return addButton;
    }

    private void applyCampaignData(JsonValue jsonValue,
            boolean readCache) {
        // Starts empty, so an error reply, a null value or a non-object value shows the empty
        // view.
        List<DripMailGroup> dripMailGroups = new ArrayList<DripMailGroup>();
        if (jsonValue != null && jsonValue instanceof JsonObject) {
            boolean noError = Methods.noError((JsonObject) jsonValue);
            if (noError) {
                JsonObject dataObject = null;
                if (((JsonObject) jsonValue).containsKey("data")) {
                    dataObject = ((JsonObject) jsonValue).getJsonObject("data");
                }

                if (dataObject != null) {
                    // dripSubscribe is cast to int. When data exists but lacks the key, the state
                    // resets to 1; a reply without data keeps the previous state.
                    if (dataObject.containsKey("dripSubscribe")) {
                        subscribeState = (int) dataObject.getNum("dripSubscribe");
                    } else {
                        subscribeState = 1;
                    }
                }
                dripMailGroups = DripMailGroupParser.parseList(dataObject);
            }
            // Example: a cached reply that parses to zero groups fetches with the loading view.
            // One that parses to three groups fetches without it while those three stay on screen.
            if (readCache) {
                // 读完缓存后再拉取网络，缓存没数据时显示进度
                if (dripMailGroups.size() == 0) {
                    fetchCampaign(true);
                } else {
                    fetchCampaign(false);
                }
            }
        }
        // Runs for every input, so each reply that reaches here replaces the adapter's whole
        // content.
        showGroups(dripMailGroups);
    }

    private void showGroups(final List<DripMailGroup> groups) {
        // Posted to the UI thread because applyCampaignData is also reached from the network
        // callback.
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                // A null list toggles the views like an empty one, but it is still passed to
                // setGroups.
                if (groups != null && groups.size() != 0) {
                    emptyView.setVisibility(View.GONE);
                    topLine.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    topLine.setVisibility(View.GONE);
                }
                adapter.setGroups(groups);
            }
        });
    }

    private void showSubscribeDialog() {
        // Built once per fragment, so later taps show the same dialog instance.
        if (subscribeDialog == null) {
            subscribeDialog = new CommonCenterDialog(getHostActivity());
            subscribeDialog.setBody(getHostActivity().getResources().getString(R.string.drip_right_button_dialog_body));
            subscribeDialog.setTitleVisible(false);
            subscribeDialog.setCancelVisible(false);
            subscribeDialog.setOkText(getHostActivity().getResources().getString(R.string.OK));
        }
        subscribeDialog.show();
    }

}

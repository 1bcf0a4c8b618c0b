/*
 * Lists drip mail templates of one kind chosen by the template_type argument: 0 uses cache key
 * "dripTeamTemplate" and request type 0, any other value uses "dripMyTemplate" and request type 1.
 * On the entry animation the cached JSON is rendered at once and a fresh request follows;
 * responseCallback caches a successful reply and renders it without requesting again. Each render
 * hands the parsed templates and the ids from dripmailIds to the adapter and reports through the
 * static listener whether any template exists.
 */
package com.meltavex.estate.android.people.lead.dripmail.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.lead.dripmail.adapter.DripMailTemplateAdapter;
import com.meltavex.estate.android.people.lead.dripmail.model.TemplateModel;
import com.meltavex.estate.android.people.lead.dripmail.parser.TemplateParser;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.view.RvEmptyView;
import com.meltavex.estate.android.view.recyclerView.pullToRefresh.XRecyclerView;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DripMailTemplateFragment extends BaseFragment {
    /**
     * Static, so one listener serves every instance of this fragment; it hears whether the list
     * has rows on each render and on onEnterStarted.
     */
    public static DripTabFragment.HasTemplateListener listener;
    private long leadId;
    private int templateType;

    private XRecyclerView recyclerView;
    private RvEmptyView emptyView;
    private DripMailTemplateAdapter adapter;

    /**
     * templateType picks the cache key, so each reply is stored under the key matching this
     * fragment's kind. Replies failing Methods.noError only hide the loading view.
     */
    private INetResponse responseCallback = new INetResponse() {
        @Override
        public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
            if (isLoadingVisible()) {
                hideLoadingView();
            }
            if (Methods.noError(jsonValue)) {
                if (templateType == 0) {
                    JsonCache.saveJson("dripTeamTemplate", jsonValue);
                } else {
                    JsonCache.saveJson("dripMyTemplate", jsonValue);
                }

                handleTemplateResponse(jsonValue, false);
            }
        }
    };

    /**
     * A cache miss still renders: handleTemplateResponse(null, true) shows an empty list and tells
     * the listener false while the request started just before is running.
     */
    private void loadTemplates() {
        JsonValue value = null;
        if (templateType == 0) {
            value = JsonCache.getCachedJson("dripTeamTemplate");
        } else {
            value = JsonCache.getCachedJson("dripMyTemplate");
        }

        if (value == null) {
            requestTemplates(true);
        }

        handleTemplateResponse(value, true);
    }

    /**
     * Both kinds call listDripmailWithApply with 1 and leadId; only the second argument differs, 0
     * for templateType 0 and 1 otherwise.
     */
    private void requestTemplates(boolean showLoading) {
        if (templateType == 0) {
            if (showLoading) {
                showLoadingView();
            }
            ServiceProvider.listDripmailWithApply(1, 0, leadId, responseCallback);
        } else {
            if (showLoading) {
                showLoadingView();
            }
            ServiceProvider.listDripmailWithApply(1, 1, leadId, responseCallback);
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        if (arguments != null) {
            templateType = arguments.getInt("template_type", 0);
            leadId = arguments.getLong("lead_id", 0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dripmail_template_layout, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        recyclerView = (XRecyclerView) view.findViewById(R.id.drip_mail_lv);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);

        recyclerView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new DripMailTemplateAdapter(getHostActivity());

        recyclerView.setAdapter(adapter);

        emptyView = new RvEmptyView((ViewGroup) view, recyclerView);

        showLoading((ViewGroup) view);
    }

    @Override
    public void onEnterAnimation(Animation animation) {
        super.onEnterAnimation(animation);
        loadTemplates();
    }

    /**
     * noCache is true only for cached input and then triggers a refetch whose loading view shows
     * only when no model was parsed, so a cache with 3 templates refreshes silently. Each key is
     * checked with containsKey, so a missing data, dripmailList or dripmailIds leaves that part
     * empty; each id is read from its value's text form.
     */
    private void handleTemplateResponse(JsonValue jsonValue, boolean noCache) {
        List<TemplateModel> models = new ArrayList<>();
        Set<Long> ids = new HashSet<>();
        if (jsonValue != null && jsonValue instanceof JsonObject) {
            JsonObject rootObject = (JsonObject) jsonValue;
            JsonArray idArray = null;
            JsonObject object = null;
            if (rootObject.containsKey("data")) {
                object = rootObject.getJsonObject("data");
            }
            if (object != null) {
                JsonArray array = null;
                if (object.containsKey("dripmailList")) {
                    array = object.getJsonArray("dripmailList");
                }
                if (array != null && array.size() > 0) {
                    for (int i = 0; i < array.size(); i++) {
                        JsonValue value = array.get(i);
                        if (value != null && value instanceof JsonObject) {
                            TemplateModel model = TemplateParser.parse((JsonObject) value);
                            if (model != null) {
                                models.add(model);
                            }
                        }
                    }
                }

                if (object.containsKey("dripmailIds")) {
                    idArray = object.getJsonArray("dripmailIds");
                }

                if (idArray != null && idArray.size() > 0) {
                    for (int i = 0; i < idArray.size(); i++) {
                        JsonValue value = idArray.get(i);
                        if (value != null) {
                            ids.add(Long.valueOf(value.toString()));
                        }
                    }
                }
            }

            if (noCache) {
                requestTemplates(models.size() == 0);
            }
        }

        showTemplates(models, ids);
    }

    /**
     * Runs on the UI thread if still attached; models and ids reach the adapter together, the
     * empty view shows when there is no model, and the listener gets adapter.getItemCount() > 0.
     */
    private void showTemplates(final List<TemplateModel> models, final Set<Long> ids) {
        runOnUiThreadIfAttached(new Runnable() {
            @Override
            public void run() {
                adapter.setData(models, ids);
                if (models == null || models.size() == 0) {
                    emptyView.showEmpty(R.drawable.activities_empty_bg, R.string.drip_mail_template_empty);
                } else {
                    emptyView.hide();
                }
                if (listener != null) {
                    listener.onHasTemplateChanged(adapter.getItemCount() > 0);
                }
            }
        });
    }

    /**
     * Null until initViews has created the adapter; otherwise whatever the adapter reports.
     */
    public Set<Long> getSelectedIds() {
        if (adapter != null) {
            return adapter.getSelectedIds();
        }
        return null;
    }

    /**
     * Re-reports on each start because the listener is shared; before the adapter exists the
     * answer is false.
     */
    @Override
    public void onEnterStarted() {
        super.onEnterStarted();
        if (listener != null) {
            if (adapter != null) {
                listener.onHasTemplateChanged(adapter.getItemCount() > 0);
            } else {
                listener.onHasTemplateChanged(false);
            }
        }
    }
}

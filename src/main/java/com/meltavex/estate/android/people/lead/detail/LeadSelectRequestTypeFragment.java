/*
 * Lets the user pick property request types from a list and returns the picks to the caller as one
 * comma-joined string. Loading shows any JSON cached under "leadSelectProperty" at once, then
 * refreshes from the network without a spinner. With no cache, it fetches with a loading view. A
 * successful fetch hides loading, rebuilds the list and saves the response to the cache for the
 * next visit. The Done button joins the matched types, sets the result under "data" and finishes
 * the host activity. The preselected string and the single-choice flag come from the launch
 * bundle.
 */
package com.meltavex.estate.android.people.lead.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.people.adapter.detail.PeopleSelectReuqestTypeAdapter;
import com.meltavex.estate.android.people.model.PeopleSelectRequestTypeInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.List;

public class LeadSelectRequestTypeFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    /**
     * Shared by showRequestTypes, which replaces it, and confirmSelection, which reads each
     * entry's matched flag.
     */
    private List<PeopleSelectRequestTypeInfo> requestTypes;

    private String selectedRequestStr;
    private boolean singleChoice;
    private PeopleSelectReuqestTypeAdapter adapter;
    private TextView doneButton;

    /**
     * isLoading is true only when there is no cached list to show. Both callbacks hide the loading
     * view, so a failed fetch does not leave the spinner up.
     */
    private void fetchRequestTypes(boolean isLoading) {
        if (isLoading) {
            showLoadingView();
        }
        ServiceProvider.listPropertyRequests(new INetResponseWrapper() {
            @Override
            public void onError(INetRequest iNetRequest, JsonValue jsonValue) {
                super.onError(iNetRequest, jsonValue);
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                    }
                });
            }

            @Override
            public void onSuccess(INetRequest iNetRequest, final JsonObject jsonObject) {
                runOnUiThreadIfAttached(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingView();
                        showRequestTypes(jsonObject);
                    }
                });
                // Saved after the UI update is posted, so the fresh response becomes the cached
                // copy shown first next time.
                JsonCache.saveJson("leadSelectProperty", jsonObject);
            }
        });
    }

    /**
     * Lists the response's request types; if "data" is missing, the current list and adapter are
     * left untouched.
     */
    private void showRequestTypes(JsonObject jsonObject) {
        JsonObject datajsonObject = jsonObject.getJsonObject("data");
        if (datajsonObject != null) {
            JsonArray propertyArray = datajsonObject.getJsonArray("property");
            // When the helper returns null, the earlier list and adapter stay in place.
            requestTypes = PeopleSelectRequestTypeInfo.listFromJsonArray(propertyArray, selectedRequestStr);
            if (requestTypes != null) {
                adapter = new PeopleSelectReuqestTypeAdapter(requestTypes, getHostActivity(), singleChoice);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * The cached branch calls showRequestTypes synchronously, so listView must already be set,
     * which onCreateView ensures before calling this.
     */
    private void loadRequestTypes() {
        JsonValue jsonValue = JsonCache.getCachedJson("leadSelectProperty");
        if (jsonValue != null) {
            // The cast holds because only JsonObject responses are saved under this key here.
            showRequestTypes((JsonObject) jsonValue);
            fetchRequestTypes(false);

        } else {
            fetchRequestTypes(true);
        }
    }


    /**
     * Example: matched types "A" and "C" give "A,C". When nothing is matched or the list was never
     * loaded, the result is an empty string.
     */
    private void confirmSelection() {
        // Comma-separated values of the selected request types
        StringBuffer data = new StringBuffer();
        // Counts matched entries so only the first is written without a leading comma.
        int pad = 0;
        if (requestTypes != null) {
            for (int i = 0; i < requestTypes.size(); i ++) {
                if (requestTypes.get(i).matched) {
                    if (pad == 0) {
                        data.append(requestTypes.get(i).type);
                    } else {
                        data.append(",");
                        data.append(requestTypes.get(i).type);
                    }
                    pad ++;
                }
            }
        }

        Intent result = new Intent();
        result.putExtra("data", data.toString());
        // The caller reads the joined string under "data".
        getHostActivity().setResult(Activity.RESULT_OK, result);
        getHostActivity().finish();
    }

    /**
     * Opens the picker in multi-choice mode.
     */
    public static void start(Context context, String selectedRequestStr, int requestCode) {
        startWithOptions(context, selectedRequestStr, false, requestCode);
    }


    /**
     * The bundle keys, including the "singleChooice" spelling, must match the ones onEnterCreated
     * reads.
     */
    public static void startWithOptions(Context context, String selectedRequestStr, boolean singleChooice, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("selected_request_str", selectedRequestStr);
        bundle.putBoolean("singleChooice", singleChooice);
        TerminalIAcitvity.launchPageForResult(context, LeadSelectRequestTypeFragment.class, bundle, requestCode);
    }

    @Override
    public View createTitleView(Context context, ViewGroup container) {
        final TextView view = TitleBarUtils.createLeftTextButton(context, "Done");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmSelection();
            }
        });
        this.doneButton = view;
        return view;
    }

    @Override
    public void onEnterCreated(Bundle bundle) {
        super.onEnterCreated(bundle);
        // Without arguments, selectedRequestStr stays null and singleChoice stays false.
        if (this.arguments != null) {
            this.selectedRequestStr = this.arguments.getString("selected_request_str");
            this.singleChoice = this.arguments.getBoolean("singleChooice");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The list view is looked up and the loading overlay added before loadRequestTypes, which
        // may fill the list at once from the cache.
        rootView = layoutInflater.inflate(R.layout.people_select_request_type_fragment_layout,null);
        listView = (ListView) rootView.findViewById(R.id.people_select_request_type_listview);
        showLoading((ViewGroup) rootView);
        setTitle("Property Type");
        loadRequestTypes();
        return rootView;
    }
}

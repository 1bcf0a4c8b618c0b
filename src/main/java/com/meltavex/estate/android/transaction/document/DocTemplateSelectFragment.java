/*
 * This is the first step of adding document templates to a transaction: it loads all template
 * categories into a list. Tapping one opens BuyDocTemplateFragment for that category's name and
 * type with request code 0. When that screen finishes with RESULT_OK, onActivityResult sets
 * RESULT_OK on this host activity and finishes it too, so both screens close and the result
 * reaches whoever called launch. transactionId arrives as an argument and is passed on unchanged.
 */
package com.meltavex.estate.android.transaction.document;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.templates.DocTemplateAdapter;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class DocTemplateSelectFragment extends BaseFragment {
    private View rootView;
    private ListView listView;
    DocTemplateAdapter adapter;
    private long transactionId;

    /**
     * Holds the parsed templates; addFromJson appends, so each load adds to what is already there.
     */
    DocTempletes templates = new DocTempletes();

    private void loadTemplates() {
        showLoadingView();
        ServiceProvider.listDocTemplates(new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                hideLoadingView();
                JsonObject obj = (JsonObject) value;
                if (Methods.noError(obj, true)) {
                    JsonObject status = obj.getJsonObject("status");
                    int code = (int) status.getNum("code");
                    String msg = status.getString("msg");
                    if (code == 0) {
                        JsonObject data = obj.getJsonObject("data");
                        JsonArray array = data.getJsonArray("templates");
                        templates.addFromJson(array);
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread because it changes the adapter's data.
                                adapter.setTemplates(templates.models);
                            }
                        });
                    } else {
                        Methods.showToast(msg, true);
                    }
                }
            }
        });
    }

    private void bindItemClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Name and type come from the adapter's own list at the tapped position, so the
                // adapter must already hold the templates. The request code 0 here must match the
                // check in onActivityResult.
                BuyDocTemplateFragment.launch(getHostActivity(), 0, transactionId, adapter.templates.get(position).name, adapter.templates.get(position).type);
            }
        });
    }

    private void initViews(View view) {
        setTitle("Select Template");
        listView = (ListView) view.findViewById(R.id.doc_templete_select_listview);
        adapter = new DocTemplateAdapter(getHostActivity());
        listView.setAdapter(adapter);
        bindItemClick();
        loadTemplates();
    }

    public static void launch(Context context, int requestcode, long transactionId) {
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", transactionId);
        TerminalIAcitvity.launchPageForResult(context, DocTemplateSelectFragment.class, bundle, requestcode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only the result of the BuyDocTemplateFragment request is passed on; cancelled or
            // other results leave this screen open.
            if (requestCode == 0) {
                getHostActivity().setResult(Activity.RESULT_OK);
                getHostActivity().finish();
            }
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // A missing transactionId leaves the field at 0, which is then sent to the next screen as
        // is.
        if (arguments.containsKey("transactionId")) {
            transactionId = arguments.getLong("transactionId");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_doc_templete_layout, null);
        showLoading((ViewGroup) rootView);
        initViews(rootView);
        return rootView;
    }
}

/*
 * A screen that lists the document templates of one type and lets the user tick several to add to
 * a transaction. launch passes transactionId, templateType and templateName as arguments, and
 * onEnterCreated copies them into fields before onCreateView builds the list. loadTemplates then
 * requests documents of that type and fills the adapter. The OK button sends the adapter's
 * comma-separated selected ids; on success the host activity finishes with RESULT_OK, which the
 * launching screen sees in onActivityResult.
 */
package com.meltavex.estate.android.transaction.document;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.view.CommonBigButton;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

public class BuyDocTemplateFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private ListView listView;
    DocTemplateListAdapter adapter;
    private CommonBigButton okButton;
    private int templateType;
    private long transactionId;
    private String templateName;

    /**
     * Parsed templates accumulate here; each loadTemplates response appends to the list rather
     * than replacing it.
     */
    DocTempleteLists templateLists = new DocTempleteLists();

    private void submitSelectedTemplates() {
        // With nothing ticked, no request is made: the button disabled in onClick is made
        // clickable again and a toast asks for a choice.
        if (TextUtils.isEmpty(adapter.getSelectedIdsText())) {
            okButton.setClickable(true);
            Methods.showToast(getHostResources().getString(R.string.you_should_choose_one_template_toast), true);
            return;
        }
        showLoadingView();
        ServiceProvider.addDocTemplate(transactionId, adapter.getSelectedIdsText(), new INetResponse() {
            @Override
            public void handleResult(INetRequest request, JsonValue value) {
                // Re-enables the button for every response, whatever the outcome, so the user can
                // try again after a failure.
                runOnUiThreadIfAttached(() -> okButton.setClickable(true));
                hideLoadingView();
                JsonObject obj = (JsonObject) value;
                if (Methods.noError(obj, true)) {
                    JsonObject status = obj.getJsonObject("status");
                    int code = (int) status.getNum("code");
                    String msg = status.getString("msg");
                    if (code == 0) {
                        // Status code 0 means the templates were added; the result is set before
                        // finish so the caller receives RESULT_OK. Other codes show the server
                        // message and keep the screen open.
                        getHostActivity().setResult(Activity.RESULT_OK);
                        getHostActivity().finish();
                    } else {
                        Methods.showToast(msg, true);
                    }
                }
            }
        });
    }

    private void loadTemplates() {
        showLoadingView();
        ServiceProvider.listDocTemplatesByType(templateType, new INetResponse() {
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
                        JsonArray array = data.getJsonArray("docs");
                        // Adapter changes are posted to the UI thread. setItems copies the list,
                        // so later appends to models change nothing on screen until setItems runs
                        // again.
                        templateLists.addFromJson(array);
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.setItems(templateLists.models);
                            }
                        });
                    } else {
                        Methods.showToast(msg, true);
                    }
                }
            }
        });
    }

    private void bindListeners() {
        okButton.setOnClickListener(this);
    }

    private void initViews(View view) {

        // templateName was set by onEnterCreated, which must run before onCreateView; without that
        // argument the title reads "null Template".
        setTitle(templateName + " Template");
        listView = (ListView) view.findViewById(R.id.buy_doc_templete_listview);
        adapter = new DocTemplateListAdapter(getHostActivity());
        listView.setAdapter(adapter);
        okButton = (CommonBigButton) view.findViewById(R.id.buy_doc_templete_ok_btn);
        bindListeners();
        // Loading starts only after adapter and okButton are assigned, so any response can use
        // them.
        loadTemplates();
    }

    public static void launch(final BaseActivity baseActivity, final int requestCode, final long transactionId, String templateName, final int templateType) {
        Bundle bundle = new Bundle();
        bundle.putLong("transactionId", transactionId);
        bundle.putInt("templateType", templateType);
        bundle.putString("templateName", templateName);
        TerminalIAcitvity.launchPageForResult(baseActivity, BuyDocTemplateFragment.class, bundle, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buy_doc_templete_ok_btn:
                // Disabling the button first stops a second tap from sending a duplicate request
                // while one is in flight; submitSelectedTemplates turns it back on.
                okButton.setClickable(false);
                submitSelectedTemplates();
                break;
        }
    }

    @Override
    public void onEnterCreated(Bundle savedInstanceState) {
        super.onEnterCreated(savedInstanceState);
        // Each argument is read only when present, so a missing key leaves its field at the
        // default of 0 or null.
        if (arguments.containsKey("templateType")) {
            templateType = arguments.getInt("templateType");
        }
        if (arguments.containsKey("transactionId")) {
            transactionId = arguments.getLong("transactionId");
        }
        if (arguments.containsKey("templateName")) {
            templateName = arguments.getString("templateName");
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bug_doc_templete_layout, null);
        showLoading((ViewGroup) rootView);
        initViews(rootView);
        return rootView;
    }
}

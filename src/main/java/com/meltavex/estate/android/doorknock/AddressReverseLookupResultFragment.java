/*
 * Result screen for reverse-lookup people. launch() packs all results and the preselected ones
 * into arguments and opens the page for a result. The view setup feeds both into the checkable
 * adapter. Every way out returns RESULT_OK with the currently checked items under "selectedData".
 * The convert button sets "isConvert" to true, while the title-bar back and the hardware back set
 * it to false.
 */
package com.meltavex.estate.android.doorknock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.doorknock.model.AddressReverseLookupInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import java.util.ArrayList;
import java.util.List;

public class AddressReverseLookupResultFragment extends BaseFragment {


    /**
     * Both lists are copied into ArrayLists because Bundle only stores parcelable lists of that
     * type; both must be non-null. The caller gets the result under the given request code.
     */
    public static void launch(Context context, List<AddressReverseLookupInfo> data, List<AddressReverseLookupInfo> selectedData, int requestCode) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("data", new ArrayList<>(data));
        args.putParcelableArrayList("selectedData", new ArrayList<>(selectedData));

        TerminalIAcitvity.launchPageForResult(context, AddressReverseLookupResultFragment.class, args, requestCode);
    }

    @Override
    public String getPageTitle() {
        return getHostActivity().getResources().getString(R.string.reverse_lookup_title);
    }

    @BindView(R.id.lv_reverse_lookup)
    RecyclerView lvReverseLookup;
    @BindView(R.id.btn_convert_to_lead)
    View btnConvertToLead;

    private AddressReverseLookupAdapter adapter;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_address_reverse_lookup, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Filled from the bundle built by launch(), so the "data" and "selectedData" keys must
        // match it.
        Bundle args = arguments;
        ArrayList<AddressReverseLookupInfo> data = args.getParcelableArrayList("data");

        ArrayList<AddressReverseLookupInfo> selectedData = args.getParcelableArrayList("selectedData");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getHostActivity(), RecyclerView.VERTICAL, false);
        lvReverseLookup.setLayoutManager(layoutManager);

        adapter = new AddressReverseLookupAdapter();
        lvReverseLookup.setAdapter(adapter);

        // Items are set before the selection. setSelectedItems iterates its list, so the
        // "selectedData" argument must be present.
        adapter.setItems(data);
        adapter.setSelectedItems(selectedData);

        btnConvertToLead.setOnClickListener((v) -> onConvertClicked(v));
    }

    private void onConvertClicked(View view) {
        List<AddressReverseLookupInfo> list = adapter.getSelectedItems();
        finishWithConvertedLeads(list);
    }

    @Override
    public View createLeftTitleView(Context context, ViewGroup parent) {
        View leftView = super.createLeftTitleView(context, parent);
        leftView.setOnClickListener((view) -> {
            onBackClicked(view);
        });
        return leftView;
    }

    private void onBackClicked(View view) {
        List<AddressReverseLookupInfo> list = adapter.getSelectedItems();
        finishWithResult(list, false);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Consumed by returning true, so the default back handling does not finish the page
        // without a result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            List<AddressReverseLookupInfo> list = adapter.getSelectedItems();
            finishWithResult(list, false);
            return true;
        }

        return super.onKeyEvent(keyCode, event);
    }

    private void finishWithConvertedLeads(List<AddressReverseLookupInfo> data) {
        finishWithResult(data, true);
    }

    /**
     * The result code is RESULT_OK even on back. The caller must use "isConvert" to tell
     * converting apart from just saving the checked items.
     */
    private void finishWithResult(List<AddressReverseLookupInfo> data, boolean isConvert) {
        Intent intent = new Intent();
        ArrayList<AddressReverseLookupInfo> list = new ArrayList<>(data);
        intent.putParcelableArrayListExtra("selectedData", list);
        intent.putExtra("isConvert", isConvert);
        getHostActivity().setResult(Activity.RESULT_OK, intent);
        getHostActivity().finish();
    }

}

package com.meltavex.estate.android.chime;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.ui.base.BaseActivity;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;

import java.util.ArrayList;
import java.util.List;

/**
 * Date filter of the lead and transaction reports. A preset range returns custom=false and its
 * filterTimeType (ReportDateType.type); the last row opens CustomDateFragment, whose custom, from and
 * to extras are handed back as they come.
 */
public class ChooseDateFragment extends BaseFragment {

    /** Report kinds: the transaction report also offers the whole period ("Total"). */
    public static final int TYPE_LEAD_REPORT = 0;
    public static final int TYPE_TRANSACTION_REPORT = 1;

    private static final int CODE_CUSTOM_DATE = 1;

    private final List<ReportDateType> dateTypes = new ArrayList<>();
    private int reportType;
    private long fromTime;
    private long toTime;

    public static void start(BaseActivity activity, int reportType, long fromTime, long toTime, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putInt("report_type", reportType);
        bundle.putLong("from_time", fromTime);
        bundle.putLong("to_time", toTime);
        TerminalIAcitvity.launchPageForResult(activity, ChooseDateFragment.class, bundle, requestCode);
    }

    @Override
    public String getPageTitle() {
        return getHostResources().getString(R.string.chime_choose_date_title);
    }

    @Override
    public void onEnterCreated(Bundle savedInstance) {
        super.onEnterCreated(savedInstance);
        reportType = arguments.getInt("report_type", TYPE_LEAD_REPORT);
        fromTime = arguments.getLong("from_time", 0);
        toTime = arguments.getLong("to_time", 0);
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        View root = inflater.inflate(R.layout.chime_choose_date_layout, container, false);
        ListView listView = (ListView) root.findViewById(R.id.date_list);
        List<String> rows = new ArrayList<>();
        for (ReportDateType type : ReportDateType.values()) {
            if (type == ReportDateType.Total && reportType != TYPE_TRANSACTION_REPORT) {
                continue;
            }
            dateTypes.add(type);
            rows.add(type.value);
        }
        rows.add(getHostResources().getString(R.string.custom));
        listView.setAdapter(new ArrayAdapter<>(getHostActivity(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < dateTypes.size()) {
                    Intent result = new Intent();
                    result.putExtra("custom", false);
                    result.putExtra("filterTimeType", dateTypes.get(position).type);
                    finishWith(result);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putLong("from_time", fromTime);
                    bundle.putLong("to_time", toTime);
                    TerminalIAcitvity.launchPageForResult(getHostActivity(), CustomDateFragment.class, bundle, CODE_CUSTOM_DATE);
                }
            }
        });
        return root;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_CUSTOM_DATE && resultCode == Activity.RESULT_OK && data != null) {
            finishWith(data);
        }
    }

    private void finishWith(Intent result) {
        getHostActivity().setResult(Activity.RESULT_OK, result);
        getHostActivity().finish();
    }
}

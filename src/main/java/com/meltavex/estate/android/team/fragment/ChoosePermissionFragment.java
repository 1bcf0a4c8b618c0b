/*
 * Lets the user pick team permissions from a list and hands the choice back to the caller. launch
 * packs the starting permissions into the fragment arguments under "permissions" and opens the
 * page for a result. onViewCreated decodes them into a ChoosePermissionListAdapter. The Done
 * button built in createTitleView returns the adapter's selection with RESULT_OK, encoded under
 * the same key.
 */
package com.meltavex.estate.android.team.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.team.adapter.ChoosePermissionListAdapter;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.ui.newui.TerminalIAcitvity;
import com.meltavex.estate.android.ui.newui.TitleBarUtils;

public class ChoosePermissionFragment extends BaseFragment {

    @BindView(R.id.rv)
    RecyclerView rvPermission;
    private ChoosePermissionListAdapter adapter;

    /**
     * Runs on Done. It encodes whatever the adapter reports as selected and sets it as an OK
     * result on the host activity, then finishes the host. The caller reads the result in
     * onActivityResult under the request code it passed to launch.
     */
    private void returnPermissions(View view) {
        Permission[] list = adapter.getSelectedPermissions();
        Intent intent = new Intent();
        intent.putExtra("permissions", Permission.encode(list));
        getHostActivity().setResult(Activity.RESULT_OK, intent);
        getHostActivity().finish();
    }

    public static void launch(Context context, Permission[] permissions, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("permissions", Permission.encode(permissions));
        TerminalIAcitvity.launchPageForResult(context, ChoosePermissionFragment.class, bundle, requestCode);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle("Permission");
        // Binding has to happen before rvPermission is used on the following lines, since this is
        // where that field is filled in.
        ButterKnife.bind(this, view);
        Permission[] permissions = Permission.decode(arguments.getString("permissions"));
        rvPermission.setLayoutManager(new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false));
        rvPermission.setHasFixedSize(true);
        adapter = new ChoosePermissionListAdapter(permissions);
        rvPermission.setAdapter(adapter);
    }

    @Override
    public View createTitleView(Context context, ViewGroup boundary) {
        TextView doneBtn = TitleBarUtils.createLeftTextButton(context, "Done");
        doneBtn.setOnClickListener(this::returnPermissions);
        return doneBtn;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_permission, container, false);
    }
}

/*
 * Final step of the add-member pager: a tappable text view opens a list dialog of role labels, and
 * the chosen label and role code are kept. MemberAddMemberMainFragment reads both back through
 * getSelectedRole and getRoleText when Done is pressed.
 */
package com.meltavex.estate.android.transaction.newmember.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.meltavex.estate.android.R;
import com.meltavex.estate.android.transaction.newmember.model.MemberInfo;
import com.meltavex.estate.android.ui.base.fragment.BaseFragment;
import com.meltavex.estate.android.view.EstateDialog;

public class MemberAddMebnerTypeRolelFragment extends BaseFragment {
    private View rootView;
    private TextView roleTv;
    private EstateDialog roleDialog;
    /**
     * -100 means no role has been picked yet; submitRole in the main fragment rejects exactly this
     * value.
     */
    private int selectedRole = -100;

    /**
     * 初始化角色选择dialog
     */
    private void initRoleDialog() {
        // The list leaves out EMPTY, so every list position is one lower than the matching
        // RoleType code.
        final String[] rolesArr = {
                MemberInfo.RoleType.SELLAGENT.SVALUE,
                MemberInfo.RoleType.BUYAGENT.SVALUE,
                MemberInfo.RoleType.BROKER.SVALUE,
                MemberInfo.RoleType.TC.SVALUE,
                MemberInfo.RoleType.BUYER.SVALUE,
                MemberInfo.RoleType.SELLER.SVALUE,
                MemberInfo.RoleType.OTHER.SVALUE};
        roleDialog = new EstateDialog.Builder(getHostActivity())
                .setItems(rolesArr, new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        roleTv.setText(rolesArr[position]);
                        // Adding one realigns the position with the RoleType codes. For example,
                        // tapping "Broker" at position 2 stores 3, which is BROKER.VALUE.
                        selectedRole = position + 1;
                    }
                })
                .create();
    }

    public int getSelectedRole() {
        return selectedRole;
    }

    /**
     * 获取角色信息
     */
    public String getRoleText() {
        // Returns whatever the view currently shows, so before any pick it is the layout's initial
        // text, not a role label.
        return roleTv.getText().toString();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {
        //keep the soft input hidden and pan the window
        getHostActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rootView = inflater.inflate(R.layout.member_add_member_add_role_fragment_layout, null);
        roleTv = (TextView) rootView.findViewById(R.id.add_member_add_role_tv);
        showTitleBar = false;
        // The dialog is built before the click listener is attached, so roleDialog is never null
        // when the text view is tapped.
        initRoleDialog();
        roleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleDialog.show();
            }
        });
        return rootView;
    }
}

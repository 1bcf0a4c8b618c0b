package com.meltavex.estate.im.team;

import android.content.Context;
import android.util.Log;

import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.uikit.common.ui.dialog.DialogMaker;
import com.meltavex.estate.uikit.common.util.log.LogUtil;

final class TeamCreateHelper$4 implements RequestCallback<CreateTeamResult> {
    /**
     * Must be set before the create request completes; every callback below reads it.
     */
    Context context;

    @Override
    public void onSuccess(CreateTeamResult result) {
        Log.i(TeamCreateHelper.TAG, "create team success, team id =" + result.getTeam().getId() + ", now begin to update property...");
        TeamCreateHelper.onCreateAdvancedTeamSuccess(context, result.getTeam());
    }

    @Override
    public void onFailed(int code) {
        DialogMaker.dismissProgressDialog();
        // 801 and 806 map to capacity messages; any other code is shown with its number appended.
        Methods.showToast(code == 801 ?
                        context.getString(R.string.over_team_member_capacity, 200) :
                        (code == 806 ? context.getString(R.string.over_team_capacity) :
                                context.getString(R.string.create_team_failed) + ", code=" + code),
                false);
        LogUtil.d(TeamCreateHelper.TAG, "create team error: " + code);
    }

    @Override
    public void onException(Throwable exception) {
        // Only dismisses the dialog; no toast is shown and the exception is not logged.
        DialogMaker.dismissProgressDialog();
    }
}

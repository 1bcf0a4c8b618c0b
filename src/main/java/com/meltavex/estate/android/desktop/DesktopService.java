/*
 * Ends a signed-in session and returns to the login screen. logout clears cookies, stops call
 * listening, its data handling and sync alarm, resets the stored number lead id and deletes the
 * lead phone rows. It then stops log uploads, clears the exit flag, cancels pending HTTP requests,
 * logs the account out through its DAO, removes notifications and starts LoginActivity. The
 * singleton is built with EstateApplication's context.
 */
package com.meltavex.estate.android.desktop;

import android.annotation.SuppressLint;
import android.content.Context;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.core.SettingManager;
import com.meltavex.estate.android.dialerlisten.DialerDataManager;
import com.meltavex.estate.android.dialerlisten.DialerListenManager;
import com.meltavex.estate.android.dialerlisten.SyncAlarmHelper;
import com.meltavex.estate.android.login.LoginActivity;
import com.meltavex.estate.android.notificationManager.NotificationHelper;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.android.utils.Variables;
import com.meltavex.estate.deprecate.dao.AccountDAO;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.log.UploadLogManager;
import com.meltavex.estate.deprecate.log.UploadNimLogAlarm;
import com.meltavex.estate.deprecate.model.LeadPhoneModel;
import com.meltavex.estate.deprecate.net.http.HttpProvider;

public class DesktopService {
    private static DesktopService instance;

    private Context context;

    private DesktopService(Context context) {
        this.context = context;
    }

    /**
     * synchronized so that first calls made at the same time still create only one instance.
     */
    public static synchronized DesktopService getInstance() {
        if(instance == null) {
            instance = new DesktopService(EstateApplication.getContext());
        }
        return instance;
    }

    private void resetVariables() {
        Variables.clearExitFlag();
    }

    private void stopDialerServices() {
        DialerListenManager.INSTANCE.stopListen();
        DialerDataManager.INSTANCE.stop();
        SyncAlarmHelper.cancelSync(EstateApplication.getContext());
        SettingManager.getInstance().setNumberLeadId(0);
        // A null selection deletes every row under the lead phone URI, not just one lead's rows.
        EstateApplication.getContext().getContentResolver().delete(LeadPhoneModel.getInstance().getUri(), null, null);
    }

    private void stopUploadLogs() {
        UploadLogManager.INSTANCE.stop();
        UploadNimLogAlarm.cancel(EstateApplication.getContext());
    }

    private void closeHttpConnections() {
        HttpProvider.getInstance().cancelAll();
    }

    private void clearNotifications() {
        NotificationHelper.getInstance().cancelAllNotifications();
    }

    @SuppressLint({"ApplySharedPref", "SdCardPath"})
    public void logout() {
        Methods.clearCookies(context);
        stopDialerServices();
        stopUploadLogs();
        resetVariables();
        closeHttpConnections();
        try {
            ((AccountDAO) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.ACCOUNT)).logOut(context);
        } catch (NotFoundDAOException e) {
            e.printStackTrace();
        }
        clearNotifications();
        LoginActivity.start(context);
    }
}

/*
 * Runs NotificationDao operations off the calling thread. Each method looks up the DAO through
 * DAOFactory and only prints NotFoundDAOException. loadHeaderInfo and saveNotifications report
 * back through listeners that run on the worker thread, not the UI thread. getMaxCurrentId starts
 * a thread but then blocks the caller until the query ends. Every other method starts an
 * independent thread, so two calls made one after another, such as clearAllNotifications then
 * saveNotifications, can reach the database in either order.
 */
package com.meltavex.estate.android.chime.communicationTab.notification;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.dao.NotificationDao;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotificationUtil {

    /**
     * dataListener runs on the new thread. If the DAO lookup fails, it is never called.
     */
    public static void loadHeaderInfo(final List<Integer> types, final NotificationFragment.AfterGetLocalHeaderData dataListener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    List<NotificationHeadInfo> localData = ((NotificationDao) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION)).getHeaderInfo(EstateApplication.getContext(), types);
                    dataListener.onHeadersLoaded(localData);
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * The FutureTask runs on its own thread, but get() blocks the caller until it finishes, so the
     * call is effectively synchronous. It returns 0 when the DAO is missing, no row comes back, or
     * the wait is interrupted or fails.
     */
    public static long getMaxCurrentId() {
        FutureTask<NotificationItem> dbTask = new FutureTask<NotificationItem>(new Callable<NotificationItem>() {

            @Override
            public NotificationItem call() {
                try {
                    return ((NotificationDao) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION)).getMaxCurrentId(EstateApplication.getContext());
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

        new Thread(dbTask).start();

        try {
            NotificationItem item = dbTask.get();
            if (item != null) {
                return item.notificationId;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Keeps at most 20 characters. A 25-character string becomes its first 20 characters plus
     * "..." (23 in total), while a string of 20 or fewer is returned unchanged. A null argument
     * throws.
     */
    public static String ellipsize(String str) {
        final int maxCount = 20;

        return str.length() > maxCount ? (str.substring(0, maxCount) + "...") : (str);
    }


    /**
     * The ids string is handed to the DAO as given, on a separate thread, with no completion
     * callback.
     */
    public static void deleteNotificationById(final String ids) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ((NotificationDao) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION)).deleteNotificationById(EstateApplication.getContext(), ids);
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    public static void clearAllNotifications() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ((NotificationDao) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION)).clearAll(EstateApplication.getContext());
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Clearing happens only when items is non-empty, so an empty list with clearTableData keeps
     * the existing rows. Clearing runs before the insert on the same thread, so new items are not
     * wiped.
     */
    public static void saveNotifications(final List<NotificationItem> items, final boolean clearTableData,
                                         final NotificationCommonUtil.AfterSaveToDBListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    NotificationDao dao = (NotificationDao) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION);

                    if (items != null && items.size() > 0) {
                        if (clearTableData) {
                            dao.clearAll(EstateApplication.getContext());
                        }
                        dao.insertNotifications(items, EstateApplication.getContext());
                    }

                    // Called even when nothing was saved. It is skipped only when the DAO lookup
                    // throws, so callers waiting on it get no signal in that case.
                    listener.onSaveFinished();

                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hands the item to the DAO's unread-update method on a background thread, without waiting for
     * or reporting completion.
     */
    public static void updateNotifiInfo(final NotificationItem item) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    ((NotificationDao) DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION)).updateNotificaitonUnreadById(EstateApplication.getContext(), item);
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}

/*
 * Static helpers that run work on the opportunities DAO on new threads. getMaxCurrentId starts its
 * read on another thread but blocks the caller until it gets the result. clearDb, deleteById and
 * saveItems return at once, and clearDb and saveItems call their listener on the worker thread. If
 * the DAO cannot be found, the error is printed and the listeners are not called.
 */
package com.meltavex.estate.android.chime.communicationTab.notification.opportunities;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationCommonUtil;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.dao.NotifiOpportunitiesDao;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotifiOpportunitiesUtil {

    /**
     * Returns the id of the row the DAO reports as the max. It returns 0 when the DAO is missing,
     * the table has no such row, or the wait is interrupted or fails.
     */
    public static long getMaxCurrentId() {
        FutureTask<NotifiOpportunitiesItem> task = new FutureTask<>(new Callable<NotifiOpportunitiesItem>() {

            @Override
            public NotifiOpportunitiesItem call() {
                try {
                    NotifiOpportunitiesDao dao = (NotifiOpportunitiesDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.NOTIFICATION_OPPORTUNITIES);
                    return dao.getMaxCurrentId(EstateApplication.getContext());
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        });

        new Thread(task).start();
        try {
            // task.get() blocks the calling thread until the worker's read is done.
            NotifiOpportunitiesItem item = task.get();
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
     * The listener may be null. It runs on the worker thread only after clearAll returns.
     */
    public static void clearDb(final NotificationCommonUtil.AfterClearDBListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    NotifiOpportunitiesDao dao = (NotifiOpportunitiesDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.NOTIFICATION_OPPORTUNITIES);
                    dao.clearAll(EstateApplication.getContext());
                    if(listener != null){
                        listener.onClearFinished();
                    }
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fire and forget: nothing reports when the row has been deleted.
     */
    public static void deleteById(final String notificationID) {
        new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    NotifiOpportunitiesDao dao = (NotifiOpportunitiesDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.NOTIFICATION_OPPORTUNITIES);
                    dao.deleteOpportunitiesNotificationById(EstateApplication.getContext(), notificationID);
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The listener must not be null, because it is called without a check. It runs whenever the
     * DAO is found, even when nothing was inserted.
     */
    public static void saveItems(final List<NotifiOpportunitiesItem> items, final boolean isDelete, final NotificationCommonUtil.AfterSaveToDBListener listener){
        new Thread(new Runnable() {

            @Override
            public void run() {

                try{
                    NotifiOpportunitiesDao dao = (NotifiOpportunitiesDao) DAOFactory.getInstance()
                            .getDAO(DAOFactory.DAOTYPE.NOTIFICATION_OPPORTUNITIES);
                    // The table is cleared only when there are items to insert. An empty page with
                    // isDelete set leaves the cached rows in place.
                    if (items != null && items.size() > 0) {
                        if (isDelete) {
                            dao.clearAll(EstateApplication.getContext());
                        }
                        dao.insertNotificationOpportunities(items, EstateApplication.getContext());
                    }
                    listener.onSaveFinished();
                } catch (NotFoundDAOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}

/*
 * Static helpers over the task-reminder DAO, each of which looks up the DAO through DAOFactory and
 * does its database work on a new thread. getMaxId blocks its caller until that thread returns.
 * The save, clear and delete helpers return at once and report completion through listeners on the
 * worker thread. A missing DAO is only printed, and no listener is called in that case.
 */
package com.meltavex.estate.android.chime.communicationTab.notification.taskReminder;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.chime.communicationTab.notification.NotificationCommonUtil;
import com.meltavex.estate.deprecate.dao.DAOFactory;
import com.meltavex.estate.deprecate.dao.NotFoundDAOException;
import com.meltavex.estate.deprecate.dao.NotifiTaskReminderDao;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NotifiTaskReminderUtil {
	/**
	 * 获取数据库内最大的提醒Id
	 */
	public static long getMaxId() {
		// Returned unchanged, as 0, when there is no row, the DAO is missing, or the wait fails.
		long maxMsgId = 0l;

		FutureTask<NotifiTaskReminderItem> futureTask = new FutureTask<NotifiTaskReminderItem>(
				new Callable<NotifiTaskReminderItem>() {
					public NotifiTaskReminderItem call() {
						NotifiTaskReminderItem edmListTemp = null;
						try {
							edmListTemp = ((NotifiTaskReminderDao) DAOFactory
									.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION_TASK_REMINDER))
									.getMaxCurrentId(EstateApplication.getContext());
						} catch (NotFoundDAOException e) {
							e.printStackTrace();
						}
						return edmListTemp;
					};
				});
		new Thread(futureTask).start();
		NotifiTaskReminderItem item = null;
		try {
			// Blocks the calling thread, including the UI thread, until the query finishes.
			item = futureTask.get();

			if (item != null) {
				maxMsgId = item.id;
			} else {
				return maxMsgId;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}

		return maxMsgId;
	}
	
	public static void saveToDatabase(final List<NotifiTaskReminderItem> reminders,final boolean isDeleteCache,
			               final NotificationCommonUtil.AfterSaveToDBListener listener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					NotifiTaskReminderDao dao = (NotifiTaskReminderDao)DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION_TASK_REMINDER);
					// The table is emptied only when there are new rows to insert, so a clear is
					// always followed by an insert.
					if(reminders != null && reminders.size() > 0) {
                        if(isDeleteCache){
                        	dao.clearAll(EstateApplication.getContext());
                        }
						dao.insertNotificationTaskReminders(reminders,EstateApplication.getContext());
					}
					// Called even for an empty list, so the caller's UI refresh still runs. It is
					// skipped when the DAO lookup throws.
					listener.onSaveFinished();
				} catch (NotFoundDAOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public static void clearDatabase(final NotificationCommonUtil.AfterClearDBListener listener){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					NotifiTaskReminderDao dao = (NotifiTaskReminderDao)DAOFactory.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION_TASK_REMINDER);
					dao.clearAll(EstateApplication.getContext());
					
					// Unlike saveToDatabase, this helper accepts a null listener.
					if(listener != null) {
						listener.onClearFinished();
					}
				} catch (NotFoundDAOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Fire-and-forget: nothing reports when the row is gone or if the DAO is missing.
	 */
	public static void deleteById(final String id){
			new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					NotifiTaskReminderDao	dao = ((NotifiTaskReminderDao) DAOFactory
							.getInstance().getDAO(DAOFactory.DAOTYPE.NOTIFICATION_TASK_REMINDER));
					dao.deleteTaskReminderNotificationById(EstateApplication.getContext(), id);
				} catch (NotFoundDAOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		
	}
}

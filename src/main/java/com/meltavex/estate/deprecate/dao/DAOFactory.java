/*
 * Holds one shared instance of each registered DAO in a map keyed by DAOTYPE, built once when the
 * class loads. Callers reach the factory through getInstance and look up a DAO with getDAO, which
 * throws NotFoundDAOException for any type that has no entry.
 */
package com.meltavex.estate.deprecate.dao;

import com.meltavex.estate.deprecate.statisticsLog.StatisticsDAO;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据访问工厂
 */
public final class DAOFactory {

	/**
	 * 数据访问对象类型
	 */
	public enum DAOTYPE {
		/**
		 * registorDAO adds no entry for HOME, FAVORITE, FAVORITEFRIENDS, MESSAGES, CHAT,
		 * QUEUE_ADD_BLOG, SIMI_LEARN or DIYEMOTION, so getDAO throws for those unless mDaoMap is
		 * filled from outside.
		 */
		ACCOUNT,
		HOME,
		FAVORITE,
		FAVORITEFRIENDS,
		MESSAGES,
		CHAT,
		ERROR_MESSAGE,
		READVOICE,
		MINIPUBLISHERDRAFT,
		STATISTICS, 
		QUEUE_ADD_BLOG,
		SIMI_LEARN,
		DIYEMOTION,
		
		PEOPLEGROUP,
		
		VIRTUALMESSAGE,
		LEADPHONE,
		NOTIFICATION,
		NOTIFICATION_TASK_REMINDER,
		NOTIFICATION_OPPORTUNITIES
	}

	/**
	 * Created eagerly during class initialization, so every DAO exists before the first
	 * getInstance call returns.
	 */
	private static DAOFactory instance = new DAOFactory();

	public static DAOFactory getInstance() {
		return instance;
	}

	/**
	 * registorDAO can use mDaoMap here because instance field initializers run before the
	 * constructor body, even though the field is declared further down.
	 */
	private DAOFactory() {
		registorDAO();
	}

	public Map<DAOTYPE, DAO> mDaoMap = new HashMap<DAOTYPE, DAO>();

	/**
	 * Returns the same shared object on every call for a given type, and reports a missing entry
	 * by throwing rather than returning null.
	 */
	public DAO getDAO(final DAOTYPE type) throws NotFoundDAOException {
		DAO ret = mDaoMap.get(type);
		if (null == ret) {
			throw new NotFoundDAOException(type);
		}
		return ret;
	}

	/**
	 * 工厂注册数据访问对象类<br>
	 */
	void registorDAO() {
		// Each put replaces any earlier entry for the same key, so each type maps to exactly one
		// DAO.
		mDaoMap.put(DAOTYPE.ACCOUNT, new AccountDAO());
		mDaoMap.put(DAOTYPE.ERROR_MESSAGE, new ErrorMessageDAO());
		mDaoMap.put(DAOTYPE.READVOICE, new ReadVoiceDAO());
		mDaoMap.put(DAOTYPE.MINIPUBLISHERDRAFT, new MiniPublisherDraftDAO());
		mDaoMap.put(DAOTYPE.STATISTICS, new StatisticsDAO());
		
		//联系人
		mDaoMap.put(DAOTYPE.PEOPLEGROUP, new PipeLineStageDao());
		
		//虚拟站内信
		mDaoMap.put(DAOTYPE.VIRTUALMESSAGE, new VirtualMessageDao());
		//电话录音
		mDaoMap.put(DAOTYPE.LEADPHONE, new LeadPhoneDAO());
		//消息聚合箱
		mDaoMap.put(DAOTYPE.NOTIFICATION, new NotificationDao());
		mDaoMap.put(DAOTYPE.NOTIFICATION_TASK_REMINDER, new NotifiTaskReminderDao());
		mDaoMap.put(DAOTYPE.NOTIFICATION_OPPORTUNITIES, new NotifiOpportunitiesDao());
	}
}

/*
 * Stores JSON values and plain strings as files in the app cache, one directory per user, each
 * file keyed by a registered type name and an optional id. The static get and save methods share
 * one lazily created instance. On first use, that instance scans the user's cache directory,
 * rebuilds each type's file list from what it finds, and deletes files that match no registered
 * type. A save builds the file name from the current user id, type and id, registers the file
 * through addCacheFile, then overwrites it with UTF-8 bytes. A read finds that name in the type's
 * list and decodes the file. I/O and parse failures are caught and printed, so callers get null or
 * false instead of an exception.
 */
package com.meltavex.estate.android.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.utils.json.JsonParser;
import com.meltavex.estate.utils.json.JsonValue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Json对象本地缓存实现
 */
@SuppressWarnings("all")
 public class JsonCache {

	/**
	 * Type names used both as keys of itemInfos and as the type part of cache file names; each of
	 * these constants is registered in the static block below.
	 */
	public static class JASONCACHETYPE {
		public static String transactionProperType = "TransactionProperType";
		public static String transactionType = "TransactionType";
		public static String stateData = "StateData";
		public static String transactionList = "TransactionList";
		public static String transactionMembersList = "TransactionMembersList";
		public static String transactionDocumentsList = "TransactionDocumentsList";
		public static String transactionTaskList = "TransactionTaskList";
		public static String todayTaskList = "TodayTaskList";
		public static String upcomingTaskList = "UpcomingTaskList";
		public static String leadTaskList = "LeadTaskList";
		public static String newLeadList = "NewleadList";
		public static String newLeadFragment = "NewLeadFragment";
		public static String communicationList = "CommunicationList";
		public static String peopleLeadList = "PeopleLeadList";
		public static String chatSearchLeadList = "ChatSearchLeadList";

		/**
		 * 代理人详情 最新线索
		 */
		public static String memberNewLead = "MemberNewLead";
		
		public static String memberAllNewLead="MemberAllNewLead";
	}

	/**
	 * maxCount is the number of files a type keeps; a value above 1 also gives the type its own
	 * subdirectory in getCacheDirForType.
	 */
	static class BaseJasonItemInfo {
		public BaseJasonItemInfo(int cnt) {
			this.maxCount = cnt;
		}

		int maxCount;
	}

	/**
	 * fileList holds absolute paths of this type's cache files, filled from disk by initialize and
	 * by addCacheFile for each newly created file; findCachedFile searches it by file name.
	 */
	static class JasonItemInfo extends BaseJasonItemInfo {
		public JasonItemInfo(int cnt) {
			super(cnt);
		}

		ArrayList<String> fileList = new ArrayList<String>();
	}

	/**
	 * Registry of cacheable types. A read of a type missing here returns null from findCachedFile,
	 * and a save of it throws inside addCacheFile, which the public save methods catch, so nothing
	 * is stored.
	 */
	public static Map<String, JasonItemInfo> itemInfos = new HashMap<String, JsonCache.JasonItemInfo>();
	static {
		itemInfos.put(JASONCACHETYPE.transactionProperType, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.stateData, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.transactionType, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.transactionList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.transactionMembersList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.transactionDocumentsList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.transactionTaskList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.todayTaskList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.upcomingTaskList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.leadTaskList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.newLeadList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.peopleLeadList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.chatSearchLeadList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.newLeadFragment, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.communicationList, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.memberNewLead, new JasonItemInfo(1));
		itemInfos.put(JASONCACHETYPE.memberAllNewLead, new JasonItemInfo(1));
		itemInfos.put("ChimeAppointments", new JasonItemInfo(1));
		itemInfos.put("ChimeFollowUpsList", new JasonItemInfo(1));
		itemInfos.put("TaskApptList", new JasonItemInfo(1));
		itemInfos.put("ShowingRequestList", new JasonItemInfo(1));

		// LeadDetail
		itemInfos.put("LeadDetailInfo", new JasonItemInfo(1));
		itemInfos.put("LeadTimeLineLeadInfo", new JasonItemInfo(1));

		// LeadSelect
		itemInfos.put("leadSelectGroup", new JasonItemInfo(1));
		itemInfos.put("leadSelectProperty", new JasonItemInfo(1));
		itemInfos.put("leadPipelineList", new JasonItemInfo(1));
		itemInfos.put("leadAssignToList", new JasonItemInfo(1));
		itemInfos.put("leadLenderList", new JasonItemInfo(1));
		itemInfos.put("leadActionPlanList", new JasonItemInfo(1));
		itemInfos.put("citySelectList", new JasonItemInfo(1));

		itemInfos.put("PipeLineStages", new JasonItemInfo(1));
		itemInfos.put("TeamMemberList", new JasonItemInfo(1));
		itemInfos.put("LenderMemberList", new JasonItemInfo(1));
		itemInfos.put("TeamMemberDetail", new JasonItemInfo(1));
		itemInfos.put("ActiveTeamMemberList", new JasonItemInfo(1));
		itemInfos.put("ActivitiesData", new JasonItemInfo(1));
		itemInfos.put("OpenHouseData", new JasonItemInfo(1));
		itemInfos.put("leadReportList", new JasonItemInfo(1));
		itemInfos.put("reportChooseRemember", new JasonItemInfo(1));
		
		itemInfos.put("UpcomingAppointments", new JasonItemInfo(1));
		itemInfos.put("OverdueAppointments", new JasonItemInfo(1));
		itemInfos.put("dripCampaign", new JasonItemInfo(1));
		itemInfos.put("dripTeamTemplate", new JasonItemInfo(1));
		itemInfos.put("dripMyTemplate", new JasonItemInfo(1));
		itemInfos.put("leadSmartPlan", new JasonItemInfo(1));
		itemInfos.put("smart_plan_team_template", new JasonItemInfo(1));
		itemInfos.put("smart_plan_my_template", new JasonItemInfo(1));
		itemInfos.put("smart_plan_office_template", new JasonItemInfo(1));
		itemInfos.put("smart_plan_step_list", new JasonItemInfo(1));

		itemInfos.put("leadFilterSavedFilter", new JasonItemInfo(1));
		itemInfos.put("filterAgent", new JasonItemInfo(1));
		itemInfos.put("filterAssigneeRole", new JasonItemInfo(1));
		itemInfos.put("filterTag", new JasonItemInfo(1));
		itemInfos.put("filterSmartPlan", new JasonItemInfo(1));
		itemInfos.put("filterLender", new JasonItemInfo(1));
		itemInfos.put("leadSource", new JasonItemInfo(1));
		itemInfos.put("activitiesLead", new JasonItemInfo(1));

		itemInfos.put("EmailPublicTemplate", new JasonItemInfo(1));
		itemInfos.put("EmailPrivateTemplate", new JasonItemInfo(1));
		itemInfos.put("AlertEmailFragmentdata", new JasonItemInfo(1));
		itemInfos.put("AlertFragmentdata", new JasonItemInfo(1));
		itemInfos.put("WelcomeTextData", new JasonItemInfo(1));
		itemInfos.put("textTemplate", new JasonItemInfo(1));

		itemInfos.put("dripList", new JasonItemInfo(1));
		itemInfos.put("actionPlan", new JasonItemInfo(1));
		itemInfos.put("leadDocs", new JasonItemInfo(1));
		itemInfos.put("leadTag", new JasonItemInfo(1));

		itemInfos.put("peopleGroup", new JasonItemInfo(1));

		itemInfos.put("MessageTag", new JasonItemInfo(1));

		itemInfos.put("teamRoleType", new JasonItemInfo(1));
		itemInfos.put("chatSearchTeamMember", new JasonItemInfo(1));

		// Lead Notes Logs
		itemInfos.put("leadDetailNotesLogsPreview", new JasonItemInfo(1));
		itemInfos.put("leadDetailNotesLogs", new JasonItemInfo(1));

		// Alert Fragment Market
		itemInfos.put("AlertFragmentMarket", new JasonItemInfo(1));

		// Lead Todo Info
		itemInfos.put("LeadTodoInfos", new JasonItemInfo(1));

		// dialer
		itemInfos.put("dialerCallListList", new JasonItemInfo(1));
		itemInfos.put(" smartCallList", new JasonItemInfo(1));
		itemInfos.put("dialerCallListReport", new JasonItemInfo(1));
		itemInfos.put("dialerCallListDetail", new JasonItemInfo(1));
		itemInfos.put("dialerCallListDashboard", new JasonItemInfo(1));
		itemInfos.put("dialerAchivedList", new JasonItemInfo(1));
		itemInfos.put("dialerWorkingHours", new JasonItemInfo(1));
		itemInfos.put("dialerCallHistory", new JasonItemInfo(1));
		itemInfos.put("timeFrameList", new JasonItemInfo(1));
		itemInfos.put("dialerSmartCallLeadListDetail", new JasonItemInfo(1));
		itemInfos.put("dialerSmartCallDashBoardDetail", new JasonItemInfo(1));

		// addpartner
		itemInfos.put("agentPartnerList", new JasonItemInfo(1));
		itemInfos.put("agentPartnerTeamMemberList", new JasonItemInfo(1));

		// leadSubscript
		itemInfos.put("leadEmailSubscribeState", new JasonItemInfo(1));

		// DoorKnock
		itemInfos.put("door_knock_count", new JasonItemInfo(1));
		itemInfos.put("door_knock_lead_list", new JasonItemInfo(1));
		itemInfos.put("lead_property", new JasonItemInfo(1));
	}

	/**
	 * Joins user id, type and id in file names. initialize reads the type as the longest
	 * registered type that follows the first separator.
	 */
	private String nameSeparator = "_";
	/**
	 * Created and initialized once, by getInstance.
	 */
	private static JsonCache instance = null;

	/**
	 * Uses the external app cache when external storage is mounted and that directory is
	 * available, otherwise the internal cache, and returns null only when both are null. The user
	 * id is read on each call, so for user 42 the result is the chosen cache directory plus
	 * JasonFileCache/42.
	 */
	private String getCacheRootDir() {
		Context ctx = EstateApplication.getContext();
		File extCache = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			extCache = ctx.getExternalCacheDir();
		}
		File intCache = ctx.getCacheDir();

		if (extCache == null) {
			extCache = intCache;
			if (extCache == null) {
				return null;
			}
		}
		return extCache + File.separator + "JasonFileCache" + File.separator
				+ ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId();
	}

	/**
	 * Returns the root unchanged for an unregistered type and for any type whose maxCount is 1.
	 */
	private String getCacheDirForType(String type) {
		String path = getCacheRootDir();
		if (path == null) {
			return null;
		}
		BaseJasonItemInfo base = itemInfos.get(type);
		if (base != null && base.maxCount > 1) {
			path += File.separator + type;
		}
		return path;
	}

	/**
	 * A null or empty uniqueStr both leave out the id part, so getCachedJson(type) and
	 * getCachedJsonById(type, "") address the same file. Example: user 42, type leadTag, id 7
	 * gives 42_leadTag_7; with no id it gives 42_leadTag.
	 */
	private String buildFilePrefix(String type, String uniqueStr) {
		String prefix = null;
		if (uniqueStr != null && !TextUtils.isEmpty(uniqueStr)) {
			prefix = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + nameSeparator + type
					+ nameSeparator + uniqueStr;
		} else {
			prefix = ModuleProvider.getInstance().getUserRepo().getCurrentUser().getUserId() + nameSeparator + type;
		}
		return prefix;
	}

	/**
	 * The separator before .txt yields names such as 42_leadTag_7_.txt or 42_leadTag_.txt;
	 * findTypeForFileName and findCachedFile both rely on that trailing separator.
	 */
	private String buildFilePath(String type, String uniqueStr) {
		String path = getCacheDirForType(type);
		if (path == null) {
			return null;
		}

		String prefix = buildFilePrefix(type, uniqueStr);
		String fileName = prefix + nameSeparator + ".txt";
		return path + File.separator + fileName;
	}

	/**
	 * Makes filePath the cache file for this type and id. It deletes older files with the same
	 * name, trims the list, then creates an empty file. It returns true only if the file was
	 * newly created. If the file already exists it returns false and the list is unchanged, but
	 * callers still write into that existing file.
	 */
	private boolean addCacheFile(String type, String uniqueStr,
			String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		String cacheDir = getCacheDirForType(type);
		if (cacheDir == null) {
			return false;
		}

		// Creates the directory so that createNewFile below has an existing parent.
		File dir = new File(cacheDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		JasonItemInfo info = itemInfos.get(type);
		// delete old cache files with the same name.
		String prefix = new File(filePath).getName();
		for (int i = 0; i < info.fileList.size(); i++) {
			String path = info.fileList.get(i);
			File f = new File(path);
			String fileName = f.getName();
			if (fileName.startsWith(prefix)) {
				if (f.exists()) {
					if (f.delete()) {
						info.fileList.remove(path);
					}
				}
			}
		}
		// delete more files while the list is still at its maximum size.
		int fileCnt = info.fileList.size();
		// Only files matching the same name are deleted here. With maxCount 1, files of the same
		// type under other ids remain on disk and in the list.
		if (info.fileList != null && fileCnt >= info.maxCount) {
			// fileCnt drops only on a successful delete, and the loop stops once it falls below
			// maxCount; with maxCount 1 that is after the first deleted file.
			for (int i = 0; i < info.fileList.size(); i++) {
				if (fileCnt < info.maxCount) {
					break;
				}
				String path = info.fileList.get(i);
				File f = new File(path);
				String fileName = f.getName();
				if (fileName.startsWith(prefix)) {
					if (f.exists()) {
						if (f.delete()) {
							info.fileList.remove(path);
							fileCnt--;
						}
					}
				}
			}
		}

		// createNewFile returns false when the file already exists, and only a created file is
		// appended, so a path is not listed twice by this method.
		File f = new File(filePath);
		boolean ok = false;
		try {
			ok = f.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ok) {
			info.fileList.add(filePath);
		}

		// put the new item info into collection.
		itemInfos.put(type, info);
		return ok;
	}

	// Rebuild the cached file lists from the files on disk and
	// delete invalid files.
	private void initialize() {
		Log.d("cache_dev", "JasonFileUtil::initialize-----start");
		// The root includes the user id current at this moment, so only that user's files are
		// scanned.
		String rootPath = getCacheRootDir();
		if (rootPath == null) {
			return;
		}
		File root = new File(rootPath);
		if (!root.exists()) {
			return;
		}
		if (!root.isDirectory()) {
			return;
		}
		File[] list = null;
		try {
			list = root.listFiles();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null || list.length == 0) {
			return;
		}

		for (File child : list) {
			if (child == null) {
				continue;
			}
			if (!child.exists()) {
				continue;
			}
			String fileName = child.getName();
			if (fileName == null) {
				continue;
			}
			// A subdirectory is treated as a type folder named exactly after its type; a folder
			// with an unregistered name is emptied and then deleted.
			if (child.isDirectory()) {
				String type = fileName;
				JasonItemInfo info = itemInfos.get(type);
				// Without an id the prefix is userId_type, so every file of this user and type in
				// the folder is listed and every other file in it is deleted.
				String prefix = buildFilePrefix(type, null);
				File[] cacheFiles = null;
				try {
					cacheFiles = child.listFiles();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (cacheFiles == null) {
					continue;
				}
				if (info != null) {
					if (info.fileList == null) {
						info.fileList = new ArrayList<String>();
					}
					for (File subChild : cacheFiles) {
						if (subChild == null) {
							continue;
						}
						if (!subChild.exists()) {
							continue;
						}
						if (subChild.getName() == null) {
							continue;
						}
						if (subChild.getName().startsWith(prefix)) {
							String jsonFilePath = subChild.getAbsolutePath();
							info.fileList.add(jsonFilePath);
						} else {
							subChild.delete();
						}
					}
					// When more files were found than maxCount allows, trimming starts at the
					// front of the list and stops at the first file that is missing or cannot be
					// deleted.
					if (info.fileList.size() > info.maxCount) {
						for (int i = 0; i < info.fileList.size(); i++) {
							File fileForDelete = new File(info.fileList.get(i));
							if (fileForDelete.exists()
									&& fileForDelete.delete()) {
								info.fileList.remove(i);
							} else {
								break;
							}
						}
					}
					itemInfos.put(type, info);
				} else {
					for (File subChild : cacheFiles) {
						if (subChild == null) {
							continue;
						}
						if (!subChild.exists()) {
							continue;
						}
						subChild.delete();
					}
					if (child.exists()) {
						child.delete();
					}
				}
			} else {
				// Any exception raised while handling one file is printed, and the scan moves on
				// to the next entry.
				try {
					// For example, "42_leadTag_7_.txt" starts with "42_leadTag_", so the type is
					// "leadTag", the longest registered match. A name with no separator is deleted.
					String[] subStr = fileName.split(nameSeparator);
					if (subStr == null || subStr.length < 2) {
						if (child.exists()) {
							child.delete();
						}
						continue;
					}
					// Null when no registered type fits the name; such a file is deleted in the
					// else branch below.
					String type = findTypeForFileName(fileName);
					JasonItemInfo info = itemInfos.get(type);
					if (info != null) {
						String prefix = buildFilePrefix(type, null);
						if (prefix != null) {
							// findTypeForFileName already required this prefix plus a separator,
							// so a file that reaches this check passes it and is added to the
							// list.
							if (fileName.startsWith(prefix)) {
								if (info.fileList == null) {
									info.fileList = new ArrayList<String>();
								}
								String jsonFilePath = child.getAbsolutePath();
								info.fileList.add(jsonFilePath);
								itemInfos.put(type, info);
							} else {
								if (child.exists()) {
									child.delete();
									continue;
								}
							}
						}
					} else {
						if (child.exists()) {
							child.delete();
							continue;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("cache_dev", "JasonFileUtil::initialize------end");
	}

	/**
	 * Checks every registered key and keeps the longest one for which the name starts with
	 * userId_key_. Two different matching keys cannot share a length, since both would then be the
	 * same leading text, so the result does not depend on HashMap iteration order. Returns null
	 * when no key matches.
	 */
	private String findTypeForFileName(String fileName) {
		String found = null;
		for (String key : itemInfos.keySet()) {
			if (fileName.startsWith(buildFilePrefix(key, null) + nameSeparator)
					&& (found == null || key.length() > found.length())) {
				found = key;
			}
		}
		return found;
	}

	/**
	 * Returns the first listed path whose file name is the one built for this type and id.
	 */
	private String findCachedFile(String type, String uniqueStr) {
		JasonItemInfo info = itemInfos.get(type);
		String prefix = buildFilePrefix(type, uniqueStr);
		if (info != null && info.fileList != null) {
			for (int i = 0; i < info.fileList.size(); i++) {
				String path = info.fileList.get(i);
				if (new File(path).getName().equals(prefix + nameSeparator + ".txt")) {
					return info.fileList.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * This method and the public static methods all lock the class. Creation and the disk scan in
	 * initialize happen once per process, on the first call, and use the user current then.
	 */
	private synchronized static JsonCache getInstance() {
		if (instance == null) {
			instance = new JsonCache();
			instance.initialize();
		}
		return instance;
	}

	/**
	 * 获取缓存的Json数据
	 * 
	 * @param type
	 *            需要获取Json数据的类型
	 * @return 若存在，为该类型Json数据，否则为null
	 */
	public synchronized static JsonValue getCachedJson(String type) {
		// The empty id means no id part, so for user 42 and type leadTag this reads
		// 42_leadTag_.txt.
		return getCachedJsonById(type, "");
	}

	/**
	 * 获取缓存的Json数据
	 * 
	 * @param type
	 *            需要获取Json数据的类型
	 * @param id
	 *            若需要获取的Json数据包含除type外的其他唯一标志，需要在这里输入以标识对应的Json数据
	 * @return 若存在，为该类型Json数据，否则为null
	 */
	public synchronized static JsonValue getCachedJsonById(String type,
			String id) {
		// Any failure, OutOfMemoryError included, ends in a null result instead of an exception.
		JsonValue result = null;

		try {
			JsonCache instance = getInstance();
			if (instance != null) {
				result = instance.readJsonFromFile(type, id);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 获取缓存的String数据
	 * 
	 * @param type
	 *            需要获取String数据的类型
	 * @return 若存在，为该类型String数据，否则为null
	 */
	public synchronized static String getCachedString(String type) {
		return getCachedStringById(type, "");
	}

	/**
	 * 获取缓存的String数据
	 * 
	 * @param type
	 *            需要获取String数据的类型
	 * @param id
	 *            若需要获取的String数据包含除type外的其他唯一标志，需要在这里输入以标识对应的String数据
	 * @return 若存在，为该类型String数据，否则为null
	 */
	public synchronized static String getCachedStringById(String type, String id) {
		// Null when the type is empty, unregistered, or has no listed file; otherwise the file's
		// bytes decoded as UTF-8.
		String result = null;

		try {
			JsonCache instance = getInstance();
			if (instance != null) {
				result = instance.readStringFromFile(type, id);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 保存Json数据
	 * 
	 * @param type
	 *            需要保存Json数据的类型
	 * @param jason
	 *            需要保存的Json对象
	 */
	public synchronized static void saveJson(String type, JsonValue jason) {
		// Writes the same file that getCachedJson(type) reads.
		saveJsonById(type, "", jason);
	}

	/**
	 * 保存Json数据
	 * 
	 * @param type
	 *            需要保存Json数据的类型
	 * @param id
	 *            若需要保存的Json数据包含除type外的其他唯一标志，需要在这里输入以标识对应的Json数据
	 * @param jason
	 *            需要保存的Json对象
	 */
	public synchronized static void saveJsonById(String type, String id,
			JsonValue jason) {
		// Failures are printed and not reported, so callers cannot tell whether the value was
		// written.
		try {
			JsonCache instance = getInstance();
			if (instance != null) {
				instance.writeJsonToFile(type, id, jason);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存String数据
	 * 
	 * @param type
	 *            需要保存String数据的类型
	 * @param str
	 *            需要保存的String
	 * @return 是否保存成功
	 */
	public synchronized static boolean saveString(String type, String str) {
		return saveStringById(type, "", str);
	}

	/**
	 * 保存String数据
	 * 
	 * @param type
	 *            需要保存String数据的类型
	 * @param id
	 *            若需要保存的String数据包含除type外的其他唯一标志，需要在这里输入以标识对应的String数据
	 * @param str
	 *            需要保存的String
	 * @return 是否保存成功
	 */
	public synchronized static boolean saveStringById(String type, String id,
			String str) {
		// True only when writeStringToFile both wrote and flushed the bytes.
		boolean succeed = false;
		try {
			JsonCache instance = getInstance();
			if (instance != null) {
				succeed = instance.writeStringToFile(type, id, str);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return succeed;
	}

	/**
	 * 从本地缓存的文件中读取Jason数据，转换成JasonValue对象返回,文件中应存储jason字符串
	 * 
	 * @param type
	 *            jason字符串类型
	 * @param uniqueStr
	 *            jason字符串关键标记，相同类型的jason字符串及j关键标记可对jason字符串进行分类
	 */
	public synchronized JsonValue readJsonFromFile(String type, String uniqueStr) {
		Log.d("cache_dev", "getJasonValueFromCache begin");
		JsonValue result = null;
		if (TextUtils.isEmpty(type)) {
			return result;
		}
		// Only paths already in the type's list are read, so an unregistered type or an unlisted
		// file yields null.
		String valuePath = findCachedFile(type, uniqueStr);
		if (valuePath != null) {
			File file = new File(valuePath);
			if (file.exists()) {
				long fileSize = file.length();
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					// The buffer is a single array sized from the file length cast to int, so the
					// whole file must fit in memory at once.
					byte[] buffer = new byte[(int) (fileSize + 1)];
					try {
						in.read(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						// Any parse failure is caught here and leaves result null.
						result = JsonParser.parse(
								new String(buffer, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("cache_dev", "getJasonValueFromCache end");
		return result;
	}

	/**
	 * 将包含Json数据的JasonValue对象存入本地缓存的文件中
	 * 
	 * @param type
	 *            jason字符串类型
	 * @param uniqueStr
	 *            jason字符串关键标记，相同类型的jason字符串及j关键标记可对jason字符串进行分类
	 * @param jasonValue
	 *            需要缓存的JasonValue对象
	 */
	public synchronized void writeJsonToFile(String type, String uniqueStr,
			JsonValue jasonValue) {
		Log.d("cache_dev", "saveJasonIntoCache begin");
		if (TextUtils.isEmpty(type) || jasonValue == null) {
			return;
		}
		// Null only when no cache directory is available, in which case nothing is written.
		String valuePath = buildFilePath(type, uniqueStr);
		if (valuePath == null) {
			return;
		}
		// The returned flag is ignored; the write below runs whenever the file exists, whether
		// just created or left over from an earlier save.
		addCacheFile(type, uniqueStr, valuePath);
		File file = new File(valuePath);
		if (file.exists()) {
			FileOutputStream out = null;
			try {
				// Opening without append truncates the file, so the new JSON replaces the old
				// content; if toJsonString returns null, the file is left empty.
				out = new FileOutputStream(file);
				try {
					String jasonStr = jasonValue
							.toJsonString();
					if (jasonStr != null) {
						out.write(jasonStr.getBytes("UTF-8"));
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.d("cache_dev", "saveJasonIntoCache end");
	}

	/**
	 * 从本地缓存的文件中读取字符串，文件内容为一个字符串
	 * 
	 * @param type
	 *            字符串类型
	 * @param uniqueStr
	 *            字符串关键标记
	 * @return 存在本地缓存中的字符串
	 */
	public synchronized String readStringFromFile(String type, String uniqueStr) {
		Log.d("cache_dev", "getJasonValueFromCache begin");
		String result = null;
		if (TextUtils.isEmpty(type)) {
			return result;
		}
		String valuePath = findCachedFile(type, uniqueStr);
		if (valuePath != null) {
			File file = new File(valuePath);
			if (file.exists()) {
				long fileSize = file.length();
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					// The buffer is exactly the file length, and it is decoded as UTF-8 to match
					// the encoding used by writeStringToFile.
					byte[] buffer = new byte[(int) fileSize];
					try {
						in.read(buffer);
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						result = new String(buffer, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (NullPointerException e1) {
						e1.printStackTrace();
					} catch (OutOfMemoryError e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d("cache_dev", "getJasonValueFromCache end");
		return result;
	}

	/**
	 * 将String字符串存入本地缓存的文件中
	 * 
	 * @param type
	 *            字符串类型
	 * @param uniqueStr
	 *            字符串关键标记
	 * @param cacheString
	 *            待保存的字符串
	 */
	public synchronized boolean writeStringToFile(String type, String uniqueStr,
			String cacheString) {
		Log.d("cache_dev", "saveJasonIntoCache begin");
		boolean ok = false;
		// A null string is refused with false, while an empty string is stored as an empty file
		// and reported as success.
		if (TextUtils.isEmpty(type) || cacheString == null) {
			return ok;
		}
		String valuePath = buildFilePath(type, uniqueStr);
		if (valuePath == null) {
			return ok;
		}
		// As in writeJsonToFile, the write depends on the file existing afterwards, not on this
		// return value.
		addCacheFile(type, uniqueStr, valuePath);
		File file = new File(valuePath);
		if (file.exists()) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				try {
					out.write(cacheString.getBytes("UTF-8"));
					out.flush();
					// Set only after both write and flush return without an exception, so a
					// failure while opening or writing leaves the result false.
					ok = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Log.d("cache_dev", "saveJasonIntoCache end");
		return ok;
	}
}

/*
 * Loads the list of pipeline stages from a JSON cache or from the server and reports every outcome
 * to one GetStageListListener. loadCachedStages reads the cache key "PipeLineStages" and reports
 * either the parsed stages or a cache miss. requestStages asks ServiceProvider for the stages and
 * parses the response. It writes the raw stages array back under the same key only when no custom
 * filter was applied.
 */
package com.meltavex.estate.android.people.ui.detail;

import com.meltavex.estate.android.people.model.PipeLineStageInfo;
import com.meltavex.estate.android.people.model.SavedFilterInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

/**
 * pipeline 阶段列表的加载工具类，支持从缓存读取与远程拉取
 */
public class PipLineStageUtils {
	/**
	 * Receives every result from both the cache read and the remote fetch.
	 */
	private GetStageListListener listener;

	public PipLineStageUtils(GetStageListListener listener) {
		this.listener = listener;
	}

	/** 加载缓存中的阶段配置 */
	public void loadCachedStages() {
		// requestStages stores a JsonArray under this key, which this cast expects.
		JsonArray json = (JsonArray) JsonCache.getCachedJson("PipeLineStages");
		// A missing cache entry gives null here, which is reported as onCacheMiss instead of an
		// empty list.
		if (json != null) {
			List<PipeLineStageInfo> stages = PipeLineStageInfo.parseList(json);
			listener.onCacheLoaded(stages);
		} else {
			listener.onCacheMiss();
		}
	}

	/**
	 * 远程拉取阶段配置
	 * 
	 * @param needArchived    是否带上归档阶段的配置
	 * @param onlyCurrentUser 是否仅筛选自己的
	 * @param filter       根据filter是否存在判断筛选条件是否为空，是否存在PipeLine 决定是否写入缓存
	 */
	public void requestStages(boolean needArchived, boolean onlyCurrentUser, final SavedFilterInfo filter) {
		ServiceProvider.listStagesWithFilter(needArchived, onlyCurrentUser, filter, new INetResponse() {
			@Override
			public void handleResult(INetRequest iNetRequest, JsonValue jsonValue) {
				// Called first on every response, before the error or the data callback, so the
				// caller can end its loading state.
				listener.onFetchFinished();
				// A null or non-object response is reported as an error with an empty message and
				// code -1, the same as a response that fails Methods.noError.
				if (jsonValue == null || !(jsonValue instanceof JsonObject)) {
					listener.onFetchError("", -1);
				} else {
					JsonObject json = (JsonObject) jsonValue;
					if (Methods.noError(json)) {
						JsonObject data = json.getJsonObject("data");
						// A missing data object or a missing stages array gives an empty list, and
						// the cache is left untouched.
						if (data == null) {
							listener.onStagesLoaded(new ArrayList<PipeLineStageInfo>());
						} else {
							JsonArray array = data.getJsonArray("stages");
							if (array == null) {
								listener.onStagesLoaded(new ArrayList<PipeLineStageInfo>());
							} else {
								List<PipeLineStageInfo> stages = PipeLineStageInfo.parseList(array);
								listener.onStagesLoaded(stages);
								// Only unfiltered results are cached: a null or default filter
								// stores the array, while a custom filter leaves the cached
								// unfiltered list unchanged.
								if (filter == null || filter.isDefault()) {
									JsonCache.saveJson("PipeLineStages", array);
								}
							}
						}
					} else {
						listener.onFetchError("", -1);
					}
				}
			}
		});
	}

	/**
	 * Callbacks for both loading paths; during a remote fetch onFetchFinished always comes before
	 * onFetchError or onStagesLoaded.
	 */
	public interface GetStageListListener {

		/**
		 * 缓存加载完毕
		 */
		void onCacheLoaded(List<PipeLineStageInfo> stages);

		/**
		 * 缓存不存在的话
		 */
		void onCacheMiss();

		/**
		 * 远程拉取完毕 这里不管拉取成功与否
		 */
		void onFetchFinished();

		/**
		 * 远程拉取异常
		 */
		void onFetchError(String errorMsg, int errorCode);

		/**
		 * 远程拉取到的阶段列表
		 */
		void onStagesLoaded(List<PipeLineStageInfo> stages);
	}
}

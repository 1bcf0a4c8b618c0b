/*
 * Backs the lead tag picker. It loads tags from a local JSON cache and then from the server, marks
 * those whose ids appear in a preset comma-separated string, and filters them by a search keyword
 * with the matches highlighted. It can also create a new tag from the keyword and save the
 * selected set. Every list, whether filtered or full, goes to the attached TagsFragment through
 * showTags, and loading, failure and finish calls go to it as well; each of these is skipped while
 * no fragment is set. Filtering, selection and saving all work on the same LeadTagInfo objects in
 * tagList, so selection flags and highlight spans set on them outlast a single search.
 */
package com.meltavex.estate.android.people.lead.tag;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.ObservableBoolean;

import com.meltavex.estate.android.EstateApplication;
import com.meltavex.estate.android.R;
import com.meltavex.estate.android.core.permission.Permission;
import com.meltavex.estate.android.di.ModuleProvider;
import com.meltavex.estate.android.people.model.LeadTagInfo;
import com.meltavex.estate.android.service.ServiceProvider;
import com.meltavex.estate.android.utils.JsonCache;
import com.meltavex.estate.android.utils.Methods;
import com.meltavex.estate.deprecate.net.INetRequest;
import com.meltavex.estate.deprecate.net.INetResponse;
import com.meltavex.estate.deprecate.net.INetResponseWrapper;
import com.meltavex.estate.deprecate.net.http.GsonResponse;
import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;
import com.meltavex.estate.utils.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

public class TagViewModel extends BaseObservable {
    private TagsFragment fragment;

    /**
     * Resolved once, when the class is first loaded, from the application context, so every
     * instance shares one highlight colour.
     */
    private static final int highlightColor = EstateApplication.getContext().getResources().getColor(R.color.common_color_2492Fc);

    /**
     * True when the current keyword may be turned into a new tag; filterTags sets it and every
     * keyword change first resets it to false.
     */
    public ObservableBoolean filterEnabled = new ObservableBoolean();
    public List<LeadTagInfo> tagList = new ArrayList<>();

    /**
     * Comma-separated ids to preselect, for example "12,34". Only applyTags reads it, so it must
     * be set before tags load to have any effect.
     */
    private String selectedTagIds;

    /**
     * Both flags are recomputed on every filterTags call. The shared flag starts from the
     * TEAM_FILTERS permission and the private flag starts true. Each is cleared when an existing
     * tag's name equals the keyword and has the matching visible type, so only types not already
     * taken by that name stay open.
     */
    public boolean sharedTagsAllowed;
    public boolean privateTagsAllowed;

    @Bindable
    public String getSearchKeyword() {
        return searchKeyword;
    }

    private String searchKeyword;

    /**
     * 清空标签名高亮提示
     */
    private void clearSpanTagNames() {
        // filterTags writes spans into the shared tag objects, so spans left by the previous
        // keyword must be removed before a new filter runs.
        if (tagList != null && tagList.size() > 0) {
            for (LeadTagInfo leadTagInfo : tagList) {
                leadTagInfo.setSpanTagName(null);
            }
        }
    }

    /**
     * The cached list is shown first, then replaced when the server answers; both paths go through
     * applyTags, which clears tagList each time.
     */
    public void loadTags(long leadId, boolean showLoading) {
        loadCachedTags();
        requestTags(leadId, showLoading);
    }


    /**
     * 加载缓存标签
     */
    private void loadCachedTags() {
        // The "leadTag" entry is written only by the per-lead request below, yet it is read here
        // whatever the lead id.
        JsonValue value = JsonCache.getCachedJson("leadTag");
        if (value != null && value instanceof JsonArray) {
            applyTags((JsonArray) value);
        }
    }


    private void requestTags(long leadId, boolean showLoading) {
        if (showLoading && fragment != null) {
            fragment.showLoadingView();
        }
        // Lead id -1 asks for the user's own tag list, whose array sits under data.tags; any other
        // id fetches that lead's tags as a bare data array.
        if (leadId == -1) {
            ServiceProvider.getUserTags(new INetResponse() {
                @Override
                protected void handleResult(INetRequest req, JsonValue resultValue) {
                    // The spinner is hidden before the error check, so it also goes away on a
                    // failed response.
                    if (showLoading && fragment != null) {
                        fragment.hideLoadingView();
                    }
                    if (Methods.noError(resultValue)) {
                        JsonObject jsonObj = (JsonObject) resultValue;
                        JsonObject jsonObject = jsonObj.getJsonObject("data");
                        if (jsonObject != null) {
                            JsonArray array = jsonObject.getJsonArray("tags");
                            applyTags(array);
                        }
                    }
                }
            });
        } else {
            ServiceProvider.listLeadTags(leadId, new INetResponse() {
                @Override
                protected void handleResult(INetRequest request, JsonValue resultObject) {
                    if (showLoading && fragment != null) {
                        fragment.hideLoadingView();
                    }
                    if (Methods.noError(resultObject)) {
                        JsonObject jsonObj = (JsonObject) resultObject;
                        JsonArray dataArray = jsonObj.getJsonArray("data");
                        // The raw array is cached before parsing so the next open can show it at
                        // once.
                        JsonCache.saveJson("leadTag", dataArray);
                        applyTags(dataArray);
                    }
                }
            });
        }
    }

    /**
     * 高亮提示标签名
     */
    private SpannableString highlightTagName(String key, String tagName) {
        // Returns null for an empty name. key must already be lower-case, as filterTags passes it.
        // The match is found in the lower-cased name but the span is laid on the original text:
        // key "ho" with name "Hot Buyer" gives index 0 and a span over [0, 2). The bounds check
        // keeps the span inside tagName in case lower-casing changed the length.
        SpannableString spannableString = null;
        if (!TextUtils.isEmpty(tagName)) {
            spannableString = new SpannableString(tagName);
        } else {
            return null;
        }
        String low = tagName.toLowerCase();
        //如果key不为空查看是否需要高亮显示
        if (!TextUtils.isEmpty(key)) {
            if (low.indexOf(key) + key.length() <= tagName.length() && low.indexOf(key) >= 0) {
                spannableString.setSpan(new ForegroundColorSpan(highlightColor),
                        low.indexOf(key), low.indexOf(key) + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannableString;
    }

    /**
     * Rebuilds tagList from the array, skipping entries that are not objects, marks preselected
     * tags, then shows the whole list. With selectedTagIds "12,34" the string is split and tag 34
     * matches exactly; a single id such as "12" is compared whole, so "1" never matches tag 12.
     */
    private void applyTags(JsonArray array) {
        tagList.clear();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JsonValue value = array.get(i);
                if (value != null && value instanceof JsonObject) {
                    LeadTagInfo info = LeadTagInfo.parseTagInfo((JsonObject) value);
                    if (!TextUtils.isEmpty(selectedTagIds)) {
                        if (selectedTagIds.contains(",")) {
                            String[] strings = selectedTagIds.split(",");
                            for (int j = 0; j < strings.length; j++) {
                                if (strings[j] != null && strings[j].equals(String.valueOf(info.getTagId()))) {
                                    info.setSelected(true);
                                }
                            }
                        } else if (selectedTagIds != null && selectedTagIds.equals(String.valueOf(info.getTagId()))){
                            info.setSelected(true);
                        }
                    }
                    if (info != null) {
                        tagList.add(info);
                    }
                }
            }
        }
        if (fragment != null) {
            fragment.showTags(tagList);
        }
    }

    /**
     * Creates a tag named by the current searchKeyword with the given type. On success the new tag
     * goes first in tagList, already selected. onSuccess never calls showTags itself; resetSearch
     * clears the keyword, and that redisplays the full tagList with the new tag on top.
     */
    public void createTag(@CreateTagType int tagType) {
        if (fragment != null) {
            fragment.showLoadingView();
        }
        ServiceProvider.addLeadTag(searchKeyword, tagType, new GsonResponse<LeadTagInfo>(
                LeadTagInfo.class, false) {
            @Override
            public void onError(INetRequest req, JsonValue error) {
                super.onError(req, error);
                if (fragment != null) {
                    fragment.hideLoadingView();
                }
            }

            @Override
            public void onSuccess(INetRequest req, LeadTagInfo data) {
                if (data != null) {
                    data.setSelected(true);
                    if (tagList == null) {
                        tagList = new ArrayList<>();
                    }
                    tagList.add(0, data);
                }
                if (fragment != null) {
                    fragment.hideLoadingView();
                    fragment.resetSearch();
                }
            }
        });
    }

    @Nullable
    public List<LeadTagInfo> getSelectedTags() {
        // Returns null when there are no tags at all, but an empty list when tags exist and none
        // is selected, so callers must handle both.
        if (tagList == null || tagList.size() == 0) {
            return null;
        }
        List<LeadTagInfo> selectedTags = new ArrayList<>();
        for (LeadTagInfo leadTagInfo : tagList) {
            if (leadTagInfo.isSelected()) {
                selectedTags.add(leadTagInfo);
            }
        }
        return selectedTags;
    }

    /**
     * Case-insensitive substring filter over tagList. Example: key "VIP", an existing tag "vip"
     * with visible type 0, and no TEAM_FILTERS permission. The tag is listed with its match
     * highlighted, privateTagsAllowed turns false, sharedTagsAllowed was already false, so
     * filterEnabled becomes false and a duplicate cannot be created.
     */
    @Nullable
    public void filterTags(@NonNull String key) {
        List<LeadTagInfo> filteredTags = new ArrayList<>();
        sharedTagsAllowed = ModuleProvider.getInstance().getUserPermissionRepo().hasPermissions(Permission.TEAM_FILTERS);
        privateTagsAllowed = true;
        if (tagList != null && tagList.size() > 0) {
            String low = key.toLowerCase();
            for (LeadTagInfo leadTagInfo : tagList) {
                if (!TextUtils.isEmpty(leadTagInfo.getTagName())) {
                    if (leadTagInfo.getTagName().toLowerCase().indexOf(low) >= 0) {
                        leadTagInfo.setSpanTagName(highlightTagName(low, leadTagInfo.getTagName()));
                        filteredTags.add(leadTagInfo);
                    }
                    // Only an exact case-insensitive name match blocks creation, and only for the
                    // visible type that tag has; partial matches are merely listed.
                    if (leadTagInfo.getTagName().toLowerCase().equals(low)) {
                        if (sharedTagsAllowed && leadTagInfo.getVisibleType() == 1) {
                            sharedTagsAllowed = false;
                        }
                        if (privateTagsAllowed && leadTagInfo.getVisibleType() == 0) {
                            privateTagsAllowed = false;
                        }
                    }
                }
            }
        }
        filterEnabled.set(privateTagsAllowed || sharedTagsAllowed);
        if (fragment != null) {
            fragment.showTags(filteredTags);
        }
    }

    public void setSelectedTagIds(String selectedTagIds) {
        this.selectedTagIds = selectedTagIds;
    }

    public void setFragment(@NonNull TagsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The keyword is stored first because filtering and createTag read it. Stale spans are then
     * cleared, and creation stays disabled until filterTags decides. A null or empty key shows the
     * full tagList.
     */
    public void onSearchKeywordChanged(String key) {
        searchKeyword = key;
        notifyPropertyChanged(11);
        clearSpanTagNames();
        filterEnabled.set(false);
        if (!TextUtils.isEmpty(key)) {
            filterTags(key);
        } else if (fragment != null) {
            fragment.showTags(tagList);
        }
    }

    /**
     * Joins the selected tags into parallel comma-separated id and name strings: ids 3 and 7 named
     * A and B give "3,7" and "A,B". With nothing selected both stay empty and an empty id string
     * is sent. Only the ids go to the server; the names travel back to the caller only through
     * finishWithResult.
     */
    public void saveTags(long id) {
        if (fragment != null) {
            fragment.showLoadingView();
        }
        // Final so the success callback can still read the same buffers after the request returns.
        final StringBuffer tagIds = new StringBuffer();
        final StringBuffer tagNames = new StringBuffer();
        List<LeadTagInfo> selectedTags = getSelectedTags();
        if (selectedTags != null) {
            for (int i = 0, j = 0; i < selectedTags.size(); i++) {
                if (j == 0) {
                    tagIds.append(selectedTags.get(i).getTagId());
                    tagNames.append(selectedTags.get(i).getTagName());
                } else {
                    tagIds.append(",").append(selectedTags.get(i).getTagId());
                    tagNames.append(",").append(selectedTags.get(i).getTagName());
                }
                j++;
            }
        }
        ServiceProvider.updateLeadTags(id, tagIds.toString(), new INetResponseWrapper() {
            @Override
            public void onError(INetRequest req, JsonValue error) {
                // On failure the page stays open with a toast, so the user can try saving again.
                super.onError(req, error);
                if (fragment != null) {
                    fragment.hideLoadingView();
                    fragment.showSaveFailure();
                }
            }

            @Override
            public void onSuccess(INetRequest req, JsonObject result) {
                if (fragment != null) {
                    fragment.hideLoadingView();
                    fragment.finishWithResult(tagIds.toString(), tagNames.toString());
                }
            }
        });
    }

    @Dimension
    @interface CreateTagType {
    }
}

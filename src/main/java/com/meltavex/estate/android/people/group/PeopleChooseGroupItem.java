/*
 * Holds one selectable group and turns the "groups" JSON array into a list of such items. The
 * fragment sets isCheck later from its preselected ids and returns items serialized in a result
 * Intent.
 */
package com.meltavex.estate.android.people.group;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.Html;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 联系人-选择组
 */
public class PeopleChooseGroupItem implements Serializable{


    /**
     * 组编号
     */
    public long groupId;

    /**
     * 组名称
     */
    public String groupName;

    /**
     * 组提醒天数
     */
    public int reminder;

    /**
     * 组成员数量
     */
    public int count;

    /**
     * 组是否被选中
     */
    public boolean isCheck;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static List<PeopleChooseGroupItem> parseData(JsonArray groupList) {
        List<PeopleChooseGroupItem> items = new ArrayList<PeopleChooseGroupItem>();

        // A null or empty array gives an empty list, never null.
        if (groupList != null && groupList.size() > 0) {

            for (int i = 0; i < groupList.size(); i++) {
                PeopleChooseGroupItem item = new PeopleChooseGroupItem();
                JsonObject group = (JsonObject) groupList.get(i);
                item.groupId = group.getNum("id");
                // The name goes through Html.fromHtml, so HTML markup or entities in it become
                // plain text.
                item.groupName = String.valueOf(Html.fromHtml(group.getString("name")));
                // Day and member counts are cast to int from the numeric JSON values.
                item.reminder = (int) group.getNum("reminderDay");
                item.count = (int) group.getNum("count");
                // Every parsed item starts unchecked; the fragment marks the preselected ones
                // after parsing.
                item.isCheck = false;
                items.add(item);
            }
        }
        return items;
    }

}

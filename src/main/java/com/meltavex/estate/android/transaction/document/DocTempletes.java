package com.meltavex.estate.android.transaction.document;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

/**
 * The document templates a transaction can buy from (listDocTemplates' "templates" array).
 * addFromJson appends.
 */
public class DocTempletes {
    public ArrayList<DocTemplete> models = new ArrayList<DocTemplete>();

    public void addFromJson(JsonArray jsonArray) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JsonObject json = (JsonObject) jsonArray.get(i);
                DocTemplete templete = new DocTemplete();
                templete.name = json.getString("name");
                templete.type = (int) json.getNum("type");
                models.add(templete);
            }
        }
    }

    public static class DocTemplete {
        public String name;
        public int type;
    }
}

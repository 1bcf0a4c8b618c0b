/*
 * Parses a JSON array of document template entries into DocTempleteModle objects held in models,
 * which the fragments hand to their adapters.
 */
package com.meltavex.estate.android.transaction.document;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class DocTempleteLists {
    ArrayList<DocTempleteModle> models = new ArrayList<DocTempleteModle>();


    public void addFromJson(JsonArray jsonArray) {
        // A null or empty array adds nothing; otherwise each element is read as a JsonObject and
        // appended after any existing models.
        if (jsonArray != null && jsonArray.size() > 0) {
            int m = jsonArray.size();
            for (int i = 0; i < m; i++) {
                JsonObject json = (JsonObject) jsonArray.get(i);
                DocTempleteModle docTempleteModle = new DocTempleteModle();
                docTempleteModle.docName = json.getString("docName");
                docTempleteModle.templateId = json.getNum("templateId");
                docTempleteModle.roleName = json.getString("roleName");
                docTempleteModle.docType = json.getString("docType");
                models.add(docTempleteModle);
            }
        }
    }

    /**
     * An inner, non-static class, so each instance is tied to the list that creates it in
     * addFromJson.
     */
    public class DocTempleteModle {
        public long templateId;
        public String docName;
        public String roleName;
        public String docType;
    }

}

/*
 * Copies one JSON object into a TemplateModel key by key, and returns null only when the argument
 * is null.
 */
package com.meltavex.estate.android.people.lead.dripmail.parser;

import com.meltavex.estate.android.people.lead.dripmail.model.TemplateModel;
import com.meltavex.estate.utils.json.JsonObject;

public class TemplateParser {

    public static TemplateModel parse(JsonObject jsonObject){
        if(jsonObject==null){
            return null;
        }
        // Each field is read only when its key is present, and otherwise gets 0, or an empty
        // string for the name. A partial object therefore still yields a complete model with
        // predictable defaults.
        TemplateModel templateModel = new TemplateModel();
        templateModel.id= jsonObject.containsKey("id")? jsonObject.getNum("id") :0;
        templateModel.teamId=jsonObject.containsKey("teamId")? jsonObject.getNum("teamId") : 0;
        templateModel.name=jsonObject.containsKey("name")?jsonObject.getString("name"):"";
        templateModel.createId=jsonObject.containsKey("createId") ? jsonObject.getNum("createId"): 0;
        // createRole and state are cast to int, while the other numeric keys are stored as getNum
        // returns them.
        templateModel.createRole=jsonObject.containsKey("createRole") ? (int)jsonObject.getNum("createRole"): 0;
        templateModel.state=jsonObject.containsKey("state") ? (int)jsonObject.getNum("state"): 0;
        templateModel.usedCount=jsonObject.containsKey("usedCount")? jsonObject.getNum("usedCount"): 0;
        templateModel.openCount=jsonObject.containsKey("openCount")? jsonObject.getNum("openCount"): 0;
        templateModel.sendCount=jsonObject.containsKey("sendCount")? jsonObject.getNum("sendCount"): 0;
        templateModel.clickCount=jsonObject.containsKey("clickCount")? jsonObject.getNum("clickCount"): 0;
        templateModel.createTime=jsonObject.containsKey("createTime")? jsonObject.getNum("createTime"): 0;
        templateModel.updateTime=jsonObject.containsKey("updateTime")? jsonObject.getNum("updateTime"): 0;
        // applyFlag is false unless the key exists and reads as true.
        templateModel.applyFlag=jsonObject.containsKey("applyFlag")&& jsonObject.getBool("applyFlag");
        return templateModel;
    }
}

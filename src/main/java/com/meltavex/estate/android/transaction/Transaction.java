/*
 * Holds one real-estate transaction as a serializable set of public fields and fills it from JSON
 * in two ways. parseTrasList builds summary entries from the "transactions" array of a list
 * response. setData fills a single instance from a detail object, where an optional nested
 * "transactionAdvance" object supplies the address, price, date and commission fields. Many
 * numeric fields start at -1, and country starts at 1; setData overwrites several of them only
 * when their key is present, so they keep those starting values otherwise. Both paths copy the one
 * "name" key into both name and transactionName.
 */
package com.meltavex.estate.android.transaction;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;

public class Transaction implements Serializable{
	public long id;
	public int templetId;
	public String name;
	public String headUrl;
	public String transactionName;
    public int roleType;
    public String role;
    public String firstName;
    public String lastName;
    public String coverUrl;// 交易图片地址
    public boolean closed;
    public int aprvDocNum;// 文件审核
    public boolean checked;// 是否选中状态

    public int progress;
	public long closeDate = -1;// 关闭时间--日期截至时间
	public long createTime;// 创建时间
    public long updateTime;// 更新时间
    public boolean deleteFlag;// 是否删除 默认false
	
    /**
     * Starts at -2, which stays only until a parse method assigns it. setData passes -1 as its
     * fallback instead.
     */
    public int source = -2;// 交易来源
	public int creatorId;// 创建人ID
	public int memberNum;// 成员人数
    public boolean canEdit = true;
    public String escrow;//托管
    /**
     * Starts as an empty list, and neither parse method adds to it.
     */
    public ArrayList<String> urls = new ArrayList<String>();// 房屋图片地址

    public int transactionType = -1;// 交易类型
    public int transactionStatus = -1;// 交易状态
    public long transactionId;// 交易ID
    public int streetNumber = -1;// 街道编号
    public String streetName;// 街道名字
    public int unit = -1;// 单元
    public int city = -1;// 城市代码
    public String cityName;

    public int state = -1;// 州代码
    public String stateName;

    /**
     * Defaults to 1, and setData passes the same 1 as its fallback.
     */
    public int country = 1;// 国家代码
    public String countryName;
    public String zipCode;// zip 代码
    public long mls = -1;// mls 编号
    public long salePrice = -1;// 销售价格
    public long contractDate = -1;// 合同签字日
    
    public int contigencyRemovalDays = -1;// contigency_removal_days
    public long listingDate = -1;// 挂牌日期
    public long expirationDate = -1;// 到期日
    public long listPrice = -1;// 挂牌价
    public long initialDeposit = -1;// 初期订金
    public long loanAmount = -1;// 贷款金额

    public String commissionSAPercent;// 佣金 SA 百分比
    public String commissionSAAmount;// 佣金 SA 金额
    public String commissionLAPercent;// 佣金 LA 百分比
    public String commissionLAAmount;// 佣金 LA 金额

    public String yearBuilt;// 建筑年份
    public String squareFootage;// 面积
    public String lotSize;// lot-size
    public String bedSize;// 卧室
    public String bathSize;// 浴室

    public String apn;// apn
    
    public int propertyType = -1;

    /**
     * 获取交易列表
     */
    public static ArrayList<Transaction> parseTrasList(JsonObject pJson) {
        // A null response gives null rather than an empty list.
        if (pJson == null) {
            return null;
        }
        JsonArray pTrans = pJson.getJsonArray("transactions");
        ArrayList<Transaction> list = null;
        // A missing or empty "transactions" array also leaves list null, so callers must check for
        // null as well as for an empty result.
        if (pTrans != null && pTrans.size() > 0) {
            list = new ArrayList<Transaction>();
            for (int i = 0; i < pTrans.size(); i++) {
                JsonObject itemAt = (JsonObject) pTrans.get(i);
                Transaction temp = new Transaction();

                // In list entries, both id and transactionId come from "transactionId", while
                // setData reads id from a separate "id" key.
                temp.id = itemAt.getNum("transactionId");
                temp.transactionId = itemAt.getNum("transactionId");
                
                //为以下成员赋值。
                temp.source = (int)itemAt.getNum("source");
                // Read from the outer response, not from the item, so every entry in one list gets
                // the same canEdit value.
                temp.canEdit = pJson.getBool("canEdit");
                temp.transactionName = temp.name = itemAt.getString("name");
                temp.headUrl = itemAt.getString("headUrl");
                temp.roleType = (int)itemAt.getNum("role");
                temp.role = itemAt.getString("roleName");
                temp.firstName = itemAt.getString("firstName");
                temp.lastName = itemAt.getString("lastName");
                temp.coverUrl = itemAt.getString("coverUrl");
                // Progress arrives as a string and is parsed here. A non-numeric value throws
                // NumberFormatException, which ends the whole list parse.
                temp.progress = Integer.valueOf(itemAt.getString("progress"));
                temp.closeDate = itemAt.getNum("closeDate");
                temp.createTime = itemAt.getNum("createTime");
                temp.updateTime = itemAt.getNum("updateTime");
                temp.aprvDocNum = (int)itemAt.getNum("aprvDocNum");
                temp.transactionStatus = (int)itemAt.getNum("transactionStatus");
                temp.closed = itemAt.getBool("closed");
               
                // Each entry is added in the same order as in the JSON array.
                list.add(temp);
            }
        }

        return list;
    }

    /**
     * Updates this instance in place, so any field whose key is skipped keeps its earlier value.
     */
    public void setData(JsonObject pJson) {
    	// A null object returns at once and leaves every field untouched.
    	if(pJson == null) {
    		return;
    	}
    	
		id = pJson.getNum("id");
		source = (int) pJson.getNum("source", -1);
		canEdit = pJson.getBool("canEdit");
		transactionName = name = pJson.getString("name");
		templetId =	(int) pJson.getNum("templetId");
		creatorId = (int) pJson.getNum("creatorId");
		coverUrl = pJson.getString("coverUrl");
		// Progress is reset to 0 here instead of being read from the JSON.
		progress = 0;
		deleteFlag = pJson.getBool("deleteFlag");
		createTime =  pJson.getNum("createTime");
		updateTime =  pJson.getNum("updateTime");
		memberNum =  (int) pJson.getNum("memberNum");
		transactionStatus = (int) pJson.getNum("transactionStatus",-1);
		closed = pJson.getBool("closed");
		// The top-level salePrice is only a first value. A salePrice inside transactionAdvance is
		// read later and replaces it, so the nested value wins when both are present.
		if(pJson.containsKey("salePrice")){
			salePrice =  pJson.getNum("salePrice");
		}
		propertyType = (int) pJson.getNum("propertyType",-1);
    	
        JsonObject advanceJson = pJson.getJsonObject("transactionAdvance");

        if(pJson.containsKey("closeDate")) {
        	closeDate =  pJson.getNum("closeDate",-1);
        }
        //有一些信息有，有一些没有
        if (advanceJson != null) {
            // transactionId is set only from the nested object. Without it, the field keeps its
            // previous value, while id comes from the top level.
            transactionId = advanceJson.getNum("transactionId");
            transactionType = (int) advanceJson.getNum("transactionType",-1);
            // Guarded by containsKey so that streetNumber keeps -1 when the key is absent; unit
            // below follows the same rule.
            if(advanceJson.containsKey("streetNumber")){
            	streetNumber = (int) advanceJson.getNum("streetNumber");
            }
            
            streetName = advanceJson.getString("streetName");
            
            if(advanceJson.containsKey("unit")){
            	unit = (int) advanceJson.getNum("unit");
            }
            
            city = (int) advanceJson.getNum("city");
            cityName = advanceJson.getString("cityName");
            state = (int) advanceJson.getNum("state",-1);
            stateName = advanceJson.getString("stateName");
            country = (int) advanceJson.getNum("country",1);
            // countryName is always cleared to an empty string and is not read from the JSON.
            countryName = "";
            zipCode = advanceJson.getString("zipCode");
			// The guarded reads from here to loanAmount leave each field at -1 when its key is
			// absent. For example, a listing without "mls" keeps mls at -1.
			if(advanceJson.containsKey("mls")){
				mls = (int) advanceJson.getNum("mls");
			}
			if(advanceJson.containsKey("salePrice")){
				salePrice =  advanceJson.getNum("salePrice");
			}
			if(advanceJson.containsKey("contractDate")){
				contractDate = advanceJson.getNum("contractDate",-1);
			}
			if(advanceJson.containsKey("contigencyRemovalDays")){
				contigencyRemovalDays = (int) advanceJson.getNum("contigencyRemovalDays");
			}
			if(advanceJson.containsKey("listingDate")){
				listingDate = advanceJson.getNum("listingDate",-1);
			}
			if(advanceJson.containsKey("expirationDate")){
				expirationDate = advanceJson.getNum("expirationDate",-1);
			}
			if(advanceJson.containsKey("listPrice")){
				listPrice = advanceJson.getNum("listPrice");
			}
			if(advanceJson.containsKey("initialDeposit")){
				initialDeposit = advanceJson.getNum("initialDeposit");
			}
			if(advanceJson.containsKey("loanAmount")){
				loanAmount = advanceJson.getNum("loanAmount");
			}
			// The commission fields are read as strings without a presence check, so they take
			// whatever getString returns for a missing key.
			commissionSAPercent = advanceJson.getString("commissionSAPercent");
			commissionSAAmount = advanceJson.getString("commissionSAAmount");
			commissionLAPercent = advanceJson.getString("commissionLAPercent");
			commissionLAAmount = advanceJson.getString("commissionLAAmount");
			// yearBuilt becomes an empty string when the key is absent, unlike the other string
			// fields in this block.
			yearBuilt = advanceJson.containsKey("yearBuilt")?advanceJson.getString("yearBuilt"):"";
			squareFootage = advanceJson.getString("squareFootage");
			lotSize = advanceJson.getString("lotSize");
			// The JSON keys "bed" and "bath" fill bedSize and bathSize.
			bedSize = advanceJson.getString("bed");
			bathSize = advanceJson.getString("bath");
			apn = advanceJson.getString("apn");
			// escrow is assigned only inside this block, so it keeps its earlier value when
			// transactionAdvance is missing.
			escrow = advanceJson.getString("escrow");
        }

    	
    }
}

/*
 * One stage of the funnel: its id, name, shown customer count, total and three status breakdowns.
 * parseList turns a JSON array into a list with one model per element and fills each status item
 * from a named sub-object. writeToParcel and the Parcel constructor carry a model between
 * components using the same field order, which is how the fragment receives its list.
 */
package com.meltavex.estate.android.chime;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonArray;
import com.meltavex.estate.utils.json.JsonObject;

import java.util.ArrayList;

public class SalesFunnelGroupModel implements Parcelable {

	/**
	 * These fields are package-private and are read directly by SalesFunnelAdapter.
	 */
	long stageId;			//销售阶段id
	String stageName;		//销售阶段名称
	int showNum;			//显示客户量数
	SalesFunnelStatusItem deletedItem;
	SalesFunnelStatusItem noChangeItem;
	SalesFunnelStatusItem changeStageItem;
	int sum;
	
	public SalesFunnelGroupModel() {

	}

	
	
	public static ArrayList<SalesFunnelGroupModel> parseList(JsonArray jArray){
		if (jArray == null) {
			// A null array gives null rather than an empty list. SalesFunnelAdapter.setGroups
			// treats null as empty.
			return null;
		}
		
		ArrayList<SalesFunnelGroupModel> groups = new ArrayList<SalesFunnelGroupModel>();
		
		for (int i = 0; i < jArray.size(); i++) {
			// Each element is cast to JsonObject, so every entry must be an object.
			JsonObject jObj = (JsonObject) jArray.get(i);
			SalesFunnelGroupModel groupModel = new SalesFunnelGroupModel();
			// All three status items are always created. When a sub-object is null, fillFrom
			// leaves the defaults in place, so the adapter gets no null item from this path.
			SalesFunnelStatusItem deletedItem = new SalesFunnelStatusItem();
			//放弃
			deletedItem.fillFrom(jObj.getJsonObject("deleted"));
			groupModel.deletedItem = deletedItem;
			//未完成
			SalesFunnelStatusItem noChanged = new SalesFunnelStatusItem();
			noChanged.fillFrom(jObj.getJsonObject("noChanged"));
			groupModel.noChangeItem = noChanged;
			//已完成
			SalesFunnelStatusItem changeStage = new SalesFunnelStatusItem();
			changeStage.fillFrom(jObj.getJsonObject("changeStage"));
			groupModel.changeStageItem = changeStage;
			
			groupModel.sum = (int)jObj.getNum("sum");
			// showNum comes from the "stageNumShow" key and is truncated to int, like sum.
			groupModel.showNum = (int)jObj.getNum("stageNumShow");
			groupModel.stageId = jObj.getNum("stageId");
			groupModel.stageName = jObj.getString("stageName");
			// Inserting at index i is the same as appending, because i counts up from 0 and
			// matches the list size.
			groups.add(i,groupModel);
		}
		
		return groups;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor. Swapping any two
		// writes would make the reader misassign fields.
		dest.writeParcelable(this.deletedItem, flags);
		dest.writeParcelable(this.noChangeItem, flags);
		dest.writeParcelable(this.changeStageItem, flags);
		dest.writeInt(this.sum);
		dest.writeInt(this.showNum);
		dest.writeLong(this.stageId);
		dest.writeString(this.stageName);
	}

	protected SalesFunnelGroupModel(Parcel in) {
		this.deletedItem = in.readParcelable(SalesFunnelStatusItem.class.getClassLoader());
		this.noChangeItem = in.readParcelable(SalesFunnelStatusItem.class.getClassLoader());
		this.changeStageItem = in.readParcelable(SalesFunnelStatusItem.class.getClassLoader());
		this.sum = in.readInt();
		this.showNum = in.readInt();
		this.stageId = in.readLong();
		this.stageName = in.readString();
	}

	/**
	 * getParcelableArrayList in the fragment uses this creator to rebuild each model.
	 */
	public static final Parcelable.Creator<SalesFunnelGroupModel> CREATOR = new Parcelable.Creator<SalesFunnelGroupModel>() {
		public SalesFunnelGroupModel createFromParcel(Parcel source) {
			return new SalesFunnelGroupModel(source);
		}

		public SalesFunnelGroupModel[] newArray(int size) {
			return new SalesFunnelGroupModel[size];
		}
	};
}

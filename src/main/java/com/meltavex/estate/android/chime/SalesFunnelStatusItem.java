/*
 * One status bucket within a stage: a label, a count, a sum and a percentage. fillFrom copies
 * these from a JSON object and leaves the defaults when the object is null. The Parcel methods
 * write and read the four fields in the same order.
 */
package com.meltavex.estate.android.chime;

import android.os.Parcel;
import android.os.Parcelable;

import com.meltavex.estate.utils.json.JsonObject;

public class SalesFunnelStatusItem implements Parcelable {

	String status;
	int count;
	int sum;
	float percent;
	
	/**
	 * This constructor is protected, so code in the same package, such as parseList, can use it.
	 */
	protected SalesFunnelStatusItem() {}

	public void fillFrom(JsonObject jObj){
		
		if (jObj != null) {
			status = jObj.getString("funnelStatus");//"funnelStatus": "放弃",
			count = (int)jObj.getNum("count");//"count": 1,
			sum = (int)jObj.getNum("sum");//"sum": 0,
			// The key is spelled "precent" and must match the data. The value is stored as a
			// percentage already, because the adapter appends "%" without scaling it.
			percent = (float)jObj.getNumDouble("precent");//"precent": 0.0
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the reads in the Parcel constructor below.
		dest.writeString(this.status);
		dest.writeInt(this.count);
		dest.writeInt(this.sum);
		dest.writeFloat(this.percent);
	}

	protected SalesFunnelStatusItem(Parcel in) {
		this.status = in.readString();
		this.count = in.readInt();
		this.sum = in.readInt();
		this.percent = in.readFloat();
	}

	public static final Parcelable.Creator<SalesFunnelStatusItem> CREATOR = new Parcelable.Creator<SalesFunnelStatusItem>() {
		public SalesFunnelStatusItem createFromParcel(Parcel source) {
			return new SalesFunnelStatusItem(source);
		}

		public SalesFunnelStatusItem[] newArray(int size) {
			return new SalesFunnelStatusItem[size];
		}
	};
}

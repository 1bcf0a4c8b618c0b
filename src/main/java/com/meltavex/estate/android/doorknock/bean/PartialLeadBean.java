/*
 * Holds one door-knock lead's contact, address, location, assignment and lookup data, filled from
 * a JSON object by parseObject or through setters. parseObject copies only keys that are present,
 * so an absent key leaves its field at the default: 0 for numbers, null for strings, UN_SEARCHED
 * for searchState. getStreetAddress is the one getter that derives a value, joining house number
 * and street name. The class is Serializable, so its fields form its stored form, tied to
 * serialVersionUID.
 */
package com.meltavex.estate.android.doorknock.bean;

import android.text.TextUtils;

import com.meltavex.estate.android.doorknock.model.AddressReverseLookupState;
import com.meltavex.estate.utils.json.JsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PartialLeadBean implements Serializable {
	/**
	 * Changing this number makes instances serialized with the current value fail to load.
	 */
	private static final long serialVersionUID = -6494665289738939994L;

	// 可能没有
	private long assignId;
	// 可能没有
	private String assignName;
	// 可能没有
	private AddressReverseLookupState searchState = AddressReverseLookupState.UN_SEARCHED;
	/**
	 * Filled only from the matchCount key, narrowed from the parsed number by an int cast.
	 */
	private int matchCount;
	private String teamId;
	private String firstName;
	private String lastName;
	private String notes;
	/**
	 * Never read from JSON; only setNotesForConvert gives it a value.
	 */
	private String notesForConvert;
	private String originOwnerId;
	private String phone;
	private String email;
	private String visitType;
	private String houseNumber;
	private String streetName;
	private long id;
	// 纬度
	private double lat;
	// 经度
	private double lng;
	private String address;
	private String state;
	private String city;
	private String zipCode;
	private String searchCheckedIds;
	private long source;
	private String sourceName;

	// 可能没有
	private List<String> phoneNums = new ArrayList<>();
	// 可能没有
	private List<String> desList = new ArrayList<>();

	/**
	 * Always returns a new bean, even for a null argument, in which case every field keeps its
	 * default. Each field is read only after containsKey confirms its key, so the JSON may carry
	 * any subset of them. phoneNums, desList and notesForConvert are not read here; the lists stay
	 * empty.
	 */
	public static PartialLeadBean parseObject(JsonObject jobject) {
		PartialLeadBean bean = new PartialLeadBean();
		if (jobject != null) {
			if (jobject.containsKey("id")) {
				bean.id = jobject.getNum("id");
			}
			if (jobject.containsKey("teamId")) {
				bean.teamId = jobject.getString("teamId");
			}
			if (jobject.containsKey("originOwnerId")) {
				bean.originOwnerId = jobject.getString("originOwnerId");
			}
			if (jobject.containsKey("assignId")) {
				bean.assignId = jobject.getNum("assignId");
			}
			if (jobject.containsKey("houseNumber")) {
				bean.houseNumber = jobject.getString("houseNumber");
			}
			if (jobject.containsKey("streetName")) {
				bean.streetName = jobject.getString("streetName");
			}
			if (jobject.containsKey("city")) {
				bean.city = jobject.getString("city");
			}
			if (jobject.containsKey("zipCode")) {
				bean.zipCode = jobject.getString("zipCode");
			}
			if (jobject.containsKey("state")) {
				bean.state = jobject.getString("state");
			}
			if (jobject.containsKey("notes")) {
				bean.notes = jobject.getString("notes");
			}
			if (jobject.containsKey("firstName")) {
				bean.firstName = jobject.getString("firstName");
			}
			if (jobject.containsKey("lastName")) {
				bean.lastName = jobject.getString("lastName");
			}
			if (jobject.containsKey("phone")) {
				bean.phone = jobject.getString("phone");
			}
			if (jobject.containsKey("email")) {
				bean.email = jobject.getString("email");
			}
			if (jobject.containsKey("visitType")) {
				bean.visitType = jobject.getString("visitType");
			}
			if (jobject.containsKey("lat")) {
				bean.lat = jobject.getNumDouble("lat");
			}
			if (jobject.containsKey("lng")) {
				bean.lng = jobject.getNumDouble("lng");
			}
			if (jobject.containsKey("address")) {
				bean.address = jobject.getString("address");
			}
			if (jobject.containsKey("searchCheckedIds")) {
				bean.searchCheckedIds = jobject.getString("searchCheckedIds");
			}
			if (jobject.containsKey("assignName")) {
				bean.assignName = jobject.getString("assignName");
			}
			if (jobject.containsKey("searchState")) {
				// The numeric code is narrowed to int and turned into a state by
				// AddressReverseLookupState.map; a present key replaces the UN_SEARCHED default
				// with whatever map returns.
				bean.searchState = AddressReverseLookupState.map((int) jobject.getNum("searchState"));
			}
			if (jobject.containsKey("matchCount")) {
				bean.matchCount = (int) jobject.getNum("matchCount");
			}
			if (jobject.containsKey("source")) {
				bean.source = jobject.getNum("source");
			}
			if (jobject.containsKey("sourceName")) {
				bean.sourceName = jobject.getString("sourceName");
			}
		}
		return bean;
	}

	public String getAddress() {
		return address;
	}

	public long getAssignId() {
		return assignId;
	}

	public String getAssignName() {
		return assignName;
	}

	public String getCity() {
		return city;
	}

	/**
	 * Returns the list held by the bean, so a caller that changes it changes the bean's list.
	 */
	public List<String> getDesList() {
		return desList;
	}

	public String getEmail() {
		return email;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getHouseNumber() {
		return houseNumber;
	}

	public long getId() {
		return id;
	}

	public String getLastName() {
		return lastName;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public int getMatchCount() {
		return matchCount;
	}

	public String getNotes() {
		return notes;
	}

	public String getNotesForConvert() {
		return notesForConvert;
	}

	public String getOriginOwnerId() {
		return originOwnerId;
	}

	public String getPhone() {
		return phone;
	}

	public List<String> getPhoneNums() {
		return phoneNums;
	}

	public String getSearchCheckedIds() {
		return searchCheckedIds;
	}

	public AddressReverseLookupState getSearchState() {
		return searchState;
	}

	public long getSource() {
		return source;
	}

	public String getSourceName() {
		return sourceName;
	}

	public String getState() {
		return state;
	}

	/**
	 * Joins house number and street with one space when both are non-empty, e.g. "12" and "Oak St"
	 * give "12 Oak St". With only one non-empty, that one is returned alone, and with neither,
	 * null. TextUtils.isEmpty counts both null and "" as empty.
	 */
	public String getStreetAddress() {
		if (TextUtils.isEmpty(houseNumber) || TextUtils.isEmpty(streetName)) {
			if (!TextUtils.isEmpty(houseNumber)) {
				return houseNumber;
			} else if (!TextUtils.isEmpty(streetName)) {
				return streetName;
			}
			// Reached when both parts are null or empty, so callers must handle a null street
			// address.
			return null;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(houseNumber);
		sb.append(" ").append(streetName);
		return sb.toString();
	}

	public String getStreetName() {
		return streetName;
	}

	public String getTeamId() {
		return teamId;
	}

	public String getVisitType() {
		return visitType;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setAssignId(long assignId) {
		this.assignId = assignId;
	}

	public void setAssignName(String assignName) {
		this.assignName = assignName;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * Replaces the list reference; passing null leaves getDesList returning null instead of an
	 * empty list.
	 */
	public void setDesList(List<String> desList) {
		this.desList = desList;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setMatchCount(int matchCount) {
		this.matchCount = matchCount;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setNotesForConvert(String notesForConvert) {
		this.notesForConvert = notesForConvert;
	}

	public void setOriginOwnerId(String originOwnerId) {
		this.originOwnerId = originOwnerId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Like setDesList, stores the given list itself, null included.
	 */
	public void setPhoneNums(List<String> phoneNums) {
		this.phoneNums = phoneNums;
	}

	public void setSearchCheckedIds(String searchCheckedIds) {
		this.searchCheckedIds = searchCheckedIds;
	}

	public void setSearchState(AddressReverseLookupState searchState) {
		this.searchState = searchState;
	}

	public void setSource(long source) {
		this.source = source;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setStreetName(String streetName) {
		this.streetName = streetName;
	}

	public void setTeamId(String teamId) {
		this.teamId = teamId;
	}

	public void setVisitType(String visitType) {
		this.visitType = visitType;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

}

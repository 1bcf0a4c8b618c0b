/*
 * Immutable lead record with fifteen required text fields and a latitude/longitude pair. The text
 * fields are the identifiers id, teamId, originOwnerId and assignId, the address parts, notes,
 * first and last name, phone, email and visitType. The constructor rejects a null for any text
 * field, so the getters, equals, hashCode and toString use the fields without null tests. Equality
 * and hashing cover all seventeen fields in declaration order, and toString lists them in that
 * same order.
 */
package com.meltavex.estate.android.doorknock.model;

abstract class $AutoValue_LeadDetail extends LeadDetail {

  private final String id;

  private final String teamId;

  private final String originOwnerId;

  private final String assignId;

  private final String houseNumber;

  private final String streetName;

  private final String city;

  private final String zipCode;

  private final String state;

  private final String notes;

  private final String firstName;

  private final String lastName;

  private final String phone;

  private final String email;

  private final String visitType;

  /**
   * Stored as a raw double with no range check, so any value, including NaN, is kept as given; the
   * same holds for lng.
   */
  private final double lat;

  private final double lng;

  $AutoValue_LeadDetail(
      String id,
      String teamId,
      String originOwnerId,
      String assignId,
      String houseNumber,
      String streetName,
      String city,
      String zipCode,
      String state,
      String notes,
      String firstName,
      String lastName,
      String phone,
      String email,
      String visitType,
      double lat,
      double lng) {
    // Checks run in parameter order and stop at the first null, so if both id and city are null
    // the message is "Null id". An empty string is not null and passes.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    if (teamId == null) {
      throw new NullPointerException("Null teamId");
    }
    this.teamId = teamId;
    if (originOwnerId == null) {
      throw new NullPointerException("Null originOwnerId");
    }
    this.originOwnerId = originOwnerId;
    if (assignId == null) {
      throw new NullPointerException("Null assignId");
    }
    this.assignId = assignId;
    if (houseNumber == null) {
      throw new NullPointerException("Null houseNumber");
    }
    this.houseNumber = houseNumber;
    if (streetName == null) {
      throw new NullPointerException("Null streetName");
    }
    this.streetName = streetName;
    if (city == null) {
      throw new NullPointerException("Null city");
    }
    this.city = city;
    if (zipCode == null) {
      throw new NullPointerException("Null zipCode");
    }
    this.zipCode = zipCode;
    if (state == null) {
      throw new NullPointerException("Null state");
    }
    this.state = state;
    if (notes == null) {
      throw new NullPointerException("Null notes");
    }
    this.notes = notes;
    if (firstName == null) {
      throw new NullPointerException("Null firstName");
    }
    this.firstName = firstName;
    if (lastName == null) {
      throw new NullPointerException("Null lastName");
    }
    this.lastName = lastName;
    if (phone == null) {
      throw new NullPointerException("Null phone");
    }
    this.phone = phone;
    if (email == null) {
      throw new NullPointerException("Null email");
    }
    this.email = email;
    if (visitType == null) {
      throw new NullPointerException("Null visitType");
    }
    this.visitType = visitType;
    this.lat = lat;
    this.lng = lng;
  }

  /**
   * Package-private like the abstract method it overrides, so only code in this package can read
   * the lead's fields.
   */
  @Override
  String getId() {
    return id;
  }

  @Override
  String getTeamId() {
    return teamId;
  }

  @Override
  String getOriginOwnerId() {
    return originOwnerId;
  }

  @Override
  String getAssignId() {
    return assignId;
  }

  @Override
  String getHouseNumber() {
    return houseNumber;
  }

  @Override
  String getStreetName() {
    return streetName;
  }

  @Override
  String getCity() {
    return city;
  }

  @Override
  String getZipCode() {
    return zipCode;
  }

  @Override
  String getState() {
    return state;
  }

  @Override
  String getNotes() {
    return notes;
  }

  @Override
  String getFirstName() {
    return firstName;
  }

  @Override
  String getLastName() {
    return lastName;
  }

  @Override
  String getPhone() {
    return phone;
  }

  @Override
  String getEmail() {
    return email;
  }

  @Override
  String getVisitType() {
    return visitType;
  }

  @Override
  double getLat() {
    return lat;
  }

  @Override
  double getLng() {
    return lng;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LeadDetail) {
      LeadDetail that = (LeadDetail) o;
      // Compares with any LeadDetail through its getters; this side's strings need no null guard
      // because the constructor refused nulls. The coordinates are compared by their
      // Double.doubleToLongBits patterns, so NaN equals NaN while 0.0 and -0.0 differ, which keeps
      // equals consistent with hashCode.
      return (this.id.equals(that.getId()))
           && (this.teamId.equals(that.getTeamId()))
           && (this.originOwnerId.equals(that.getOriginOwnerId()))
           && (this.assignId.equals(that.getAssignId()))
           && (this.houseNumber.equals(that.getHouseNumber()))
           && (this.streetName.equals(that.getStreetName()))
           && (this.city.equals(that.getCity()))
           && (this.zipCode.equals(that.getZipCode()))
           && (this.state.equals(that.getState()))
           && (this.notes.equals(that.getNotes()))
           && (this.firstName.equals(that.getFirstName()))
           && (this.lastName.equals(that.getLastName()))
           && (this.phone.equals(that.getPhone()))
           && (this.email.equals(that.getEmail()))
           && (this.visitType.equals(that.getVisitType()))
           && (Double.doubleToLongBits(this.lat) == Double.doubleToLongBits(that.getLat()))
           && (Double.doubleToLongBits(this.lng) == Double.doubleToLongBits(that.getLng()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Multiplies by 1000003 and XORs in each field's hash, one field after another in declaration
    // order; reordering these steps would change every resulting hash value.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= this.teamId.hashCode();
    h *= 1000003;
    h ^= this.originOwnerId.hashCode();
    h *= 1000003;
    h ^= this.assignId.hashCode();
    h *= 1000003;
    h ^= this.houseNumber.hashCode();
    h *= 1000003;
    h ^= this.streetName.hashCode();
    h *= 1000003;
    h ^= this.city.hashCode();
    h *= 1000003;
    h ^= this.zipCode.hashCode();
    h *= 1000003;
    h ^= this.state.hashCode();
    h *= 1000003;
    h ^= this.notes.hashCode();
    h *= 1000003;
    h ^= this.firstName.hashCode();
    h *= 1000003;
    h ^= this.lastName.hashCode();
    h *= 1000003;
    h ^= this.phone.hashCode();
    h *= 1000003;
    h ^= this.email.hashCode();
    h *= 1000003;
    h ^= this.visitType.hashCode();
    h *= 1000003;
    // Hashes the coordinate through the same bit pattern that equals compares, then folds the 64
    // bits to 32 by XORing the high and low halves.
    h ^= (int) ((Double.doubleToLongBits(this.lat) >>> 32) ^ Double.doubleToLongBits(this.lat));
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(this.lng) >>> 32) ^ Double.doubleToLongBits(this.lng));
    return h;
  }

  @Override
  public String toString() {
    // Lists all seventeen fields as name=value pairs in declaration order, with the coordinates
    // printed in the default double format.
    return "LeadDetail{"
        + "id=" + id + ", "
        + "teamId=" + teamId + ", "
        + "originOwnerId=" + originOwnerId + ", "
        + "assignId=" + assignId + ", "
        + "houseNumber=" + houseNumber + ", "
        + "streetName=" + streetName + ", "
        + "city=" + city + ", "
        + "zipCode=" + zipCode + ", "
        + "state=" + state + ", "
        + "notes=" + notes + ", "
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName + ", "
        + "phone=" + phone + ", "
        + "email=" + email + ", "
        + "visitType=" + visitType + ", "
        + "lat=" + lat + ", "
        + "lng=" + lng
        + "}";
  }

}

/*
 * Holds one reverse-lookup result for an address: a numeric id plus first name, last name, gender,
 * age range and phone number, each of which may be null. The constructor stores the six values as
 * given and the getters return them. equals, hashCode and toString all read the same six fields in
 * the same order, so two instances with equal fields compare equal and hash alike. The class is
 * abstract, so instances come from a concrete subclass.
 */
package com.meltavex.estate.android.doorknock.model;

import javax.annotation.Nullable;

abstract class $AutoValue_AddressReverseLookupInfo extends AddressReverseLookupInfo {

  private final long id;

  private final String firstName;

  private final String lastName;

  private final String gender;

  private final String ageRange;

  private final String phoneNumber;

  /**
   * No argument is checked, so any of the five strings may be null and the id may be any long,
   * including zero or a negative value.
   */
  $AutoValue_AddressReverseLookupInfo(
      long id,
      @Nullable String firstName,
      @Nullable String lastName,
      @Nullable String gender,
      @Nullable String ageRange,
      @Nullable String phoneNumber) {
    this.id = id;
    this.firstName = firstName;
    this.lastName = lastName;
    this.gender = gender;
    this.ageRange = ageRange;
    this.phoneNumber = phoneNumber;
  }

  @Override
  @Nullable
  public String getAgeRange() {
    return ageRange;
  }

  @Override
  @Nullable
  public String getFirstName() {
    return firstName;
  }

  @Override
  @Nullable
  public String getGender() {
    return gender;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any AddressReverseLookupInfo, not only this class, and compares through the other
    // object's getters. Each string is compared null-safely: two nulls count as equal, while null
    // against a non-null value makes the result false.
    if (o instanceof AddressReverseLookupInfo) {
      AddressReverseLookupInfo that = (AddressReverseLookupInfo) o;
      return (this.id == that.getId())
          && ((this.firstName == null) ? (that.getFirstName() == null) : this.firstName.equals(that.getFirstName()))
          && ((this.lastName == null) ? (that.getLastName() == null) : this.lastName.equals(that.getLastName()))
          && ((this.gender == null) ? (that.getGender() == null) : this.gender.equals(that.getGender()))
          && ((this.ageRange == null) ? (that.getAgeRange() == null) : this.ageRange.equals(that.getAgeRange()))
          && ((this.phoneNumber == null) ? (that.getPhoneNumber() == null) : this.phoneNumber.equals(that.getPhoneNumber()));
    }
    return false;
  }

  @Override
  @Nullable
  public String getLastName() {
    return lastName;
  }

  @Override
  @Nullable
  public String getPhoneNumber() {
    return phoneNumber;
  }

  @Override
  public int hashCode() {
    // Starts at 1 and, for each field in declaration order, multiplies by 1000003 and XORs in the
    // field's hash, with 0 standing for a null string; int overflow wraps silently and only mixes
    // the bits further.
    int h = 1;
    h *= 1000003;
    // Folds the 64-bit id into 32 bits by XORing its high and low halves, the same formula as
    // Long.hashCode; for id 5 the high half is 0, so the folded value is 5.
    h ^= (int) ((this.id >>> 32) ^ this.id);
    h *= 1000003;
    h ^= (this.firstName == null) ? 0 : this.firstName.hashCode();
    h *= 1000003;
    h ^= (this.lastName == null) ? 0 : this.lastName.hashCode();
    h *= 1000003;
    h ^= (this.gender == null) ? 0 : this.gender.hashCode();
    h *= 1000003;
    h ^= (this.ageRange == null) ? 0 : this.ageRange.hashCode();
    h *= 1000003;
    h ^= (this.phoneNumber == null) ? 0 : this.phoneNumber.hashCode();
    return h;
  }

  /**
   * Null fields print as the text null, because string concatenation converts a null reference
   * that way.
   */
  @Override
  public String toString() {
    return "AddressReverseLookupInfo{"
        + "id=" + id + ", "
        + "firstName=" + firstName + ", "
        + "lastName=" + lastName + ", "
        + "gender=" + gender + ", "
        + "ageRange=" + ageRange + ", "
        + "phoneNumber=" + phoneNumber
        + "}";
  }

}

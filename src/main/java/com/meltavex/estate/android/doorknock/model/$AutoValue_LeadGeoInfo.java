/*
 * Immutable map-marker record for one lead: a LatLng position, title and snippet text, an id,
 * address, street name and name, price, minPrice and maxPrice, a type code, bed, bath and sqft
 * counts, an optional property type, a LeadStatus, regTime and distance. The constructor rejects
 * null for every object field except propertyType, and it stores numeric fields unchecked. equals,
 * hashCode and toString walk the eighteen fields in one fixed order and take the null-safe path
 * only for propertyType. The class is abstract, so instances come from a concrete subclass.
 */
package com.meltavex.estate.android.doorknock.model;

import com.google.android.gms.maps.model.LatLng;

import javax.annotation.Nullable;

abstract class $AutoValue_LeadGeoInfo extends LeadGeoInfo {

  /**
   * Returned by getLatLng, not by a getter named after the field.
   */
  private final LatLng position;

  /**
   * Returned by getTitleText.
   */
  private final String title;

  private final String snippet;

  private final long id;

  private final String address;

  private final String streetName;

  private final String name;

  private final long price;

  private final int type;

  private final long minPrice;

  private final long maxPrice;

  private final int bed;

  private final int bath;

  private final int sqft;

  /**
   * The only reference field allowed to be null; equals, hashCode and toString each handle that
   * case.
   */
  private final String propertyType;

  private final LeadStatus leadStatus;

  private final long regTime;

  private final double distance;

  $AutoValue_LeadGeoInfo(
      LatLng position,
      String title,
      String snippet,
      long id,
      String address,
      String streetName,
      String name,
      long price,
      int type,
      long minPrice,
      long maxPrice,
      int bed,
      int bath,
      int sqft,
      @Nullable String propertyType,
      LeadStatus leadStatus,
      long regTime,
      double distance) {
    // Null checks run in parameter order, so the first null among position, title, snippet,
    // address, streetName, name and leadStatus decides the exception message. The primitive values
    // between them cannot be null and are assigned without checks.
    if (position == null) {
      throw new NullPointerException("Null position");
    }
    this.position = position;
    if (title == null) {
      throw new NullPointerException("Null title");
    }
    this.title = title;
    if (snippet == null) {
      throw new NullPointerException("Null snippet");
    }
    this.snippet = snippet;
    this.id = id;
    if (address == null) {
      throw new NullPointerException("Null address");
    }
    this.address = address;
    if (streetName == null) {
      throw new NullPointerException("Null streetName");
    }
    this.streetName = streetName;
    if (name == null) {
      throw new NullPointerException("Null name");
    }
    this.name = name;
    // Prices, type, room counts and sqft are stored exactly as passed, so zero and negative values
    // are kept.
    this.price = price;
    this.type = type;
    this.minPrice = minPrice;
    this.maxPrice = maxPrice;
    this.bed = bed;
    this.bath = bath;
    this.sqft = sqft;
    this.propertyType = propertyType;
    if (leadStatus == null) {
      throw new NullPointerException("Null leadStatus");
    }
    this.leadStatus = leadStatus;
    this.regTime = regTime;
    this.distance = distance;
  }

  @Override
  public LatLng getLatLng() {
    return position;
  }

  @Override
  public String getTitleText() {
    return title;
  }

  @Override
  public String getSnippet() {
    return snippet;
  }

  @Override
  public long getId() {
    return id;
  }

  @Override
  public String getAddress() {
    return address;
  }

  @Override
  public String getStreetName() {
    return streetName;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public long getPrice() {
    return price;
  }

  @Override
  public int getType() {
    return type;
  }

  @Override
  public long getMinPrice() {
    return minPrice;
  }

  @Override
  public long getMaxPrice() {
    return maxPrice;
  }

  @Override
  public int getBed() {
    return bed;
  }

  @Override
  public int getBath() {
    return bath;
  }

  @Override
  public int getSqft() {
    return sqft;
  }

  @Override
  @Nullable
  public String getPropertyType() {
    return propertyType;
  }

  @Override
  public LeadStatus getLeadStatus() {
    return leadStatus;
  }

  @Override
  public long getRegTime() {
    return regTime;
  }

  @Override
  public double getDistance() {
    return distance;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LeadGeoInfo) {
      LeadGeoInfo that = (LeadGeoInfo) o;
      // Accepts any LeadGeoInfo and compares through its getters, so position is matched against
      // getLatLng and title against getTitleText. Longs and ints use ==. distance uses
      // Double.doubleToLongBits, so NaN matches NaN and 0.0 differs from -0.0. leadStatus is
      // compared with equals, which for an enum means the same constant.
      return (this.position.equals(that.getLatLng()))
          && (this.title.equals(that.getTitleText()))
          && (this.snippet.equals(that.getSnippet()))
          && (this.id == that.getId())
          && (this.address.equals(that.getAddress()))
          && (this.streetName.equals(that.getStreetName()))
          && (this.name.equals(that.getName()))
          && (this.price == that.getPrice())
          && (this.type == that.getType())
          && (this.minPrice == that.getMinPrice())
          && (this.maxPrice == that.getMaxPrice())
          && (this.bed == that.getBed())
          && (this.bath == that.getBath())
          && (this.sqft == that.getSqft())
          && ((this.propertyType == null) ? (that.getPropertyType() == null) : this.propertyType.equals(that.getPropertyType()))
          && (this.leadStatus.equals(that.getLeadStatus()))
          && (this.regTime == that.getRegTime())
          && (Double.doubleToLongBits(this.distance) == Double.doubleToLongBits(that.getDistance()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Uses the multiply-by-1000003-then-XOR chain over the fields in the same order that equals
    // checks them, so equal objects give equal hashes.
    int h = 1;
    h *= 1000003;
    h ^= this.position.hashCode();
    h *= 1000003;
    h ^= this.title.hashCode();
    h *= 1000003;
    h ^= this.snippet.hashCode();
    h *= 1000003;
    // Longs are folded to 32 bits by XORing their high and low halves; for a price of 250000,
    // which fits in 32 bits, the high half is 0 and the folded value stays 250000.
    h ^= (int) ((this.id >>> 32) ^ this.id);
    h *= 1000003;
    h ^= this.address.hashCode();
    h *= 1000003;
    h ^= this.streetName.hashCode();
    h *= 1000003;
    h ^= this.name.hashCode();
    h *= 1000003;
    h ^= (int) ((this.price >>> 32) ^ this.price);
    h *= 1000003;
    h ^= this.type;
    h *= 1000003;
    h ^= (int) ((this.minPrice >>> 32) ^ this.minPrice);
    h *= 1000003;
    h ^= (int) ((this.maxPrice >>> 32) ^ this.maxPrice);
    h *= 1000003;
    h ^= this.bed;
    h *= 1000003;
    h ^= this.bath;
    h *= 1000003;
    h ^= this.sqft;
    h *= 1000003;
    // A null property type contributes 0, mirroring equals, where two nulls compare equal.
    h ^= (this.propertyType == null) ? 0 : this.propertyType.hashCode();
    h *= 1000003;
    h ^= this.leadStatus.hashCode();
    h *= 1000003;
    h ^= (int) ((this.regTime >>> 32) ^ this.regTime);
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(this.distance) >>> 32) ^ Double.doubleToLongBits(this.distance));
    return h;
  }

  @Override
  public String toString() {
    // position and leadStatus are printed through their own toString methods; a null propertyType
    // prints as the text null.
    return "LeadGeoInfo{"
        + "position=" + position + ", "
        + "title=" + title + ", "
        + "snippet=" + snippet + ", "
        + "id=" + id + ", "
        + "address=" + address + ", "
        + "streetName=" + streetName + ", "
        + "name=" + name + ", "
        + "price=" + price + ", "
        + "type=" + type + ", "
        + "minPrice=" + minPrice + ", "
        + "maxPrice=" + maxPrice + ", "
        + "bed=" + bed + ", "
        + "bath=" + bath + ", "
        + "sqft=" + sqft + ", "
        + "propertyType=" + propertyType + ", "
        + "leadStatus=" + leadStatus + ", "
        + "regTime=" + regTime + ", "
        + "distance=" + distance
        + "}";
  }

}

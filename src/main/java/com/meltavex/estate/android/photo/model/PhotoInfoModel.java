/*
 * Holds one photo's metadata and moves it between Android components as a Parcelable. Identity
 * rests on the path alone: two models with the same path are equal and hash alike, whatever their
 * other fields. writeToParcel and the Parcel constructor must keep the same field order, which
 * differs from the declaration order.
 */
package com.meltavex.estate.android.photo.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfoModel implements Parcelable{
    public String id;
    public String path;
    public String title;
    public String description;
    public String mimeType;
    public String thumbnailPath;
    public String parentId;
    public String extra;
    public int sortOrder;
    public int rotation = 0;
    public int width;
    public int height;
    /**
     * Defaults apply to objects built by the other constructors; the Parcel constructor overwrites
     * them.
     */
    public int quality = 100;
    public int flags = 0;

    public PhotoInfoModel() {
    }

    /**
     * Only path is compared, so models with different ids but one path are equal, and two null
     * paths count as equal.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PhotoInfoModel other = (PhotoInfoModel) obj;
        if (path == null) {
            if (other.path != null)
                return false;
        } else if (!path.equals(other.path))
            return false;
        return true;
    }

    /**
     * Gives 31 for a null path and 31 + path.hashCode() otherwise, matching equals.
     */
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((path == null) ? 0 : path.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field for field; adding a field means
     * adding it at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(parentId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(sortOrder);
        dest.writeString(thumbnailPath);
        dest.writeString(mimeType);
        dest.writeInt(quality);
        dest.writeInt(rotation);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(extra);
        // The qualifier is needed because the flags parameter hides the field.
        dest.writeInt(this.flags);
    }

    public static final Creator<PhotoInfoModel> CREATOR = new Creator<PhotoInfoModel>() {
        @Override
        public PhotoInfoModel[] newArray(int size) {
            return new PhotoInfoModel[size];
        }

        @Override
        public PhotoInfoModel createFromParcel(Parcel in) {
            return new PhotoInfoModel(in);
        }
    };

    /**
     * The parent id defaults to "0" and the title to the path.
     */
    public PhotoInfoModel(String id, String path) {
        this.id = id;
        this.path = path;
        this.parentId = "0";
        this.title = path;
    }

    /**
     * The numeric id is stored as text, so 42 becomes "42".
     */
    public PhotoInfoModel(int id, String path) {
        this.id = String.valueOf(id);
        this.path = path;
        this.parentId = "0";
        this.title = path;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public PhotoInfoModel(Parcel source) {
        this.id = source.readString();
        this.path = source.readString();
        this.parentId = source.readString();
        this.title = source.readString();
        this.description = source.readString();
        this.sortOrder = source.readInt();
        this.thumbnailPath = source.readString();
        this.mimeType = source.readString();
        this.quality = source.readInt();
        this.rotation = source.readInt();
        this.width = source.readInt();
        this.height = source.readInt();
        this.extra = source.readString();
        this.flags =source.readInt() ;
    }
}

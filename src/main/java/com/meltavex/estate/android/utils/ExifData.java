/*
 * Holds EXIF values copied from one image and writes them onto an ExifInterface. String fields
 * start as empty strings, but setters accept null, which ExifUtil passes when a tag is absent.
 * writeAttributes skips empty or null strings and writes the dimensions only when both are
 * non-zero. Orientation, white balance and flash are always written, even at 0 or -1. setAttribute
 * changes only the interface's in-memory copy, so the file changes only once saveAttributes is
 * called on it.
 */
package com.meltavex.estate.android.utils;

import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;

public class ExifData {
    /**
     * Written as the FNumber tag.
     */
    public String aperture;

    public String dateTime;

    public String exposureTime;

    public int flash;

    public String focalLength;

    /**
     * Image height in pixels, read and written as the EXIF ImageLength tag.
     */
    public int length;

    /**
     * Raw GPSLatitude string in EXIF form; nothing here converts it to decimal degrees.
     */
    public String latitude;

    public String latitudeRef;

    public String longitude;

    public String longitudeRef;

    public String make;

    public String model;

    /**
     * Written as the ISOSpeedRatings tag.
     */
    public String iso;

    public int orientation;

    public int whiteBalance;

    public int width;

    public ExifData() {
        this.dateTime = "";
        this.latitude = "";
        this.latitudeRef = "";
        this.longitude = "";
        this.longitudeRef = "";
        this.make = "";
        this.model = "";
        this.aperture = "";
        this.exposureTime = "";
        this.focalLength = "";
        this.iso = "";
    }

    public void setAperture(String aperture) {
        this.aperture = aperture;
    }

    public void setExposureTime(String exposureTime) {
        this.exposureTime = exposureTime;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public void setFocalLength(String focalLength) {
        this.focalLength = focalLength;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLatitudeRef(String latitudeRef) {
        this.latitudeRef = latitudeRef;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLongitudeRef(String longitudeRef) {
        this.longitudeRef = longitudeRef;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setWhiteBalance(int whiteBalance) {
        this.whiteBalance = whiteBalance;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void writeAttributes(ExifInterface exifInterface) {
        // Both dimensions must be set: if either is 0, neither is written, and any size tags
        // already in the interface stay as they are.
        if (this.width != 0 && this.length != 0) {
            exifInterface.setAttribute("ImageLength", String.valueOf(this.length));
            exifInterface.setAttribute("ImageWidth", String.valueOf(this.width));
        }
        if (!TextUtils.isEmpty(this.model)) {
            exifInterface.setAttribute("Model", this.model);
        }
        if (!TextUtils.isEmpty(this.make)) {
            exifInterface.setAttribute("Make", this.make);
        }
        if (!TextUtils.isEmpty(this.dateTime)) {
            exifInterface.setAttribute("DateTime", this.dateTime);
        }
        if (!TextUtils.isEmpty(this.latitude)) {
            // String.valueOf on a String returns it unchanged, so the GPS values are written
            // exactly as given.
            exifInterface.setAttribute("GPSLatitude", String.valueOf(this.latitude));
        }
        if (!TextUtils.isEmpty(this.latitudeRef)) {
            exifInterface.setAttribute("GPSLatitudeRef", String.valueOf(this.latitudeRef));
        }
        if (!TextUtils.isEmpty(this.longitude)) {
            exifInterface.setAttribute("GPSLongitude", String.valueOf(this.longitude));
        }
        if (!TextUtils.isEmpty(this.longitudeRef)) {
            exifInterface.setAttribute("GPSLongitudeRef", String.valueOf(this.longitudeRef));
        }
        // Written without a check, so a -1 from a missing source tag is written as "-1".
        exifInterface.setAttribute("Orientation", String.valueOf(this.orientation));
        exifInterface.setAttribute("WhiteBalance", String.valueOf(this.whiteBalance));
        exifInterface.setAttribute("Flash", String.valueOf(this.flash));
        if (!TextUtils.isEmpty(this.focalLength)) {
            exifInterface.setAttribute("FocalLength", this.focalLength);
        }
        // These three tags are written only on API level 11 and above, matching the read in
        // ExifUtil.toExifData.
        if (Build.VERSION.SDK_INT >= 11) {
            if (!TextUtils.isEmpty(this.aperture)) {
                exifInterface.setAttribute("FNumber", this.aperture);
            }
            if (!TextUtils.isEmpty(this.exposureTime)) {
                exifInterface.setAttribute("ExposureTime", this.exposureTime);
            }
            if (!TextUtils.isEmpty(this.iso)) {
                exifInterface.setAttribute("ISOSpeedRatings", this.iso);
            }
        }
    }

    @Override
    public String toString() {
        // Writes one tab-separated name and value per line, as in "flash\t0\n"; null strings
        // appear as "null".
        StringBuffer stringBuffer = new StringBuffer();
        return stringBuffer.append("dateTime\t").append(this.dateTime).append("\n").append("flash\t").append(this.flash).append("\n").append("latitude\t").append(this.latitude).append("\n").append("latitudeRef\t").append(this.latitudeRef).append("\n").append("longitude\t").append(this.longitude).append("\n").append("longitudeRef\t").append(this.longitudeRef).append("\n").append("width\t").append(this.width).append("\n").append("length\t").append(this.length).append("\n").append("make\t").append(this.make).append("\n").append("model\t").append(this.model).append("\n").append("orientation\t").append(this.orientation).append("\n").append("whiteBalance\t").append(this.whiteBalance).append("\n").append("aperture\t").append(this.aperture).append("\n").append("exposureTime\t").append(this.exposureTime).append("\n").append("focalLength\t").append(this.focalLength).append("\n").append("iso\t").append(this.iso).append("\n").toString();
    }
}

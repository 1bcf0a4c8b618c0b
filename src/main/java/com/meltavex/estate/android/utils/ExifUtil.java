/*
 * Reads EXIF tags from an image file path and copies them into an ExifData through toExifData. The
 * constructor opens the file once. If that throws IOException, the stack trace is printed and the
 * interface stays null; getDateTime and toExifData then return null, while the other getters need
 * a successful open.
 */
package com.meltavex.estate.android.utils;

import android.media.ExifInterface;
import android.os.Build;

import java.io.IOException;

public class ExifUtil {
    private ExifInterface exifInterface = null;
    /**
     * Starts at 255 for both values and keeps them unless getLatLong writes coordinates from the
     * file's GPS tags.
     */
    private float[] latLong = new float[]{255.0f, 255.0f};

    public ExifUtil(String path) {
        try {
            this.exifInterface = new ExifInterface(path);
            if (this.exifInterface != null) {
                this.exifInterface.getLatLong(this.latLong);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getImageLength() {
        return this.exifInterface.getAttributeInt("ImageLength", 0);
    }

    public String getModel() {
        return this.exifInterface.getAttribute("Model");
    }

    public String getDateTime() {
        return this.exifInterface != null ? this.exifInterface.getAttribute("DateTime") : null;
    }

    public int getImageWidth() {
        return this.exifInterface.getAttributeInt("ImageWidth", 0);
    }

    /**
     * Missing integer tags come back as 0 for the dimensions and -1 for flash, orientation and
     * white balance. Missing string tags come back null, which ExifData.writeAttributes later
     * skips.
     */
    public ExifData toExifData() {
        if (this.exifInterface != null) {
            ExifData exifData = new ExifData();
            exifData.setLength(getImageLength());
            exifData.setWidth(getImageWidth());
            exifData.setModel(getModel());
            exifData.setDateTime(getDateTime());
            exifData.setMake(this.exifInterface.getAttribute("Make"));
            exifData.setFlash(this.exifInterface.getAttributeInt("Flash", -1));
            exifData.setLatitude(this.exifInterface.getAttribute("GPSLatitude"));
            exifData.setLatitudeRef(this.exifInterface.getAttribute("GPSLatitudeRef"));
            exifData.setLongitude(this.exifInterface.getAttribute("GPSLongitude"));
            exifData.setLongitudeRef(this.exifInterface.getAttribute("GPSLongitudeRef"));
            exifData.setOrientation(this.exifInterface.getAttributeInt("Orientation", -1));
            exifData.setWhiteBalance(this.exifInterface.getAttributeInt("WhiteBalance", -1));
            exifData.setFocalLength(this.exifInterface.getAttribute("FocalLength"));
            // FNumber, ExposureTime and ISOSpeedRatings are read only on API level 11 and above;
            // below that the ExifData keeps empty strings.
            if (Build.VERSION.SDK_INT >= 11) {
                exifData.setAperture(this.exifInterface.getAttribute("FNumber"));
                exifData.setExposureTime(this.exifInterface.getAttribute("ExposureTime"));
                exifData.setIso(this.exifInterface.getAttribute("ISOSpeedRatings"));
            }
            return exifData;
        }
        return null;
    }
}

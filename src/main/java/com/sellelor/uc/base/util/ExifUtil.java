/*
 * Reads GPS coordinates and the capture time from an image's EXIF tags, returning -1 whenever data
 * is absent or cannot be read. getLatLng converts the degree/minute/second strings through
 * parseDms. getDateTime parses the DATETIME tag with the EXIF date pattern.
 */
package com.sellelor.uc.base.util;

import android.media.ExifInterface;

import com.sellelor.uc.base.log.LogUtil;

import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExifUtil {
    private final static String LOG_TAG = ExifUtil.class.getSimpleName();

    /**
     * Returns {lat, lng}, and both stay -1 unless all four GPS tags are present. A
     * NumberFormatException from parseDms is an IllegalArgumentException, so it is caught. If lat
     * was already parsed when lng fails, lat keeps its value and lng stays -1.
     */
    public static Double[] getLatLng(String imagePath) {
        double lat = -1;
        double lng = -1;

        try {
            ExifInterface exif = new ExifInterface(imagePath);

            String latitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String longitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String latitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            if ((latitude != null) && (latitudeRef != null) && (longitude != null) && (longitudeRef != null)) {
                lat = parseDms(latitude, latitudeRef);
                lng = parseDms(longitude, longitudeRef);
            }
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        Double[] location = new Double[2];
        location[0] = lat;
        location[1] = lng;
        LogUtil.info(LOG_TAG, "getLatLng: imagePath = " + imagePath + ", lat = " + lat + ", lng = " + lng);
        return location;
    }

    public static long getDateTime(String imagePath) {
        long ms = -1;
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            String date = exif.getAttribute(ExifInterface.TAG_DATETIME);
            // SimpleDateFormat uses the default time zone, so the stored time is read as
            // device-local. Parsing with a ParsePosition returns null on a mismatch instead of
            // throwing, which leaves -1.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            Date parsedDate = formatter.parse(date, new ParsePosition(0));
            if (parsedDate != null) {
                ms = parsedDate.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.info(LOG_TAG, "getDateTime: imagePath = " + imagePath + ", time = " + ms);
        return ms;
    }

    /**
     * The three comma-separated parts are rationals "num/den" for degrees, minutes and seconds.
     * For example, "40/1,30/1,36/1" gives 40 + 30/60 + 36/3600 = 40.51, negated to -40.51 when ref
     * is S or W.
     */
    private static double parseDms(String value, String ref) {
        String[] wnsa = value.split(",");

        String[] b1 = wnsa[0].split("/");
        double v = Double.parseDouble(b1[0].trim()) / Double.parseDouble(b1[1].trim());

        b1 = wnsa[1].split("/");
        v += (Double.parseDouble(b1[0].trim()) / Double.parseDouble(b1[1].trim())) / 60;

        b1 = wnsa[2].split("/");
        v += (Double.parseDouble(b1[0].trim()) / Double.parseDouble(b1[1].trim())) / 3600;

        if ((ref.equals("S")) || (ref.equals("W"))) {
            v = -v;
        }
        return v;
    }
}

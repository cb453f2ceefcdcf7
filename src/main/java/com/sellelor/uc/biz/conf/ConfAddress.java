package com.sellelor.uc.biz.conf;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Where a conference takes place: a place outside the company (type 1, with its street address
 * and coordinates, picked from the map) or a place in the company (type 2, typed in).
 */
public class ConfAddress implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int TYPE_OUTSIDE = 1;
    public static final int TYPE_IN_COMPANY = 2;

    public int type;
    /** Name of the place as shown. */
    public String name;
    /** Street address of an outside place ("in_company" for a place in the company). */
    public String location;
    /** Coordinates of an outside place, -1 when unknown. */
    public double latitude = -1;
    public double longitude = -1;

    public boolean isOutsideAddress() {
        return type == TYPE_OUTSIDE;
    }

    /** An address with a name and a known type. */
    public boolean isValid() {
        return !TextUtils.isEmpty(name) && (type == TYPE_OUTSIDE || type == TYPE_IN_COMPANY);
    }

    @Override
    public String toString() {
        return "ConfAddress [type=" + type + ", name=" + name + ", location=" + location + ", latitude=" + latitude
                + ", longitude=" + longitude + "]";
    }
}

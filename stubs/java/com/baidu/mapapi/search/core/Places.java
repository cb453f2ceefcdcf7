// Stand-in for the Baidu map/location SDK (not served): the place data its search, geocoder and
// location stand-ins answer from, read from the place file beside them
// (com/baidu/mapapi/search/places.txt on the class path).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class Places {
    /** One place of the file. */
    public static final class Place {
        public String uid;
        public String name;
        public String city;
        public String district;
        public String street;
        public String number;
        public LatLng location;

        /** The street address, as a search or a reverse lookup reports it. */
        public String address() {
            return district + ", " + number + " " + street;
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.uid = uid;
            info.name = name;
            info.address = address();
            info.city = city;
            info.location = location;
            return info;
        }
    }

    private static List<Place> places;

    private Places() {
    }

    public static synchronized List<Place> all() {
        if (places == null) {
            List<Place> read = new ArrayList<Place>();
            try {
                InputStream in = Places.class.getResourceAsStream("/com/baidu/mapapi/search/places.txt");
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] f = line.split("\t");
                    if (line.startsWith("#") || f.length < 8) {
                        continue;
                    }
                    Place p = new Place();
                    p.uid = f[0];
                    p.name = f[1];
                    p.city = f[2];
                    p.district = f[3];
                    p.street = f[4];
                    p.number = f[5];
                    p.location = new LatLng(Double.parseDouble(f[6]), Double.parseDouble(f[7]));
                    read.add(p);
                }
                reader.close();
            } catch (Exception e) {
                read.clear();
            }
            places = Collections.unmodifiableList(read);
        }
        return places;
    }

    /** The places of the city whose name holds the keyword (case aside), in file order. */
    public static List<Place> search(String city, String keyword) {
        List<Place> found = new ArrayList<Place>();
        if (keyword == null || keyword.trim().isEmpty()) {
            return found;
        }
        String key = keyword.trim().toLowerCase(Locale.ROOT);
        for (Place p : all()) {
            if ((city == null || p.city.equalsIgnoreCase(city.trim())) && p.name.toLowerCase(Locale.ROOT).contains(key)) {
                found.add(p);
            }
        }
        return found;
    }

    /** The places by their distance from the point, nearest first, within maxMeters. */
    public static List<Place> nearest(final LatLng point, double maxMeters) {
        List<Place> near = new ArrayList<Place>();
        for (Place p : all()) {
            if (distance(point, p.location) <= maxMeters) {
                near.add(p);
            }
        }
        Collections.sort(near, new java.util.Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(point, a.location), distance(point, b.location));
            }
        });
        return near;
    }

    /** Great-circle distance in meters. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}

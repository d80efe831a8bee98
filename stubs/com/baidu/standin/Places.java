// Stand-in helper for the Baidu SDK stand-ins (not a Baidu API): reads the places data that the
// backend stand-in keeps (places.json in its data folder, stubs/standin/backend/data unless the
// setting ymjjx.backend.data names another) and answers nearest-first questions about it. Coordinates in the
// file are BD09LL, the system the app gives the map SDK.
package com.baidu.standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** One place of the data file. */
    public static final class Place {
        public String name, address, city, district;
        public double lat, lng;
    }

    private Places() {
    }

    /** places.json in the backend stand-in's data folder (setting ymjjx.backend.data). */
    public static File dataFile() {
        return new File(System.getProperty("ymjjx.backend.data", "stubs/standin/backend/data"), "places.json");
    }

    /** All places of the data file; an empty list when it is missing or unreadable. */
    public static List<Place> all() {
        List<Place> list = new ArrayList<Place>();
        File f = dataFile();
        if (!f.isFile()) {
            return list;
        }
        try {
            InputStream in = new FileInputStream(f);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            String text = new String(out.toByteArray(), "UTF-8").trim();
            JSONArray arr;
            if (text.startsWith("{")) {
                arr = new JSONObject(text).getJSONArray("places");
            } else {
                arr = new JSONArray(text);
            }
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                Place p = new Place();
                p.name = o.optString("name", null);
                p.address = o.optString("address", null);
                p.city = o.optString("city", null);
                p.district = o.optString("district", null);
                p.lat = o.getDouble("lat");
                p.lng = o.has("lng") ? o.getDouble("lng") : o.getDouble("lon");
                list.add(p);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6378137.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    /** Sorts the list by distance from (lat, lng), nearest first. */
    public static List<Place> nearestFirst(List<Place> list, final double lat, final double lng) {
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(lat, lng, a.lat, a.lng), distance(lat, lng, b.lat, b.lng));
            }
        });
        return list;
    }

    /** The nearest place within maxMetres, or null. */
    public static Place nearest(double lat, double lng, double maxMetres) {
        List<Place> list = nearestFirst(all(), lat, lng);
        if (list.isEmpty() || distance(lat, lng, list.get(0).lat, list.get(0).lng) > maxMetres) {
            return null;
        }
        return list.get(0);
    }
}

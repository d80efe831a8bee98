// Stand-in for the Baidu search SDK's geocoder: a reverse geocode answers from the places data
// (stubs/standin/backend/data/places.json), the places within 3 km, nearest first, on the main
// thread after the call returns.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.standin.Places;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    static final double RADIUS_METRES = 3000;
    static final int MAX_POIS = 10;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /**
     * Answers from the local places data without any network request, unlike the SDK, whose
     * reverse geocode is served by Baidu's online service; the option's newVersion is never read
     * here.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed) {
            throw new IllegalStateException("GeoCoder is destroyed");
        }
        if (option == null || option.location == null) {
            throw new IllegalArgumentException("option or location can not be null");
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LatLng at = option.location;
        result.location = at;
        List<PoiInfo> pois = new ArrayList<PoiInfo>();
        for (Places.Place p : Places.nearestFirst(Places.all(), at.latitude, at.longitude)) {
            if (pois.size() >= MAX_POIS || Places.distance(at.latitude, at.longitude, p.lat, p.lng) > RADIUS_METRES) {
                break;
            }
            PoiInfo info = new PoiInfo();
            info.name = p.name;
            info.address = p.address;
            info.city = p.city;
            info.location = new LatLng(p.lat, p.lng);
            pois.add(info);
        }
        result.poiList = pois;
        if (pois.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.address = pois.get(0).address;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}

// Stand-in for the Baidu search SDK's suggestion search: answers from the places data
// (stubs/standin/backend/data/places.json) with the places whose name, address or district holds
// the keyword, nearest to the given location first, on the main thread after the call returns.
// Like the SDK it refuses a request without keyword or city.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.standin.Places;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    static final int MAX_SUGGESTIONS = 10;

    private final Handler main = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed) {
            throw new IllegalStateException("SuggestionSearch is destroyed");
        }
        // The city must be non-null but its value is never read, so results are not limited to it,
        // unlike the SDK, which looks for suggestions within the given city.
        if (option == null || option.keyword == null || option.city == null) {
            throw new IllegalArgumentException("option or keyword or city can not be null");
        }
        String kw = option.keyword.trim();
        List<Places.Place> places = Places.all();
        if (option.location != null) {
            Places.nearestFirst(places, option.location.latitude, option.location.longitude);
        }
        List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
        for (Places.Place p : places) {
            if (list.size() >= MAX_SUGGESTIONS) {
                break;
            }
            if (kw.length() > 0 && (contains(p.name, kw) || contains(p.address, kw) || contains(p.district, kw))) {
                SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
                info.key = p.name;
                info.city = p.city;
                info.district = p.district;
                info.pt = new LatLng(p.lat, p.lng);
                list.add(info);
            }
        }
        final SuggestionResult result = new SuggestionResult();
        result.suggestions = list;
        if (list.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            }
        });
        return true;
    }

    private static boolean contains(String s, String kw) {
        return s != null && s.contains(kw);
    }

    public void destroy() {
        destroyed = true;
    }
}

// Stand-in for AMap's PoiSearch (services; old API, rCode 0 = success). The place search is a
// server: this small replacement searches the places in pois.json beside it, keeps those within
// the bound's radius of its centre whose title holds the keyword, nearest first when asked,
// and answers one page on a background thread. The category and city are not used.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private static final double EARTH_RADIUS_METRES = 6371000;

    private final Query query;
    private SearchBound bound;
    private volatile OnPoiSearchListener listener;

    public interface OnPoiSearchListener {

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);

        void onPoiSearched(PoiResult result, int rCode);
    }

    public static class Query {

        private final String keyword;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {

        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean isDistanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.isDistanceSort = isDistanceSort;
        }
    }

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /** The listener is read when the answer is ready, so one set to null meanwhile hears nothing. */
    public void searchPOIAsyn() {
        // The listener is called on this new thread, whereas AMap's PoiSearch delivers
        // onPoiSearched on the main thread, so a listener that touches views works there but not
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult result = null;
                int rCode = 0;
                try {
                    result = search();
                } catch (Exception e) {
                    rCode = 1;
                }
                OnPoiSearchListener current = listener;
                if (current != null) {
                    current.onPoiSearched(result, rCode);
                }
            }
        }).start();
    }

    private PoiResult search() throws Exception {
        List<PoiItem> found = new ArrayList<PoiItem>();
        JSONArray places = new JSONArray(readPlaces());
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            LatLonPoint point = new LatLonPoint(place.getDouble("lat"), place.getDouble("lon"));
            // Without a setBound call this line throws, so the listener gets a null result with
            // rCode 1, whereas AMap's PoiSearch without a bound searches by keyword and city; a
            // place also matches here only when its title contains the keyword exactly as written.
            if (distance(bound.center, point) <= bound.radiusInMeters && place.getString("title").contains(query.keyword)) {
                found.add(new PoiItem(place.getString("title"), place.getString("snippet"),
                        place.getString("provinceName"), place.getString("cityName"), place.getString("adName"),
                        place.getString("typeDes"), place.getString("cityCode"), point));
            }
        }
        if (bound.isDistanceSort) {
            Collections.sort(found, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return Double.compare(distance(bound.center, a.getLatLonPoint()), distance(bound.center, b.getLatLonPoint()));
                }
            });
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        int to = Math.min(found.size(), from + query.pageSize);
        return new PoiResult(new ArrayList<PoiItem>(found.subList(from, to)));
    }

    private static String readPlaces() throws Exception {
        InputStream in = PoiSearch.class.getResourceAsStream("pois.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude()))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(h));
    }
}

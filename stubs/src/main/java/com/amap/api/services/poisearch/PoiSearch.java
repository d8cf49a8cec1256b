/*
 * Stand-in for the AMap search SDK (not served): a POI search, done here by the platform geocoder
 * (places matching the keyword and city, or the addresses around the bound's centre), on a
 * background thread, with the result (code 1000, as AMap reports success) on the main thread.
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PoiSearch {
    public static final int CODE_SUCCESS = 1000;
    public static final int CODE_FAILED = 1900;

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public SearchBound getBound() {
        return bound;
    }

    /**
     * Asks the platform geocoder instead of the AMap service. With no geocoder present, it still
     * reports success, with no places.
     */
    public void searchPOIAsyn() {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            ArrayList<PoiItem> items = new ArrayList<>();
            int code = CODE_SUCCESS;
            try {
                if (Geocoder.isPresent()) {
                    items = search();
                }
            } catch (Exception e) {
                code = CODE_FAILED;
            }
            ArrayList<PoiItem> found = items;
            int result = code;
            main.post(() -> {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(found), result);
                }
            });
        }, "poi-search").start();
    }

    private ArrayList<PoiItem> search() throws Exception {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        int wanted = Math.max(1, query.pageSize * Math.max(1, query.pageNum));
        List<Address> addresses;
        if (!TextUtils.isEmpty(query.keyword)) {
            String name = TextUtils.isEmpty(query.city) ? query.keyword : query.keyword + " " + query.city;
            addresses = geocoder.getFromLocationName(name, wanted);
        } else if (bound != null) {
            addresses = geocoder.getFromLocation(bound.center.getLatitude(), bound.center.getLongitude(), wanted);
        } else {
            addresses = new ArrayList<>();
        }
        ArrayList<PoiItem> items = new ArrayList<>();
        int from = Math.max(0, query.pageSize * (Math.max(1, query.pageNum) - 1));
        for (int i = from; addresses != null && i < addresses.size(); i++) {
            Address address = addresses.get(i);
            int distance = 0;
            if (bound != null) {
                float[] metres = new float[1];
                Location.distanceBetween(bound.center.getLatitude(), bound.center.getLongitude(), address.getLatitude(), address.getLongitude(), metres);
                distance = Math.round(metres[0]);
                if (distance > bound.radius) {
                    continue;
                }
            }
            items.add(new PoiItem(address, distance));
        }
        return items;
    }

    /** What to search: a keyword of a type in a city, one page of results. */
    public static class Query {
        final String keyword;
        /**
         * Kept but never read in this stub, unlike AMap, which limits the search to places of this
         * type.
         */
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum = 1;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    /** A circle around a point, in metres. */
    public static class SearchBound {
        final LatLonPoint center;
        final int radius;

        public SearchBound(LatLonPoint center, int radius) {
            this.center = center;
            this.radius = radius;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        /**
         * Never called by this stub, unlike AMap, which calls it with the result of a search by
         * POI id.
         */
        void onPoiItemSearched(PoiItem item, int code);
    }
}

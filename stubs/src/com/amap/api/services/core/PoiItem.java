// Stand-in for AMap's PoiItem (services): one place found by the PoiSearch stand-in.
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;
    private final String provinceName;
    private final String cityName;
    private final String adName;
    private final String typeDes;
    private final String cityCode;
    private final LatLonPoint latLonPoint;

    /**
     * Unlike AMap's PoiItem, built from id, point, title and snippet, this stub takes every field
     * here and keeps no id.
     */
    public PoiItem(String title, String snippet, String provinceName, String cityName, String adName,
                   String typeDes, String cityCode, LatLonPoint latLonPoint) {
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
        this.typeDes = typeDes;
        this.cityCode = cityCode;
        this.latLonPoint = latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }

    public String getTypeDes() {
        return typeDes;
    }

    public String getCityCode() {
        return cityCode;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}

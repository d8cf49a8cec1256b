/*
 * Stand-in for AMap's search SDK (not served): one point of interest of a search result. The
 * stand-in search has no POI data, so it makes none; the type is here for the app's readers.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String poiId;
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    private String adCode;
    private String adName;
    private String businessArea;
    private String cityCode;
    private String cityName;
    private String direction;
    private int distance = -1;
    private String email;
    private String postcode;
    private String provinceCode;
    private String provinceName;
    private String tel;
    private String typeCode;
    private String typeDes;

    public PoiItem(String poiId, LatLonPoint latLonPoint, String title, String snippet) {
        this.poiId = poiId;
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public String getAdCode() { return adCode; }
    public String getAdName() { return adName; }
    public String getBusinessArea() { return businessArea; }
    public String getCityCode() { return cityCode; }
    public String getCityName() { return cityName; }
    public String getDirection() { return direction; }
    public int getDistance() { return distance; }
    public String getEmail() { return email; }
    public LatLonPoint getLatLonPoint() { return latLonPoint; }
    public String getPoiId() { return poiId; }
    public String getPostcode() { return postcode; }
    public String getProvinceCode() { return provinceCode; }
    public String getProvinceName() { return provinceName; }
    public String getSnippet() { return snippet; }
    public String getTel() { return tel; }
    public String getTitle() { return title; }
    public String getTypeCode() { return typeCode; }
    public String getTypeDes() { return typeDes; }
}

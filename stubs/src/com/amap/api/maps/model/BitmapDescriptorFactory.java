// Stand-in for AMap's BitmapDescriptorFactory: only the default marker picture the app asks for.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor defaultMarker() {
        return new BitmapDescriptor();
    }
}

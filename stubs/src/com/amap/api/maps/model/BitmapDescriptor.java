// Stand-in for AMap's BitmapDescriptor: the picture of a marker. The map stand-in draws nothing,
// so it carries nothing.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}

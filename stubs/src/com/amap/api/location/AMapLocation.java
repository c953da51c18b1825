// Stand-in for AMap's AMapLocation (old location API): a fix from Android's own LocationManager,
// handed on by LocationManagerProxy, always without error.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final AMapLocException exception = new AMapLocException();

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    /** The fix's error state; 0 means none. */
    public static class AMapLocException {

        public int getErrorCode() {
            return 0;
        }
    }
}

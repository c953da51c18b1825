// Stand-in for AMap's AMapLocationListener (old location API): Android's LocationListener plus
// the AMapLocation callback that LocationManagerProxy calls.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}

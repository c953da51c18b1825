// Stand-in for AMap's LocationSource: what feeds the map's my-location layer. The map activates
// it when it is shown with the layer enabled.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {

        void onLocationChanged(Location location);
    }
}

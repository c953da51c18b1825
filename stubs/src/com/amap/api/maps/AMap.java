// Stand-in for AMap's AMap (old maps API). The map is a renderer and is not rebuilt: this keeps
// the camera (target, zoom), the markers, the my-location state and the listeners it is given,
// turns a tap on its view into a map click, and draws nothing.
package com.amap.api.maps;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    public static final int LOCATION_TYPE_LOCATE = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private LatLng target;
    private float zoom = 10;
    private OnMapClickListener onMapClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private int myLocationType;
    private Location myLocation;

    private final LocationSource.OnLocationChangedListener myLocationLayer = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            myLocation = location;
        }
    };

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationType(int type) {
        myLocationType = type;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.zoom != null) {
            zoom = update.zoom;
        }
        if (update.target != null) {
            target = update.target;
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /**
     * Called by MapView on a tap dx, dy pixels from its centre: the point there in a linear
     * projection around the camera's target, 360 / (256 * 2^zoom) degrees a pixel. Before the map
     * has a target, a tap does nothing.
     */
    void click(float dx, float dy) {
        if (target == null || onMapClickListener == null) {
            return;
        }
        double degrees = 360 / (256 * Math.pow(2, zoom));
        onMapClickListener.onMapClick(new LatLng(target.latitude - dy * degrees, target.longitude + dx * degrees));
    }

    /** Called by MapView.onResume: a shown map with the my-location layer starts its source. */
    void activateLocationSource() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(myLocationLayer);
        }
    }
}

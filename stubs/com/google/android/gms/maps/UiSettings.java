// Stand-in for Google Maps (a renderer on Google Play services, which this host lacks): it keeps
// the map's state, draws no tiles. Only the members this app calls, and getters to read back.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean zoomControls, tiltGestures = true, rotateGestures = true, scrollGestures = true;
    private boolean compass = true, mapToolbar = true, myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) { zoomControls = enabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGestures = enabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGestures = enabled; }
    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setCompassEnabled(boolean enabled) { compass = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}

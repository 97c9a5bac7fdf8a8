// Stand-in for Google Maps (a renderer on Google Play services, which this host lacks): it keeps
// the map's state, draws no tiles. Only the members this app calls, and getters to read back.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private LatLng position;
    private BitmapDescriptor icon;
    private float rotation;
    private boolean visible, flat;
    private View infoWindow;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options, GoogleMap map) {
        this.map = map;
        position = options.position;
        icon = options.icon;
        rotation = options.rotation;
        visible = options.visible;
        flat = options.flat;
    }

    public LatLng getPosition() { return position; }
    public void setPosition(LatLng latLng) { position = latLng; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public float getRotation() { return rotation; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public void setAnchor(float u, float v) {}
    public void setFlat(boolean flat) { this.flat = flat; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }

    public void remove() {
        hideInfoWindow();
        map.remove(this);
    }

    /** Asks the map's info window adapter for the window's view and keeps it. */
    public void showInfoWindow() {
        infoWindow = map.renderInfoWindow(this);
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindow = null;
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    /** The view shown as this marker's window, or null while none is shown. */
    public View getInfoWindow() { return infoWindow; }
}

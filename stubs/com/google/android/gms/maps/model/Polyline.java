// Stand-in for Google Maps (a renderer on Google Play services, which this host lacks): it keeps
// the map's state, draws no tiles. Only the members this app calls, and getters to read back.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final GoogleMap map;

    public Polyline(PolylineOptions options, GoogleMap map) {
        this.options = options;
        this.map = map;
    }

    public void remove() { map.remove(this); }
    public List<LatLng> getPoints() { return new ArrayList<>(options.points); }
    public List<PatternItem> getPattern() { return options.pattern; }
}

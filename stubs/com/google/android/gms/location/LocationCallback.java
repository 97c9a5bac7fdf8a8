// Stand-in for the fused location client of Google Play services, which this host lacks: it hands
// on to Android's LocationManager (GPS provider). Only the members this app calls.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}

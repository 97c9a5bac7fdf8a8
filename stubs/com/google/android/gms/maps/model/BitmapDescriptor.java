// Stand-in for Google Maps (a renderer on Google Play services, which this host lacks): it keeps
// the map's state, draws no tiles. Only the members this app calls, and getters to read back.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable it was made from, or 0 for one made from a bitmap. */
    public int getResourceId() { return resourceId; }
}

// Stand-in for Google Play services' com.google.android.gms.maps.CameraUpdate: the target and zoom
// (NaN when unchanged) a camera move is asked for.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

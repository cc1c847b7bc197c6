// Stand-in for Google Play services' com.google.android.gms.maps.model.Marker: a marker on the
// stand-in map, which draws nothing; it keeps whether its info window is asked to show.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }
}

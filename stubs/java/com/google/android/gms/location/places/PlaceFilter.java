// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceFilter: the app
// passes none.
package com.google.android.gms.location.places;

public final class PlaceFilter {
}

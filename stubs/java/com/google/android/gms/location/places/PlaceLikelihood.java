// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceLikelihood.
package com.google.android.gms.location.places;

public class PlaceLikelihood {
    private final Place place;
    private final float likelihood;

    PlaceLikelihood(Place place, float likelihood) {
        this.place = place;
        this.likelihood = likelihood;
    }

    public Place getPlace() {
        return place;
    }

    @Override
    public String toString() {
        return "PlaceLikelihood{place=" + place + ", likelihood=" + likelihood + "}";
    }
}

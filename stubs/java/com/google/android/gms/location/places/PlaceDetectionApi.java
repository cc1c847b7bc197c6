// Stand-in for Google Play services' com.google.android.gms.location.places.PlaceDetectionApi:
// the current place is the device's last known location in Android's LocationManager (the most
// recent over all providers), named by its coordinates.
package com.google.android.gms.location.places;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class PlaceDetectionApi {
    public PendingResult<PlaceLikelihoodBuffer> getCurrentPlace(GoogleApiClient client, PlaceFilter filter) {
        LocationManager locationManager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location lastKnown = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastKnown == null || location.getTime() > lastKnown.getTime())) {
                lastKnown = location;
            }
        }
        List<PlaceLikelihood> placeLikelihoods = new ArrayList<>();
        if (lastKnown == null) {
            return new PendingResult<>(new PlaceLikelihoodBuffer(new Status(13, "No last known location"), placeLikelihoods));
        }
        String coordinates = String.format(Locale.US, "%.6f, %.6f", lastKnown.getLatitude(), lastKnown.getLongitude());
        // Every call makes a new Place with a new id, even for an unchanged location, and returns
        // it alone; the library returns several known nearby places, each with its own likelihood.
        Place place = new Place(coordinates, coordinates, new LatLng(lastKnown.getLatitude(), lastKnown.getLongitude()));
        placeLikelihoods.add(new PlaceLikelihood(place, 1f));
        return new PendingResult<>(new PlaceLikelihoodBuffer(new Status(0), placeLikelihoods));
    }
}

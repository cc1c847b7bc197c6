// Stand-in for Google Play services' com.google.android.gms.location.places.GeoDataApi: finds the
// places made on this device (picked or detected) by their ids.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public final class GeoDataApi {
    /**
     * Finds only places made in this process, unlike the library, which queries Google's Places
     * service.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        List<Place> places = new ArrayList<>();
        for (String placeId : placeIds) {
            Place place = Place.KNOWN_PLACES.get(placeId);
            if (place == null) {
                return new PendingResult<>(new PlaceBuffer(new Status(9011, "NOT_FOUND " + placeId), places));
            }
            places.add(place);
        }
        return new PendingResult<>(new PlaceBuffer(new Status(0), places));
    }
}

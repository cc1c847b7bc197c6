// Stand-in for Google Play services' com.google.android.gms.location.SettingsApi: there are no
// Play services settings to change here, so every request's settings are answered as satisfied.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class SettingsApi {
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        return new PendingResult<>(new LocationSettingsResult());
    }
}

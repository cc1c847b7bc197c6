// Stand-in for Google Play services' com.google.android.gms.location.LocationSettingsResult: the
// settings are satisfied.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {
    private final Status status = new Status(LocationSettingsStatusCodes.SUCCESS);
    private final LocationSettingsStates locationSettingsStates = new LocationSettingsStates();

    @Override
    public Status getStatus() {
        return status;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return locationSettingsStates;
    }
}

// Stand-in for Google Play services' com.google.android.gms.location.places.ui.PlacePicker: the
// picker is the stand-in PlacePickerActivity, where the user types the place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public final class PlacePicker {
    private PlacePicker() {
    }

    public static Place getPlace(Context context, Intent data) {
        return new Place(data.getStringExtra(PlacePickerActivity.EXTRA_NAME), data.getStringExtra(PlacePickerActivity.EXTRA_ADDRESS),
                new LatLng(data.getDoubleExtra(PlacePickerActivity.EXTRA_LATITUDE, 0), data.getDoubleExtra(PlacePickerActivity.EXTRA_LONGITUDE, 0)));
    }

    public static class IntentBuilder {
        /**
         * Never throws the declared exceptions, which the library raises when Play services is
         * missing or needs repair.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}

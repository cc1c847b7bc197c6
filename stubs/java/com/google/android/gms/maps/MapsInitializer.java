// Stand-in for Google Play services' com.google.android.gms.maps.MapsInitializer: the stand-in
// maps need no setting up, so it answers success (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        return 0;
    }
}

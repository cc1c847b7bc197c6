// Stand-in for Google Play services' com.google.android.gms.location.places.Place: a name, an
// address and a position under an id made when the place is; every place made is remembered so
// that GeoDataApi.getPlaceById finds it again.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Place {
    static final Map<String, Place> KNOWN_PLACES = new ConcurrentHashMap<>();

    private final String id;
    private final CharSequence name;
    private final CharSequence address;
    private final LatLng latLng;

    public Place(CharSequence name, CharSequence address, LatLng latLng) {
        // Ids are random UUIDs made here, unlike the library's Place, an interface whose ids come
        // from Google's Places database.
        this.id = UUID.randomUUID().toString();
        this.name = name;
        this.address = address;
        this.latLng = latLng;
        KNOWN_PLACES.put(id, this);
    }

    public String getId() {
        return id;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public String toString() {
        return "Place{id=" + id + ", name=" + name + ", address=" + address + ", latLng=" + latLng + "}";
    }
}

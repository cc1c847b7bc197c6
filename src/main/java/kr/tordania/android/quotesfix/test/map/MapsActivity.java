/*
 * Test screen that shows a map fragment and, once the map is ready, places one titled marker at a
 * fixed coordinate and centres the camera on it. The map arrives asynchronously, so the map field
 * is null until onMapReady runs.
 */
package kr.tordania.android.quotesfix.test.map;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import kr.tordania.android.quotesfix.R;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Returns at once and later calls onMapReady with the map. The layout must contain a
        // SupportMapFragment with this id, or mapFragment is null here.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;

        // Add a marker in Sydney and move the camera
        LatLng sydney = new LatLng(-34, 151);
        map.addMarker(new MarkerOptions().position(sydney).title("Marker in Sydney"));
        // Moves the camera without animation and keeps the current zoom level.
        map.moveCamera(CameraUpdateFactory.newLatLng(sydney));

    }
}

/*
 * Opens a full map on the coordinates and name passed as extras and drops a titled marker there
 * once the map is ready. Missing coordinates default to 0.0, and a missing name leaves the marker
 * untitled.
 */
package com.weldeza.uponevent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A full map with a marker at the given place, titled with its name.
 */
public class MapsActivity extends AppCompatActivity {

    private double latitude;
    private double longitude;
    private String locationName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        Intent intent = getIntent();
        // The fields are filled before getMapAsync, so the callback, which runs later, reads the
        // intent's values.
        latitude = intent.getDoubleExtra("latitude", 0.0);
        longitude = intent.getDoubleExtra("longitude", 0.0);
        locationName = intent.getStringExtra("locationName");

        MapFragment maps_map_fragment = (MapFragment) getFragmentManager().findFragmentById(R.id.maps_map_fragment);
        maps_map_fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng place = new LatLng(latitude, longitude);
                googleMap.addMarker(new MarkerOptions().position(place).title(locationName));
                // Zoom 15 matches ApplicationUtils' street zoom, so this map and the static ones
                // frame a place the same way.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 15));
            }
        });
    }
}

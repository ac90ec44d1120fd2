// Stand-in for Google Places' Place (a place from Google's place server): only its point and name.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {

    LatLng getLatLng();

    CharSequence getName();
}

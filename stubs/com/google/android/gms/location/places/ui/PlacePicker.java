// Stand-in for Google Places' PlacePicker (Google's place picker screen and server): the builder gives
// the picker's Intent, and getPlace reads the picked place back from the picker's result Intent, whose
// extras are "latitude" and "longitude" (double) and "name" (String). No picker screen exists here.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    private static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PlacePicker.PICK_PLACE";

    /** The place carried by the picker's result, or null when there is none. */
    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra("latitude") || !data.hasExtra("longitude")) {
            return null;
        }
        final LatLng latLng = new LatLng(data.getDoubleExtra("latitude", 0.0), data.getDoubleExtra("longitude", 0.0));
        // A place always has a name; a result without one gets an empty name.
        final String name = data.hasExtra("name") ? data.getStringExtra("name") : "";
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getName() {
                return name;
            }
        };
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        /** The Intent that opens the picker, to be started for a result. */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}

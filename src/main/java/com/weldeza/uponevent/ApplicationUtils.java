/*
 * Static helpers used across screens, plus one instance method, getCompressedBitmap, which callers
 * reach through an ApplicationUtils object they create. The helpers share no state; each works
 * only on its arguments. The image helper opens the content Uri twice. The first pass reads only
 * the dimensions, and the second decodes with a sample size chosen from them, so only the reduced
 * bitmap is ever allocated. The failure listener is meant for upload tasks and closes a dialog the
 * caller has already shown.
 */
package com.weldeza.uponevent;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers shared by the screens: image loading, failed uploads, keyboard, static maps and post ages.
 */
public class ApplicationUtils {

    // Longest side, in pixels, of a picked image once decoded.
    private static final int MAX_IMAGE_SIDE = 1024;

    // Zoom at which a single street is shown.
    private static final float STREET_ZOOM = 15f;

    /**
     * What a form does when its image upload fails: closes the progress dialog and says so. Nothing
     * is saved and the form stays open.
     */
    public static OnFailureListener uploadFailed(final Activity activity, final Dialog dialog) {
        // A new listener is made on each call, holding the given activity and dialog until the
        // task reports a failure.
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                dialog.dismiss();
                Toast.makeText(activity, activity.getResources().getString(R.string.Upload_failed), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Decodes the image behind the Uri, sampled down by a power of two so that its longer side is
     * at most MAX_IMAGE_SIDE. Returns null if it can't be read.
     */
    public Bitmap getCompressedBitmap(Uri uri, Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // First pass reads only the size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            InputStream in = contentResolver.openInputStream(uri);
            // A null stream is treated the same as an unreadable image.
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                // The stream is closed here because it can't be rewound, and the second pass opens
                // a new one.
                in.close();
            }
            int longerSide = Math.max(options.outWidth, options.outHeight);
            // The decoder leaves outWidth and outHeight at -1 when it can't parse the data, so
            // non-image content stops here.
            if (longerSide <= 0) {
                return null;
            }

            // A sampled side is rounded up, hence the ceiling.
            int sampleSize = 1;
            // Doubles the sample size until the rounded-up sampled side fits. For a longer side of
            // 3000: 3000 and 1500 exceed 1024, and 4 gives 750, so the loop stops at 4. For 2049,
            // size 2 gives a ceiling of 1025, which is still too big, so it becomes 4.
            while ((longerSide + sampleSize - 1) / sampleSize > MAX_IMAGE_SIDE) {
                sampleSize *= 2;
            }
            // The same Options object is reused; turning off bounds-only mode makes the second
            // pass return pixels.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            in = contentResolver.openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                // The result can still be null if the decoder fails on the full read.
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view, if any.
     */
    public static void hideKeyboard(Context context) {
        // Only an Activity has a focused view, so any other Context is ignored.
        if (!(context instanceof Activity)) {
            return;
        }
        View view = ((Activity) context).getCurrentFocus();
        // With nothing focused there is no window token to pass, so nothing happens.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Makes a static map: a marker at the point, the camera on it at street zoom, and no gestures.
     */
    public static GoogleMap configStaticMap(Context context, GoogleMap googleMap, double latitude, double longitude) {
        LatLng point = new LatLng(latitude, longitude);
        // A marker is added on every call, so configuring the same map twice leaves two markers.
        googleMap.addMarker(new MarkerOptions().position(point));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, STREET_ZOOM));
        // The camera is placed before gestures are disabled, and the map then stays fixed on the
        // point.
        googleMap.getUiSettings().setAllGesturesEnabled(false);
        return googleMap;
    }

    /**
     * The time from start to end (epoch ms) in its largest whole unit: "N s", "N min", "N h" or
     * "N d". A negative span counts as 0 s.
     */
    public static String getDateDiff(long start, long end) {
        // Negative spans are clamped before the division, and every step truncates. 59,999 ms
        // gives "59 s". 90,000,000 ms is 90,000 s, which is 1500 min or 25 h, and so gives "1 d".
        long seconds = Math.max(0L, end - start) / 1000L;
        if (seconds < 60) {
            return seconds + " s";
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + " min";
        }
        long hours = minutes / 60;
        if (hours < 24) {
            return hours + " h";
        }
        return (hours / 24) + " d";
    }
}

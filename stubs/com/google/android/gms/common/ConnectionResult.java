// Stand-in for Google Play services' ConnectionResult: only the status code that the app compares against.
package com.google.android.gms.common;

public class ConnectionResult {

    /** Play services are present and usable. */
    public static final int SUCCESS = 0;
}

// Stand-in for Google Play services' GooglePlayServicesNotAvailableException: thrown when the services
// are missing. Never thrown here, as the services always report SUCCESS.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}

// Stand-in for Google Play services' GooglePlayServicesRepairableException: thrown when the services
// need an update or repair. Never thrown here, as the services always report SUCCESS.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}

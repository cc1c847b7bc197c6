// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult: the app only
// receives it in onConnectionFailed, which this stand-in's GoogleApiClient never calls.
package com.google.android.gms.common;

public final class ConnectionResult {
}

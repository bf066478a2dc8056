// Stand-in for Google Play services, which no package registry serves in a usable form (and Google+ is gone).
// Only the status codes RetailPay compares and the one the stand-in answers.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}

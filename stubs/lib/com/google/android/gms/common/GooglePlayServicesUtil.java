// Stand-in for Google Play services, which no package registry serves in a usable form (and Google+ is gone).
// There are no Play services on this host, so the check always answers SERVICE_MISSING.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SERVICE_MISSING;
	}
}

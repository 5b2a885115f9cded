// Stand-in for Play services' status codes: Play services are not rebuilt here.
package com.google.android.gms.common;

public class ConnectionResult {

	public static final int SUCCESS = 0;
}

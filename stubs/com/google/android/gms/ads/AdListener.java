// Stand-in for the ad SDK's listener: ad services are not rebuilt here; the callbacks do nothing
// unless the screens override them.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}

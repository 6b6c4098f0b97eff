// Stand-in for the Google Mobile Ads SDK listener (the ads service is not rebuilt here).
package com.google.android.gms.ads;

public abstract class AdListener {

	/** An ad request finished and the ad is shown. */
	public void onAdLoaded() {
	}

	/** An ad request failed; errorCode is one of the SDK's request error codes (3 = no fill). */
	public void onAdFailedToLoad(int errorCode) {
	}
}

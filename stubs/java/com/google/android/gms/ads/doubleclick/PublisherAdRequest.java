// Stand-in for the Google Mobile Ads SDK (DoubleClick) ad request (the ads service is not rebuilt here).
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class PublisherAdRequest {

	/** Request error code for "the request succeeded but no ad was returned". */
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final class Builder {

		/** No ad is ever served, so the targeting extras go nowhere. */
		public Builder addNetworkExtras(NetworkExtras extras) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}

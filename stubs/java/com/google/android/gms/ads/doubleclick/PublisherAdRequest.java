// Stand-in for the Google Mobile Ads SDK (DoubleClick) ad request (the ads service is not rebuilt here).
package com.google.android.gms.ads.doubleclick;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.HashMap;

public final class PublisherAdRequest {

	/** Request error code for "the request succeeded but no ad was returned". */
	public static final int ERROR_CODE_NO_FILL = 3;

	private final HashMap<Class<? extends NetworkExtras>, NetworkExtras> networkExtras;

	private PublisherAdRequest(Builder builder) {
		this.networkExtras = new HashMap<Class<? extends NetworkExtras>, NetworkExtras>(builder.networkExtras);
	}

	public <T extends NetworkExtras> T getNetworkExtras(Class<T> type) {
		return type.cast(networkExtras.get(type));
	}

	public static final class Builder {

		private final HashMap<Class<? extends NetworkExtras>, NetworkExtras> networkExtras = new HashMap<Class<? extends NetworkExtras>, NetworkExtras>();

		public Builder addNetworkExtras(NetworkExtras extras) {
			networkExtras.put(extras.getClass(), extras);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(this);
		}
	}
}

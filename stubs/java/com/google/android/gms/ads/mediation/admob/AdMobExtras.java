// Stand-in for the Google Mobile Ads SDK AdMob targeting extras (the ads service is not rebuilt here).
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

public final class AdMobExtras implements NetworkExtras {

	public AdMobExtras(Bundle extras) {
	}
}

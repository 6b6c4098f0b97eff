// Stand-in for the Google Mobile Ads SDK mediation extras type (the ads service is not rebuilt here).
package com.google.android.gms.ads.mediation;

public interface NetworkExtras {
}

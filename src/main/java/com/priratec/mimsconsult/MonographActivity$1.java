package com.priratec.mimsconsult;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;

/**
 * Listener for the Google banner. On failure it drops the bottom margin reserved for the ad so the
 * tabs fill the space, and on load it shows the ad container.
 */
final class MonographActivity$1 extends AdListener {

	private MonographActivity activity;

	MonographActivity$1(MonographActivity monographActivity) {
		this.activity = monographActivity;
	}

	@Override
	public final void onAdFailedToLoad(int errorCode) {
		TabHost th = (TabHost) activity.findViewById(android.R.id.tabhost);
		RelativeLayout.LayoutParams tabHostParams = (RelativeLayout.LayoutParams) th
				.getLayoutParams();
		tabHostParams.setMargins(0, 0, 0, 0);
		th.setLayoutParams(tabHostParams);
	}

	@Override
	public final void onAdLoaded() {
		RelativeLayout ads_layout = (RelativeLayout) activity
				.findViewById(R.id.ads_layout);

		ads_layout.setVisibility(View.VISIBLE);
	}
}

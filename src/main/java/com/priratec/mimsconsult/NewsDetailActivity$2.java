package com.priratec.mimsconsult;

import android.view.View;
import android.widget.RelativeLayout;

import cn.mimsconsult.mims.com.R;

import com.google.android.gms.ads.AdListener;

final class NewsDetailActivity$2 extends AdListener {

	private NewsDetailActivity activity;

	NewsDetailActivity$2(NewsDetailActivity newsDetailActivity) {
		this.activity = newsDetailActivity;
	}
	@Override
	public void onAdFailedToLoad(int errorCode) {
		//reset margins
		RelativeLayout.LayoutParams params =
			(RelativeLayout.LayoutParams) this.activity.pager.getLayoutParams();

		params.setMargins(0, 0, 0, 0);
		this.activity.pager.setLayoutParams(params);
	}

	@Override
	public void onAdLoaded() {
		RelativeLayout adsLayout = (RelativeLayout) this.activity.findViewById(R.id.ads_layout);
		adsLayout.setVisibility(View.VISIBLE);
	}
}

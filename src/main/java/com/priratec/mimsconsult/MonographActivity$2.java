package com.priratec.mimsconsult;

import android.view.View;

import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.AdsModels.AdSlots;
import com.priratec.mimsconsult.utils.NavigationHelper;

/**
 * bindData only attaches this listener when a banner exists, so the banner fallback below is never
 * null there.
 */
final class MonographActivity$2 implements View.OnClickListener {

	private MonographActivity activity;
	private AdSlots adContent;
	private AdvertisementOrder adOrder;

	MonographActivity$2(MonographActivity activity, AdSlots adContent,
			final AdvertisementOrder adOrder) {
		this.activity = activity;
		this.adContent = adContent;
		this.adOrder = adOrder;
	}

	@Override
	public final void onClick(View v) {

		String icon;
		// The full ad wins over the banner for the target and icon. The chosen value is stored on
		// activity.guideline before navigating.
		if (adContent.fullAd != null) {
			activity.guideline = adContent.fullAd.product;
			icon = adContent.fullAd.resourcePath;
		} else {
			activity.guideline = adContent.banner.product;
			icon = adContent.banner.resourcePath;
		}

		NavigationHelper.openFullAds(activity,
				adOrder, activity.guideline,
				adContent.adValue, adContent.label,
				icon, "Guideline");

	}
}

package com.priratec.mimsconsult;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.domain.AdvertisementOrder;
import com.priratec.mimsconsult.domain.Product;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.services.AdsTrackingTask;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.NavigationHelper;

import java.util.HashMap;

/**
 * The full-screen ad opened from a banner (NavigationHelper.openFullAds): it shows the image at
 * "resourcePath" and reports the view. A tap on the image reports the click and opens the product
 * monograph the ad points to; the close button just closes the ad.
 */
public class FullAdsActivity extends AbstractActivity implements TaskCallback {

	AdvertisementOrder adsPackage;
	Product currentAdsMonograph;
	String adsID;
	String adsPlacementType;
	String caller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_ads_layout);

		adsPackage = (AdvertisementOrder) getIntent().getSerializableExtra("adsPackage");
		currentAdsMonograph = (Product) getIntent().getSerializableExtra("currentAdsMonograph");
		adsID = getIntent().getStringExtra("adsID");
		adsPlacementType = getIntent().getStringExtra("adsPlacementType");
		caller = getIntent().getStringExtra("caller");
		String resourcePath = getIntent().getStringExtra("resourcePath");

		ImageView adImage = (ImageView) findViewById(R.id.imgAds);
		if (resourcePath != null)
			new AdImageTask(adImage).execute(new String[] { resourcePath });
		track("view");

		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				track("click");
				if (currentAdsMonograph != null && currentAdsMonograph.productName != null && currentAdsMonograph.productName.length() > 0) {
					NavigationHelper.openMonograph(FullAdsActivity.this, currentAdsMonograph.productName, currentAdsMonograph.type,
							currentAdsMonograph.productName, currentAdsMonograph.brandName, caller, false);
					finish();
				}
			}
		});
		findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Reports an action ("view" or "click") on this ad to the ad tracking service.
	 */
	private void track(String action) {
		if (adsPackage == null || adsID == null)
			return;
		String email = (String) new AppPreferences(getApplicationContext()).getSavedCredentials().get("email");
		new AdsTrackingTask(this, ApiRequest.UPDATE_ADS_TRACKING).execute(new String[] { adsID, adsPackage.advertisementOrderId,
				adsPackage.packageType, adsPlacementType == null ? "" : adsPlacementType, action, email == null ? "" : email });
	}

	@Override
	public void onResult(HashMap result, ApiRequest type) {
	}
}

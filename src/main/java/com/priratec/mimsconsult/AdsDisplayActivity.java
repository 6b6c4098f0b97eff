/*
 * Full-screen carousel of the offline ad images from ApiUrls.offlineAdImageIds, shown through
 * AdsPagerAdapter. Back is disabled, and a close button appears after a five-second countdown;
 * pressing it returns to the launcher.
 */
package com.priratec.mimsconsult;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.AppPreferences;
import com.viewpagerindicator.CirclePageIndicator;

public class AdsDisplayActivity extends AbstractActivity   {
	private AdsPagerAdapter adAdapter;
	private ViewPager adPager;
	private CirclePageIndicator pageIndicator;
	private AppPreferences preferences;
	ImageView closeButton;

	/**
	 * Empty on purpose, so the close button is the only way out.
	 */
	@Override
	public void onBackPressed(){
	}

	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.ads_display_layout);
		preferences = new AppPreferences(getApplicationContext());
		new com.handmark.pulltorefresh.library.internal.NetworkChecker(
				getApplicationContext());
		closeButton = (ImageView)findViewById(R.id.imgClose);
		// Counts down 5000 ms in 1000 ms ticks; ticks do nothing, and the close button is revealed
		// only when the countdown finishes.
		CountDownTimer countTimer= new CountDownTimer(5000, 1000) {
			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				closeButton.setVisibility(View.VISIBLE);
			}
		}.start();

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing first keeps this screen off the back stack when the launcher starts.
				finish();
				startActivity(new Intent(getApplicationContext(), MIMSConsultActivity.class));
			}
		});

		adPager = (ViewPager)findViewById(R.id.pager);
		adAdapter = new AdsPagerAdapter(this, getApplicationContext(),ApiUrls.offlineAdImageIds,preferences);
		// The pages are built before the adapter is attached to the pager.
		adAdapter.createAdViews();

		adPager.setAdapter(adAdapter);

		pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		pageIndicator.setViewPager(adPager);
		int[] adImageIds = ApiUrls.offlineAdImageIds;
		// The indicator is bound to the pager but kept hidden.
		pageIndicator.setVisibility(View.GONE);
	}

}

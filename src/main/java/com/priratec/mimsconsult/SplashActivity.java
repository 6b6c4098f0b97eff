/*
 * Shows a splash image and, two seconds later, opens the login screen and finishes itself. The
 * delayed runnable is kept in a field so onPause can cancel it and onResume can start the full
 * delay again, which means the login screen opens only after this screen has been in front for two
 * seconds. A preference records that the splash was shown.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.AppPreferences;

public class SplashActivity extends Activity {
	private final Handler mSplashHandler = new Handler();
	private Runnable mSplashRunnable;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_splashscreen);
		
		ImageView splashView = (ImageView) findViewById(R.id.splashScreen);
		splashView.setImageResource(R.drawable.splashscreen);
		
		/* Open the login screen and close this splash screen after two seconds. */
		mSplashHandler.postDelayed(mSplashRunnable = new Runnable(){
			@Override
			public void run() {
				Intent mainIntent = new Intent(SplashActivity.this, LoginActivity.class);
				SplashActivity.this.startActivity(mainIntent);
				SplashActivity.this.finish();
			}
		}, 2000L);
		
		AppPreferences appPrefs = new AppPreferences(this.getApplicationContext());
		appPrefs.setSplashShown(true);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate posts the runnable and onResume follows it, so removing first leaves a single
		// pending timer instead of two.
		mSplashHandler.removeCallbacks(mSplashRunnable);
		mSplashHandler.postDelayed(mSplashRunnable, 2000L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSplashHandler.removeCallbacks(mSplashRunnable);
	}
}

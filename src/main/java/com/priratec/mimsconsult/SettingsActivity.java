/*
 * Builds the settings screen in onCreate: an action bar with a SettingsBackAction home action,
 * help, share and logout buttons, and the saved account email and app version name. Help opens a
 * web page in WebViewActivity, share passes a store link to ContentUtils.shareText, and logout
 * shows a dialog built by ContentUtils for this activity. Apart from host and the inherited
 * userPrefs, the screen keeps no state.
 */
package com.priratec.mimsconsult;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.HashMap;

public class SettingsActivity extends AbstractActivity {

	/**
	 * Holds this activity so the anonymous logout listener can hand it to the dialog builder.
	 */
	Activity host;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_layout);
		
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);

		actionBar.setTitle(R.string.settings_title);

		actionBar.setHomeAction(new SettingsBackAction(this));

		userPrefs = new AppPreferences(getApplicationContext());
		host = this;
		
		Button btnHelp = (Button) findViewById(R.id.btnHelp);
		
		// MULTIPLY with opaque red tints the button's existing background red while keeping its
		// shading.
		btnHelp.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
		
		btnHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    Intent i = new Intent(SettingsActivity.this, WebViewActivity.class);
				
			    i.putExtra("source", "https://knowledgebase.example/hc/en-au");
				
				startActivity(i);
			}
		});
		
		Button btnShare = (Button) findViewById(R.id.btnShare);
		
		btnShare.getBackground().setColorFilter(0xFFFF0000, PorterDuff.Mode.MULTIPLY);
		
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// format inserts the fixed "CN" into the package id part of the shared link.
				String link = String.format("https://play.google.com/store/apps/details?id=%s.medoraapp.medora.com", "CN");

				ContentUtils.shareText(SettingsActivity.this, "Share Medora", link);
			}
		});
		
		Button btnLogout = (Button) findViewById(R.id.btnLogout);
		
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContentUtils utils = new ContentUtils();
				android.app.AlertDialog dialog = utils.createLogoutDialog(SettingsActivity.this.host).create();
				
				dialog.show();
			}
		});
		
		AppPreferences config = new AppPreferences(getApplicationContext());
		// The email comes from the credentials map saved by AppPreferences. If the map has no
		// "email" key, the label is set to null and shows no text.
		HashMap<String, String> credentials = config.getSavedCredentials();
		TextView tv = (TextView) findViewById(R.id.username);
		
		tv.setText(credentials.get("email"));
		
		TextView version = (TextView) findViewById(R.id.version);
		
		try {
			// Reads this app's own package info. The checked NameNotFoundException is only
			// printed, which leaves the version label unchanged.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String versionName = pInfo.versionName;
			
			version.setText(versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Keeps the app's settings and login data in one SharedPreferences file named "email", reading
 * through prefs and writing through a single editor made in the constructor. Each save method puts
 * its values and calls commit(), so the write reaches disk before the method returns. Login and
 * splash state are boolean flags: the save-login methods and setSplashShown set them, logout()
 * wipes every key, and requireLogin() and requireSplashScreen() read them to decide whether to
 * launch LoginActivity or SplashActivity. getSavedCredentials() and getUserInfo() read back the
 * same six login keys in two shapes.
 */
package com.priratec.mimsconsult.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.priratec.mimsconsult.LoginActivity;
import com.priratec.mimsconsult.SplashActivity;

import java.util.HashMap;

/**
 * Class to store app settings.
 * 
 */
@SuppressWarnings("deprecation")
public final class AppPreferences {

	/**
	 * Used both to open the preferences and to start activities and CacheStore.
	 */
	private Context context;
	private int counter = 0;
	private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

	public AppPreferences(Context context) {
		this.context = context;
		
        prefs = context.getSharedPreferences("email", 0);
        // One editor serves every save method, and puts made in one call are committed together.
        editor = prefs.edit();
	}
	
	public void saveFontSize(int fontSize) {
		String size_status = "size:"+fontSize; 
		   editor.putInt("fontsizenews", fontSize);
		   editor.commit();
	 }
	public void saveSeekBarValue(int seekbarValue){
		editor.putInt("seek_bar_value", seekbarValue);
		editor.commit();
	}
	
	public int getSeekBarValue(){
		    return prefs.getInt("seek_bar_value", 0); 
	}
	public int getFontSize() {
		    return prefs.getInt("fontsizenews", 0); 
	}

	public void saveLastCheckDate(String new_date) {
		editor.putString("last_check_date", new_date);
		editor.commit();
	}

	public String getLastCheckDate() {
		// Returns null until saveLastCheckDate() has run, and again after logout().
		return prefs.getString("last_check_date", null);
	}

	public void saveBadgeDate(String new_date) {
		editor.putString("badge_date", new_date);
		editor.commit();
	}

	public String getBadgeDate() {
		return prefs.getString("badge_date", null);
	}

	/**
	 * Any token and version left by an earlier saveLoginWithToken() stay stored, since this method
	 * does not remove those keys.
	 */
	public void saveLogin(String email, String password, String profession, String specialty) {
		  editor.putBoolean("IsLoggedIn", true);
		  editor.putString("email", email);
		  editor.putString("password", password);
		  editor.putString("profession", profession);
		  editor.putString("specialty", specialty);

		  editor.commit();
	}
	
	public void saveLoginWithToken(String email, String password, String profession, String specialty, String token, String userVersion) {
		  editor.putBoolean("IsLoggedIn", true);
		  editor.putString("email", email);
		  editor.putString("password", password);
		  editor.putString("profession", profession);
		  editor.putString("specialty", specialty);
		  editor.putString("token", token);
		  editor.putString("version", userVersion);

		  editor.commit();
	}
				
	/**
	 * Marks the splash screen as shown; the argument is ignored.
	 */
	public void setSplashShown(boolean shown) {
		  editor.putBoolean("HasShownSpashScreen", true);
		  editor.commit();
	}

	/**
	 * Clear all stored preferences.
	 */
	public void logout() {
		  // clear() drops every key, including the splash flag and font size, so after logout
		  // hasShownSplash() is false and requireSplashScreen() opens SplashActivity again.
		  editor.clear();
		  editor.commit();
		  
		  new CacheStore(context, 8).clearShowAdsFlag();
	}

	/**
	 * Check if a login was saved.
	 */
	public boolean isLoggedIn() {
		  return prefs.getBoolean("IsLoggedIn", false);
	}
		
	public void requireLogin() {
		if (!isLoggedIn()) {
			Intent intent = new Intent(context, LoginActivity.class);
			// CLEAR_TOP removes activities above an existing LoginActivity, and NEW_TASK lets a
			// non-Activity context start it; the calling screen is not finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		}
	}

	/**
	 * Check if initial start-up splash screen has been shown.
	 */
	public boolean hasShownSplash() {
		  return prefs.getBoolean("HasShownSpashScreen", false);
	}
	
	public void requireSplashScreen() {
		if (!hasShownSplash()) {
			Intent intent = new Intent(context, SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Map keys match the stored keys and absent ones map to null, e.g. after only saveLogin() the
	 * token and version entries are null.
	 */
	public HashMap getSavedCredentials(){
		
		  HashMap map = new HashMap();
		  map.put("email", prefs.getString("email", null));
		  map.put("password", prefs.getString("password", null));
		  map.put("profession", prefs.getString("profession", null));
		  map.put("specialty", prefs.getString("specialty", null));
		  map.put("token", prefs.getString("token", null));
		  map.put("version", prefs.getString("version", null));
		  
		  return map;	
	}
	
	
	public ArticleInfo getUserInfo()
	{
		ArticleInfo userInfo = null;
		try
		{
			// Fields are filled by position: email into title, password into source, profession
			// into description, specialty into date, token into author, version into url.
			userInfo = new ArticleInfo();
			userInfo.title = prefs.getString("email", null);
			userInfo.source= prefs.getString("password", null);
			userInfo.description= prefs.getString("profession", null);
			userInfo.date= prefs.getString("specialty", null);
			userInfo.author= prefs.getString("token", null);
			userInfo.url= prefs.getString("version", null);
		}
		catch(Exception ex)
		{
			String err = ex.getMessage();
			userInfo = null;
		}
		
		return userInfo;
	}
}

/*
 * Fetches a user's profession and specialty and saves them to AppPreferences. doInBackground posts
 * email and token to the login URL, then posts the returned token with the email and an attribute
 * list to the user info URL. onPostExecute parses that reply's user_info items and defaults
 * missing values to "N/A". It compares the stored version with the cached supported_version and
 * clears cached files when they differ. It then saves the login data with the new version. The
 * profile field carries the second request's raw response map between the two steps.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.HttpRequestHelper;

final class UserProfileTask extends AsyncTask {

	public UserProfileTask(AbstractActivity activity, 
			String userEmail, String userToken)
	{
	  	super();
    	
    	this.activity = activity;
    	this.email = userEmail;
    	this.token = userToken;
	}
		
    private HashMap fetchProfile()
    {
    	List paraList = new ArrayList();

        paraList.add(new BasicNameValuePair("email", email));
       
       paraList.add(new BasicNameValuePair("token", this.token));
       HashMap mapRet = HttpRequestHelper.sendHttpRequest(ApiUrls.loginUrl, "POST", paraList);
       String s2 = (String)mapRet.get("RESPONSE_STRING");
       String s3 = (String)mapRet.get("RESPONSE_STATUS");
       // A 404 login status also goes on to parse the reply; any other status leaves profile null,
       // so onPostExecute does nothing.
       if(s3.equals("200") || s3.equals("404") ) {
     	  // retrieve the mims-consult token
    	   
           try {
        	   JSONObject jsonobject1 = new JSONObject(s2);
       	    JSONObject jsonParentRes = jsonobject1.getJSONObject("MIMSCONSULT_RESPONSE");
            // A reply without this nested value throws JSONException, which the catch below logs,
            // leaving profile null.
            String tokenConsult = jsonParentRes.getString("value");
            
           	// use the MIMS-consult token
            List paraList2 =  new ArrayList();
           	paraList2.add(new BasicNameValuePair("email", email));
           paraList2.add(new BasicNameValuePair("token", tokenConsult));
           // Requests just the two attributes whose names onPostExecute looks for.
           paraList2.add(new BasicNameValuePair("attr", "profession,specialty"));

          	 
          	profile = HttpRequestHelper.sendHttpRequest(ApiUrls.userInfoUrl, "POST", paraList2);
          	           			  
   		} catch (JSONException exc) 
		{
  			exc.printStackTrace();
  		}
     	  
      }
      // Either the raw response map with RESPONSE_STRING and RESPONSE_STATUS keys, or null when
      // the login step didn't get that far.
      return profile;
      
    }
	
    @Override
    protected final Object doInBackground(Object... params) {
       return this.fetchProfile();
    }
    
    @Override
    protected final void onPostExecute(Object result)
    {
    	String profile = null;
    	String specialty = null;
    	HashMap profMap = (HashMap) result;
    	String sResp = null;
    	String sStatus = null;
    	
    	if (profMap != null) 
    	{
    		sResp = (String)profMap.get("RESPONSE_STRING");
        	sStatus = (String)profMap.get("RESPONSE_STATUS");
        	
        	// Unlike the login check, only 200 is accepted here.
        	if (sStatus.equalsIgnoreCase("200")) 
        	{
        		try 
        		{
        			JSONObject jsonobjectUser = new JSONObject(sResp);
        			
        			JSONObject jsonparent2 = jsonobjectUser.getJSONObject("UWS_Success");
        			JSONArray jsonarray2 = jsonparent2.getJSONArray("user_info");

        			if (jsonarray2 != null) 
        			{
        			  for (int j1 = 0; j1 < jsonarray2.length(); ++j1) {
        		    		
        		    		JSONObject jsonObj = jsonarray2.getJSONObject(j1);
        		    		
        		    		// Each entry holds an item with name and value; other names are
        		    		// ignored, and a repeated name overwrites the earlier value.
        		    		if (jsonObj.getJSONObject("item").getString("name").equals("profession")) 
        		    		{
        		    			profile = jsonObj.getJSONObject("item").getString("value");
        		    		} else if 
        		    		(jsonObj.getJSONObject("item").getString("name").equals("specialty")) 
        		    		{
        		    			specialty = jsonObj.getJSONObject("item").getString("value");
        		    		}
        		    	}
        			  
        			} else 
        			{
        			  profile = "N/A";
        			  specialty = "N/A";
        			}
        			// Defaulting after the loop means a list lacking either name still stores
        			// "N/A" for it.
        			if (profile == null) {
        				profile = "N/A";
        			}
        			if (specialty == null) {
        				specialty = "N/A";
        			}
       			   
				   // A fresh CacheStore replaces any the activity held before the supported
				   // version is read.
				   this.activity.appDatabase = new CacheStore(this.activity.getApplicationContext(), 5);
			   	   
			   // retrieve the supported version
				  HashMap response = this.activity.appDatabase.getApiVersion();
				  
				  String appVer = (String) response.get("supported_version");
				  
				  // if the stored version differs from the new one, clear the cache
				  AppPreferences prefs = new AppPreferences(activity.getApplicationContext());
				  
				  // The saved version is kept in the url field of the stored user info.
				  String savedVersion = prefs.getUserInfo().url;
				  
				  // With no saved version nothing is cleared or saved, so the profile fetched here
				  // is dropped.
				  if (savedVersion != null) 
				  {
					  if (!savedVersion.equals(appVer) && (savedVersion != null)) {
						  this.activity.appDatabase.clearCachedFiles();	  
						  
					  }
				  
				    // The stored author value is passed through unchanged while the version
				    // becomes appVer.
				    prefs.saveLoginWithToken(email, token, 
   						profile, specialty, prefs.getUserInfo().author, 
   						appVer);
				  }
        		} catch(JSONException e) {
       		    	 e.printStackTrace();
       		     }
        		
        	}
    	}
    }
    
    private AbstractActivity activity;
	private HttpRequestHelper httpHelper = new HttpRequestHelper();
    private String email;
    private String token;
    /**
     * Set only by fetchProfile, and stays null unless the user info request is sent.
     */
    private HashMap profile = null;
}

/*
 * Lists specialties returned by an authenticated request and opens a disease-resource list for the
 * row that is tapped. When connected, onCreate shows a cancelable progress dialog and starts the
 * GET_SPECIALTY task, but only if a cached supported API version exists. Replies come back through
 * onResult, which does its work on the UI thread. A LOGIN reply parses and saves the profile and,
 * when that profile has a url, starts the same specialty request, so a login can lead straight
 * into loading the list. The reply's "specialties" array is turned into Specialty objects for a
 * SpecialtyAdapter.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.Specialty;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.AuthenticatedRequestTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

public class SpecialtyActivity extends AbstractActivity 
	implements TaskCallback{
	
	ListView specialtyList; 
	AuthenticatedRequestTask specialtyTask;
	ProgressDialog progressDialog;
	/**
	 * Filled from a string resource in onCreate before the dialog is built.
	 */
	private String waitMessage = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		waitMessage = this.getString(R.string.str_please_wait);
		setContentView(R.layout.specialty_layout);
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);
		
		// Without a connection no dialog is created, so progressDialog stays null; the null-reply
		// branch of onResult checks for that.
		if(connectionDetector.isConnected()){
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(waitMessage);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.show();
		
			//Get Supported API Version
			CacheStore syncStore = new CacheStore(getApplicationContext(), 5);
			HashMap timestamp = syncStore.getApiVersion();
			
			String lastSyncTs = null;
			
			// When there is no cached version map, or it has no supported_version entry, no
			// request is started.
			if(timestamp != null){
				lastSyncTs = (String)timestamp.get("supported_version");
			}
			if(lastSyncTs != null){
				userPrefs = new AppPreferences(getApplicationContext());
				 ArticleInfo userInfo = userPrefs.getUserInfo();
					
				 specialtyTask = 
						 new AuthenticatedRequestTask(SpecialtyActivity.this,ApiRequest.GET_SPECIALTY);
		            // The request gets the stored user's title, author and url, in that order.
		            specialtyTask.execute(new String[] {
		                      userInfo.title,
		                      userInfo.author,
		                      userInfo.url});
			}
		}else{
			dialogHelper.showAlertDialog(this, getString(R.string.str_network_error), 
	    			getString(R.string.str_network_error_long_desc), false);
		}
		
		specialtyList = (ListView) findViewById(R.id.specialty_list);
		// Records this page view for analytics.
		localeHelper.trackProperty(this.getApplication(), "Disease Resource Center", "DRC Specialty List", null, PropKey.NONE, 2);

	}
	@Override
	public final void onResult(final HashMap m, final ApiRequest requestType) {
    	if(m==null){
    		if(progressDialog !=null){
    			progressDialog.dismiss();
    		}
    		dialogHelper.showAlertDialog(SpecialtyActivity.this, 
    				getString(R.string.str_request_error), 
    				getString(R.string.str_network_error_long_desc), false);
    	} else {
    	try {
    		final String jString = (String) m.get("RESPONSE_STRING");
    		final String statusCode = (String) m.get("RESPONSE_STATUS");
            
            // The switch runs on the UI thread because every branch touches dialogs or the list
            // view.
            this.runOnUiThread(new Runnable() {  
                public void run() {  
                    switch(requestType){
            			case LOGIN:
            				if (statusCode.equalsIgnoreCase("200") || 
    								statusCode.equalsIgnoreCase("404")){
            					try {
            						// A profile that fails to parse shows the error dialog and
            						// closes the progress dialog; a parsed profile without a url
            						// starts no request.
            						ArticleInfo userInfo = parseAndSaveProfile(jString);				
            						if (userInfo.url != null) {
            							specialtyTask = 
            								new AuthenticatedRequestTask(SpecialtyActivity.this,ApiRequest.GET_SPECIALTY);
            							specialtyTask.execute(new String[] {
            									userInfo.title,
            									userInfo.author,
            									userInfo.url});
            						}
            						 
            					} catch (JSONException ex) {
            						ex.printStackTrace();
            						ErrorDialogHelper.showErrorDialog(SpecialtyActivity.this, statusCode, 1);
    								progressDialog.dismiss();
            					}
            				} else  {
            					ErrorDialogHelper.showErrorDialog(SpecialtyActivity.this, 
            							statusCode, 1);
    							progressDialog.dismiss();
            				}
            						
            				break;
            			case GET_SPECIALTY:			
            				// Only an exact "200" fills the list. Other codes show an error and
            				// close the dialog.
            				if (statusCode.equals("200")){
            					try{
            			    		// The dialog closes before parsing, so a body that fails to
            			    		// parse leaves the list empty and shows no error.
            			    		progressDialog.dismiss();
            			    		ObjectMapper om = new ObjectMapper();
            			    		HashMap map = null;	
            			    		map = om.readValue(jString, HashMap.class);
            		    		
            			    		// The body must be a JSON object whose "specialties" entry is
            			    		// an array of maps; each map becomes one Specialty through
            			    		// fromMap.
            			    		ArrayList<HashMap> arr = (ArrayList)map.get("specialties");
            			    		ArrayList<Specialty> specializations = new ArrayList<Specialty>();
            			    		for(int i=0; i<arr.size();i++){
            			    			Specialty specialty = new Specialty().fromMap(arr.get(i));
            			    			specializations.add(specialty);
            			    		}
            			    		SpecialtyAdapter adapter = new SpecialtyAdapter(SpecialtyActivity.this, SpecialtyActivity.this, android.R.layout.simple_list_item_1, specializations);
            			    		specialtyList.setAdapter(adapter);
            			    		specialtyList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            			    		@Override
            			    		public void onItemClick(AdapterView parent, View v, int position,
            			    			long id) {
            			    			// The Specialty passed on is read from the tag of the
            			    			// row's name view, so each row must carry its Specialty
            			    			// there.
            			    			TextView id_spec = (TextView)v.findViewById(R.id.tvSpecialtyId);
            			    			TextView name_spec = (TextView)v.findViewById(R.id.tvSpecialtyName);
            			    			Intent intent = new Intent(getApplicationContext(), DiseaseResourceListBySpecialtyActivity.class);
            			    			intent.putExtra("specialty", (Specialty) name_spec.getTag());
            			    			startActivity(intent);
            			    		}
            			    	});
            			    	}catch(Exception e){
            			    		e.printStackTrace();
            			    	}
            				} else {
            					ErrorDialogHelper.showErrorDialog(SpecialtyActivity.this, 
            							statusCode, 3);
            					progressDialog.dismiss();
            				}
            				break;
            			default:
            				break;
        			}
                }    
            });
          
		} catch (Exception e) {
			e.printStackTrace();
		}       
    	}
    }

	/**
	 * Both lifecycle overrides only call the superclass.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
}

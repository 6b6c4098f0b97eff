/*
 * Shows a specialty header. When the device is online and a supported API version is cached, it
 * starts a BrandSearchTask for GET_DISEASE_RESOURCE. onResult handles that reply, and it also
 * handles a LOGIN reply by saving the parsed profile and sending the same resource request again.
 * Each branch posts its work to the UI thread, closes the shared progressDialog and fills
 * resources, which the click listener reads by position. Tapping an entry stamps the specialty
 * name on the resource, caches its portal data and opens DiseasePortalActivity. restoreState and
 * saveState only set slide transitions.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.domain.Specialty;
import com.priratec.mimsconsult.services.AdImageTask;
import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.BrandSearchTask;
import com.priratec.mimsconsult.services.TaskCallback;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ErrorDialogHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONException;

/**
 * Lists disease resources for one specialty. The list is fetched from the API with the saved user
 * info, and the results arrive through onResult.
 */
public class DiseaseResourceListBySpecialtyActivity extends AbstractActivity implements TaskCallback {
	private String loadingMessage = "";
	ArrayList resources = new ArrayList();       
	Specialty specialty;
	/**
	 * Created only in the connected branch of onCreate. The LOGIN and GET_DISEASE_RESOURCE
	 * branches of onResult call dismiss on it directly, so they expect a request started from
	 * there.
	 */
	ProgressDialog progressDialog;
	/**
	 * Holds the latest request and is replaced when a LOGIN reply leads to a new request.
	 */
	BrandSearchTask resourceTask;
	ListView resourceList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		loadingMessage = getString(R.string.str_please_wait);
		setContentView(R.layout.disease_resource_list_by_specialty_layout);
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);						
		
		specialty = (Specialty) getIntent().getSerializableExtra("specialty");
		// The header text is set, and the image loads asynchronously through AdImageTask, only
		// when the "specialty" extra is present.
		if (specialty != null) {
			TextView tvSpecialtyName = (TextView) findViewById(R.id.tvSpecialtyName);
			tvSpecialtyName.setText(specialty.name);
		
			ImageView imgSpecialty = (ImageView) findViewById(R.id.imgSpecialty);
			AdImageTask imageTask = new AdImageTask(imgSpecialty);
			imageTask.execute(specialty.imageUrl);	
		}							
		
		resourceList = (ListView) findViewById(R.id.diseaseresource_list);
		
		ImageView btnBack = (ImageView) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});				
		
		boolean isConnected = connectionDetector.isConnected();	
		// When offline, no request is sent and only the network alert shows, so the list stays
		// empty.
		if (isConnected) {
			progressDialog = new ProgressDialog(this);
	        progressDialog.setMessage(loadingMessage);
	        progressDialog.setIndeterminate(false);
	        progressDialog.setCancelable(true);
	        progressDialog.show();
	        
	        CacheStore cacheStore = new CacheStore(getApplicationContext(), 5);
	        HashMap config = cacheStore.getApiVersion();	        

	        // Without a cached config or a "supported_version" entry, no task runs and the dialog
	        // stays up. It is cancelable, so the user can close it.
	        if (config != null && (String) config.get("supported_version") != null) {
				userPrefs = new AppPreferences(getApplicationContext());
				ArticleInfo userInfo = userPrefs.getUserInfo();
				resourceTask = new BrandSearchTask(this, ApiRequest.GET_DISEASE_RESOURCE, 1);
				// The same userInfo.url value fills both the third and fifth arguments. The LOGIN
				// branch repeats this argument order with the freshly parsed profile.
				resourceTask.execute(userInfo.title, userInfo.author, userInfo.url, specialty.id, userInfo.url);
			}			
		
		} else {
			dialogHelper.showAlertDialog(this, getString(R.string.str_network_error), getString(R.string.str_network_error_long_desc), false);			
		}
		
		// The event is tracked whether or not a request was sent.
		localeHelper.trackProperty(getApplication(), "Disease Resource Center", "DRC List From Specialty", specialty.name, PropKey.PROP_23, 2);
	}	    
	
	@Override
	public final void onResult(final HashMap result, final ApiRequest request) {								
		// A null result means the request produced nothing. Only the request-error alert shows
		// here, with no retry.
		if(result==null) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			dialogHelper.showAlertDialog(this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);							
		
		} else {		
			try {				
				// Both values are read before posting, and the Runnable captures them as finals.
				final String responseBody = (String) result.get("RESPONSE_STRING");
				final String responseCode = (String) result.get("RESPONSE_STATUS");
													
				// The switch runs later on the UI thread. Exceptions thrown inside it do not reach
				// the outer catch, which only covers reading the result map.
				runOnUiThread(new Runnable() {
					public void run() {
						switch (request) {
							case LOGIN:
								// LOGIN treats "200" or "404", in any letter case, as a profile
								// body worth parsing.
								if (responseCode.equalsIgnoreCase("200") || responseCode.equalsIgnoreCase("404")) {
									String message = responseBody;							
									try {
										ArticleInfo info = parseAndSaveProfile(message);										
										// A retry is sent only when the parsed profile has a url.
										// Otherwise nothing further happens and the dialog stays
										// up.
										if (info.url != null) {
											resourceTask = new BrandSearchTask(DiseaseResourceListBySpecialtyActivity.this, ApiRequest.GET_DISEASE_RESOURCE, 1);
											resourceTask.execute(info.title, info.author, info.url, specialty.id, info.url);	
										}											
									} catch (JSONException e) {
										e.printStackTrace();								
										ErrorDialogHelper.showErrorDialog(DiseaseResourceListBySpecialtyActivity.this, responseCode, 1);
										progressDialog.dismiss();
									}									
								} else {
									ErrorDialogHelper.showErrorDialog(DiseaseResourceListBySpecialtyActivity.this, responseCode, 1);
									progressDialog.dismiss();
								}
							break;
							case GET_DISEASE_RESOURCE:
								// Only an exact "200" builds the list; other codes show an error in
								// this branch.
								if(!responseCode.equals("200")) {
									ErrorDialogHelper.showErrorDialog(DiseaseResourceListBySpecialtyActivity.this, responseCode, 3);
									progressDialog.dismiss();
								}
								if(responseCode.equals("200")) {
							        try {									    	
							        	ObjectMapper mapper = new ObjectMapper();
							            HashMap object = mapper.readValue((String) responseBody, HashMap.class);
							            ArrayList diseaseResources = (ArrayList) object.get("diseaseResources");                                    

										// Each entry is appended to resources. A second successful
										// reply adds its entries after the first set rather than
										// replacing them.
										for (int i = 0; i < diseaseResources.size(); i++) {
											HashMap item = (HashMap) diseaseResources.get(i);
											resources.add(new DiseaseResource().fromMap(item));								
										}
										DiseaseResourceBySpecialtyAdapter adapter = new DiseaseResourceBySpecialtyAdapter(DiseaseResourceListBySpecialtyActivity.this, DiseaseResourceListBySpecialtyActivity.this, android.R.layout.simple_list_item_1, resources);
										resourceList.setAdapter(adapter);
								        
								        //for each item in the list view perform this action
								        resourceList.setOnItemClickListener(
								        	    new AdapterView.OnItemClickListener() {
								        	        @Override
								        	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {					
																	
														Intent intent = new Intent(getApplicationContext(), DiseasePortalActivity.class);				
														DiseaseResource resource = (DiseaseResource) resources.get(position);
														// The name is set before the resource is cached and
														// put in the intent, so the portal receives it
														// inside the extra.
														resource.specialtyName = specialty.name;
														
														CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
														cacheStore.saveDiseasePortal(resource.portalData);

														intent.putExtra("disease_resource", resource);

														intent.putExtra("caller", "DiseaseResourceListBySpecialty");
														
														startActivity(intent);
														
														String title = "specialty:" + specialty.id;
								        	        }

								        	    });						
										progressDialog.dismiss();					 
									} catch (Exception e) {
										progressDialog.dismiss();
										dialogHelper.showAlertDialog(DiseaseResourceListBySpecialtyActivity.this, getString(R.string.str_request_error), getString(R.string.str_network_error_long_desc), false);
										e.printStackTrace();			
									}			
								}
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
	 * restoreState slides the new screen in from the right; saveState uses the reverse pair.
	 */
	@Override
	protected final void restoreState() {					
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}		
	
	@Override
	protected final void saveState() {
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);								
	}
		
}

/*
 * Builds a list of disease resources from JSON already held in the cache store, without a network
 * request, and opens the disease portal for the tapped entry. onCreate parses the cached
 * "diseaseResources" array into DiseaseResource objects in the resources field. The adapter and
 * the click listener both read that field by list position. Tapping an entry first saves the
 * resource's portal data to the cache store, then starts DiseasePortalActivity with the resource
 * and a caller tag.
 */
package com.priratec.mimsconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mimsconsult.mims.com.R;

import com.priratec.analytics.PropKey;
import com.priratec.mimsconsult.domain.DiseaseResource;
import com.priratec.mimsconsult.utils.ActionBar;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.CacheStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class DiseaseResourceListActivity extends AbstractActivity {	
	/**
	 * Filled once in onCreate and handed to the adapter, so a tapped position indexes straight
	 * into it.
	 */
	ArrayList resources = new ArrayList();        		
	private ListView resourceList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		String loadingMessage = getString(R.string.str_please_wait);
		ProgressDialog progressDialog = null;
		
		setContentView(R.layout.disease_resource_list_layout);
		connectionDetector = new com.handmark.pulltorefresh.library.internal.NetworkChecker(getApplicationContext(), this);

		resourceList = (ListView) findViewById(R.id.diseaseresource_list);		
        ActionBar actionBar = (ActionBar) findViewById( R.id.actionbar );
        actionBar.setHomeAction( new DiseaseResourceListBackAction( this ) );
        actionBar.setTitle( R.string.str_disease_resources );
        userPrefs = new AppPreferences(getApplicationContext());
            
        CacheStore cacheStore = new CacheStore(getApplicationContext(), 33);
        String response = cacheStore.getDiseaseResourceJson();
        
        try {
        	ObjectMapper mapper = new ObjectMapper();
            HashMap object = mapper.readValue((String) response, HashMap.class);
            // A missing "diseaseResources" key gives null, and the size call below throws. Any
            // such failure, or a parse error, ends in the catch with no adapter and no click
            // listener set.
            ArrayList diseaseResources = (ArrayList) object.get("diseaseResources");                                    

			for (int i = 0; i < diseaseResources.size(); i++) {
				HashMap item = (HashMap) diseaseResources.get(i);
				resources.add(new DiseaseResource().fromMap(item));								
			}
			DiseaseResourceAdapter adapter = new DiseaseResourceAdapter(this, this, android.R.layout.simple_list_item_1, resources);
			resourceList.setAdapter(adapter);
	        
	        //for each item in the list view perform this action
	        resourceList.setOnItemClickListener(
	        	    new AdapterView.OnItemClickListener() {
	        	        @Override
	        	        public void onItemClick(AdapterView<?> parent, View view,
	        	            int position, long id) {					
									
					Intent intent = new Intent(getApplicationContext(), DiseasePortalActivity.class);				
					DiseaseResource resource = (DiseaseResource) resources.get(position);
					
					CacheStore cacheStore = new CacheStore(getApplicationContext(), 4);
					// The portal goes into history.
					cacheStore.saveDiseasePortal(resource.portalData);

					// The resource travels as an intent extra, so DiseaseResource must be
					// Serializable or Parcelable.
					intent.putExtra("disease_resource", resource);

					// This caller value differs from the "DiseaseResourceListBySpecialty" tag that
					// the specialty list sends.
					intent.putExtra("caller", "DiseaseResourceList");
					
					startActivity(intent);	        	                
	        	        }

	        	    });						
			
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			
		} catch (Exception e) {
			e.printStackTrace();			
		}			
        
        // This runs even when parsing failed, so the slide animation applies either way.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        // The "name" extra may be absent, and the event is tracked with a null title in that case.
        String title = getIntent().getStringExtra("name");                
        localeHelper.trackProperty(getApplication(), "Brand Resource Center", "BRC DRC List", title, PropKey.PROP_23, 2);
	}		    	
	
	/**
	 * onPause and onResume only delegate to the superclass.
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

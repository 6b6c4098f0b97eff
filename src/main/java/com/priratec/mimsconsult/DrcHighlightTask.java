/*
 * Background task that starts an ApiRequestTask for the conference highlight request of the
 * disease shown in a DiseasePortalActivity. It replaces the activity's userPrefs and reads the
 * stored user info. It then passes five strings: title, author, the "v1" literal, a publication
 * label and the disease id.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ApiRequestTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;

final class DrcHighlightTask extends AsyncTask {

   
    DrcHighlightTask(DiseasePortalActivity activity)
    {
    	super();
    	
    	this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
    	 
       this.activity.userPrefs = new AppPreferences(this.activity.getApplicationContext());

       ArticleInfo info = this.activity.userPrefs.getUserInfo();    
       
       ApiRequestTask ipbhTask = new ApiRequestTask(this.activity, ApiRequest.GET_PUB_DRC_CONFERENCE_HIGHLIGHT);
       
   	   ipbhTask.execute(new String[] {info.title, info.author, "v1", "MIMS Publication", this.activity.diseaseResource.diseaseId}); 
       return null;
    }
    
    private DiseasePortalActivity activity;
}

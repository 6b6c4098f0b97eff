/*
 * Background task that starts a PubResourceListTask for the multimedia resource list of the
 * disease shown in a DiseasePortalActivity. It replaces the activity's userPrefs, then sends the
 * stored title and author with fixed literals, the disease id and a count string.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ContentType;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;

final class MultimediaResourceListTask extends AsyncTask {

   
    MultimediaResourceListTask(DiseasePortalActivity activity)
    {
    	super();
    	
    	this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
       
       this.activity.userPrefs = new AppPreferences(this.activity.getApplicationContext());

       ArticleInfo info = this.activity.userPrefs.getUserInfo();    
       
       // The content type is TREATMENT_GUIDELINE, the same as in the clinical and news list tasks;
       // only the request constant differs.
       PubResourceListTask multimediaTask = new PubResourceListTask(this.activity, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_MULTIMEDIA,
    		   ContentType.TREATMENT_GUIDELINE);
       multimediaTask.execute(new String[] {info.title, info.author, "v1", "MIMS Publication", this.activity.diseaseResource.diseaseId, "20"}); 
       return null;
    }
    
    private DiseasePortalActivity activity;
}

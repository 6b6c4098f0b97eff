/*
 * Background task that starts a GuidelineTask for the guideline references of the disease shown in
 * a DiseasePortalActivity. It replaces the activity's userPrefs and reads the stored user info. It
 * then passes five arguments: the info's title, author and url, followed by the disease id and
 * name.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.GuidelineTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;

final class GuidelineReferencesTask extends AsyncTask {

   
    GuidelineReferencesTask(DiseasePortalActivity activity)
    {
    	super();
    	
    	this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object... params) {
       this.activity.userPrefs = new AppPreferences(this.activity.getApplicationContext());

       ArticleInfo info = this.activity.userPrefs.getUserInfo();    
       GuidelineTask task = new GuidelineTask(this.activity, ApiRequest.GET_GUIDELINE_REFERENCES);
       task.execute(new String[] {info.title, info.author, info.url, this.activity.diseaseResource.diseaseId,
    		   this.activity.diseaseResource.diseaseName});

       return null;
    }
    
    private DiseasePortalActivity activity;
}

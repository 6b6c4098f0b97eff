/*
 * Background task that requests disease resources for the brand in MonographInfoActivity. It
 * replaces the activity's sessionManager with a new AppPreferences, reads the user info, and
 * starts a BrandSearchTask with GET_DISEASE_RESOURCE and the extra constructor argument 2.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.BrandSearchTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;

final class MonographInfoDiseaseLoadTask extends AsyncTask
{
        private MonographInfoActivity activity;
	
	MonographInfoDiseaseLoadTask(MonographInfoActivity act)
	{
		super();
		this.activity = act;
	}
	
	@Override
        protected final Object doInBackground(Object[] params)
        {
            activity.sessionManager = new AppPreferences(activity.getApplicationContext());
            ArticleInfo userInfo = activity.sessionManager.getUserInfo();

            // Execute BrandSearchTask
            BrandSearchTask brandSearchTask = new BrandSearchTask(activity, ApiRequest.GET_DISEASE_RESOURCE, 2);
            // Argument order is user title, author and url, then brandId and the fixed string
            // "20"; this task returns null.
            brandSearchTask.execute(new String[] {userInfo.title, userInfo.author, userInfo.url, activity.brandId, "20"});

            return null;
        }
}

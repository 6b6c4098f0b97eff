/*
 * Background task that fetches one page of a brand's resource list for MonographInfoActivity.
 * doInBackground replaces the activity's sessionManager with a fresh AppPreferences and reads the
 * stored user info. It then starts an entity task with GET_BRAND_RESOURCE_LIST and the page index
 * and size given to the constructor.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.MimsEntityTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;

final class MonographInfoBrandLoadTask extends AsyncTask
{
        private MonographInfoActivity activity;
        private int pageIndex;
        private int pageSize;
	
	public MonographInfoBrandLoadTask(MonographInfoActivity act, int pageIdx, int pageS)
	{
		super();
		
		this.activity = act;
                this.pageIndex = pageIdx;
                this.pageSize = pageS;
	}
	
	@Override
        protected final Object doInBackground(Object[] params)
        {
            activity.sessionManager = new AppPreferences(activity.getApplicationContext());
            ArticleInfo userInfo = activity.sessionManager.getUserInfo();

            // Execute MimsEntityTask
            MimsEntityTask mimsEntityTask = new MimsEntityTask(activity, ApiRequest.GET_BRAND_RESOURCE_LIST, pageIndex, pageSize);
            // Argument order is user title, user author, user url, then the activity's brandId;
            // this task's own result is null.
            mimsEntityTask.execute(new String[] {userInfo.title, userInfo.author, userInfo.url, activity.brandId});

            return null;
        }
}

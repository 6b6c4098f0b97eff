/*
 * Background task that requests the news publication resource list for the brand in
 * MonographInfoActivity. doInBackground replaces the activity's sessionManager with a new
 * AppPreferences, reads the stored user info, and hands it to a PubResourceListTask built with
 * GET_PUB_RESOURCE_LIST_FOR_NEWS and ContentType.BRAND.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.ContentType;
import com.priratec.mimsconsult.services.PubResourceListTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;

final class MonographInfoNewsLoadTask extends AsyncTask
{
        private MonographInfoActivity activity;

        MonographInfoNewsLoadTask(MonographInfoActivity act)
        {
                super();
                this.activity = act;
        }

        @Override
        protected final Object doInBackground(Object[] params)
        {
            activity.sessionManager = new AppPreferences(activity.getApplicationContext());
            ArticleInfo userInfo = activity.sessionManager.getUserInfo();

            // Execute PubResourceListTask
            PubResourceListTask pubResourceListTask = new PubResourceListTask(activity, ApiRequest.GET_PUB_RESOURCE_LIST_FOR_NEWS, ContentType.BRAND);
            // Argument order is user title, user author, two fixed strings, the activity's brandId
            // and "20"; only the request constant differs from the sibling tasks.
            pubResourceListTask.execute(new String[] {userInfo.title, userInfo.author, "v1", "MIMS Publication", activity.brandId, "20"});

            return null;
        }
}

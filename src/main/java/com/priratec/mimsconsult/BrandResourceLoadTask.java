/*
 * Fetches one page of brand resources for a disease portal. On the background thread it reloads
 * the user preferences onto the activity, then passes the stored user's fields, the portal's
 * entity id, and the page index and size to an entity task.
 */
package com.priratec.mimsconsult;

import android.os.AsyncTask;

import com.priratec.mimsconsult.services.ApiRequest;
import com.priratec.mimsconsult.services.MimsEntityTask;
import com.priratec.mimsconsult.utils.AppPreferences;
import com.priratec.mimsconsult.utils.ArticleInfo;

final class BrandResourceLoadTask extends AsyncTask {
  private DiseasePortalActivity activity;
  private int pageIndex;
  private int pageSize;

  public BrandResourceLoadTask(DiseasePortalActivity activity, int pageIndex,
      int pageSize) {
    this.activity = activity;
    this.pageIndex = pageIndex;
    this.pageSize = pageSize;
  }

  @Override
  protected final Object doInBackground(Object[] arg0) {
	  activity.userPrefs = new AppPreferences(activity.getApplicationContext());
	  ArticleInfo userInfo = activity.userPrefs.getUserInfo();
    // diseaseResource must already be set on the activity, because its entityId is the last
    // element of the argument array.
    new MimsEntityTask(activity, ApiRequest.GET_BRAND_RESOURCE_LIST,
    		pageIndex, pageSize)
        .execute(new String[] { userInfo.title, userInfo.author, userInfo.url, activity.diseaseResource.entityId });
    return null;
  }
}

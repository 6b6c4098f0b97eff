/*
 * Offline page adapter for MultimediaDetailActivity that keeps all of TopicDetailPagerAdapter
 * except getTopicHtml. Whatever itemId is asked for, it returns the same fixed JSON string, whose
 * body is an offline notice and whose title, logo and issue_date are empty.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;

import java.util.ArrayList;

public final class MultimediaDetailOfflineAdapter extends TopicDetailPagerAdapter
{
        private MultimediaDetailActivity activity;

	public MultimediaDetailOfflineAdapter(MultimediaDetailActivity act, Activity a, ArrayList i)
    	{
                super(act, a, i);

                this.activity = act;
    	}
	
	@Override
	final String getTopicHtml(String itemId)
	{
		// Offline placeholder
		CacheStore cacheStore = new CacheStore(this.activity.getApplicationContext(), 16);
		cacheStore.getDiseaseFocusList();
		
		new ContentUtils();
		return "{\"body\":\"Disease Focus cannot be displayed because the Internet connection appears to be offline\",\"title\":\"\",\"logo\":\"\",\"issue_date\":\"\"}";
	}
}

/*
 * Returns the stored JSON text for one resource news topic, looked up by id in the resource news
 * list of a CacheStore. The store is opened from the activity's application context on every call,
 * and the activity field serves only to reach that context.
 */
package com.priratec.mimsconsult;

import android.app.Activity;

import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentUtils;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;

public final class ResourceNewsDetailBridge extends TopicDetailPagerAdapter {
	private PubResourceNewsDetailActivity topicActivity;
	
	public ResourceNewsDetailBridge(PubResourceNewsDetailActivity topicActivity, Activity adapterActivity, ArrayList adapterList) {
		super(topicActivity, adapterActivity, adapterList);
		this.topicActivity = topicActivity;
	}

	@Override
	final String getTopicHtml(String topicId) {
		CacheEntry2 newsEntries = (new CacheStore (topicActivity.getApplicationContext(), 28)).
				getPubNewsList(ResourceType.RESOURCE_NEWS);
		new ContentUtils();
		// An id missing from the cached map yields a JSON object whose body holds an offline
		// message, with title, logo and issue_date left empty.
		return (newsEntries.entries.containsKey(topicId) ? (String) newsEntries.entries.get(topicId) : 
			"{\"body\":\"Special Report cannot be displayed because the Internet connection appears to be offline\",\"title\":\"\",\"logo\":\"\",\"issue_date\":\"\"}");
	}
}

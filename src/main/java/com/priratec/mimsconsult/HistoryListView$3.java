package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

final class HistoryListView$3 implements android.widget.AdapterView.OnItemClickListener {
	private HistoryListView activity;
	
	HistoryListView$3(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) 
	{
		// Header entries, which carry KEY_HEADER, are ignored.
		HashMap localHashMap = (HashMap)this.activity.newsList.get(paramInt);
		if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
	    {
	        // The detail screen gets a one-item list and index 0, so it shows only the tapped
	        // article.
	        ArrayList localArrayList = new ArrayList();
	        localArrayList.add(new News().getInstance(localHashMap));
	        // Replaces the activity's store, so later notifyDataChanged calls on this activity
	        // read from this one.
	        this.activity.contentLoader = new CacheStore(this.activity.getApplicationContext(), 0x17);
	        CacheEntry2 localCacheEntry2 = new CacheEntry2();
	        localCacheEntry2.items = localArrayList;
	        // The single-item entry is saved under NEWS_CME before the detail screen is started.
	        this.activity.contentLoader.savePubNewsList(localCacheEntry2, ResourceType.NEWS_CME);
	        Intent localIntent = new Intent(this.activity.getApplicationContext(), PubNewsCMEDetailActivity.class);
	        localIntent.putExtra(PubAbstractTopicDetailActivity.DATA_KEY, localArrayList);
	        localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
	        this.activity.startActivity(localIntent);
	    }
		
	}
}

package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

final class HistoryListView$6 implements android.widget.AdapterView.OnItemClickListener {
	private HistoryListView activity;


	 HistoryListView$6(HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) {
		// Header entries, which carry KEY_HEADER, are ignored.
		HashMap localHashMap = (HashMap)this.activity.industryHighlightList.get(paramInt);
		 if ((localHashMap != null) && (localHashMap.get("KEY_HEADER") == null))
		    {
		      ArrayList localArrayList = new ArrayList();
		      localArrayList.add(new News().getInstance(localHashMap));
		      // Replaces the activity's store; notifyDataChanged on this activity then reads from
		      // this one.
		      this.activity.contentLoader = new CacheStore(this.activity.getApplicationContext(), 0x28);
		      CacheEntry2 localCacheEntry2 = new CacheEntry2();
		      localCacheEntry2.items = localArrayList;
		      // The intent below carries only index 0 and no item data. This INDUSTRY_HIGHLIGHT
		      // entry is the only place the tapped item is written before the detail screen
		      // starts.
		      this.activity.contentLoader.savePubNewsList(localCacheEntry2, ResourceType.INDUSTRY_HIGHLIGHT);
		      Intent localIntent = new Intent(this.activity.getApplicationContext(), PubIndustryHighlightDetailActivity.class);
		      localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
		      this.activity.startActivity(localIntent);
		    }
	}
}

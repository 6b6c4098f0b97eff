package com.priratec.mimsconsult;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.priratec.mimsconsult.domain.pub.News;
import com.priratec.mimsconsult.utils.CacheStore;
import com.priratec.mimsconsult.utils.ContentStoreBase.cache.CacheEntry2;

import java.util.ArrayList;
import java.util.HashMap;

final class HistoryListView$7 implements android.widget.AdapterView.OnItemClickListener{
	private HistoryListView activity;


	 HistoryListView$7 (HistoryListView paramActivity)
	  {
	    this.activity = paramActivity;
	  }

	@Override
	public final void onItemClick(AdapterView paramAdapterView,
			View paramView, int paramInt, long paramLong) 
	{
		HashMap localHashMap2 = (HashMap)this.activity.conferenceList.get(paramInt);
		if ((this.activity.conferenceList != null) && (localHashMap2.get("KEY_HEADER") == null))
	    {
			HashMap localHashMap1 = localHashMap2;
			// Changes the map held in conferenceList itself, not a copy, so the row's entry also
			// loses its HAS_LOADED value.
			localHashMap1.put("HAS_LOADED", null);
			ArrayList localArrayList = new ArrayList();
			localArrayList.add(new News().getInstance(localHashMap1));
			// Replaces the activity's store; notifyDataChanged on this activity then reads from
			// this one.
			this.activity.contentLoader = new CacheStore(this.activity.getApplicationContext(), 0xf);
			CacheEntry2 localCacheEntry2 = new CacheEntry2();
			localCacheEntry2.items = localArrayList;
			// The intent below carries only index 0. The tapped item is written only to this
			// PUB_CONFERENCE_SUBLIST entry.
			this.activity.contentLoader.savePubNewsList(localCacheEntry2, ResourceType.PUB_CONFERENCE_SUBLIST);
			Intent localIntent = new Intent(this.activity.getApplicationContext(), PubConferenceDetailActivity.class);
			localIntent.putExtra(PubAbstractTopicDetailActivity.INDEX_KEY, 0);
			this.activity.startActivity(localIntent);
	    }

	}
}
